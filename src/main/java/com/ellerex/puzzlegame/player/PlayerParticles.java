/*
 * Keeps the state for two player effects: a vertical falling trail and a burst of five landing
 * particles. playFallingParticleEffect fixes the trail's start, and update moves its other end
 * with the player while isFalling is true. stopFallingParticleEffect sets how fast the trail
 * drains and clears the falling flags after 200 ms. While landing, update pulls the start toward
 * the current end until they meet and moves the landing particles. playLandingParticleEffect
 * creates the particles, and 350 ms later stopLandingParticleEffect replaces them with an empty
 * array. The renderer reads the positions and paints through the getters.
 */
package com.ellerex.puzzlegame.player;

import android.graphics.Color;
import android.graphics.Paint;

import com.ellerex.puzzlegame.models.Vector2f;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerParticles {

    /**
     * The current end follows the player 50 units above its y. The initial end is where the fall
     * began, and update later drains it.
     */
    private float currentFallingPosX, currentFallingPosY;
    private float initialFallingPosX, initialFallingPosY;

    /**
     * stopFallingParticleEffect sets this to 15% of the trail length. update sets it to 0 once the
     * trail has collapsed.
     */
    private float fallingParticleDisappearSpeed = 1f;
    private float fallingParticleSizeX, fallingParticleSizeY;

    /**
     * Only the width is scaled by setSizeX and exposed through a getter. As an int, it truncates
     * fractional scaling.
     */
    private int thinLineSizeX = 10, thinLineSizeY = 10;

    private Paint thinParticlePaint = new Paint();

    /**
     * Null until the first landing, then an empty array after each landing ends.
     */
    private PlayerLandingParticle[] landingParticles;

    /**
     * These flags are volatile because the Timer threads write them while the render thread reads
     * them.
     */
    private volatile boolean isFalling = false;
    private volatile boolean isLanding = false;
    private boolean isFallingDown = false;
    private volatile boolean isGettingSpeedBoost = false;

    public PlayerParticles() {

        thinParticlePaint.setColor(Color.WHITE);
        // Alpha 25 out of 255 draws the trail faintly.
        thinParticlePaint.setAlpha(25);

        fallingParticleSizeX = 20;
        fallingParticleSizeY = 20;

    }

    public synchronized void update(float playerPosX, float playerPosY, boolean disablePlayingFallingParticleFx) {

        if (isFalling == true) {

            currentFallingPosX = playerPosX;
            currentFallingPosY = playerPosY - 50;

        }

        // The trail and the landing particles are frozen while particle effects are disabled.
        if (isLanding == true && disablePlayingFallingParticleFx == false) {

            // The trail's far end moves toward the current end by the disappear speed each update
            // until it reaches it. It then snaps to it and stops, which collapses the trail.
            initialFallingPosY += isFallingDown ? fallingParticleDisappearSpeed : -fallingParticleDisappearSpeed;

            if (isFallingDown == true) {

                if (currentFallingPosY <= initialFallingPosY) {

                    initialFallingPosY = currentFallingPosY;

                    fallingParticleDisappearSpeed = 0f;

                }

            } else if (currentFallingPosY >= initialFallingPosY) {

                initialFallingPosY = currentFallingPosY;

                fallingParticleDisappearSpeed = 0f;

            }

            if (landingParticles != null) {

                for (int i = 0; i < landingParticles.length; i++) {

                    landingParticles[i].update();

                }

                if (isLanding == true) return;

                landingParticles = null;

            }

        }

    }

    public void playFallingParticleEffect(float playerPosX, float playerPosY, float sizeX) {

        initialFallingPosX = playerPosX;

        initialFallingPosY = playerPosY;

        isFalling = true;

    }

    public void forceResetFallingPosX() {

        initialFallingPosX = 0;
        initialFallingPosY = 0;

        currentFallingPosX = 0;
        currentFallingPosY = 0;

    }

    public void stopFallingParticleEffect() {

        if (currentFallingPosY > initialFallingPosY) {

            // Example: current 300 and initial 100 give a speed of 30 downward. update then moves
            // the start to 130, 160, and so on, and snaps it to 300 on the seventh update (310).
            fallingParticleDisappearSpeed = (currentFallingPosY - initialFallingPosY) * 0.15f;
            isFallingDown = true;

        } else {

            fallingParticleDisappearSpeed = (initialFallingPosY - currentFallingPosY) * 0.15f;
            isFallingDown = false;

        }

        // For 200 ms isFalling stays true, so update keeps moving the current end with the player.
        // The timer thread then clears the falling and speed-boost flags.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                isFalling = false;
                isGettingSpeedBoost = false;

                timer.cancel();

            }
        }, 200L);

    }

    public void playLandingParticleEffect(float posX, float posY, float sizeX) {

        // Starts the particles 5 units above the given y.
        posY -= 5;

        isLanding = true;

        // The middle three particles sit at the left edge, centre and right edge and move straight
        // up and down. The outer two start 3 units beyond each edge and drift outward by one unit
        // per update.
        landingParticles = new PlayerLandingParticle[]{

                new PlayerLandingParticle(new Vector2f(posX - 3, posY), 6f, -1, fallingParticleSizeX, fallingParticleSizeY),
                new PlayerLandingParticle(new Vector2f(posX, posY), 6f, 0, fallingParticleSizeX, fallingParticleSizeY),
                new PlayerLandingParticle(new Vector2f(posX + sizeX / 2, posY), 6f, 0, fallingParticleSizeX, fallingParticleSizeY),
                new PlayerLandingParticle(new Vector2f(posX + sizeX, posY), 6f, 0, fallingParticleSizeX, fallingParticleSizeY),
                new PlayerLandingParticle(new Vector2f(posX + sizeX + 3, posY), 6f, 1, fallingParticleSizeX, fallingParticleSizeY)

        };

        // The burst lasts 350 ms, then ends through the synchronized stop method on the timer
        // thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                stopLandingParticleEffect();
                timer.cancel();

            }
        }, 350L);

    }

    public synchronized void stopLandingParticleEffect() {

        // After this call the getter returns an empty array rather than null, and clearing
        // isLanding stops update from draining the trail.
        landingParticles = new PlayerLandingParticle[]{};

        isLanding = false;

    }

    public void setSizeX(float sizeX) {

        thinLineSizeX *= sizeX;

        // Scales the size given to landing particles created later. Particles already created keep
        // their size.
        fallingParticleSizeX *= sizeX;

    }

    public void setSizeY(float sizeY) {

        fallingParticleSizeY *= sizeY;

    }

    public void setIsGettingSpeedBoost() {

        isGettingSpeedBoost = true;

    }

    public Paint getThinParticlePaint() {

        return thinParticlePaint;

    }

    /**
     * Returns the live array, which is null before the first landing.
     */
    public PlayerLandingParticle[] getPlayerLandingParticles() {

        return landingParticles;

    }

    public float getInitialFallingPosX() {

        return initialFallingPosX;

    }

    public float getInitialFallingPosY() {

        return initialFallingPosY;

    }

    public float getCurrentFallingPosY() {

        return currentFallingPosY;

    }

    public int getThinLineSizeX() {

        return thinLineSizeX;

    }

    public boolean isFalling() {

        return isFalling;

    }

    public boolean isLanding() {

        return isLanding;

    }

    public boolean isGettingSpeedBoost() {

        return isGettingSpeedBoost;

    }

}
