/*
 * Animates a charge running along an L-shaped connector between the centers of two grid blocks. It
 * runs first horizontally from the source center to the target's column, then vertically to the
 * target center. The constructor fixes both segments and the sign of travel on each axis, then
 * starts a Timer that cycles the charge's color and pulses its width on a background thread. Each
 * updateElectricityLine call advances the charge by one step or snaps it onto a corner, and the
 * call that lands it on the target plays a beep. The getters expose the segments, the charge, the
 * widths and the paints for drawing, and stopColorTimer ends the Timer.
 */
package com.ellerex.puzzlegame.models;

import android.graphics.Color;
import android.graphics.Paint;

import com.ellerex.puzzlegame.audio.SfxController;
import com.ellerex.puzzlegame.audio.SfxNames;

import java.util.Timer;
import java.util.TimerTask;

public class ElectricityLine {
    private Vector2f line1Start;
    private Vector2f line1End;
    private Vector2f line2Start;
    private Vector2f line2End;

    /**
     * Center of the second block; both phases of travel end by snapping onto its coordinates.
     */
    private Vector2f targetPos;

    /**
     * Moving head of the charge; every update assigns a new Vector2f here, so line1Start, which it
     * first refers to, is never changed by the movement.
     */
    private Vector2f electricityPos;
    /**
     * Each direction is 1, -1 or 0 and picks the branch in updateElectricityLine; 0 means both
     * centers share that coordinate, so that phase ends on its first call without moving.
     */
    private int xDirection;
    private int yDirection;

    private final float speed = 27f;
    private final float width = 8f;
    /**
     * Oscillates between 8 and 10: setNextColor adds 2 at the top of each color sweep and takes 2
     * back at the bottom.
     */
    private float electricityWidth = 8f;

    private Paint linePaint;
    private Paint electricityPaint;
    private int[] electricityColors;

    // Vars to allow electricity to flash between an array
    private int currentColorIndex = 0;
    private int colorCycleDirection = 1;

    private boolean line1Finished = false;
    private boolean hasElectricityReachedTarget = false;

    private Timer timer;

    public ElectricityLine(Vector2f pos1, Vector2f pos2, float blockSize, String type)
    {
        // Half a block on each axis turns the blocks' top-left corners into their centers.
        float centerX = blockSize / 2;
        float centerY = blockSize / 2;

        targetPos = new Vector2f(pos2.getX() + centerX, pos2.getY() + centerY);

        this.line1Start = new Vector2f(pos1.getX() + centerX, pos1.getY() + centerY);
        // The corner of the L is the target's x on the source's row; line1End is the same object,
        // so the two segments meet exactly there.
        this.line2Start = new Vector2f(targetPos.getX(), line1Start.getY());

        this.line1End = line2Start;
        // The second segment runs from the corner straight up or down to the target center.
        this.line2End = new Vector2f(line1End.getX(), targetPos.getY());

        this.electricityPos = line1Start;    // Electricity starts around Line 1 start Pos
        linePaint = new Paint();
        linePaint.setColor(Color.GRAY);
        // The gray rail is drawn at alpha 100 out of 255, under the moving charge.
        linePaint.setAlpha(100);

        initDirections();
        initElectricityColor(type);
    }

    private void initDirections()
    {
        // Work out the quadrant from start and end (target) pos
        if (line1Start.getX() < targetPos.getX())
        {
            xDirection = 1;
        }
        else if (line1Start.getX() > targetPos.getX())
        {
            xDirection = -1;
        }
        else
        {
            xDirection = 0;
        }

        if (line1Start.getY() < targetPos.getY())
        {
            yDirection = 1;
        }
        else if (line1Start.getY() > targetPos.getY())
        {
            yDirection = -1;
        }
        else
        {
            yDirection = 0;
        }
    }

