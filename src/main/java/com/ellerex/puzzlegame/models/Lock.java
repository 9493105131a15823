/*
 * Models a lock that opens once its keys are used or its buttons pressed, with one small
 * KeyIndicator square per outstanding key or button. incrementKeyCount or incrementButtonCount
 * raise the counts, and initKeyIndicators then builds the indicators. Each decrementKeyCount or
 * incrementButtonsPressed drops one indicator and starts a java.util.Timer that later clears the
 * flash state on its own thread, or opens the lock after 600 ms when none are left. setNewBlockPos
 * turns the lock and its indicators about a border corner.
 */
package com.ellerex.puzzlegame.models;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Lock {
    private final int id;
    private Vector2f position;
    private ArrayList<KeyIndicator> keyIndicators;
    private int currentKeyCount;
    private int buttonCount;
    private int buttonsPressed;
    /**
     * Written by timer threads and read by the caller's thread, hence volatile.
     */
    private volatile boolean shouldFlash;
    private volatile boolean isKeyBeingCollected;
    private boolean isBeingOpened;
    private volatile boolean isOpened;
    Paint lockPaint;
    private float sizeX;
    private float sizeY;

    public static class KeyIndicator {
        float posX;
        float posY;
        float size;

        public KeyIndicator(float posX, float posY, float size) {
            this.posX = posX;
            this.posY = posY;
            this.size = size;
        }

        public void setPosX(float newPosX) {
            this.posX = newPosX;
        }

        public void setPosY(float newPosY) {
            this.posY = newPosY;
        }

        public void setSize(float newSize) {
            this.size = newSize;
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

    public Lock(int id, Vector2f position) {
        currentKeyCount = 0;
        buttonCount = 0;
        buttonsPressed = 0;
        shouldFlash = false;
        isKeyBeingCollected = false;
        isBeingOpened = false;
        isOpened = false;
        this.id = id;
        this.position = position;
        sizeX = 80f;
        sizeY = 80f;
        lockPaint = new Paint();

        // Both counts are still 0 here, so the list starts empty; indicators appear only when
        // initKeyIndicators runs again after the counts are raised.
        initKeyIndicators();
    }

    public void initKeyIndicators() {
        keyIndicators = new ArrayList<>();
        // The key count wins when above zero; otherwise there is one indicator per unpressed
        // button.
        int keyCount = currentKeyCount > 0 ? currentKeyCount : buttonCount - buttonsPressed;
        // Indicators are 20 px at the 80 px default width and scale with sizeX. Indexes 0 and 1
        // fill the first row and every later index continues along a second row. For sizeX 80 at
        // (0, 0), the first row sits at x 20 and 40, y 20, and the second row at y 40.
        float sizePercentage = sizeX/80f;

        for (int i = 0; i < keyCount; i++) {
            // Make two rows if there's more than two keys
            if (i < 2) {
                keyIndicators.add(new KeyIndicator(position.getX() + sizeX/4 + (i * (20 * sizePercentage)),
                        position.getY() + sizeY/4,
                        20 * sizePercentage));
            } else {
                keyIndicators.add(new KeyIndicator(position.getX() + sizeX/4 + ((i - 2) * (20 * sizePercentage)),
                        position.getY() + sizeY/4 + (20 * sizePercentage),
                        20 * sizePercentage));
            }
        }
    }

    private void rotateIndicators(int direction, Vector2f borderMin, double sinTheta, double cosTheta) {
        for (int i = 0; i < keyIndicators.size(); i++) {
            float originalIndicatorPosX = keyIndicators.get(i).getPosX();
            float originalIndicatorPosY = keyIndicators.get(i).getPosY();

            double newXPos = cosTheta * (originalIndicatorPosX - borderMin.getX())
                    - (sinTheta * (originalIndicatorPosY - borderMin.getY())) + borderMin.getX();
            double newYPos = sinTheta * (originalIndicatorPosX - borderMin.getX())
                    + cosTheta * (originalIndicatorPosY - borderMin.getY()) + borderMin.getY();

            if (direction == 1) {
                // Same corner shift as for the lock itself, using each indicator's own size so its
                // top-left matches its rotated square.
                newXPos -= keyIndicators.get(i).getSize();
            } else if (direction == -1) {
                newYPos -= keyIndicators.get(i).getSize();
            }

            keyIndicators.get(i).setPosX((float)newXPos);
            keyIndicators.get(i).setPosY((float)newYPos);
        }
    }

    public void setColor(String hexColor) {
        lockPaint.setColor(Color.parseColor(hexColor));
    }

    // Set new block positions when changing levels/rooms
    public void setNewBlockPos(Vector2f borderMin, int direction) {
        double theta = direction * 90 * Math.PI / 180;
        double sinTheta = Math.sin(theta);
        double cosTheta = Math.cos(theta);

        // Transform the given coords to the player's proper rotation
        double newXPos = cosTheta * (position.getX() - borderMin.getX())
                - (sinTheta * (position.getY() - borderMin.getY())) + borderMin.getX();
        double newYPos = sinTheta * (position.getX() - borderMin.getX())
                + cosTheta * (position.getY() - borderMin.getY()) + borderMin.getY();

        // Keep player within borders if transforms run over border box
        if (direction == 1) {
            newXPos -= sizeX;
        } else if (direction == -1) {
            newYPos -= sizeY;
        }

        position = new Vector2f((float)newXPos, (float)newYPos);
        // Indicators reuse the sin and cos computed here, so they turn about the same borderMin by
        // the same angle as the lock.
        rotateIndicators(direction, borderMin, sinTheta, cosTheta);
    }

    public void incrementKeyCount() {
        // Only the count changes; the indicator list is rebuilt only by initKeyIndicators.
        currentKeyCount++;
    }

    public void incrementButtonCount() {
        buttonCount++;
    }

    public void decrementKeyCount() {
        currentKeyCount--;
        // Expects at least one indicator left, since remove(-1) on an empty list throws
        // IndexOutOfBoundsException; removing from the end empties the second row first.
        keyIndicators.remove(keyIndicators.size() - 1);
        isKeyBeingCollected = true;

        // The lock opens only when the count lands exactly on 0; otherwise a 300 ms timer ends the
        // flash.
        if (currentKeyCount == 0) {
            openLock();
        } else {
            setDisableKeyCollectionTimer();
        }
    }

    public void incrementButtonsPressed() {
        buttonsPressed++;
        keyIndicators.remove(keyIndicators.size() - 1);
        isKeyBeingCollected = true;

        // Uses >= so presses beyond buttonCount still open the lock.
        if (buttonsPressed >= buttonCount) {
            openLock();
        } else {
            setDisableKeyCollectionTimer();
        }
    }

    public void decrementButtonsPressed() {
        buttonsPressed--;
        // Rebuilds the whole list instead of adding one, so while currentKeyCount is above 0 the
        // list still shows keys; isBeingOpened, once set, is not cleared.
        initKeyIndicators();
    }

    private void openLock() {
        isBeingOpened = true;
        setOpenLockTimer();
    }

    private void setDisableKeyCollectionTimer() {
        // Each call makes a new Timer with its own thread, which cancels itself after its one task
        // runs.
        Timer timer = new Timer();

        TimerTask keyCollectionRunnable = new TimerTask() {
            public void run() {
                isKeyBeingCollected = false;
                shouldFlash = false;

                timer.cancel();
            }
        };

        timer.schedule(keyCollectionRunnable, 300);
    }

    private void setOpenLockTimer() {
        Timer timer = new Timer();

        TimerTask openLockRunnable = new TimerTask() {
            public void run() {
                isKeyBeingCollected = false;
                shouldFlash = false;
                isOpened = true;

                timer.cancel();
            }
        };

        // After 600 ms the flags end the flash and set isOpened; isBeingOpened stays true from
        // openLock onward.
        timer.schedule(openLockRunnable, 600);
    }

    public void setPosX(float newPos) {
        position = new Vector2f(newPos, position.getY());
    }

    public void setPosY(float newPos) {
        position = new Vector2f(position.getX(), newPos);
    }

    public void setSizeX(float newSizeX) {
        sizeX = newSizeX;
    }

    public void setSizeY(float newSizeY) {
        // Indicator sizes scale by the ratio of new to old height, so going from 80 to 40 halves a
        // 20 px indicator to 10. Their positions stay put, and a current sizeY of 0 makes the
        // ratio infinite or NaN.
        float sizePercentage = newSizeY/sizeY;
        sizeY = newSizeY;

        for (KeyIndicator keyIndicator : keyIndicators) {
            keyIndicator.setSize(keyIndicator.getSize() * sizePercentage);
        }
    }

    public Vector2f getPosition() {
        return position;
    }

    public ArrayList<KeyIndicator> getKeyIndicators() {
        return keyIndicators;
    }

    public Paint getLockPaint() {
        return lockPaint;
    }

    public float getSizeX() {
        return sizeX;
    }

    public float getSizeY() {
        return sizeY;
    }

    public int getId() {
        return id;
    }

    public boolean shouldFlash() {
        // Toggles on each call only during a collection window, so results alternate between
        // calls; once a timer clears both flags it keeps returning false.
        if (isKeyBeingCollected) {
            shouldFlash = !shouldFlash;
        }
        return shouldFlash;
    }

    public boolean isBeingOpened() {
        return isBeingOpened;
    }

    public boolean isOpened() {
        return isOpened;
    }

}
