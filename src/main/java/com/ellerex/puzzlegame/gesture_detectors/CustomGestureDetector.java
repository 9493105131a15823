/*
 * Tracks a single finger and records, on every move, its offset from where it first touched down,
 * which getSwipeDirection returns; events with more than one pointer are rejected by returning
 * false.
 */
package com.ellerex.puzzlegame.gesture_detectors;

import android.view.MotionEvent;

import com.ellerex.puzzlegame.models.Vector2f;

public class CustomGestureDetector
{
    private static final int INVALID_POINTER_ID = -1;
    private int ptrID1;
    private Vector2f initialPointPtr1;

    private Vector2f swipeDirection;

    private float angle;

    private OnFlingGestureListener mListener;

    public CustomGestureDetector(OnFlingGestureListener listener)
    {
        mListener = listener;
        // -1 marks that no finger has touched down yet.
        ptrID1 = INVALID_POINTER_ID;
    }

    public float getAngle()
    {
        return angle;
    }

    public Vector2f getSwipeDirection()
    {
        return swipeDirection;
    }

    public boolean onTouchEvent(MotionEvent ev)
    {
        if(ev.getPointerCount() > 1)
            return false;

        final int action = ev.getActionMasked();

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                // Remembers the pointer id so later move events read the same finger even if its
                // index changes.
                ptrID1 = ev.getPointerId(ev.getActionIndex());
                final float x = ev.getX(ev.findPointerIndex(ptrID1));
                final float y = ev.getY(ev.findPointerIndex(ptrID1));
                initialPointPtr1 = new Vector2f(x, y);
                break;

            case MotionEvent.ACTION_MOVE:
                // This assumes an earlier ACTION_DOWN has set ptrID1 and initialPointPtr1. A move
                // without the tracked pointer (the first finger lifted) is skipped.
                if(ev.findPointerIndex(ptrID1) == -1)
                    break;
                Vector2f newPointPtr1 = new Vector2f(ev.getX(ev.findPointerIndex(ptrID1)), ev.getY(ev.findPointerIndex(ptrID1)));
                checkMoveDirection(newPointPtr1);
                break;
        }
        // Every single-pointer event, including actions no case handles, is reported as consumed.
        return true;
    }

    private void checkMoveDirection(Vector2f newPointPtr1)
    {
        float x, y;

        // Negating start minus current gives current minus start: a finger that goes down at (100,
        // 200) and moves to (160, 180) yields (60, -20), which is right and, since screen y grows
        // downward, up.
        x = (initialPointPtr1.getX() - newPointPtr1.getX()) * -1;
        y = (initialPointPtr1.getY() - newPointPtr1.getY()) * -1;

        swipeDirection = new Vector2f(x, y);
    }

    private float getAngleBetweenLines(Vector2f line1P1, Vector2f line1P2, Vector2f line2P1, Vector2f line2P2)
    {
        float angle1 = (float) Math.atan2(line1P1.getY() - line1P2.getY(), line1P1.getX() - line1P2.getX());
        float angle2 = (float) Math.atan2(line2P1.getY() - line2P2.getY(), line2P1.getX() - line2P2.getX());

        // The difference of the two lines' angles is wrapped into -180..180; angles of 170 and
        // -170 give 340, which is reduced to -20.
        float calculatedAngle = (float) Math.toDegrees(angle1 - angle2) % 360;

        if(calculatedAngle < -180.f) calculatedAngle += 360.0f;
        if(calculatedAngle > 180.f) calculatedAngle -= 360.0f;

        return calculatedAngle;
    }

    public interface OnFlingGestureListener
    {
        void OnFling(CustomGestureDetector detector);
    }
}
