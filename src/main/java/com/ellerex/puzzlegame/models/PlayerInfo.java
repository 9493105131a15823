/*
 * Holds one player's drawing state: position, sizes, paints, face, particles, bomb countdown and
 * effect flags. The constructor sets it all in one step, and callers then read or write the public
 * fields directly.
 */
package com.ellerex.puzzlegame.models;

import android.graphics.Paint;

import com.ellerex.puzzlegame.player.PlayerFace;
import com.ellerex.puzzlegame.player.PlayerParticles;

public class PlayerInfo {

    public float posX, posY;
    public float sizeX, sizeY;
    public float bombCountDownSize;
    public PlayerFace face;
    public Paint bodyPaint;
    public Paint facePaint;
    public Paint sweatPaint;
    public PlayerParticles particles;
    public int bombCountDown;
    public boolean disableFallingParticleFX;
    public boolean isGettingSpeedBoost;
    public boolean hasBomb;

    /**
     * The Paint, face and particle objects are stored as the given references, so changes the
     * caller makes through them show here too.
     */
    public PlayerInfo(float posX, float posY, float sizeX, float sizeY, float bombCountDownSize, Paint bodyPaint,
                      Paint facePaint, PlayerFace face, PlayerParticles particles, int bombCountDown,
                      boolean disableFallingParticleFX, boolean isGettingSpeedBoost, boolean hasBomb) {
        this.posX = posX;
        this.posY = posY;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.bombCountDownSize = bombCountDownSize;
        this.face = face;
        this.bodyPaint = bodyPaint;
        this.facePaint = facePaint;
        this.particles = particles;
        this.bombCountDown = bombCountDown;
        this.disableFallingParticleFX = disableFallingParticleFX;
        this.isGettingSpeedBoost = isGettingSpeedBoost;
        this.hasBomb = hasBomb;
    }

}
