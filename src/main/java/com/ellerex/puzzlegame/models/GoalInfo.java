package com.ellerex.puzzlegame.models;

import com.ellerex.puzzlegame.level.GoalLine;

//place of goals and goal lines
public class GoalInfo {

    //goal position x and y, size x and y
    public float posX, posY, sizeX, sizeY;
    //lines that show the area where the player can win
    public GoalLine[] lines;

    /**
     * The lines array is stored as the same reference the caller passed in, and can be changed
     * through the public field.
     */
    public GoalInfo(float posX, float posY, float sizeX, float sizeY, GoalLine[] lines) {
        this.posX = posX;
        this.posY = posY;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.lines = lines;
    }
}
