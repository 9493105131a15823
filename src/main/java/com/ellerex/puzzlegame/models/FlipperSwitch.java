/*
 * Models a two-position switch tile. It has an 80 by 80 block the player stands on, a 60 by 20
 * track inside it, a small box that jumps between the track's ends on each flip, and a particle
 * circling the block's edge. setSwitchPositions derives the track origin and the box from
 * blockPosition, orientation, direction and switchState, so every method that changes one of those
 * calls it afterwards. After a flip, further flips are refused until resetSwitch's 250 ms timer
 * lifts the lock on a background thread.
 */
package com.ellerex.puzzlegame.models;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.Timer;
import java.util.TimerTask;

public class FlipperSwitch {

    /**
     * Set by flipSwitch and cleared by resetSwitch. It is separate from canFlipSwitch, which stays
     * false until the timer fires even after this flag is cleared.
     */
    private boolean switchFlipped;

    //position of the switch
    private Vector2f position;
    //block object that the player will come in contact with which will flip the switch
    private Vector2f blockPosition;
    //position of the block in the switch
    private FlipperSwitchBox flipperSwitchBox;
    //size of switch
    private float sizeX, sizeY, switchSizeX, switchSizeY;
    //flipper switches mouvement line
    private FlipperSwitchParticle particle;
    //scale of switch
    private float scale;
    //can be RIGHT_SIDE_UP | RIGHT_VERTICAL | LEFT_VERTICAL | UPSIDE_DOWN
    private String direction;

    //color stuff for fader switch
    private int[] electricityColors;
    /**
     * setNextColor walks this index back and forth, stepping by colorCycleDirection (1 or -1).
     * With two colors it runs 0, 1, 1, 0, 0, 1, because each end is clamped and repeated once when
     * the direction turns.
     */
    private int currentColorIndex = 0;
    private int colorCycleDirection = 1;
    /**
     * A new Paint is made on every color change instead of recoloring this one, so an earlier
     * getFlipperSwitchPaint result keeps its old color.
     */
    private Paint flipperSwitchPaint;

    //orientation of the switch
    private String orientation = "HORIZONTAL";

    //can be ON or OFF
    private String switchState = "OFF";

    //whether the switch may be flipped right now
    private volatile boolean canFlipSwitch = true;

    //set when the switch is disabled
    private boolean disableSwitch = false;

    /**
     * Sizes and direction must be set before initParticle and setSwitchPositions read them. With
     * no box yet, setSwitchPositions falls back to a box side of 20.
     */
    public FlipperSwitch(Vector2f startPosition) {
        this.sizeY = 80;
        this.sizeX = 80;
        this.switchSizeX = 60;
        this.switchSizeY = 20;
        this.direction = "RIGHT_SIDE_UP";
        this.blockPosition = new Vector2f(startPosition.getX(), startPosition.getY());
        this.switchFlipped = false;
        this.flipperSwitchPaint = new Paint();
        initParticle(1);
        initSwitchColors();
        setSwitchPositions();
    }

    public void updateSwitch() {
        this.particle.updateLine();
    }

    /**
     * The particle circles the whole block and starts at its top-right corner heading right. With
     * scale 1 it starts at x + 60, so its first update clamps it there and turns it downward.
     * sizeX and sizeY are not multiplied by scale here.
     */
    public void initParticle(float scale) {
        this.particle = new FlipperSwitchParticle(blockPosition.getX(), blockPosition.getY(), this.sizeX, this.sizeY, this.blockPosition.getX() + this.sizeX - (20 * scale), this.blockPosition.getY(), 'R', scale);
    }

    private void initSwitchColors() {
        electricityColors = new int[]{Color.parseColor("#07c4e6"), Color.WHITE};
        flipperSwitchPaint = new Paint();
        flipperSwitchPaint.setColor(electricityColors[currentColorIndex]);
    }

