/*
 * Builds a fixed pause box that shows the world and level numbers above three labels, and turns a
 * touch point into the label it hits. The constructor sets the box edges, then initText measures
 * the labels with their paints and places them from those edges. drawPopup and checkForButtonPress
 * both use these stored positions. The caller's Paint supplies the strip under the box, and every
 * other paint is made here.
 */
package com.ellerex.puzzlegame.dynamic_view_models;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.core.content.res.ResourcesCompat;

import com.ellerex.puzzlegame.R;
import com.ellerex.puzzlegame.models.Vector2f;

public class PauseMenuPopup {

    /**
     * Kept by reference from the caller; it fills the 40-pixel band under bottomEdge.
     */
    private Paint playerColor;
    private Paint pauseMenuPaint;

    private Paint levelTextPaint;
    private Paint menuTextPaint;
    private int rightEdge;
    private int bottomEdge;
    private int xPos;
    private int yPos;

    // span string level info variables
    private String levelString;
    private Vector2f levelTextPos;

    private float levelTextWidth;

    // span string button info variables
    private String menuString;
    private String restartString;
    private String resumeString;
    private Vector2f menuTextPos;
    private Vector2f restartTextPos;
    private Vector2f resumeTextPos;

    private float menuTextWidth;
    private float restartTextWidth;
    private float resumeTextWidth;

    /**
     * The world and level numbers are only used to build the title text, so showing a different
     * level needs a new popup.
     */
    public PauseMenuPopup(Context context, int screenWidth, int screenHeight, int currentWorldNum, int currentLevelNum, Paint playerColor) {

        // init size offsets
        this.xPos = screenWidth / 8;
        this.yPos = screenHeight / 4 - 100;
        // rightEdge and bottomEdge are the edges used by drawRect. For 1080x1920: left
        // 135, top 380, right 945, bottom 740.
        this.rightEdge = screenWidth - xPos;
        this.bottomEdge = screenHeight / 3 + 100;

        // init popup paint
        this.playerColor = playerColor;
        this.pauseMenuPaint = new Paint();
        this.pauseMenuPaint.setColor(Color.parseColor("#2e2e2e"));

        // init text paint
        initText(context, screenWidth, currentWorldNum, currentLevelNum);
    }

    /**
     * Needs xPos, yPos and rightEdge already set. The title joins the numbers as given, so world 2,
     * level 5 shows "2 - 5".
     */
    private void initText(Context context, int screenWidth, int currentWorldNum, int currentLevelNum) {

        // init text paint
        this.levelTextPaint = new Paint();
        this.menuTextPaint = new Paint();

        // set paint properties
        this.levelTextPaint.setColor(Color.GRAY);
        this.menuTextPaint.setColor(Color.WHITE);

        this.levelTextPaint.setTextSize(60);
        this.menuTextPaint.setTextSize(40);

        this.levelTextPaint.setTypeface(ResourcesCompat.getFont(context, R.font.pixeled));
        this.menuTextPaint.setTypeface(ResourcesCompat.getFont(context, R.font.pixeled));

        // set strings
        this.levelString = currentWorldNum + " - " + currentLevelNum;
        this.menuString = "Menu";
        this.restartString = "Restart";
        this.resumeString = "Resume";

        // get text widths
        this.levelTextWidth = this.levelTextPaint.measureText(levelString, 0, levelString.length());
        this.menuTextWidth = this.menuTextPaint.measureText(menuString, 0, menuString.length());
        this.restartTextWidth = this.menuTextPaint.measureText(restartString, 0, restartString.length());
        this.resumeTextWidth = this.menuTextPaint.measureText(resumeString, 0, resumeString.length());

        // set text positions
        this.levelTextPos = new Vector2f((screenWidth / 2f) - (levelTextWidth / 2), yPos + 100);
        // Menu and Restart share the baseline yPos + 200. Menu starts half its width in from the
        // left edge, and Restart ends 50 pixels before the right edge. Resume is centred 125
        // pixels lower.
        this.menuTextPos = new Vector2f(xPos + (menuTextWidth / 2), yPos + 200);
        this.restartTextPos = new Vector2f(rightEdge - restartTextWidth - 50, yPos + 200);
        this.resumeTextPos = new Vector2f((screenWidth / 2f) - (resumeTextWidth / 2), yPos + 325);
    }

    public void drawPopup(Canvas canvas) {
        // The box is filled before any text so the labels stay visible. The band starts at
        // bottomEdge, just outside the area checkForButtonPress accepts.
        canvas.drawRect(this.xPos, this.yPos, this.rightEdge, this.bottomEdge, this.pauseMenuPaint);
        canvas.drawRect(this.xPos, this.bottomEdge, this.rightEdge, this.bottomEdge + 40, this.playerColor);
        canvas.drawText(this.levelString, this.levelTextPos.getX(), this.levelTextPos.getY(), this.levelTextPaint);
        canvas.drawText(this.menuString, this.menuTextPos.getX(), this.menuTextPos.getY(), this.menuTextPaint);
        canvas.drawText(this.resumeString, this.resumeTextPos.getX(), this.resumeTextPos.getY(), this.menuTextPaint);
        canvas.drawText(this.restartString, this.restartTextPos.getX(), this.restartTextPos.getY(), this.menuTextPaint);
    }

    /**
     * Returns "OUT_OF_BOUNDS" outside the box, "MENU", "RESTART" or "RESUME" on a label, and ""
     * elsewhere inside.
     */
    public String checkForButtonPress(Vector2f playerPos) {
        String returnString = "";

        if (playerPos.getX() >= this.xPos && playerPos.getX() <= this.rightEdge && playerPos.getY() >= this.yPos && playerPos.getY() <= this.bottomEdge) {

            // Menu and Restart share a row: the first x range that matches decides, and only its
            // y band (baseline ±50) is then checked. Resume, on its own row, is checked apart.
            if (playerPos.getX() >= this.menuTextPos.getX() && playerPos.getX() <= this.menuTextPos.getX() + this.menuTextWidth) {
                if (playerPos.getY() >= this.menuTextPos.getY() - 50 && playerPos.getY() <= this.menuTextPos.getY() + 50) {
                    returnString = "MENU";
                }
            }
            else if (playerPos.getX() >= this.restartTextPos.getX() && playerPos.getX() <= this.restartTextPos.getX() + this.restartTextWidth) {
                if (playerPos.getY() >= this.restartTextPos.getY() - 50 && playerPos.getY() <= this.restartTextPos.getY() + 50) {
                    returnString = "RESTART";
                }
            }
            // The two rows' bands, yPos + 150 to 250 and yPos + 275 to 375, never overlap, so this
            // check cannot replace a Menu or Restart result. On a 1920-pixel screen the box ends
            // at 740, so only 655 to 740 of Resume's 655 to 755 band is reachable.
            if (playerPos.getX() >= this.resumeTextPos.getX() && playerPos.getX() <= this.resumeTextPos.getX() + this.resumeTextWidth) {
                if (playerPos.getY() >= this.resumeTextPos.getY() - 50 && playerPos.getY() <= this.resumeTextPos.getY() + 50) {
                    returnString = "RESUME";
                }
            }
        }
        else { // if not pressed inside of popup boundaries, return "OUT_OF_BOUNDS"
            returnString = "OUT_OF_BOUNDS";
        }

        return returnString;
    }
}
