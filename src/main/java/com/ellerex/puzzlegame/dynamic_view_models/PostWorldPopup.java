/*
 * Shows the end-of-world popup and counts the collected stars up to totalStarCount. It then pulses
 * the count and its star, shakes the popup, and, if all 75 stars were collected, flashes the count
 * green. java.util.Timer threads drive the sequence mostly by setting flags, and updatePopup
 * consumes those flags and changes the layout; both sides lock on the popup instance. The order is
 * a 4 s delay, a 30 ms counting ticker, a grow-then-shrink pulse over about 21 updatePopup calls,
 * a 300 ms shake, then the optional flash. drawPopup renders the current state, and
 * checkForButtonPress hit-tests the Menu label.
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

import java.util.Timer;
import java.util.TimerTask;

public class PostWorldPopup {
    private Drawable popupBackground;
    private int xPos;
    private int yPos;
    private int width;
    private int height;

    private Paint worldBeatPaint;
    private String worldBeatString;
    private float worldBeatTextWidth;
    private Vector2f worldBeatTextPos;

    private Paint starsCollectedPaint;
    private String starsCollectedString;
    private Vector2f starsCollectedTextPos;
    private float starsCollectedTextWidth;

    private Star star;

    private Paint menuTextPaint;
    private String menuTextString;
    private Vector2f menuTextPos;
    private float menuTextWidth;

    private int currentStarCount;
    /**
     * Stars a world can award. It is the denominator of the count text, and the green flash runs
     * only when totalStarCount equals it.
     */
    private final int MAX_STAR_COUNT = 75;
    private int flashCount = 0;
    /**
     * Flags shared with timer threads. isCountingNextStar is a one-shot request from the ticker;
     * isAnimatingStarExpansion and animateBackExpansion mark the grow and shrink halves of the
     * pulse; isCountingStars stays true until counting ends, and the Menu label is hidden until
     * then.
     */
    private boolean isCountingNextStar = false;
    private boolean isAnimatingStarExpansion = false;
    private boolean animateBackExpansion = false;
    private boolean isPopupShaking = false;
    private boolean isFlashingGreen = false;
    private boolean isCountingStars = true;

    /**
     * Popup left and top during the shake. drawPopup uses them for the colour strip and shakePopup
     * uses them for the background.
     */
    private int shakeXPos;
    private int shakeYPos;
    private int popupShakeDirection = -1;
    /**
     * Px added around the star on each side during the pulse. It follows the font growth, going
     * from 0 to 20 and back.
     */
    private int starSizeOffset = 0;

    private Paint playerColor;
    private Resources resources;

    private MusicController musicController;
    private SfxController sfxController;

    private int screenWidth;

    private int totalStarCount;
    private final int MAX_STAR_FONT_SIZE = 70;
    private final int MIN_STAR_FONT_SIZE = 50;
    private int currentStarFontSize = MIN_STAR_FONT_SIZE;

    public PostWorldPopup(Context context, MusicController musicController, SfxController sfxController,
                          Resources resources, int screenWidth, int screenHeight, int totalStarCount, Paint playerColor) {
        popupBackground = ResourcesCompat.getDrawable(resources, R.drawable.popup, null);
        this.musicController = musicController;
        this.sfxController = sfxController;
        this.resources = resources;
        this.playerColor = playerColor;

        // Layout for a 1080x1920 screen: yPos = 384 - 60 = 324, xPos = 108, width = 864, so the
        // popup spans x 108..972 and y 324..774.
        yPos = (int) (0.2 * screenHeight) - 60;
        xPos = (int) (0.1 * screenWidth);
        width = (int) (0.8 * screenWidth);
        height = 450;

        if (popupBackground != null)
            popupBackground.setBounds(xPos, yPos, xPos + width, yPos + height);

        this.totalStarCount = totalStarCount;
        this.screenWidth = screenWidth;

        // init texts
        initPopupText(context);

        // starsCollectedTextPos is set by initPopupText, so this must run after it. The star is
        // placed once, 130 px left of the "0 / 75" text, and does not follow the text as it is
        // recentred.
        star = new Star(resources, starsCollectedTextPos.getX() - 130, starsCollectedTextPos.getY());

        // after 4 sec, start counting up stars
        Timer timer = new Timer();
        // The delay timer runs once on its own thread and cancels itself, so the counting ticker
        // is started exactly once.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                startStarCountTimer();
                timer.cancel();
            }
        }, 4000);
    }

    private void initPopupText(Context context) {
        worldBeatPaint = new Paint();
        starsCollectedPaint = new Paint();
        menuTextPaint = new Paint();

        worldBeatPaint.setTextSize(50);
        starsCollectedPaint.setTextSize(50);
        menuTextPaint.setTextSize(40);

        worldBeatPaint.setTypeface(ResourcesCompat.getFont(context, R.font.pixeled));
        starsCollectedPaint.setTypeface(ResourcesCompat.getFont(context, R.font.pixeled));
        menuTextPaint.setTypeface(ResourcesCompat.getFont(context, R.font.pixeled));

        worldBeatPaint.setColor(Color.WHITE);
        starsCollectedPaint.setColor(Color.WHITE);
        menuTextPaint.setColor(Color.WHITE);

        worldBeatString = "World complete!";
        menuTextString = "Menu";

        worldBeatTextWidth = worldBeatPaint.measureText(worldBeatString, 0, worldBeatString.length());
        menuTextWidth = menuTextPaint.measureText(menuTextString, 0, menuTextString.length());

        // Each label is centred horizontally by half its measured width, with baselines 110 and
        // 390 px below the popup top. This needs screenWidth and yPos, which the constructor sets
        // before calling here.
        worldBeatTextPos = new Vector2f((screenWidth / 2.0f) - (worldBeatTextWidth / 2.0f), yPos + 110);
        menuTextPos = new Vector2f((screenWidth / 2.0f) - (menuTextWidth / 2.0f), yPos + 390);

        // initializes "0 / 75", it is updated as the stars are counted
        updateStarsCollectedText();
    }

    /**
     * Layering order: background, a 40 px strip in the player colour under it, the title, the Menu
     * label once counting ends, the count, and the star on top.
     */
    public void drawPopup(Canvas canvas) {
        popupBackground.draw(canvas);

        // draw player color box below popup
        if (isPopupShaking)
            canvas.drawRect(shakeXPos, shakeYPos + height, shakeXPos + width, shakeYPos + height + 40, playerColor);
        else
            canvas.drawRect(xPos, yPos + height, xPos + width, yPos + height + 40, playerColor);

        canvas.drawText(worldBeatString, worldBeatTextPos.getX(), worldBeatTextPos.getY(), worldBeatPaint);

        if (!isCountingStars) {
            canvas.drawText(menuTextString, menuTextPos.getX(), menuTextPos.getY(), menuTextPaint);
        }

        canvas.drawText(starsCollectedString, starsCollectedTextPos.getX(), starsCollectedTextPos.getY(), starsCollectedPaint);

        star.drawStar(canvas);
    }

    // timer counts up stars 1 by 1
    private void startStarCountTimer() {
        Timer timer = new Timer();
        // The ticker only raises a flag; updatePopup does the increment. The count therefore
        // advances at most one star per updatePopup call, and several ticks between two calls
        // collapse into one star. Once the count reaches totalStarCount, the ticker starts the
        // pulse and stops; with totalStarCount 0 this happens on the first tick.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                synchronized (PostWorldPopup.this) {
                    if (currentStarCount < totalStarCount) {
                        isCountingNextStar = true;
                    } else {
                        // once total stars collected has been reached,
                        // start the star animation effect
                        isAnimatingStarExpansion = true;
                        isCountingStars = false;
                        timer.cancel();
                    }
                }
            }
        }, 0, 30);
    }

    /**
     * Each call does at most one counting step or one pulse step, then one shake step while
     * shaking is on.
     */
    public synchronized void updatePopup() {
        if (isCountingNextStar) {
            // count up to the next star
            sfxController.playSound(SfxNames.STAR_COUNT.getValue());
            currentStarCount++;
            updateStarsCollectedText();
            isCountingNextStar = false;
        } else if (isAnimatingStarExpansion) {
            // Grow phase: 10 calls take the font from 50 to 70, the star offset from 0 to 20, and
            // the baseline 10 px down as the text grows. The call that finds the font at 70
            // switches to shrinking and takes the first step back in that same call.
            if (currentStarFontSize < MAX_STAR_FONT_SIZE && !animateBackExpansion) {
                // grow text and star
                currentStarFontSize += 2;
                starSizeOffset += 2;
                starsCollectedPaint.setTextSize(currentStarFontSize);
                star.updateStarSize(starSizeOffset);
                starsCollectedTextPos = new Vector2f(starsCollectedTextPos.getX(), starsCollectedTextPos.getY() + 1);
            } else
                animateBackExpansion = true;

            // The shrink phase mirrors the growth in 10 steps. The call that finds the font back
            // at 50 plays the impact sound, ends the pulse and starts the shake.
            if (animateBackExpansion) {
                // set text and star back to normal
                if (currentStarFontSize > MIN_STAR_FONT_SIZE) {
                    currentStarFontSize -= 2;
                    starSizeOffset -= 2;
                    starsCollectedPaint.setTextSize(currentStarFontSize);
                    star.updateStarSize(starSizeOffset);
                    starsCollectedTextPos = new Vector2f(starsCollectedTextPos.getX(), starsCollectedTextPos.getY() - 1);
                } else {
                    // once the star and text are back to normal, stop the celebration
                    sfxController.playSound(SfxNames.THREE_STAR_IMPACT.getValue());
                    // The stop timer first runs 300 ms later and needs the lock held by this
                    // synchronized method, so shaking is always on before that timer clears it.
                    setStopCelebratingTimer();
                    isAnimatingStarExpansion = false;
                    animateBackExpansion = false;
                    isPopupShaking = true;

                    // save original popup pos
                    shakeXPos = xPos;
                    shakeYPos = yPos;
                }
            }
        }

        // Shaking runs on every call while its flag is set, independent of the branch above.
        if (isPopupShaking)
            shakePopup();
    }

    // to animate text as star count increases
    private void updateStarsCollectedText() {
        // The text is measured at the current font size, so centring follows both the digit count
        // and the pulse. Going from 9 to 10 stars widens the text and shifts it left by half the
        // extra width.
        starsCollectedString = currentStarCount + " / " + MAX_STAR_COUNT;
        starsCollectedTextWidth = starsCollectedPaint.measureText(starsCollectedString, 0, starsCollectedString.length());

        // update starsCollectedTextPos so the text stays centered as it changes
        starsCollectedTextPos = new Vector2f((screenWidth / 2.0f) - (starsCollectedTextWidth / 2.0f), yPos + 250);
    }

    private void shakePopup() {
        // reset popup pos before updating it
        popupBackground.setBounds(shakeXPos, shakeYPos, shakeXPos + width, shakeYPos + height);

        // The direction flips once shakeXPos passes 10 px either side of xPos, so each swing is 15
        // px.
        shakeXPos += (15 * popupShakeDirection);

        // Starting at xPos, the drawn left edge goes xPos, xPos-15, xPos, xPos+15, xPos, and
        // repeats. Reaching -15 passes -10 and turns right; reaching +15 passes +10 and turns
        // left.
        if (popupShakeDirection == -1) {
            // move to the left
            if (shakeXPos < xPos - 10) {
                popupShakeDirection = 1;
            }
        } else {
            // move to the right
            if (shakeXPos > xPos + 10) {
                popupShakeDirection = -1;
            }
        }
    }

    // stops shaking the popup after a short delay
    private void setStopCelebratingTimer() {
        // After 300 ms the background is put back at xPos, yPos and the shake flag is cleared in
        // the same locked block, so updatePopup cannot move the background again afterwards.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // put the popup back at its original pos
                synchronized (PostWorldPopup.this) {
                    popupBackground.setBounds(xPos, yPos, xPos + width, yPos + height);
                    isPopupShaking = false;
                }

                // start celebrating with green and sound if all stars were collected
                if (totalStarCount == MAX_STAR_COUNT)
                    initCelebration();

                timer.cancel();
            }
        }, 300);
    }

    private void initCelebration() {
        // play sound effect after delay
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sfxController.playSound(SfxNames.PRE_LEVEL_BLING.getValue());
                timer.cancel();
            }
        }, 400);

        // flash the star count text green
        Timer flashTimer = new Timer();
        flashTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The check runs before the toggle, so the cancelling tick still toggles once. The
                // ticks go green (1), white, green (2), white, green (3), white, green (4); the
                // eighth tick cancels and sets white, leaving the text white after four green
                // flashes.
                if (flashCount >= 4)
                    flashTimer.cancel();

                if (isFlashingGreen) {
                    starsCollectedPaint.setColor(Color.WHITE);
                    isFlashingGreen = false;
                } else {
                    starsCollectedPaint.setColor(Color.parseColor("#40F99B"));
                    isFlashingGreen = true;
                    flashCount++;
                }
            }
        }, 400, 100); // start after 400 ms, then toggle every 100 ms
    }

    /**
     * The hit area spans the measured Menu width horizontally and 50 px above and below the
     * label's baseline. It returns "MENU" on a hit and an empty string otherwise.
     */
    public String checkForButtonPress(Vector2f touchPos) {
        if (touchPos.getX() >= menuTextPos.getX() && touchPos.getX() <= menuTextPos.getX() + menuTextWidth &&
                touchPos.getY() >= menuTextPos.getY() - 50 && touchPos.getY() <= menuTextPos.getY() + 50) {
            return "MENU";
        }

        return "";
    }

    public boolean isCountingStars() {
        return isCountingStars;
    }

    /**
     * Star icon beside the count. It is placed by its top-left corner, not its centre, as a 70 px
     * square, and updateStarSize enlarges it around that square.
     */
    public static class Star {
        private Drawable starImg;
        private Drawable starInteriorImg;
        public float xPos;
        public float yPos;
        public int size;

        public Star(Resources resources, float xPos, float yPos) {
            starImg = ResourcesCompat.getDrawable(resources, R.drawable.star, null);
            starInteriorImg = ResourcesCompat.getDrawable(resources, R.drawable.star_inside, null);

            size = 70;
            this.xPos = xPos;
            // From the text baseline, the top sits 70 - 8.75 = 61.25 px higher, truncated to whole
            // px for the bounds.
            this.yPos = yPos - size + (size / 8.0f); // adjust y pos because of padding in star.png

            starImg.setBounds((int) this.xPos, (int) this.yPos, (int) this.xPos + size, (int) this.yPos + size);
            // The interior is inset 14 px on each side, so at rest it is 42x42.
            starInteriorImg.setBounds((int) this.xPos + 14, (int) this.yPos + 14, (int) this.xPos + size - 14, (int) this.yPos + size - 14);
        }

        public void drawStar(Canvas canvas) {
            starImg.draw(canvas);
            starInteriorImg.draw(canvas);
        }

        /**
         * The outer image grows by offset px on every side, the interior by only offset/2 using
         * integer division. At offset 20 the outer square is 110 px and the interior 62 px.
         */
        public void updateStarSize(int offset) {
            starImg.setBounds((int) xPos - offset, (int) yPos - offset, (int) xPos + size + offset,
                    (int) yPos + size + offset);
            starInteriorImg.setBounds((int) xPos - offset / 2 + 14, (int) yPos - offset / 2 + 14,
                    (int) xPos + size - 14 + offset / 2, (int) yPos + size - 14 + offset / 2);
        }
    }
}
