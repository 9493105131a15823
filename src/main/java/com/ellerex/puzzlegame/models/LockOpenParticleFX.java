/*
 * Runs a short six-particle burst above a lock and ends it on a timer. The constructor lays out
 * the particles and starts a one-shot 200 ms timer. A frame loop calls update and getParticles
 * until that timer, on its own thread, swaps in an empty array and sets isDonePlaying. Each
 * OpenParticle moves 20 units per update, rising and drifting sideways until it reaches its
 * limits, then falling with no lower limit.
 */
package com.ellerex.puzzlegame.models;

import android.graphics.Paint;

import java.util.Timer;
import java.util.TimerTask;

public class LockOpenParticleFX {

    /**
     * The timer thread writes this and the frame loop reads it, so it is volatile. The timer swaps
     * in a new array rather than changing this one, so a loop in update that already holds the old
     * array finishes over it.
     */
    private volatile OpenParticle[] particles;
    private volatile boolean isDonePlaying = false;
    private Paint lockPaint;

    public LockOpenParticleFX(float lockPosX, float lockPosY, float lockSizeX, Paint lockPaint) {
        this.lockPaint = lockPaint;

        initParticles(lockPosX, lockPosY, lockSizeX);

        // The Timer gets its own thread. The task cancels the Timer after its single run.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // An empty array rather than null lets update and getParticles keep working after
                // the effect ends.
                particles = new OpenParticle[0];
                isDonePlaying = true;
                timer.cancel();
            }
        }, 200);
    }

    /**
     * All particles start 20 above lockPosY, in two rows a quarter of lockSizeX apart. For
     * lockPosX 100, lockPosY 200 and lockSizeX 80, particle 0 is at (100,180), particle 2 at
     * (160,180) and particle 3 at (120,200), each of size 20.
     */
    private void initParticles(float lockPosX, float lockPosY, float lockSizeX) {
        OpenParticle[] particles = new OpenParticle[6];
        particles[0] = new OpenParticle(lockPosX, lockPosY - 20, lockSizeX / 4, -1, 4, 2);
        particles[1] = new OpenParticle(lockPosX + lockSizeX / 4, lockPosY - 20, lockSizeX / 4, -1, 2, 2);
        particles[2] = new OpenParticle(lockPosX + lockSizeX - lockSizeX / 4, lockPosY - 20, lockSizeX / 4, 1, 4, 2);
        particles[3] = new OpenParticle(lockPosX + lockSizeX / 4, lockPosY - 20 + lockSizeX / 4, lockSizeX / 4, -1, 2, 3);
        particles[4] = new OpenParticle(lockPosX + lockSizeX - lockSizeX / 4, lockPosY - 20 + lockSizeX / 4, lockSizeX / 4, 1, 3, 3);
        particles[5] = new OpenParticle(lockPosX, lockPosY - 20 + lockSizeX / 4, lockSizeX / 4, -1, 2, 2);
        this.particles = particles;
    }

    public void update() {
        for(OpenParticle p : particles) {
            p.update();
        }
    }

    public OpenParticle[] getParticles() {
        return particles;
    }

    public Paint getLockPaint() {
        return lockPaint;
    }

    public boolean isDonePlaying() {
        return isDonePlaying;
    }

    public static class OpenParticle {

        private float posX, posY;
        private float speed = 20;
        private int xDirection, yDirection = -1;
        private float size;
        private float xBounds;
        private float yBounds;

        public OpenParticle(float posX, float posY, float size, int xDirection, float xBoundsSpeed, float yBoundsSpeed) {
            this.posX = posX;
            this.posY = posY;
            this.size = size;
            this.xDirection = xDirection;
            // The sideways travel is a whole number of 20-unit steps. For example, posX 100,
            // xDirection -1 and xBoundsSpeed 4 give 20, which is reached after four updates.
            this.xBounds = posX + xDirection * speed * xBoundsSpeed;
            // yDirection starts at -1, so yBounds lies above the start. For example, yBoundsSpeed
            // 2 gives posY - 40. The particle moves up 20 per update until it reaches yBounds,
            // then turns downward.
            this.yBounds = posY + yDirection * speed * yBoundsSpeed;
        }

        /**
         * The particle moves before the bounds are checked. Once yDirection turns to 1 nothing
         * sets it back, so the particle keeps falling. When xDirection reaches 0, sideways motion
         * stops for good.
         */
        public void update() {
            posX += xDirection * speed;
            posY += yDirection * speed;
            if(posY <= yBounds) yDirection = 1;
            if(xDirection == 1) {
                if(posX >= xBounds) xDirection = 0;
            }
            else if(xDirection == -1) {
                if(posX <= xBounds) xDirection = 0;
            }
        }

        public float getPosX() {
            return posX;
        }

        public float getPosY() {
            return posY;
        }

        public float getSize() {
            return size;
        }

    }

}
