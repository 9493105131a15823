/*
 * Robolectric tests that launch MainActivity after Host.prepare() and check the menu it shows, the
 * music and banner ad the host supplies, and the WorldSelect intent that PLAY starts. A second
 * test closes the menu and destroys the music controller, then checks that the song's MediaPlayer
 * has been released.
 */
package com.ellerex.puzzlegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.Button;

import com.ellerex.puzzlegame.audio.MusicController;
import com.ellerex.puzzlegame.menu.WorldSelect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void opensTheMenuAndPlayOpensWorldSelect()
    {
        Host.prepare();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted to the main looper during setup, so the music and banner are in place
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("PLAY", ((Button) activity.findViewById(R.id.play)).getText().toString());
        assertEquals("SETTINGS", ((Button) activity.findViewById(R.id.settings)).getText().toString());
        assertTrue(Host.musicController.isPlayingSong());
        // The banner must be attached directly to the main_activity layout.
        assertSame(activity.findViewById(R.id.main_activity), Host.adsController.getBannerAdView().getParent());

        activity.findViewById(R.id.play).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorldSelect.class.getName(), next.getComponent().getClassName());
        // WorldSelect receives the screen size, taken from the display metrics, as extras.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, next.getIntExtra("screenWidth", 0));
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, next.getIntExtra("screenHeight", 0));
    }

    /**
     * Once the menu is closed, the host destroys the music service that nothing binds any more.
     */
    @Test
    public void closingTheMenuReleasesTheMusic()
    {
        Host.prepare();
        ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The song's MediaPlayer is reached by reflection, through the currentPlayer field of the
        // first entry in MusicController's static tracks array.
        MediaPlayer song = ReflectionHelpers.getField(((Object[]) ReflectionHelpers.getStaticField(MusicController.class, "tracks"))[0], "currentPlayer");
        assertTrue(song.isPlaying());

        menu.pause().stop().destroy();
        // Called by hand after the activity's destroy; END is the state Robolectric's shadow
        // reports once a MediaPlayer is released.
        Host.musicController.onDestroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(song).getState());
    }
}
