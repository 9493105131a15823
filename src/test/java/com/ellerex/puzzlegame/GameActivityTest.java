/*
 * Plays world 1's levels end to end on a Robolectric host with the game thread running, checking
 * music, saved progress, popups and drawn frames. start builds LevelSelect, clicks a level and
 * builds GameActivity from the intent that click sent. When frames keep shadow history, a listener
 * on Host.GameSurface copies each frame's texts and drawable names into shown, and records whether
 * the block fell or three stars were celebrated. swipe and tap send down, move and up events to
 * the activity, and waitFor polls while idling the main looper so work posted by the game thread
 * gets run. A few tests drive PlayerParticles and CustomGestureDetector directly.
 */
package com.ellerex.puzzlegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import androidx.core.content.res.ResourcesCompat;

import com.ellerex.puzzlegame.ads.AdsController;
import com.ellerex.puzzlegame.audio.JingleNames;
import com.ellerex.puzzlegame.audio.MusicController;
import com.ellerex.puzzlegame.audio.MusicTrack;
import com.ellerex.puzzlegame.audio.SongNames;
import com.ellerex.puzzlegame.gesture_detectors.CustomGestureDetector;
import com.ellerex.puzzlegame.level_generation.JSONReader;
import com.ellerex.puzzlegame.menu.LevelSelect;
import com.ellerex.puzzlegame.models.Vector2f;
import com.ellerex.puzzlegame.player.PlayerParticles;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * LevelSelect opens GameActivity, whose game thread draws each
 * frame on the host's surface; swipes and taps reach the activity as touches on a 1080x1920
 * screen. Button spots follow the popups' layout there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = Host.GameSurface.class)
public class GameActivityTest
{
    private ActivityController<GameActivity> game;
    private GameView view;
    /**
     * Every text and drawable the frames showed; the last frame; how many frames came; whether
     * a frame showed the block falling or the three-star celebration.
     */
    private final Set<String> shown = ConcurrentHashMap.newKeySet();
    private volatile Canvas frame;
    private volatile int frames;
    private volatile boolean fell, celebrated;
    /**
     * When false, start clears the music and ads services' static instances after Host has bound
     * them, so the game runs without them.
     */
    private boolean servicesBound = true;

    @After
    public void stopGame()
    {
        // Tears down the game if a test opened one, and clears the static frame listener so it no
        // longer writes into this test's fields.
        if (game != null) game.pause().stop().destroy();
        Host.GameSurface.onFrame = null;
    }

    @Test
    public void playingALevel() throws Exception
    {
        // With levels 1 and 2 saved at 2 stars each, level 2 opens showing its title, filled and
        // unearned stars, and world 1's music instead of the menu's.
        beat(2, 2);
        start(1, 2);
        assertTrue(shown.contains("1 - 2") && shown.contains("star_inside") && shown.contains("unearned_star"));
        assertTrue(playing(SongNames.WORLD_01));
        assertFalse(playing(SongNames.MAIN_MENU_1));

        // One counterclockwise turn solves level 2. The block falls on its way to the goal, and
        // the move counter draws 1.
        swipe(-1);
        waitFor("the block in the goal", view::isLevelBeaten);
        assertTrue(fell);
        assertEquals(1, view.moveCount);
        assertTrue(shown.contains("1"));
    }

