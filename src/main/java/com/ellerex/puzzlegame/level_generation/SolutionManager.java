/*
 * Stores the solution of each level as a move string and turns one world's list into JSON. Each
 * initWorld method appends one world's 25 strings to a shared list. A world's index in that list
 * is therefore the order in which the init methods ran, not its number. getSolutionObject reads an
 * array by that index and wraps each string under a 1-based level key, inside an object keyed by
 * the 1-based world number. An init method must run before its index is read.
 */
package com.ellerex.puzzlegame.level_generation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the stored solution of every level, one initWorldN method a world. Each move string is
 * read by JSONReader.getLevelSolution: 'r' is a rotation of direction 1, 'l' one of -1.
 */
public class SolutionManager
{
    /**
     * The solutions of each world initialized so far, in the order the initWorld methods ran.
     */
    private List<String[]> initializedWorlds;

    /**
     * worldCount only presizes the list. The list starts empty, and getSolutionObject throws
     * IndexOutOfBoundsException until enough initWorld calls have added arrays.
     */
    public SolutionManager(int worldCount)
    {
        initializedWorlds = new ArrayList<>(worldCount);
    }

    /**
     * Appends world 1's solutions at the next free index, where entry i is level i + 1. Calling it
     * twice adds a second copy at a new index.
     */
    public void initWorld1()
    {
        // Each string lists the turns in order, bracketed and comma-separated, so its entry count
        // is the number of turns: "[r, r, l]" is two clockwise turns, then one counterclockwise.
        initializedWorlds.add(new String[]{
                "[r]",
                "[l]",
                "[r, r]",
                "[l, l]",
                "[l, r]",
                "[l, r, r]",
                "[r, r, l]",
                "[r, l, l]",
                "[l, r, l]",
                "[r, r, l, l]",
                "[l, l, r, r]",
                "[r, r, l, r]",
                "[r, l, l, r]",
                "[r, l, l, r, l]",
                "[l, r, r, l, r]",
                "[l, l, r, r, l]",
                "[r, l, l, r, l]",
                "[r, l, r, r, l, r]",
                "[l, l, r, l, l, r]",
                "[l, l, r, l, r, l]",
                "[r, l, l, r, l, l]",
                "[r, r, l, r, l, r, l]",
                "[r, r, l, l, r, l, l]",
                "[l, l, r, l, l, r, r]",
                "[r, l, r, r, l, r, r, l]"
        });
    }

    /**
     * Same layout as initWorld1, for world 2. It lands at whatever index the list has reached, for
     * example index 1 only if exactly one world was added before it.
     */
    public void initWorld2()
    {
        initializedWorlds.add(new String[]{
                "[r, r]",
                "[l, l]",
                "[r, r, r]",
                "[l, l, r]",
                "[l, l]",
                "[r, l, l]",
                "[l, l, r]",
                "[l, l, l, r]",
                "[r, r, l, l]",
                "[r, l, l, l]",
                "[l, r, r, r]",
                "[l, l, l, r, r]",
                "[r, l, l, l]",
                "[r, l, l, r, r]",
                "[r, r, r, l, r]",
                "[l, r, r, r, l]",
                "[l, l, l, l, r, r]",
                "[r, l, l, l, r, l]",
                "[r, r, r, r, r, l]",
                "[l, l, r, l, l, l]",
                "[r, r, l, l, l, l, r]",
                "[l, r, l, l, l, r, r]",
                "[r, l, l, r, r, l, l]",
                "[r, l, l, r, r, l, l, l]",
                "[r, r, r, r, r, l, r, r]"
        });
    }

    /**
     * World 3's solutions, appended after any worlds already added.
     */
    public void initWorld3()
    {
        initializedWorlds.add(new String[]{
                "[r, l]",
                "[l, r]",
                "[r, l, l]",
                "[l, r, l]",
                "[r, l, l]",
                "[r, l, l]",
                "[r, l, r, r]",
                "[r, l, r, l]",
                "[r, r, l]",
                "[r, r, l, r]",
                "[r, l, l, r]",
                "[r, l, r, l]",
                "[l, r, l, l, r]",
                "[l, l, r, l, l]",
                "[l, l, r, r, l]",
                "[l, l, r, l, r]",
                "[r, r, l, r, r, l]",
                "[r, l, l, l, r, l]",
                "[l, l, l, r, r, r]",
                "[l, r, r, l, l, r, l]",
                "[r, r, r, l, l, r, l]",
                "[l, r, l, l, r, r, r]",
                "[r, r, r, l, r, l, l]",
                "[l, r, r, l, r, r, r, r]",
                "[l, l, r, r, r, l, l, l]"
        });
    }