    //set the position of the switch box and the position of the block in the switch
    private void setSwitchPositions() {
        // Reusing the current box's side keeps a size set by setSizeY across moves; the 20 applies
        // only to the constructor's first call.
        float flipperSwitchBoxSize;
        if (flipperSwitchBox != null) {
            flipperSwitchBoxSize = flipperSwitchBox.getSize();
        } else {
            flipperSwitchBoxSize = 20;
        }
        //horizontal switches
        if (orientation.equals("HORIZONTAL")) {
            // The track origin sits switchSizeX/6 in and 1.5 track heights down, so a 60 by 20
            // track gives blockPosition + (10, 30). For RIGHT_SIDE_UP, OFF puts the box at x + 10
            // and ON at x + 10 + 60 - 20 = x + 50; UPSIDE_DOWN swaps the two ends.
            position = new Vector2f(blockPosition.getX() + this.switchSizeX / 6, blockPosition.getY() + this.switchSizeY * 2 - this.switchSizeY / 2);
            float pos1, pos2;
            if (direction.equals("RIGHT_SIDE_UP")) {
                if (switchState.equals("OFF")) {
                    pos1 = blockPosition.getX() + this.switchSizeX / 6;
                } else {
                    pos1 = blockPosition.getX() + this.switchSizeX / 6 + this.switchSizeX - flipperSwitchBoxSize;
                }
                pos2 = blockPosition.getY() + this.switchSizeY * 2 - this.switchSizeY / 2;
            } else if (direction.equals("UPSIDE_DOWN")) {
                if (switchState.equals("OFF")) {
                    pos1 = blockPosition.getX() + this.switchSizeX / 6 + this.switchSizeX - flipperSwitchBoxSize;
                } else {
                    pos1 = blockPosition.getX() + this.switchSizeX / 6;
                }
                pos2 = blockPosition.getY() + this.switchSizeY * 2 - this.switchSizeY / 2;
            } else {
                pos1 = 0;
                pos2 = 0;
            }
            flipperSwitchBox = new FlipperSwitchBox(pos1, pos2, flipperSwitchBoxSize);
        } else if (orientation.equals("VERTICAL")) {
            // After a quarter turn the track is 20 by 60, giving origin blockPosition + (30, 10)
            // and box ends at y + 10 and y + 50. RIGHT_VERTICAL puts OFF at the top, LEFT_VERTICAL
            // at the bottom.
            position = new Vector2f(blockPosition.getX() + this.switchSizeX * 2 - this.switchSizeX / 2, blockPosition.getY() + this.switchSizeY / 6);
            float pos1, pos2;
            if (direction.equals("RIGHT_VERTICAL")) {
                if (switchState.equals("OFF")) {
                    pos1 = blockPosition.getY() + this.switchSizeY / 6;
                } else {
                    pos1 = blockPosition.getY() + this.switchSizeY / 6 + this.switchSizeY - flipperSwitchBoxSize;
                }
                pos2 = blockPosition.getX() + this.switchSizeX * 2 - this.switchSizeX / 2;
            } else if (direction.equals("LEFT_VERTICAL")) {
                if (switchState.equals("OFF")) {
                    pos1 = blockPosition.getY() + this.switchSizeY / 6 + this.switchSizeY - flipperSwitchBoxSize;
                } else {
                    pos1 = blockPosition.getY() + this.switchSizeY / 6;
                }
                pos2 = blockPosition.getX() + this.switchSizeX * 2 - this.switchSizeX / 2;
            } else {
                pos1 = 0;
                pos2 = 0;
            }
            // In this branch pos1 holds y and pos2 holds x, hence the swapped argument order.
            flipperSwitchBox = new FlipperSwitchBox(pos2, pos1, flipperSwitchBoxSize);
        }
    }

    private void setNextColor() {
        if (colorCycleDirection == 1) {
            currentColorIndex++;
            if (currentColorIndex > electricityColors.length - 1) {
                currentColorIndex = electricityColors.length - 1;
                colorCycleDirection = -1;
            }
        } else {
            currentColorIndex--;
            if (currentColorIndex < 0) {
                currentColorIndex = 0;
                colorCycleDirection = 1;
            }
        }
        flipperSwitchPaint = new Paint();
        flipperSwitchPaint.setColor(electricityColors[currentColorIndex]);
    }

