/*
 * Gives the game one entry point for level data. Layout requests go to LevelGenerator, while
 * progress, star counts and solutions go to JSONReader, and both are built in the constructor.
 * initLevel generates a level and stores it, and getCurrentLevelData returns that stored result,
 * so it is null until initLevel has been called.
 */
package com.ellerex.puzzlegame.level_generation;

import android.content.Context;

import com.ellerex.puzzlegame.models.GeneratedLevelData;

import java.io.IOException;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class LevelController
{
    private LevelGenerator levelGenerator;
    private GeneratedLevelData currentLevelData;
    private JSONReader jsonReader;

    public LevelController(Context context, int screenWidth, int screenHeight) throws XmlPullParserException, IOException, JSONException
    {
        levelGenerator = new LevelGenerator(context, screenWidth, screenHeight);
        jsonReader = new JSONReader(context);
    }

    public void initLevel(int world, int level)
    {
        currentLevelData = levelGenerator.initLevel(world, level);
    }

    public void markLevelAsBeaten(int world, int beatenLevel, int newStarCount, int currentMaxLevelCount) throws JSONException
    {
        // All four values are passed unchanged to JSONReader, which commits the progress before
        // returning.
        jsonReader.markLevelAsBeaten(world, beatenLevel, newStarCount, currentMaxLevelCount);
    }

    public GeneratedLevelData getCurrentLevelData()
    {
        return currentLevelData;
    }

    public int getStarCountInCurrentWorld(int currentWorld) throws JSONException
    {
        return jsonReader.getStarCountForWorld(currentWorld);
    }

    /**
     * Returns null when the stored solution JSON cannot be read, so callers must handle a missing
     * solution.
     */
    public LevelSolution getLevelSolution(int world, int level)
    {
        char[] levelSolution;
        try
        {
            levelSolution = jsonReader.getLevelSolution(world, level);

            return new LevelSolution(levelSolution);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return null;
    }
}
