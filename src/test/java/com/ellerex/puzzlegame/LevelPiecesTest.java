/*
 * Robolectric tests that load real levels through GameView or XMLReader and drive their pieces
 * with the calls the game makes, then check each piece's state. One helper builds a 1080 by 1920
 * GameView for a world and level. Another replays the level's stored solution frame by frame until
 * a condition holds. A third finds threads that carry java.util.Timer's default "Timer-" names and
 * were started after a snapshot, so tests can check that the timers a piece starts also end. Each
 * test builds its own levels and shares only the application context.
 */
package com.ellerex.puzzlegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;

import com.ellerex.puzzlegame.audio.SfxController;
import com.ellerex.puzzlegame.level.GoalLine;
import com.ellerex.puzzlegame.level.Level;
import com.ellerex.puzzlegame.level_generation.JSONReader;
import com.ellerex.puzzlegame.level_generation.XMLReader;
import com.ellerex.puzzlegame.models.Bomb;
import com.ellerex.puzzlegame.models.BreakableBlock;
import com.ellerex.puzzlegame.models.ElectricityLine;
import com.ellerex.puzzlegame.models.Fader;
import com.ellerex.puzzlegame.models.FaderSwitch;
import com.ellerex.puzzlegame.models.FlipperSwitch;
import com.ellerex.puzzlegame.models.Lock;
import com.ellerex.puzzlegame.models.Vector2f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The level's pieces, loaded from the level files as the game loads them and moved as the
 * game moves them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.GameSurface.class)
public class LevelPiecesTest
{
    /**
     * The Robolectric application, shared by every view and reader these tests build.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private GameView open(int world, int level)
    {
        // Each call loads the level anew with its own SfxController, so a test that opens a level
        // twice gets two independent Level objects.
        return new GameView(context, null, new SfxController(context), 1080, 1920, world, level, 0);
    }

    /**
     * Plays the level's stored solution, swiping once the block has settled as a player does,
     * until done holds after a frame.
     */
    private void play(GameView view, int world, int level, BooleanSupplier done) throws Exception
    {
        char[] moves = new JSONReader(context).getLevelSolution(world, level);
        // Ten seconds of wall-clock time in all; the assert below fails the test rather than
        // looping forever when done never holds.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean())
        {
            assertTrue(System.currentTimeMillis() < deadline);
            // Sampled before the frame runs, so a swipe is sent only when that frame began with no
            // turn, switch flip or lock opening under way; isRotating is read by reflection.
            boolean settled = !ReflectionHelpers.<Boolean>getField(view.level, "isRotating") && !view.level.isPlayerFlippingSwitch() && !view.level.isLockOpening();
            view.update();
            view.draw();
            // moveCount indexes the next stored move, with 'r' a right turn (1) and any other
            // character a left turn (-1); once every move is made, the loop only runs frames until
            // done holds.
            if (settled && view.moveCount < moves.length) view.initiateRotateLevel(moves[view.moveCount] == 'r' ? 1 : -1);
        }
    }

