package com.ellerex.puzzlegame.dynamic_view_models;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.core.content.res.ResourcesCompat;

import com.ellerex.puzzlegame.R;
import com.ellerex.puzzlegame.models.Vector2f;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows a repeating swipe demonstration around the level, with two centered lines of instruction
 * text below it.
 */
public class Tutorial
{
    private float levelXPos, levelYPos, levelSizeX, levelSizeY;

    private Paint textPaint;

    private int screenWidth, screenHeight;

    private TutorialSwipeLine tutorialSwipeLine;
    private Vector2f[] swipeLineStartLocations;
    private Vector2f[] swipeLineEndLocations;
    private Vector2f[] swipeLineDirections;
    private String text1String, text2String;
    private float text1XPos, text2XPos;
    private int currentLineIndex;
    private boolean hasCurrentLineEnded = false;

    Context context;

    public Tutorial(Context context, int screenWidth, int screenHeight, float levelXPos, float levelYPos, float levelSizeX, float levelSizeY)
    {
        this.context = context;

        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.levelXPos = levelXPos;
        this.levelYPos = levelYPos;
        this.levelSizeX = levelSizeX;
        this.levelSizeY = levelSizeY;

        // initText must run after screenWidth is set, because it uses it to center the text.
        initText(context);
        // Must run before initNewSwipeLine, which reads these arrays and the index this resets.
        initSwipeLineInfo();
        initNewSwipeLine(context.getResources());
    }

    public synchronized void updateTutorial()
    {
        //Check if a line is on screen and if it is, update it
        if(tutorialSwipeLine != null)
        {
            //If the finger that is moving on screen mimicking a swipe has not reached its final position
            if(!tutorialSwipeLine.hasReachedEndPos())
            {
                //Update its position
                tutorialSwipeLine.updateLine();
            }
            else
            {
                // The line stays at its end position for several frames, so this flag keeps a new
                // timer from being scheduled on every frame. Only the timer task clears it.
                if(!hasCurrentLineEnded)
                {
                    //Set a flag to only ever set timer once for each completed line
                    hasCurrentLineEnded = true;
                    setInitNewLineTimer();
                }
            }
        }
    }

    public synchronized void drawTutorial(Canvas canvas)
    {
        //Draw a line if there is one on screen
        if(tutorialSwipeLine != null)
        {
            tutorialSwipeLine.drawLine(canvas);
        }
        drawText(canvas);
    }

    private void drawText(Canvas canvas)
    {
        // The text is placed at fixed offsets of 220 and 280 pixels below the level's bottom edge.
        canvas.drawText(text1String, text1XPos, levelYPos + levelSizeY + 220, textPaint);
        canvas.drawText(text2String, text2XPos, levelYPos + levelSizeY + 280, textPaint);
    }

    private void initText(Context context)
    {
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(ResourcesCompat.getFont(context, R.font.pixeled));
        textPaint.setTextSize(40);

        text1String = "SWIPE IN ANY DIRECTION";
        text2String = "TO ROTATE THE LEVEL";

        //Get the string width to be able to center the text
        float text1Width = textPaint.measureText(text1String, 0, text1String.length());
        float text2Width = textPaint.measureText(text2String, 0, text2String.length());

        // Centers the text horizontally. For example, a 1080 wide screen and 600 wide text give
        // 540 - 300 = 240.
        text1XPos = (float) screenWidth / 2 - text1Width / 2;
        text2XPos = (float) screenWidth / 2 - text2Width / 2;

    }

    //Creates a new line
    private void initNewSwipeLine(Resources res)
    {
        // The three arrays are read with the same index, so they must stay the same length and in
        // matching order.
        Vector2f newStartLoc = swipeLineStartLocations[currentLineIndex];
        Vector2f newEndLoc = swipeLineEndLocations[currentLineIndex];
        Vector2f newDir = swipeLineDirections[currentLineIndex];

        // Direction components must be -1, 0 or 1, because TutorialSwipeLine compares them only
        // against those values.
        tutorialSwipeLine = new TutorialSwipeLine(res, newStartLoc, newEndLoc, (int)newDir.getX(), (int)newDir.getY());

        //Keep changing line index to display new directions
        if(currentLineIndex < swipeLineStartLocations.length - 1)
        {
            currentLineIndex++;
        }
        else
        {
            currentLineIndex = 0;
        }
    }

    private void initSwipeLineInfo()
    {
        //Init a number of starting locations, direction, and end locations for each swipe line
        swipeLineStartLocations = new Vector2f[]
                {
                    new Vector2f(levelXPos + levelSizeX, levelYPos + levelSizeY + 100),
                    new Vector2f(levelXPos + levelSizeX + 100, levelYPos),
                    new Vector2f(levelXPos, levelYPos - 100),
                    new Vector2f(levelXPos - 100, levelYPos + levelSizeY)
                };
        swipeLineEndLocations = new Vector2f[]
                {
                        new Vector2f(levelXPos, levelYPos + levelSizeY + 100),
                        new Vector2f(levelXPos + levelSizeX + 100, levelYPos + levelSizeY),
                        new Vector2f(levelXPos + levelSizeX, levelYPos - 100),
                        new Vector2f(levelXPos - 100, levelYPos),
                };

        swipeLineDirections = new Vector2f[]
                {
                        new Vector2f(-1, 0),
                        new Vector2f(0, 1),
                        new Vector2f(1, 0),
                        new Vector2f(0, -1)
                };

        //Set to 0. Its used to cycle through the different lines
        currentLineIndex = 0;
    }

    /**
     * TimerTask runs on the Timer's own thread, not on the caller of updateTutorial. The finished
     * line stays drawn until it fires.
     */
    private void setInitNewLineTimer()
    {
        Timer timer = new Timer();
        TimerTask fireTask = new TimerTask()
        {
            @Override
            public void run()
            {
                synchronized(Tutorial.this)
                {
                    //Permit a new line to be initialized
                    hasCurrentLineEnded = false;
                    //Reset the current line
                    tutorialSwipeLine = null;
                    //Initialize the new line
                    initNewSwipeLine(context.getResources());
                }
                timer.cancel();
            }
        };
        // Waits 300 ms between the end of one line and the start of the next.
        timer.schedule(fireTask, 300);
    }
}
