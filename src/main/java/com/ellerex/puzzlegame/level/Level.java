/*
 * Holds the state of one puzzle level and advances it one frame at a time. The constructor takes
 * the element arrays from the generated level data and builds the border, goal, obstacle blocks
 * and player. It then shrinks everything to fit the screen and picks colors. A caller drives play
 * through updateLevel, updatePlayer and the particle and electricity update methods. It triggers
 * rotations through initiateLevelRotation, rotateLevel and one of the two stop methods, which turn
 * every element about rotationCenter. Switch, bomb and rotation effects end after short delays on
 * java.util.Timer threads, which clear shared flags such as isRotating and isFlippingSwitch that
 * the frame methods read.
 */
package com.ellerex.puzzlegame.level;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;

import com.ellerex.puzzlegame.audio.SfxController;
import com.ellerex.puzzlegame.audio.SfxNames;
import com.ellerex.puzzlegame.models.Bomb;
import com.ellerex.puzzlegame.models.BombExplosion;
import com.ellerex.puzzlegame.models.BreakableBlock;
import com.ellerex.puzzlegame.models.Button;
import com.ellerex.puzzlegame.models.ElectricityLine;
import com.ellerex.puzzlegame.models.Fader;
import com.ellerex.puzzlegame.models.FaderSwitch;
import com.ellerex.puzzlegame.models.Flipper;
import com.ellerex.puzzlegame.models.FlipperSwitch;
import com.ellerex.puzzlegame.models.GeneratedLevelData;
import com.ellerex.puzzlegame.models.GoalInfo;
import com.ellerex.puzzlegame.models.Key;
import com.ellerex.puzzlegame.models.KeyParticleFX;
import com.ellerex.puzzlegame.models.LevelBorderInfo;
import com.ellerex.puzzlegame.models.Lock;
import com.ellerex.puzzlegame.models.LockOpenParticleFX;
import com.ellerex.puzzlegame.models.PhysBlock;
import com.ellerex.puzzlegame.models.PlayerInfo;
import com.ellerex.puzzlegame.models.Speeder;
import com.ellerex.puzzlegame.models.Vector2f;
import com.ellerex.puzzlegame.player.Player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * When a key is collected or a lock opens, keys and locks are replaced by new, shorter arrays. An
 * array obtained earlier from getKeys or getLocks therefore still holds the removed entries.
 */
public class Level {

    private ArrayList<ElectricityLine> electricityLines;
    /**
     * Breaking blocks reuse the lock-open particle type, drawn with breakablePaint. Each finished
     * effect is dropped from this list by updateBreakableParticles.
     */
    private ArrayList<LockOpenParticleFX> breakableParticles = new ArrayList<>();
    private ArrayList<KeyParticleFX> keyParticleFX = new ArrayList<>();
    private Goal goal;

    /**
     * This is null until initSpeedBoostParticles runs. While active it holds four points: left,
     * right, above and below the player. disableSpeedBoostParticles sets it to an empty array, so
     * any non-empty value always has exactly four entries.
     */
    private Vector2f[] speedBoostParticles;
    /**
     * Every element turns about this point in stopLevelRotation. It is computed from the border in
     * initLevelBorder and computed again after scaleDownLevel moves the border.
     */
    private Vector2f rotationCenter;

    private Paint borderPaint = new Paint();
    private Paint borderFillPaint = new Paint();
    private Paint goalPaint = new Paint();
    private Paint physBlockPaint;
    private Paint lockBasePaint;
    private Paint flipperPaint;
    private Paint speederPaint;
    private Paint bombPaint;
    private Paint breakablePaint;

    /**
     * This holds the single effect for the most recently opened lock. It stays non-null while the
     * effect plays, which is what isLockParticleFXPlaying reports.
     */
    private LockOpenParticleFX openParticle;

    /**
     * Passed to levelBorder.rotate on every rotateLevel call and to each element's setNewBlockPos
     * in stopLevelRotation. initiateLevelRotation sets it, and postFlipReset sets it back to 0.
     */
    private int rotationDirection = 0;

    // Used to randomize border background color
    private final String[] backgroundColors = {
            "#A1E8CC", "#9DD9D2", "#6DD6DA", "#FBCAEF", "#42858C",
            "#5C80BC", "#3C91E6", "#95D9DA", "#C9D7F8", "#DFB2F4",
            "#55D6C2", "#A9BCD0", "#745C97", "#D4C5E2", "#3F84E5",
            "#9CF6F6"};

    // Used to randomize lock and keys colors
    private final String[] lockColors = {
            "#42858C", "#5C80BC", "#3C91E6", "#745C97", "#DB5461",
            "#4E4187"};

    private Player player;
    private LevelBorder levelBorder;
    private ObstacleBlock[] obstacleBlocks;
    private Fader[] faders;
    private FaderSwitch[] faderSwitches;
    private FlipperSwitch[] flipperSwitches;
    private Flipper[] flippers;
    private Speeder[] speeders;
    private PhysBlock[] physBlocks;
    private Lock[] locks;
    private BreakableBlock[] breakableBlocks;
    /**
     * The lock whose isBeingOpened reported true after a key collection or a button press. It is
     * held until isOpened is true, then removed from locks and cleared in updateOpeningLock.
     */
    private Lock openingLock;
    private Key[] keys;
    private Bomb[] bombs;
    /**
     * The bomb the player carries; there is at most one at a time. It is re-enabled on the map
     * when another bomb is picked up, or when the delayed explosion fires.
     */
    private Bomb currentPickedUpBomb;
    private Button[] buttons;
    private BombExplosion bombExplosion;
    /**
     * Set in initiateLevelRotation and cleared by a Timer thread 100 ms after postFlipReset. While
     * it is set, updatePlayer does nothing, and flippers and speeders receive it in their update
     * calls.
     */
    private boolean isRotating = false;
    private boolean isLockOpening = false;
    private boolean isBeaten = false;
    /**
     * True from a switch flip until the 300 ms timer that follows the electricity lines reaching
     * their targets. It is passed into player.update every frame.
     */
    private boolean isFlippingSwitch = false;
    private boolean shouldFlashWhite = false;
    /**
     * Guards against scheduling a second switch-stop timer while the first one is still waiting.
     * checkForElectricityLineDestinations runs on every updateElectricityLines call.
     */
    private boolean isDisablingSwitchStop = false;
    private boolean shouldFlashBlue = false;
    private boolean shouldFlashOrange = false;
    private boolean flipBlocks = false;
    /**
     * Set when initiateLevelRotation receives 2. Only stopLevelDoubleRotation clears it, so the
     * caller can use isRotatingTwice to choose which stop method to call.
     */
    private boolean rotateTwice = false;
    private boolean flashPlayer = false;
    private boolean flashSpeedBoostParticle = false;
    private boolean isPlayerPickingUpBomb = false;
    private boolean isFlipperRotation = false;
    /**
     * Holds "FADER" or "FLIPPER" as passed by checkForSwitchFlips. It is read later on the timer
     * thread to choose between inverting faders and turning flippers.
     */
    private String flippingSwitchType;
    /**
     * Set only from getMaxMoves in the constructor; no method in this class changes it.
     */
    private int moveCount;
    /**
     * Border size in pixels. scaleDownLevel shrinks it with integer truncation, and
     * setNewLevelPosAndSizes swaps the two values after every quarter turn.
     */
    private int sizeX;
    private int sizeY;
    private int screenWidth;
    private SfxController sfxController;
    /**
     * The border's starting y. The border is placed so that its bottom sits 100 px above the
     * vertical middle of the screen, using the unscaled sizeY.
     */
    private final float Y_BOUNDARIES;


    public Level(SfxController sfxController, int sizeX, int sizeY, int screenWidth, int screenHeight,
                 GeneratedLevelData levelData, String skinName) {
        // Example: screenHeight 2000 and sizeY 800 give 1000 - 800 - 100 = 100.
        Y_BOUNDARIES = ((float) screenHeight / 2) - sizeY - 100;
        electricityLines = new ArrayList<>();

        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.screenWidth = screenWidth;
        this.sfxController = sfxController;

        moveCount = levelData.getMaxMoves();
        faders = levelData.getFaders();
        faderSwitches = levelData.getFaderSwitches();
        flipperSwitches = levelData.getFlipperSwitches();
        flippers = levelData.getFlippers();
        speeders = levelData.getSpeeders();
        physBlocks = levelData.getPhysBlocks();
        locks = levelData.getLocks();
        breakableBlocks = levelData.getBreakableBlocks();
        keys = levelData.getKeys();
        bombs = levelData.getBombs();
        buttons = levelData.getButtons();

        // The order of these steps matters. The border must exist before scaleDownLevel reads its
        // position. The goal, obstacles and player are created at a fixed 80 px so the scaling
        // ratios work in cells of that size. initPaint runs last, so the lock key indicators it
        // builds use the key counts it has just set.
        initLevelBorder();
        initLevelGoal(levelData.getGoalPosition(),
                80, 80);
        initLevelObstacleBlocks(levelData.getObstaclePositions());
        initPlayer(levelData.getPlayerPosition(), skinName);

        // This rewrites the positions and sizes of every element created above when the border is
        // too large for the screen; otherwise it changes nothing.
        scaleDownLevel();
        initBackgroundColor();
        initPaint();
    }

