/*
 * Drives an end-of-level popup through per-frame steps the caller invokes in turn: movePopup
 * slides a drawable up from below the screen, countStars reveals three stars one by one with a
 * sound each, and celebrateThreeStarScore runs an optional star effect and shake. The Menu, Replay
 * and Next labels appear once showMenuText is set, either directly or by the celebration's timer.
 * drawPopup renders whatever state these steps have reached. The three-star ending runs on a Timer
 * thread, so the flags it touches are volatile and its updates hold the popup's lock.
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
import com.ellerex.puzzlegame.audio.MusicController;
import com.ellerex.puzzlegame.audio.SfxController;
import com.ellerex.puzzlegame.audio.SfxNames;
import com.ellerex.puzzlegame.models.Vector2f;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PostLevelPopup {

    /**
     * The popup's position lives in this drawable's bounds, which movePopup, shakePopup, drawPopup
     * and the timer each set; drawing uses whatever was set last.
     */
    private Drawable popupBackground;

    private Paint playerColor;
    private Paint moveCountPaint;
    private Paint menuPaint;
    private Paint replayPaint;
    private Paint nextPaint;

    private int width;
    private int height;
    private int xPos;
    private int yPos;

    private int shakeXPos;
    private int shakeYPos;
    /**
     * Resting threshold at 20% of the screen height. Stars, move text and labels are all placed
     * relative to it.
     */
    private int yBounds;

    private int moveCount;
    private int starCount;

    // span string level info variables
    private String moveCountString;
    private float moveCountTextWidth;

    // span string button info variables
    private String menuString;
    private String replayString;
    private String nextString;

    private Vector2f menuTextPos;
    private Vector2f replayTextPos;
    private Vector2f nextTextPos;

    private float menuTextWidth;
    private float replayTextWidth;
    private float nextTextWidth;

    // sfx controller
    private SfxController sfxController;

    // music controller
    private MusicController musicController;

    // star values
    private int currentStarIndex = -1;
    /**
     * currentStarIndex is the star being shown (-1 before any), and currentStarCount is the number
     * of stars finished. countStars adds a star when the index lags the count, and animates the
     * current one when the two are equal.
     */
    private int currentStarCount;

    // initialing PostLevelStar array
    private ArrayList<PostLevelStarView> stars;
    private Resources resources;

    private int screenWidth;
    private int speed = 120;
    private int popupShakeDirection = -1;

    /**
     * These three flags are written by the Timer task and read through drawPopup and the getters,
     * hence volatile. playedCelebrationSFX is touched only inside the synchronized method.
     */
    private volatile boolean isCelebratingThreeStars = false;
    private boolean playedCelebrationSFX = false;
    private volatile boolean isPopupShaking = false;
    private volatile boolean showMenuText = false;

    /**
     * The popup's top starts at the screen's bottom edge, so it begins out of sight. For 1080x1920
     * this gives width 864, xPos 108 (centred) and yBounds 384.
     */
    public PostLevelPopup(Context context, MusicController musicController, SfxController sfxController, Resources resources, int screenWidth, int screenHeight, Paint playerColor) {

        // init popup background drawable
        this.popupBackground = ResourcesCompat.getDrawable(resources, R.drawable.popup, null);

        // init size offsets
        this.width = (int) (0.8 * screenWidth);
        this.yBounds = (int) (0.2 * screenHeight);
        this.xPos = (int) (0.10 * screenWidth);
        this.yPos = screenHeight;
        this.height = 480;
        this.screenWidth = screenWidth;

        // refs for popup background methods
        this.musicController = musicController;
        this.sfxController = sfxController;
        this.resources = resources;

        // init player color
        this.playerColor = playerColor;

        // init stars arraylist
        this.currentStarCount = 0;
        this.stars = new ArrayList<>();
    }

    /**
     * Must run after setMoveCount, because the move text captures the count at this call.
     * checkForButtonPress and the threshold branch of drawPopup rely on the paints and positions
     * built here.
     */
    public void initPopupText(Context context) {

        // init text paint
        this.moveCountPaint = new Paint();
        this.menuPaint = new Paint();
        this.replayPaint = new Paint();
        this.nextPaint = new Paint();

        // set paint properties
        this.moveCountPaint.setTextSize(60);
        this.menuPaint.setTextSize(40);
        this.replayPaint.setTextSize(40);
        this.nextPaint.setTextSize(40);

        this.moveCountPaint.setTypeface(ResourcesCompat.getFont(context, R.font.pixeled));
        this.menuPaint.setTypeface(ResourcesCompat.getFont(context, R.font.pixeled));
        this.replayPaint.setTypeface(ResourcesCompat.getFont(context, R.font.pixeled));
        this.nextPaint.setTypeface(ResourcesCompat.getFont(context, R.font.pixeled));

        this.moveCountPaint.setColor(Color.WHITE);
        this.menuPaint.setColor(Color.WHITE);
        this.replayPaint.setColor(Color.WHITE);
        this.nextPaint.setColor(Color.WHITE);

        // set strings
        this.moveCountString = "Moves: " + moveCount;
        this.menuString = "Menu";
        this.replayString = "Replay";
        this.nextString = "Next";

        // get text widths
        this.moveCountTextWidth = this.moveCountPaint.measureText(moveCountString, 0, moveCountString.length());
        this.menuTextWidth = this.menuPaint.measureText(menuString, 0, menuString.length());
        this.replayTextWidth = this.replayPaint.measureText(replayString, 0, replayString.length());
        this.nextTextWidth = this.nextPaint.measureText(nextString, 0, nextString.length());

        // set text positions
        this.menuTextPos = new Vector2f((xPos - (menuTextWidth / 2) + 130), yBounds + 350);
        this.replayTextPos = new Vector2f((screenWidth / 2f) - (replayTextWidth / 2), yBounds + 350);
        this.nextTextPos = new Vector2f((xPos + width - (nextTextWidth / 2) - 130), yBounds + 350);
    }

    public void drawPopup(Canvas canvas) {

        // draw popup
        popupBackground.draw(canvas);

        // draw player color bar at bottom
        if (this.isPopupShaking) {
            canvas.drawRect(this.shakeXPos, this.shakeYPos + this.height, this.shakeXPos + this.width, this.shakeYPos + this.height + 40, this.playerColor);
        }
        else {
            canvas.drawRect(this.xPos, this.yPos + this.height, this.xPos + this.width, this.yPos + this.height + 40, this.playerColor);
        }

        // draw stars
        if (this.stars != null) {
            for (int i = 0; i < this.stars.size(); i++) {
                this.stars.get(i).drawStar(canvas);
            }
        }

        // draw move count text
        if (hasPopupReachedThreshold()) {
            // Once the slide reaches yBounds, yPos is pinned 80 pixels above it, which keeps this
            // branch true on every later frame. With speed 120 from 1920, the 13th movePopup
            // leaves yPos at 360, and the next draw snaps it to 304 (popup spans 304 to 784). The
            // background was already drawn this frame, so the new bounds show from the next one.
            this.yPos = this.yBounds - 80;

            // reset popup drawable state at threshold, (if not already done)
            this.popupBackground.setBounds(xPos, yPos, xPos + width, yPos + height);
            canvas.drawText(this.moveCountString, (canvas.getWidth() / 2f) - (this.moveCountTextWidth / 2), this.yBounds + 50, this.moveCountPaint);
        }

        // draw buttons
        if (this.showMenuText) {
            canvas.drawText(this.menuString, this.menuTextPos.getX(), this.menuTextPos.getY(), this.menuPaint);
            canvas.drawText(this.replayString, this.replayTextPos.getX(), this.replayTextPos.getY(), this.replayPaint);
            canvas.drawText(this.nextString, this.nextTextPos.getX(), this.nextTextPos.getY(), this.nextPaint);
        }
    }

    /**
     * No limit is applied here; drawPopup pins yPos once hasPopupReachedThreshold is true.
     */
    public void movePopup() {
        this.yPos -= speed;
        popupBackground.setBounds(xPos, yPos, xPos + width, yPos + height);
    }

    /**
     * One step per call. The first call adds star 0. Later calls animate it until it reports done,
     * play the earned or missed sound and raise the count to 1, and the next call then adds star
     * 1. After the third star the count is 3; a further call would add a fourth star in the
     * right-hand slot.
     */
    public void countStars() {

        if (this.currentStarIndex < this.currentStarCount) {
            this.currentStarIndex++;
            int currentStarXPos = 0;

            // set star x position depending on index
            if (this.currentStarIndex == 0) {
                currentStarXPos = (int) (screenWidth / 2f) - 150;
            }
            else if (this.currentStarIndex == 1) {
                currentStarXPos = (int) (screenWidth / 2f);
            }
            else {
                currentStarXPos = (int) (screenWidth / 2f) + 150;
            }

            // create post level star
            this.stars.add(new PostLevelStarView(resources, currentStarXPos, this.yBounds + 150,
                    isCurrentStarEarned(), true));
        }
        else {
            this.stars.get(this.currentStarIndex).animateStar();

            if (this.stars.get(this.currentStarIndex).isStarDoneAnimating()) {
                if (this.stars.get(this.currentStarIndex).isStarEarned()) {
                    this.sfxController.playSound(SfxNames.GET_STAR.getValue());
                }
                else {
                    this.sfxController.playSound(SfxNames.MISS_STAR.getValue());
                }

                // Raising the count makes the next call create the following star, so the sound
                // plays once per star.
                this.currentStarCount++;
            }
        }
    }

    /**
     * Synchronized against the timer task, which locks the same object. It reads star 0, so at
     * least one star must exist. Until star 0 finishes its celebration, every star animates. The
     * next call plays the impact sound, the call after starts the timer and the shake, and later
     * calls shake until the timer clears isPopupShaking.
     */
    public synchronized void celebrateThreeStarScore() {
        if (!this.isPopupShaking) {
            if (stars.get(0).isDoneAnimatingCelebration()) {

                if (!this.playedCelebrationSFX) {
                    this.playedCelebrationSFX = true;
                    this.sfxController.playSound(SfxNames.THREE_STAR_IMPACT.getValue());
                }
                else {
                    // The shake starts from the current position. isCelebratingThreeStars is not
                    // checked here, so a call after the timer fires lands in this branch again and
                    // starts another shake and timer.
                    setStopCelebratingTimer();
                    this.isPopupShaking = true;
                    this.shakeXPos = this.xPos;
                    this.shakeYPos = this.yPos;
                }
            }
            else {
                for (PostLevelStarView star : stars) {
                    star.animateThreeStarCelebration();
                }
            }
        }
        else {
            shakePopup();
        }
    }

    public void initiateThreeStarCelebration() {
        this.isCelebratingThreeStars = true;
    }

    /**
     * Bounds are set before stepping, so the drawn x runs one step behind shakeXPos. With xPos
     * 108, the drawn x goes 108, 93, 108, 123, 108, 93, as the direction flips once x passes 10
     * pixels either side of xPos.
     */
    private void shakePopup() {
        popupBackground.setBounds(this.shakeXPos, this.shakeYPos, this.shakeXPos + this.width, this.shakeYPos + this.height);
        this.shakeXPos += (15 * this.popupShakeDirection);

        if (this.popupShakeDirection == -1) {
            if (this.shakeXPos < this.xPos - 10) {
                this.popupShakeDirection = 1;
            }
        } else {

            if (this.shakeXPos > this.xPos + 10) {
                this.popupShakeDirection = -1;
            }
        }
    }

    // ends the celebration shake after a short delay and shows the menu text
    private void setStopCelebratingTimer() {

        // create new timer
        Timer timer = new Timer();

        // set timer task
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread 300 ms later. It restores the resting bounds,
                // ends the celebration and reveals the buttons, then ends the timer.
                synchronized (PostLevelPopup.this) {
                    popupBackground.setBounds(xPos, yPos, xPos + width, yPos + height);
                    isCelebratingThreeStars = false;
                    isPopupShaking = false;
                    showMenuText();
                }
                timer.cancel();
            }
        }, 300);
    }

    public void showMenuText() {
        this.showMenuText = true;
    }

    /**
     * Must be called before initPopupText for the count to appear in the move text.
     */
    public void setMoveCount(int moveCount) {
        this.moveCount = moveCount;
    }

    /**
     * Must be set before countStars starts, since each star reads it when created.
     */
    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }

    /**
     * Returns "MENU", "REPLAY", "NEXT" or "". It has no box test and no OUT_OF_BOUNDS result, and
     * it checks neither showMenuText nor the popup's position, so a touch in a label's band
     * matches even while the labels are hidden. Each band is the label's width and 50 pixels
     * either side of its baseline; the first matching x range decides.
     */
    public String checkForButtonPress(Vector2f playerPos) {
        String returnString = "";

        if (playerPos.getX() >= this.menuTextPos.getX() && playerPos.getX() <= this.menuTextPos.getX() + this.menuTextWidth) {
            if (playerPos.getY() >= this.menuTextPos.getY() - 50 && playerPos.getY() <= this.menuTextPos.getY() + 50) {
                returnString = "MENU";
            }
        }
        else if (playerPos.getX() >= this.replayTextPos.getX() && playerPos.getX() <= this.replayTextPos.getX() + this.replayTextWidth) {
            if (playerPos.getY() >= this.replayTextPos.getY() - 50 && playerPos.getY() <= this.replayTextPos.getY() + 50) {
                returnString = "REPLAY";
            }
        }
        else if (playerPos.getX() >= this.nextTextPos.getX() && playerPos.getX() <= this.nextTextPos.getX() + this.nextTextWidth) {
            if (playerPos.getY() >= this.nextTextPos.getY() - 50 && playerPos.getY() <= this.nextTextPos.getY() + 50) {
                returnString = "NEXT";
            }
        }

        return returnString;
    }

    /**
     * Called while a star is being created, when currentStarCount equals that star's index. Star i
     * is therefore earned when i + 1 is at most starCount: with starCount 2, stars 0 and 1 are
     * earned and star 2 is missed.
     */
    private boolean isCurrentStarEarned() {
        if (this.starCount == 3) {
            return true;
        }
        else {
            return this.currentStarCount + 1 <= this.starCount;
        }
    }

    public boolean hasPopupReachedThreshold() {
        return this.yPos <= this.yBounds;
    }

    public boolean hasPopupFinishedCountingStars() {
        return this.currentStarCount == 3;
    }

    public boolean isCelebratingThreeStars() {
        return this.isCelebratingThreeStars;
    }

    public boolean isShowingMenuText() {
        return this.showMenuText;
    }
}
