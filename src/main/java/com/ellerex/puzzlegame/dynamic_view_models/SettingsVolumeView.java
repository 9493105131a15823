/*
 * Builds, once at construction, a row of evenly spaced volume bars whose first currentVolume
 * entries are marked filled, and exposes them with the view's position and trimmed width.
 */
package com.ellerex.puzzlegame.dynamic_view_models;

import java.util.ArrayList;

public class SettingsVolumeView
{
    private ArrayList<SettingsVolumeBar> volumeBars;
    private int posX;
    private int posY;
    private int currentVolume;
    private int maxVolumeViewWidth;

    public SettingsVolumeView(int posX, int posY, int currentVolume, int volumeSpliceCount, int maxVolumeViewWidth)
    {
        this.posX = posX;
        this.posY = posY;
        // Assigned before initVolumeBars because its loop reads this value to choose which bars
        // are filled.
        this.currentVolume = currentVolume;
        initVolumeBars(volumeSpliceCount, maxVolumeViewWidth);
    }

    private void initVolumeBars(int volumeSpliceCount, int maxVolumeViewWidth)
    {
        volumeBars = new ArrayList<>();
        this.maxVolumeViewWidth = maxVolumeViewWidth - (maxVolumeViewWidth / 6) * 2;
        // A width of 600 trims to 600 - 100 * 2 = 400; with 10 bars, space is 40, so bars sit at
        // posX, posX + 40 and so on. A bar count of zero throws ArithmeticException here.
        int space = this.maxVolumeViewWidth / volumeSpliceCount;
        for (int i = 0; i < volumeSpliceCount; i++)
        {
            boolean isSpliceFilledToVolume = i <= currentVolume - 1;
            int barPosX = posX + (space * i);
            volumeBars.add(new SettingsVolumeBar(barPosX, posY, i + 1, isSpliceFilledToVolume));
        }
    }

    public ArrayList<SettingsVolumeBar> getVolumeBars()
    {
        return volumeBars;
    }

    public int getPosX()
    {
        return posX;
    }

    public int getPosY()
    {
        return posY;
    }

    public int getMaxVolumeViewWidth()
    {
        return maxVolumeViewWidth;
    }
}
