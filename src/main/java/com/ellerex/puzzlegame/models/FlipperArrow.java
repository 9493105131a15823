/*
 * Animates the direction arrow of a flipper: 24 square blocks in flipper-local coordinates form
 * three nested chevrons pointing left, right, up or down, slide that way and wrap around inside
 * the flipper's bounds, while one Paint pulses its white alpha. A Timer started in the constructor
 * calls updateFlipperArrow every 20 ms on its own thread, moving the blocks and stepping the
 * alpha; getters expose the blocks, block sizes and paint for drawing. setDirection must run
 * before initArrowBlocks, because the layout is picked from xDir and yDir, and sizes must be set
 * before it, because positions are computed from them only at build time.
 */
package com.ellerex.puzzlegame.models;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.Timer;
import java.util.TimerTask;

public class FlipperArrow {

    /**
     * Distance a block moves per 20 ms tick, in the same units as the sizes; scaled by
     * setNewSpeed.
     */
    private float arrowSpeed = 2;
    private float blockSizeX, blockSizeY;
    private float flipperSizeX, flipperSizeY;
    /**
     * Alpha for the next setNewArrowAlpha call; alphaDirection is its step sign, +1 rising or -1
     * falling.
     */
    int currentArrowAlpha = 150;
    int alphaDirection = 1;
    /**
     * Replaced as a whole by initArrowBlocks; the timer thread iterates whichever array is
     * current.
     */
    private ArrowBlock[] arrowBlocks;
    private Paint arrowPaint;
    /**
     * Set from the caller's thread and read by the timer task, which then cancels its Timer.
     */
    private boolean disableArrow = false;
    /**
     * Unit steps from setDirection; after 'L', 'R', 'U' or 'D' exactly one of them is nonzero.
     */
    private int xDir, yDir;