    //stuff to do when the switch is flipped
    public void flipSwitch() {
        // Only one flip is allowed until resetSwitch's timer sets canFlipSwitch back to true, and
        // none once the switch is disabled.
        if (canFlipSwitch && !disableSwitch) {
            switchFlipped = true;
            canFlipSwitch = false;
            //depending on the orientation move the box to the other end of the switch
            if (orientation.equals("HORIZONTAL")) {
                // setSwitchPositions computes the near-end box x and the track origin with the
                // same expression, so this equality holds when the box is at the near end.
                // Direction isn't consulted: the box swaps ends and the state toggles below.
                if (flipperSwitchBox.getXPos() == position.getX()) {
                    flipperSwitchBox.setXPos(position.getX() + switchSizeX - flipperSwitchBox.getSize());
                } else {
                    flipperSwitchBox.setXPos(position.getX());
                }
            } else if (orientation.equals("VERTICAL")) {
                if (flipperSwitchBox.getYPos() == position.getY()) {
                    flipperSwitchBox.setYPos(position.getY() + this.switchSizeY - flipperSwitchBox.getSize());
                } else {
                    flipperSwitchBox.setYPos(position.getY());
                }
            }
            // The state must stay in step with the box, because setSwitchPositions rebuilds the
            // box from switchState after a move or rotation.
            if (switchState.equals("OFF")) {
                switchState = "ON";
            } else if (switchState.equals("ON")) {
                switchState = "OFF";
            }
        }
    }

    //clear the flipped flag and allow flipping again after a short delay
    public void resetSwitch() {
        // The flag clears at once, but flipping is re-enabled only when the timer fires. Two calls
        // start two timers, and each one sets canFlipSwitch.
        switchFlipped = false;
        setCanFlipSwitchTimer();
    }

    //disable the switch
    public void setDisableSwitch() {
        // No method here sets it back to false, so flipSwitch ignores every later call.
        disableSwitch = true;
    }

    //rotate the switch by 90 degrees around the given corner
    public void setNewBlockPos(Vector2f cornerPos, int action) {
        //calculate new blockPosition and new line position
        double xCoord, yCoord;
        // With action 1 or -1 this is a quarter turn either way. The lines below are the 2D
        // rotation of blockPosition about cornerPos; action 1 maps (x, y), taken relative to the
        // corner, to (-y, x).
        double theta = (action * 90) * Math.PI / 180;
        xCoord = (Math.cos(theta) * (blockPosition.getX() - cornerPos.getX()) - Math.sin(theta) * (blockPosition.getY() - cornerPos.getY()) + cornerPos.getX());
        yCoord = (Math.sin(theta) * (blockPosition.getX() - cornerPos.getX()) + Math.cos(theta) * (blockPosition.getY() - cornerPos.getY()) + cornerPos.getY());
        // Rotation turns the top-left corner into another corner of the block, so an offset
        // restores top-left. With corner (0, 0) and the block at (100, 0), action 1 gives (0,
        // 100), and subtracting 80 yields (-80, 100), the top-left of the block spanning x -80..0,
        // y 100..180.
        if (action == 1) {
            xCoord -= sizeX;
        } else if (action == -1) {
            yCoord -= sizeY;
        }
        blockPosition = new Vector2f((float) xCoord, (float) yCoord);
        //swap size x and y
        float temp = switchSizeX;
        this.switchSizeX = this.switchSizeY;
        this.switchSizeY = temp;
        //change the orientation
        if (orientation.equals("HORIZONTAL")) {
            orientation = "VERTICAL";
        } else if (orientation.equals("VERTICAL")) {
            orientation = "HORIZONTAL";
        }
        // Action 1 cycles RIGHT_SIDE_UP, RIGHT_VERTICAL, UPSIDE_DOWN, LEFT_VERTICAL; action -1
        // runs the same cycle backwards.
        if (action == 1) {
            //depending on direction set a new direction
            switch (direction) {
                case "LEFT_VERTICAL":
                    direction = "RIGHT_SIDE_UP";
                    break;
                case "RIGHT_SIDE_UP":
                    direction = "RIGHT_VERTICAL";
                    break;
                case "RIGHT_VERTICAL":
                    direction = "UPSIDE_DOWN";
                    break;
                case "UPSIDE_DOWN":
                    direction = "LEFT_VERTICAL";
                    break;
            }
        } else if (action == -1) {
            //depending on direction set a new direction
            switch (direction) {
                case "LEFT_VERTICAL":
                    direction = "UPSIDE_DOWN";
                    break;
                case "RIGHT_SIDE_UP":
                    direction = "LEFT_VERTICAL";
                    break;
                case "RIGHT_VERTICAL":
                    direction = "RIGHT_SIDE_UP";
                    break;
                case "UPSIDE_DOWN":
                    direction = "RIGHT_VERTICAL";
                    break;
            }
        }
        // Rebuilding from switchState keeps the box on the end that matches ON or OFF in the new
        // direction. The particle's rectangle moves to the new block corner, and setNewLinePos
        // rotates its point about the same corner.
        setSwitchPositions();
        particle.setGoalPosX(blockPosition.getX());
        particle.setGoalPosY(blockPosition.getY());
        particle.setNewLinePos(cornerPos, action);
    }

