/*
 * A single white landing particle that moves up for its first 150 ms, then down, with an optional
 * steady sideways drift on each update call.
 */
package com.ellerex.puzzlegame.player;

import android.graphics.Color;
import android.graphics.Paint;

import com.ellerex.puzzlegame.models.Vector2f;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerLandingParticle {

    private Vector2f position;

    private float speed;
    private float sizeX, sizeY;

    private int yDirection = -1;
    private int xDirection;

    private Paint landingParticlePaint = new Paint();

    public PlayerLandingParticle(Vector2f position, float speed, int xDirection, float fallingParticleSizeX, float fallingParticleSizeY) {

        this.position = position;
        this.xDirection = xDirection;
        this.speed = speed;

        sizeX = fallingParticleSizeX;
        sizeY = fallingParticleSizeY;

        landingParticlePaint.setColor(Color.WHITE);

        // After 150 ms a timer thread flips the direction to downward.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {

                yDirection = 1;

                cancel();
            }
        }, 150);

    }

    public void update() {

        float speed = this.speed;

        // While rising, the speed is fixed at 3 whatever was passed in. A particle created with
        // speed 6 moves up 3 per update, then down 6.
        if (yDirection == -1) speed = 3;

        if (xDirection == 0) {

            position = new Vector2f(position.getX(), position.getY() + (speed * yDirection));

        }
        else {

            // Drifts sideways by xDirection units each update. PlayerParticles passes −1, 0 or 1.
            position = new Vector2f(position.getX() + xDirection, position.getY() + (speed * yDirection));

        }

    }

    public Vector2f getPosition() {

        return position;

    }

    public float getSizeX() {

        return sizeX;

    }

    public float getSizeY() {

        return sizeY;

    }

    public Paint getLandingParticlePaint() {

        return landingParticlePaint;

    }

}
