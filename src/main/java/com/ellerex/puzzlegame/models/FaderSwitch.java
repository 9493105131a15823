/*
 * Models a two-state slider switch inside one grid block: a track rectangle plus a square knob
 * that rests at one end for OFF and at the other for ON. setSwitchPositions derives the track
 * corner and rebuilds the knob from the block corner, orientation, direction and state; the
 * constructor, both position setters and rotation all end by calling it. setNewBlockPos turns the
 * block a quarter turn, swapping the track's sides and stepping orientation and direction
 * together. flipSwitch moves the knob and toggles the state. canFlipSwitch reports whether a flip
 * is allowed: flipSwitch clears that flag, resetSwitch restores it one second later, and
 * setDisableSwitch blocks it for good.
 */
package com.ellerex.puzzlegame.models;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.Timer;
import java.util.TimerTask;

public class FaderSwitch {
    /**
     * Top-left of the track, derived from blockPosition by setSwitchPositions.
     */
    private Vector2f position;
    /**
     * Top-left of the whole block; rotation and the player hit test use this rather than the track
     * position.
     */
    private Vector2f blockPosition;
    private float sizeX;
    private float sizeY;
    /**
     * Track length and thickness, 60 by 20 while horizontal; rotation swaps them, so for a
     * vertical track switchSizeX is the thickness.
     */
    private float switchSizeX;
    private float switchSizeY;
    private Paint faderSwitchPaint;
    private FaderSwitchBox faderSwitchBox;

    // Vars to allow electricity to flash between an array
    private int currentColorIndex = 0;
    private int colorCycleDirection = 1;
    private int[] electricityColors;

    // Switch direction vars
    private String orientation = "HORIZONTAL";    // HORIZONTAL or VERTICAL
    private String switchState = "OFF";         // ON or OFF
    /**
     * Horizontal tracks use RIGHT_SIDE_UP or UPSIDE_DOWN and vertical ones use RIGHT_VERTICAL or
     * LEFT_VERTICAL; the direction decides which end of the track means OFF.
     */
    private String direction = "RIGHT_SIDE_UP";
    /**
     * Set by flipSwitch and cleared by resetSwitch, independent of switchState, which holds the
     * ON/OFF value.
     */
    private boolean switchFlipped;

    /**
     * Written on the Timer thread started by setCanFlipSwitchTimer and read through canFlipSwitch
     * elsewhere; volatile makes that write visible to the reader.
     */
    private volatile boolean canFlipSwitch = true;
    /**
     * Only setDisableSwitch touches this and it only sets it, so once disabled the switch stays
     * unflippable.
     */
    private boolean disableSwitch = false;

    public FaderSwitch(Vector2f blockPos)
    {
        // Default size is 80
        this.sizeY = 80f;
        this.sizeX = 80f;

        // 20 seems to be the correct width for default size
        this.switchSizeX = 60f;
        this.switchSizeY = 20f;

        this.blockPosition = new Vector2f(blockPos.getX(), blockPos.getY());
        switchFlipped = false;
        faderSwitchPaint = new Paint();
        initSwitchColors();
        setSwitchPositions();
    }

    private void initSwitchColors()
    {
        electricityColors = new int[2];
        electricityColors[0] = Color.parseColor("#c8d6e6");
        electricityColors[1] = Color.parseColor("#FFFFFF");

        faderSwitchPaint = new Paint();
        faderSwitchPaint.setColor(electricityColors[currentColorIndex]);
    }

