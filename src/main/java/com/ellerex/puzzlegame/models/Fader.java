/*
 * Models a square overlay tile that toggles between two states. Faded in, it is full size at alpha
 * 220; faded out, it is half size at alpha 50, centered in the same square. position is the tile's
 * anchor, while currentPos, currentSizeX and currentSizeY are the drawn geometry that fadeIn and
 * fadeOut recompute from it. setNewBlockPos turns the anchor a quarter turn about a given point so
 * the tile follows a rotated grid.
 */
package com.ellerex.puzzlegame.models;

import android.graphics.Color;
import android.graphics.Paint;

public class Fader {
    private Vector2f currentPos;
    private Vector2f position;
    private float currentSizeX;
    private float currentSizeY;
    private float sizeX;
    private float sizeY;
    private Paint faderPaint;
    private boolean fadedIn;

    public Fader(Vector2f pos, boolean fadedIn)
    {
        this.currentPos = pos;
        this.position = pos;
        this.currentSizeX = 80f;
        this.sizeX = 80f;
        this.currentSizeY = 80f;
        this.sizeY = 80f;
        this.fadedIn = fadedIn;
        faderPaint = new Paint();
        faderPaint.setColor(Color.parseColor("#c8d6e6"));

        if (fadedIn)
            fadeIn();
        else
            fadeOut();
    }

    public void setFadedIn()
    {
        // This toggles rather than sets: each call inverts the state and recomputes the drawn size
        // and position to match.
        fadedIn = !fadedIn;

        if (fadedIn)
            fadeIn();
        else
            fadeOut();
    }

    public void fadeIn()
    {
        faderPaint.setAlpha(220);
        currentSizeX = sizeX;
        currentSizeY = sizeY;
        currentPos = position;
    }

    private void fadeOut()
    {
        faderPaint.setAlpha(50);
        currentSizeX = sizeX / 2;
        currentSizeY = sizeY / 2;
        // The quarter-size offset centers the half-size square: with size 80 the drawn square is
        // 40 by 40 at position plus (20, 20).
        currentPos = new Vector2f(position.getX() + (sizeX / 4), position.getY() + (sizeY / 4));
    }

    public void setNewBlockPos(Vector2f centerPoint, int multiplier) {
        // With screen y growing downward, multiplier 1 is a clockwise quarter turn and -1 an
        // anticlockwise one; only these two values get the corner correction below.
        double angle = (multiplier * 90) * Math.PI / 180.0;
        double s = Math.sin(angle);
        double c = Math.cos(angle);

        // translate this map obj position back to origin
        double xNew = position.getX() - centerPoint.getX();
        double yNew = position.getY() - centerPoint.getY();

        // rotate this map obj position
        double xRot = xNew * c - yNew * s;
        double yRot = xNew * s + yNew * c;

        // translate this map obj position back
        xNew = xRot + centerPoint.getX();
        yNew = yRot + centerPoint.getY();

        // add block size to correct the position after rotation
        if (multiplier == 1)
        {
            // A clockwise turn carries the top-left corner onto the block's top-right, so the
            // width is taken off; an anticlockwise turn carries it to the bottom-left, so the
            // height is. For example, anchor (100, 40) turned clockwise about (200, 200) goes to
            // (360, 100), then to (280, 100).
            xNew -= sizeX;
        }
        else if (multiplier == -1)
        {
            yNew -= sizeY;
        }

        // Only position changes here; getPosition keeps returning the old currentPos until fadeIn,
        // setFadedIn, setPosX or setPosY recomputes it.
        position = new Vector2f((float) xNew, (float) yNew);
    }

    public void setSizeX(float width)
    {
        this.sizeX = width;
    }

    public void setSizeY(float height)
    {
        this.sizeY = height;
    }

    public void setCurrentSizeX(float width)
    {
        this.currentSizeX = width;
    }

    public void setCurrentSizeY(float height)
    {
        this.currentSizeY = height;
    }

    public void setPosX(float x)
    {
        position = new Vector2f(x, position.getY());
        // The drawn position is set to the unshifted anchor whatever the fade state.
        currentPos = position;
    }

    public void setPosY(float y)
    {
        position = new Vector2f(position.getX(), y);
        currentPos = position;
    }

    public Vector2f getPosition() {
        return currentPos;
    }

    public float getSizeX() {
        return sizeX;
    }

    public float getSizeY() {
        return sizeY;
    }

    public float getCurrentSizeX() {
        return currentSizeX;
    }

    public float getCurrentSizeY() {
        return currentSizeY;
    }

    public Paint getFaderPaint()
    {
        return faderPaint;
    }

    public boolean isFadedIn()
    {
        return fadedIn;
    }
}