    /**
     * World 4's solutions. Their index depends on how many init calls came before.
     */
    public void initWorld4()
    {
        initializedWorlds.add(new String[]{
                "[r, r]",
                "[r, r]",
                "[r, l, l]",
                "[r, r, r]",
                "[r, r, r]",
                "[r, r, l, l]",
                "[l, l, l, l]",
                "[l, l, r, l]",
                "[r, r, r, r]",
                "[r, l, l, r, l]",
                "[l, l, l, r, l]",
                "[r, r, r, r, r]",
                "[l, l, l, l, l]",
                "[l, r, r, l, l, r]",
                "[r, r, r, r, r, l]",
                "[r, r, r, l, l, l]",
                "[l, l, r, r, r, r]",
                "[r, r, r, l, r, r, r]",
                "[l, l, l, l, l, r, l]",
                "[r, r, l, r, r, r, r]",
                "[l, l, r, r, l, r, l]",
                "[r, r, r, r, r, l, l, r]",
                "[l, l, l, l, r, r, r, l]",
                "[l, l, l, r, r, l, r, r]",
                "[l, l, r, l, r, r, l, r]"
        });
    }

    /**
     * World 5's solutions, appended at the list's current end.
     */
    public void initWorld5()
    {
        initializedWorlds.add(new String[]{
                "[r, r]",
                "[l, l]",
                "[l, l]",
                "[r, r, r]",
                "[r, l, l]",
                "[l, l, l]",
                "[l, r, r]",
                "[l, l, l]",
                "[l, r, r, r]",
                "[r, l, l, r]",
                "[l, r, r, r]",
                "[r, r, r, r]",
                "[r, l, l, l]",
                "[l, l, l, l]",
                "[l, r, r, r]",
                "[r, r, l, l, l]",
                "[r, r, l, l, l]",
                "[r, r, l, r, l]",
                "[r, r, r, l, r]",
                "[r, l, l, l, l]",
                "[r, r, r, l, l, l]",
                "[r, r, l, r, r, r]",
                "[r, r, l, r, r, l, l]",
                "[l, l, r, r, r, l, l]",
                "[l, r, r, r, l, r, r, r]"
        });
    }

    /**
     * World 6's solutions, appended at the list's current end.
     */
    public void initWorld6()
    {
        initializedWorlds.add(new String[]{
                "[r, l]",
                "[l, r, r]",
                "[r, r, l, r]",
                "[l, l, r, r]",
                "[r, l, l, l]",
                "[l, l, r, r, r]",
                "[r, r, l, l, l]",
                "[r, r, l, l, l]",
                "[l, l, r, l, l]",
                "[l, l, r, r, r]",
                "[r, r, l, r, r]",
                "[l, r, r, l, l, l]",
                "[r, r, l, l, l, l]",
                "[l, r, r, r, r, r]",
                "[r, l, l, l, l, r]",
                "[r, r, r, l, r, r]",
                "[l, l, l, l, r, r, r]",
                "[r, l, l, l, l, r, r]",
                "[l, r, r, l, r, r, r]",
                "[l, l, r, l, l, l, l]",
                "[l, l, r, r, r, r, r, r]",
                "[l, l, l, l, r, l, l, r]",
                "[l, l, l, r, r, l, r, l]",
                "[r, l, l, r, l, r, l, l]",
                "[l, r, l, r, r, l, l, r]"
        });
    }

    /**
     * Gives {"<world + 1>": [{"1": "[r, l]"}, {"2": ...}, ...]} for the solutions of the
     * initializedCount-th world initialized; world is zero-based.
     */
    public JSONObject getSolutionObject(int world, int initializedCount) throws JSONException
    {
        // Looks up by call order, not by world. If initWorld2 alone was called, its strings are
        // read with initializedCount 0, and world 1 (zero-based) names the key "2". An index at or
        // past the list size throws.
        String[] solutions = initializedWorlds.get(initializedCount);
        JSONArray levels = new JSONArray();

        // Keys run from 1 while the array is indexed from 0. With 25 strings, key "25" holds
        // solutions[24].
        for (int level = 1; level <= solutions.length; level++)
            levels.put(new JSONObject().put("" + level, solutions[level - 1]));

        // The outer key is the 1-based world number as text: world 0 gives {"1": [...]}.
        return new JSONObject().put("" + (world + 1), levels);
    }
}