    /**
     * Passing an empty set returns every live timer thread, which then serves as a snapshot: with
     * {Timer-0} taken before and Timer-1 started since, the result is {Timer-1}.
     */
    private static Set<Thread> timersSince(Set<Thread> before)
    {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().startsWith("Timer-") && !before.contains(thread)) timers.add(thread);
        return timers;
    }

    @Test
    public void aFlipperHalfTurnLeavesTheFadersAsTheyAre()
    {
        Level level = open(2, 10).level;
        Fader[] faders = level.getFaders();
        boolean[] fadedIn = new boolean[faders.length];
        // Records whether each fader of level 2-10 is faded in before the half turn.
        for (int i = 0; i < faders.length; i++) fadedIn[i] = faders[i].isFadedIn();

        // an up flipper turns the level half round, as GameView starts and ends it
        level.initiateLevelRotation(2, false, true);
        level.stopLevelDoubleRotation(level.getLevelBorderInfo());

        // Each fader is compared by index with its state from before the turn.
        for (int i = 0; i < faders.length; i++) assertEquals(fadedIn[i], faders[i].isFadedIn());
    }

    @Test
    public void theGoalMarkersWalkOnAlongTheirEdgesAfterALeftTurn()
    {
        Level level = open(2, 2).level;
        level.initiateLevelRotation(-1, true, false);
        // A left turn (-1) on level 2-2, started and stopped at once without running frames in
        // between.
        level.stopLevelRotation(level.getLevelBorderInfo());
        // Only the first four goal lines are read, so the level must have at least four.
        GoalLine[] markers = level.getGoalInfo().lines;
        float[] x = new float[4], y = new float[4];
        for (int i = 0; i < 4; i++)
        {
            x[i] = markers[i].getPosX();
            y[i] = markers[i].getPosY();
        }

        // each marker heads along its turned edge, so the next update moves every one
        level.updateLevel();
        // Each marker's combined x and y movement must exceed one pixel, so a marker left in place
        // fails.
        for (int i = 0; i < 4; i++)
            assertTrue(Math.abs(markers[i].getPosX() - x[i]) + Math.abs(markers[i].getPosY() - y[i]) > 1);
    }

    @Test
    public void aButtonLockShowsOneIndicatorPerUnpressedButton()
    {
        // a lock with three buttons, counted as the level counts them
        Lock lock = new Lock(1, new Vector2f(0, 0));
        for (int i = 0; i < 3; i++) lock.incrementButtonCount();
        // Built after the count reaches three, so the indicators follow that count.
        lock.initKeyIndicators();

        lock.incrementButtonsPressed();
        lock.incrementButtonsPressed();
        lock.decrementButtonsPressed();

        // Two presses and one release leave one of three buttons pressed, hence two indicators;
        // one more press leaves a single indicator.
        assertEquals(2, lock.getKeyIndicators().size());
        lock.incrementButtonsPressed();
        assertEquals(1, lock.getKeyIndicators().size());
    }

    @Test
    public void aBombsFlashTimersEndWhenItIsPickedUp() throws Exception
    {
        // The snapshot is taken before the level is read, so only timers started by loading level
        // 6-5 appear in flashing.
        Set<Thread> before = timersSince(new HashSet<>());
        Bomb bomb = new XMLReader(context).readLevelXmlFile(6, 5, 1080, 1920).getBombs()[0];
        Set<Thread> flashing = timersSince(before);

        // picked up, then put back at once, as a second bomb's pickup does, and picked up again
        bomb.disableBomb();
        // A fresh snapshot, so the timer that enableBomb starts is the only one added next.
        before = timersSince(new HashSet<>());
        bomb.enableBomb();
        flashing.addAll(timersSince(before));
        bomb.disableBomb();

        // Exactly two timers: one from loading and one from enabling; disableBomb itself starts
        // none.
        assertEquals(2, flashing.size());
        for (Thread timer : flashing)
        {
            // Each timer gets up to a second to end; one still alive after that fails the test.
            timer.join(1000);
            assertFalse(timer.isAlive());
        }
    }

    @Test
    public void electricityLinesStopChangingColourOnceTheSwitchIsDone() throws Exception
    {
        GameView view = open(2, 10);
        List<ElectricityLine> lines = new ArrayList<>();
        play(view, 2, 10, () ->
        {
            // The lines are captured on the first frame and kept by reference after the level's
            // own list empties.
            if (lines.isEmpty()) lines.addAll(view.level.getElectricityLines());
            // Done only once the level's list is empty after having held lines.
            return !lines.isEmpty() && view.level.getElectricityLines().isEmpty();
        });

        // A colour step already under way when the timer is cancelled still finishes.
        Thread.sleep(100);
        Paint paint = lines.get(0).getElectricityPaint();
        Thread.sleep(200);
        // assertSame requires the very same Paint object 300 ms after the switch is done, not
        // merely an equal colour.
        assertSame(paint, lines.get(0).getElectricityPaint());
    }

    @Test
    public void faderSwitchTimerEndsAndDisabledSwitchStaysPut() throws Exception
    {
        FaderSwitch faderSwitch = open(2, 5).level.getFaderSwitches()[0];
        // Snapshot before the flip, so only timers started by flipping and resetting this switch
        // are waited on.
        Set<Thread> before = timersSince(new HashSet<>());
        // The player lands on the switch and leaves it.
        faderSwitch.flipSwitch();
        faderSwitch.resetSwitch();
        Set<Thread> timers = timersSince(before);
        // Up to three seconds for each timer to end before the check that none is still running.
        for (Thread timer : timers) timer.join(3000);
        assertTrue(timers.stream().noneMatch(Thread::isAlive));
        // After reset the switch can be flipped again.
        assertTrue(faderSwitch.canFlipSwitch());

        // Once the level is beaten its switches no longer flip.
        Level level = open(2, 5).level;
        // Done on a second load of level 2-5, so this disabled switch is separate from the one
        // flipped above.
        level.disableSwitchFlashes();
        assertFalse(level.getFaderSwitches()[0].canFlipSwitch());
    }

    @Test
    public void flipperSwitchFlipsOnlyWhileEnabledAndAfterTurnAndResize()
    {
        Level level = open(3, 9).level;
        level.initiateLevelRotation(1, true, false);
        // A right turn (1) on level 3-9, which leaves the first flipper switch upright.
        level.stopLevelRotation(level.getLevelBorderInfo());
        FlipperSwitch turned = level.getFlipperSwitches()[0];
        // The switch now stands upright; resizing it as Level's scaling does keeps a box that
        // travels the track.
        turned.setSizeX(turned.getSizeX() / 2);
        turned.setSizeY(turned.getSizeY() / 2);
        // Halving both sizes and placing x at the block position follows the scaling that the
        // comment above describes.
        turned.setPosX(turned.getBlockPosition().getX());
        float boxY = turned.getFlipperSwitchBox().getYPos();
        turned.flipSwitch();
        // The box travels along y by the switch's long side minus its short side, within 0.01.
        assertEquals(turned.getSwitchSizeY() - turned.getSwitchSizeX(), Math.abs(turned.getFlipperSwitchBox().getYPos() - boxY), 0.01);

        level = open(3, 9).level;
        // A freshly loaded level, so the disabled case does not start from the turned and resized
        // switch.
        level.disableSwitchFlashes();
        FlipperSwitch disabled = level.getFlipperSwitches()[0];
        float boxX = disabled.getFlipperSwitchBox().getXPos();
        disabled.flipSwitch();
        assertFalse(disabled.isSwitchFlipped());
        // A disabled switch stays unflipped, and its box keeps its exact x.
        assertEquals(boxX, disabled.getFlipperSwitchBox().getXPos(), 0);
    }

    @Test
    public void breakableBlockShakesWhereItWasMoved()
    {
        BreakableBlock block = open(5, 3).level.getBreakableBlocks()[0];
        // Moves the block 80 px right of its loaded position before it shakes.
        float x = block.getPosition().getX() + 80;
        block.setPosX(x);
        block.shakeBlock();
        // The shake starts from the moved position, one pixel further right.
        assertEquals(x + 1, block.getTmpPos().getX(), 0.01);
    }
}
