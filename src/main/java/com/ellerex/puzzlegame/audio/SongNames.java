/*
 * Slots in MusicController's tracks array. The values skip 4 and 5, and those slots stay empty.
 */
package com.ellerex.puzzlegame.audio;

public enum SongNames
{
    MAIN_MENU_1(0),
    WORLD_01(1),
    WORLD_03(2),
    WORLD_05(3),
    POST_WORLD_MUSIC(6);

    private final int value;

    SongNames(int _value)
    {
        value = _value;
    }

    public int getValue()
    {
        return value;
    }
}