    /**
     * Nothing in the level moves once setLevelAsBeaten has run. Switch, bomb and button checks
     * read positions left by the previous frame, before the physics blocks, bombs, flippers and
     * speeders move in this one.
     */
    public void updateLevel() {
        if (!isLevelBeaten()) {
            checkForSwitchFlips();
            checkForBombPickups();
            checkForButtonPresses();
            updatePhysBlocks();
            updateBombs();
            updateFlippers();
            updateSpeeders();
            updateBreakables();
            updateKeys();
            goal.updateGoal();

            // bombExplosion stays null until the first explosion. After that the object is kept,
            // and it is only skipped once the 100 ms timer in activateBombExplosion has disabled
            // it.
            if (bombExplosion != null) {
                if (!bombExplosion.isDisabled()) {
                    bombExplosion.update();
                }
            }
        }
    }

    /**
     * The caller calls this each frame while the border animates. After postFlipReset the
     * direction passed is 0.
     */
    public void rotateLevel() {
        levelBorder.rotate(rotationDirection);
    }

    /**
     * Player movement waits while the level turns, because stopLevelRotation sets the player's new
     * position in one step when the turn ends.
     */
    public void updatePlayer() {
        if (!isRotating) {
            player.update(getLevelBorderInfo(), obstacleBlocks, faders, physBlocks, locks,
                    breakableBlocks, keys, isFlippingSwitch);

            // When the player reports that its carried bomb is exploding, explodePlayer plays the
            // charge sound at once and schedules the blast 250 ms later.
            if (player.isBombExploding()) {
                explodePlayer();
            }
        }
    }

    /**
     * Each flipper receives the player's position and fall speed every frame, together with
     * isRotating, before the flipper switches update.
     */
    public void updateFlippers() {
        for (Flipper flipper : flippers) {
            flipper.updateFlipper(player.getPosX(), player.getPosY(), player.getFallSpeed(), isRotating);
        }

        for (FlipperSwitch s : flipperSwitches) {
            s.updateSwitch();
        }
    }

    public void updateSpeeders() {
        for (Speeder speeder : speeders) {
            speeder.updateSpeeder(player.getPosX(), player.getPosY(), isRotating);
        }
    }

    /**
     * Each block goes through the break path once. The smash sound and particles are produced only
     * while hasGeneratedParticles is false, and setHasGeneratedParticles then blocks repeats. A
     * block shakes only while it is not being broken.
     */
    private void updateBreakables() {
        for (BreakableBlock block : breakableBlocks) {
            if (block.isBeingBroken()) {
                if (!block.hasGeneratedParticles()) {
                    sfxController.playSound(SfxNames.BREAKABLE_SMASH.getValue());
                    initBreakableBreakingAnimation(block);
                    block.setHasGeneratedParticles();
                }
            } else if (block.isShaking()) {
                block.shakeBlock();
            }
        }
    }

    /**
     * Keys that report isCollected are removed in the same call. As a result, each lock's key
     * count is decremented only once per key.
     */
    public void updateKeys() {
        ArrayList<Integer> collectedIndices = new ArrayList<>();

        // Determine collected keys
        for (int i = 0; i < keys.length; i++) {
            if (!keys[i].isCollected()) {
                keys[i].update();
            } else {
                collectedIndices.add(i);
                int id = keys[i].getId();

                // Every lock with the key's id is decremented. If that lock then reports
                // isBeingOpened, it becomes openingLock and no key particle is spawned; the
                // lock-open effect takes over instead.
                for (Lock lock : locks) {
                    if (lock.getId() == id) {
                        lock.decrementKeyCount();

                        if (lock.isBeingOpened()) {
                            openingLock = lock;
                            isLockOpening = true;
                        } else {
                            // Play key collected particle animation
                            keyParticleFX.add(new KeyParticleFX(keys[i].getPosition().getX(),
                                    keys[i].getPosition().getY(), keys[i].getSizeX(), keys[i].getKeyPaint()));
                        }
                    }
                }
            }
        }

        // Remove collected keys
        if (collectedIndices.size() != 0) {
            // Example: with four keys and collected indices {1, 3}, the new array has length 2 and
            // holds the keys that were at 0 and 2, in their original order.
            Key[] newKeys = new Key[keys.length - collectedIndices.size()];

            for (int i = 0, k = 0; i < keys.length; i++) {
                if (!collectedIndices.contains(i)) {
                    newKeys[k++] = keys[i];
                }
            }
            keys = newKeys;
        }

        // Update key particle fx
        if (keyParticleFX.size() != 0) {
            // Finished effects are gathered first and removed afterwards. Removing them inside the
            // index loop would shift later entries down and skip the next one.
            ArrayList<KeyParticleFX> particlesToRemove = new ArrayList<>();

            for (int i = 0; i < keyParticleFX.size(); i++) {
                keyParticleFX.get(i).update();

                if (keyParticleFX.get(i).isDonePlaying()) {
                    particlesToRemove.add(keyParticleFX.get(i));
                }
            }

            // Remove finished key particle fx
            for (KeyParticleFX particle : particlesToRemove) {
                keyParticleFX.remove(particle);
            }
        }
    }

    public void updateOpeningLock() {
        if (openingLock != null) {
            // Once lock is opened, initiate particle animation and remove the lock from lock list
            if (openingLock.isOpened()) {
                sfxController.playSound(SfxNames.LOCK_OPEN.getValue());
                removeOpeningLock();
                initLockOpeningAnimation();

                openingLock = null;
                isLockOpening = false;
            }
        }
    }

    public void updateOpenParticleFX() {
        // The single effect is updated until it reports that it is done. The reference is then
        // dropped, so isLockParticleFXPlaying turns false.
        if (openParticle != null) {
            // Update lock base open particle
            openParticle.update();

            if (openParticle.isDonePlaying()) {
                openParticle = null;
            }
        }
    }

    public void updateBreakableParticles() {
        // Removal happens after the loop. Removing an entry during a for-each loop over an
        // ArrayList would throw ConcurrentModificationException.
        ArrayList<LockOpenParticleFX> particlesToRemove = new ArrayList<>();

        // Update breakable particles
        for (LockOpenParticleFX particle : breakableParticles) {
            particle.update();

            if (particle.isDonePlaying()) {
                particlesToRemove.add(particle);
            }
        }

        // Remove done animating particles
        for (LockOpenParticleFX particle : particlesToRemove) {
            breakableParticles.remove(particle);
        }
    }

    public void updateSpeedBoostParticles() {
        if (speedBoostParticles != null) {
            if (speedBoostParticles.length != 0) {
                // Move particles towards the player
                if (speedBoostParticles[0].getX() < player.getPosX()) {
                    speedBoostParticles[0] = new Vector2f(
                            speedBoostParticles[0].getX() + 15, speedBoostParticles[0].getY());
                    speedBoostParticles[1] = new Vector2f(
                            speedBoostParticles[1].getX() - 15, speedBoostParticles[1].getY());
                    speedBoostParticles[2] = new Vector2f(
                            speedBoostParticles[2].getX(), speedBoostParticles[2].getY() + 15);
                    speedBoostParticles[3] = new Vector2f(
                            speedBoostParticles[3].getX(), speedBoostParticles[3].getY() - 15);
                }
            }
        }
    }

    public void initLockOpeningAnimation() {
        // openingLock must be non-null here. The only caller, updateOpeningLock, calls this only
        // while it is set.
        openParticle = new LockOpenParticleFX(openingLock.getPosition().getX(),
                openingLock.getPosition().getY(), openingLock.getSizeX(), openingLock.getLockPaint());
    }

    public void initBreakableBreakingAnimation(BreakableBlock block) {
        // Block particles use breakablePaint, which initPaint creates only when the level has
        // breakable blocks.
        breakableParticles.add(new LockOpenParticleFX(block.getPosition().getX(),
                block.getPosition().getY(), block.getSizeX(), breakablePaint));
    }

    // Remove opened lock from level
    private void removeOpeningLock() {
        // The new array is exactly one shorter and locks are compared by reference, so openingLock
        // must appear in locks exactly once. Another lock sharing its id stays in the array.
        Lock[] newLocks = new Lock[locks.length - 1];
        int k = 0;

        for (Lock lock : locks) {
            if (lock != openingLock) {
                newLocks[k++] = lock;
            }
        }

        locks = newLocks;
    }

