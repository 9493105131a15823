/*
 * Maps each sound effect to a slot in SfxController's soundIds array and, through getValue, to the
 * index that playSound takes. The values run from 0 to 28 without gaps, and the array holds 30
 * slots, so a new entry needs a value below 30 and a matching load call.
 */
package com.ellerex.puzzlegame.audio;

public enum SfxNames
{
    LEVEL_FLIP(0),
    PLAYER_LAND(1),
    COLLECT_COIN(2),
    GET_STAR(3),
    START_FALLING(4),
    THREE_STAR_IMPACT(5),
    MISS_STAR(6),
    MENU_BLIP(7),
    REACHED_GOAL(8),
    SWITCH_FLIP(9),
    SWITCH_ELECTRICITY(10),
    ELECTRICITY_BEEP(11),
    FADER_FLIP(12),
    PRE_LEVEL_BLING(13),
    FLIPPER_FLIP(14),
    STAR_COUNT(15),
    PHYS_BLOCK_LANDING(16),
    PHYS_BLOCK_LAND_ON_PLAYER(17),
    KEY_PICKUP(18),
    LOCK_OPEN(19),
    SPEED_CHARGE(20),
    SPEED_SHOOT(21),
    SPEED_IMPACT(22),
    BREAKABLE_SMASH(23),
    BREAKABLE_SHAKE(24),
    BOMB_EXPLOSION(25),
    BOMB_CHARGE(26),
    BUTTON_PRESS(27),
    BUTTON_DEPRESS(28);

    private final int value;

    SfxNames(int _value)
    {
        value = _value;
    }

    public int getValue()
    {
        return value;
    }
}
