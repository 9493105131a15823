/*
 * Drives the game's ad flows through Robolectric, from the main menu down to a level. It keeps a
 * stack of activity controllers whose top is the screen on show. open and back tap a view and move
 * the stack through the pause, start, stop and destroy steps a device takes, and play chains three
 * opens into a running level. Touches go to the top activity, and waitFor polls a condition for up
 * to 15 seconds. Host.prepare must run before MainActivity starts, so the music and ads services
 * are bound and reachable through Host's static fields.
 */
package com.ellerex.puzzlegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.core.content.res.ResourcesCompat;

import com.ellerex.puzzlegame.level_generation.JSONReader;
import com.ellerex.puzzlegame.level_generation.LevelSolution;
import com.ellerex.puzzlegame.menu.LevelSelect;
import com.ellerex.puzzlegame.menu.Settings;
import com.ellerex.puzzlegame.menu.WorldSelect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

/**
 * The banner, a hint for a rewarded ad and an interstitial every sixth beaten level, played
 * from the main menu on a 1080x1920 screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = Host.GameSurface.class)
public class AdsTest
{
    /**
     * The application context, used for the player's shared preferences, for saving progress and
     * for loading the font that places the Yes button.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of the open screens, newest first. Each test ends by tearing down whichever
     * screen is left on top.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    private Activity top()
    {
        return screens.peek().get();
    }

    private void start()
    {
        // Runs first so that MainActivity binds to the services Host holds. Idling the main looper
        // afterwards runs what the activity posted while starting.
        Host.prepare();
        screens.push(Robolectric.buildActivity(MainActivity.class).setup());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a view and, in a device's order, pauses the screen, starts the one it opens and stops
     * the old one.
     */
    private Activity open(Class<? extends Activity> next, int id)
    {
        top().findViewById(id).performClick();
        ActivityController<? extends Activity> old = screens.peek().pause();
        // getNextStartedActivity yields the intent the click asked to start, so the next screen is
        // built with the extras the real click put in it.
        screens.push(Robolectric.buildActivity(next, shadowOf(old.get()).getNextStartedActivity()).setup());
        // The old screen is stopped only after the new one is set up, and it stays in the stack
        // for back.
        old.stop();
        return top();
    }

    private void back()
    {
        // Clicks view 90 on the top screen and then pops it. The screen below is restarted and
        // resumed before the popped one is stopped and destroyed.
        top().findViewById(90).performClick();
        ActivityController<? extends Activity> old = screens.pop().pause();
        screens.peek().restart().resume();
        old.stop().destroy();
    }

    private void assertBannerShown()
    {
        // The banner's root view being the top screen's decor view shows the banner now sits in
        // the window on show, not in an earlier screen's.
        assertSame(top().getWindow().getDecorView(), Host.adsController.getBannerAdView().getRootView());
        assertTrue(Host.adsController.getBannerAdView().isShown());
    }

    /**
     * Opens a level from the menus: view 26 on WorldSelect, then view 25 + level on LevelSelect,
     * for example 28 for level 3. It returns the GameView, read from the activity's private field,
     * once the pre-level popup has gone, so swipes reach the level.
     */
    private GameView play(int level) throws Exception
    {
        start();
        open(WorldSelect.class, R.id.play);
        open(LevelSelect.class, 26);
        GameView gameView = ReflectionHelpers.getField(open(GameActivity.class, 25 + level), "gameView");
        waitFor(() -> !gameView.isShowingPreLevelPopup());
        return gameView;
    }

    private void touch(int action, float x, float y)
    {
        // Down time is 0 and the event time is the current uptime, with no meta state.
        top().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private void tap(float x, float y)
    {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Swipes along the top of the screen, above the level, until the level turns: to the right
     * turns it clockwise (r).
     */
    private void swipe(GameView gameView, char move) throws Exception
    {
        int moves = gameView.moveCount;
        // The swipe is resent until moveCount grows, because a swipe made while the level is busy
        // is not counted. A right swipe runs from x 300 to 700 at y 200, and a left one runs back
        // the other way.
        waitFor(() -> {
            touch(MotionEvent.ACTION_DOWN, move == 'r' ? 300 : 700, 200);
            touch(MotionEvent.ACTION_MOVE, move == 'r' ? 700 : 300, 200);
            touch(MotionEvent.ACTION_UP, move == 'r' ? 700 : 300, 200);
            return gameView.moveCount > moves;
        });
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Fails by assertion after 15 seconds. Between checks it sleeps 10 ms without idling the
        // main looper.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean())
        {
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    @Test
    public void bannerMovesWithThePlayerAcrossTheMenus()
    {
        // The banner is checked after every step through the menus, including both back steps.
        // Each screen must therefore hold the banner both when opened and when resumed.
        start();
        assertBannerShown();
        open(WorldSelect.class, R.id.play);
        assertBannerShown();
        open(LevelSelect.class, 26);
        assertBannerShown();
        back();
        assertBannerShown();
        back();
        assertBannerShown();
        open(Settings.class, R.id.settings);
        assertBannerShown();
        back();
        assertBannerShown();
        screens.peek().pause().stop().destroy();
    }

    @Test
    public void theSixthBeatenLevelShowsAnInterstitialWithTheMusicMuted() throws Exception
    {
        // One clockwise turn beats this level, so each round beats it once and then replays it.
        GameView gameView = play(1);
        for (int beaten = 1; beaten <= 6; beaten++)
        {
            swipe(gameView, 'r');
            waitFor(gameView::isShowingPostLevelPopupMenuText);
            // The press at 540,734, the spot that replays the level, comes before the checks, and
            // the release after them. After beats 1 to 5 the countdown reads 5 down to 1 with the
            // music at 5. On the sixth beat it is back at 6 and the music is at 0.
            touch(MotionEvent.ACTION_DOWN, 540, 734);
            assertEquals(beaten == 6 ? 0 : 5, Host.musicController.getCurrentMusicVolume());
            assertEquals(beaten == 6 ? 6 : 6 - beaten, app.getSharedPreferences("com.ellerex.player_settings", Context.MODE_PRIVATE).getInt("ad_countdown", 0));
            touch(MotionEvent.ACTION_UP, 540, 734);
        }
        // Once queued main-thread work has run, the music is back at 5.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, Host.musicController.getCurrentMusicVolume());
        screens.peek().pause().stop().destroy();
    }

    @Test
    public void theRewardedAdUnlocksTheSolutionGreenOnARightMoveRedOnAWrongOne() throws Exception
    {
        for (int level = 1; level <= 2; level++)
            new JSONReader(app).markLevelAsBeaten(1, level, 3, 0);
        GameView gameView = play(3);
        // A counterclockwise turn comes first, which is not the r the hint later asks for, so the
        // test can see the hint reset the level. The wait then lets the block land and the level
        // accept turns again.
        swipe(gameView, 'l');
        waitFor(() -> ReflectionHelpers.<Boolean>getField(gameView, "canRotateAgain") && !gameView.level.isPlayerFalling());
        // 995,195 opens the hint popup, and the move made before it is still counted.
        tap(995, 195);
        assertTrue(gameView.isShowingHintPopup());
        assertEquals(1, gameView.moveCount);

        Paint yes = new Paint();
        yes.setTextSize(40);
        yes.setTypeface(ResourcesCompat.getFont(app, R.font.pixeled));
        // The tap lands at x 135 plus the width of "Yes" in the game's font at size 40, so it
        // follows the real text width.
        tap(135 + yes.measureText("Yes"), 680);
        assertFalse(gameView.isShowingHintPopup());
        // The music is at 0 right after Yes and back at 5 once the looper has idled. The level has
        // restarted, so moveCount is 0 and the hint waits on the first move, r, with no colour
        // shown yet.
        assertEquals(0, Host.musicController.getCurrentMusicVolume());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, Host.musicController.getCurrentMusicVolume());
        assertEquals(0, gameView.moveCount);
        LevelSolution solution = gameView.levelSolution;
        assertEquals('r', solution.getCurrentMove());
        assertFalse(solution.shouldShowColor());

        // A right turn matches the hinted move and flashes green. After the flash fades, a left
        // turn no longer matches and flashes red, and both turns are counted.
        swipe(gameView, 'r');
        assertTrue(solution.shouldShowColor());
        assertEquals(Color.parseColor("#40F99B"), solution.getCurrentPaint().getColor());
        waitFor(() -> !solution.shouldShowColor());
        swipe(gameView, 'l');
        assertTrue(solution.shouldShowColor());
        assertEquals(Color.parseColor("#EF5B5B"), solution.getCurrentPaint().getColor());
        assertEquals(2, gameView.moveCount);
        screens.peek().pause().stop().destroy();
    }
}