    private void setSwitchPositions()
    {
        float switchBoxSize;
        // A rebuild keeps the existing knob's size, which setSwitchSizeY may have changed; only
        // the first build, from the constructor, falls back to 20.
        if (faderSwitchBox != null)
            switchBoxSize = faderSwitchBox.getSize();
        else
            switchBoxSize = 20f; // Set default switch box size

        if (orientation.equals("HORIZONTAL"))
        {
            // This centers a 60 by 20 track in an 80 by 80 block: x offset 60/6 = 10 and y offset
            // 20*2 - 10 = 30, so the track spans 10..70 across and 30..50 down.
            position = new Vector2f(blockPosition.getX() + (switchSizeX / 6), blockPosition.getY() + switchSizeY * 2 - (switchSizeY / 2));

            if (direction.equals("RIGHT_SIDE_UP"))
            {
                float switchBoxXPos;

                if (switchState.equals("OFF"))
                {
                    switchBoxXPos = blockPosition.getX() + (switchSizeX / 6);
                }
                else
                {
                    // ON puts the knob flush with the far end: with defaults the x offset is 10 +
                    // 60 - 20 = 50, so the knob spans 50..70.
                    switchBoxXPos = blockPosition.getX() + (switchSizeX / 6) + switchSizeX - switchBoxSize;
                }

                faderSwitchBox = new FaderSwitchBox(
                        switchBoxXPos,
                        blockPosition.getY() + switchSizeY * 2 - (switchSizeY / 2),
                        switchBoxSize);
            }
            else if (direction.equals("UPSIDE_DOWN"))
            {
                float switchBoxXPos;

                if (switchState.equals("OFF"))
                {
                    // Upside down swaps the ends, so OFF sits at the right.
                    switchBoxXPos = blockPosition.getX() + (switchSizeX / 6) + switchSizeX - switchBoxSize;
                }
                else
                {
                    switchBoxXPos = blockPosition.getX() + (switchSizeX / 6);
                }

                faderSwitchBox = new FaderSwitchBox(
                        switchBoxXPos,
                        blockPosition.getY() + switchSizeY * 2 - (switchSizeY / 2),
                        switchBoxSize);
            }
            else
            {
                // Reached only when direction doesn't belong to the current orientation; the knob
                // is then placed at (0, 0).
                faderSwitchBox = new FaderSwitchBox(0f, 0f, switchBoxSize);
            }

        }
        else if (orientation.equals("VERTICAL"))
        {
            // After rotation the sides are 20 by 60, giving x offset 40 - 10 = 30 and y offset
            // 60/6 = 10: the horizontal layout turned, spanning 30..50 across and 10..70 down.
            position = new Vector2f(blockPosition.getX() + (switchSizeX * 2) - (switchSizeX / 2), blockPosition.getY() + (switchSizeY / 6));

            if (direction.equals("RIGHT_VERTICAL"))
            {
                float switchBoxYPos;

                if (switchState.equals("OFF"))
                {
                    switchBoxYPos = blockPosition.getY() + (switchSizeY / 6);
                }
                else
                {
                    // ON for a vertical track puts the knob at y offset 10 + 60 - 20 = 50, the
                    // lower end.
                    switchBoxYPos = blockPosition.getY() + (switchSizeY / 6) + switchSizeY - switchBoxSize;
                }

                faderSwitchBox = new FaderSwitchBox(
                        blockPosition.getX() + switchSizeX * 2 - (switchSizeX / 2),
                        switchBoxYPos,
                        switchBoxSize);
            }
            else if (direction.equals("LEFT_VERTICAL"))
            {
                float switchBoxYPos;

                if (switchState.equals("OFF"))
                {
                    switchBoxYPos = blockPosition.getY() + (switchSizeY / 6) + switchSizeY - switchBoxSize;
                }
                else
                {
                    switchBoxYPos = blockPosition.getY() + (switchSizeY / 6);
                }

                faderSwitchBox = new FaderSwitchBox(
                        blockPosition.getX() + switchSizeX * 2 - (switchSizeX / 2),
                        switchBoxYPos,
                        switchBoxSize);
            }
            else
            {
                faderSwitchBox = new FaderSwitchBox(0f, 0f, switchBoxSize);
            }
        }
    }

    private void setNextColor()
    {
        if (colorCycleDirection == 1)
        {
            currentColorIndex += 1;
            if (currentColorIndex > electricityColors.length - 1)
            {
                currentColorIndex = electricityColors.length - 1;
                colorCycleDirection = -1;   // change cycle direction
            }
        }
        else
        {
            currentColorIndex -= 1;
            if (currentColorIndex < 0)
            {
                currentColorIndex = 0;
                colorCycleDirection = 1;    // change cycle direction
            }
        }

        faderSwitchPaint = new Paint();
        faderSwitchPaint.setColor(electricityColors[currentColorIndex]);
    }

