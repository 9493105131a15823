/*
 * An Android service that plays looping background songs and one-shot jingles and holds the shared
 * music volume. onCreate reads the saved volume from shared preferences, then builds one
 * MusicTrack per song and a MediaPlayer per jingle in static arrays indexed by the SongNames and
 * JingleNames values. After building them it stops every track and applies the volume. The volume
 * is an int from 0 to MAX_VOLUME, mapped to 0..1 for the players. setMusicVolume persists its
 * value, while setTempMusicVolume only changes it and flips the temporary-mute flag.
 * getBackupVolume reads the persisted value back.
 */
package com.ellerex.puzzlegame.audio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.ellerex.puzzlegame.R;

public class MusicController extends Service
{
    private static MusicController instance;

    /**
     * Ten slots each, indexed by enum values. SongNames uses 0, 1, 2, 3 and 6, and JingleNames
     * uses 0; the other slots stay null, and every loop skips null.
     */
    private static MusicTrack tracks[] = new MusicTrack[10];
    private static MediaPlayer jingles[] = new MediaPlayer[10];

    /**
     * Scale for the stored volume. With the default of MAX_VOLUME / 2 = 5, the players get 5 / 10
     * = 0.5.
     */
    private final int MAX_VOLUME = 10;
    private int currentMusicVolume;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor prefEditor;
    IBinder binder = new LocalBinder();

    private boolean isPlayingSong;
    private boolean isTemporarilyMuted;

    public MusicController()
    {
        isPlayingSong = false;
        isTemporarilyMuted = false;
    }

    /**
     * The context argument is not stored or used; this constructor sets the same flags as the
     * no-argument one.
     */
    public MusicController(Context context)
    {
        isPlayingSong = false;
        isTemporarilyMuted = false;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;

        // initVolume must come first, because initMusic passes currentMusicVolume to every track
        // it creates.
        initVolume();
        initMusic();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Releases every player; a later onCreate loads them anew.
     */
    @Override
    public void onDestroy()
    {
        for (MusicTrack t : tracks)
            if (t != null)
                t.release();
        for (MediaPlayer j : jingles)
            if (j != null)
                j.release();
        instance = null;
    }

    @Override
    public void onLowMemory()
    {

    }

    private void initMusic()
    {
        // create is static, so the call runs even while the slot is still null. It receives the
        // raw int (for example 5.0f), and setNewVolumeForAllSongs below replaces that with the
        // scaled value.
        tracks[SongNames.MAIN_MENU_1.getValue()] = tracks[SongNames.MAIN_MENU_1.getValue()].create(this, R.raw.music_main_menu_1, currentMusicVolume);
        tracks[SongNames.WORLD_01.getValue()] = tracks[SongNames.WORLD_01.getValue()].create(this, R.raw.music_world_01, currentMusicVolume);
        tracks[SongNames.WORLD_03.getValue()] = tracks[SongNames.WORLD_03.getValue()].create(this, R.raw.music_world_03, currentMusicVolume);
        tracks[SongNames.WORLD_05.getValue()] = tracks[SongNames.WORLD_05.getValue()].create(this, R.raw.music_world_05, currentMusicVolume);
        tracks[SongNames.POST_WORLD_MUSIC.getValue()] = tracks[SongNames.POST_WORLD_MUSIC.getValue()].create(this, R.raw.music_post_world_muzak, currentMusicVolume);
        // Jingles are plain MediaPlayers with no looping chain. MediaPlayer.create prepares them
        // synchronously.
        jingles[JingleNames.POST_WORLD_FANFARE.getValue()] = MediaPlayer.create(this, R.raw.music_post_world_fanfare);
        stopAllSongs();
        // This is where the players first get a volume scaled to 0..1.
        setNewVolumeForAllSongs();
    }

    private void initVolume()
    {
        sharedPref =  this.getSharedPreferences("com.ellerex.player_settings", Context.MODE_PRIVATE);
        // Falls back to MAX_VOLUME / 2 = 5 when no volume has been saved yet.
        currentMusicVolume = sharedPref.getInt("current_music_volume", MAX_VOLUME / 2);
        prefEditor = sharedPref.edit();
    }

    /**
     * isSong picks the tracks array over the jingles array; songToPlay must index a non-null slot
     * of the chosen array.
     */
    public void playMusic(int songToPlay, boolean isSong, boolean fromTitleScreen)
    {
        if (isSong) {
            tracks[songToPlay].play();
            isPlayingSong = true;
        }
        else {
            jingles[songToPlay].start();
        }
    }

    public void stopMusic(int songToStop)
    {
        // Unused slots, such as 4 or 5, return quietly.
        if (tracks[songToStop] == null)
            return;
        if (tracks[songToStop].isPlaying()) {
            tracks[songToStop].stop();
            // After stop, a MediaPlayer must be prepared again before it can start, so this
            // readies the track for the next playMusic.
            tracks[songToStop].prepareAsync();
            isPlayingSong = false;
        }
    }

    public void setMusicVolume(int volume)
    {
        currentMusicVolume = volume;
        setNewVolumeForAllSongs();
        prefEditor.putInt("current_music_volume", volume);
        // commit writes synchronously, so the new volume is on disk when this returns.
        prefEditor.commit();
    }

    /**
     * Used around ads. The value is not saved, so getBackupVolume still returns the persisted
     * volume.
     */
    public void setTempMusicVolume(int volume)
    {
        currentMusicVolume = volume;
        setNewVolumeForAllSongs();
        // The flag is true exactly when the last temporary volume was 0, and a positive volume
        // clears it.
        if (volume == 0 && !isTemporarilyMuted)
            isTemporarilyMuted = true;
        else if (volume > 0 && isTemporarilyMuted)
            isTemporarilyMuted = false;
    }

    private void stopAllSongs()
    {
        for (MusicTrack t : tracks)
            if (t != null)
                t.stop();
    }

    private void setNewVolumeForAllSongs()
    {
        // The cast makes the division floating point. For example, 7 gives 0.7, while integer
        // division would give 0.
        float volume = (float) currentMusicVolume / MAX_VOLUME;
        for (MusicTrack t : tracks)
            if (t != null)
                t.setNewVolume(volume);
        for (MediaPlayer j : jingles)
            if (j != null)
                j.setVolume(volume,volume);
    }

    public int getCurrentMusicVolume()
    {
        return currentMusicVolume;
    }

    public int getCurrentLevelSongId(int currentWorld)
    {
        // Worlds 1 and 3 map to slot 1, worlds 2 and 4 to slot 2, and worlds 5 and 6 to slot 3.
        // Any other world, including 0, gets the main-menu song in slot 0.
        switch(currentWorld) {
            case 1:
            case 3:
                return SongNames.WORLD_01.getValue();
            case 2:
            case 4:
                return SongNames.WORLD_03.getValue();
            case 5:
            case 6:
                return SongNames.WORLD_05.getValue();
            default:
                return SongNames.MAIN_MENU_1.getValue();
        }
    }

    public int getBackupVolume()
    {
        // Reads preferences, not currentMusicVolume, so a temporary mute does not affect it.
        return sharedPref.getInt("current_music_volume", MAX_VOLUME / 2);
    }

    public boolean isPlayingSong()
    {
        return isPlayingSong;
    }

    public boolean isTemporarilyMuted()
    {
        return isTemporarilyMuted;
    }

    public int getMaxVolume()
    {
        return MAX_VOLUME;
    }

    public static class LocalBinder extends Binder
    {
        /**
         * Returns null before onCreate runs and after onDestroy clears instance.
         */
        public static MusicController getServiceInstance()
        {
            return instance;
        }
    }
}
