/*
 * Plays a short burst of four square particles around an emitter point, two sliding left and two
 * right by 3 px on each update call. A java.util.Timer fires once after 200 ms on its own thread,
 * swaps in an empty particle array, marks the effect done and cancels itself. The volatile fields
 * carry that change to the thread calling update and getParticles.
 */
package com.ellerex.puzzlegame.models;

import android.graphics.Paint;

import java.util.Timer;
import java.util.TimerTask;

public class KeyParticleFX {

    public Paint keyPaint;
    private volatile KeyParticle[] particles;
    private volatile boolean isDonePlaying = false;
    private boolean shouldFlash = true;

    public static class KeyParticle {
        float xPos;
        float yPos;
        float size; // size is sizeX and sizeY since it's a square
        float speed;
        int xDirection;

        public KeyParticle(float xPos, float yPos, float size, int xDirection) {
            this.speed = 3f;
            this.xPos = xPos;
            this.yPos = yPos;
            this.size = size;
            this.xDirection = xDirection;
        }

        public void update() {
            xPos += (speed * xDirection);
        }

        public float getPosX() {
            return xPos;
        }

        public float getPosY() {
            return yPos;
        }

        public float getSize() {
            return size;
        }
    }

    public void update() {
        // The enhanced for reads particles once, so if the timer swaps in the empty array
        // mid-pass, the current pass still finishes on the old array.
        for (KeyParticle particle : particles) {
            particle.update();
        }
    }

    public KeyParticleFX(float emitterPosX, float emitterPosY, float playerSize, Paint keyPaint) {
        this.keyPaint = keyPaint;

        initParticles(emitterPosX, emitterPosY, playerSize);

        Timer timer = new Timer();

        TimerTask particleFXTimer = new TimerTask() {
            public void run() {
                particles = new KeyParticle[] {};
                isDonePlaying = true;

                timer.cancel();
            }
        };

        timer.schedule(particleFXTimer, 200);
    }

    private void initParticles(float emitterPosX, float emitterPosY, float playerSize) {
        // With playerSize 80 the squares are 20 wide, the left pair starts at emitterX + 10 and
        // the right pair at emitterX + 30, on rows emitterY and emitterY + 40.
        float particleSize = playerSize/4;

        particles = new KeyParticle[] {
                new KeyParticle(emitterPosX + particleSize - 10, emitterPosY,
                        particleSize, -1),
                new KeyParticle(emitterPosX + particleSize - 10, emitterPosY + playerSize/2,
                        particleSize, -1),
                new KeyParticle(emitterPosX + particleSize + 10, emitterPosY,
                        particleSize, 1),
                new KeyParticle(emitterPosX + particleSize + 10, emitterPosY + playerSize/2,
                        particleSize, 1)
        };
    }

    public KeyParticle[] getParticles() {
        return particles;
    }

    public Paint getKeyPaint() {
        return keyPaint;
    }

    public boolean isDonePlaying() {
        return isDonePlaying;
    }

    /**
     * Flips on every call and starts true, so the first call returns false and later calls
     * alternate.
     */
    public boolean shouldFlash() {
        shouldFlash = !shouldFlash;
        return shouldFlash;
    }

}
