/*
 * Animates a tutorial swipe: a point moves from a start position toward an end position in steps
 * of 20, trailing a faint bar with a brighter square at its tip and a hand image over it. A caller
 * keeps calling updateLine until hasReachedEndPos is true, and calls drawLine each frame; all
 * three read the same currPos. The integer direction pair picks the axis of travel, the drawing
 * branch and the stop rule, so exactly one of xDirection and yDirection should be 1 or -1.
 */
package com.ellerex.puzzlegame.dynamic_view_models;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.ellerex.puzzlegame.R;
import com.ellerex.puzzlegame.models.Vector2f;

public class TutorialSwipeLine
{
    private Vector2f currPos;
    private Vector2f endPos;
    private Vector2f startPos;

    private int xDirection, yDirection;
    private float speed = 20;
    private Paint linePaint, dotPaint;
    private Drawable handImg;

    public TutorialSwipeLine(Resources res, Vector2f startPos, Vector2f endPos, int xDirection, int yDirection)
    {
        handImg = ResourcesCompat.getDrawable(res, R.drawable.hand, null);

        this.startPos = startPos;
        this.endPos = endPos;
        this.xDirection = xDirection;
        this.yDirection = yDirection;

        // currPos starts as the same object as startPos; updateLine replaces it with a new
        // Vector2f instead of changing it, so startPos keeps the line's origin for the trail.
        currPos = startPos;

        linePaint = new Paint();
        dotPaint = new Paint();

        linePaint.setColor(Color.WHITE);
        dotPaint.setColor(Color.WHITE);
        // Alpha out of 255 keeps the trail (55) fainter than the tip square (95).
        linePaint.setAlpha(55);
        dotPaint.setAlpha(95);
    }

    public void updateLine()
    {
        float newXPos = currPos.getX() + (speed * xDirection);
        float newYPos = currPos.getY() + (speed * yDirection);

        // At (500, 300) with xDirection -1, the next position is (480, 300).
        currPos = new Vector2f(newXPos, newYPos);
    }

    public void drawLine(Canvas canvas)
    {
        // xDirection is tested first, so a nonzero x wins over y; with both zero, no rectangles
        // are drawn and the hand keeps whatever bounds it last had.
        if(xDirection == 1)
        {
            canvas.drawRect(startPos.getX(), startPos.getY(), currPos.getX(), startPos.getY() + 20, linePaint);
            canvas.drawRect(currPos.getX() - 20, currPos.getY(), currPos.getX(), currPos.getY() + 20, dotPaint);
            //Manually set bounds to scale the image
            handImg.setBounds((int)currPos.getX() - 45, (int)currPos.getY(),  (int)currPos.getX() + 65, (int)currPos.getY() + 100);
        }
        else if(xDirection == -1)
        {
            // Moving left, the trail runs from 20 px right of the tip back to startX and sits in
            // the 20 px above startY, whereas the rightward trail lies below it.
            canvas.drawRect(currPos.getX() + 20, startPos.getY() - 20, startPos.getX(), startPos.getY(), linePaint);
            canvas.drawRect(currPos.getX() + 20, currPos.getY() - 20, currPos.getX() + 40, currPos.getY(), dotPaint);
            //Manually set bounds to scale the image
            handImg.setBounds((int)currPos.getX() - 10, (int)currPos.getY() - 20,  (int)currPos.getX() + 100, (int)currPos.getY() + 80);
        }
        else if (yDirection == 1)
        {
            canvas.drawRect(startPos.getX(), currPos.getY(), startPos.getX() + 20, startPos.getY(), linePaint);
            canvas.drawRect(currPos.getX(), currPos.getY() - 20, currPos.getX() + 20, currPos.getY(), dotPaint);
            //Manually set bounds to scale the image
            handImg.setBounds((int)currPos.getX() - 30, (int)currPos.getY() - 15,  (int)currPos.getX() + 80, (int)currPos.getY() + 75);
        }
        else if(yDirection == -1)
        {
            canvas.drawRect(startPos.getX() - 20, currPos.getY(), startPos.getX(), startPos.getY(), linePaint);
            canvas.drawRect(currPos.getX() - 20, currPos.getY(), currPos.getX(), currPos.getY() + 20, dotPaint);
            //Manually set bounds to scale the image
            handImg.setBounds((int)currPos.getX() - 50, (int)currPos.getY(),  (int)currPos.getX() + 60, (int)currPos.getY() + 90);
        }

        //Draw image
        handImg.draw(canvas);
    }

    public boolean hasReachedEndPos()
    {
        boolean result = false;
        // With xDirection 0, a yDirection of 1 means downward travel and any other nonzero value
        // means upward; with both zero the end is never reported.
        if(xDirection == 0)
        {
            if(yDirection == 1) //Line is going down
            {
                //Check if dot has reached end destination yet
                if(currPos.getY() >= endPos.getY())
                {
                    result = true;
                }
            }
            else if(yDirection != 0) //Line is going up
            {
                //Check if dot has reached end destination yet
                if(currPos.getY() <= endPos.getY())
                {
                    result = true;
                }
            }
        }
        else
        {
            if(xDirection == 1) //Dot is moving to the right
            {
                //Check if dot has reached end destination yet
                if(currPos.getX() >= endPos.getX())
                {
                    result = true;
                }
            }
            else //Dot is moving to the left
            {
                //Check if dot has reached end destination yet
                if(currPos.getX() <= endPos.getX() - 20)
                {
                    result = true;
                }
            }
        }

        return result;
    }
}