    public void flipSwitch()
    {
        // This method doesn't test canFlipSwitch itself; it only clears the flag, and only
        // resetSwitch's timer sets it back.
        canFlipSwitch = false;
        switchFlipped = true;

        // Moving the knob to the opposite end and toggling switchState together keeps the
        // end-to-state mapping that direction defines.
        if (orientation.equals("HORIZONTAL"))
        {
            // The knob sits at the track start exactly when setSwitchPositions or an earlier flip
            // put it there, and both compute that coordinate by the same expression, so the exact
            // float comparison reliably picks the end to move to.
            if (faderSwitchBox.getXPos() == position.getX())
            {
                // The far end is the track start plus its length minus the knob's edge.
                faderSwitchBox.setXPos(position.getX() + switchSizeX - faderSwitchBox.getSize());
            }
            else
            {
                faderSwitchBox.setXPos(position.getX());
            }
        }
        else if (orientation.equals("VERTICAL"))
        {
            if (faderSwitchBox.getYPos() == position.getY())
            {
                faderSwitchBox.setYPos(position.getY() + switchSizeY - faderSwitchBox.getSize());
            }
            else
            {
                faderSwitchBox.setYPos(position.getY());
            }
        }

        // Flip switch state
        if (switchState.equals("OFF"))
        {
            switchState = "ON";
        }
        else if (switchState.equals("ON"))
        {
            switchState = "OFF";
        }
    }

    public void resetSwitch()
    {
        switchFlipped = false;
        // Flips become possible again only after the one-second delay, not at once; each call
        // starts its own Timer.
        setCanFlipSwitchTimer();
    }

    public void setDisableSwitch()
    {
        disableSwitch = true;
    }

    public void setNewBlockPos(Vector2f centerPoint, int multiplier) {
        // Same rotation math as Fader.setNewBlockPos: multiplier 1 is a clockwise quarter turn on
        // screen and -1 an anticlockwise one.
        double angle = (multiplier * 90) * Math.PI / 180.0;
        double s = Math.sin(angle);
        double c = Math.cos(angle);

        // translate this map obj position back to origin
        double xNew = blockPosition.getX() - centerPoint.getX();
        double yNew = blockPosition.getY() - centerPoint.getY();

        // rotate this map obj position
        double xRot = xNew * c - yNew * s;
        double yRot = xNew * s + yNew * c;

        // translate this map obj position back
        xNew = xRot + centerPoint.getX();
        yNew = yRot + centerPoint.getY();

        // add block size to correct the position after rotation
        if (multiplier == 1)
        {
            // The rotated top-left corner lands on the block's top-right for a clockwise turn, or
            // its bottom-left for an anticlockwise one, so one side length is taken off to get the
            // new top-left.
            xNew -= sizeX;
        }
        else if (multiplier == -1)
        {
            yNew -= sizeY;
        }

        blockPosition = new Vector2f((float) xNew, (float) yNew);

        // Set switch size to new orientation
        float tempSize = switchSizeX;
        // Swapping makes the track's long side follow the turn: 60 by 20 becomes 20 by 60.
        switchSizeX = switchSizeY;
        switchSizeY = tempSize;

        // Flip orientation
        if (orientation.equals("HORIZONTAL"))
        {
            orientation = "VERTICAL";
        }
        else if (orientation.equals("VERTICAL"))
        {
            orientation = "HORIZONTAL";
        }

        // Clockwise
        if (multiplier == 1)
        {
            // Clockwise steps through RIGHT_SIDE_UP, RIGHT_VERTICAL, UPSIDE_DOWN, LEFT_VERTICAL
            // and back; the anticlockwise table walks the same cycle the other way, so a turn
            // followed by its reverse restores the direction.
            switch (direction) {
                case "RIGHT_SIDE_UP":
                    direction = "RIGHT_VERTICAL";
                    break;
                case "UPSIDE_DOWN":
                    direction = "LEFT_VERTICAL";
                    break;
                case "RIGHT_VERTICAL":
                    direction = "UPSIDE_DOWN";
                    break;
                case "LEFT_VERTICAL":
                    direction = "RIGHT_SIDE_UP";
                    break;
            }
        }
        // Anti - clockwise
        else if (multiplier == -1)
        {
            switch (direction) {
                case "RIGHT_SIDE_UP":
                    direction = "LEFT_VERTICAL";
                    break;
                case "UPSIDE_DOWN":
                    direction = "RIGHT_VERTICAL";
                    break;
                case "RIGHT_VERTICAL":
                    direction = "RIGHT_SIDE_UP";
                    break;
                case "LEFT_VERTICAL":
                    direction = "UPSIDE_DOWN";
                    break;
            }
        }

        // The rebuild comes last because it reads blockPosition, the sizes, orientation and
        // direction; switchState is kept, so the knob lands on whichever end now means that state.
        setSwitchPositions();
    }

