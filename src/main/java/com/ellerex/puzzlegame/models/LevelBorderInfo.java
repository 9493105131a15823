/*
 * Holds a level border box as public mutable fields: its position, size, border width and current
 * rotation, all set by the constructor.
 */
package com.ellerex.puzzlegame.models;

public class LevelBorderInfo {
    public float posX;
    public float posY;
    public float sizeX;
    public float sizeY;
    public float borderWidth;
    public float currentRotation;

    public LevelBorderInfo(float posX, float posY, float sizeX, float sizeY, float borderWidth,
                           float currentRotation) {
        this.posX = posX;
        this.posY = posY;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.borderWidth = borderWidth;
        this.currentRotation = currentRotation;
    }
}
