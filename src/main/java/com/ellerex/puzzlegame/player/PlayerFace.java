/*
 * Animates a player's two eyes by moving their positions and sizes a little on each call to
 * updateFace. A repeating timer steps every 2000 ms through a queue of 20 random look directions
 * and refills the queue when it runs out; updateFace then steps the eyes toward the current
 * direction. A blink shrinks both eyes to nothing and reopens them, then a one-shot timer starts
 * the next blink 3000 ms later. startFalling swaps in a fixed eye layout and freezes updates until
 * stopFalling brings back the saved one. updateFace and changeAnimation share one lock because the
 * timer threads write the same state the render path reads.
 */
package com.ellerex.puzzlegame.player;

import com.ellerex.puzzlegame.models.Vector2f;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerFace {

    /**
     * Full eye width and height. They are ints, so the float factors in setSizeX and setSizeY
     * truncate: 20 × 1.5 gives 30, but 20 × 1.33 gives 26.
     */
    private int MAX_EYE_SIZE_X = 20;
    private int MAX_EYE_SIZE_Y = 20;

    private final float animationSpeed = 5;

    private float playerSizeX, playerSizeY;

    private String[] animations = new String[]{"LOOK_FORWARD", "LOOK_LEFT", "LOOK_RIGHT", "LOOK_UP", "LOOK_DOWN"};
    /**
     * Scale set by setFacePos. Every look target and the falling layout are multiplied by it.
     */
    private float percentage = 1f;
    private int currentAnimationIndex = 0;

    /**
     * Blink phase: true while the eyes are shrinking, false while they reopen.
     */
    private boolean closeEyes = true;
    private boolean playAnimation = true;
    /**
     * True during a blink. It also blocks resetEyePos and playLookUpAnimation, so they don't fight
     * the blink's vertical shift.
     */
    private boolean playBlinkAnimation = true;

    private boolean isFalling = false;

    /**
     * Each entry is an index into animations.
     */
    private int[] animationQueue;

    private Vector2f eye1Size;
    private Vector2f eye2Size;

    private Vector2f[] currentFaceCoordinates;

    /**
     * Holds the array that was live when the fall began. Because updateFace returns early while
     * falling, nothing changes it until stopFalling puts it back.
     */
    private Vector2f[] savedFaceCoordinates;

    public PlayerFace(int sizeX, int sizeY) {

        playerSizeX = sizeX;
        playerSizeY = sizeY;

        initFace();

    }

    public synchronized void updateFace() {

        if (isFalling == true) return;

        if (playBlinkAnimation == true) playBlinkAnimation();

        if (playAnimation == true) {

            int i = -1;

            // Turns the queued name back into its position in animations. A new name needs a case
            // in both switches, or i stays -1 and no movement happens.
            switch (animations[animationQueue[currentAnimationIndex]]) {

                case "LOOK_FORWARD":

                    i = 0;

                    break;

                case "LOOK_LEFT":

                    i = 1;

                    break;

                case "LOOK_RIGHT":

                    i = 2;

                    break;

                case "LOOK_UP":

                    i = 3;

                    break;

                case "LOOK_DOWN":

                    i = 4;

                    break;

            }

            switch (i) {

                case 0:

                    resetEyePos();

                    break;

                case 1:

                    playLookLeftAnimation();

                    break;

                case 2:

                    playLookRightAnimation();

                    break;

                case 3:

                    playLookUpAnimation();

                    break;

                case 4:

                    playLookDownAnimation();

                    break;

            }

        }

    }

    private void playBlinkAnimation() {

        // Closing takes 5 off the height each call and moves each eye down 2.5, which keeps the
        // eye centred. With height 20 it shuts in 4 calls (15, 10, 5, 0) after moving down 10 in
        // total.
        if (closeEyes == true) {

            eye1Size = new Vector2f(eye1Size.getX(), eye1Size.getY() - 5);
            eye2Size = new Vector2f(eye2Size.getX(), eye2Size.getY() - 5);

            currentFaceCoordinates[0] = new Vector2f(currentFaceCoordinates[0].getX(), currentFaceCoordinates[0].getY() + 2.5f);
            currentFaceCoordinates[1] = new Vector2f(currentFaceCoordinates[1].getX(), currentFaceCoordinates[1].getY() + 2.5f);

            if (eye1Size.getY() <= 0) closeEyes = false;

        } else {

            eye1Size = new Vector2f(eye1Size.getX(), eye1Size.getY() + 5);
            eye2Size = new Vector2f(eye2Size.getX(), eye2Size.getY() + 5);

            currentFaceCoordinates[0] = new Vector2f(currentFaceCoordinates[0].getX(), currentFaceCoordinates[0].getY() - 2.5f);
            currentFaceCoordinates[1] = new Vector2f(currentFaceCoordinates[1].getX(), currentFaceCoordinates[1].getY() - 2.5f);

            // Reopening clamps at the maximum, so a height that is not a multiple of 5 still ends
            // exactly at MAX_EYE_SIZE_Y. Clearing the flag and arming the 3-second timer ends this
            // blink.
            if (eye1Size.getY() >= MAX_EYE_SIZE_Y) {

                eye1Size = new Vector2f(eye1Size.getX(), MAX_EYE_SIZE_Y);
                eye2Size = new Vector2f(eye2Size.getX(), MAX_EYE_SIZE_Y);

                playBlinkAnimation = false;

                setBlinkAgainTimer();

            }

        }

    }

    private void resetEyePos() {

        if (playBlinkAnimation == true) return;

        // Steps both eyes by the same amount so their spacing is kept. The target is the initial
        // layout scaled by percentage: with player width 100 and eye width 20, the left eye's x
        // aims at 20.
        if (currentFaceCoordinates[0].getX() <= (playerSizeX / 4 - eye1Size.getX() / 4) * percentage) {

            currentFaceCoordinates[0] = new Vector2f(currentFaceCoordinates[0].getX() + 1, currentFaceCoordinates[0].getY());
            currentFaceCoordinates[1] = new Vector2f(currentFaceCoordinates[1].getX() + 1, currentFaceCoordinates[1].getY());

        } else if (currentFaceCoordinates[0].getX() >= (playerSizeX / 4 - eye1Size.getX() / 4) * percentage) {

            currentFaceCoordinates[0] = new Vector2f(currentFaceCoordinates[0].getX() - 1, currentFaceCoordinates[0].getY());
            currentFaceCoordinates[1] = new Vector2f(currentFaceCoordinates[1].getX() - 1, currentFaceCoordinates[1].getY());

        }

        if (currentFaceCoordinates[0].getY() <= (playerSizeY / 4) * percentage) {

            currentFaceCoordinates[0] = new Vector2f(currentFaceCoordinates[0].getX(), currentFaceCoordinates[0].getY() + 1);
            currentFaceCoordinates[1] = new Vector2f(currentFaceCoordinates[1].getX(), currentFaceCoordinates[1].getY() + 1);

        } else if (currentFaceCoordinates[0].getY() >= (playerSizeY / 4) * percentage) {

            currentFaceCoordinates[0] = new Vector2f(currentFaceCoordinates[0].getX(), currentFaceCoordinates[0].getY() - 1);
            currentFaceCoordinates[1] = new Vector2f(currentFaceCoordinates[1].getX(), currentFaceCoordinates[1].getY() - 1);

        }

    }

    private void playLookLeftAnimation() {

        // Each eye moves 3 per call on its own until it drops below its own bound (5 or 35 times
        // percentage), so the two eyes can stop on different calls.
        if (currentFaceCoordinates[0].getX() >= 5 * percentage) currentFaceCoordinates[0] = new Vector2f(currentFaceCoordinates[0].getX() - 3, currentFaceCoordinates[0].getY());
        if (currentFaceCoordinates[1].getX() >= 35 * percentage) currentFaceCoordinates[1] = new Vector2f(currentFaceCoordinates[1].getX() - 3, currentFaceCoordinates[1].getY());

    }

    private void playLookRightAnimation() {

        // The bounds keep each eye's right edge 35 or 5 units inside the player's width, mirroring
        // the look-left limits.
        if (currentFaceCoordinates[0].getX() <= (playerSizeX - 35 - eye1Size.getX()) * percentage) currentFaceCoordinates[0] = new Vector2f(currentFaceCoordinates[0].getX() + 3, currentFaceCoordinates[0].getY());
        if (currentFaceCoordinates[1].getX() <= (playerSizeX - 5 - eye2Size.getX()) * percentage) currentFaceCoordinates[1] = new Vector2f(currentFaceCoordinates[1].getX() + 3, currentFaceCoordinates[1].getY());

    }

    private void playLookUpAnimation() {

        // Looking up waits until any blink is finished.
        if (playBlinkAnimation == false && currentFaceCoordinates[0].getY() >= 10 * percentage) {

            currentFaceCoordinates[0] = new Vector2f(currentFaceCoordinates[0].getX(), currentFaceCoordinates[0].getY() - 3);
            currentFaceCoordinates[1] = new Vector2f(currentFaceCoordinates[1].getX(), currentFaceCoordinates[1].getY() - 3);

        }

    }

    private void playLookDownAnimation() {

        // Unlike looking up, looking down is not blocked by a blink.
        if (currentFaceCoordinates[0].getY() <= (playerSizeY / 2 - 10) * percentage) {

            currentFaceCoordinates[0] = new Vector2f(currentFaceCoordinates[0].getX(), currentFaceCoordinates[0].getY() + 3);
            currentFaceCoordinates[1] = new Vector2f(currentFaceCoordinates[1].getX(), currentFaceCoordinates[1].getY() + 3);

        }

    }

    public void startFalling() {

        // Keeps the existing array rather than a copy. A new array is then assigned, so the kept
        // one is not overwritten.
        savedFaceCoordinates = currentFaceCoordinates;

        // With player size 100 × 100 and percentage 1, the eyes sit at x 5 and 30, y 33.3.
        currentFaceCoordinates = new Vector2f[]{

                new Vector2f((playerSizeX / 4 - 20) * percentage, (playerSizeY / 3) * percentage),
                new Vector2f((playerSizeX / 4 + 5) * percentage, (playerSizeY / 3) * percentage)

        };

        isFalling = true;

    }

    public void stopFalling() {

        currentFaceCoordinates = savedFaceCoordinates;

        isFalling = false;

    }

    private void initFace() {

        eye1Size = new Vector2f(MAX_EYE_SIZE_X, MAX_EYE_SIZE_Y);
        eye2Size = new Vector2f(MAX_EYE_SIZE_X, MAX_EYE_SIZE_Y);

        // The right eye mirrors the left. With width 100 and eye width 20, the left eye starts at
        // x 20 and the right eye at 100 − 25 − 20 + 5 = 60, so its right edge sits 20 from the
        // player's right side.
        currentFaceCoordinates = new Vector2f[]{

                new Vector2f((playerSizeX / 4 - eye1Size.getX() / 4), playerSizeY / 4),
                new Vector2f((playerSizeX - playerSizeX / 4 - MAX_EYE_SIZE_X + eye2Size.getX() / 4), playerSizeY / 4)

        };

        initAnimationQueue();

        // The first run has no delay, so the index moves to 1 at once. After that it advances
        // every 2 seconds on the timer thread.
        new Timer().scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                changeAnimation();

            }
        }, 0, 2000L);

    }

    private void initAnimationQueue() {

        animationQueue = new int[20];
        animationQueue[0] = 0;

        for (int i = 1; i < 20; i++) {

            // A direct one-in-three chance of forward, plus forward among the five uniform picks,
            // makes forward 7/15 likely and each other direction 2/15. Entry 0 is always forward,
            // so each refilled queue begins looking ahead.
            if (new Random().nextInt(3) == 0) animationQueue[i] = 0;
            else {

                animationQueue[i] = new Random().nextInt(animations.length);

            }

        }

    }

    private synchronized void changeAnimation() {

        currentAnimationIndex += 1;

        // After index 19 the index wraps to 0 and the queue is rebuilt under the lock, so
        // updateFace never reads a half-filled queue.
        if (currentAnimationIndex > animationQueue.length - 1) {

            currentAnimationIndex = 0;
            initAnimationQueue();

        }

        playAnimation = true;

    }

    private void setBlinkAgainTimer() {

        // Runs on a separate timer thread after 3 seconds and restarts the blink in its closing
        // phase.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {

                closeEyes = true;
                playBlinkAnimation = true;

                cancel();
            }
        }, 3000L);

    }

    public void setSizeX(float sizeX) {

        // Scales the current widths as well as the maximum. Repeated calls compound. Eye positions
        // set in the constructor are not recomputed.
        MAX_EYE_SIZE_X *= sizeX;

        eye1Size = new Vector2f(eye1Size.getX() * sizeX, eye1Size.getY());
        eye2Size = new Vector2f(eye2Size.getX() * sizeX, eye2Size.getY());

    }

    public void setSizeY(float sizeY) {

        // The new maximum also sets where the reopening clamp stops during a blink.
        MAX_EYE_SIZE_Y *= sizeY;

        eye1Size = new Vector2f(eye1Size.getX(), eye1Size.getY() * sizeY);
        eye2Size = new Vector2f(eye2Size.getX(), eye2Size.getY() * sizeY);

    }

    /**
     * Multiplies the current coordinates once. The stored percentage then scales the targets the
     * animations move toward: 0.5 turns (20, 25) into (10, 12.5).
     */
    public void setFacePos(float percentage) {

        this.percentage = percentage;

        currentFaceCoordinates = new Vector2f[]{

                new Vector2f(currentFaceCoordinates[0].getX() * percentage, currentFaceCoordinates[0].getY() * percentage),
                new Vector2f(currentFaceCoordinates[1].getX() * percentage, currentFaceCoordinates[1].getY() * percentage)

        };

    }

    /**
     * Returns the live array that the animations keep updating.
     */
    public Vector2f[] getCurrentFaceCoordinates() {

        return currentFaceCoordinates;

    }

    public Vector2f[] getEyeSizes() {

        return new Vector2f[]{eye1Size, eye2Size};

    }

}