    /**
     * A paint is created only when its element array is non-empty. For a level without, say,
     * flippers, getFlipperPaint returns null.
     */
    private void initPaint() {
        if (flippers != null) {
            if (flippers.length != 0) {
                flipperPaint = new Paint();
                flipperPaint.setColor(Color.parseColor("#07c4e6"));
            }
        }

        if (speeders != null) {
            if (speeders.length != 0) {
                speederPaint = new Paint();
                speederPaint.setColor(Color.parseColor("#E5BEED"));
            }
        }

        if (physBlocks != null) {
            if (physBlocks.length != 0) {
                physBlockPaint = new Paint();
                physBlockPaint.setColor(Color.parseColor("#ab2941"));
            }
        }

        if (breakableBlocks != null) {
            if (breakableBlocks.length != 0) {
                breakablePaint = new Paint();
                breakablePaint.setColor(Color.parseColor("#525B76"));
            }
        }

        if (locks != null) {
            if (locks.length != 0) {
                // The list is copied into a LinkedList because the list from Arrays.asList is
                // fixed-size, and removing from it would throw UnsupportedOperationException.
                List<String> availableColors = new LinkedList<>(Arrays.asList(lockColors));

                for (Lock lock : locks) {
                    // Randomize lock color
                    int index = new Random().nextInt(availableColors.size());
                    lock.setColor(availableColors.get(index));

                    // Set matching key color if standard lock
                    if (keys.length > 0) {
                        for (Key key : keys) {
                            if (lock.getId() == key.getId()) {
                                key.setColor(availableColors.get(index));
                                lock.incrementKeyCount();
                            }
                        }
                    }
                    // Set matching button color if button lock
                    else if (buttons.length > 0) {
                        for (Button button : buttons) {
                            if (lock.getId() == button.getId()) {
                                button.setColor(availableColors.get(index));
                                lock.incrementButtonCount();
                            }
                        }
                    }
                    // The indicators are built after the counts for this lock are final.
                    // scaleDownLevel calls initKeyIndicators earlier, before any counts exist.
                    lock.initKeyIndicators();
                    // The entry is removed by value. Because the listed colors are distinct, this
                    // removes exactly the entry that was just used.
                    availableColors.remove(availableColors.get(index));
                }

                lockBasePaint = new Paint();
                lockBasePaint.setColor(Color.parseColor("#333e40"));
            }
        }

        if (bombs != null) {
            if (bombs.length != 0) {
                bombPaint = new Paint();
                bombPaint.setColor(Color.parseColor("#2C2C34"));
            }
        }
    }

    public void initSpeedBoostParticles() {
        // Each particle starts 200 px from the player on its side. updateSpeedBoostParticles then
        // moves all four toward the player by 15 px per call.
        speedBoostParticles = new Vector2f[]{
                // Position left of player
                new Vector2f(player.getPosX() - 200 - (player.getSizeX() / 6),
                        player.getPosY() - (player.getSizeY() / 2)),
                // Position right of player
                new Vector2f(player.getPosX() + 200,
                        player.getPosY() - (player.getSizeY() / 2)),
                // Position above of player
                new Vector2f(player.getPosX() - (player.getSizeX() / 2),
                        player.getPosY() - 200 - (player.getSizeY() / 6)),
                // Position below of player
                new Vector2f(player.getPosX() - (player.getSizeX() / 2),
                        player.getPosY() + 200)};
    }

    public void disableSpeedBoostParticles() {
        // This uses an empty array rather than null, so updateSpeedBoostParticles passes its null
        // check and then stops at the length check.
        speedBoostParticles = new Vector2f[]{};
    }

    public void updateElectricityLines() {
        if (!electricityLines.isEmpty()) {
            for (ElectricityLine e : electricityLines) {
                e.updateElectricityLine(sfxController);
            }
        }
        // The destination check runs on every call, including when no lines are active.
        checkForElectricityLineDestinations();
    }

    private void initLevelBorder() {
        // The border is centered horizontally. Example: screenWidth 1080 and sizeX 960 give x =
        // 540 - 480 = 60, with a border width of 15.
        levelBorder = new LevelBorder(((float) screenWidth / 2) - ((float) sizeX / 2),
                Y_BOUNDARIES, sizeX, sizeY, 15);

        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStrokeWidth(3);
        borderPaint.setAntiAlias(true);
        borderPaint.setFilterBitmap(true);
        borderPaint.setDither(true);
        borderFillPaint.setStrokeWidth(3);

        initRotationCenter();
    }

    private void initLevelGoal(Vector2f goalPosition, int sizeX, int sizeY) {
        goalPaint.setColor(Color.parseColor("#73FBD3"));

        // The goal's size is set to 80 by the constructor, the same cell size the scaling code
        // expects.
        goal = new Goal(goalPosition.getX(), goalPosition.getY(), sizeX, sizeY);
    }

    private void initLevelObstacleBlocks(Vector2f[] positions) {
        // Every obstacle is a fixed 80 by 80 cell at its generated position.
        obstacleBlocks = new ObstacleBlock[positions.length];

        for (int i = 0; i < positions.length; i++) {
            obstacleBlocks[i] = new ObstacleBlock(positions[i].getX(), positions[i].getY(),
                    80, 80);
        }
    }

    private void initPlayer(Vector2f position, String playerSkin) {
        player = new Player(sfxController, position.getX(), position.getY(), 80, 80, playerSkin);
    }

    private void initRotationCenter() {
        // The center is the middle of the border box, recomputed after scaling moves the box.
        rotationCenter = new Vector2f(levelBorder.getPosX() + (levelBorder.getSizeX() / 2f),
                levelBorder.getPosY() + (levelBorder.getSizeY() / 2f));
    }

    private void scaleDownLevel() {
        // Scaling starts when either side is larger than the screen width minus 300. The height is
        // also compared against the width. The larger side is then fitted to 60% of the screen
        // width.
        if (sizeX > screenWidth - 300 || sizeY > screenWidth - 300) {
            // Determine scale down based on max(sizeX, sizeY)
            float scaleDown = screenWidth * 0.6f;
            // Example: screenWidth 1080, sizeX 960 and sizeY 800 give 648 / 960 = 0.675.
            scaleDown /= (sizeX > sizeY) ? sizeX : sizeY;

            // Scale border
            int oldSizeX = sizeX;
            // The compound assignment truncates to int, so 960 becomes 648 and 800 becomes 540.
            // The border width goes from 15 to 10.125.
            sizeX *= scaleDown;
            sizeY *= scaleDown;
            levelBorder.setSizeX(sizeX);
            levelBorder.setSizeY(sizeY);

            // Elements are positioned relative to the border's unscaled x position
            float oldPosX = levelBorder.getPosX();
            // Half the lost width is added to the x, so the border stays horizontally centered.
            // Example: 60 + (960 - 648) / 2 = 216.
            float newPosX = oldPosX + ((oldSizeX - (float) sizeX) / 2);
            levelBorder.setBorderWidth(levelBorder.getBorderWidth() * scaleDown);
            levelBorder.setPosX(newPosX);

            // Used to keep level above y boundary
            float offsetY = 0;
            // Example: a border y of 100 is moved down by offsetY = 250 to 350. The same offset is
            // later added to every element's y.
            if (levelBorder.getPosY() < 350) {
                offsetY = 350 - levelBorder.getPosY();
                levelBorder.setPosY(levelBorder.getPosY() + offsetY);
            }

            initRotationCenter();
            // The border is already resized and moved at this point, and the helpers read its new
            // position. They get the border's x from before scaling, in the parameter named
            // oldBorderPosX, as the old anchor. offsetY is added to each element's y so it moves
            // together with the border.
            scaleDownPlayer(scaleDown, oldPosX, offsetY);
            scaleDownGoal(scaleDown, oldPosX, offsetY);
            scaleDownBlocks(scaleDown, oldPosX, offsetY);
        }
    }

    private void scaleDownPlayer(float scaleDown, float oldBorderPosX, float offsetY) {
        // Only the x size is read and used for both sides, so the player is treated as square.
        // Fall speed is scaled by the same factor so movement per frame stays in proportion to the
        // cell size.
        float oldSize = player.getSizeX();
        float tempSpeed = player.getFallSpeed();
        float oldPosX = player.getPosX();
        float oldPosY = player.getPosY() + offsetY;
        player.setSizeX(oldSize * scaleDown);
        player.setSizeY(oldSize * scaleDown);
        player.setPlayerFaceEyeSizeAndPos(scaleDown);

        // The ratio counts whole cells from the border. Example: old border x 60, cell 80 and
        // player x 260 give (260 - 100) / 80 = 2. The new x is then 216 + 2 * 54 + 27 = 351.
        float ratioX = (oldPosX - (oldBorderPosX + (oldSize / 2))) / oldSize;
        // For y, the shifted border y and the shifted element y are used together. Example: an old
        // y of 220 plus 250 is 470, giving (470 - 390) / 80 = 1 and a new y of 350 + 54 + 27 =
        // 431.
        float ratioY = (oldPosY - (levelBorder.getPosY() + (oldSize / 2))) / oldSize;
        float newX = levelBorder.getPosX() + (ratioX * (oldSize * scaleDown));
        float newY = levelBorder.getPosY() + (ratioY * (oldSize * scaleDown));
        player.setPosX(newX + ((oldSize * scaleDown) / 2));
        player.setPosY(newY + ((oldSize * scaleDown) / 2));
        player.setFallSpeed(tempSpeed * scaleDown);
    }

