/*
 * Bundles the data needed to set up one level: its size, the player and goal start points,
 * obstacle positions, an array for each kind of interactive piece, and maxMoves. It has no
 * setters. Every field is fixed when the object is built and read through a matching getter.
 */
package com.ellerex.puzzlegame.models;

public class GeneratedLevelData {

    private Vector2f levelSize;
    private Vector2f playerPosition;
    private Vector2f goalPosition;
    private Vector2f[] obstaclePositions;

    private Fader[] faders;
    private FaderSwitch[] faderSwitches;
    private FlipperSwitch[] flipperSwitches;
    private Flipper[] flippers;
    private Speeder[] speeders;

    private PhysBlock[] physBlocks;
    private Lock[] locks;
    private BreakableBlock[] breakableBlocks;
    private Key[] keys;
    private Bomb[] bombs;
    private Button[] buttons;

    private int maxMoves;

    /**
     * Each argument is stored as passed, with no null, length or range checks. Arrays are kept by
     * reference, not copied, so the caller and every getter share the same arrays, and later edits
     * to an array show through.
     */
    public GeneratedLevelData(Vector2f levelSize,
                       Vector2f playerPosition,
                       Vector2f goalPosition,
                       Vector2f[] obstaclePositions,
                       Fader[] faders,
                       FaderSwitch[] faderSwitches,
                       FlipperSwitch[] flipperSwitches,
                       Flipper[] flippers,
                              Speeder[] speeders,
                       PhysBlock[] physBlocks,
                       Lock[] locks,
                       BreakableBlock[] breakableBlocks,
                       Key[] keys,
                       Bomb[] bombs,
                       Button[] buttons,
                       int maxMoves) {
        this.levelSize = levelSize;
        this.playerPosition = playerPosition;
        this.goalPosition = goalPosition;
        this.obstaclePositions = obstaclePositions;
        this.faders = faders;
        this.faderSwitches = faderSwitches;
        this.flipperSwitches = flipperSwitches;
        this.flippers = flippers;
        this.speeders = speeders;
        this.physBlocks = physBlocks;
        this.locks = locks;
        this.breakableBlocks = breakableBlocks;
        this.keys = keys;
        this.bombs = bombs;
        this.buttons = buttons;
        this.maxMoves = maxMoves;
    }

    /**
     * The getters return the stored references directly, so every reader gets the same object.
     */
    public Vector2f getLevelSize() {
        return levelSize;
    }
    public Vector2f getPlayerPosition() {
        return playerPosition;
    }
    public Vector2f getGoalPosition() {
        return goalPosition;
    }
    public Vector2f[] getObstaclePositions() {
        return obstaclePositions;
    }
    public Fader[] getFaders() {
        return faders;
    }
    public FaderSwitch[] getFaderSwitches() {
        return faderSwitches;
    }
    public FlipperSwitch[] getFlipperSwitches() {
        return flipperSwitches;
    }
    public Flipper[] getFlippers() {
        return flippers;
    }
    public Speeder[] getSpeeders() {
        return speeders;
    }
    public PhysBlock[] getPhysBlocks() {
        return physBlocks;
    }
    public Lock[] getLocks() {
        return locks;
    }
    public BreakableBlock[] getBreakableBlocks() {
        return breakableBlocks;
    }
    public Key[] getKeys() {
        return keys;
    }
    public Bomb[] getBombs() {
        return bombs;
    }
    public Button[] getButtons() {
        return buttons;
    }
    /**
     * The value is returned exactly as given to the constructor; zero or negative values are not
     * rejected.
     */
    public int getMaxMoves() {
        return maxMoves;
    }

}