    @Test
    public void finishingALevel() throws Exception
    {
        start(1, 1);
        // One clockwise turn beats level 1 for 3 stars, which saves level 1 at 3 and level 2 at 0.
        swipe(1);
        waitFor("the post-level buttons", () -> texts().contains("Menu|Replay|Next"));
        assertTrue(shown.contains("Moves: 1") && shown.contains("star_inside") && celebrated);
        assertEquals("{2=0, 1=3}", new JSONReader(RuntimeEnvironment.getApplication()).getStarsInWorld(1).toString());

        // 540,734 is Replay: the level restarts with no moves.
        tap(540, 734);
        assertFalse(view.isLevelBeaten());
        assertEquals(0, view.moveCount);
        swipe(1);
        waitFor("the post-level buttons", view::isShowingPostLevelPopupMenuText);

        // 842,734 is Next and loads level 2. Later, 238,734 is Menu, which finishes the activity
        // and brings back the menu music.
        tap(842, 734);
        assertEquals(2, view.getCurrentLevelNum());
        swipe(-1);
        waitFor("the post-level buttons", view::isShowingPostLevelPopupMenuText);

        tap(238, 734);
        assertTrue(game.get().isFinishing());
        assertTrue(playing(SongNames.MAIN_MENU_1));
        assertFalse(playing(SongNames.WORLD_01));
    }

    @Test
    public void finishingAWorld() throws Exception
    {
        // 24 levels at 2 stars plus the last one at 3 give the 51 of 75 the world screen shows: 24
        // × 2 + 3 = 51.
        beat(24, 2);
        start(1, 25);
        // The stored solution is replayed move by move: r as a right swipe, anything else as a
        // left one.
        for (char move : new JSONReader(RuntimeEnvironment.getApplication()).getLevelSolution(1, 25)) swipe(move == 'r' ? 1 : -1);
        waitFor("the post-level buttons", view::isShowingPostLevelPopupMenuText);

        // Next on the last level plays the fanfare and stops the world music. It then shows the
        // world screen, starts the post-world music and saves world 2 as unlocked.
        tap(842, 734);
        assertTrue(jingles()[JingleNames.POST_WORLD_FANFARE.getValue()].isPlaying());
        assertFalse(playing(SongNames.WORLD_01));
        waitFor("the world's stars and MENU", () -> texts().contains("World complete!|Menu|51 / 75"));
        waitFor("the post-world music", () -> playing(SongNames.POST_WORLD_MUSIC));
        assertEquals("[1, 2]", new JSONReader(RuntimeEnvironment.getApplication()).getUnlockedWorlds().toString());

        // 540,714 is the world screen's Menu.
        tap(540, 714);
        assertTrue(game.get().isFinishing());
        assertTrue(playing(SongNames.MAIN_MENU_1));
        assertFalse(playing(SongNames.POST_WORLD_MUSIC));
    }

    /**
     * Before the music and ads services are bound: a hint's YES, the ad countdown at 0, the
     * post-world timer and its MENU run without them.
     */
    @Test
    public void finishingAWorldBeforeTheServicesAreBound() throws Exception
    {
        beat(24, 2);
        // The countdown is set to 0 and committed synchronously before the game starts, so the
        // game reads that value.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.ellerex.player_settings", 0).edit().putInt("ad_countdown", 0).commit();
        Throwable[] crashed = {null};
        // Any exception left to the default handler, on any thread, is kept here, so a crash fails
        // the last assertion instead of passing unseen.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashed[0] = e);
        servicesBound = false;
        start(1, 25);
        tap(995, 195);
        assertTrue(view.isShowingHintPopup());
        Paint yes = new Paint();
        yes.setTextSize(40);
        yes.setTypeface(ResourcesCompat.getFont(game.get(), R.font.pixeled));
        tap(135 + yes.measureText("Yes"), 680);
        assertFalse(view.isShowingHintPopup());

        for (char move : new JSONReader(RuntimeEnvironment.getApplication()).getLevelSolution(1, 25)) swipe(move == 'r' ? 1 : -1);
        waitFor("the post-level buttons", view::isShowingPostLevelPopupMenuText);
        tap(842, 734);
        waitFor("the world's stars and MENU", () -> texts().contains("World complete!|Menu|51 / 75"));
        // Waits 5.2 s so the post-world timer has run before Menu is tapped.
        sleep(5200);
        tap(540, 714);
        assertTrue(game.get().isFinishing());
        // Restores the default handler before asserting, so later tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertNull(crashed[0]);
    }