    private void scaleDownGoal(float scaleDown, float oldBorderPosX, float offsetY) {
        float goalSize = goal.getSizeX();
        float oldPosX = goal.getPosX();
        float oldPosY = goal.getPosY() + offsetY;
        goal.setSizeX(goalSize * scaleDown);
        goal.setSizeY(goalSize * scaleDown);

        float ratioX = (oldPosX - (oldBorderPosX + (goalSize / 2))) / goalSize;
        float ratioY = (oldPosY - (levelBorder.getPosY() + (goalSize / 2))) / goalSize;
        float newX = levelBorder.getPosX() + (ratioX * (goalSize * scaleDown));
        float newY = levelBorder.getPosY() + (ratioY * (goalSize * scaleDown));
        goal.setPosX(newX + ((goalSize * scaleDown) / 2));
        goal.setPosY(newY + ((goalSize * scaleDown) / 2));
        // The goal's lines are rebuilt at the new scale after its size and position are set.
        goal.initGoalLines(scaleDown);
    }

    private void scaleDownBlocks(float scaleDown, float oldBorderPosX, float offsetY) {
        // Every element array is walked, including empty ones. Each element type uses the same
        // cell-ratio mapping as the player, plus its own rebuild step.
        for (ObstacleBlock block : obstacleBlocks) {
            setBlockSizeAndScale(block, scaleDown, oldBorderPosX, offsetY);
        }

        for (Fader block : faders) {
            setFaderSizeAndScale(block, scaleDown, oldBorderPosX, offsetY);
        }

        for (FaderSwitch block : faderSwitches) {
            setFaderSwitchSizeAndScale(block, scaleDown, oldBorderPosX, offsetY);
        }

        for (Flipper block : flippers) {
            setFlipperSizeAndScale(block, scaleDown, oldBorderPosX, offsetY);
        }

        for (Speeder block : speeders) {
            setSpeederSizeAndScale(block, scaleDown, oldBorderPosX, offsetY);
        }

        for (FlipperSwitch block : flipperSwitches) {
            setFlipperSwitchSizeAndScale(block, scaleDown, oldBorderPosX, offsetY);
        }

        for (PhysBlock block : physBlocks) {
            setPhysBlockSizeAndScale(block, scaleDown, oldBorderPosX, offsetY);
        }

        for (Lock block : locks) {
            setLockSizeAndScale(block, scaleDown, oldBorderPosX, offsetY);
        }

        for (Key block : keys) {
            setKeySizeAndScale(block, scaleDown, oldBorderPosX, offsetY);
        }

        for (BreakableBlock block : breakableBlocks) {
            setBreakableBlockSizeAndScale(block, scaleDown, oldBorderPosX, offsetY);
        }

        for (Bomb bomb : bombs) {
            setBombSizeAndScale(bomb, scaleDown, oldBorderPosX, offsetY);
        }

        for (Button button : buttons) {
            setButtonSizeAndScale(button, scaleDown, oldBorderPosX, offsetY);
        }
    }

    private void setBlockSizeAndScale(ObstacleBlock block, float scaleDown,
                                      float oldBorderPosX, float offsetY) {
        // Only getSizeX is read and used for both sides, so obstacles are treated as square cells.
        float blockSize = block.getSizeX();
        float blockX = block.getPosX();
        float blockY = block.getPosY() + offsetY;

        block.setSizeX(blockSize * scaleDown);
        block.setSizeY(blockSize * scaleDown);

        float ratioX = (blockX - (oldBorderPosX + (blockSize / 2))) / blockSize;
        float ratioY = (blockY - (levelBorder.getPosY() + (blockSize / 2))) / blockSize;
        float newX = levelBorder.getPosX() + (ratioX * (blockSize * scaleDown));
        float newY = levelBorder.getPosY() + (ratioY * (blockSize * scaleDown));
        block.setPosX(newX + ((blockSize * scaleDown) / 2));
        block.setPosY(newY + ((blockSize * scaleDown) / 2));
    }

    private void setFaderSizeAndScale(Fader block, float scaleDown,
                                      float oldBorderPosX, float offsetY) {
        // When isFadedIn reports false, setFadedIn is called before the resize and again after it,
        // and the current size becomes half the scaled size. Otherwise the current size becomes
        // the full scaled size.
        boolean setToOriginalState = false;
        if (!block.isFadedIn()) {
            setToOriginalState = true;
            block.setFadedIn();
        }

        float blockSize = block.getSizeX();
        Vector2f blockPos = block.getPosition();
        blockPos = new Vector2f(blockPos.getX(), blockPos.getY() + offsetY);

        block.setSizeX(blockSize * scaleDown);
        block.setSizeY(blockSize * scaleDown);

        if (!setToOriginalState) {
            block.setCurrentSizeX(blockSize * scaleDown);
            block.setCurrentSizeY(blockSize * scaleDown);
        }

        float ratioX = (blockPos.getX() - (oldBorderPosX + (blockSize / 2))) / blockSize;
        float ratioY = (blockPos.getY() - (levelBorder.getPosY() + (blockSize / 2))) / blockSize;
        float newX = levelBorder.getPosX() + (ratioX * (blockSize * scaleDown));
        float newY = levelBorder.getPosY() + (ratioY * (blockSize * scaleDown));
        block.setPosX(newX + ((blockSize * scaleDown) / 2));
        block.setPosY(newY + ((blockSize * scaleDown) / 2));

        if (setToOriginalState) {
            block.setFadedIn();
            block.setCurrentSizeX(blockSize * scaleDown / 2);
            block.setCurrentSizeY(blockSize * scaleDown / 2);
        }
    }

    private void setFaderSwitchSizeAndScale(FaderSwitch block, float scaleDown,
                                            float oldBorderPosX, float offsetY) {
        // Fader switches are placed from getBlockPosition and resized through setSwitchSizeX and
        // setSwitchSizeY, not from getPosition like most other elements.
        float blockSize = block.getSizeX();
        Vector2f switchPos = block.getBlockPosition();
        switchPos = new Vector2f(switchPos.getX(), switchPos.getY() + offsetY);

        block.setSwitchSizeX(blockSize * scaleDown);
        block.setSwitchSizeY(blockSize * scaleDown);

        float ratioX = (switchPos.getX() - (oldBorderPosX + (blockSize / 2))) / blockSize;
        float ratioY = (switchPos.getY() - (levelBorder.getPosY() + (blockSize / 2))) / blockSize;
        float newX = levelBorder.getPosX() + (ratioX * (blockSize * scaleDown));
        float newY = levelBorder.getPosY() + (ratioY * (blockSize * scaleDown));
        block.setPosX(newX + ((blockSize * scaleDown) / 2));
        block.setPosY(newY + ((blockSize * scaleDown) / 2));
    }

    private void setFlipperSwitchSizeAndScale(FlipperSwitch block, float scaleDown,
                                              float oldBorderPosX, float offsetY) {
        float blockSize = block.getSizeX();
        Vector2f switchPos = block.getBlockPosition();
        switchPos = new Vector2f(switchPos.getX(), switchPos.getY() + offsetY);

        block.setSizeX(blockSize * scaleDown);
        block.setSizeY(blockSize * scaleDown);

        float ratioX = (switchPos.getX() - (oldBorderPosX + (blockSize / 2))) / blockSize;
        float ratioY = (switchPos.getY() - (levelBorder.getPosY() + (blockSize / 2))) / blockSize;
        float newX = levelBorder.getPosX() + (ratioX * (blockSize * scaleDown));
        float newY = levelBorder.getPosY() + (ratioY * (blockSize * scaleDown));
        block.setPosX(newX + ((blockSize * scaleDown) / 2));
        block.setPosY(newY + ((blockSize * scaleDown) / 2));
        // The switch particle is rebuilt after the new size and position are set.
        block.initParticle(scaleDown);
    }


    private void setFlipperSizeAndScale(Flipper block, float scaleDown,
                                        float oldBorderPosX, float offsetY
    ) {
        float blockSize = block.getSizeX();
        float blockPosX = block.getPosition().getX();
        float blockPosY = block.getPosition().getY() + offsetY;

        block.setSizeX(blockSize * scaleDown);
        block.setSizeY(blockSize * scaleDown);

        float ratioX = (blockPosX - (oldBorderPosX + (blockSize / 2))) / blockSize;
        float ratioY = (blockPosY - (levelBorder.getPosY() + (blockSize / 2))) / blockSize;
        float newX = levelBorder.getPosX() + (ratioX * (blockSize * scaleDown));
        float newY = levelBorder.getPosY() + (ratioY * (blockSize * scaleDown));

        // The arrow sizes are set before setPosX and setPosY, while the flipper still holds its
        // pre-scale position. The call also receives offsetY.
        block.setArrowBlockSizesAndPos(scaleDown, offsetY);
        block.setPosX(newX + ((blockSize * scaleDown) / 2));
        block.setPosY(newY + ((blockSize * scaleDown) / 2));
    }

