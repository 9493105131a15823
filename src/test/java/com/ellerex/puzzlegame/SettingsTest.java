/*
 * Robolectric tests for the Settings screen opened from the main menu's SETTINGS button. Each tap
 * runs the main looper, pauses the current screen, builds the Settings it started and stops the
 * old one, so tests keep working with the screen that tap returns. Volume rows are read as ten
 * bars at a fixed y and a percentage label. The tests compare what is shown against the saved
 * settings, the music player's volume and the menu blip's playback. The colour test chooses a
 * colour in the popup and then loads a level to see the player drawn in it.
 */
package com.ellerex.puzzlegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ellerex.puzzlegame.audio.MusicController;
import com.ellerex.puzzlegame.audio.SfxController;
import com.ellerex.puzzlegame.menu.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Settings opened with the main menu's SETTINGS. Every change restarts the
 * screen, so a tap returns the new screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The settings file that the tests read back after each change.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("com.ellerex.player_settings", Context.MODE_PRIVATE);
    /**
     * The screen now in front; open sets it, and each tap replaces it, so open must run before any
     * tap.
     */
    private ActivityController<? extends Activity> current;

    private Settings open()
    {
        Host.prepare();
        current = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return tap(current.get().findViewById(R.id.settings));
    }

    /**
     * Taps a view and, in a device's order, pauses the screen, starts the Settings it opens and
     * stops the old screen.
     */
    private Settings tap(View view)
    {
        view.performClick();
        // Runs the click's posted work before the screen is paused, so the started intent is
        // already recorded.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<? extends Activity> old = current.pause();
        current = Robolectric.buildActivity(Settings.class, shadowOf(old.get()).getNextStartedActivity()).setup();
        // The old screen stops only after the new one is set up, in the order a device uses.
        old.stop();
        return (Settings) current.get();
    }

    /**
     * The ten bars of a row (music at y 360, SFX at 620), left to right.
     */
    private View[] bars(Settings screen, int y)
    {
        ViewGroup layout = screen.findViewById(R.id.level_select_container);
        View[] bars = new View[10];
        int n = 0;
        for (int i = 0; i < layout.getChildCount(); i++)
            if (layout.getChildAt(i).getClass() == View.class && layout.getChildAt(i).getY() == y) bars[n++] = layout.getChildAt(i);
        return bars;
    }

    /**
     * The white bars of a row and the percentage shown beside it.
     */
    private String shown(Settings screen, int y, int percentId)
    {
        int white = 0;
        for (View bar : bars(screen, y))
            if (((ColorDrawable) bar.getBackground()).getColor() == Color.WHITE) white++;
        // Gives, for example, "5 50": five white bars and the first word of the percentage label.
        return white + " " + ((TextView) screen.findViewById(percentId)).getText().toString().split(" ")[0];
    }

    @Test
    public void musicVolumeFollowsPlusAndBarsAndStaysAtTheMaximum()
    {
        Settings screen = open();
        // The music row starts at five bars and 50%.
        assertEquals("5 50", shown(screen, 360, 92));
        // View 95 is the music plus: one tap gives six bars, 60% and a saved 6.
        screen = tap(screen.findViewById(95));
        assertEquals("6 60", shown(screen, 360, 92));
        assertEquals(6, prefs.getInt("current_music_volume", 0));
        MediaPlayer song = ReflectionHelpers.getField(((Object[]) ReflectionHelpers.getStaticField(MusicController.class, "tracks"))[0], "currentPlayer");
        assertTrue(song.isPlaying());
        // Level 6 plays as a 0.6 left-channel volume on the running song.
        assertEquals(0.6f, shadowOf(song).getLeftVolume(), 1e-6);

        screen = tap(bars(screen, 360)[9]);
        // Tapping the tenth bar sets ten, and plus at ten must stay at ten bars and 100%.
        screen = tap(screen.findViewById(95));
        assertEquals("10 100", shown(screen, 360, 92));
        assertEquals(10, prefs.getInt("current_music_volume", 0));
    }

    @Test
    public void sfxVolumeFollowsBarsAndMinusWithABlip()
    {
        Settings screen = open();
        screen = tap(bars(screen, 620)[1]);
        Settings before = screen;
        // The second SFX bar sets two, then minus (view 98) takes it to one, or 10%.
        screen = tap(screen.findViewById(98));
        assertEquals("1 10", shown(screen, 620, 94));
        assertEquals(1, prefs.getInt("current_sfx_volume", 0));
        // The SoundPool of the screen on which minus was tapped, since the tap replaced screen;
        // its first blip played at 0.1.
        SoundPool sounds = ReflectionHelpers.getField(ReflectionHelpers.getField(before, "sfxController"), "sp");
        assertEquals(0.1f, shadowOf(sounds).getResourcePlaybacks(R.raw.sfx_menu_blip).get(0).leftVolume, 1e-6);
    }

    @Test
    public void playerColourIsChosenSavedAndWornInALevel()
    {
        int blue = Color.parseColor("#5C95FF");
        Settings screen = open();
        // View 99 opens the colour popup.
        screen.findViewById(99).performClick();
        assertTrue(((PopupWindow) ReflectionHelpers.getField(screen, "colorPopup")).isShowing());
        ViewGroup popup = ReflectionHelpers.getField(screen, "popupLayout");
        int boxes = 0;
        View blueBox = null;
        for (int i = 0; i < popup.getChildCount(); i++)
        {
            // Only children with a GradientDrawable background count as colour boxes; twelve are
            // expected, one of them blue.
            if (!(popup.getChildAt(i).getBackground() instanceof GradientDrawable)) continue;
            boxes++;
            if (((GradientDrawable) popup.getChildAt(i).getBackground()).getColor().getDefaultColor() == blue) blueBox = popup.getChildAt(i);
        }
        assertEquals(12, boxes);
        int views = popup.getChildCount();
        blueBox.performClick();
        assertEquals("one highlight, on the new colour", views, popup.getChildCount());
        View preview = null;
        for (int i = 0; i < popup.getChildCount(); i++)
            if (popup.getChildAt(i).getLayoutParams().width == 250) preview = popup.getChildAt(i);
        assertEquals(blue, ((ColorDrawable) preview.getBackground()).getColor());

        // View 100 in the popup saves the choice and restarts Settings.
        tap(popup.findViewById(100));
        assertEquals("#5C95FF", prefs.getString("player_color", null));
        assertTrue(Host.musicController.isPlayingSong());
        GameView game = new GameView(app, null, new SfxController(app), 1080, 1920, 1, 1, 0);
        // A level built after the save must draw the player's body in the saved blue.
        Paint body = ReflectionHelpers.getField(ReflectionHelpers.getField(game.level, "player"), "playerBodyPaint");
        assertEquals(blue, body.getColor());
    }
}
