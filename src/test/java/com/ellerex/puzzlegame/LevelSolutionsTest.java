package com.ellerex.puzzlegame;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ellerex.puzzlegame.audio.SfxController;
import com.ellerex.puzzlegame.level.Level;
import com.ellerex.puzzlegame.level_generation.JSONReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * Plays every level's stored solution through GameView as swipes do, and checks that the block
 * rests in the goal after exactly the level's max_moves moves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.GameSurface.class)
public class LevelSolutionsTest
{
    private static final long MOVE_TIMEOUT_MS = 5000;

    @Test
    public void world1() throws Exception
    {
        checkWorld(1);
    }

    @Test
    public void world2() throws Exception
    {
        checkWorld(2);
    }

    @Test
    public void world3() throws Exception
    {
        checkWorld(3);
    }

    @Test
    public void world4() throws Exception
    {
        checkWorld(4);
    }

    @Test
    public void world5() throws Exception
    {
        checkWorld(5);
    }

    @Test
    public void world6() throws Exception
    {
        checkWorld(6);
    }

    private void checkWorld(int world) throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // Every world is open to the player who reaches it; beating its levels saves stars there.
        new JSONReader(context).debugUnlockAllWorlds();
        SfxController sfxController = new SfxController(context);
        StringBuilder failures = new StringBuilder();

        for (int level = 1; level <= 25; level++)
        {
            String failure;
            try
            {
                // The game's timers run in real time beside the test's unpaced frames, so a busy
                // machine can move a timer across a frame: a level must be beaten in one of two plays.
                failure = play(context, sfxController, world, level);
                if (failure != null) failure = play(context, sfxController, world, level);
            }
            catch (Exception e)
            {
                failure = e.toString();
            }
            if (failure != null) failures.append("\n").append(world).append("-").append(level).append(": ").append(failure);
        }

        assertTrue(failures.toString(), failures.length() == 0);
    }

    /**
     * Returns why the stored solution does not beat the level, or null when it does.
     */
    private String play(Context context, SfxController sfxController, int world, int level) throws Exception
    {
        char[] moves = new JSONReader(context).getLevelSolution(world, level);
        Field levelRotating = Level.class.getDeclaredField("isRotating");
        levelRotating.setAccessible(true);
        GameView gameView = new GameView(context, null, sfxController, 1080, 1920, world, level, 0);

        if (gameView.level.getMoveCount() != moves.length)
            return "max_moves " + gameView.level.getMoveCount() + " but the solution has " + moves.length + " moves";

        for (int move = 0; move < moves.length; move++)
        {
            long deadline = System.currentTimeMillis() + MOVE_TIMEOUT_MS;
            while (gameView.moveCount == move)
            {
                if (gameView.isLevelBeaten()) return "beaten after " + move + " moves";
                if (System.currentTimeMillis() > deadline) return "move " + (move + 1) + " could not be made";
                // As a player does, swipe only once the block has had a frame after the last turn,
                // switch or lock, which hold it still.
                boolean settled = !levelRotating.getBoolean(gameView.level) && !gameView.level.isPlayerFlippingSwitch() && !gameView.level.isLockOpening();
                gameView.update();
                gameView.draw();
                if (settled) gameView.initiateRotateLevel(moves[move] == 'r' ? 1 : -1);
            }
        }

        long deadline = System.currentTimeMillis() + MOVE_TIMEOUT_MS;
        while (!gameView.isLevelBeaten())
        {
            if (System.currentTimeMillis() > deadline) return "not in the goal after the solution";
            gameView.update();
            gameView.draw();
        }

        return gameView.level.isPlayerFalling() ? "still falling in the goal" : null;
    }
}
