/*
 * Holds the screen size given at construction and passes it to XMLReader with each world and level
 * request, so every generated level is laid out for the same dimensions.
 */
package com.ellerex.puzzlegame.level_generation;

import android.content.Context;

import com.ellerex.puzzlegame.models.GeneratedLevelData;

import org.xmlpull.v1.XmlPullParserException;

class LevelGenerator
{
    private XMLReader reader;

    private int screenHeight;
    private int screenWidth;

    LevelGenerator(Context context, int screenWidth, int screenHeight) throws XmlPullParserException
    {
        reader = new XMLReader(context);

        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    GeneratedLevelData initLevel(int world, int level)
    {
        return reader.readLevelXmlFile(world, level, screenWidth, screenHeight);
    }
}