    private void initElectricityColor(String type)
    {
        // Only "FADER" and "FLIPPER" fill electricityColors, and the setColor call below indexes
        // the array, so type must be one of these two.
        if (type.equals("FADER"))
        {
            electricityColors = new int[3];
            electricityColors[0] = Color.parseColor("#F0F66E");   // bright yellow
            electricityColors[1] = Color.parseColor("#FDE74C");
            electricityColors[2] = Color.parseColor("#F0F8EA");
        }
        else if (type.equals("FLIPPER"))
        {
            electricityColors = new int[3];
            electricityColors[0] = Color.parseColor("#83BCFF");   // neon blue
            electricityColors[1] = Color.parseColor("#9792E3");
            electricityColors[2] = Color.parseColor("#05668D");
        }

        electricityPaint = new Paint();
        // Color 0 shows only until the Timer's first tick, which runs at once with zero delay and
        // moves to index 1.
        electricityPaint.setColor(electricityColors[currentColorIndex]);

        // Timer to increase size while changing colour
        timer = new Timer();
        // Calls setNextColor every 50 ms from the first tick onward, on the Timer's own thread
        // rather than the caller's, until stopColorTimer.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                setNextColor();
            }
        }, 0, 50);
    }


    public void updateElectricityLine(SfxController sfxController)
    {
        // After the target is reached every later call returns here, so the beep is played a
        // single time.
        if (hasElectricityReachedTarget)
        {
            return;
        }

        if (!line1Finished)
        {
            if (xDirection == 1)
            {
                // Worked trace: start x 40 and target x 200 give 67, 94, 121, 148, 175 and 202
                // over six calls. The seventh call sees 202 >= 200 and clamps x to 200, so the
                // charge can be drawn up to one step past the corner for a frame.
                if (electricityPos.getX() >= targetPos.getX())
                {
                    electricityPos = new Vector2f(targetPos.getX(), electricityPos.getY());
                    line1Finished = true;
                }
                else
                {
                    electricityPos = new Vector2f(electricityPos.getX() + (speed * xDirection), electricityPos.getY());
                }

            }
            else if (xDirection == -1)
            {
                if (electricityPos.getX() <= targetPos.getX())
                {
                    electricityPos = new Vector2f(targetPos.getX(), electricityPos.getY());
                    line1Finished = true;
                }
                else
                {
                    electricityPos = new Vector2f(electricityPos.getX() + (speed * xDirection), electricityPos.getY());
                }
            }
            else
            {
                // Source and target share a column, so the horizontal phase is empty and completes
                // on the first call.
                electricityPos = new Vector2f(targetPos.getX(), electricityPos.getY());
                line1Finished = true;
            }
        }
        else    // Line 2
        {
            if (yDirection == 1)
            {
                if (electricityPos.getY() >= targetPos.getY())
                {
                    // The beep plays in the same call that snaps the charge onto the target.
                    sfxController.playSound(SfxNames.ELECTRICITY_BEEP.getValue());
                    electricityPos = new Vector2f(targetPos.getX(), targetPos.getY());
                    hasElectricityReachedTarget = true;
                }
                else
                {
                    electricityPos = new Vector2f(electricityPos.getX(), electricityPos.getY() + (speed * yDirection));
                }

            }
            else if (yDirection == -1)
            {
                if (electricityPos.getY() <= targetPos.getY())
                {
                    sfxController.playSound(SfxNames.ELECTRICITY_BEEP.getValue());
                    electricityPos = new Vector2f(targetPos.getX(), targetPos.getY());
                    hasElectricityReachedTarget = true;
                }
                else
                {
                    electricityPos = new Vector2f(electricityPos.getX(), electricityPos.getY() + (speed * yDirection));
                }
            }
            else
            {
                // The corner already sits on the target's row, so the target counts as reached on
                // the first vertical call.
                sfxController.playSound(SfxNames.ELECTRICITY_BEEP.getValue());
                electricityPos = new Vector2f(targetPos.getX(), targetPos.getY());
                hasElectricityReachedTarget = true;
            }
        }
    }

    private void setNextColor()
    {
        // With three colors and starting at index 0, the ticks give 1, 2, 2, 1, 0, 0, 1 and so on.
        // Each end is held for two ticks because passing a bound clamps back instead of stepping
        // inward, so one full bounce takes six ticks, 300 ms.
        if (colorCycleDirection == 1)
        {
            currentColorIndex += 1;
            if (currentColorIndex > electricityColors.length - 1)
            {
                currentColorIndex = electricityColors.length - 1;
                colorCycleDirection = -1;   // change cycle direction
                electricityWidth += 2;
            }
        }
        else
        {
            currentColorIndex -= 1;
            if (currentColorIndex < 0)
            {
                currentColorIndex = 0;
                colorCycleDirection = 1;    // change cycle direction
                electricityWidth -= 2;
            }
        }

        // A fresh Paint is stored on each tick; a Paint fetched earlier through
        // getElectricityPaint keeps its old color.
        electricityPaint = new Paint();
        electricityPaint.setColor(electricityColors[currentColorIndex]);
    }

    /**
     * Called once the line is no longer drawn.
     */
    public void stopColorTimer()
    {
        // Timer.cancel ends the Timer's background thread, so color and width stop changing;
        // calling it again has no further effect.
        timer.cancel();
    }

    public Vector2f getLine1Start()
    {
        return line1Start;
    }

    public Vector2f getLine1End()
    {
        return line1End;
    }

    public Vector2f getLine2Start()
    {
        return line2Start;
    }

    public Vector2f getLine2End()
    {
        return line2End;
    }

    public Vector2f getElectricityPos()
    {
        return electricityPos;
    }

    public float getElectricityWidth()
    {
        return electricityWidth;
    }

    public float getWidth()
    {
        return width;
    }

    public Paint getLinePaint()
    {
        return linePaint;
    }

    public Paint getElectricityPaint()
    {
        return electricityPaint;
    }

    public boolean hasElectricityReachedTarget()
    {
        return hasElectricityReachedTarget;
    }
}
