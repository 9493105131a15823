/*
 * Draws a star, centred on (xPos, yPos), and grows it one call at a time. Earned stars load an
 * outer and an interior drawable; unearned stars load only the outer one. Each call to animateStar
 * or animateThreeStarCelebration sets the bounds to a square of half-width size around the centre
 * and then changes size. The caller then draws with drawStar and polls isStarDoneAnimating or
 * isDoneAnimatingCelebration to know when to stop.
 */
package com.ellerex.puzzlegame.dynamic_view_models;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.ellerex.puzzlegame.R;

public class PostLevelStarView {
    /**
     * Half-widths in px: the final size of an earned star, the final size of an unearned star, and
     * the peak of the celebration pulse.
     */
    private static final int MAX_STAR_SIZE = 50;
    private static final int UNEARNED_MAX_SIZE = 25;
    private static final int MAX_CELEBRATION_SIZE = 65;
    private Drawable starImg;
    private Drawable starInteriorImg;
    public int xPos;
    public int yPos;
    /**
     * Current half-width. It starts at 0 and only the two animate methods change it.
     */
    public int size;
    private boolean isStarEarned;
    private boolean hasExpandedDuringCelebration = false;

    /**
     * With dontSetBounds true, neither drawable gets bounds here, so nothing sized is drawn until
     * the first animate call sets them.
     */
    public PostLevelStarView(Resources resources, int xPos, int yPos, boolean isStarEarned, boolean dontSetBounds) {
        if (isStarEarned) {
            starImg = ResourcesCompat.getDrawable(resources, R.drawable.star, null);
            starInteriorImg = ResourcesCompat.getDrawable(resources, R.drawable.star_inside, null);
        } else {
            starImg = ResourcesCompat.getDrawable(resources, R.drawable.unearned_star, null);
        }
        this.xPos = xPos;
        this.yPos = yPos;
        this.isStarEarned = isStarEarned;

        // the initial bounds are only set when dontSetBounds is false
        if (!dontSetBounds)
            if (isStarEarned) {
                // create an inset of 20 px
                starImg.setBounds(xPos - MAX_STAR_SIZE, yPos - MAX_STAR_SIZE, xPos + MAX_STAR_SIZE, yPos + MAX_STAR_SIZE);
                starInteriorImg.setBounds(xPos - MAX_STAR_SIZE + 20, yPos - MAX_STAR_SIZE + 20, xPos + MAX_STAR_SIZE - 20, yPos + MAX_STAR_SIZE - 20);
            } else
                starImg.setBounds(xPos - UNEARNED_MAX_SIZE, yPos - UNEARNED_MAX_SIZE, xPos + UNEARNED_MAX_SIZE, yPos + UNEARNED_MAX_SIZE);
    }

    public void drawStar(Canvas canvas) {
        starImg.draw(canvas);

        if (isStarEarned)
            starInteriorImg.draw(canvas);
    }

    public void animateStar() {
        if (isStarEarned) {
            // Bounds use the size from before the step, so they lag one step behind. An earned
            // star reaches size 51 after 17 calls, which makes isStarDoneAnimating true, while the
            // last bounds set used 48.
            starImg.setBounds(xPos - size, yPos - size, xPos + size, yPos + size);
            starInteriorImg.setBounds(xPos - size + 20, yPos - size + 20, xPos + size - 20, yPos + size - 20);

            size += 3;
        } else {
            starImg.setBounds(xPos - size, yPos - size, xPos + size, yPos + size);

            size += 2;
        }
    }

    /**
     * Pulses a star: it grows 3 px per call until size reaches 65, then shrinks 3 px per call with
     * no lower stop. The caller ends it with isDoneAnimatingCelebration. It sets the interior
     * drawable's bounds, and only earned stars load that drawable.
     */
    public void animateThreeStarCelebration() {
        if (!hasExpandedDuringCelebration) {
            starImg.setBounds(xPos - size, yPos - size, xPos + size, yPos + size);
            starInteriorImg.setBounds(xPos - size + 20, yPos - size + 20, xPos + size - 20, yPos + size - 20);

            size += 3;

            if (size >= MAX_CELEBRATION_SIZE)
                hasExpandedDuringCelebration = true;
        } else {
            starImg.setBounds(xPos - size, yPos - size, xPos + size, yPos + size);
            starInteriorImg.setBounds(xPos - size + 20, yPos - size + 20, xPos + size - 20, yPos + size - 20);

            size -= 3;
        }
    }

    public int getXPos() {
        return xPos;
    }

    public int getYPos() {
        return yPos;
    }

    public boolean isStarDoneAnimating() {
        if (isStarEarned)
            return size >= MAX_STAR_SIZE;
        else
            return size >= UNEARNED_MAX_SIZE;
    }

    public boolean isDoneAnimatingCelebration() {
        // True at any size up to 50, including before the pulse has grown. Starting at 50, size
        // goes 53, 56, 59, 62, 65 and then back down, so this turns true again after 5 shrinking
        // calls.
        return size <= MAX_STAR_SIZE;
    }

    public boolean isStarEarned() {
        return isStarEarned;
    }
}