    private void setSpeederSizeAndScale(Speeder block, float scaleDown,
                                        float oldBorderPosX, float offsetY
    ) {
        float blockSize = block.getSizeX();
        float blockPosX = block.getPosition().getX();
        float blockPosY = block.getPosition().getY() + offsetY;

        block.setSizeX(blockSize * scaleDown);
        block.setSizeY(blockSize * scaleDown);

        float ratioX = (blockPosX - (oldBorderPosX + (blockSize / 2))) / blockSize;
        float ratioY = (blockPosY - (levelBorder.getPosY() + (blockSize / 2))) / blockSize;
        float newX = levelBorder.getPosX() + (ratioX * (blockSize * scaleDown));
        float newY = levelBorder.getPosY() + (ratioY * (blockSize * scaleDown));

        // The same order as for flippers: the arrow is set before the new position, with offsetY
        // passed in.
        block.setArrowBlockSizesAndPos(scaleDown, offsetY);
        block.setPosX(newX + ((blockSize * scaleDown) / 2));
        block.setPosY(newY + ((blockSize * scaleDown) / 2));
    }

    private void setPhysBlockSizeAndScale(PhysBlock block, float scaleDown,
                                          float oldBorderPosX, float offsetY) {
        float blockSize = block.getSizeX();
        float tempSpeed = block.getFallSpeed();
        float blockPosX = block.getPosition().getX();
        float blockPosY = block.getPosition().getY() + offsetY;

        block.setSizeX(blockSize * scaleDown);
        block.setSizeY(blockSize * scaleDown);

        float ratioX = (blockPosX - (oldBorderPosX + (blockSize / 2))) / blockSize;
        float ratioY = (blockPosY - (levelBorder.getPosY() + (blockSize / 2))) / blockSize;
        float newX = levelBorder.getPosX() + (ratioX * (blockSize * scaleDown));
        float newY = levelBorder.getPosY() + (ratioY * (blockSize * scaleDown));
        block.setPosX(newX + ((blockSize * scaleDown) / 2));
        block.setPosY(newY + ((blockSize * scaleDown) / 2));
        // Fall speed is scaled with the block, as for the player.
        block.setFallSpeed(tempSpeed * scaleDown);
    }

    private void setLockSizeAndScale(Lock block, float scaleDown,
                                     float oldBorderPosX, float offsetY) {
        float blockSize = block.getSizeX();
        float blockPosX = block.getPosition().getX();
        float blockPosY = block.getPosition().getY() + offsetY;

        block.setSizeX(blockSize * scaleDown);
        block.setSizeY(blockSize * scaleDown);

        float ratioX = (blockPosX - (oldBorderPosX + (blockSize / 2))) / blockSize;
        float ratioY = (blockPosY - (levelBorder.getPosY() + (blockSize / 2))) / blockSize;
        float newX = levelBorder.getPosX() + (ratioX * (blockSize * scaleDown));
        float newY = levelBorder.getPosY() + (ratioY * (blockSize * scaleDown));
        block.setPosX(newX + ((blockSize * scaleDown) / 2));
        block.setPosY(newY + ((blockSize * scaleDown) / 2));
        // Indicators are rebuilt at the new size. initPaint rebuilds them again after setting the
        // key counts.
        block.initKeyIndicators();
    }

    private void setKeySizeAndScale(Key block, float scaleDown,
                                    float oldBorderPosX, float offsetY) {
        float blockSize = block.getSizeX();
        float blockPosX = block.getPosition().getX();
        float blockPosY = block.getPosition().getY() + offsetY;

        block.setSizeX(blockSize * scaleDown);
        block.setSizeY(blockSize * scaleDown);

        float ratioX = (blockPosX - (oldBorderPosX + (blockSize / 2))) / blockSize;
        float ratioY = (blockPosY - (levelBorder.getPosY() + (blockSize / 2))) / blockSize;
        float newX = levelBorder.getPosX() + (ratioX * (blockSize * scaleDown));
        float newY = levelBorder.getPosY() + (ratioY * (blockSize * scaleDown));
        block.setPosX(newX + ((blockSize * scaleDown) / 2));
        block.setPosY(newY + ((blockSize * scaleDown) / 2));
        // setBobSpeed receives the scale factor, and the key's blocks are rebuilt at the new size.
        block.setBobSpeed(scaleDown);
        block.initKeyBlocks();
    }

    private void setBreakableBlockSizeAndScale(BreakableBlock block, float scaleDown,
                                               float oldBorderPosX, float offsetY) {
        float blockSize = block.getSizeX();
        float blockPosX = block.getPosition().getX();
        float blockPosY = block.getPosition().getY() + offsetY;

        block.setSizeX(blockSize * scaleDown);
        block.setSizeY(blockSize * scaleDown);

        float ratioX = (blockPosX - (oldBorderPosX + (blockSize / 2))) / blockSize;
        float ratioY = (blockPosY - (levelBorder.getPosY() + (blockSize / 2))) / blockSize;
        float newX = levelBorder.getPosX() + (ratioX * (blockSize * scaleDown));
        float newY = levelBorder.getPosY() + (ratioY * (blockSize * scaleDown));
        block.setPosX(newX + ((blockSize * scaleDown) / 2));
        block.setPosY(newY + ((blockSize * scaleDown) / 2));
        // The cracks are rebuilt after the block's new size and position are set.
        block.initCracks();
    }

    private void setBombSizeAndScale(Bomb block, float scaleDown,
                                     float oldBorderPosX, float offsetY) {
        // Bombs report a single size through getSize and are resized by scaleDownBomb instead of
        // separate x and y setters.
        float blockSize = block.getSize();
        float blockPosX = block.getPosition().getX();
        float blockPosY = block.getPosition().getY() + offsetY;

        block.scaleDownBomb(scaleDown);

        float ratioX = (blockPosX - (oldBorderPosX + (blockSize / 2))) / blockSize;
        float ratioY = (blockPosY - (levelBorder.getPosY() + (blockSize / 2))) / blockSize;
        float newX = levelBorder.getPosX() + (ratioX * (blockSize * scaleDown));
        float newY = levelBorder.getPosY() + (ratioY * (blockSize * scaleDown));
        block.setPosX(newX + ((blockSize * scaleDown) / 2));
        block.setPosY(newY + ((blockSize * scaleDown) / 2));
    }

    private void setButtonSizeAndScale(Button block, float scaleDown,
                                       float oldBorderPosX, float offsetY) {
        float blockSize = block.getSizeX();
        float blockPosX = block.getPosition().getX();
        float blockPosY = block.getPosition().getY() + offsetY;

        block.setSizeX(blockSize * scaleDown);
        block.setSizeY(blockSize * scaleDown);

        float ratioX = (blockPosX - (oldBorderPosX + (blockSize / 2))) / blockSize;
        float ratioY = (blockPosY - (levelBorder.getPosY() + (blockSize / 2))) / blockSize;
        float newX = levelBorder.getPosX() + (ratioX * (blockSize * scaleDown));
        float newY = levelBorder.getPosY() + (ratioY * (blockSize * scaleDown));
        block.setPosX(newX + ((blockSize * scaleDown) / 2));
        block.setPosY(newY + ((blockSize * scaleDown) / 2));
    }

    // Used to randomize background color
    private void initBackgroundColor() {
        // An alpha of 120 out of 255 draws the fill at about 47% opacity.
        int index = new Random().nextInt(backgroundColors.length);
        borderFillPaint.setColor(Color.parseColor(backgroundColors[index]));
        borderFillPaint.setAlpha(120);
    }

    private void initNewElectricityLines(Vector2f switchPos, String blockType) {
        // The list is replaced rather than cleared. One line runs from the switch to each fader or
        // flipper; faders use their current size and flippers their full size.
        electricityLines = new ArrayList<>();
        flippingSwitchType = blockType;

        if (blockType.equals("FADER")) {
            for (Fader f : faders) {
                electricityLines.add(new ElectricityLine(switchPos, f.getPosition(),
                        f.getCurrentSizeX(), blockType));
            }
        } else if (blockType.equals("FLIPPER")) {
            for (Flipper f : flippers) {
                electricityLines.add(new ElectricityLine(switchPos, f.getPosition(),
                        f.getSizeX(), blockType));
            }
        }
    }

    public void initiateLevelRotation(int rotation, boolean flip, boolean isFlipperFlip) {
        // A value of 2 is stored as the goal and also sets rotateTwice. rotateLevel then passes
        // rotationDirection to the border on every frame until isLevelDoneRotating is true.
        levelBorder.setGoalRotation(rotation);

        if (rotation == 2) {
            rotateTwice = true;
        }

        rotationDirection = rotation;
        flipBlocks = flip;
        isFlipperRotation = isFlipperFlip;
        isRotating = true;
    }

