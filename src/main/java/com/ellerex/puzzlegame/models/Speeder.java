/*
 * An 80x80 board tile that points L, R, U or D and turns with the level. setNewBlockPos and
 * setNewDirection rotate its corner position and direction a quarter turn per flip and keep its
 * FlipperArrow in step. initFlip and resetSpeeder, with a 250 ms timer, block a new flip until the
 * cooldown ends. ignoreFlip is set when a rotation puts the tile at screen centre. updateSpeeder
 * clears it once the player is off the tile and no fader switch is flipping.
 */
package com.ellerex.puzzlegame.models;

import java.util.Timer;
import java.util.TimerTask;

public class Speeder {

    private Vector2f position;
    private float sizeY, sizeX;
    /**
     * One of 'L', 'R', 'U' or 'D'. setNewDirection and getFlipDirection test exactly these
     * characters.
     */
    private char direction;
    private FlipperArrow flipperArrow;
    private boolean ignoreFlip = false;
    private boolean flippingInProgress = false;
    private boolean canFlip = true;

    public Speeder(Vector2f position, char direction) {
        this.position = position;
        sizeY = 80;
        sizeX = 80;
        this.direction = direction;
        flipperArrow = new FlipperArrow(direction, sizeX, sizeY);
    }

    public void updateSpeeder(float playerPosX, float playerPosY, boolean isFaderSwitchFlipping) {
        if(ignoreFlip) {
            if(!isFaderSwitchFlipping && !isPlayerOnSpeeder(playerPosX, playerPosY)) ignoreFlip = false;
        }
    }

    /**
     * This leaves flipperArrow null, and setNewDirection, setArrowBlockSizesAndPos, setSizeX and
     * setSizeY all dereference it.
     */
    public void disableSpeederArrow() {
        flipperArrow.setDisableArrow();
        flipperArrow = null;
    }

    /**
     * Rotates the stored top-left corner about point by flipCount quarter turns, then shifts it so
     * it is the top-left corner again. With point (0,0), position (100,0), size 80 and flipCount
     * 1, the rotation gives (0,100). Subtracting sizeX gives (-80,100), the top-left corner of the
     * turned box.
     */
    public void setNewBlockPos(Vector2f point, int flipCount, float screenCenterPosX, float screenCenterPosY) {
        double angleInRadians = flipCount * 90 * Math.PI / 180.0;
        double cos = Math.cos(angleInRadians);
        double sin = Math.sin(angleInRadians);

        double nX = (position.getX() - point.getX()) * cos - (position.getY() - point.getY()) * sin + point.getX();
        double nY = (position.getX() - point.getX()) * sin + (position.getY() - point.getY()) * cos + point.getY();
        if(flipCount == 1) nX -= sizeX;
        else if(flipCount == -1) nY -= sizeY;
        position = new Vector2f((float)nX, (float)nY);

        // This is an exact float comparison, so ignoreFlip is set only when the corner lands
        // exactly on the centred tile position.
        if(position.getX() == screenCenterPosX - sizeX / 2 && position.getY() == screenCenterPosY - sizeY / 2) {
            ignoreFlip = true;
        }
    }

    /**
     * canFlip stays false until resetSpeeder runs and its timer fires 250 ms later. Calls made in
     * between do nothing.
     */
    public void initFlip() {
        if(canFlip) {
            flippingInProgress = true;
            canFlip = false;
        }
    }

    public void resetSpeeder() {
        if(flippingInProgress && !canFlip) {
            flippingInProgress = false;
            setCanFlipTimer();
        }
    }

    /**
     * flipCount 1 turns the direction clockwise on screen, L→U→R→D→L. Any other value turns it the
     * other way. The arrow is then rebuilt for the new direction.
     */
    public void setNewDirection(int flipCount) {
        if(direction == 'L') {
            if(flipCount == 1) direction = 'U';
            else direction = 'D';
        }
        else if(direction == 'R') {
            if(flipCount == 1) direction = 'D';
            else direction = 'U';
        }
        else if(direction == 'U') {
            if(flipCount == 1) direction = 'R';
            else direction = 'L';
        }
        else if(direction == 'D') {
            if(flipCount == 1) direction = 'L';
            else direction = 'R';
        }
        flipperArrow.setDirection(direction);
        flipperArrow.initArrowBlocks();
    }

    /**
     * The single sizeX value sets the arrow blocks' width, height and speed.
     */
    public void setArrowBlockSizesAndPos(float sizeX, float spacing) {
        flipperArrow.setBlockSizesX(sizeX);
        flipperArrow.setBlockSizesY(sizeX);
        flipperArrow.setDirection(direction);
        flipperArrow.initArrowBlocks();
        flipperArrow.setNewSpeed(sizeX);
    }

    public void setPosX(float posX) {
        position = new Vector2f(posX, position.getY());
    }

    public void setPosY(float posY) {
        position = new Vector2f(position.getX(), posY);
    }

    public void setSizeX(float sizeX) {
        flipperArrow.setFlipperSizeX(sizeX);
        this.sizeX = sizeX;
    }

    public void setSizeY(float sizeY) {
        flipperArrow.setFlipperSizeY(sizeY);
        this.sizeY = sizeY;
    }

    /**
     * The task runs on the Timer's own thread, 250 ms after the flip ends.
     */
    private void setCanFlipTimer() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                canFlip = true;
                cancel();
            }
        }, 250);
    }

    /**
     * Returns -1 for L and 1 for R. Both U and D return 2.
     */
    public int getFlipDirection() {
        if(direction == 'L') return -1;
        else if(direction == 'R') return 1;
        else return 2;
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
     * All four edges are inclusive, so a point exactly on the tile's edge counts as on it.
     */
    private boolean isPlayerOnSpeeder(float playerPosX, float playerPosY) {
        return position.getX() <= playerPosX && playerPosX <= position.getX() + sizeX
                && position.getY() <= playerPosY && playerPosY <= position.getY() + sizeY;
    }

    public boolean checkIfPlayerIsOnSpeeder(float playerPosX, float playerPosY) {
        return isPlayerOnSpeeder(playerPosX, playerPosY);
    }

    public boolean isFlippingInProgress() {
        return flippingInProgress;
    }

    public boolean shouldIgnoreFlip() {
        return ignoreFlip;
    }

}
