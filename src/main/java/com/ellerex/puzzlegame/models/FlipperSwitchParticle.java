/*
 * Moves a small square marker around the border of a rectangle in steps of speed. At each corner
 * it turns clockwise on screen: right along the top, down the right side, left along the bottom,
 * up the left side. The rectangle comes from goalPos and goalSize, and the heading from xDir and
 * yDir, of which exactly one is nonzero. setNewLinePos turns the marker a quarter turn about a
 * corner when its switch is rotated.
 */
package com.ellerex.puzzlegame.models;

public class FlipperSwitchParticle {

    //position of line particle
    private float posX, posY;
    //size of line particle
    private float sizeX, sizeY;
    //movement direction of particle
    private int xDir, yDir;
    //speed of particle
    private float speed = 2;
    //top left corner of the rectangle the particle travels around
    private float goalPosX, goalPosY;
    //size of the rectangle the particle travels around
    private float goalSizeX, goalSizeY;

    /**
     * Marker side and speed both scale: with scale 1 the marker is 20 and moves 2 per update, with
     * scale 2 it is 40 and moves 4. The start point is not checked to lie on the border.
     */
    public FlipperSwitchParticle(float goalPosX, float goalPosY, float goalSizeX, float goalSizeY, float linePosX, float linePosY, char direction, float scale) {
        this.goalPosX = goalPosX;
        this.goalPosY = goalPosY;
        this.goalSizeX = goalSizeX;
        this.goalSizeY = goalSizeY;
        this.sizeX = 20 * scale;
        this.sizeY = 20 * scale;
        this.speed *= scale;
        this.posX = linePosX;
        this.posY = linePosY;
        initDirections(direction);
    }

    /**
     * The x and y passes run in the same call, so a marker reaching the right edge is clamped to
     * the corner and moves down by speed in that same update. Clamping stops overshoot when an
     * edge isn't a multiple of speed: in an 80-wide rectangle a 20 marker heading right from 60
     * reaches 62, is pulled back to 60 and turns down.
     */
    public void updateLine() {
        if (xDir != 0) {
            if (xDir == 1) {
                posX += speed;
                if (posX >= goalPosX + goalSizeX - sizeX) {
                    posX = goalPosX + goalSizeX - sizeX;
                    xDir = 0;
                    yDir = 1;
                }
            } else {
                posX -= speed;
                if (posX <= goalPosX) {
                    posX = goalPosX;
                    xDir = 0;
                    yDir = -1;
                }
            }
        }
        if (yDir != 0) {
            if (yDir == 1) {
                posY += speed;
                if (posY >= goalPosY + goalSizeY - sizeY) {
                    posY = goalPosY + goalSizeY - sizeY;
                    xDir = -1;
                    yDir = 0;
                }
            } else {
                posY -= speed;
                if (posY <= goalPosY) {
                    posY = goalPosY;
                    xDir = 1;
                    yDir = 0;
                }
            }
        }
    }

    //initialize the direction which the line will move
    private void initDirections(char direction) {
        // Any character other than L, R or U means down.
        if (direction == 'L') {
            xDir = -1;
            yDir = 0;
        } else if (direction == 'R') {
            xDir = 1;
            yDir = 0;
        } else if (direction == 'U') {
            xDir = 0;
            yDir = -1;
        } else {
            xDir = 0;
            yDir = 1;
        }
    }

    //rotate the line position by 90 degrees around the given corner
    public void setNewLinePos(Vector2f cornerPos, int action) {
        // This is the same quarter-turn rotation and top-left offset as
        // FlipperSwitch.setNewBlockPos. Only action -1 changes the heading: right becomes up, left
        // becomes down, down becomes right and up becomes left. Action 1 keeps the heading.
        double xCoord, yCoord;
        double theta = (action * 90) * Math.PI / 180;
        xCoord = (Math.cos(theta) * (posX - cornerPos.getX()) - Math.sin(theta) * (posY - cornerPos.getY()) + cornerPos.getX());
        yCoord = (Math.sin(theta) * (posX - cornerPos.getX()) + Math.cos(theta) * (posY - cornerPos.getY()) + cornerPos.getY());
        posX = (float) xCoord;
        posY = (float) yCoord;
        if (action == 1) {
            posX -= sizeX;
        } else if (action == -1) {
            posY -= sizeY;
            if (xDir == 1) {
                xDir = 0;
                yDir = -1;
            } else if (xDir == -1) {
                xDir = 0;
                yDir = 1;
            } else if (yDir == 1) {
                xDir = 1;
                yDir = 0;
            } else if (yDir == -1) {
                xDir = -1;
                yDir = 0;
            }
        }
    }

    public void setSizeX(float sizeX) {
        this.sizeX = sizeX;
    }

    public void setSizeY(float sizeY) {
        this.sizeY = sizeY;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public void setGoalSizeX(float goalSizeX) {
        this.goalSizeX = goalSizeX;
    }

    public void setGoalSizeY(float goalSizeY) {
        this.goalSizeY = goalSizeY;
    }

    public void setGoalPosX(float goalPosX) {
        this.goalPosX = goalPosX;
    }

    public void setGoalPosY(float goalPosY) {
        this.goalPosY = goalPosY;
    }

    public float getPosX() {
        return this.posX;
    }

    public float getPosY() {
        return this.posY;
    }

    public float getSizeX() {
        return this.sizeX;
    }

    public float getSizeY() {
        return this.sizeY;
    }
}
