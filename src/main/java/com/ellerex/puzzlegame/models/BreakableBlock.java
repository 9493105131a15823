/*
 * Models a breakable block. position is its grid corner, while tmpPos is the drawing position
 * moved for a short sideways shake. cracks holds four crack origins that initCracks recomputes
 * from tmpPos and the size. startShakingBlock plays the shake sound once and starts a 500 ms timer
 * that ends the shake and restores tmpPos, and shakeBlock moves tmpPos a pixel per call.
 * setNewBlockPos rotates the block about a pivot and rearms the shake.
 */
package com.ellerex.puzzlegame.models;

import com.ellerex.puzzlegame.audio.SfxController;
import com.ellerex.puzzlegame.audio.SfxNames;

import java.util.Timer;
import java.util.TimerTask;

public class BreakableBlock {
    private Vector2f position, tmpPos;
    private float sizeX, sizeY, crackSize;
    private int shakeDirection = 1, directionCount = 0;
    private boolean isBeingBroken = false, isBroken = false, hasGeneratedParticles = false, isShaking = false, hasShaken = false, isScaledDownTooMuch = false;
    private Vector2f[] cracks;

    public BreakableBlock(Vector2f position) {
        this.position = position;
        this.tmpPos = this.position;
        this.sizeX = this.sizeY = 80;
        // crackSize stays a tenth of the starting 80 px, even after setSizeX or setSizeY.
        this.crackSize = sizeX / 10;
        initCracks();
    }

    /**
     * Places one crack near each edge, inset by offset from the sides. With tmpPos (0,0), size 80
     * and offset 10, the first crack is at (10, 80 - 20 - 8 - 10) = (10, 42).
     */
    public void initCracks() {
        int offset = 10;
        if(isScaledDownTooMuch) { // smaller inset once the height has been shrunk below 70%
            offset = 5;
        }

        cracks = new Vector2f[] {
                new Vector2f(tmpPos.getX() + offset, tmpPos.getY() + sizeY - sizeY/4 - crackSize - offset),
                new Vector2f(tmpPos.getX() + offset + sizeX/4, tmpPos.getY() + offset),
                new Vector2f(tmpPos.getX() + sizeX - sizeX/4 - crackSize - offset, tmpPos.getY() + sizeY - crackSize - offset),
                new Vector2f(tmpPos.getX() + sizeX - crackSize - offset, tmpPos.getY() + sizeY/4 + offset)
        };
    }

    /**
     * Moves tmpPos one pixel in shakeDirection per call. On every third call it flips the
     * direction and snaps tmpPos back to position, so the block jitters 1 to 2 px to alternating
     * sides.
     */
    public void shakeBlock() {
        tmpPos = new Vector2f(tmpPos.getX() + shakeDirection, tmpPos.getY());
        directionCount++;

        if(directionCount >= 3) {
            shakeDirection *= -1;
            directionCount = 0;
            tmpPos = position;
        }

        initCracks();
    }

    /**
     * hasShaken makes this a one-time action until setNewBlockPos clears it. After 500 ms the
     * timer thread restores tmpPos and the cracks.
     */
    public void startShakingBlock(SfxController sfxController) {
        if(!hasShaken) {
            sfxController.playSound(SfxNames.BREAKABLE_SHAKE.getValue());
            isShaking = true;
            hasShaken = true;
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    tmpPos = position;
                    isShaking = false;
                    initCracks();
                    timer.cancel();
                }
            }, 500);
        }
    }

    public void breakBlock() {
        isBeingBroken = true;
    }

    public void setHasGeneratedParticles() {
        hasGeneratedParticles = true;
    }

    /**
     * Uses the same quarter-turn rotation and corner correction as Bomb.setNewBlockPos, with sizeX
     * or sizeY as the correction. It then resets the shake state so the shake can play again at
     * the new place.
     */
    public void setNewBlockPos(Vector2f mPivot, int deg) {
        double angle = deg * 90 * Math.PI / 180;
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);

        double x = (this.position.getX() - mPivot.getX()) * cos - (this.position.getY() - mPivot.getY()) * sin + mPivot.getX();
        double y = (this.position.getX() - mPivot.getX()) * sin + (this.position.getY() - mPivot.getY()) * cos + mPivot.getY();

        if(deg == 1) {
            x -= sizeX;
        } else if(deg == -1) {
            y -= sizeY;
        }

        position = new Vector2f((float)(x), (float)(y));
        tmpPos = position;
        shakeDirection = 1;
        directionCount = 0;
        isShaking = false;
        hasShaken = false;
        initCracks();
    }

    /**
     * Moves tmpPos with it; the cracks follow on the next initCracks.
     */
    public void setPosX(float posX) {
        position = new Vector2f(posX, position.getY());
        tmpPos = position;
    }

    public void setPosY(float posY) {
        position = new Vector2f(position.getX(), posY);
        tmpPos = position;
    }

    public void setSizeX(float sizeX) {
        this.sizeX = sizeX;
    }

    public void setSizeY(float sizeY) {
        // The ratio is taken against the current height before it is overwritten; 80 to 50 gives
        // 0.625. Once the ratio drops below 0.7 the flag stays set, and initCracks uses the
        // smaller 5 px inset.
        if(sizeY / this.sizeY < 0.7) isScaledDownTooMuch = true;

        this.sizeY = sizeY;
    }

    public float getSizeX() {
        return sizeX;
    }

    public float getSizeY() {
        return sizeY;
    }

    public float getCrackSize() {
        return crackSize;
    }

    public Vector2f getPosition() {
        return position;
    }

    public Vector2f getTmpPos() {
        return tmpPos;
    }

    public Vector2f[] getCracks() {
        return cracks;
    }

    public boolean isBeingBroken() {
        return isBeingBroken;
    }

    public boolean isBroken() {
        return isBroken;
    }

    public boolean hasGeneratedParticles() {
        return hasGeneratedParticles;
    }

    public boolean isShaking() {
        return isShaking;
    }
}
