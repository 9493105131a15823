/*
 * Follows a player's moves against a fixed solution of 'r' and 'l' characters to decide how a move
 * hint is colored. A call to registerMove checks a move against the current step. The caller then
 * calls resetShowGreen, which clears the green flag and advances to the next step, or sets
 * dontShow once the last step has been matched. A single wrong move locks the red state, and
 * further moves are ignored until resetSolutionTracking starts over from the first step.
 */
package com.ellerex.puzzlegame.level_generation;

import android.graphics.Color;
import android.graphics.Paint;

public class LevelSolution
{
    private final char RIGHT = 'r';
    private final char LEFT = 'l';

    /**
     * Once this is set, later moves are ignored and the step index stops advancing.
     */
    private boolean wrongMoveRegistered = false;
    private boolean showGreen = false;
    /**
     * Set when the final step has been passed, to tell the caller to stop drawing the hint.
     */
    private boolean dontShow = false;

    private int moveIndex = 0;

    private Paint correctMovePaint;
    private Paint wrongMovePaint;

    private char[] moves;

    public LevelSolution(char[] moves)
    {
        this.moves = moves;

        correctMovePaint = new Paint();
        wrongMovePaint = new Paint();

        correctMovePaint.setColor(Color.parseColor("#40F99B"));
        wrongMovePaint.setColor(Color.parseColor("#EF5B5B"));
    }

    public void registerMove(int move)
    {
        if (wrongMoveRegistered)
            return;

        // a move value of 1 means right, anything else means left
        char convertedMove = move == 1 ? RIGHT : LEFT;

        // Reads moves[moveIndex], so moves must not be empty. This method never advances the
        // index; only resetShowGreen does.
        if (convertedMove == moves[moveIndex])
            showGreen = true;
        else
        {
            wrongMoveRegistered = true;
        }
    }

    public void resetSolutionTracking()
    {
        wrongMoveRegistered = false;
        showGreen = false;
        dontShow = false;
        moveIndex = 0;
    }

    public void resetShowGreen()
    {
        showGreen = false;

        // With 3 moves, the index goes from 0 to 1 to 2, and the next call sets dontShow instead
        // of advancing. This keeps moveIndex inside the array.
        if (moveIndex < moves.length - 1 && !wrongMoveRegistered)
            moveIndex++;
        else if (!wrongMoveRegistered)
            dontShow = true;

    }

    public Paint getCurrentPaint()
    {
        // Red after a wrong move, otherwise green.
        return wrongMoveRegistered ? wrongMovePaint : correctMovePaint;
    }

    public char getCurrentMove()
    {
        return moves[moveIndex];
    }

    public boolean shouldShowColor()
    {
        // Color is shown right after a correct move until resetShowGreen clears it, and shown
        // continuously after a wrong move.
        return showGreen || wrongMoveRegistered;
    }

    public boolean dontShow()
    {
        return dontShow;
    }


}
