package com.ellerex.puzzlegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellerex.puzzlegame.audio.SfxController;
import com.ellerex.puzzlegame.level.Level;
import com.ellerex.puzzlegame.models.BreakableBlock;
import com.ellerex.puzzlegame.models.FaderSwitch;
import com.ellerex.puzzlegame.models.FlipperSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

/**
 * Job 8: pieces of levels loaded from their files as the game loads them, driven by the calls
 * Level makes on them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.GameSurface.class)
public class LevelPiecesTest
{
    private static Level load(int world, int level)
    {
        return new GameView(RuntimeEnvironment.getApplication(), null, new SfxController(RuntimeEnvironment.getApplication()), 1080, 1920, world, level, 0).level;
    }

    @Test
    public void faderSwitchTimerEndsAndDisabledSwitchStaysPut() throws Exception
    {
        FaderSwitch faderSwitch = load(2, 5).getFaderSwitches()[0];
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // The player lands on the switch and leaves it.
        faderSwitch.flipSwitch();
        faderSwitch.resetSwitch();
        Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
        timers.removeAll(before);
        for (Thread timer : timers) timer.join(3000);
        assertTrue(timers.stream().noneMatch(Thread::isAlive));
        assertTrue(faderSwitch.canFlipSwitch());

        // Once the level is beaten its switches no longer flip.
        Level level = load(2, 5);
        level.disableSwitchFlashes();
        assertFalse(level.getFaderSwitches()[0].canFlipSwitch());
    }

    @Test
    public void flipperSwitchFlipsOnlyWhileEnabledAndAfterTurnAndResize()
    {
        Level level = load(3, 9);
        level.initiateLevelRotation(1, true, false);
        level.stopLevelRotation(level.getLevelBorderInfo());
        FlipperSwitch turned = level.getFlipperSwitches()[0];
        // The switch now stands upright; resizing it as Level's scaling does keeps a box that
        // travels the track.
        turned.setSizeX(turned.getSizeX() / 2);
        turned.setSizeY(turned.getSizeY() / 2);
        turned.setPosX(turned.getBlockPosition().getX());
        float boxY = turned.getFlipperSwitchBox().getYPos();
        turned.flipSwitch();
        assertEquals(turned.getSwitchSizeY() - turned.getSwitchSizeX(), Math.abs(turned.getFlipperSwitchBox().getYPos() - boxY), 0.01);

        level = load(3, 9);
        level.disableSwitchFlashes();
        FlipperSwitch disabled = level.getFlipperSwitches()[0];
        float boxX = disabled.getFlipperSwitchBox().getXPos();
        disabled.flipSwitch();
        assertFalse(disabled.isSwitchFlipped());
        assertEquals(boxX, disabled.getFlipperSwitchBox().getXPos(), 0);
    }

    @Test
    public void breakableBlockShakesWhereItWasMoved()
    {
        BreakableBlock block = load(5, 3).getBreakableBlocks()[0];
        float x = block.getPosition().getX() + 80;
        block.setPosX(x);
        block.shakeBlock();
        assertEquals(x + 1, block.getTmpPos().getX(), 0.01);
    }
}