    /**
     * The track width is rescaled by the block's ratio, so 80 to 160 doubles switchSizeX from 60
     * to 120. The box and track origin are not recomputed here. The current sizeX must not be 0.
     */
    public void setSizeX(float sizeX) {
        float scaleX = sizeX / this.sizeX;
        this.sizeX = sizeX;
        this.switchSizeX = this.switchSizeX * scaleX;
    }

    public void setSizeY(float sizeY) {
        float scaleY = sizeY / this.sizeY;
        this.sizeY = sizeY;
        this.switchSizeY = this.switchSizeY * scaleY;
        // The box side follows the track's short side, so sizeY going from 80 to 160 makes the box
        // 40 on a horizontal switch.
        flipperSwitchBox.setSize(orientation.equals("HORIZONTAL") ? this.switchSizeY : this.switchSizeX);
    }

    /**
     * Only the block, track and box move; the particle's rectangle and position stay where they
     * were.
     */
    public void setPosX(float posX) {
        this.blockPosition = new Vector2f(posX, this.blockPosition.getY());
        setSwitchPositions();
    }

    public void setPosY(float posY) {
        this.blockPosition = new Vector2f(this.blockPosition.getX(), posY);
        setSwitchPositions();
    }

    private void setCanFlipSwitchTimer() {
        // Each call creates a new Timer with its own background thread. canFlipSwitch is written
        // on that thread, and the task cancels its Timer after it runs once.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                canFlipSwitch = true;
                timer.cancel();
            }
        }, 250);
    }

    public Vector2f getPosition() {
        return this.position;
    }

    public Vector2f getBlockPosition() {
        return this.blockPosition;
    }

    public Paint getFlipperSwitchPaint() {
        return this.flipperSwitchPaint;
    }

    public FlipperSwitchBox getFlipperSwitchBox() {
        return this.flipperSwitchBox;
    }

    public FlipperSwitchParticle getParticle() {
        return this.particle;
    }

    public float getSwitchSizeX() {
        return this.switchSizeX;
    }

    public float getSwitchSizeY() {
        return this.switchSizeY;
    }

    public float getSizeX() {
        return this.sizeX;
    }

    public float getSizeY() {
        return this.sizeY;
    }

    public boolean isSwitchFlipped() {
        return this.switchFlipped;
    }

    /**
     * The test uses the whole block with inclusive bounds: with blockPosition (100, 100), any
     * point from 100 to 180 on both axes counts.
     */
    public boolean isPlayerOnSwitch(float playerPosX, float playerPosY) {
        return this.blockPosition.getX() <= playerPosX && playerPosX <= this.blockPosition.getX() + this.sizeX && this.blockPosition.getY() <= playerPosY && playerPosY <= this.blockPosition.getY() + this.sizeY;
    }

    /**
     * Holds the box's top-left corner and side; its fields are package-private, and FlipperSwitch
     * moves and resizes it through the setters.
     */
    public static class FlipperSwitchBox {

        float posX, posY, size;

        public FlipperSwitchBox(float posX, float posY, float size) {
            this.posX = posX;
            this.posY = posY;
            this.size = size;
        }

        public void setSize(float size) {
            this.size = size;
        }

        public void setXPos(float posX) {
            this.posX = posX;
        }

        public void setYPos(float posY) {
            this.posY = posY;
        }

        public float getXPos() {
            return posX;
        }

        public float getYPos() {
            return posY;
        }

        public float getSize() {
            return size;
        }
    }
}
