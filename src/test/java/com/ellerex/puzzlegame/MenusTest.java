/*
 * Robolectric tests that reach WorldSelect through the main menu's PLAY and LevelSelect through a
 * world button, then check which buttons are unlocked, clickable or dimmed and how many stars
 * show. Progress is written with JSONReader.markLevelAsBeaten, as the game does at the goal,
 * before the screens open. The later tests read progress back through a fresh JSONReader to check
 * which scores are kept, how worlds unlock and that progress survives a restart. Taps are checked
 * through the intent each click starts, not by launching the next screen.
 */
package com.ellerex.puzzlegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellerex.puzzlegame.level_generation.JSONReader;
import com.ellerex.puzzlegame.menu.LevelSelect;
import com.ellerex.puzzlegame.menu.WorldSelect;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

/**
 * WorldSelect from the main menu's PLAY, LevelSelect from a world, and the
 * progress JSONReader keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class MenusTest
{
    private final Context app = RuntimeEnvironment.getApplication();

    private WorldSelect openWorlds()
    {
        Host.prepare();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The WorldSelect is built from the intent that PLAY started, so it gets the same extras
        // the menu sends.
        return Robolectric.buildActivity(WorldSelect.class, tap(main, R.id.play)).setup().get();
    }

    private Intent tap(Activity screen, int id)
    {
        screen.findViewById(id).performClick();
        // Returns the intent the click started, read from the Robolectric shadow.
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Checks the numbered buttons (ids 26 on), the first unlocked ones clickable and the rest
     * dimmed, and the screen's Back; gives the number of stars shown.
     */
    private int checkButtons(Activity screen, int count, int unlocked)
    {
        for (int n = 1; n <= count; n++)
        {
            // Number n maps to view id 25 + n, so button 1 has id 26.
            View button = screen.findViewById(25 + n);
            assertEquals(n + "", ((TextView) button).getText().toString().trim());
            assertEquals(n <= unlocked, button.hasOnClickListeners());
            // Unlocked buttons are fully opaque and locked ones dimmed to half.
            assertEquals(n <= unlocked ? 1f : 0.5f, button.getAlpha(), 0);
        }
        // View 90 is the Back button; every ImageView beside it in its parent layout counts as a
        // star.
        ViewGroup layout = (ViewGroup) screen.findViewById(90).getParent();
        int stars = 0;
        for (int i = 0; i < layout.getChildCount(); i++)
            if (layout.getChildAt(i) instanceof ImageView) stars++;
        screen.findViewById(90).performClick();
        // Back must finish the screen.
        assertTrue(screen.isFinishing());
        return stars;
    }

    /**
     * Beats levels from to to of a world with the given stars, as the game does at the goal.
     */
    private void beat(int world, int from, int to, int stars) throws JSONException
    {
        JSONReader reader = new JSONReader(app);
        for (int level = from; level <= to; level++)
            reader.markLevelAsBeaten(world, level, stars, 0);
    }

    private void assertScreenSize(Intent next)
    {
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, next.getIntExtra("screenWidth", 0));
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, next.getIntExtra("screenHeight", 0));
    }

    @Test
    public void worldSelectShowsSixWorldsAndOpensAnUnlockedOne() throws JSONException
    {
        // All 25 levels of world 1 beaten with three stars, so world 2 opens, as the button checks
        // below expect.
        beat(1, 1, 25, 3);
        WorldSelect screen = openWorlds();
        assertEquals("MORE WORLDS", ((TextView) screen.findViewById(900)).getText().toString());
        assertEquals("COMING SOON!", ((TextView) screen.findViewById(901)).getText().toString());
        // Button id 27 is world 2.
        Intent next = tap(screen, 27);
        assertEquals(LevelSelect.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("world", 0));
        assertScreenSize(next);
        // Six world buttons, of which two are unlocked, and three star images.
        assertEquals(3, checkButtons(screen, 6, 2));
    }

    @Test
    public void levelSelectShowsTheWorldsLevelsAndOpensAnUnlockedOne() throws JSONException
    {
        beat(1, 1, 1, 2);
        // A pause and a resume after setup must leave the screen as it was built.
        LevelSelect screen = Robolectric.buildActivity(LevelSelect.class, tap(openWorlds(), 26)).setup().pause().resume().get();
        assertEquals("World 1", ((TextView) screen.findViewById(0)).getText().toString());
        Intent next = tap(screen, 26);
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("world", 0));
        assertEquals(1, next.getIntExtra("level", 0));
        // The level's best saved stars travel with the intent as starCountHighScore.
        assertEquals(2, next.getIntExtra("starCountHighScore", 0));
        assertScreenSize(next);
        // Beating level 1 unlocks level 2, so two buttons are open and its two stars show.
        assertEquals(2, checkButtons(screen, 25, 2));
    }

    @Test
    public void levelSelectOpensWithUnreadableProgress()
    {
        Intent world1 = tap(openWorlds(), 26);
        // A stars value that is not valid JSON is written after world 1 is chosen and before
        // LevelSelect opens.
        app.getSharedPreferences("com.ellerex.player_progress", Context.MODE_PRIVATE).edit().putString("stars", "[").commit();
        LevelSelect screen = Robolectric.buildActivity(LevelSelect.class, world1).setup().get();
        // The screen still opens with all 25 buttons, none unlocked and no stars.
        assertEquals(0, checkButtons(screen, 25, 0));
    }

    @Test
    public void progressAndSolutionsSurviveARestart() throws JSONException
    {
        beat(1, 1, 2, 3);
        JSONReader restarted = new JSONReader(app);
        assertEquals(Arrays.asList(1), restarted.getUnlockedWorlds());
        // The map holds each beaten level with its stars plus the next level at zero: beating
        // levels 1 and 2 gives {1: 3, 2: 3, 3: 0}.
        assertEquals(Map.of(1, 3, 2, 3, 3, 0), restarted.getStarsInWorld(1));
        assertEquals('r', restarted.getLevelSolution(1, 1)[0]);
    }

    @Test
    public void onlyABetterScoreOnAnUnlockedLevelIsSavedAndLevel25UnlocksTheNextWorld() throws JSONException
    {
        beat(1, 1, 1, 2);
        beat(1, 1, 1, 2);
        beat(1, 1, 1, 1);
        beat(1, 5, 5, 3);
        // Trace: two stars are saved, a repeat of two and a lower one are ignored, and level 5,
        // still locked, is ignored, leaving {1: 2, 2: 0}.
        assertEquals(Map.of(1, 2, 2, 0), new JSONReader(app).getStarsInWorld(1));

        beat(1, 2, 25, 1);
        JSONReader reader = new JSONReader(app);
        // Beating level 25 unlocks world 2 with its first level at zero, and world 1 then lists
        // all 25 levels with no 26th.
        assertEquals(Arrays.asList(1, 2), reader.getUnlockedWorlds());
        assertEquals(25, reader.getStarsInWorld(1).size());
        assertEquals(Map.of(1, 0), reader.getStarsInWorld(2));
    }

    @Test
    public void progressIsKeptFromWorldTenOn() throws JSONException
    {
        for (int world = 1; world <= 9; world++)
            beat(world, 1, 25, 3);
        beat(10, 1, 1, 3);
        JSONReader reader = new JSONReader(app);
        assertEquals(10, reader.getUnlockedWorlds().size());
        // Ten worlds unlocked, and the two-digit world keeps its progress as {1: 3, 2: 0}.
        assertEquals(Map.of(1, 3, 2, 0), reader.getStarsInWorld(10));
    }
}