    public void stopLevelRotation(LevelBorderInfo levelBorder) {
        // The parameter levelBorder hides the field of the same name. This snapshot is used only
        // by goal.setNewGoalPos; the rest of the code here reads the field.
        if (flipBlocks) {
            if (!(faders.length == 0)) {
                sfxController.playSound(SfxNames.FADER_FLIP.getValue());
            }
        }

        // The player moves first, so flippers and speeders below receive the player's rotated
        // position.
        player.setNewPlayerPos(rotationCenter, rotationDirection, isFlipperRotation);
        goal.setNewGoalPos(levelBorder, rotationCenter, rotationDirection);

        for (ObstacleBlock block : obstacleBlocks) {
            block.setNewBlockPos(rotationCenter, rotationDirection);
        }

        for (Fader block : faders) {
            block.setNewBlockPos(rotationCenter, rotationDirection);
            // setFadedIn is called once for every fader, and a second time when flipBlocks is
            // false. The two cases therefore differ by one call.
            block.setFadedIn();

            if (!flipBlocks) {
                block.setFadedIn();
            }
        }

        for (FaderSwitch block : faderSwitches) {
            block.setNewBlockPos(rotationCenter, rotationDirection);
        }

        for (FlipperSwitch block : flipperSwitches) {
            block.setNewBlockPos(rotationCenter, rotationDirection);
        }

        for (PhysBlock block : physBlocks) {
            block.setNewBlockPos(rotationCenter, rotationDirection);
        }

        for (Flipper block : flippers) {
            // Flippers and speeders receive the player's new position along with the turn, then
            // take the new direction from setNewDirection.
            block.setNewBlockPos(rotationCenter, rotationDirection, player.getPosX(),
                    player.getPosY());
            block.setNewDirection(rotationDirection);
        }

        for (Speeder block : speeders) {
            block.setNewBlockPos(rotationCenter, rotationDirection, player.getPosX(),
                    player.getPosY());
            block.setNewDirection(rotationDirection);
        }

        for (Lock block : locks) {
            block.setNewBlockPos(rotationCenter, rotationDirection);
        }

        for (BreakableBlock block : breakableBlocks) {
            block.setNewBlockPos(rotationCenter, rotationDirection);
        }

        for (Key block : keys) {
            block.setNewBlockPos(rotationCenter, rotationDirection);
        }

        for (Bomb block : bombs) {
            block.setNewBlockPos(rotationCenter, rotationDirection);
        }

        for (Button block : buttons) {
            block.setNewBlockPos(rotationCenter, rotationDirection);
        }

        postFlipReset();
    }

    /**
     * A half turn is done as two quarter turns with direction 1 for every element. The faders get
     * two setFadedIn calls, plus one more when flipBlocks is true.
     */
    public void stopLevelDoubleRotation(LevelBorderInfo levelBorder) {
        if (flipBlocks) {
            if (!(faders.length == 0)) {
                sfxController.playSound(SfxNames.FADER_FLIP.getValue());
            }
        }

        // Rotate player
        player.setNewPlayerPos(rotationCenter, 1, isFlipperRotation);
        player.setNewPlayerPos(rotationCenter, 1, isFlipperRotation);

        // Rotate goal
        goal.setNewGoalPos(levelBorder, rotationCenter, 1);
        goal.setNewGoalPos(levelBorder, rotationCenter, 1);

        // Rotate obstacle blocks
        for (ObstacleBlock block : obstacleBlocks) {
            block.setNewBlockPos(rotationCenter, 1);
            block.setNewBlockPos(rotationCenter, 1);
        }

        // Rotate faders
        for (Fader block : faders) {
            block.setNewBlockPos(rotationCenter, 1);
            block.setFadedIn();
            block.setNewBlockPos(rotationCenter, 1);
            block.setFadedIn();

            // The two toggles above cancel out, so the faders end up inverted only when
            // flipBlocks is true, as after a quarter turn.
            if (flipBlocks) {
                block.setFadedIn();
            }
        }

        // Rotate fader switches
        for (FaderSwitch block : faderSwitches) {
            block.setNewBlockPos(rotationCenter, 1);
            block.setNewBlockPos(rotationCenter, 1);
        }

        // Rotate flipper switches
        for (FlipperSwitch block : flipperSwitches) {
            block.setNewBlockPos(rotationCenter, 1);
            block.setNewBlockPos(rotationCenter, 1);
        }

        // Rotate physics blocks
        for (PhysBlock block : physBlocks) {
            block.setNewBlockPos(rotationCenter, 1);
            block.setNewBlockPos(rotationCenter, 1);
        }

        // Rotate flippers
        for (Flipper block : flippers) {
            block.setNewBlockPos(rotationCenter, 1, player.getPosX(),
                    player.getPosY());
            block.setNewDirection(1);
            block.setNewBlockPos(rotationCenter, 1, player.getPosX(),
                    player.getPosY());
            block.setNewDirection(1);
        }

        // Rotate speeders
        for (Speeder block : speeders) {
            block.setNewBlockPos(rotationCenter, 1, player.getPosX(),
                    player.getPosY());
            block.setNewDirection(1);
            block.setNewBlockPos(rotationCenter, 1, player.getPosX(),
                    player.getPosY());
            block.setNewDirection(1);
        }

        // Rotate locks
        for (Lock block : locks) {
            block.setNewBlockPos(rotationCenter, 1);
            block.setNewBlockPos(rotationCenter, 1);
        }

        // Rotate breakables
        for (BreakableBlock block : breakableBlocks) {
            block.setNewBlockPos(rotationCenter, 1);
            block.setNewBlockPos(rotationCenter, 1);
        }

        // Rotate keys
        for (Key block : keys) {
            block.setNewBlockPos(rotationCenter, 1);
            block.setNewBlockPos(rotationCenter, 1);
        }

        // Rotate bombs
        for (Bomb block : bombs) {
            block.setNewBlockPos(rotationCenter, 1);
            block.setNewBlockPos(rotationCenter, 1);
        }

        // Rotate buttons
        for (Button block : buttons) {
            block.setNewBlockPos(rotationCenter, 1);
            block.setNewBlockPos(rotationCenter, 1);
        }

        // postFlipReset runs twice, so the width and height are swapped twice and end where they
        // started. It also schedules two 100 ms timers that each clear isRotating.
        postFlipReset();
        postFlipReset();

        rotateTwice = false;
    }

    private void postFlipReset() {
        // The border's rotation state is reset and rotationDirection returns to 0, so later
        // rotateLevel calls pass 0.
        levelBorder.resetCurrentRotation();
        levelBorder.flipLevelBorders();
        rotationDirection = 0;
        setStopRotationTimer();
        setNewLevelPosAndSizes();

        if (isFlipperRotation) {
            isFlipperRotation = false;
        }
    }

    private void setNewLevelPosAndSizes() {
        // The box is shifted so its center stays fixed when width and height swap. Example: 640 by
        // 480 moves by +80 in x and -80 in y. The center stays at x + 320, y + 240. No shift is
        // made when the larger side is at least the screen width minus 200, or when the box is
        // square.
        float tempPosX = levelBorder.getPosX();
        float tempPosY = levelBorder.getPosY();

        if (sizeX > sizeY && sizeX < screenWidth - 200) {
            levelBorder.setPosX(tempPosX + ((float) (sizeX - sizeY) / 2));
            levelBorder.setPosY(tempPosY - ((float) (sizeX - sizeY) / 2));
        } else if (sizeY > sizeX && sizeY < screenWidth - 200) {
            levelBorder.setPosX(tempPosX - ((float) (sizeY - sizeX) / 2));
            levelBorder.setPosY(tempPosY + ((float) (sizeY - sizeX) / 2));
        }
        int temp = sizeX;
        sizeX = sizeY;
        sizeY = temp;
    }

