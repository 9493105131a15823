/*
 * Holds a volume bar's position, volume value and active flag. All four are fixed at construction
 * and exposed only through getters, with no range checks or drawing here.
 */
package com.ellerex.puzzlegame.dynamic_view_models;

public class SettingsVolumeBar {
    private int posX;
    private int posY;
    private int volumeValue;
    private boolean isActive;

    public SettingsVolumeBar(int posX, int posY, int volumeValue, boolean isActive) {
        this.posX = posX;
        this.posY = posY;
        this.volumeValue = volumeValue;
        this.isActive = isActive;
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    public int getVolumeValue() {
        return volumeValue;
    }

    public boolean isActive() {
        return isActive;
    }
}
