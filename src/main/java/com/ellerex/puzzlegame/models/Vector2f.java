package com.ellerex.puzzlegame.models;

/**
 * An immutable pair of floats: a position or a size in pixels.
 */
public class Vector2f {

    private final float x, y;

    public Vector2f(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
