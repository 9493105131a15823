/*
 * Loads every sound effect into one SoundPool when constructed and plays them by SfxNames index.
 * The volume comes from shared preferences. The constructor loads the sounds, then reads the saved
 * volume. playSound scales the stored 0..10 volume to 0..1 on each call, so changes take effect on
 * the next sound. setSfxVolume stores the new level, plays a menu blip at that level and persists
 * it under the preferences file that MusicController also uses.
 */
package com.ellerex.puzzlegame.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.ellerex.puzzlegame.R;

public class SfxController
{
    private final AudioAttributes audioAttrib;
    /**
     * One pool holds every effect; it is built once and never released in this class.
     */
    private final SoundPool sp;
    /**
     * Maps SfxNames values to the ids that SoundPool.load returned.
     */
    private final int[] soundIds;

    private final int MAX_VOLUME = 10;
    private int currentSfxVolume;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor prefEditor;

    public SfxController(Context context)
    {
        audioAttrib = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        sp = new SoundPool.Builder()
                .setAudioAttributes(audioAttrib)
                .setMaxStreams(10)
                .build();
        // Thirty slots cover the SfxNames values 0 to 28, leaving one slot spare.
        soundIds = new int[30];
        initSfx(context);
        initVolume(context);
    }

    // Initializes the sound effects
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private void initSfx(Context context)
    {
        // load returns an id right away while decoding continues in the background; the 1 is the
        // load priority.
        soundIds[SfxNames.LEVEL_FLIP.getValue()] = sp.load(context, R.raw.sfx_level_flip, 1);
        soundIds[SfxNames.PLAYER_LAND.getValue()] = sp.load(context, R.raw.sfx_player_land, 1);
        soundIds[SfxNames.COLLECT_COIN.getValue()] = sp.load(context, R.raw.sfx_collect_coin, 1);
        soundIds[SfxNames.GET_STAR.getValue()] = sp.load(context, R.raw.sfx_star_get, 1);
        soundIds[SfxNames.START_FALLING.getValue()] = sp.load(context, R.raw.sfx_start_falling, 1);
        soundIds[SfxNames.THREE_STAR_IMPACT.getValue()] = sp.load(context, R.raw.sfx_three_star_impact, 1);
        soundIds[SfxNames.MISS_STAR.getValue()] = sp.load(context, R.raw.sfx_miss_star, 1);
        soundIds[SfxNames.MENU_BLIP.getValue()] = sp.load(context, R.raw.sfx_menu_blip, 1);
        soundIds[SfxNames.REACHED_GOAL.getValue()] = sp.load(context, R.raw.sfx_reached_goal, 1);
        soundIds[SfxNames.SWITCH_FLIP.getValue()] = sp.load(context, R.raw.sfx_switch_flip, 1);
        soundIds[SfxNames.SWITCH_ELECTRICITY.getValue()] = sp.load(context, R.raw.sfx_switch_electricity, 1);
        soundIds[SfxNames.ELECTRICITY_BEEP.getValue()] = sp.load(context, R.raw.sfx_electricity_beep, 1);
        soundIds[SfxNames.FADER_FLIP.getValue()] = sp.load(context, R.raw.sfx_fader_flip, 1);
        soundIds[SfxNames.PRE_LEVEL_BLING.getValue()] = sp.load(context, R.raw.sfx_pre_level_bling, 1);
        soundIds[SfxNames.FLIPPER_FLIP.getValue()] = sp.load(context, R.raw.sfx_flipper_flip, 1);
        soundIds[SfxNames.STAR_COUNT.getValue()] = sp.load(context, R.raw.sfx_star_count, 1);
        soundIds[SfxNames.PHYS_BLOCK_LANDING.getValue()] = sp.load(context, R.raw.sfx_phys_block_land, 1);
        soundIds[SfxNames.PHYS_BLOCK_LAND_ON_PLAYER.getValue()] = sp.load(context, R.raw.sfx_phys_block_land_on_player, 1);
        soundIds[SfxNames.KEY_PICKUP.getValue()] = sp.load(context, R.raw.sfx_key_pickup, 1);
        soundIds[SfxNames.LOCK_OPEN.getValue()] = sp.load(context, R.raw.sfx_lock_open, 1);
        soundIds[SfxNames.SPEED_CHARGE.getValue()] = sp.load(context, R.raw.sfx_speed_charge, 1);
        soundIds[SfxNames.SPEED_SHOOT.getValue()] = sp.load(context, R.raw.sfx_speed_shoot, 1);
        soundIds[SfxNames.SPEED_IMPACT.getValue()] = sp.load(context, R.raw.sfx_speed_impact, 1);
        soundIds[SfxNames.BREAKABLE_SMASH.getValue()] = sp.load(context, R.raw.sfx_breakable_smash, 1);
        soundIds[SfxNames.BREAKABLE_SHAKE.getValue()] = sp.load(context, R.raw.sfx_breakable_shake, 1);
        soundIds[SfxNames.BOMB_EXPLOSION.getValue()] = sp.load(context, R.raw.sfx_bomb_explosion, 1);
        soundIds[SfxNames.BOMB_CHARGE.getValue()] = sp.load(context, R.raw.sfx_bomb_charge, 1);
        soundIds[SfxNames.BUTTON_PRESS.getValue()] = sp.load(context, R.raw.sfx_button_press, 1);
        soundIds[SfxNames.BUTTON_DEPRESS.getValue()] = sp.load(context, R.raw.sfx_button_depress, 1);
    }

    private void initVolume(Context context)
    {
        sharedPref = context.getSharedPreferences("com.ellerex.player_settings", Context.MODE_PRIVATE);
        // Uses the same default as music: MAX_VOLUME / 2 = 5.
        currentSfxVolume = sharedPref.getInt("current_sfx_volume", MAX_VOLUME / 2);
        prefEditor = sharedPref.edit();
    }

    // Plays a sound effect
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public void playSound(int sfx)
    {
        // Computed on every call. For example, a volume of 3 plays at 0.3 on both channels.
        float volume = (float) currentSfxVolume / MAX_VOLUME;
        // The arguments are left and right volume, priority 1, loop 0 (play once) and rate 1
        // (normal speed).
        sp.play(soundIds[sfx], volume, volume, 1, 0,1);
    }

    public void setSfxVolume(int volume)
    {
        currentSfxVolume = volume;
        // The blip plays at the new level before it is saved, so the player hears the change right
        // away.
        playSound(SfxNames.MENU_BLIP.getValue());
        prefEditor.putInt("current_sfx_volume", volume);
        // Uses the same synchronous commit as the music setting, under a separate key.
        prefEditor.commit();
    }

    public int getCurrentSfxVolume()
    {
        return currentSfxVolume;
    }
}
