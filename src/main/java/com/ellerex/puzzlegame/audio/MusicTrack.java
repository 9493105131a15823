/*
 * Loops one raw audio resource without gaps by alternating two MediaPlayers built from the same
 * resource. currentPlayer plays while nextPlayer is prepared. Once nextPlayer is ready, it is
 * chained with setNextMediaPlayer and the completion listener is installed. On completion, the
 * next player becomes current, a fresh next player is built, the finished one is released and the
 * stored volume is reapplied. An IOException while opening the resource is printed, and the track
 * is left partly set up.
 */
package com.ellerex.puzzlegame.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.io.IOException;

public class MusicTrack
{
    private Context context;
    private MediaPlayer currentPlayer;
    private MediaPlayer nextPlayer;
    private int songId;
    /**
     * Scaled volume from 0 to 1; it is applied to both players and reapplied after each swap.
     */
    private float volume;
    /**
     * One attribute set shared by every player this track creates, including those built on later
     * loops.
     */
    private final AudioAttributes audioAttrib;

    private MusicTrack(Context _context, int _songId, float _volume)
    {
        currentPlayer = null;
        nextPlayer = null;

        audioAttrib = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        context = _context;
        songId = _songId;
        volume = _volume;

        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(songId);
            currentPlayer = new MediaPlayer();
            currentPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            currentPlayer.setAudioAttributes(audioAttrib);
            // Preparation finishes in the background; the next player is built right after and
            // prepared in parallel.
            currentPlayer.prepareAsync();
            createNextMediaPlayerRaw();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static MusicTrack create(Context context, int songId, float volume)
    {
        return new MusicTrack(context, songId, volume);
    }

    /**
     * Opens a new descriptor on the resource for each call, because every loop iteration needs a
     * fresh MediaPlayer.
     */
    private void createNextMediaPlayerRaw()
    {
        AssetFileDescriptor afd = context.getResources().openRawResourceFd(songId);
        nextPlayer = new MediaPlayer();
        try {
            nextPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            nextPlayer.setAudioAttributes(audioAttrib);
            nextPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    // The chain is made only once nextPlayer has finished preparing. The null
                    // check covers a currentPlayer that was never created.
                    nextPlayer.seekTo(0);   // Prep for next song
                    if (currentPlayer != null) {
                        // The platform starts nextPlayer as soon as currentPlayer ends, and that
                        // hand-off is what makes the loop gapless.
                        currentPlayer.setNextMediaPlayer(nextPlayer);
                        currentPlayer.setOnCompletionListener(onCompletionListener);
                    }
                }
            });
            nextPlayer.prepareAsync();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() throws IllegalStateException
    {
        if (currentPlayer != null)
            return currentPlayer.isPlaying();
        return false;
    }

    public void play() throws IllegalStateException
    {
        if (currentPlayer != null)
            currentPlayer.start();
    }

    public void stop() throws IllegalStateException
    {
        if (currentPlayer != null && currentPlayer.isPlaying())
            currentPlayer.stop();
    }

    public void pause() throws IllegalStateException
    {
        if (currentPlayer != null && currentPlayer.isPlaying())
            currentPlayer.pause();
    }

    public void release()
    {
        if (currentPlayer != null)
            currentPlayer.release();
        if (nextPlayer != null)
            nextPlayer.release();
    }

    /**
     * MusicController.stopMusic calls this after stop so that play can start the same player
     * again.
     */
    public void prepareAsync()
    {
        if (currentPlayer != null)
            currentPlayer.prepareAsync();
    }

    private void setVolume()
    {
        currentPlayer.setVolume(volume, volume);
        nextPlayer.setVolume(volume, volume);
    }

    /**
     * The value is kept so that the onCompletion swap can apply it to the newly created players.
     */
    public void setNewVolume(float _volume)
    {
        volume = _volume;
        currentPlayer.setVolume(volume, volume);
        nextPlayer.setVolume(volume, volume);
    }

    private final MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mp)
        {
            // The swap must happen first: createNextMediaPlayerRaw overwrites nextPlayer, and its
            // onPrepared then chains the new player to this currentPlayer.
            currentPlayer = nextPlayer;
            createNextMediaPlayerRaw();
            // mp is the player that just finished; it is released only after the reference has
            // moved on.
            mp.release();
            // The new next player gets its volume here, before its asynchronous preparation
            // completes.
            setVolume();
        }
    };
}
