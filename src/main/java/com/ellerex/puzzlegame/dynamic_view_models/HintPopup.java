/*
 * Draws a fixed, screen-scaled box asking whether to watch an ad for the level's solution, and
 * maps a touch point to the answer. The constructor fixes the box edges first, then initText
 * measures each label and places it from those edges. drawPopup and checkForButtonPress both read
 * the same stored coordinates, and nothing changes after construction, so the two can be called in
 * any order.
 */
package com.ellerex.puzzlegame.dynamic_view_models;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.core.content.res.ResourcesCompat;

import com.ellerex.puzzlegame.R;
import com.ellerex.puzzlegame.models.Vector2f;

public class HintPopup {

    /**
     * The caller's own Paint, kept by reference and used only for the 40-pixel strip drawn just
     * under bottomEdge.
     */
    private Paint playerColor;
    private Paint popupPaint;

    private Paint textPaint;
    private Paint textInfoPaint;

    private int rightEdge;
    private int bottomEdge;
    private int xPos;
    private int yPos;

    // span string info variables
    private String infoString1;
    private String infoString2;
    private Vector2f infoString1Pos;
    private Vector2f infoString2Pos;

    private float infoString1Width;
    private float infoString2Width;

    // button string info variables
    private String yesButtonString;
    private String noButtonString;
    private Vector2f yesButtonStringPos;
    private Vector2f noButtonStringPos;

    private float yesButtonStringWidth;
    private float noButtonStringWidth;

    public HintPopup(Context context, int screenWidth, int screenHeight, Paint playerColor) {

        // init size offsets
        this.xPos = screenWidth / 8;
        // yPos and bottomEdge scale by different fractions of the height, so the box is h/12 + 200
        // pixels tall: 360 on a 1920-pixel screen.
        this.yPos = screenHeight / 4 - 100;
        // rightEdge and bottomEdge are the edges passed to drawRect, not sizes. For
        // 1080x1920: xPos 135, yPos 380, right 945, bottom 740.
        this.rightEdge = screenWidth - xPos;
        this.bottomEdge = screenHeight / 3 + 100;

        // init popup paint
        this.playerColor = playerColor;
        this.popupPaint = new Paint();
        this.popupPaint.setColor(Color.parseColor("#2e2e2e"));

        // init text paint
        initText(context, screenWidth);
    }

    /**
     * Runs last in the constructor because every text position is derived from xPos, yPos and
     * rightEdge.
     */
    private void initText(Context context, int screenWidth) {
        this.textPaint = new Paint();
        this.textInfoPaint = new Paint();

        // set paint properties
        this.textPaint.setColor(Color.WHITE);
        this.textInfoPaint.setColor(Color.WHITE);

        this.textPaint.setTextSize(40);
        this.textInfoPaint.setTextSize(25);

        this.textPaint.setTypeface(ResourcesCompat.getFont(context, R.font.pixeled));
        this.textInfoPaint.setTypeface(ResourcesCompat.getFont(context, R.font.pixeled));


        // set strings
        this.infoString1 = "WATCH AN AD TO GET THE";
        this.infoString2 = "SOLUTION TO THIS LEVEL?";
        this.yesButtonString = "Yes";
        this.noButtonString = "No";

        // get text widths
        this.infoString1Width = this.textInfoPaint.measureText(infoString1, 0, infoString1.length());
        this.infoString2Width = this.textInfoPaint.measureText(infoString2, 0, infoString2.length());
        this.yesButtonStringWidth = this.textPaint.measureText(yesButtonString, 0, yesButtonString.length());
        this.noButtonStringWidth = this.textPaint.measureText(noButtonString, 0, noButtonString.length());

        // set text positions
        this.infoString1Pos = new Vector2f((screenWidth / 2f) - (infoString1Width / 2), yPos + 100);
        this.infoString2Pos = new Vector2f((screenWidth / 2f) - (infoString2Width / 2), yPos + 150);
        // Yes starts half its own width in from the left edge and No ends 50 pixels short of the
        // right edge, both on the baseline yPos + 300 (680 on a 1920-pixel screen).
        this.yesButtonStringPos = new Vector2f(xPos + (this.yesButtonStringWidth / 2), yPos + 300);
        this.noButtonStringPos = new Vector2f(rightEdge - this.noButtonStringWidth - 50, yPos + 300);
    }

    /**
     * The box is filled before the labels so the text paints on top of it.
     */
    public void drawPopup(Canvas canvas) {
        canvas.drawRect(this.xPos, this.yPos, this.rightEdge, this.bottomEdge, this.popupPaint);
        canvas.drawRect(this.xPos, this.bottomEdge, this.rightEdge, this.bottomEdge + 40, this.playerColor);
        canvas.drawText(this.infoString1, this.infoString1Pos.getX(), this.infoString1Pos.getY(), this.textInfoPaint);
        canvas.drawText(this.infoString2, this.infoString2Pos.getX(), this.infoString2Pos.getY(), this.textInfoPaint);
        canvas.drawText(this.yesButtonString, this.yesButtonStringPos.getX(), this.yesButtonStringPos.getY(), this.textPaint);
        canvas.drawText(this.noButtonString, this.noButtonStringPos.getX(), this.noButtonStringPos.getY(), this.textPaint);
    }

    /**
     * Returns "OUT_OF_BOUNDS" for a touch outside the box, "YES" or "NO" on a label, and "" for
     * any other point inside. The edges are inclusive, and the coloured strip lies below
     * bottomEdge, so touches on it count as outside.
     */
    public String checkForButtonPress(Vector2f playerPos) {
        String returnString = "";

        if (playerPos.getX() >= this.xPos && playerPos.getX() <= this.rightEdge && playerPos.getY() >= this.yPos && playerPos.getY() <= this.bottomEdge) {

            // A label's hit area runs from its drawn x across its measured width and 50 pixels
            // either side of its baseline, which is y 630 to 730 on a 1920-pixel screen. If x
            // falls in the Yes range, No is not tested even when y misses.
            if (playerPos.getX() >= this.yesButtonStringPos.getX() && playerPos.getX() <= this.yesButtonStringPos.getX() + this.yesButtonStringWidth) {
                if (playerPos.getY() >= this.yesButtonStringPos.getY() - 50 && playerPos.getY() <= this.yesButtonStringPos.getY() + 50) {
                    returnString = "YES";
                }
            }
            else if (playerPos.getX() >= this.noButtonStringPos.getX() && playerPos.getX() <= this.noButtonStringPos.getX() + this.noButtonStringWidth) {
                if (playerPos.getY() >= this.noButtonStringPos.getY() - 50 && playerPos.getY() <= this.noButtonStringPos.getY() + 50) {
                    returnString = "NO";
                }
            }
        }
        else { // if not pressed inside of popup boundaries, return "OUT_OF_BOUNDS"
            returnString = "OUT_OF_BOUNDS";
        }

        return returnString;
    }
}