    @Test
    public void pausing()
    {
        start(1, 1);
        swipe(-1);
        // 1020,60 pauses the game, and the pause menu silences the music.
        tap(1020, 60);
        waitFor("the pause menu", () -> texts().contains("1 - 1|Menu|Resume|Restart"));
        assertEquals(0, Host.musicController.getCurrentMusicVolume());

        // Each of the next three taps after a pause leaves the game running. 890,580 also restarts
        // the level, so moveCount drops back to 0.
        tap(540, 1500);
        assertFalse(view.isGamePaused());
        assertEquals(5, Host.musicController.getCurrentMusicVolume());

        tap(1020, 60);
        tap(540, 705);
        assertFalse(view.isGamePaused());

        tap(1020, 60);
        tap(890, 580);
        assertFalse(view.isGamePaused());
        assertEquals(0, view.moveCount);

        tap(1020, 60);
        Paint menu = new Paint();
        menu.setTextSize(40);
        menu.setTypeface(ResourcesCompat.getFont(game.get(), R.font.pixeled));
        // Menu is tapped at 135 plus the width of its text in the game's font at size 40. It
        // closes the game, with the menu music playing at volume 5.
        tap(135 + menu.measureText("Menu"), 580);
        assertTrue(game.get().isFinishing());
        assertTrue(playing(SongNames.MAIN_MENU_1));
        assertEquals(5, Host.musicController.getCurrentMusicVolume());
    }

    /**
     * On a 720 px wide screen, with the font's real widths, Resume's span overlaps Restart's.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void resumingOnANarrowScreen()
    {
        // With real graphics there is no frame listener. 660,60 pauses the game, and a tap at
        // 420,515 must resume it.
        start(1, 1, 720, 1280);
        tap(660, 60);
        assertTrue(view.isGamePaused());
        tap(420, 515);
        assertFalse(view.isGamePaused());
    }

    @Test
    public void mutingTheMusic()
    {
        start(1, 1);
        swipe(-1);
        // Waiting for the block to rest keeps the mute tap from landing while the level still
        // moves. The move count staying 1 shows the tap was not read as a move.
        rest();
        tap(885, 80);
        assertEquals(0, Host.musicController.getCurrentMusicVolume());
        assertEquals(1, view.moveCount);
        // Grey means the button is drawn with the faded white paint's alpha.
        waitFor("the grey mute button", this::isMuteButtonGrey);

        sleep(200);
        tap(885, 80);
        assertEquals(5, Host.musicController.getCurrentMusicVolume());
        waitFor("the white mute button", () -> !isMuteButtonGrey());
    }

    @Test
    public void learningToPlay()
    {
        start(1, 1);
        waitFor("the tutorial", () -> texts().contains("SWIPE IN ANY DIRECTION|TO ROTATE THE LEVEL") && shown.contains("hand"));
        float[] dotAt = {Float.NaN};
        // The dot's x is read from successive frames until it differs from the first one seen,
        // which shows the hand moves.
        waitFor("the hand", () -> !Float.isNaN(dotAt[0] = dotX()));
        waitFor("the hand to move", () -> {
            float dot = dotX();
            return !Float.isNaN(dot) && dot != dotAt[0];
        });
        // No rect at 970,140, which is 110 px in from the right edge, means the hint button is not
        // drawn during the tutorial.
        assertNull("the hint button", drawn(rect -> rect.left == 1080 - 110 && rect.top == 140));
    }

    /**
     * A landing after a fall shorter than the trail's 50 px lead: the trail still closes.
     */
    @Test
    public void closingTheTrailAfterAShortFall()
    {
        PlayerParticles trail = new PlayerParticles();
        // The fall starts at y 200, and the block is updated at 230, 30 px lower, before it lands.
        // After twenty more updates, the trail's falling start is 180, 50 px above 230.
        trail.playFallingParticleEffect(100, 200, 80);
        trail.update(100, 230, false);
        trail.stopFallingParticleEffect();
        trail.playLandingParticleEffect(60, 270, 80);
        for (int i = 0; i < 20; i++) trail.update(100, 230, false);
        assertEquals(180, trail.getInitialFallingPosY(), 0);
    }

