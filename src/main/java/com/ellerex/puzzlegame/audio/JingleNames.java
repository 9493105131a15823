/*
 * Indexes into MusicController's jingles array; each value names an array slot.
 */
package com.ellerex.puzzlegame.audio;

public enum JingleNames
{
    POST_WORLD_FANFARE(0);

    private final int value;

    JingleNames(int _value)
    {
        value = _value;
    }

    public int getValue()
    {
        return value;
    }
}
