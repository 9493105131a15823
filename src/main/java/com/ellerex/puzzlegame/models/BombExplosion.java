/*
 * Holds an explosion's fixed origin and its size, which update multiplies by 1.5 on each call: 40,
 * 60, 90, 135. disable only raises a flag that callers read through isDisabled.
 */
package com.ellerex.puzzlegame.models;

public class BombExplosion {
    private float posX, posY, sizeX, sizeY;
    private final float speed = 1.5f;
    private boolean isDisabled = false;

    public BombExplosion(float bombX, float bombY) {
        posX = bombX;
        posY = bombY;
        sizeX = sizeY = 40;
    }

    public void update() {
        sizeX *= speed;
        sizeY *= speed;
    }

    public void disable() {
        isDisabled = true;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float getSizeX() {
        return sizeX;
    }

    public float getSizeY() {
        return sizeY;
    }

    public boolean isDisabled() {
        return isDisabled;
    }
}
