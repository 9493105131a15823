/*
 * Models a collectible key drawn as a grid of small KeyBlock squares that bob up and down
 * together, with some groups also sliding sideways. initKeyBlocks lays out four block arrays from
 * the key's top-left position and size. update is then called once per step to move every block
 * and the shared bob counter. checkIfCollected tests a player point against the key's square and
 * latches once it hits. setNewBlockPos turns the key a quarter turn about a border corner and
 * rebuilds the blocks.
 */
package com.ellerex.puzzlegame.models;

import android.graphics.Color;
import android.graphics.Paint;

public class Key {
    private final int id;
    /**
     * Top-left corner of the key's square; collision and block layout both measure from it, and
     * update never moves it.
     */
    private Vector2f position;
    private KeyBlock[] middleKeyBlocks;
    private KeyBlock[] spinningKeyBlocks;
    private KeyBlock[] middleBorderBlocks;
    private KeyBlock[] spinningBorderBlocks;
    private Paint keyPaint;
    private Paint foregroundKeyPaint;
    private float sizeX;
    private float sizeY;
    /**
     * How far currentYPos moves per update; it only decides how many updates pass before the bob
     * direction flips, while each block still moves its own moveSpeedY per update.
     */
    private float bobSpeed = 0.5f;
    /**
     * Bob counter that starts at position.y and travels toward yBounds; no block is positioned
     * from it.
     */
    private float currentYPos;
    /**
     * Turning point for currentYPos, always measured from position.y, so after the first rise the
     * counter swings between position.y minus and plus 9*sizeY/80.
     */
    private float yBounds;
    /**
     * Shared bob direction, 1 or -1, passed to every block's bobKeyBlock.
     */
    private int yDirection;
    /**
     * Set true by the first successful checkIfCollected and never cleared in this class.
     */
    private boolean isCollected = false;

    /**
     * Every key starts at 80 by 80, the reference size that getSizePercentage and setYBounds
     * divide by; the Paints have no color until setColor runs.
     */
    public Key(int id, Vector2f position) {
        this.id = id;
        this.position = position;
        sizeX = 80f;
        sizeY = 80f;
        keyPaint = new Paint();
        foregroundKeyPaint = new Paint();
        initKeyBlocks();
    }

    /**
     * One square of the key; xDirection 0 marks a block that never slides, while 1 or -1 makes it
     * sweep back and forth over a range of sizeX*boundsMultiplier.
     */
    public static class KeyBlock {
        float xPos;
        float yPos;
        float sizeX;
        float sizeY;
        int xDirection;
        float xBounds;
        float moveSpeedX;
        float moveSpeedY;
        float boundsMultiplier;

        public KeyBlock(float xPos, float yPos, int xDirection, float sizeX, float sizeY, float boundsMultiplier,
                        float moveSpeedX, float moveSpeedY) {
            this.xPos = xPos;
            this.yPos = yPos;
            this.xDirection = xDirection;
            this.sizeX = sizeX;
            this.sizeY = sizeY;
            this.moveSpeedX = moveSpeedX;
            this.moveSpeedY = moveSpeedY;
            // Scaling the sideways speed by the same multiplier as the range makes every sweep
            // take the same number of updates: with an 80-wide key a block is 8.75 wide, so a
            // multiplier 4 block covers 35 px at 1.0 per update and a multiplier 1 block covers
            // 8.75 px at 0.25, both in 35 updates; multiplier 0 gives speed 0.
            this.moveSpeedX *= boundsMultiplier;
            this.boundsMultiplier = boundsMultiplier;

            setXBounds();
        }

        private void setXBounds() {
            // The turning point lies sizeX*boundsMultiplier ahead of the current xPos in the
            // travel direction; for direction 0 it equals xPos.
            xBounds = xPos + (sizeX * boundsMultiplier * xDirection);
        }

        public void bobKeyBlock(int yDirection) {
            yPos += (moveSpeedY * yDirection);
        }

