/*
 * Stores the player's progress (which worlds are unlocked and the star count of each reached
 * level) and the level solutions as JSON text in SharedPreferences, and keeps the progress parsed
 * in memory as playerProgress. The constructor must run its steps in order: seed default progress
 * on first run, store any missing world solutions, then parse the stored progress. Reads of stars
 * and unlocked worlds go through playerProgress. Updates edit the arrays inside playerProgress in
 * place, write both strings back, commit, and then reparse. Solutions are not cached and are read
 * from preferences on each request.
 */
package com.ellerex.puzzlegame.level_generation;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONReader
{
    /**
     * Upper limit for unlockNextWorld; worlds above 25 are never added.
     */
    private final int WORLD_COUNT = 25;
    /**
     * Number of the last level in a world, and the base for the star thresholds in
     * getStarValueForWorlds.
     */
    private final int MAX_LEVEL_COUNT = 25;

    /**
     * Number of worlds whose solutions initSolutions stores and that debugUnlockAllWorlds unlocks.
     */
    private int currentWorldCount = 6;

    /**
     * Holds "unlocked_worlds", an array of world numbers, and "stars", an array of {"world",
     * "stars"} objects whose inner arrays list {"level", "star_count"} entries for reached levels.
     */
    private JSONObject playerProgress;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor prefEditor;

    public JSONReader(Context context) throws JSONException
    {
        sharedPreferences = context.getSharedPreferences("com.ellerex.player_progress", Context.MODE_PRIVATE);
        prefEditor = sharedPreferences.edit();

        // Only the "unlocked_worlds" key is checked to detect a first run, so default progress is
        // written when that key is missing.
        if (!sharedPreferences.contains("unlocked_worlds"))
            initPlayerProgress();

        try
        {
            initSolutions();
        }
        catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e)
        {
            e.printStackTrace();
        }

        // This must come after initPlayerProgress, because it parses the two strings that method
        // stores.
        playerProgress = new JSONObject(loadPlayerProgressJSON());
    }

    public ArrayList<Integer> getUnlockedWorlds() throws JSONException
    {
        JSONArray array = playerProgress.getJSONArray("unlocked_worlds");
        ArrayList<Integer> unlockedWorlds = new ArrayList<>();

        for (int i = 0; i < array.length(); i++)
            unlockedWorlds.add(array.getInt(i));

        return unlockedWorlds;
    }

    /**
     * Only keys 1 through the map size are summed, which assumes reached levels are numbered
     * consecutively from 1. For example, {1:3, 2:2, 3:0} has size 3 and gives 5.
     */
    public int getStarCountForWorld(int currentWorld) throws JSONException
    {
        Hashtable<Integer, Integer> levelsStarValues = getStarsInWorld(currentWorld);
        int count = 0;
        for (int i = 1; i <= levelsStarValues.size(); i++)
        {
            if (levelsStarValues.containsKey(i))
                count += levelsStarValues.get(i);
        }

        return count;
    }

    /**
     * With MAX_LEVEL_COUNT at 25, a world with 75 or more stars rates 3, one with 45 to 74 rates 2
     * (25 * 1.8 compared as a double), and any other rates 1.
     */
    public ArrayList<Integer> getStarValueForWorlds(ArrayList<Integer> unlockedWorldsPos) throws JSONException
    {
        ArrayList<Integer> worlds = new ArrayList<>();

        for (Integer worldPos : unlockedWorldsPos)
        {
            int total = getStarCountForWorld(worldPos);
            if (total >= MAX_LEVEL_COUNT * 3)
                worlds.add(3);
            else if (total >= MAX_LEVEL_COUNT * 1.8)
                worlds.add(2);
            else
                worlds.add(1);
        }

        return worlds;
    }

    public Hashtable<Integer, Integer> getStarsInWorld(int worldNumber) throws JSONException
    {
        Hashtable<Integer, Integer> levelStarCounts = new Hashtable<>();
        JSONArray currentWorld = getStarsArrayForWorld(worldNumber);

        // A world missing from the "stars" array gives an empty map, so its star count is 0.
        if (currentWorld == null)
        {
            return levelStarCounts;
        }

        for (int index = 0; index < currentWorld.length(); index++)
        {
            JSONObject currentLevel = currentWorld.getJSONObject(index);
            int levelNumber = getLevelNumberFromString(currentLevel);
            int starCount = currentLevel.getInt("star_count");

            levelStarCounts.put(levelNumber, starCount);
        }

        return levelStarCounts;
    }

    /**
     * Same parsing as getStarsInWorld, applied to an array the caller already holds.
     */
    private Hashtable<Integer, Integer> getStarsInWorldFromArray(JSONArray currentWorld) throws JSONException
    {
        Hashtable<Integer, Integer> levelStarCounts = new Hashtable<>();

        for (int index = 0; index < currentWorld.length(); index++)
        {
            JSONObject currentLevel = currentWorld.getJSONObject(index);
            int levelNumber = getLevelNumberFromString(currentLevel);
            int starCount = currentLevel.getInt("star_count");

            levelStarCounts.put(levelNumber, starCount);
        }

        return levelStarCounts;
    }

    /**
     * currentWorld and unlockedWorlds are the arrays held inside playerProgress, so editing them in
     * place also changes what stars.toString() writes out.
     */
    public void markLevelAsBeaten(int world, int beatenLevel, int newStarCount, int currentMaxLevelCount) throws JSONException
    {
        JSONArray stars = playerProgress.getJSONArray("stars");
        JSONArray currentWorld = getStarsArrayForWorld(world);
        JSONArray unlockedWorlds = playerProgress.getJSONArray("unlocked_worlds");

        Hashtable<Integer, Integer> currentStars = getStarsInWorldFromArray(currentWorld);
        int oldStarCountAtLevel = 0;

        // Only a level that already has an entry can be marked, which means it was unlocked
        // earlier. Other levels return without a change.
        if (!currentStars.containsKey(beatenLevel))
            return;

        oldStarCountAtLevel = currentStars.get(beatenLevel);

        // Storage is only touched when the result improves; a replay with equal or fewer stars
        // saves nothing.
        if (newStarCount > oldStarCountAtLevel)
        {
            replaceCurrentLevelStarCount(currentWorld, world, beatenLevel, newStarCount);

            // Levels 1 to 24 unlock the next level in the same world. Beating level 25 unlocks
            // level 1 of the next world instead.
            if (beatenLevel < MAX_LEVEL_COUNT)
            {
                if (!isLevelUnlocked(currentWorld, beatenLevel + 1))
                {
                    addNextLevelStarCount(currentWorld, world, beatenLevel + 1);
                }
            } else
            {
                if (!isWorldUnlocked(unlockedWorlds, world + 1))
                {
                    unlockNextWorld(unlockedWorlds, stars, world + 1);
                }
            }

            prefEditor.putString("unlocked_worlds", unlockedWorlds.toString());
            prefEditor.putString("stars", stars.toString());
            // commit writes synchronously; playerProgress is then rebuilt from the saved text so
            // memory and storage match.
            prefEditor.commit();

            // Rebuilding from the committed text keeps playerProgress identical to what is stored.
            playerProgress = new JSONObject(loadPlayerProgressJSON());
        }
    }

    private void updateStarsForCurrentWorld(JSONArray currentWorld, JSONArray stars, int world) throws JSONException
    {
        for (int i = 0; i < stars.length(); i++)
        {
            JSONObject levelObject = stars.getJSONObject(i);

            if (levelObject.getInt("world") == world)
            {
                stars.put(i, currentWorld);

                break;
            }
        }
    }

    private void replaceCurrentLevelStarCount(JSONArray currentWorld, int world, int beatenLevel, int newStarCount) throws JSONException
    {
        // Matches the full label, for example "2-5" for world 2 level 5, and updates only the
        // first match.
        for (int i = 0; i < currentWorld.length(); i++)
        {
            JSONObject levelObject = currentWorld.getJSONObject(i);

            if (levelObject.getString("level").equals(world + "-" + beatenLevel))
            {
                levelObject.put("star_count", newStarCount);
                break;
            }
        }
    }

    /**
     * Appends level unlockedLevel with 0 stars, labelled like "3-8".
     */
    private void addNextLevelStarCount(JSONArray currentWorld, int world, int unlockedLevel) throws JSONException
    {
        JSONObject nextLevel = new JSONObject();
        nextLevel.put("level", world + "-" + unlockedLevel);
        nextLevel.put("star_count", 0);

        currentWorld.put(nextLevel);
    }

    private void unlockNextWorld(JSONArray unlockedWorlds, JSONArray stars, int newWorld) throws JSONException
    {
        // Once world 25 is reached, asking for world 26 adds nothing.
        if (newWorld <= WORLD_COUNT)
        {
            JSONObject newWorldObject = new JSONObject();
            JSONArray newWorldJSON = new JSONArray();

            addNextLevelStarCount(newWorldJSON, newWorld, 1);

            newWorldObject.put("world", newWorld);
            newWorldObject.put("stars", newWorldJSON);

            stars.put(newWorldObject);
            unlockedWorlds.put(newWorld);
        }
    }

    /**
     * Adds the worlds 2 to currentWorldCount not yet unlocked, each with level 1 unlocked. These
     * are the live arrays inside playerProgress, so memory is updated as well as storage.
     */
    public void debugUnlockAllWorlds() throws JSONException
    {
        JSONArray stars = playerProgress.getJSONArray("stars");
        JSONArray unlockedWorlds = playerProgress.getJSONArray("unlocked_worlds");

        // Runs for worlds 2 through currentWorldCount inclusive, which is 2 to 6 with the default
        // value.
        for (int i = 2; i < currentWorldCount + 1; i++)
        {
            if (isWorldUnlocked(unlockedWorlds, i))
                continue;

            JSONObject newWorldObject = new JSONObject();
            JSONArray newWorldJSON = new JSONArray();

            try
            {
                addNextLevelStarCount(newWorldJSON, i, 1);

                newWorldObject.put("world", i);
                newWorldObject.put("stars", newWorldJSON);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            stars.put(newWorldObject);
            unlockedWorlds.put(i);
        }

        prefEditor.putString("unlocked_worlds", unlockedWorlds.toString());
        prefEditor.putString("stars", stars.toString());
        prefEditor.commit();
    }

    /**
     * The array returned is the one held inside playerProgress, so edits to it change the
     * in-memory progress. The result is null when the world has no entry.
     */
    private JSONArray getStarsArrayForWorld(int world) throws JSONException
    {
        JSONArray stars = playerProgress.getJSONArray("stars");

        for (int index = 0; index < stars.length(); index++)
        {
            JSONObject currentObject = stars.getJSONObject(index);
            if (currentObject.getInt("world") == world)
                return currentObject.getJSONArray("stars");
        }

        return null;
    }

    private String loadPlayerProgressJSON()
    {
        // The stored values are JSON array text. For example, "[1]" and "[{...}]" combine into
        // {"unlocked_worlds":[1], "stars":[{...}]}.
        return "{" + "\"unlocked_worlds\":" + sharedPreferences.getString("unlocked_worlds", null) + ", " + "\"stars\":" + sharedPreferences.getString("stars", null) + "}";
    }

    public char[] getLevelSolution(int world, int level) throws JSONException
    {
        String jsonString = sharedPreferences.getString("solutions_world_" + world, null);
        JSONObject solutionObject = new JSONObject(jsonString);
        // Looks up the object stored under the world number, takes the entry at index level - 1,
        // and reads its value under the level number. That value's text has its brackets removed
        // and is split on commas.
        String[] solutionParts = solutionObject.getJSONArray("" + world).getJSONObject(level - 1).get("" + level).toString().replace("[", "").replace("]", "").split(",");
        List<String> list = Arrays.asList(solutionParts);

        char[] moves = new char[list.size()];

        for (int i = 0; i < list.size(); i++)
        {
            // Pieces after a comma start with a space, so the second character is used for them.
            // For example, the text "[r, l]" gives 'r' and 'l'.
            char move = list.get(i).charAt(0);
            if (move == ' ')
                move = list.get(i).charAt(1);

            moves[i] = move;
        }

        return moves;
    }

    /**
     * Reads the number after the dash: "1-3" gives 3, "1-12" gives 12 and "10-1" gives 1.
     */
    private int getLevelNumberFromString(JSONObject currentLevel) throws JSONException
    {
        int levelNumber = 0;

        // A label of three characters or fewer, such as "4-7", has a one-digit world and a
        // one-digit level, so index 2 holds the level digit.
        if (currentLevel.getString("level").length() > 3)
        {
            StringBuilder levelNumberString = new StringBuilder(5);
            String level = currentLevel.getString("level");
            for (int i = level.indexOf('-') + 1; i < level.length(); i++)
            {
                levelNumberString.append(level.charAt(i));
            }

            levelNumber = Integer.parseInt(levelNumberString.toString());
        } else
        {
            levelNumber = Integer.parseInt(String.valueOf(currentLevel.getString("level").charAt(2)));
        }

        return levelNumber;
    }

    private void initPlayerProgress() throws JSONException
    {
        JSONObject world1 = new JSONObject();
        JSONObject level1 = new JSONObject();
        JSONArray levels = new JSONArray();

        level1.put("level", "1-1");
        level1.put("star_count", 0);
        levels.put(level1);

        world1.put("world", 1);
        world1.put("stars", levels);
        JSONObject[] allWorlds = new JSONObject[]{world1};
        // Arrays.toString gives "[1]" here, and for the JSONObject array it gives "[" plus
        // world1's JSON text plus "]". Both are valid JSON arrays that loadPlayerProgressJSON can
        // splice together.
        int[] unlockedWorlds = new int[]{1};
        prefEditor.putString("unlocked_worlds", Arrays.toString(unlockedWorlds));
        prefEditor.putString("stars", Arrays.toString(allWorlds));

        prefEditor.commit();
    }

    private void initSolutions() throws NoSuchMethodException, JSONException, InvocationTargetException, IllegalAccessException
    {
        // Each stored solution set is keyed by a 1-based world number, such as
        // "solutions_world_3".
        SolutionManager solutionManager = new SolutionManager(currentWorldCount);

        // counts only the worlds whose solutions are initialized in this call
        int initializedCount = 0;
        JSONObject solutionObject;
        for (int world = 0; world < currentWorldCount; world++)
        {
            if (!sharedPreferences.contains("solutions_world_" + (world + 1)))
            {
                // The method name is built from the world number, for example "initWorld3" when
                // world is 2. If no such method exists, the NoSuchMethodException ends the loop
                // before the commit below.
                Method initWorld = solutionManager.getClass().getMethod("initWorld" + (world + 1));
                initWorld.invoke(solutionManager);

                // Receives the 0-based world index, not the stored 1-based number.
                solutionObject = solutionManager.getSolutionObject(world, initializedCount);

                prefEditor.putString("solutions_world_" + (world+1), solutionObject.toString());
                initializedCount++;
            }
        }
        // A single commit writes every solution string added in this call.
        prefEditor.commit();
    }

    private boolean isLevelUnlocked(JSONArray world, int requestedLevel) throws JSONException
    {
        // A level counts as unlocked when any entry in the world's array has that level number.
        for (int i = 0; i < world.length(); i++)
        {
            JSONObject currentLevel = world.getJSONObject(i);
            if (requestedLevel == getLevelNumberFromString(currentLevel))
                return true;
        }

        return false;
    }

    private boolean isWorldUnlocked(JSONArray unlocked, int newWorld) throws JSONException
    {
        for (int i = 0; i < unlocked.length(); i++)
        {
            // A linear scan of the unlocked world numbers; duplicate entries do not change the
            // result.
            if (unlocked.getInt(i) == newWorld)
                return true;
        }

        return false;
    }
}
