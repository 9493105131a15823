/*
 * Models a bomb pickup on the grid. position is its resting cell corner, while bombPos is the
 * drawn position that update bobs up and down around it. A java.util.Timer toggles shouldFlash
 * every 100 ms on its own thread; disableBomb cancels that timer and enableBomb replaces it with a
 * new one. setNewBlockPos rotates the cell about a pivot in quarter turns and restarts the bob
 * from the new resting spot.
 */
package com.ellerex.puzzlegame.models;

import java.util.Timer;
import java.util.TimerTask;

public class Bomb {
    private Vector2f position, bombPos;
    private float blockSize, size;
    /**
     * Pixels moved per update; scaleDownBomb scales it by the same factor as the block size.
     */
    private float floatSpeed = 0.8f;
    private int floatDirection = 1;
    private boolean isPickedUp = false, shouldFlash = false, isDisabled = false;
    // enableBomb also runs on the explosion's timer thread
    private volatile Timer flashTimer;

    public Bomb(Vector2f bombPos) {
        this.bombPos = this.position = bombPos;
        this.blockSize = 80;
        this.size = blockSize / 2;

        // The timer task toggles shouldFlash every 100 ms until disableBomb cancels the timer.
        flashTimer = new Timer();
        flashTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                shouldFlash = !shouldFlash;
                if(isDisabled) cancel();
            }
        }, 0, 100);
    }

    /**
     * Moves bombPos by floatSpeed on each call and reverses at 0.3 of size above or below
     * position. With size 40 the turn points are 12 px either side: 40 / 5 + 40 * 0.1 = 12.
     */
    public void update() {
        bombPos = new Vector2f(bombPos.getX(), bombPos.getY() + (floatDirection * floatSpeed));

        if(floatDirection == 1 && bombPos.getY() >= (this.position.getY() + size/5f) + (size * 0.1f)) {
            floatDirection = -1;
        } else if(floatDirection == -1 && bombPos.getY() <= (this.position.getY() - size/5f) - (size * 0.1f)) {
            floatDirection = 1;
        }
    }

    /**
     * deg counts quarter turns, so deg 1 is +90 degrees. Rotating the top-left corner lands on a
     * different vertex of the cell, so one block size is subtracted on the axis that flipped.
     * Example: pivot (0,0), position (80,0) and deg 1 rotate to (0,80), then x minus 80 gives
     * (-80,80).
     */
    public void setNewBlockPos(Vector2f mPivot, int deg) {
        double angle = deg * 90 * Math.PI / 180;
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);

        double x = (this.position.getX() - mPivot.getX()) * cos - (this.position.getY() - mPivot.getY()) * sin + mPivot.getX();
        double y = (this.position.getX() - mPivot.getX()) * sin + (this.position.getY() - mPivot.getY()) * cos + mPivot.getY();

        if(deg == 1) {
            x -= blockSize;
        } else if(deg == -1) {
            y -= blockSize;
        }

        position = new Vector2f((float)(x), (float)(y));
        bombPos = position;
        floatDirection = 1;
    }

    public void getPickedUp() {
        isPickedUp = true;
    }

    public void disableBomb() {
        isDisabled = true;
        flashTimer.cancel();
    }

    /**
     * Starts a fresh flashing timer in place of the earlier one, which it cancels.
     */
    public void enableBomb() {
        isDisabled = false;
        isPickedUp = false;
        // The old timer is cancelled before the new one is made, so it stops toggling shouldFlash.
        flashTimer.cancel();
        flashTimer = new Timer();
        flashTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                shouldFlash = !shouldFlash;
                if(isDisabled) cancel();
            }
        }, 0, 100);
    }

    public void setPosX(float posX) {
        position = new Vector2f(posX, position.getY());
    }

    public void setPosY(float posY) {
        position = new Vector2f(position.getX(), posY);
        bombPos = position;
    }

    /**
     * Shrinks blockSize, which is also the hit area in isPlayerOnBomb, and the bob speed by the
     * same factor; size stays half of blockSize.
     */
    public void scaleDownBomb(float scaleFactor) {
        blockSize *= scaleFactor;
        size = blockSize / 2f;
        floatSpeed *= scaleFactor;
    }

    /**
     * Inclusive bounds test against the resting cell at position, not the bobbing bombPos.
     */
    public boolean isPlayerOnBomb(float playerX, float playerY) {
        return position.getX() <= playerX && playerX <= position.getX() + blockSize &&
                position.getY() <= playerY && playerY <= position.getY() + blockSize;
    }

    public Vector2f getPosition() {
        return position;
    }

    public Vector2f getBombPos() {
        return bombPos;
    }

    public float getSize() {
        return size;
    }

    public boolean isPickedUp() {
        return isPickedUp;
    }

    public boolean shouldFlash() {
        return shouldFlash;
    }
}