    public void setSwitchSizeX(float width)
    {
        // The track scales by the same ratio as the block: widening 80 to 120 gives ratio 1.5, so
        // a 60 track becomes 90. sizeX must be nonzero. Neither size setter re-runs
        // setSwitchPositions, so positions catch up on the next setPosX, setPosY or rotation.
        float sizeChangeRatio = width / sizeX;
        sizeX = width;
        switchSizeX *= sizeChangeRatio;
    }

    public void setSwitchSizeY(float height)
    {
        // For example, a height change from 80 to 120 scales a thickness of 20 to 30.
        float sizeChangeRatio = height / sizeY;
        sizeY = height;
        switchSizeY *= sizeChangeRatio;
        // The box's edge length follows the track's short side.
        faderSwitchBox.setSize(orientation.equals("HORIZONTAL") ? switchSizeY : switchSizeX);
    }

    public void setPosX(float x)
    {
        blockPosition = new Vector2f(x, blockPosition.getY());
        // Moving the block rebuilds both the track and the knob from the new corner.
        setSwitchPositions();
    }

    public void setPosY(float y)
    {
        blockPosition = new Vector2f(blockPosition.getX(), y);
        setSwitchPositions();
    }

    /**
     * One-shot task: it sets the flag and then cancels its Timer.
     */
    private void setCanFlipSwitchTimer()
    {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                canFlipSwitch = true;
                timer.cancel();
            }
        }, 1000);
    }

    public FaderSwitchBox getFaderSwitchBox()
    {
        return faderSwitchBox;
    }

    public Vector2f getPosition()
    {
        return position;
    }

    public Vector2f getBlockPosition()
    {
        return blockPosition;
    }

    public Paint getFaderSwitchPaint()
    {
        return faderSwitchPaint;
    }

    public float getSwitchSizeX() {
        return switchSizeX;
    }

    public float getSwitchSizeY() {
        return switchSizeY;
    }

    public float getSizeX()
    {
        return sizeX;
    }

    public float getSizeY()
    {
        return sizeY;
    }

    public boolean isSwitchFlipped()
    {
        return switchFlipped;
    }

    public boolean isPlayerOnSwitch(float xPos, float yPos)
    {
        // All four edges count as inside: a block at (160, 240) of size 80 answers true for x
        // 160..240 and y 240..320, so a point on the edge shared by two touching blocks hits both.
        if (blockPosition.getX() <= xPos && xPos <= blockPosition.getX() + sizeX)
        {
            if (blockPosition.getY() <= yPos && yPos <= blockPosition.getY() + sizeY)
            {
                return true;
            }
        }

        return false;
    }

    public boolean canFlipSwitch()
    {
        // True only while no flip is waiting out its delay and the switch hasn't been disabled.
        return canFlipSwitch && !disableSwitch;
    }

    /**
     * A square knob given by its top-left corner and edge length; setSwitchPositions replaces it,
     * while flipSwitch and setSwitchSizeY change it in place.
     */
    public static class FaderSwitchBox
    {
        float xPos;
        float yPos;
        float size;

        public FaderSwitchBox(float xPos, float yPos, float size)
        {
            this.xPos = xPos;
            this.yPos = yPos;
            this.size = size;
        }

        public void setSize(float height)
        {
            size = height;
        }

        public void setXPos(float x)
        {
            xPos = x;
        }

        public void setYPos(float y)
        {
            yPos = y;
        }

        public float getXPos()
        {
            return xPos;
        }

        public float getYPos()
        {
            return yPos;
        }

        public float getSize()
        {
            return size;
        }
    }
}