    /**
     * Two fingers down, the first lifted, the second moved: the swipe detector skips the move.
     */
    @Test
    public void movingTheSecondFinger()
    {
        CustomGestureDetector detector = new CustomGestureDetector(gesture -> { });
        // Pointer 0 goes down at 100,100. The move event then carries only pointer id 1 at x 300,
        // and the detector reports no swipe direction.
        detector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        PointerProperties second = new PointerProperties();
        second.id = 1;
        PointerCoords at = new PointerCoords();
        at.x = 300;
        detector.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 1, new PointerProperties[]{second}, new PointerCoords[]{at}, 0, 0, 1, 1, 0, 0, 0, 0));
        assertNull(detector.getSwipeDirection());
    }

    /**
     * Beats world 1's levels 1 to last with the given stars, as the game saves them at the goal.
     */
    private static void beat(int last, int stars) throws JSONException
    {
        JSONReader progress = new JSONReader(RuntimeEnvironment.getApplication());
        // For example, beat(24, 2) saves levels 1 to 24 at 2 stars each.
        for (int level = 1; level <= last; level++) progress.markLevelAsBeaten(1, level, stars, 0);
    }

    private void start(int world, int level)
    {
        start(world, level, 1080, 1920);
    }

    /**
     * Opens the level from LevelSelect on a screen of the given size and waits until the
     * pre-level popup has gone. With real pixels the frames keep no history to look at.
     */
    private void start(int world, int level, int width, int height)
    {
        Host.prepare();
        // Runs after prepare, so the services have been created and bound but their static
        // instances are null when the game starts.
        if (!servicesBound) for (Class<?> service : new Class<?>[] {MusicController.class, AdsController.class}) ReflectionHelpers.setStaticField(service, "instance", null);
        // Text and rect histories exist only on shadow canvases, so the listener is installed only
        // when real graphics are off.
        if (!ShadowView.useRealGraphics()) Host.GameSurface.onFrame = canvas -> {
            ShadowCanvas drawn = shadowOf(canvas);
            for (int i = 0; i < drawn.getTextHistoryCount(); i++) shown.add(drawn.getDrawnTextEvent(i).text);
            for (String line : drawn.getDescription().split("\n"))
                if (line.contains("drawable/")) shown.add(line.replaceAll(".*drawable/(\\w+).*", "$1"));
            // view is still null for frames drawn before start assigns it.
            if (view != null && view.level.isPlayerFalling()) fell = true;
            if (view != null && view.postLevelPopup.isCelebratingThreeStars()) celebrated = true;
            frame = canvas;
            frames++;
        };
        // 1080x1920 matches the qualifiers' 360x640 dp at xxhdpi, which is three pixels per dp.
        Intent intent = new Intent().putExtra("world", world).putExtra("screenWidth", width).putExtra("screenHeight", height);
        LevelSelect levelSelect = Robolectric.buildActivity(LevelSelect.class, intent).setup().get();
        // The level buttons have ids 25 + level, for example 27 for level 2.
        levelSelect.findViewById(25 + level).performClick();
        game = Robolectric.buildActivity(GameActivity.class, shadowOf(levelSelect).getNextStartedActivity()).setup();
        // The GameView is the first child of the activity's layout.
        view = (GameView) game.get().layout.getChildAt(0);
        waitFor("the pre-level popup to go", () -> !view.isShowingPreLevelPopup());
    }

    /**
     * Waits until the turn has ended, the block has had frames to fall and rests, and the level
     * can turn again.
     */
    private void rest()
    {
        // Waits for the turn to finish, then for two more frames, then for the block to stop
        // falling and the level to accept another turn. Without the frame count, the check could
        // pass between the turn ending and the fall starting.
        waitFor("the turn to end", () -> !(boolean) ReflectionHelpers.getField(view.level, "isRotating"));
        int turned = frames;
        waitFor("the block to rest", () -> frames > turned + 1 && !view.level.isPlayerFalling() && (boolean) ReflectionHelpers.getField(view, "canRotateAgain"));
    }

    /**
     * Once the block rests, a swipe above the level's centre: to the right turns it clockwise
     * (1), to the left counterclockwise (-1); repeated until the move is made.
     */
    private void swipe(int direction)
    {
        rest();
        // The swipe runs 400 px above the rotation centre and 300 px sideways, and it is resent
        // until moveCount grows.
        Vector2f center = view.getLevelRotationCenter();
        int moves = view.moveCount;
        waitFor("the move", () -> {
            touch(center.getX(), center.getY() - 400, center.getX() + direction * 300, center.getY() - 400);
            return view.moveCount > moves;
        });
    }

    private void tap(float x, float y)
    {
        touch(x, y, x, y);
    }

    private void touch(float x, float y, float toX, float toY)
    {
        // All three events share one down time, with the move at +10 ms and the up at +20 ms. A
        // tap sends no move, so it is not read as a swipe.
        long time = SystemClock.uptimeMillis();
        game.get().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        if (toX != x || toY != y) game.get().dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        game.get().dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, toX, toY, 0));
        // Idling runs what the touch handling posted to the main thread before the test checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts of the last frame in drawing order, each followed by |.
     */
    private String texts()
    {
        StringBuilder texts = new StringBuilder();
        // With no frame yet the result is empty. Joining with | lets a test check that several
        // texts were drawn next to each other, in order.
        for (int i = 0; frame != null && i < shadowOf(frame).getTextHistoryCount(); i++) texts.append(shadowOf(frame).getDrawnTextEvent(i).text).append('|');
        return texts.toString();
    }

    /**
     * The first rect of the last frame that matches, or null. Its paint is a copy of the one drawn.
     */
    private ShadowCanvas.RectPaintHistoryEvent drawn(Predicate<ShadowCanvas.RectPaintHistoryEvent> which)
    {
        ShadowCanvas last = shadowOf(frame);
        // Scans rects in drawing order and returns the first match.
        for (int i = 0; i < last.getRectPaintHistoryCount(); i++)
            if (which.test(last.getDrawnRect(i))) return last.getDrawnRect(i);
        return null;
    }

    /**
     * Where the last frame drew the tutorial's dot (alpha 95) that the hand holds, or NaN.
     */
    private float dotX()
    {
        // Takes the first rect drawn with alpha 95 and returns its left edge.
        ShadowCanvas.RectPaintHistoryEvent dot = drawn(rect -> rect.paint.getAlpha() == 95);
        return dot == null ? Float.NaN : dot.left;
    }

    private boolean isMuteButtonGrey()
    {
        // The mute button's rect sits 230 px in from the right edge at y 50. It counts as grey
        // when its alpha equals the faded white paint's.
        return drawn(rect -> rect.left == 1080 - 230 && rect.top == 50).paint.getAlpha() == view.whitePaintFaded.getAlpha();
    }

    private static boolean playing(SongNames song)
    {
        // MusicController keeps its tracks in a private static array indexed by each song's value.
        MusicTrack[] tracks = ReflectionHelpers.getStaticField(MusicController.class, "tracks");
        return tracks[song.getValue()].isPlaying();
    }

    private static MediaPlayer[] jingles()
    {
        return ReflectionHelpers.getStaticField(MusicController.class, "jingles");
    }

    private static void waitFor(String what, BooleanSupplier condition)
    {
        // Fails after 20 s, naming what it waited for. Between checks it sleeps 20 ms and idles
        // the main looper, so work the game thread posted gets run.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean())
        {
            assertTrue("waited for " + what, System.currentTimeMillis() < deadline);
            sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            // Rethrown unchecked so that callers and lambdas need not declare
            // InterruptedException.
            throw new RuntimeException(e);
        }
    }
}
