package com.ellerex.puzzlegame.gesture_detectors;

import android.view.MotionEvent;

import com.ellerex.puzzlegame.models.Vector2f;

/**
 * Turns a single-finger swipe into a rotation of -1, 0 or 1, using the swipe direction and which
 * side of the level center it started on.
 */
public class FingerDirectionTracker
{
    private Vector2f initialPointPtr1;
    private Vector2f levelRotationCenter;
    private Vector2f rotationDifferences;
    private boolean isSwiping = false;
    private final float rotationThreshold;
    private int rotationDirection;
    private int ptrID1;

    public FingerDirectionTracker(float rotationThreshold, Vector2f levelRotationCenter)
    {
        this.rotationThreshold = rotationThreshold;
        this.levelRotationCenter = levelRotationCenter;
        rotationDifferences = new Vector2f(0, 0);
        // rotationDifferences starts at zero, so getRotationDirection returns 0 until a move has
        // been recorded.
        rotationDirection = 0;
    }

    /**
     * An offset exactly equal to the threshold does not count. The horizontal test runs first, so
     * it wins when both axes pass. initialPointPtr1 must already be set by an ACTION_DOWN.
     */
    public int getRotationDirection()
    {
        //Mostly Horizontal Swipe
        if(rotationDifferences.getX() > rotationThreshold || rotationDifferences.getX() < -rotationThreshold)
        {
            //If the finger is moving above the levels center <Y> point
            if(initialPointPtr1.getY() < levelRotationCenter.getY())
            {
                //If the finger moves left
                if(rotationDifferences.getX() < 0)
                {
                    // In every branch, 1 means a clockwise motion around the center on screen. For
                    // example, moving right above the center gives 1, and moving right below it
                    // gives -1.
                    rotationDirection = -1;
                }
                //If the finger moves right
                else
                {
                    rotationDirection = 1;
                }
            }
            //If the finger is moving below the levels center <Y> point
            else
            {
                //If the finger moves to the left
                if(rotationDifferences.getX() < 0)
                {
                    rotationDirection = 1;
                }
                //If the finger moves to the right
                else
                {
                    rotationDirection = -1;
                }
            }
            return rotationDirection;
        }

        //Mostly Vertical Swipe
        if(rotationDifferences.getY() > rotationThreshold || rotationDifferences.getY() < -rotationThreshold)
        {
            //If the finger is moving left of the levels center <X> point
            if(initialPointPtr1.getX() < levelRotationCenter.getX())
            {
                //If the finger moves up
                if(rotationDifferences.getY() < 0)
                {
                    rotationDirection = 1;
                }
                //If the finger moves down
                else
                {
                    rotationDirection = -1;
                }
            }
            //If the finger is moving right of the levels center <X> point
            else
            {
                //If the finger moves up
                if(rotationDifferences.getY() < 0)
                {
                    rotationDirection = -1;
                }
                //If the finger moves down
                else
                {
                    rotationDirection = 1;
                }
            }
            return rotationDirection;
        }

        return  0;
    }

    public Vector2f getRotationDifferences()
    {
        return rotationDifferences;
    }

    public void checkGesture(MotionEvent motionEvent)
    {
        // Events with more than one pointer are ignored completely, so no offset or state changes.
        if(motionEvent.getPointerCount() > 1)
        {
            System.out.println("Multitouch detected!");
            return;
        }

        int action = motionEvent.getActionMasked();

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                ptrID1 = motionEvent.getPointerId(motionEvent.getActionIndex());
                initialPointPtr1 = new Vector2f(motionEvent.getX(motionEvent.findPointerIndex(ptrID1)), motionEvent.getY(motionEvent.findPointerIndex(ptrID1)));
                // A new touch starts without the last swipe's offset, so a tap turns nothing.
                rotationDifferences = new Vector2f(0, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                // If the tracked pointer is not in this event, findPointerIndex returns -1 and
                // getX would throw, so the move is skipped.
                if(motionEvent.findPointerIndex(ptrID1) != -1)
                {
                    setRotationDifferences(new Vector2f(motionEvent.getX(motionEvent.findPointerIndex(ptrID1)), motionEvent.getY(motionEvent.findPointerIndex(ptrID1))));
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only ACTION_UP clears the flag. Setting it to true is left to callers of
                // setSwiping.
                setSwiping(false);
                break;
        }
    }

    private void setRotationDifferences(Vector2f newPointPtr1)
    {
        float x, y;

        // Gives new point minus initial point. For example, down at (300,500) and now at (250,520)
        // gives (-50,20).
        x = (initialPointPtr1.getX() - newPointPtr1.getX()) * -1;
        y = (initialPointPtr1.getY() - newPointPtr1.getY()) * -1;

        rotationDifferences = new Vector2f(x, y);
    }

    public void setSwiping(boolean isSwiping)
    {
        this.isSwiping = isSwiping;
    }

    public Vector2f getInitialPointPtr1Coordinates()
    {
        // Builds a new Vector2f on each call, so callers never hold the stored start point itself.
        return new Vector2f(initialPointPtr1.getX(), initialPointPtr1.getY());
    }

    public boolean isSwiping()
    {
        return isSwiping;
    }
}