    private void explodePlayer() {
        // Blocks are chosen now but broken 250 ms later. The list captured here is the one used,
        // even if the player has moved by then.
        sfxController.playSound(SfxNames.BOMB_CHARGE.getValue());
        player.disableBombExplosion();

        ArrayList<BreakableBlock> blocksToBreak = new ArrayList<>();

        // Determine which blocks to break
        for (BreakableBlock block : breakableBlocks) {
            // A block is hit when the player's x lies within the block and a point one player size
            // above or below lies inside it, or the same along the other axis. Example: player
            // (400, 400) of size 80 and block (380, 460) of size 80: 400 is in [380, 460] and 480
            // is in [460, 540].
            if (player.getPosX() >= block.getPosition().getX() &&
                    player.getPosX() <= block.getPosition().getX() + block.getSizeX()) {

                if (player.getPosY() + player.getSizeY() >= block.getPosition().getY() &&
                        player.getPosY() + player.getSizeY() <= block.getPosition().getY() + block.getSizeY()) {
                    blocksToBreak.add(block);
                } else if (player.getPosY() - player.getSizeY() >= block.getPosition().getY() &&
                        player.getPosY() - player.getSizeY() <= block.getPosition().getY() + block.getSizeY()) {
                    blocksToBreak.add(block);
                }
            } else if (player.getPosY() >= block.getPosition().getY() &&
                    player.getPosY() <= block.getPosition().getY() + block.getSizeY()) {

                if (player.getPosX() + player.getSizeX() >= block.getPosition().getX() &&
                        player.getPosX() + player.getSizeX() <= block.getPosition().getX() + block.getSizeX()) {
                    blocksToBreak.add(block);
                } else if (player.getPosX() - player.getSizeX() >= block.getPosition().getX() &&
                        player.getPosX() - player.getSizeX() <= block.getPosition().getX() + block.getSizeX()) {
                    blocksToBreak.add(block);
                }
            }
        }

        // Explode after the charging sound has started
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the timer thread. It expects currentPickedUpBomb to be set, and
                // returns that bomb to the map before clearing the reference.
                sfxController.playSound(SfxNames.BOMB_EXPLOSION.getValue());
                activateBombExplosion();
                player.activateFlash();

                currentPickedUpBomb.enableBomb();
                currentPickedUpBomb = null;
                shouldFlashWhite = true;

                // Break blocks
                for (BreakableBlock block : blocksToBreak) {
                    block.breakBlock();
                }
                cancel();
            }
        }, 250);
    }

    private void activateBombExplosion() {
        // The explosion is created at the player's position, and updateLevel updates it until this
        // timer disables it 100 ms later.
        bombExplosion = new BombExplosion(player.getPosX(), player.getPosY());
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                bombExplosion.disable();
                cancel();
            }
        }, 100);
    }

    // Called every update to check if player is on switch
    private void checkForSwitchFlips() {
        // Check fader switches
        for (FaderSwitch faderSwitch : faderSwitches) {
            if (faderSwitch.isPlayerOnSwitch(player.getPosX(), player.getPosY())) {
                if (!faderSwitch.isSwitchFlipped()) {
                    // Only fader switches check canFlipSwitch. A flipper switch flips whenever the
                    // player is on it and it is not already flipped.
                    if (faderSwitch.canFlipSwitch()) {
                        faderSwitch.flipSwitch();
                        Vector2f blockPosition = faderSwitch.getBlockPosition();  // Get center of switch for player

                        // The lines start at the switch's getPosition, while the player is snapped
                        // to getBlockPosition and stops falling.
                        initNewElectricityLines(faderSwitch.getPosition(), "FADER");
                        sfxController.playSound(SfxNames.SWITCH_ELECTRICITY.getValue());

                        player.forceSetPlayerPosFaderSwitch(blockPosition.getX(), blockPosition.getY());
                        player.disableFallingParticleFX();
                        player.setIsFalling(false);

                        isFlippingSwitch = true;
                        shouldFlashWhite = true;
                    }
                }
            } else {
                // Leaving a switch resets it, so stepping on it again flips it again.
                if (faderSwitch.isSwitchFlipped()) {
                    faderSwitch.resetSwitch();
                }
            }
        }

        // Check flipper switches
        for (FlipperSwitch flipperSwitch : flipperSwitches) {
            if (flipperSwitch.isPlayerOnSwitch(player.getPosX(), player.getPosY())) {
                if (!flipperSwitch.isSwitchFlipped()) {
                    Vector2f blockPosition = flipperSwitch.getBlockPosition();  // Get center of switch for player
                    flipperSwitch.flipSwitch();

                    initNewElectricityLines(flipperSwitch.getPosition(), "FLIPPER");
                    sfxController.playSound(SfxNames.SWITCH_ELECTRICITY.getValue());

                    player.forceSetPlayerPosFaderSwitch(blockPosition.getX(), blockPosition.getY());
                    player.disableFallingParticleFX();
                    player.setIsFalling(false);

                    isFlippingSwitch = true;
                    shouldFlashWhite = true;
                }
            } else {
                if (flipperSwitch.isSwitchFlipped()) {
                    flipperSwitch.resetSwitch();
                }
            }
        }
    }

    private void checkForBombPickups() {
        // The bomb is disabled while carried. Picking up a second bomb returns the first one, so
        // the player holds at most one.
        for (Bomb bomb : bombs) {
            if (!bomb.isPickedUp()) {
                if (bomb.isPlayerOnBomb(player.getPosX(), player.getPosY())) {
                    sfxController.playSound(SfxNames.FLIPPER_FLIP.getValue());

                    // Update bomb and player
                    bomb.getPickedUp();
                    bomb.disableBomb();
                    player.pickUpBomb();

                    // Return old bomb to map
                    if (currentPickedUpBomb != null) {
                        currentPickedUpBomb.enableBomb();
                    }
                    currentPickedUpBomb = bomb;

                    // isPlayerPickingUpBomb stays true for 100 ms, after which a Timer thread
                    // clears it.
                    isPlayerPickingUpBomb = true;
                    setDisableBombPickupTimer();
                }
            }
        }
    }

    private void checkForButtonPresses() {
        // Determine if buttons are pressed by player/physBlock
        for (Button button : buttons) {
            boolean pressedByBlock = false;

            // A button counts as held when any physics block or the player is on it. The block's
            // position is passed in as if it were the player's.
            for (PhysBlock block : physBlocks) {
                if (button.isPlayerOnButton(block.getPosition().getX(), block.getPosition().getY())) {
                    pressedByBlock = true;
                }
            }

            if (pressedByBlock || button.isPlayerOnButton(player.getPosX(), player.getPosY())) {
                registerButtonPress(button);
            } else if (button.isPressed()) {
                sfxController.playSound(SfxNames.BUTTON_DEPRESS.getValue());
                button.setPressed(false);

                for (Lock lock : locks) {
                    if (lock.getId() == button.getId()) {
                        lock.decrementButtonsPressed();
                    }
                }
            }
        }
    }

    private void registerButtonPress(Button button) {
        if (!button.isPressed()) {
            sfxController.playSound(SfxNames.BUTTON_PRESS.getValue());
            button.setPressed(true);

            for (Lock lock : locks) {
                if (lock.getId() == button.getId()) {
                    lock.incrementButtonsPressed();

                    // A press that makes the lock report isBeingOpened sets openingLock. This is
                    // the same path a final key takes in updateKeys.
                    if (lock.isBeingOpened()) {
                        openingLock = lock;
                        isLockOpening = true;
                    }
                }
            }
        }
    }

    // Update physics for blocks in level
    private void updatePhysBlocks() {
        for (PhysBlock block : physBlocks) {
            // A fresh border snapshot is built for each block. Blocks move one after another, each
            // seeing the positions of blocks already updated this frame.
            block.updatePhysBlock(sfxController, player, getLevelBorderInfo(), obstacleBlocks,
                    faders, flippers, speeders, physBlocks, locks, breakableBlocks);
        }
    }

    private void updateBombs() {
        for (Bomb bomb : bombs) {
            bomb.update();
        }
    }

    private void checkForElectricityLineDestinations() {
        // hasAllElectricityReachedDestination returns true for an empty list, and the guard flag
        // allows only one timer while waiting.
        if (hasAllElectricityReachedDestination()) {
            if (!isDisablingSwitchStop) {
                setDisableSwitchStopTimer();
                isDisablingSwitchStop = true;
            }
        }
    }

    // Invert fading blocks after fader switch has been flipped
    private void invertFaderBlocks() {
        sfxController.playSound(SfxNames.SWITCH_FLIP.getValue());

        for (Fader block : faders) {
            // Every fader gets one setFadedIn call when a fader switch finishes.
            block.setFadedIn();
        }
    }

    // Rotate flippers after flipper switch has been flipped
    private void flipFlippers() {
        sfxController.playSound(SfxNames.FLIPPER_FLIP.getValue());

        for (Flipper flipper : flippers) {
            // Every flipper gets a single setNewDirection(1) call, the same call used for one
            // quarter step during level rotation.
            flipper.setNewDirection(1);
        }
    }

    // Stops level rotation after level rotation animation finishes
    private void setStopRotationTimer() {
        // Runs 100 ms after postFlipReset. Until then updatePlayer stays idle, and flippers and
        // speeders still see isRotating.
        new Timer().schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        isRotating = false;
                        cancel();
                    }
                },
                100
        );
    }

    private void setDisableSwitchStopTimer() {
        // Scheduled at most once per switch flip, guarded by isDisablingSwitchStop.
        new Timer().schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer thread 300 ms after the lines arrive. It stops and
                        // clears the lines, applies the fader inversion or flipper turn, then
                        // releases the player.
                        for (ElectricityLine e : electricityLines) {
                            e.stopColorTimer();
                        }
                        electricityLines = new ArrayList<>();

                        if (flippingSwitchType.equals("FADER")) {
                            invertFaderBlocks();
                        } else if (flippingSwitchType.equals("FLIPPER")) {
                            flipFlippers();
                        }

                        isDisablingSwitchStop = false;
                        isFlippingSwitch = false;
                        cancel();
                    }
                },
                300
        );
    }

    private void setDisableBombPickupTimer() {
        // Clears the pickup flag 100 ms after a bomb is picked up.
        new Timer().schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        isPlayerPickingUpBomb = false;
                        cancel();
                    }
                },
                100
        );
    }

    // Used to stop white flash level border effect after switch has flipped
    public void disableWhiteFlash() {
        shouldFlashWhite = false;
    }

    // Used to stop blue flash level border effect after flipper has flipped
    public void disableBlueFlash() {
        shouldFlashBlue = false;
    }

    // Used to stop orange flash level border effect after speeder has flipped
    public void disableOrangeFlash() {
        shouldFlashOrange = false;
    }

    private void fixPhysBlockPositions() {
        for (PhysBlock block : physBlocks) {
            // Round block positions to level border multiples
            block.setPosToNearestMultiple(levelBorder.getPosX(), levelBorder.getPosY());
        }
    }

    public int checkForFlipperCollisions() {
        // Check if the player is colliding with flipper
        for (Flipper flipper : flippers) {
            // Flippers whose getDirection is 'D' never fire. The first flipper that fires returns
            // its flip direction, and later flippers are not checked during that call.
            if (flipper.checkIfPlayerIsOnFlipper(player.getPosX(), player.getPosY(), player.getFallSpeed())
                    && flipper.getDirection() != 'D') {
                if (!flipper.isFlippingInProgress() && !flipper.shouldIgnoreFlip()) {
                    Vector2f flipperPosition = flipper.getPosition();
                    flipper.initFlip();

                    // Reset player to original size
                    player.setSizeX(player.getMaxSizeX());
                    player.setSizeY(player.getMaxSizeY());

                    // Move player onto the flipper
                    player.forceSetPlayerPosFlipper(flipperPosition.getX(), flipperPosition.getY());
                    player.disableFallingParticleFX();
                    player.setIsFalling(false);

                    shouldFlashBlue = true;
                    fixPhysBlockPositions();

                    return flipper.getFlipDirection();
                }
            } else {
                // Leaving a flipper that is mid-flip resets it. When nothing fires, the method
                // returns 0.
                if (flipper.isFlippingInProgress()) {
                    flipper.resetFlipper();
                }
            }
        }

        return 0;
    }

    public int checkForSpeederCollisions() {
        // Check if the player is colliding with speeder
        for (Speeder speeder : speeders) {
            if (speeder.checkIfPlayerIsOnSpeeder(player.getPosX(), player.getPosY())
                    && speeder.getDirection() != 'D') {
                if (!speeder.isFlippingInProgress() && !speeder.shouldIgnoreFlip()) {
                    Vector2f speederPosition = speeder.getPosition();
                    speeder.initFlip();

                    player.setSizeX(player.getMaxSizeX());
                    player.setSizeY(player.getMaxSizeY());
                    player.forceSetPlayerPosFlipper(speederPosition.getX(), speederPosition.getY());
                    player.disableFallingParticleFX();
                    player.setIsFalling(false);

                    shouldFlashOrange = true;
                    // A speeder also triples the player's fall speed. Example: a fall speed of 20
                    // becomes 60.
                    player.setNewFallSpeed(player.getFallSpeed() * 3);
                    fixPhysBlockPositions();

                    return speeder.getFlipDirection();
                }
            } else {
                if (speeder.isFlippingInProgress()) {
                    speeder.resetSpeeder();
                }
            }
        }

        return 0;
    }

    public LevelBorderInfo getLevelBorderInfo() {
        // A new snapshot is built on every call. Callers keep the values as they were when the
        // snapshot was taken.
        return new LevelBorderInfo(levelBorder.getPosX(), levelBorder.getPosY(), levelBorder.getSizeX(),
                levelBorder.getSizeY(), levelBorder.getBorderWidth(), levelBorder.getCurrentRotation());
    }

    public GoalInfo getGoalInfo() {
        return new GoalInfo(goal.getPosX(), goal.getPosY(), goal.getSizeX(), goal.getSizeY(),
                goal.getLines());
    }

    public ObstacleBlock[] getObstacleBlocks() {
        return obstacleBlocks;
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

    public ArrayList<ElectricityLine> getElectricityLines() {
        return electricityLines;
    }

    public ArrayList<KeyParticleFX> getKeyParticleFX() {
        return keyParticleFX;
    }

    public PlayerInfo getPlayerInfo() {
        // Packs the player's drawing state into a new snapshot for the renderer.
        return new PlayerInfo(player.getPosX(), player.getPosY(), player.getSizeX(),
                player.getSizeY(), player.getBombCountDownSize(), player.getPlayerBodyPaint(),
                player.getPlayerFacePaint(), player.getPlayerFace(), player.getParticleFX(),
                player.getBombCountDown(), player.disablePlayingFallingParticleFx(),
                player.isGettingSpeedBoost(), player.hasBomb());
    }

    public LockOpenParticleFX getOpenParticleFX() {
        return openParticle;
    }

    public ArrayList<LockOpenParticleFX> getBreakableParticles() {
        return breakableParticles;
    }

    public BombExplosion getBombExplosion() {
        return bombExplosion;
    }

    public Paint getBorderPaint() {
        return borderPaint;
    }

    public Paint getBorderFillPaint() {
        return borderFillPaint;
    }

    public Paint getGoalPaint() {
        return goalPaint;
    }

    public Paint getGoalLinePaint() {
        return goal.getLinePaint();
    }

    public Paint getBreakablePaint() {
        return breakablePaint;
    }

    public Paint getBombPaint() {
        return bombPaint;
    }

    public Vector2f getRotationCenter() {
        return rotationCenter;
    }

    public void setLevelAsBeaten() {
        isBeaten = true;
        flashPlayer = true;

        // Flash player animation
        new Timer().scheduleAtFixedRate(
                new TimerTask() {
                    int flashCount = 10;

                    @Override
                    public void run() {
                        flashPlayer = !flashPlayer;
                        flashCount--;

                        if (flashCount <= 0) {
                            flashPlayer = false;
                            cancel();
                        }
                    }
                },
                0,
                20
        );
    }

    // Stop switch flash animations
    public void disableSwitchFlashes() {
        // Every fader switch and flipper switch has its flash disabled.
        for (FaderSwitch faderSwitch : faderSwitches) {
            faderSwitch.setDisableSwitch();
        }

        for (FlipperSwitch flipperSwitch : flipperSwitches) {
            flipperSwitch.setDisableSwitch();
        }
    }

    public void disableBlockAnimations() {
        for (Flipper flipper : flippers) {
            flipper.disableFlipperArrow();
        }

        for (Speeder speeder : speeders) {
            speeder.disableSpeederArrow();
        }
    }

    public void disablePlayerParticleFx() {
        player.setDisablePlayingParticleFx();
    }

    public void initImages(Resources resources) {

    }

    public int getMoveCount() {
        return moveCount;
    }

    public Paint getFlipperPaint() {
        return flipperPaint;
    }

    public Paint getSpeederPaint() {
        return speederPaint;
    }

    public Paint getPhysBlockPaint() {
        return physBlockPaint;
    }

    public Paint getLockBasePaint() {
        return lockBasePaint;
    }

    public Vector2f[] getSpeedBoostParticles() {
        return speedBoostParticles;
    }

    public boolean isPlayerFalling() {
        return player.isFalling();
    }

    public boolean isLevelDoneRotating() {
        // Compares the border's current rotation with the goal rotation set in
        // initiateLevelRotation.
        return levelBorder.getCurrentRotation() == levelBorder.getGoalRotation();
    }

    public boolean checkIfPlayerInGoal() {
        // The player's position counts as inside when it lies within the goal box, edges included.
        return (goal.getPosX() <= player.getPosX() && player.getPosX() <= goal.getPosX() + goal.getSizeX()) &&
                (goal.getPosY() <= player.getPosY() && player.getPosY() <= goal.getPosY() + goal.getSizeY());
    }

    // Checking if all electricity lines have finished animating before stopping them
    private boolean hasAllElectricityReachedDestination() {
        // Returns true for an empty list, and false as soon as any line has not reached its
        // target.
        for (ElectricityLine e : electricityLines) {
            if (!e.hasElectricityReachedTarget()) {
                return false;
            }
        }
        return true;
    }

    public boolean areBlocksFalling() {
        for (PhysBlock block : physBlocks) {
            if (block.isFalling()) {
                return true;
            }
        }
        return false;
    }

    public boolean isLevelBeaten() {
        return isBeaten;
    }

    public boolean isPlayerFlippingSwitch() {
        return isFlippingSwitch;
    }

    public boolean shouldFlashWhite() {
        return shouldFlashWhite;
    }

    public boolean shouldFlashBlue() {
        return shouldFlashBlue;
    }

    public boolean shouldFlashOrange() {
        return shouldFlashOrange;
    }

    public boolean isRotatingTwice() {
        return rotateTwice;
    }

    public boolean shouldFlashPlayer() {
        return flashPlayer;
    }

    public boolean shouldPlayerSpeedBoostFlash() {
        if (player.isGettingSpeedBoost()) {
            return player.shouldFlash();
        }
        return false;
    }

    public boolean isLockOpening() {
        return isLockOpening;
    }

    public boolean isLockParticleFXPlaying() {
        return openParticle != null;
    }

    public boolean isBreakableParticleFxPlaying() {
        return breakableParticles.size() != 0;
    }

    public boolean isPlayerGettingSpeedBoost() {
        return player.isGettingSpeedBoost();
    }

    public boolean shouldFlashSpeedBoostParticle() {
        // Each call flips the value before returning it, so calls alternate true and false.
        // Calling it twice in one frame gives two different answers.
        flashSpeedBoostParticle = !flashSpeedBoostParticle;
        return flashSpeedBoostParticle;
    }

    public boolean isPlayerPickingUpBomb() {
        return isPlayerPickingUpBomb;
    }

    public boolean shouldBombFlash() {
        return player.shouldBombIndicatorFlash();
    }

    public boolean isFlipperRotation() {
        return isFlipperRotation;
    }
}