    public FlipperArrow(char direction, float flipperSizeX, float flipperSizeY) {
        this.arrowPaint = new Paint();
        this.flipperSizeX = flipperSizeX;
        this.flipperSizeY = flipperSizeY;
        // With the default 80 by 80 flipper, 10-unit blocks make an 8 by 8 grid, so each chevron
        // arm is four blocks deep.
        this.blockSizeX = 10;
        this.blockSizeY = 10;
        // Gives the paint its first color (alpha 150) before anything is drawn, leaving the next
        // value at 160.
        setNewArrowAlpha();
        setDirection(direction);
        // Blocks must exist before the timer below starts, since its first run is immediate and
        // iterates arrowBlocks.
        initArrowBlocks();
        // Runs on the timer's own thread: first immediately, then every 20 ms. After
        // setDisableArrow it cancels its Timer on the next tick, not at once.
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (disableArrow) timer.cancel();
                else updateFlipperArrow();
            }
        }, 0, 20);
    }

    /**
     * Moves every block by arrowSpeed along the one active axis and wraps it so its position stays
     * between 0 and the flipper size minus the block size.
     */
    public void updateFlipperArrow() {
        setNewArrowAlpha();
        for (ArrowBlock block : arrowBlocks) {
            if (xDir != 0) {
                block.moveArrowX(xDir, arrowSpeed);
                if (xDir == 1) {
                    // Wrap moving right: with flipper 80, block 10 and speed 2, a block at x 68
                    // moves to 70, its right edge reaches 80, and it jumps back to 0.
                    if ((block.getPosition().getX() + blockSizeX) >= flipperSizeX)
                        block.setXPos(0);
                } else {
                    // Mirror case moving left: reaching x 0 or less puts the block at flipperSizeX
                    // - blockSizeX, 70 with the defaults.
                    if (block.getPosition().getX() <= 0)
                        block.setXPos(flipperSizeX - blockSizeX);
                }
            } else if (yDir != 0) {
                // Vertical motion uses the same wrap rules on y, and runs only when xDir is 0.
                block.moveArrowY(yDir, arrowSpeed);
                if (yDir == 1) {
                    if ((block.getPosition().getY() + blockSizeY) >= flipperSizeY)
                        block.setYPos(0);
                } else {
                    if (block.getPosition().getY() <= 0)
                        block.setYPos(flipperSizeY - blockSizeY);
                }
            }
        }
    }

    public void setDisableArrow() {
        this.disableArrow = true;
    }

    /**
     * setColor replaces the alpha too, so white and the alpha are set in one call and a frame
     * drawn meanwhile never sees full alpha. The value applied is the one before stepping, so
     * alpha stays within 130 to 230. It starts at 150, moves by 10, and one full cycle takes 20
     * ticks, which is 400 ms.
     */
    private void setNewArrowAlpha() {
        arrowPaint.setColor(Color.argb(currentArrowAlpha, 255, 255, 255));
        if (alphaDirection == 1) {
            currentArrowAlpha += 10;
            if (currentArrowAlpha >= 230) alphaDirection = -1;
        } else {
            currentArrowAlpha -= 10;
            if (currentArrowAlpha <= 130) alphaDirection = 1;
        }
    }

    /**
     * Picks one of four layouts from xDir and yDir; with both 0 it leaves arrowBlocks as it was.
     */
    public void initArrowBlocks() {
        if (xDir != 0) initXArrowBlock();
        else if (yDir != 0) initYArrowBlock();
    }

    private void initXArrowBlock() {
        if (xDir == 1) {
            // Right-pointing layout: each group of eight is one chevron, blocks paired top and
            // bottom and stepping one block inward per row, so with the defaults the first group's
            // arms run (0,0) to (30,30) and (0,70) to (30,40), tip at x 30. The second and third
            // groups are the same shape shifted right by one and two block widths, giving a
            // chevron three blocks thick.
            arrowBlocks = new ArrowBlock[]{
                    new ArrowBlock(new Vector2f(0, 0)),
                    new ArrowBlock(new Vector2f(0, flipperSizeY - blockSizeY)),
                    new ArrowBlock(new Vector2f(blockSizeX, blockSizeY)),
                    new ArrowBlock(new Vector2f(blockSizeX, flipperSizeY - blockSizeY * 2)),
                    new ArrowBlock(new Vector2f(blockSizeX * 2, blockSizeY * 2)),
                    new ArrowBlock(new Vector2f(blockSizeX * 2, flipperSizeY - blockSizeY * 3)),
                    new ArrowBlock(new Vector2f(blockSizeX * 3, blockSizeY * 3)),
                    new ArrowBlock(new Vector2f(blockSizeX * 3, flipperSizeY - blockSizeY * 4)),

                    new ArrowBlock(new Vector2f(blockSizeX, 0)),
                    new ArrowBlock(new Vector2f(blockSizeX, flipperSizeY - blockSizeY)),
                    new ArrowBlock(new Vector2f(blockSizeX * 2, blockSizeY)),
                    new ArrowBlock(new Vector2f(blockSizeX * 2, flipperSizeY - blockSizeY * 2)),
                    new ArrowBlock(new Vector2f(blockSizeX * 3, blockSizeY * 2)),
                    new ArrowBlock(new Vector2f(blockSizeX * 3, flipperSizeY - blockSizeY * 3)),
                    new ArrowBlock(new Vector2f(blockSizeX * 4, blockSizeY * 3)),
                    new ArrowBlock(new Vector2f(blockSizeX * 4, flipperSizeY - blockSizeY * 4)),

                    new ArrowBlock(new Vector2f(blockSizeX * 2, 0)),
                    new ArrowBlock(new Vector2f(blockSizeX * 2, flipperSizeY - blockSizeY)),
                    new ArrowBlock(new Vector2f(blockSizeX * 3, blockSizeY)),
                    new ArrowBlock(new Vector2f(blockSizeX * 3, flipperSizeY - blockSizeY * 2)),
                    new ArrowBlock(new Vector2f(blockSizeX * 4, blockSizeY * 2)),
                    new ArrowBlock(new Vector2f(blockSizeX * 4, flipperSizeY - blockSizeY * 3)),
                    new ArrowBlock(new Vector2f(blockSizeX * 5, blockSizeY * 3)),
                    new ArrowBlock(new Vector2f(blockSizeX * 5, flipperSizeY - blockSizeY * 4))
            };
        } else {
            // Left-pointing mirror of the layout above: x is measured from flipperSizeX, so the
            // first tip sits at flipperSizeX minus four block widths (40 with the defaults) and
            // later groups shift left by one and two widths.
            arrowBlocks = new ArrowBlock[]{
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 4, blockSizeY * 3)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 4, flipperSizeY - blockSizeY * 4)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 3, blockSizeY * 2)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 3, flipperSizeY - blockSizeY * 3)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 2, blockSizeY)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 2, flipperSizeY - blockSizeY * 2)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX, 0)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX, flipperSizeY - blockSizeY)),

                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 5, blockSizeY * 3)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 5, flipperSizeY - blockSizeY * 4)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 4, blockSizeY * 2)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 4, flipperSizeY - blockSizeY * 3)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 3, blockSizeY)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 3, flipperSizeY - blockSizeY * 2)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 2, 0)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 2, flipperSizeY - blockSizeY)),

                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 6, blockSizeY * 3)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 6, flipperSizeY - blockSizeY * 4)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 5, blockSizeY * 2)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 5, flipperSizeY - blockSizeY * 3)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 4, blockSizeY)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 4, flipperSizeY - blockSizeY * 2)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 3, 0)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 3, flipperSizeY - blockSizeY)),
            };
        }
    }

    private void initYArrowBlock() {
        if (yDir == 1) {
            // Downward layout, the right-pointing pattern with axes swapped: blocks paired left
            // and right step down one row each, so the first group's tip is at y 30 with the
            // defaults and later groups shift down by one and two block heights.
            arrowBlocks = new ArrowBlock[]{
                    new ArrowBlock(new Vector2f(0, 0)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX, 0)),
                    new ArrowBlock(new Vector2f(blockSizeX, blockSizeY)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 2, blockSizeY)),
                    new ArrowBlock(new Vector2f(blockSizeX * 2, blockSizeY * 2)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 3, blockSizeY * 2)),
                    new ArrowBlock(new Vector2f(blockSizeX * 3, blockSizeY * 3)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 4, blockSizeY * 3)),

                    new ArrowBlock(new Vector2f(0, blockSizeY)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX, blockSizeY)),
                    new ArrowBlock(new Vector2f(blockSizeX, blockSizeY * 2)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 2, blockSizeY * 2)),
                    new ArrowBlock(new Vector2f(blockSizeX * 2, blockSizeY * 3)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 3, blockSizeY * 3)),
                    new ArrowBlock(new Vector2f(blockSizeX * 3, blockSizeY * 4)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 4, blockSizeY * 4)),

                    new ArrowBlock(new Vector2f(0, blockSizeY * 2)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX, blockSizeY * 2)),
                    new ArrowBlock(new Vector2f(blockSizeX, blockSizeY * 3)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 2, blockSizeY * 3)),
                    new ArrowBlock(new Vector2f(blockSizeX * 2, blockSizeY * 4)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 3, blockSizeY * 4)),
                    new ArrowBlock(new Vector2f(blockSizeX * 3, blockSizeY * 5)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 4, blockSizeY * 5))
            };
        } else {
            // Upward mirror: y is measured from flipperSizeY, the first tip at flipperSizeY minus
            // four block heights and later groups shifted up by one and two heights.
            arrowBlocks = new ArrowBlock[]{
                    new ArrowBlock(new Vector2f(0, flipperSizeY - blockSizeY)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX, flipperSizeY - blockSizeY)),
                    new ArrowBlock(new Vector2f(blockSizeX, flipperSizeY - blockSizeY * 2)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 2, flipperSizeY - blockSizeY * 2)),
                    new ArrowBlock(new Vector2f(blockSizeX * 2, flipperSizeY - blockSizeY * 3)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 3, flipperSizeY - blockSizeY * 3)),
                    new ArrowBlock(new Vector2f(blockSizeX * 3, flipperSizeY - blockSizeY * 4)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 4, flipperSizeY - blockSizeY * 4)),

                    new ArrowBlock(new Vector2f(0, flipperSizeY - blockSizeY * 2)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX, flipperSizeY - blockSizeY * 2)),
                    new ArrowBlock(new Vector2f(blockSizeX, flipperSizeY - blockSizeY * 3)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 2, flipperSizeY - blockSizeY * 3)),
                    new ArrowBlock(new Vector2f(blockSizeX * 2, flipperSizeY - blockSizeY * 4)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 3, flipperSizeY - blockSizeY * 4)),
                    new ArrowBlock(new Vector2f(blockSizeX * 3, flipperSizeY - blockSizeY * 5)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 4, flipperSizeY - blockSizeY * 5)),

                    new ArrowBlock(new Vector2f(0, flipperSizeY - blockSizeY * 3)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX, flipperSizeY - blockSizeY * 3)),
                    new ArrowBlock(new Vector2f(blockSizeX, flipperSizeY - blockSizeY * 4)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 2, flipperSizeY - blockSizeY * 4)),
                    new ArrowBlock(new Vector2f(blockSizeX * 2, flipperSizeY - blockSizeY * 5)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 3, flipperSizeY - blockSizeY * 5)),
                    new ArrowBlock(new Vector2f(blockSizeX * 3, flipperSizeY - blockSizeY * 6)),
                    new ArrowBlock(new Vector2f(flipperSizeX - blockSizeX * 4, flipperSizeY - blockSizeY * 6)),


            };
        }
    }

    /**
     * 'U' gives yDir -1, matching y that grows downward; any other char leaves both fields
     * unchanged.
     */
    public void setDirection(char direction) {
        if (direction == 'L') {
            xDir = -1;
            yDir = 0;
        } else if (direction == 'R') {
            xDir = 1;
            yDir = 0;
        } else if (direction == 'U') {
            xDir = 0;
            yDir = -1;
        } else if (direction == 'D') {
            xDir = 0;
            yDir = 1;
        }
    }

    public void setBlockSizesX(float mulSize) {
        // Multiplies in place, so calls compound; blocks keep their old positions until
        // initArrowBlocks rebuilds them.
        this.blockSizeX *= mulSize;
    }

    public void setBlockSizesY(float mulSize) {
        this.blockSizeY *= mulSize;
    }

    public void setFlipperSizeX(float flipperSize) {
        // Only stores the size used for layout and wrapping; existing blocks stay where they are
        // until initArrowBlocks.
        this.flipperSizeX = flipperSize;
    }

    public void setFlipperSizeY(float flipperSize) {
        this.flipperSizeY = flipperSize;
    }

    public void setNewSpeed(float newSpeed) {
        // Compounds with earlier calls, e.g. 2 then 1.5 turns the default 2 into 6.
        arrowSpeed *= newSpeed;
    }

    public ArrowBlock[] getArrowBlocks() {
        return arrowBlocks;
    }

    public float getBlockSizeX() {
        return blockSizeX;
    }

    public float getBlockSizeY() {
        return blockSizeY;
    }

    public Paint getArrowPaint() {
        return arrowPaint;
    }

    /**
     * One square of the arrow, holding its top-left corner in flipper-local coordinates.
     */
    public static class ArrowBlock {
        private Vector2f position;

        public ArrowBlock(Vector2f position) {
            this.position = position;
        }

        public void moveArrowX(int xDir, float speed) {
            // Each move stores a fresh Vector2f instead of changing the old one, so a position
            // already returned by getPosition keeps its earlier value.
            this.position = new Vector2f(position.getX() + speed * xDir, position.getY());
        }

        public void moveArrowY(int yDir, float speed) {
            this.position = new Vector2f(position.getX(), position.getY() + speed * yDir);
        }

        public void setXPos(float x) {
            this.position = new Vector2f(x, position.getY());
        }

        public void setYPos(float y) {
            this.position = new Vector2f(position.getX(), y);
        }

        public Vector2f getPosition() {
            return position;
        }
    }
}
