/*
 * Slides a level popup down from the top of the screen and holds it for 2.5 s while it shows the
 * level label and three stars. It then drops the popup off the bottom at three times the speed. A
 * java.util.Timer thread calls updatePopup every 20 ms; it moves the background until it reaches
 * yBounds, starts the hold timer, and resumes faster when that timer fires. Fields shared with the
 * drawing side are volatile. Once the top edge passes screenHeight, shouldDestroyPopup turns true
 * and the ticker stops.
 */
package com.ellerex.puzzlegame.dynamic_view_models;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.ellerex.puzzlegame.R;
import com.ellerex.puzzlegame.audio.SfxController;
import com.ellerex.puzzlegame.audio.SfxNames;
import com.ellerex.puzzlegame.models.Vector2f;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PreLevelPopup {
    private Drawable popupBackground;
    private int xPos;
    private volatile int yPos;
    private int width;
    private int height;

    /**
     * Target top edge, at 20% of screen height. The label and stars are laid out from it, not from
     * the moving yPos.
     */
    private int yBounds;
    /**
     * Px moved per 20 ms tick: 50 on the way in, 150 on the way out.
     */
    private volatile int speed = 50;

    private Paint levelTextPaint;
    private String levelString;
    Vector2f levelTextPos;

    private int starCount;
    private ArrayList<PostLevelStarView> stars;

    private Paint playerColor;

    private Resources resources;
    private SfxController sfxController;

    private volatile boolean hasStoppedMoving = false;
    private volatile boolean hasStartedMovingAgain = false;

    private int screenWidth;
    private int screenHeight;
    private volatile boolean destroyPopup = false;

    public PreLevelPopup(Context context, Resources resources, SfxController sfxController, int screenWidth, int screenHeight,
                         String levelNumber, int starCount, Paint playerColor) {
        popupBackground = ResourcesCompat.getDrawable(resources, R.drawable.popup, null);
        this.resources = resources;
        this.sfxController = sfxController;
        levelString = levelNumber;
        this.starCount = starCount;
        stars = new ArrayList<>();
        this.playerColor = playerColor;

        width = (int) (0.8 * screenWidth);
        height = 450;

        yBounds = (int) (0.2 * screenHeight);
        xPos = (int) (0.1 * screenWidth);
        yPos = 0;

        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        initPopupText(context);
        initStars();

        // Every 20 ms on the timer thread, the popup moves until it is below the screen. Then
        // shouldDestroyPopup becomes true and the timer ends.
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updatePopup();

                if (isPopupOffScreen()) {
                    destroyPopup = true;
                    timer.cancel();
                }
            }
        }, 0, 20);
    }

    private void initPopupText(Context context) {
        levelTextPaint = new Paint();
        levelTextPaint.setColor(Color.GRAY);
        levelTextPaint.setTextSize(60);
        levelTextPaint.setTypeface(ResourcesCompat.getFont(context, R.font.pixeled));

        float textWidth = levelTextPaint.measureText(levelString, 0, levelString.length());
        levelTextPos = new Vector2f((screenWidth / 2.0f) - (textWidth / 2.0f), yBounds + 180);
    }

    private void initStars() {
        // Places three stars 150 px apart around the screen centre. Star i is earned when
        // starCount is at least i + 1, so starCount 2 gives two earned stars and one unearned; any
        // value above 3 earns all three. Their bounds are fixed at full size in the star
        // constructor and never animated here.
        for (int i = 0; i < 3; i++) {
            int xPos;
            if (i == 0)
                xPos = (int) (screenWidth / 2.0f) - 150;
            else if (i == 1)
                xPos = (int) (screenWidth / 2.0f);
            else
                xPos = (int) (screenWidth / 2.0f) + 150;

            stars.add(new PostLevelStarView(resources, xPos, yBounds + 300, starCount >= i + 1, false));
        }
    }

    public void drawPopup(Canvas canvas) {
        popupBackground.draw(canvas);

        canvas.drawRect(xPos, yPos + height, xPos + width, yPos + height + 40, playerColor);

        // The label and stars show only during the hold, from arrival until the popup starts
        // leaving.
        if (hasStoppedMoving && !hasStartedMovingAgain) {
            canvas.drawText(levelString, levelTextPos.getX(), levelTextPos.getY(), levelTextPaint);

            for (PostLevelStarView star : stars)
                star.drawStar(canvas);
        }
    }

    public void updatePopup() {
        if (!hasStoppedMoving) {
            // The test uses >= because 50 px steps can overshoot. With yBounds 384, the popup
            // stops at 400 after 8 moves.
            if (yPos >= yBounds) {
                sfxController.playSound(SfxNames.PRE_LEVEL_BLING.getValue());

                setStartMovingAgainTimer();
                hasStoppedMoving = true;
            } else
                movePopup();
        } else if (hasStartedMovingAgain)
            movePopup();
    }

    public void movePopup() {
        yPos += speed;
        popupBackground.setBounds(xPos, yPos, xPos + width, yPos + height);
    }

    /**
     * One-shot timer that sets the speed and the resume flag from its own thread; both fields are
     * volatile.
     */
    private void setStartMovingAgainTimer() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                hasStartedMovingAgain = true;
                speed = 150;

                timer.cancel();
            }
        }, 2500);
    }

    /**
     * True once the top edge is below the screen, which means the whole popup has left it.
     */
    public boolean isPopupOffScreen() {
        return yPos > screenHeight;
    }

    public boolean shouldDestroyPopup() {
        return destroyPopup;
    }
}
