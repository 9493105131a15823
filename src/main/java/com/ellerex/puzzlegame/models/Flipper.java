/*
 * Models a square flipper tile: an 80 by 80 box with a direction of 'L', 'R', 'U' or 'D', paired
 * with a FlipperArrow that animates that direction. setNewBlockPos turns the box by quarter turns
 * around a given center, and setNewDirection turns the direction and rebuilds the arrow. A flip is
 * gated by two flags: initFlip starts one only while canFlip is true, resetFlipper ends it, and a
 * timer thread re-allows flipping 250 ms later. ignoreFlip marks a flipper that turned onto the
 * player until the player leaves it.
 */
package com.ellerex.puzzlegame.models;

import java.util.Timer;
import java.util.TimerTask;

public class Flipper {

    /**
     * Top-left corner of the box, since isPlayerOnFlipper tests the span from position to position
     * plus size.
     */
    private Vector2f position;
    private float sizeX, sizeY;
    private FlipperArrow flipperArrow;
    private char direction;
    private boolean ignoreFlip = false;
    private boolean flippingInProgress = false;
    /**
     * Volatile because the timer thread from setCanFlipTimer sets it back to true while initFlip
     * and resetFlipper read it elsewhere.
     */
    private volatile boolean canFlip = true;

    public Flipper(Vector2f position, char direction) {
        this.position = position;
        this.sizeX = 80;
        this.sizeY = 80;
        this.direction = direction;
        flipperArrow = new FlipperArrow(direction, sizeX, sizeY);
    }

    /**
     * ignoreFlip is cleared only when isRotating is false and the player is no longer on the
     * flipper.
     */
    public void updateFlipper(float xPos, float yPos, float fallSpeed, boolean isRotating) {
        if(this.ignoreFlip && !isRotating && !isPlayerOnFlipper(xPos, yPos, fallSpeed)){
            this.ignoreFlip = false;
        }
    }

    public void disableFlipperArrow() {
        // The arrow's own timer stops on its next tick, and getFlipperArrow returns null from here
        // on.
        flipperArrow.setDisableArrow();
        flipperArrow = null;
    }

    public void setNewBlockPos(Vector2f centerPos, int sides, float playerX, float playerY) {
        int rotation = sides * 90;

        double rads = rotation * Math.PI / 180;
        double s = Math.sin(rads);
        double c = Math.cos(rads);

        // Rotation of the corner about centerPos; e.g. center (200,200), corner (100,120) and
        // sides 1 give s 1 and c about 0, so newX = 80 + 200 = 280 and newY = -100 + 200 = 100.
        double newX = (position.getX() - centerPos.getX()) * c - (position.getY() - centerPos.getY()) * s + centerPos.getX();
        double newY = (position.getX() - centerPos.getX()) * s + (position.getY() - centerPos.getY()) * c + centerPos.getY();
        // A quarter turn moves the old top-left corner to another corner of the box: for +1 it
        // lands on the right edge, so sizeX comes off (280 becomes 200 above), and for -1 on the
        // bottom edge, so sizeY comes off.
        if (sides == 1) newX -= sizeX;
        else if(sides == -1) newY -= sizeY;
        position = new Vector2f((float) newX, (float) newY);
        // Exact float match, true only when the player point is the flipper's center, e.g. size 80
        // and player (240,140) against flipper (200,100).
        if(position.getX() == playerX - this.sizeX/2 && position.getY() == playerY - this.sizeY/2){
            ignoreFlip = true;
        }
    }

    public void initFlip(){
        if(this.canFlip){
            this.flippingInProgress = true;
            this.canFlip = false;
        }
    }

    public void resetFlipper(){
        if(this.flippingInProgress && !this.canFlip){
            this.flippingInProgress = false;
            // canFlip stays false for 250 ms after the flip ends, so initFlip does nothing in that
            // window.
            setCanFlipTimer();
        }
    }

    public void setNewDirection(int flipCount) {
        // flipCount 1 turns the direction clockwise on screen (L to U to R to D); any other count
        // turns it the other way.
        if (this.direction == 'L') {
            if (flipCount == 1) this.direction = 'U';
            else this.direction = 'D';
        } else if (this.direction == 'R') {
            if (flipCount == 1) this.direction = 'D';
            else this.direction = 'U';
        } else if (this.direction == 'U') {
            if (flipCount == 1) this.direction = 'R';
            else this.direction = 'L';
        } else if (this.direction == 'D') {
            if (flipCount == 1) this.direction = 'L';
            else this.direction = 'R';
        }
        // Uses the arrow, so direction changes belong before disableFlipperArrow.
        flipperArrow.setDirection(this.direction);
        flipperArrow.initArrowBlocks();
    }

    public void setSizeX(float sizeX) {
        this.flipperArrow.setFlipperSizeX(sizeX);
        this.sizeX = sizeX;
    }

    public void setSizeY(float sizeY) {
        this.flipperArrow.setFlipperSizeY(sizeY);
        this.sizeY = sizeY;
    }

    /**
     * Block sizes and arrow speed are multiplied by mulSize in place, so repeated calls compound;
     * blocks are rebuilt afterwards because their layout is computed from the block size.
     */
    public void setArrowBlockSizesAndPos(float mulSize, float newSpeed) {
        this.flipperArrow.setBlockSizesX(mulSize);
        this.flipperArrow.setBlockSizesY(mulSize);
        this.flipperArrow.setDirection(direction);
        this.flipperArrow.initArrowBlocks();
        this.flipperArrow.setNewSpeed(mulSize);
    }

    public void setPosX(float xPos) {
        this.position = new Vector2f(xPos, this.position.getY());
    }

    public void setPosY(float yPos) {
        this.position = new Vector2f(this.position.getX(), yPos);
    }

    private void setCanFlipTimer() {
        // Each call gets its own Timer thread, which cancels itself after its single run.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                canFlip = true;
                timer.cancel();
            }
        }, 250);
    }

    public int getFlipDirection() {
        if (direction == 'L') return -1;
        else if (direction == 'R') return 1;
        else return 2; //up or down
    }

    public char getDirection() {
        return direction;
    }

    public FlipperArrow getFlipperArrow() {
        return flipperArrow;
    }

    public Vector2f getPosition() {
        return position;
    }

    public float getSizeX() {
        return sizeX;
    }

    public float getSizeY() {
        return sizeY;
    }

    /**
     * Bounds are inclusive. A point above the top edge still counts when fallSpeed reaches past
     * it. Only the x coordinate is tested horizontally.
     */
    private boolean isPlayerOnFlipper(float xPos, float yPos, float fallSpeed) {
        if (position.getX() <= xPos && xPos <= (position.getX() + sizeX)) {
            if (position.getY() <= yPos && yPos <= (position.getY() + sizeY))
                return true;
            else if (yPos < position.getY())
                return yPos + fallSpeed > position.getY();
        }
        return false;
    }

    public boolean checkIfPlayerIsOnFlipper(float xPos, float yPos, float fallSpeed) {
        return isPlayerOnFlipper(xPos, yPos, fallSpeed);
    }

    public boolean isFlippingInProgress() {
        return flippingInProgress;
    }

    public boolean shouldIgnoreFlip() {
        return this.ignoreFlip;
    }
}
