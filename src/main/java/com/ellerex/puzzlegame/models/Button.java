/*
 * Models a button tile with an id, an 80 x 80 cell at position and its own Paint, whose colour is
 * parsed from a string. setNewBlockPos rotates the cell about a pivot by deg quarter turns and
 * subtracts one size on the axis whose corner flipped. isPlayerOnButton tests a point against the
 * cell with inclusive bounds. The pressed flag is only stored here, set and read by callers.
 */
package com.ellerex.puzzlegame.models;

import android.graphics.Color;
import android.graphics.Paint;

public class Button {
    private Vector2f position;
    private float sizeX, sizeY;
    private int id;
    private Paint buttonPaint;
    private boolean isPressed = false;

    public Button(int id, Vector2f position) {
        this.id = id;
        this.position = position;
        this.sizeX = this.sizeY = 80;
        buttonPaint = new Paint();
    }

    /**
     * Example: pivot (0,0), position (0,80) and deg -1 rotate to (80,0), then y minus sizeY gives
     * (80,-80).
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
    }

    public void setPosX(float posX) {
        position = new Vector2f(posX, position.getY());
    }

    public void setPosY(float posY) {
        position = new Vector2f(position.getX(), posY);
    }

    public void setSizeX(float sizeX) {
        this.sizeX = sizeX;
    }

    public void setSizeY(float sizeY) {
        this.sizeY = sizeY;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    public void setColor(String color) {
        buttonPaint.setColor(Color.parseColor(color));
    }

    public void setPressed(boolean isPressed) {
        this.isPressed = isPressed;
    }

    public float getSizeX() {
        return sizeX;
    }

    public float getSizeY() {
        return sizeY;
    }

    public int getId() {
        return id;
    }

    public Vector2f getPosition() {
        return position;
    }

    public Paint getButtonPaint() {
        return buttonPaint;
    }

    /**
     * Inclusive on all four edges, so a point on the border counts as on the button.
     */
    public boolean isPlayerOnButton(float playerX, float playerY) {
        return position.getX() <= playerX && playerX <= position.getX() + sizeX &&
                position.getY() <= playerY && playerY <= position.getY() + sizeY;
    }

    public boolean isPressed() {
        return isPressed;
    }
}