        public void spinKeyBlock() {
            // After a flip, setXBounds measures the new turning point from where the block
            // stopped, so a block starting at p with direction 1 and range 17.5 swings between
            // about p and p+17.5.
            xPos += (moveSpeedX * xDirection);

            // Only change x block positions that have a direction (no border blocks)
            if (xDirection == 1) {
                if (xPos >= xBounds) {
                    xDirection = -1;
                    setXBounds();
                }
            } else if (xDirection == -1) {
                if (xPos <= xBounds) {
                    xDirection = 1;
                    setXBounds();
                }
            }
        }

        public float getXPos() {
            return xPos;
        }

        public float getYPos() {
            return yPos;
        }

        public float getSizeX() {
            return sizeX;
        }

        public float getSizeY() {
            return sizeY;
        }

        public int getXDirection() {
            return xDirection;
        }

        // Check if key block is in middle of key
        public boolean isBlockInMiddle() {
            // Reports whether xPos lies within 2*sizeX behind the current turning point, from
            // xBounds - 2*sizeX up to xBounds, both ends included.
            float middleXPos = xBounds - (sizeX * 2);

            return xPos >= middleXPos && xPos <= middleXPos + (sizeX * 2);
        }
    }

    /**
     * Moves every block with the current yDirection before the counter is advanced and possibly
     * flipped, so the update that reaches a turning point still moves the blocks the old way. With
     * defaults yBounds starts at y+9 and currentYPos rises 0.5 per call, so the flip comes on the
     * 18th call, after which 36 calls bring it down to y-9.
     */
    public void update() {
        // First move blocks up and down individually
        for (KeyBlock keyBlock : middleKeyBlocks) {
            keyBlock.bobKeyBlock(yDirection);
        }

        // Move while moving up and down
        for (KeyBlock keyBlock : spinningKeyBlocks) {
            keyBlock.bobKeyBlock(yDirection);
            keyBlock.spinKeyBlock();
        }

        for (KeyBlock keyBlock : middleBorderBlocks) {
            keyBlock.bobKeyBlock(yDirection);
        }

        for (KeyBlock keyBlock : spinningBorderBlocks) {
            keyBlock.bobKeyBlock(yDirection);
            keyBlock.spinKeyBlock();
        }

        // Push all keys up and down
        currentYPos += (yDirection * bobSpeed);
        if (yDirection == 1) {
            if (currentYPos >= yBounds) {
                yDirection = -1;
                // setYBounds reads the already flipped yDirection, so the new bound lands on the
                // opposite side of position.y.
                setYBounds();
            }
        } else if (yDirection == -1) {
            if (currentYPos <= yBounds) {
                yDirection = 1;
                setYBounds();
            }
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse; the
     * foreground paint is white at alpha 50 of 255 whatever hexColor is.
     */
    public void setColor(String hexColor) {
        keyPaint.setColor(Color.parseColor(hexColor));
        foregroundKeyPaint.setColor(Color.WHITE);
        foregroundKeyPaint.setAlpha(50);
    }
    
    // Check if key is collected via collision with the player
    // Always use the pos of the top left for calculations, even if centered
    // Don't allow key to be collected again if already collected
    public boolean checkIfCollected(float posX, float posY, float posYOffset, boolean isCentered) {
        if (isCollected) {
            return false;
        }

        // A point-in-rectangle test, both edges inclusive, of the player's x and top y against the
        // key's square at position, which the bob does not move.
        if (posX >= position.getX() && posX <= position.getX() + sizeX) {
            if (isCentered) {
                // For a centered player posY is the centre, so half of posYOffset is subtracted:
                // posY 200 with offset 60 tests y 170.
                float playerTop = posY - posYOffset/2;

                if (playerTop >= position.getY() && playerTop <= position.getY() + sizeY) {
                    isCollected = true;
                    return true;
                }
            } else {
                if (posY >= position.getY() && posY <= position.getY() + sizeY) {
                    isCollected = true;
                    return true;
                }
            }
        }

        return false;
    }

    // Set new block positions when changing levels/rooms
    public void setNewBlockPos(Vector2f borderMin, int direction) {
        // theta is direction quarter turns in radians; Math.cos(PI/2) is about 6e-17 rather than
        // 0, so results carry tiny rounding before the float cast.
        double theta = direction * 90 * Math.PI / 180;
        double sinTheta = Math.sin(theta);
        double cosTheta = Math.cos(theta);

        // Transform the given coords to the player's proper rotation
        double newXPos = cosTheta * (position.getX() - borderMin.getX())
                - (sinTheta * (position.getY() - borderMin.getY())) + borderMin.getX();
        // For direction 1 this maps (x, y) to (bx - (y - by), by + (x - bx)) about borderMin (bx,
        // by); with borderMin (100, 100) a key at (150, 120) lands at (80, 150) before the size
        // shift.
        double newYPos = sinTheta * (position.getX() - borderMin.getX())
                + cosTheta * (position.getY() - borderMin.getY()) + borderMin.getY();

        // Keep player within borders if transforms run over border box
        if (direction == 1) {
            // A quarter turn with direction 1 carries the old top-left corner to the rotated
            // square's top-right, so sizeX is subtracted to get the new top-left; with direction
            // -1 it becomes the bottom-left, so sizeY is subtracted, and other directions get no
            // shift.
            newXPos -= sizeX;
        } else if (direction == -1) {
            newYPos -= sizeY;
        }

        // Reset key and key blocks position
        position = new Vector2f((float)newXPos, (float)newYPos);
        // Rebuilding the blocks also resets yDirection and currentYPos, so the bob restarts from
        // its upward phase.
        initKeyBlocks();
    }

    // Change key block move speed based on player size
    public void setBobSpeed(float sizeMultiplier) {
        // Multiplies rather than sets, so calls compound: two calls with 2 turn the default 0.5
        // into 2.0. A larger bobSpeed reaches the 9*sizeY/80 bound in fewer updates, which
        // shortens how far the blocks travel at their fixed 0.5 per update.
        bobSpeed *= sizeMultiplier;
    }

    // Make key dynamic so it can be resized
    public void initKeyBlocks() {
        // Set the middle div blocks
        float middlePosX = position.getX() + (sizeX/2) - (sizeX * (3/8f));
        // middlePosX works out to position.x + sizeX/8 and each grid cell is blockSizeX/8; for an
        // 80 by 80 key at (0, 0) that is x 10, y 4 and 8.75 px cells.
        float blockSizeX = sizeX * (7/8f);
        float blockSizeY = sizeY * (7/8f);
        float middlePosY = position.getY() + (sizeY * (1/20f));
        // Every block below is given in cell fractions of blockSizeX and blockSizeY. Direction 0
        // with multiplier 0 gives a block that only bobs, while the spinning arrays start their
        // blocks at 1 or -1 so neighbouring columns slide in opposite directions.
        middleKeyBlocks = new KeyBlock[] {
                new KeyBlock(middlePosX + (blockSizeX * (3/8f)), middlePosY + (blockSizeY * (1/8f)),
                        0, blockSizeX * (1/8f), blockSizeY * (1/8f), 0f, 0.25f, 0.5f),
                new KeyBlock(middlePosX + (blockSizeX * (3/8f)), middlePosY + (blockSizeY * (1/4f)),
                        0, blockSizeX * (1/8f), blockSizeY * (1/8f), 0f, 0.25f, 0.5f),
                new KeyBlock(middlePosX + (blockSizeX * (3/8f)), middlePosY + (blockSizeY * (3/8f)),
                        0, blockSizeX * (1/8f), blockSizeY * (1/8f), 0f, 0.25f, 0.5f),
                new KeyBlock(middlePosX + (blockSizeX * (3/8f)), middlePosY + (blockSizeY * (1/2f)),
                        0, blockSizeX * (1/8f), blockSizeY * (1/8f), 0f, 0.25f, 0.5f),
                new KeyBlock(middlePosX + (blockSizeX * (3/8f)), middlePosY + (blockSizeY * (5/8f)),
                        0, blockSizeX * (1/8f), blockSizeY * (1/8f), 0f, 0.25f, 0.5f),
                new KeyBlock(middlePosX + (blockSizeX * (3/8f)), middlePosY + (blockSizeY * (3/4f)),
                        0, blockSizeX * (1/8f), blockSizeY * (1/8f), 0f, 0.25f, 0.5f)
        };

        // Spinning div circle blocks
        spinningKeyBlocks = new KeyBlock[] {
                new KeyBlock(middlePosX + (blockSizeX * (1/4f)), middlePosY + (blockSizeY * (1/8f)),
                        1, blockSizeX * (1/8f), blockSizeY * (1/8f), 2f, 0.25f, 0.5f),
                new KeyBlock(middlePosX + (blockSizeX * (1/4f)), middlePosY + (blockSizeY * (1/4f)),
                        1, blockSizeX * (1/8f), blockSizeY * (1/8f), 2f, 0.25f, 0.5f),
                new KeyBlock(middlePosX + (blockSizeX * (1/2f)), middlePosY + (blockSizeY * (1/8f)),
                        -1, blockSizeX * (1/8f), blockSizeY * (1/8f), 2f, 0.25f, 0.5f),
                new KeyBlock(middlePosX + (blockSizeX * (1/2f)), middlePosY + (blockSizeY * (1/4f)),
                        -1, blockSizeX * (1/8f), blockSizeY * (1/8f), 2f, 0.25f, 0.5f),
                new KeyBlock(middlePosX + (blockSizeX * (1/2f)), middlePosY + (blockSizeY * (1/2f)),
                        -1, blockSizeX * (1/8f), blockSizeY * (1/8f), 2f, 0.25f, 0.5f),
                new KeyBlock(middlePosX + (blockSizeX * (1/2f)), middlePosY + (blockSizeY * (3/4f)),
                        -1, blockSizeX * (1/8f), blockSizeY * (1/8f), 2f, 0.25f, 0.5f)
        };

        // Middle border blocks
        // These are static blocks, only y pos will change when bobbing up and down
        middleBorderBlocks = new KeyBlock[] {
                new KeyBlock(middlePosX + (blockSizeX * (4/8f)), middlePosY + (blockSizeY * (1/8f)),
                        0, blockSizeX * (1/8f), blockSizeY * (6/8f), 0f, 0.25f, 0.5f),
                new KeyBlock(middlePosX + (blockSizeX * (1/4f)), middlePosY + (blockSizeY * (1/8f)),
                        0, blockSizeX * (1/8f), blockSizeY * (6/8f), 0f, 0.25f, 0.5f),
                new KeyBlock(middlePosX + (blockSizeX * (3/8f)), middlePosY,
                        0, blockSizeX * (1/8f), blockSizeY * (6/8f), 0f, 0.25f, 0.5f),
                new KeyBlock(middlePosX + (blockSizeX * (3/8f)), middlePosY + (blockSizeY * (7/8f)),
                        0, blockSizeX * (1/8f), blockSizeY * (1/8f), 0f, 0.25f, 0.5f)
        };

        // Number after each block is how many squares it moves when bobbing or spinning
        spinningBorderBlocks = new KeyBlock[] {
                new KeyBlock(middlePosX + (blockSizeX * (5/8f)), middlePosY + (blockSizeY * (1/8f)),
                        -1, blockSizeX * (1/8f), blockSizeY * (1/8f), 4f, 0.25f, 0.5f),
                new KeyBlock(middlePosX + (blockSizeX * (1/8f)), middlePosY + (blockSizeY * (1/8f)),
                        1, blockSizeX * (1/8f), blockSizeY * (1/8f), 4f, 0.25f, 0.5f),
                new KeyBlock(middlePosX + (blockSizeX * (5/8f)), middlePosY + (blockSizeY * (1/4f)),
                        -1, blockSizeX * (1/8f), blockSizeY * (1/8f), 4f, 0.25f, 0.5f),
                new KeyBlock(middlePosX + (blockSizeX * (1/8f)), middlePosY + (blockSizeY * (1/4f)),
                        1, blockSizeX * (1/8f), blockSizeY * (1/8f), 4f, 0.25f, 0.5f),
                new KeyBlock(middlePosX + (blockSizeX * (5/8f)), middlePosY + (blockSizeY * (1/2f)),
                        -1, blockSizeX * (1/8f), blockSizeY *(1/8f), 4f, 0.25f, 0.5f),
                new KeyBlock(middlePosX + (blockSizeX * (5/8f)), middlePosY + (blockSizeY * (3/4f)),
                        -1, blockSizeX * (1/8f), blockSizeY * (1/8f), 4f, 0.25f, 0.5f),
                new KeyBlock(middlePosX + (blockSizeX * (5/8f)), middlePosY + (blockSizeY * (7/8f)),
                        -1, blockSizeX * (1/8f), blockSizeY * (1/8f), 4f, 0.25f, 0.5f),
                new KeyBlock(middlePosX + (blockSizeX * (4/8f)), middlePosY + (blockSizeY * (7/8f)),
                        -1, blockSizeX * (1/8f), blockSizeY * (1/8f), 3f, 0.25f, 0.5f),
                new KeyBlock(middlePosX + (blockSizeX * (3/8f)), middlePosY + (blockSizeY * (7/8f)),
                        -1, blockSizeX * (1/8f), blockSizeY * (1/8f), 1f, 0.25f, 0.5f),
                new KeyBlock(middlePosX + (blockSizeX * (4/8f)), middlePosY,
                        -1, blockSizeX * (1/8f), blockSizeY * (1/8f), 2f, 0.25f, 0.5f),
                new KeyBlock(middlePosX + (blockSizeX * (1/4f)), middlePosY,
                        1, blockSizeX * (1/8f), blockSizeY * (1/8f), 2f, 0.25f, 0.5f)
        };

        // Resetting the bob state here means any rebuild, including the one in setNewBlockPos,
        // restarts the counter at position.y heading up; setYBounds must follow because it reads
        // yDirection.
        yDirection = 1;
        currentYPos = position.getY();

        setYBounds();
    }

    private void setYBounds() {
        // The bound is 9/80 of sizeY from position.y on the side yDirection points to, 9 px for
        // the default 80.
        yBounds = position.getY() + (yDirection * 9 * sizeY / 80f);
    }

    /**
     * Builds a new Vector2f instead of changing the current one, so a Vector2f got earlier from
     * getPosition keeps its old coordinates.
     */
    public void setPosX(float newPos) {
        position = new Vector2f(newPos, position.getY());
    }

    public void setPosY(float newPos) {
        position = new Vector2f(position.getX(), newPos);
    }

    public void setSizeX(float newSizeX) {
        sizeX = newSizeX;
    }

    public void setSizeY(float newSizeY) {
        sizeY = newSizeY;
    }

    public Vector2f getPosition() {
        return position;
    }

    public KeyBlock[] getMiddleKeyBlocks() { return middleKeyBlocks; }

    public KeyBlock[] getSpinningKeyBlocks() { return spinningKeyBlocks; }

    public KeyBlock[] getMiddleBorderBlocks() { return middleBorderBlocks; }

    public KeyBlock[] getSpinningBorderBlocks() { return spinningBorderBlocks; }

    public int getId() {
        return id;
    }

    public Paint getKeyPaint() {
        return keyPaint;
    }

    public Paint getForegroundKeyPaint() {
        return foregroundKeyPaint;
    }

    public float getSizeX() {
        return sizeX;
    }

    public float getSizeY() {
        return sizeY;
    }

    /**
     * Scale relative to the 80 px default width: 1.0 by default, 0.5 at sizeX 40.
     */
    public float getSizePercentage() {
        return sizeX/80f;
    }

    public boolean isCollected() {
        return isCollected;
    }
}
