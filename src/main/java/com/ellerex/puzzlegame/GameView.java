/*
 * Runs one puzzle level on a SurfaceView: resume() starts a thread whose run() calls update() and
 * then draw() in a loop until pause() clears isPlaying. update() checks collisions, steps the
 * level rotation and advances the Level model, then copies its border, goal and player snapshots
 * into fields that the draw methods read. draw() locks the surface canvas and paints the level,
 * then the player, then the HUD, then whichever popup its flags select. Input code outside this
 * class calls the public initiate, check and set methods. Short java.util.Timer tasks flip shared
 * flags after fixed delays: the rotation cooldown, the speed boost end, the next-level debounce,
 * popup animation and hint flashing.
 */
package com.ellerex.puzzlegame;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceView;

import androidx.core.content.res.ResourcesCompat;

import com.ellerex.puzzlegame.audio.JingleNames;
import com.ellerex.puzzlegame.audio.MusicController;
import com.ellerex.puzzlegame.audio.SfxController;
import com.ellerex.puzzlegame.audio.SfxNames;
import com.ellerex.puzzlegame.audio.SongNames;
import com.ellerex.puzzlegame.dynamic_view_models.HintPopup;
import com.ellerex.puzzlegame.dynamic_view_models.PauseMenuPopup;
import com.ellerex.puzzlegame.dynamic_view_models.PostLevelPopup;
import com.ellerex.puzzlegame.dynamic_view_models.PostWorldPopup;
import com.ellerex.puzzlegame.dynamic_view_models.PreLevelPopup;
import com.ellerex.puzzlegame.dynamic_view_models.Tutorial;
import com.ellerex.puzzlegame.level.GoalLine;
import com.ellerex.puzzlegame.level.Level;
import com.ellerex.puzzlegame.level.ObstacleBlock;
import com.ellerex.puzzlegame.level_generation.LevelController;
import com.ellerex.puzzlegame.level_generation.LevelSolution;
import com.ellerex.puzzlegame.models.Bomb;
import com.ellerex.puzzlegame.models.BombExplosion;
import com.ellerex.puzzlegame.models.BreakableBlock;
import com.ellerex.puzzlegame.models.Button;
import com.ellerex.puzzlegame.models.ElectricityLine;
import com.ellerex.puzzlegame.models.Fader;
import com.ellerex.puzzlegame.models.FaderSwitch;
import com.ellerex.puzzlegame.models.Flipper;
import com.ellerex.puzzlegame.models.FlipperArrow;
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
import com.ellerex.puzzlegame.player.PlayerFace;
import com.ellerex.puzzlegame.player.PlayerLandingParticle;
import com.ellerex.puzzlegame.player.PlayerParticles;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The same object is both the drawing surface and the Runnable the game thread executes, so the
 * fields below are read and written by the game thread, by whoever calls the public input methods,
 * and by the Timer threads this class starts.
 */
@SuppressWarnings("FieldCanBeLocal")
public class GameView extends SurfaceView implements Runnable {
    // This is our thread
    Thread gameThread = null;
    /**
     * Inset in pixels used to draw framed rectangles: a rect is filled in a border paint, then a
     * second rect 10 px smaller on every side is filled in the body paint. A 100 px block keeps a
     * 10 px frame around an 80 px interior.
     */
    private final int BLOCK_BORDER_WIDTH = 10;


    // The current world and level
    int currentWorldNum = 0;
    /**
     * Set by initLevel. Level 25 is treated as the end of a world in goToNextLevel, and world 1
     * level 1 gets the tutorial and no hint button.
     */
    int currentLevelNum = 0;

    /**
     * Music volume captured by pauseGame() before it drops the temporary volume to 0, so that
     * unPauseGame() can put it back.
     */
    int currentMusicVolume;

    /**
     * Created once in the constructor and reused every frame; only hintButtonPaint has its alpha
     * changed later, by initLevel and the hint-flash timer.
     */
    Paint blackOverlay,
            blockBorderPaintBlue,
            blockBorderPaintFaded,
            blockBorderPaint,
            playerBorderPaint,
            whitePaint,
            whitePaintFaded,
            blueFlash,
            pinkFlash,
            whiteFlash,
            explosionPaint,
            hintButtonPaint;

    /**
     * Replaced by initLevel for every new level, replay or next level, while the game thread reads
     * it every frame.
     */
    Level level;

    // Threads control
    private boolean isPlaying;
    /**
     * While true, draw() paints the pause popup and the hint popup is suppressed; beatLevel()
     * clears it so the post-level popup is not covered.
     */
    private boolean isGamePaused = false;
    /**
     * Set by beatLevel() and cleared by initLevel() and goToNextLevel(); it hides the goal and
     * makes draw() show the post-level popup instead of the pre-level one.
     */
    private boolean isLevelBeaten = false;
    /**
     * True from initiateRotateLevel() or initiateFlipperRotation() until draw() consumes
     * stopRotating. While true, update() steps the rotation and both the level and player drawing
     * rotate the canvas.
     */
    private boolean isRotating = false;
    /**
     * Set by a speeder collision and cleared 500 ms after the rotation ends by
     * setStopSpeedBoostTimer(). While true, update() freezes the level and player and draw()
     * darkens everything behind the player.
     */
    private boolean isGivingSpeedBoost = false;
    /**
     * Set by update() when the rotation finishes. draw() then turns isRotating off and arms
     * clearScreenOnEndRotate, and on the next frame it resets both flags, so the end of a rotation
     * spans two frames.
     */
    private boolean stopRotating = false;

    // Clears the screen once more after a rotation has ended
    // This turns on automatically at the end of the rotation
    private boolean clearScreenOnEndRotate = false;

    /**
     * Records that canvas.save() was called; drawLevelBorderAndBlocks() and drawPlayer() each save
     * and restore within their own call, so the save/restore pairs never cross methods.
     */
    private boolean savedCanvas = false;
    /**
     * Set together with savedCanvas at the start of a rotated level draw; the restore at the end
     * of drawLevelBorderAndBlocks() requires both flags.
     */
    private boolean levelBorderRestoreFlag = false;
    /**
     * Cleared whenever any rotation starts and set again 150 ms after it ends;
     * initiateRotateLevel() ignores input while it is false, so a swipe during the cooldown is
     * dropped rather than queued.
     */
    private boolean canRotateAgain = true;
    /**
     * Flipped on each player-initiated rotation only; rotations caused by flippers or speeders do
     * not touch it.
     */
    private boolean isLevelUpright = true;
    /**
     * Set when a post-level or post-world popup button press is detected; while true and the level
     * is beaten, draw() skips the post-level popup. initLevel() clears it.
     */
    private boolean isPressingPopupMenuButton = false;

    /**
     * True from beatLevel() until the popup finishes counting stars; the 20 ms timer in
     * beatLevel() calls animatePostLevelPopup() while it holds.
     */
    private boolean animatePostLevelPopup = false;
    /**
     * First phase of the post-level animation: while true the popup slides in, and once it reaches
     * its threshold the star counting phase begins.
     */
    private boolean movePostLevelPopup = false;
    /**
     * Debounce for goToNextLevel(): it is true for 100 ms after a level advance, so a second call
     * in that window does nothing.
     */
    private boolean goingToNextLevel = false;
    /**
     * True from construction until the pre-level popup reports it can be destroyed. It also holds
     * back the tutorial's update and drawing while the popup is up.
     */
    private boolean showPreLevelPopup = true;
    /**
     * Set once the world's last level is passed. While true, goToNextLevel() neither rebuilds the
     * post-world popup nor advances the level.
     */
    private boolean showPostWorldPopup = false;
    /**
     * Only set for world 1 level 1; beatLevel() clears it so the tutorial stops updating and
     * drawing once that level is won.
     */
    private boolean showTutorial = false;
    /**
     * Chooses between the grey (faded white) and white mute icon in drawUI(); it only changes how
     * the button is drawn, not the audio.
     */
    private boolean isMusicTemporarilyMuted = false;
    /**
     * Cleared once in the constructor when music volume is 0 without a temporary mute, which hides
     * the mute button for the whole view.
     */
    private boolean shouldDrawMuteMusicButton = true;
    /**
     * Drawn by draw() only while the game is not paused, since the pause popup takes the same
     * branch first.
     */
    private boolean showHintPopup = false;
    /**
     * Set by setSolutionUnlocked() and kept across initLevel() so replays keep showing the
     * solution; goToNextLevel() clears it along with levelSolution.
     */
    private boolean isSolutionUnlocked = false;
    /**
     * Set once moveCount reaches twice the level's move count, which starts the flashing timer;
     * setting it false makes that timer cancel itself on its next tick.
     */
    private boolean flashHintButton = false;
    /**
     * Set when the post-world menu is pressed; the 5 s post-world music timer checks it and does
     * not start the song if the menu was already used.
     */
    private boolean postWorldMenuPressed = false;

    // For playing sound effects
    SfxController sfxController;
    /**
     * Can be null: every direct call on it in this class is guarded by a null check, while the
     * popups receive it exactly as passed in.
     */
    MusicController musicController;

    // This is how many moves the player has made
    int moveCount;

    // This is the paint for the text displaying the move count
    Paint moveCountPaint;

    // The level controller object
    LevelController levelController;

    // Player color preference
    SharedPreferences prefs;

    /**
     * Copies of the level's border, goal and player state taken at the end of each update(); the
     * draw methods read these fields instead of asking level, so they reflect the last completed
     * update.
     */
    LevelBorderInfo borderInfo;
    GoalInfo goalInfo;
    PlayerInfo playerInfo;

    /**
     * Loaded by setSolutionUnlocked() and nulled by goToNextLevel(); the code reads it only behind
     * an isSolutionUnlocked check.
     */
    LevelSolution levelSolution;

    /**
     * Rebuilt every frame in drawLevelBorderAndBlocks() with the phys blocks whose falling or
     * landing effect is active, then drawn by drawPhysBlockParticleFX() in the same call.
     */
    ArrayList<PlayerParticles> physBlockParticles = new ArrayList<>();

    // Star count high score shown in the pre-level popup
    int starCountHighScore;

    // Screen size.
    int screenWidth;
    /**
     * The HUD positions in this class are measured in pixels from these values, mostly from the
     * right edge.
     */
    int screenHeight;

    // Ratio of the reference screen size to the actual screen size
    float screenRatioX, screenRatioY;

    // The various popup dialogs
    PreLevelPopup preLevelPopup;
    /**
     * Rebuilt by initLevel() for every level so it starts without counted stars and with the
     * current player color.
     */
    PostLevelPopup postLevelPopup;
    /**
     * Null until the world's last level is beaten; checkForPostWorldButtonPress() returns an empty
     * name while it is null.
     */
    PostWorldPopup postWorldPopup;
    /**
     * Rebuilt by initLevel() because it is given the world and level numbers and the player color.
     */
    PauseMenuPopup pauseMenuPopup;
    /**
     * Built once in the constructor with the first level's player color; initLevel() does not
     * rebuild it.
     */
    HintPopup hintPopup;

    /**
     * Step sign for the hint-flash timer: -1 dims the button and +1 brightens it, by 10 alpha per
     * 50 ms tick, reversing at 100 and 250.
     */
    int hintButtonFlashDirection = -1;

    /**
     * Only created for world 1 level 1; it is used only while showTutorial is true, which is only
     * set on that same path.
     */
    Tutorial tutorial;

    //region Constructor
    // When we get an instance of GameView
    // we will initialize our fields
    public GameView(Context context, MusicController mc, SfxController sc, int screenWidth, int screenHeight, int worldNum, int levelNum, int score) {
        // The next line of code asks the
        // SurfaceView class to set up our object.
        super(context);

        musicController = mc;

        sfxController = sc;

        // Passed to the pre-level popup when it is built; this class does not otherwise read it.
        starCountHighScore = score;

        // Initialize paint objects with the correct colors
        whiteFlash = new Paint();
        blueFlash = new Paint();
        pinkFlash = new Paint();
        whitePaint = new Paint();
        whitePaintFaded = new Paint();
        playerBorderPaint = new Paint();
        blockBorderPaint = new Paint();
        blockBorderPaintFaded = new Paint();
        blockBorderPaintBlue = new Paint();
        blackOverlay = new Paint();
        explosionPaint = new Paint();
        hintButtonPaint = new Paint();

        // Colors must be set before the alpha calls below, because setColor replaces all four ARGB
        // channels, and a parsed six-digit color comes back fully opaque.
        whiteFlash.setColor(Color.WHITE);
        blueFlash.setColor(Color.parseColor("#44e0fc"));
        pinkFlash.setColor(Color.parseColor("#E5BEED"));
        whitePaint.setColor(Color.WHITE);
        whitePaintFaded.setColor(Color.WHITE);
        playerBorderPaint.setColor(Color.BLACK);
        blockBorderPaint.setColor(Color.BLACK);
        blockBorderPaintFaded.setColor(Color.BLACK);
        blockBorderPaintBlue.setColor(Color.parseColor("#3D52D5"));
        blackOverlay.setColor(Color.BLACK);
        explosionPaint.setColor(Color.parseColor("#FFA552"));
        hintButtonPaint.setColor(Color.WHITE);

        // Set the alpha channels separately
        whiteFlash.setAlpha(70);
        // These alphas are part of each paint's color, so draw() passing whiteFlash.getColor() to
        // drawColor paints a translucent flash, 70 of 255, rather than solid white.
        whitePaintFaded.setAlpha(50);
        blueFlash.setAlpha(150);
        pinkFlash.setAlpha(150);
        blockBorderPaintFaded.setAlpha(90);
        blockBorderPaintBlue.setAlpha(80);
        blackOverlay.setAlpha(150);

        // A failure while building the level controller is only printed here; construction carries
        // on to initLevel below, which uses levelController.
        try {
            levelController = new LevelController(context, screenWidth, screenHeight);
        } catch (XmlPullParserException | IOException | JSONException e) {
            e.printStackTrace();
        }

        // Initialize our shared preferences
        prefs = getContext().getSharedPreferences("com.ellerex.player_settings", Context.MODE_PRIVATE);

        // Initialize the variables for the x and y size of the screen
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        // Figure out the aspect ratio
        screenRatioX = 412.0f / screenWidth;
        screenRatioY = 915.0f / screenHeight;

        initMoveCountText(context);

        // Must run before the pre-level popup, tutorial and hint popup are built, because they
        // read level and currentWorldNum/currentLevelNum, which initLevel sets.
        initLevel(worldNum, levelNum);

        // Create the pre-level popup object

        initPreLevelPopup();

        // The tutorial is sized to the level border. The local borderInfo shadows the field, which
        // stays null until the first update().
        if (worldNum == 1 && levelNum == 1) {
            LevelBorderInfo borderInfo = level.getLevelBorderInfo();
            tutorial = new Tutorial(
                    context,
                    screenWidth,
                    screenHeight,
                    borderInfo.posX,
                    borderInfo.posY,
                    borderInfo.sizeX,
                    borderInfo.sizeY
            );
            showTutorial = true;
        }

        // If music is being permanently muted then hide the mute music button
        // Doing it here instead of in drawUI() so that this only runs once.
        if (musicController != null) {
            // A volume of 0 has two meanings: with no temporary mute the music is off for good, so
            // the button is hidden; with a temporary mute the button stays and is drawn grey.
            int volume = musicController.getCurrentMusicVolume();
            if (volume == 0) {
                if (!musicController.isTemporarilyMuted()) shouldDrawMuteMusicButton = false;
                else isMusicTemporarilyMuted = true;
            }
        }

        // Uses the first level's body paint; the popup keeps that color for later levels because
        // nothing here rebuilds it.
        hintPopup = new HintPopup(
                context,
                screenWidth,
                screenHeight,
                level.getPlayerInfo().bodyPaint
        );
    }
    //endregion

    // When we start the thread it will begin
    // at the run method.
    // This is where we control our game loop
    @Override
    public void run() {
        // Our game loop is handled here
        while (isPlaying) {
            // Update the frame
            update();
            // Draw the frame
            draw();
        }
    }

    /**
     * One simulation step: collisions may start a rotation, then either the goal is handled or the
     * rotation advances one step, the snapshots are refreshed, and finally the level and player
     * move unless a switch, lock or speed boost animation holds them.
     */
    public void update() {
        // Zero means no collision; any other value is passed on as the rotation direction.
        int collideDirection;

        // A flipper hit wins over a speeder hit in the same frame; speeders are only checked when
        // no flipper was hit, and a speeder hit also starts the speed boost.
        if ((collideDirection = level.checkForFlipperCollisions()) != 0) initiateFlipperRotation(collideDirection);
        else {
            if ((collideDirection = level.checkForSpeederCollisions()) != 0) {
                initiateFlipperRotation(collideDirection);
                isGivingSpeedBoost = true;
            }
        }

        // Player has reached the goal
        if (level.checkIfPlayerInGoal() && !level.isPlayerFalling()) {
            // The player can stay in the goal for many frames, so level.isLevelBeaten() keeps
            // beatLevel() to a single call; while in the goal, the rotation branch below is
            // skipped for that frame.
            if (!level.isLevelBeaten()) beatLevel();
        } else if (isRotating) {
            // Level is still rotating

            // Level just stopped rotating
            if (level.isLevelDoneRotating()) {
                // Stop the double rotation
                if (level.isRotatingTwice()) {
                    // A double rotation is closed by its own method and skips the solution's green
                    // reset done for single rotations.
                    level.stopLevelDoubleRotation(level.getLevelBorderInfo());
                    // Level is only rotating once
                } else {
                    // Only a player rotation (not a flipper one) clears the solution's green
                    // highlight, so flipper bounces don't count as the player's solution step.
                    if (isSolutionUnlocked && !level.isFlipperRotation()) levelSolution.resetShowGreen();
                    level.stopLevelRotation(level.getLevelBorderInfo());
                }

                // Starts the 150 ms cooldown before input may rotate again, then hands off to
                // draw() through stopRotating to finish the rotation visually.
                setCanRotateAgainTimer();
                stopRotating = true;

                // A speeder rotation first rotates the level; only when it stops does the boost
                // begin: sound, particles, and a 500 ms timer that ends the boost.
                if (isGivingSpeedBoost) {
                    sfxController.playSound(SfxNames.SPEED_CHARGE.getValue());
                    level.initSpeedBoostParticles();
                    setStopSpeedBoostTimer();
                }
            } else {
                // Advances the rotation one step per update, so rotation speed follows the loop's
                // frame rate.
                level.rotateLevel();
            }
        }

        // Snapshots are refreshed after any rotation change above so that this frame's draw uses
        // the post-step angle and positions.
        borderInfo = level.getLevelBorderInfo();
        goalInfo = level.getGoalInfo();
        playerInfo = level.getPlayerInfo();

        // If the player is flipping a switch, then it should be the only thing moving
        if (level.isPlayerFlippingSwitch() || level.isLockOpening() || isGivingSpeedBoost) {
            // Only one of these animations advances per frame. During a speed boost neither runs,
            // so the level and player stay frozen until the timer clears isGivingSpeedBoost.
            if (level.isPlayerFlippingSwitch()) level.updateElectricityLines();
            else if (level.isLockOpening()) level.updateOpeningLock();
        }
        // Otherwise update the level and player as normal
        else {
            // The level moves before the player, so the player update sees this frame's block
            // positions.
            level.updateLevel();
            level.updatePlayer();

            // The tutorial only animates while the pre-level popup is gone and the level and
            // player are moving.
            if (showTutorial && !isShowingPreLevelPopup()) tutorial.updateTutorial();
        }

        // Particle effects keep running even while the level is frozen by a switch, lock or speed
        // boost.
        if (level.isLockParticleFXPlaying()) level.updateOpenParticleFX();
        if (level.isBreakableParticleFxPlaying()) level.updateBreakableParticles();
    }

    // Draw the newly updated scene
    public void draw() {
        // Make sure our drawing surface is valid or we crash
        if (getHolder().getSurface().isValid()) {
            // Requests a normal view redraw; the game frame itself is painted on the locked
            // surface canvas below.
            invalidate();
            // Lock the canvas ready to draw
            Canvas canvas = getHolder().lockCanvas();

            // The white flash lasts exactly one frame because it is turned off right after being
            // drawn.
            if (level.shouldFlashWhite()) {
                canvas.drawColor(whiteFlash.getColor());
                level.disableWhiteFlash();
            } else {
                canvas.drawColor(Color.BLACK);
            }

            // During a rotation the frame is cleared to black again, covering the white flash; a
            // blue or pink tint then replaces it for one frame.
            if (isRotating || clearScreenOnEndRotate) {
                canvas.drawColor(Color.BLACK);

                // The orange flash request is painted with the pinkFlash paint; blue is checked
                // first, so if both are set only blue shows this frame and orange waits.
                if (level.shouldFlashBlue()) {
                    canvas.drawColor(blueFlash.getColor());
                    level.disableBlueFlash();
                }
                else if (level.shouldFlashOrange()) {
                    canvas.drawColor(pinkFlash.getColor());
                    level.disableOrangeFlash();
                }

                // Second frame after a rotation: one more black clear, then both end-of-rotation
                // flags are reset.
                if (clearScreenOnEndRotate) {
                    clearScreenOnEndRotate = false;
                    stopRotating = false;
                }
            }

            // Trace: update sets stopRotating; this draw turns isRotating off so the level is
            // drawn unrotated, and arms clearScreenOnEndRotate; the next draw clears again and
            // resets stopRotating.
            if (stopRotating) {
                clearScreenOnEndRotate = true;
                isRotating = false;
            }

            // Draw the level before the player so the player is always on top
            drawLevel(canvas);

            // Darkens the level while the boost holds it frozen; the player is drawn after this
            // overlay and so stays bright.
            if (isGivingSpeedBoost) {
                canvas.drawRect(
                        0,
                        0,
                        screenWidth,
                        screenHeight,
                        blackOverlay
                );
            }

            // Draw the player
            drawPlayer(canvas);

            // Place UI elements on top.
            drawUI(canvas); // Draw the moveCount text, pause button, mute music button and solution if enabled

            // Post-level popup takes precedence over the pre-level one, and is hidden while a
            // popup menu button press is in progress.
            if (isLevelBeaten) {
                if (!isPressingPopupMenuButton) drawPostLevelPopup(canvas); // Draw post-level popup if needed
            } else if (showPreLevelPopup) {
                preLevelPopup.drawPopup(canvas); // Draw pre-level popup if needed

                // If the popup has finished its animation delete the object
                if (preLevelPopup.shouldDestroyPopup()) {
                    // Dropping the reference ends the pre-level popup; the flag going false stops
                    // every later access to it.
                    preLevelPopup = null;
                    showPreLevelPopup = false;
                }
            }

            // Check if the game is paused and draw the pause popup if necessary
            if (isGamePaused) drawPausePopup(canvas);

                // Check if we should draw the hint popup
            else if (showHintPopup) drawHintPopup(canvas);

            // The post-world popup is advanced inside draw(), so its animation speed follows the
            // frame rate rather than a timer.
            if (showPostWorldPopup) {
                postWorldPopup.updatePopup();
                postWorldPopup.drawPopup(canvas);
            }

            // Unlock the canvas and reveal the graphics for this frame
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    /**
     * The title is built as world and level joined with " - ", e.g. world 2 level 7 gives "2 - 7".
     */
    private void initPreLevelPopup() {
        preLevelPopup = new PreLevelPopup(
                getContext(),
                this.getResources(),
                sfxController,
                screenWidth,
                screenHeight,
                currentWorldNum + " - " + currentLevelNum,
                starCountHighScore,
                level.getPlayerInfo().bodyPaint
        );
    }

    /**
     * Called from initLevel() for every level so the popup always holds the current player color
     * and a fresh count.
     */
    private void initPostLevelPopup() {
        postLevelPopup = new PostLevelPopup(
                getContext(),
                musicController,
                sfxController,
                this.getResources(),
                screenWidth,
                screenHeight,
                level.getPlayerInfo().bodyPaint
        );
    }

    /**
     * This paint doubles as the white fill for the pause and mute buttons and the text paint for
     * the solution label. Center alignment makes drawText's x the middle of the text.
     */
    private void initMoveCountText(Context context) {
        // Set up moveCountPaint
        moveCountPaint = new Paint();
        moveCountPaint.setTextSize(60);
        moveCountPaint.setTypeface(ResourcesCompat.getFont(context, R.font.pixeled));
        moveCountPaint.setColor(Color.WHITE);
        moveCountPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Builds a fresh Level for worldNum, levelNum and resets per-level state; used for the first
     * level, replays and the next level. isSolutionUnlocked is kept, which setSolutionUnlocked()
     * relies on. The pre-level popup is not rebuilt here.
     */
    public void initLevel(int worldNum, int levelNum) {
        // Get a level from the LevelController
        levelController.initLevel(worldNum, levelNum);

        // Level size comes as floats; the int casts below truncate toward zero, so 7.9 becomes 7.
        GeneratedLevelData data = levelController.getCurrentLevelData();
        Vector2f levelSize = data.getLevelSize();

        // The player color is read from preferences on every level build, so a changed preference
        // takes effect on the next level or replay.
        level = new Level(
                sfxController,
                (int) levelSize.getX(),
                (int) levelSize.getY(),
                screenWidth,
                screenHeight,
                data,
                prefs.getString("player_color", "#E26D5C")
        );

        // Images load after the Level exists and before any draw uses it; initLevel runs before
        // the game thread calls draw.
        level.initImages(getResources());

        // Keep track of the current world and level
        currentWorldNum = worldNum;
        currentLevelNum = levelNum;

        // Reset level-specific variables
        isLevelBeaten = false;
        // Clears the popup button lock so the next level's post-level popup can be drawn.
        isPressingPopupMenuButton = false;

        // Set up pause menu popup
        pauseMenuPopup = new PauseMenuPopup(
                getContext(),
                screenWidth,
                screenHeight,
                worldNum,
                levelNum,
                level.getPlayerInfo().bodyPaint
        );

        // The post-level popup is rebuilt for every level, so its star count and move count start
        // fresh.
        initPostLevelPopup();

        // Reset the moveCount text
        moveCount = 0;

        // Don't let the hint button flash anymore
        flashHintButton = false;
        // With flashHintButton false, the flashing timer cancels itself on its next 50 ms tick
        // instead of overwriting this alpha.
        hintButtonPaint.setAlpha(500);
    }

    // Draw the stuff in the maze in a specific order to get the
    // desired effect
    public void drawLevel(Canvas canvas) {
        // Draw border and blocks
        drawLevelBorderAndBlocks(canvas);

        // Draw electricity lines
        drawElectricityLines(canvas);
    }

    // Draw level border and blocks.
    @SuppressWarnings("SuspiciousNameCombination")
    public void drawLevelBorderAndBlocks(Canvas canvas) {
        // If the level is rotating, rotate the canvas and save it to be restored later
        if (isRotating) {
            // Set flag indicating that it is necessary to restore the canvas after drawing the maze
            levelBorderRestoreFlag = true;
            // Both flags are set so that the restore at the end of this method matches this save
            // exactly once.
            savedCanvas = true;
            canvas.save();
            // Rotates around the center of the level border; with posX 100 and sizeX 800 the pivot
            // x is 100 + 400 = 500. Everything until the restore turns with the level.
            canvas.rotate(borderInfo.currentRotation, borderInfo.posX + borderInfo.sizeX / 2.0f, borderInfo.posY + borderInfo.sizeY / 2.0f);
        }

        // Draw the outer line of the level border
        canvas.drawRect(
                borderInfo.posX - borderInfo.borderWidth - BLOCK_BORDER_WIDTH * 2.0f,
                borderInfo.posY - borderInfo.borderWidth - BLOCK_BORDER_WIDTH * 2.0f,
                borderInfo.posX + borderInfo.sizeX + borderInfo.borderWidth + BLOCK_BORDER_WIDTH * 2.0f,
                borderInfo.posY + borderInfo.sizeY + borderInfo.borderWidth + BLOCK_BORDER_WIDTH * 2.0f,
                level.getBorderPaint()
        );

        // Draw the middle line of the level border
        canvas.drawRect(
                borderInfo.posX - borderInfo.borderWidth - BLOCK_BORDER_WIDTH,
                borderInfo.posY - borderInfo.borderWidth - BLOCK_BORDER_WIDTH,
                borderInfo.posX + borderInfo.sizeX + borderInfo.borderWidth + BLOCK_BORDER_WIDTH,
                borderInfo.posY + borderInfo.sizeY + borderInfo.borderWidth + BLOCK_BORDER_WIDTH,
                blockBorderPaintFaded
        );

        // Draw the inner line of the level border
        canvas.drawRect(
                borderInfo.posX - borderInfo.borderWidth,
                borderInfo.posY - borderInfo.borderWidth,
                borderInfo.posX + borderInfo.sizeX + borderInfo.borderWidth,
                borderInfo.posY + borderInfo.sizeY + borderInfo.borderWidth,
                blockBorderPaint
        );

        // Interior fill of the level, drawn over the three nested border rects. Those rects step
        // inward by 10 px each (borderWidth+20, +10, +0), which leaves two 10 px bands.
        canvas.drawRect(
                borderInfo.posX,
                borderInfo.posY,
                borderInfo.posX + borderInfo.sizeX,
                borderInfo.posY + borderInfo.sizeY,
                level.getBorderFillPaint()
        );
        // The goal is painted before the blocks so any block overlapping it covers the goal.
        drawGoal(canvas);

        // Iterate through obstacle blocks and draw each one.
        for (ObstacleBlock obstacleBlock : level.getObstacleBlocks()) {
            // Obstacle blocks are a black rect with the border-colored interior inset 10 px,
            // giving each block a 10 px black frame.
            canvas.drawRect(
                    obstacleBlock.getPosX(),
                    obstacleBlock.getPosY(),
                    obstacleBlock.getPosX() + obstacleBlock.getSizeX(),
                    obstacleBlock.getPosY() + obstacleBlock.getSizeY(),
                    blockBorderPaint
            );

            canvas.drawRect(
                    obstacleBlock.getPosX() + BLOCK_BORDER_WIDTH,
                    obstacleBlock.getPosY() + BLOCK_BORDER_WIDTH,
                    obstacleBlock.getPosX() + obstacleBlock.getSizeX() - BLOCK_BORDER_WIDTH,
                    obstacleBlock.getPosY() + obstacleBlock.getSizeY() - BLOCK_BORDER_WIDTH,
                    level.getBorderPaint()
            );
        }

        // Iterate through buttons and draw each one.
        for (Button button : level.getButtons()) {
            // Button layers from the outside in: the lock-base square inset 5 px, a black square
            // inset one sixth of the size, and the button color inset 10 px more. For a 120 px
            // button that gives 5–115, 20–100 and 30–90 px from its corner.
            Vector2f position = button.getPosition();

            canvas.drawRect(
                    position.getX() + 5.0f,
                    position.getY() + 5.0f,
                    position.getX() + button.getSizeX() - 5.0f,
                    position.getY() + button.getSizeY() - 5.0f,
                    level.getLockBasePaint()
            );

            canvas.drawRect(
                    position.getX() + button.getSizeX() / 6.0f,
                    position.getY() + button.getSizeY() / 6.0f,
                    position.getX() + button.getSizeX() - button.getSizeX() / 6.0f,
                    position.getY() + button.getSizeY() - button.getSizeY() / 6.0f,
                    blockBorderPaint
            );

            canvas.drawRect(
                    position.getX() + button.getSizeX() / 6.0f + BLOCK_BORDER_WIDTH,
                    position.getY() + button.getSizeY() / 6.0f + BLOCK_BORDER_WIDTH,
                    position.getX() + button.getSizeX() - button.getSizeX() / 6.0f - BLOCK_BORDER_WIDTH,
                    position.getY() + button.getSizeY() - button.getSizeY() / 6.0f - BLOCK_BORDER_WIDTH,
                    button.getButtonPaint()
            );
        }

        // Iterate through faders and draw each one.
        for (Fader fader : level.getFaders()) {
            // A faded-in fader gets a full-size frame and a 10 px inset; a faded-out one draws
            // only its current animated size with no inset.
            Vector2f position = fader.getPosition();

            // The inset thickness is 0 when faded out, so the inner rect starts at the fader's
            // corner and spans getCurrentSizeX/Y.
            byte thickness = 0;
            // This draws the outer border when the fader is faded in
            if (fader.isFadedIn()) {
                // Set thickness value to 10
                thickness = 10;

                // Draw outer border
                canvas.drawRect(
                        position.getX(),
                        position.getY(),
                        position.getX() + fader.getSizeX(),
                        position.getY() + fader.getSizeY(),
                        fader.getFaderPaint()
                );

                // Draw the faded overlay on top of it
                canvas.drawRect(
                        position.getX(),
                        position.getY(),
                        position.getX() + fader.getSizeX(),
                        position.getY() + fader.getSizeY(),
                        blockBorderPaintFaded
                );
            }

            // Uses the current, animating size rather than the full size, so the body grows or
            // shrinks while the fader changes state.
            canvas.drawRect(
                    position.getX() + thickness,
                    position.getY() + thickness,
                    position.getX() + fader.getCurrentSizeX() - thickness,
                    position.getY() + fader.getCurrentSizeY() - thickness,
                    fader.getFaderPaint()
            );
        }

        // Iterate through faderSwitches and draw each one.
        for (FaderSwitch faderSwitch : level.getFaderSwitches()) {
            // Layers: a faded white track, the switch box outline in the switch paint, a
            // translucent black over that same outline to darken it, then the box itself on top at
            // full color.
            final Vector2f position = faderSwitch.getPosition();
            FaderSwitch.FaderSwitchBox faderSwitchBox = faderSwitch.getFaderSwitchBox();

            // Draw the faded background of the switch
            canvas.drawRect(
                    position.getX(),
                    position.getY(),
                    position.getX() + faderSwitch.getSwitchSizeX(),
                    position.getY() + faderSwitch.getSwitchSizeY(),
                    whitePaintFaded
            );

            // Draws the outline of the switch box
            canvas.drawRect(
                    faderSwitchBox.getXPos() - BLOCK_BORDER_WIDTH,
                    faderSwitchBox.getYPos() - BLOCK_BORDER_WIDTH,
                    faderSwitchBox.getXPos() + faderSwitchBox.getSize() + BLOCK_BORDER_WIDTH,
                    faderSwitchBox.getYPos() + faderSwitchBox.getSize() + BLOCK_BORDER_WIDTH,
                    faderSwitch.getFaderSwitchPaint()
            );

            // Draws the black border around the switch
            canvas.drawRect(
                    faderSwitchBox.getXPos() - BLOCK_BORDER_WIDTH,
                    faderSwitchBox.getYPos() - BLOCK_BORDER_WIDTH,
                    faderSwitchBox.getXPos() + faderSwitchBox.getSize() + BLOCK_BORDER_WIDTH,
                    faderSwitchBox.getYPos() + faderSwitchBox.getSize() + BLOCK_BORDER_WIDTH,
                    blockBorderPaintFaded
            );

            // Draws the switch on itself
            canvas.drawRect(
                    faderSwitchBox.getXPos(),
                    faderSwitchBox.getYPos(),
                    faderSwitchBox.getXPos() + faderSwitchBox.getSize(),
                    faderSwitchBox.getYPos() + faderSwitchBox.getSize(),
                    faderSwitch.getFaderSwitchPaint()
            );
        }

        // Iterate through flipperSwitches and draw each one.
        for (FlipperSwitch flipperSwitch : level.getFlipperSwitches()) {
            // Same layering as fader switches, but with a blue tint on the outline, plus a
            // particle painted in the goal line paint last so it sits above the box.
            final Vector2f position = flipperSwitch.getPosition();
            FlipperSwitch.FlipperSwitchBox flipperSwitchBox = flipperSwitch.getFlipperSwitchBox();

            // Draw the faded background of the switch
            canvas.drawRect(
                    position.getX(),
                    position.getY(),
                    position.getX() + flipperSwitch.getSwitchSizeX(),
                    position.getY() + flipperSwitch.getSwitchSizeY(),
                    whitePaintFaded
            );

            // Draws the outline of the switch box
            canvas.drawRect(
                    flipperSwitchBox.getXPos() - BLOCK_BORDER_WIDTH,
                    flipperSwitchBox.getYPos() - BLOCK_BORDER_WIDTH,
                    flipperSwitchBox.getXPos() + flipperSwitchBox.getSize() + BLOCK_BORDER_WIDTH,
                    flipperSwitchBox.getYPos() + flipperSwitchBox.getSize() + BLOCK_BORDER_WIDTH,
                    flipperSwitch.getFlipperSwitchPaint()
            );

            // Draws the blue border around the switch
            canvas.drawRect(
                    flipperSwitchBox.getXPos() - BLOCK_BORDER_WIDTH,
                    flipperSwitchBox.getYPos() - BLOCK_BORDER_WIDTH,
                    flipperSwitchBox.getXPos() + flipperSwitchBox.getSize() + BLOCK_BORDER_WIDTH,
                    flipperSwitchBox.getYPos() + flipperSwitchBox.getSize() + BLOCK_BORDER_WIDTH,
                    blockBorderPaintBlue
            );

            // Draws the switch on itself
            canvas.drawRect(
                    flipperSwitchBox.getXPos(),
                    flipperSwitchBox.getYPos(),
                    flipperSwitchBox.getXPos() + flipperSwitchBox.getSize(),
                    flipperSwitchBox.getYPos() + flipperSwitchBox.getSize(),
                    flipperSwitch.getFlipperSwitchPaint()
            );

            // Draws the particle
            canvas.drawRect(
                    flipperSwitch.getParticle().getPosX(),
                    flipperSwitch.getParticle().getPosY(),
                    flipperSwitch.getParticle().getPosX() + flipperSwitch.getParticle().getSizeX(),
                    flipperSwitch.getParticle().getPosY() + flipperSwitch.getParticle().getSizeY(),
                    level.getGoalLinePaint()
            );
        }

        // Iterate through flippers and draw each one.
        for (Flipper flipper : level.getFlippers()) {
            // Layers: flipper color over the full rect, a translucent blue over all of it, then
            // the flipper color again inset 10 px, leaving only a 10 px blue-tinted frame.
            final Vector2f position = flipper.getPosition();
            canvas.drawRect(
                    position.getX(),
                    position.getY(),
                    position.getX() + flipper.getSizeX(),
                    position.getY() + flipper.getSizeY(),
                    level.getFlipperPaint()
            );

            // Draws the blue outline.
            canvas.drawRect(
                    position.getX(),
                    position.getY(),
                    position.getX() + flipper.getSizeX(),
                    position.getY() + flipper.getSizeY(),
                    blockBorderPaintBlue
            );

            // Draws the inside.
            canvas.drawRect(
                    position.getX() + BLOCK_BORDER_WIDTH,
                    position.getY() + BLOCK_BORDER_WIDTH,
                    position.getX() + flipper.getSizeX() - BLOCK_BORDER_WIDTH,
                    position.getY() + flipper.getSizeY() - BLOCK_BORDER_WIDTH,
                    level.getFlipperPaint()
            );

            // Arrows are hidden once the level is beaten.
            if (!level.isLevelBeaten()) {
                FlipperArrow flipperArrow = flipper.getFlipperArrow();

                FlipperArrow.ArrowBlock[] arrowBlocks = flipperArrow.getArrowBlocks();

                for (FlipperArrow.ArrowBlock arrowBlock : arrowBlocks) {
                    Vector2f relativePosition = arrowBlock.getPosition();

                    // Arrow blocks are placed relative to the flipper's corner and start 2 px
                    // inside their cell. The right edge works out to rel + blockSize, so a 20 px
                    // block is drawn 18 px wide.
                    canvas.drawRect(
                            position.getX() + relativePosition.getX() + 2.0f,
                            position.getY() + relativePosition.getY() + 2.0f,
                            position.getX() + relativePosition.getX() + 2.0f + flipperArrow.getBlockSizeX() - 2.0f,
                            position.getY() + relativePosition.getY() + 2.0f + flipperArrow.getBlockSizeY() - 2.0f,
                            flipperArrow.getArrowPaint()
                    );
                }
            }
        }

        // Iterate through speeders and draw each one.
        for (Speeder speeder : level.getSpeeders()) {
            // Speeders reuse the flipper drawing: color, blue tint, color inset 10 px, then
            // arrows.
            final Vector2f position = speeder.getPosition();
            canvas.drawRect(
                    position.getX(),
                    position.getY(),
                    position.getX() + speeder.getSizeX(),
                    position.getY() + speeder.getSizeY(),
                    level.getSpeederPaint()
            );

            // Draws the blue outline.
            canvas.drawRect(
                    position.getX(),
                    position.getY(),
                    position.getX() + speeder.getSizeX(),
                    position.getY() + speeder.getSizeY(),
                    blockBorderPaintBlue
            );

            // Draws the inside.
            canvas.drawRect(
                    position.getX() + BLOCK_BORDER_WIDTH,
                    position.getY() + BLOCK_BORDER_WIDTH,
                    position.getX() + speeder.getSizeX() - BLOCK_BORDER_WIDTH,
                    position.getY() + speeder.getSizeY() - BLOCK_BORDER_WIDTH,
                    level.getSpeederPaint()
            );

            // Speeder arrows are hidden once the level is beaten, like flipper arrows.
            if (!level.isLevelBeaten()) {
                FlipperArrow flipperArrow = speeder.getFlipperArrow();

                FlipperArrow.ArrowBlock[] arrowBlocks = flipperArrow.getArrowBlocks();

                for (FlipperArrow.ArrowBlock arrowBlock : arrowBlocks) {
                    Vector2f relativePosition = arrowBlock.getPosition();

                    canvas.drawRect(
                            position.getX() + relativePosition.getX() + 2.0f,
                            position.getY() + relativePosition.getY() + 2.0f,
                            position.getX() + relativePosition.getX() + 2.0f + flipperArrow.getBlockSizeX() - 2.0f,
                            position.getY() + relativePosition.getY() + 2.0f + flipperArrow.getBlockSizeY() - 2.0f,
                            flipperArrow.getArrowPaint()
                    );
                }
            }
        }

        // Update map particle arraylist
        physBlockParticles = new ArrayList<>();

        // Iterate through physBlocks and draw each one.
        for (PhysBlock physBlock : level.getPhysBlocks()) {
            // Phys block positions are centers, so each rect spans half the size on either side.
            final Vector2f position = physBlock.getPosition();

            // Draws the block in white while flashing
            if (physBlock.shouldFlash()) {
                // A flashing phys block is drawn as a single white square, with no frame or core.
                canvas.drawRect(
                        position.getX() - physBlock.getSizeX() / 2.0f,
                        position.getY() - physBlock.getSizeY() / 2.0f,
                        position.getX() + physBlock.getSizeX() / 2.0f,
                        position.getY() + physBlock.getSizeY() / 2.0f,
                        whitePaint
                );
            }

            else {
                // Unflashed phys block: black square, body color inset 10 px, then a translucent
                // black core half the size. A 100 px block spans -50..50, -40..40 and -25..25
                // around its center.
                canvas.drawRect(
                        position.getX() - physBlock.getSizeX() / 2.0f,
                        position.getY() - physBlock.getSizeY() / 2.0f,
                        position.getX() + physBlock.getSizeX() / 2.0f,
                        position.getY() + physBlock.getSizeY() / 2.0f,
                        blockBorderPaint
                );

                canvas.drawRect(
                        position.getX() - physBlock.getSizeX() / 2.0f + BLOCK_BORDER_WIDTH,
                        position.getY() - physBlock.getSizeY() / 2.0f + BLOCK_BORDER_WIDTH,
                        position.getX() + physBlock.getSizeX() / 2.0f - BLOCK_BORDER_WIDTH,
                        position.getY() + physBlock.getSizeY() / 2.0f - BLOCK_BORDER_WIDTH,
                        level.getPhysBlockPaint()
                );

                canvas.drawRect(
                        position.getX() - physBlock.getSizeX() / 4.0f,
                        position.getY() - physBlock.getSizeY() / 4.0f,
                        position.getX() + physBlock.getSizeX() / 4.0f,
                        position.getY() + physBlock.getSizeY() / 4.0f,
                        blockBorderPaintFaded
                );
            }

            // A block's falling/landing effect is drawn only if it is active and the block has not
            // disabled it.
            if (!physBlock.shouldDisablePlayingFallingParticleFx() && (physBlock.getParticleFX().isFalling() || physBlock.getParticleFX().isLanding()))
                physBlockParticles.add(physBlock.getParticleFX());
        }

        // Iterate through locks and draw each one.
        for (Lock lock : level.getLocks()) {
            // Lock positions are top-left corners, unlike phys blocks.
            final Vector2f position = lock.getPosition();

            // Draws the lock in white while flashing
            if (lock.shouldFlash()) {
                // A flashing lock is drawn as a single white square in place of all its layers.
                canvas.drawRect(
                        position.getX(),
                        position.getY(),
                        position.getX() + lock.getSizeX(),
                        position.getY() + lock.getSizeY(),
                        whitePaint
                );
            }

            else {
                // Draws the black border
                canvas.drawRect(
                        position.getX(),
                        position.getY(),
                        position.getX() + lock.getSizeX(),
                        position.getY() + lock.getSizeY(),
                        playerBorderPaint
                );

                // Draws the lock on top of the border
                canvas.drawRect(
                        position.getX() + BLOCK_BORDER_WIDTH,
                        position.getY() + BLOCK_BORDER_WIDTH,
                        position.getX() + lock.getSizeX() - BLOCK_BORDER_WIDTH,
                        position.getY() + lock.getSizeY() - BLOCK_BORDER_WIDTH,
                        lock.getLockPaint()
                );

                // Draws the base of the lock
                canvas.drawRect(
                        position.getX() + BLOCK_BORDER_WIDTH * 2.0f,
                        position.getY() + BLOCK_BORDER_WIDTH * 2.0f,
                        position.getX() + lock.getSizeX() - BLOCK_BORDER_WIDTH * 2.0f,
                        position.getY() + lock.getSizeY() - BLOCK_BORDER_WIDTH * 2.0f,
                        level.getLockBasePaint()
                );

                //Iterate through key indicators and draw each one
                for (Lock.KeyIndicator keyIndicator : lock.getKeyIndicators())
                    canvas.drawRect(
                            keyIndicator.getPosX(),
                            keyIndicator.getPosY(),
                            keyIndicator.getPosX() + keyIndicator.getSize(),
                            keyIndicator.getPosY() + keyIndicator.getSize(),
                            lock.getLockPaint()
                    );
            }
        }

        // Iterate through breakable blocks and draw each on
        for (BreakableBlock breakableBlock : level.getBreakableBlocks()) {
            // Broken or breaking blocks are not drawn here; their pieces come from
            // drawBreakableParticleFx().
            if (!breakableBlock.isBeingBroken() && !breakableBlock.isBroken()) {
                // A shaking block draws at its temporary offset position so it jitters without its
                // stored position changing.
                Vector2f tmpPos = breakableBlock.isShaking() ? breakableBlock.getTmpPos() : breakableBlock.getPosition();

                canvas.drawRect(
                        tmpPos.getX(),
                        tmpPos.getY(),
                        tmpPos.getX() + breakableBlock.getSizeX(),
                        tmpPos.getY() + breakableBlock.getSizeY(),
                        playerBorderPaint
                );

                canvas.drawRect(
                        tmpPos.getX() + BLOCK_BORDER_WIDTH,
                        tmpPos.getY() + BLOCK_BORDER_WIDTH,
                        tmpPos.getX() + breakableBlock.getSizeX() - BLOCK_BORDER_WIDTH,
                        tmpPos.getY() + breakableBlock.getSizeY() - BLOCK_BORDER_WIDTH,
                        level.getBreakablePaint()
                );

                // Each crack is a small square of crackSize drawn in black at its own stored
                // position.
                for (Vector2f crack : breakableBlock.getCracks()) canvas.drawRect(
                    crack.getX(),
                    crack.getY(),
                    crack.getX() + breakableBlock.getCrackSize(),
                    crack.getY() + breakableBlock.getCrackSize(),
                    blockBorderPaint
                );
            }
        }

        // Iterate through keys and draw each one
        for (Key key : level.getKeys()) {
            // Keys are drawn in layers: border blocks first, then the key-colored middle and
            // spinning blocks, and finally keyholes on top.
            for (Key.KeyBlock block : key.getSpinningBorderBlocks())
                canvas.drawRect(
                        block.getXPos(),
                        block.getYPos(),
                        block.getXPos() + block.getSizeX(),
                        block.getYPos() + block.getSizeY(),
                        playerBorderPaint
                );

            for (Key.KeyBlock block : key.getMiddleBorderBlocks())
                canvas.drawRect(
                        block.getXPos(),
                        block.getYPos(),
                        block.getXPos() + block.getSizeX(),
                        block.getYPos() + block.getSizeY(),
                        playerBorderPaint
                );

            for (Key.KeyBlock block : key.getSpinningBorderBlocks())
                canvas.drawRect(
                        block.getXPos(),
                        block.getYPos(),
                        block.getXPos() + block.getSizeX(),
                        block.getYPos() + block.getSizeY(),
                        playerBorderPaint
                );

            for (Key.KeyBlock block : key.getMiddleKeyBlocks())
                canvas.drawRect(
                        block.getXPos(),
                        block.getYPos(),
                        block.getXPos() + block.getSizeX(),
                        block.getYPos() + block.getSizeY(),
                        key.getKeyPaint()
                );

            // Collected while drawing spinning blocks so the keyholes can be painted after every
            // key block.
            ArrayList<Vector2f> keyholePositions = new ArrayList<>();

            for (Key.KeyBlock block : key.getSpinningKeyBlocks())
            {
                canvas.drawRect(
                        block.getXPos(),
                        block.getYPos(),
                        block.getXPos() + block.getSizeX(),
                        block.getYPos() + block.getSizeY(),
                        key.getKeyPaint()
                );

                // Only a middle block moving in the positive x direction gets a keyhole.
                if (block.isBlockInMiddle() && block.getXDirection() == 1) keyholePositions.add(new Vector2f(block.getXPos(), block.getYPos()));
            }

            // Keyhole size scales with the key: a size percentage of 0.5 gives a 5 px square.
            for (Vector2f keyholePos : keyholePositions)
                canvas.drawRect(
                        keyholePos.getX(),
                        keyholePos.getY(),
                        keyholePos.getX() + key.getSizePercentage() * 10.0f,
                        keyholePos.getY() + key.getSizePercentage() * 10.0f,
                        key.getForegroundKeyPaint()
                );
        }

        // Iterate through key particles and draw each one
        for (KeyParticleFX keyParticles : level.getKeyParticleFX()) {
            // The flash state is read once per effect so all of its particles flash together;
            // white is drawn over each particle's color.
            boolean flash = keyParticles.shouldFlash();

            for (KeyParticleFX.KeyParticle keyParticle : keyParticles.getParticles()) {
                canvas.drawRect(
                        keyParticle.getPosX(),
                        keyParticle.getPosY(),
                        keyParticle.getPosX() + keyParticle.getSize(),
                        keyParticle.getPosY() + keyParticle.getSize(),
                        keyParticles.keyPaint
                );

                if (flash) canvas.drawRect(
                        keyParticle.getPosX(),
                        keyParticle.getPosY(),
                        keyParticle.getPosX() + keyParticle.getSize(),
                        keyParticle.getPosY() + keyParticle.getSize(),
                        whitePaint
                );
            }
        }

        // Iterate through bombs and draw each one
        for (Bomb bomb : level.getBombs()) {
            // A bomb that has been picked up is no longer drawn here; drawPlayer() shows the
            // countdown above the player instead.
            if (!bomb.isPickedUp()) {
                // The body spans size/2 to 1.5×size from the bomb position, a size-wide square
                // offset by half its size. For size 40 that is 20..60 on each axis.
                final Vector2f bombPos = bomb.getBombPos();

                // Draw the bomb body
                canvas.drawRect(
                        bombPos.getX() + bomb.getSize() / 2.0f,
                        bombPos.getY() + bomb.getSize() / 2.0f,
                        bombPos.getX() + bomb.getSize() * 1.5f,
                        bombPos.getY() + bomb.getSize() * 1.5f,
                        blockBorderPaint
                );

                // Bomb color inset 10 px inside the black body square.
                canvas.drawRect(
                        bombPos.getX() + bomb.getSize() / 2.0f + BLOCK_BORDER_WIDTH,
                        bombPos.getY() + bomb.getSize() / 2.0f + BLOCK_BORDER_WIDTH,
                        bombPos.getX() + bomb.getSize() * 1.5f - BLOCK_BORDER_WIDTH,
                        bombPos.getY() + bomb.getSize() * 1.5f - BLOCK_BORDER_WIDTH,
                        level.getBombPaint()
                );

                // Draw the fuse, its tip flashes
                canvas.drawRect(
                        bombPos.getX() + bomb.getSize() - BLOCK_BORDER_WIDTH,
                        bombPos.getY() + bomb.getSize() / 2.0f - BLOCK_BORDER_WIDTH,
                        bombPos.getX() + bomb.getSize(),
                        bombPos.getY() + bomb.getSize() / 2.0f,
                        blockBorderPaint
                );

                // The fuse tip is a 10 px wide rect rising 20 px above the body's top edge; its
                // paint swaps to the explosion color while the bomb flashes.
                canvas.drawRect(
                        bombPos.getX() + bomb.getSize(),
                        bombPos.getY() + bomb.getSize() / 2.0f - 20.0f,
                        bombPos.getX() + bomb.getSize() + BLOCK_BORDER_WIDTH,
                        bombPos.getY() + bomb.getSize() / 2.0f - BLOCK_BORDER_WIDTH,
                        (bomb.shouldFlash()) ? explosionPaint : blockBorderPaint
                );
            }
        }

        // These particle effects are drawn before the restore below, so they rotate with the
        // level.
        drawPhysBlockParticleFX(canvas);

        // Particle fx effects
        if (level.isLockParticleFXPlaying()) drawLockOpenParticleFX(canvas);
        if (level.isBreakableParticleFxPlaying()) drawBreakableParticleFx(canvas);

        // Restore the canvas if it was previously rotated
        if (isRotating && levelBorderRestoreFlag) {
            // Restores only when this method saved; both flags are cleared so drawPlayer() can do
            // its own save.
            levelBorderRestoreFlag = false;
            if (savedCanvas) {
                savedCanvas = false;
                canvas.restore();
            }
        }
    }

    /**
     * Drawn inside the rotated level block, so the goal turns with the level.
     */
    private void drawGoal(Canvas canvas) {
        // Only draw the goal if the player hasn't beaten the level
        if (!isLevelBeaten) {
            // Frame in the goal line paint, with the goal fill inset 10 px on top.
            canvas.drawRect(
                    goalInfo.posX,
                    goalInfo.posY,
                    goalInfo.posX + goalInfo.sizeX,
                    goalInfo.posY + goalInfo.sizeY,
                    level.getGoalLinePaint()
            );

            canvas.drawRect(
                    goalInfo.posX + BLOCK_BORDER_WIDTH,
                    goalInfo.posY + BLOCK_BORDER_WIDTH,
                    goalInfo.posX + goalInfo.sizeX - BLOCK_BORDER_WIDTH,
                    goalInfo.posY + goalInfo.sizeY - BLOCK_BORDER_WIDTH,
                    level.getGoalPaint()
            );

            // Draw lines
            for (GoalLine line : goalInfo.lines)
            {
                // Goal lines are drawn over the goal fill in the same paint as its frame.
                canvas.drawRect(
                        line.getPosX(),
                        line.getPosY(),
                        line.getPosX() + line.getSizeX(),
                        line.getPosY() + line.getSizeY(),
                        level.getGoalLinePaint()
                );
            }
        }
    }

    /**
     * Called after the level restore, so electricity is drawn unrotated. The full-screen overlay
     * darkens everything drawn so far while lines exist; the player is drawn later and stays
     * undimmed.
     */
    private void drawElectricityLines(Canvas canvas) {
        // Draw electricity lines
        ArrayList<ElectricityLine> eLines = level.getElectricityLines();

        // Draw the darkened overlay
        if (!eLines.isEmpty())
        {
            canvas.drawRect(
                    0,
                    0,
                    screenWidth,
                    screenHeight,
                    blackOverlay
            );

            // Draw outer lines of electricity lines
            for (ElectricityLine eLine : eLines)
            {
                Vector2f eLine1Start = eLine.getLine1Start();
                Vector2f eLine1End = eLine.getLine1End();
                Vector2f eLine2Start = eLine.getLine2Start();
                Vector2f eLine2End = eLine.getLine2End();
                final float eLineWidth = eLine.getWidth();
                final Paint eLinePaint = eLine.getLinePaint();

                // Make sure the eLine1 has the coordinates in the correct order
                if (!(eLine1Start.getX() < eLine1End.getX())) {
                    Vector2f tmp = eLine1End;
                    eLine1End = eLine1Start;
                    eLine1Start = tmp;
                }

                // The horizontal segment extends 4 px past each end and half the line width above
                // and below.
                canvas.drawRect(
                        eLine1Start.getX() - 4.0f,
                        eLine1Start.getY() - eLineWidth / 2.0f,
                        eLine1End.getX() + 4.0f,
                        eLine1End.getY() + eLineWidth / 2.0f,
                        eLinePaint
                );

                // The second, vertical segment is optional; when present its ends are ordered by
                // y, just as the first segment's are ordered by x.
                if (eLine2Start != null) {
                    // Make sure the eLine2 has the coordinates in the correct order
                    if (!(eLine2Start.getY() < eLine2End.getY())) {
                        Vector2f tmp = eLine2End;
                        eLine2End = eLine2Start;
                        eLine2Start = tmp;
                    }

                    // The vertical segment extends 4 px past each end and half the line width to
                    // either side.
                    canvas.drawRect(
                            eLine2Start.getX() - eLineWidth / 2.0f,
                            eLine2Start.getY() - 4.0f,
                            eLine2End.getX() + eLineWidth / 2.0f,
                            eLine2End.getY() + 4.0f,
                            eLinePaint
                    );
                }
            }

            // Draw the electricity on each line
            for (ElectricityLine eLine : eLines)
            {
                // Each line's moving spark is a square centered on its position, 2 × sz on a side.
                final Vector2f position = eLine.getElectricityPos();
                final Paint ePaint = eLine.getElectricityPaint();
                final float sz = eLine.getElectricityWidth();

                canvas.drawRect(
                        position.getX() - sz,
                        position.getY() - sz,
                        position.getX() + sz,
                        position.getY() + sz,
                        ePaint
                );
            }
        }
    }

    // Draw the player based on the playerInfo object
    public void drawPlayer(Canvas canvas) {
        // If the level is rotating, rotate the canvas and save it to be restored later
        if (isRotating) {
            // Rotates around the same border center as the level so the player turns with it. This
            // save is independent of the one in drawLevelBorderAndBlocks(), which has already been
            // restored.
            savedCanvas = true;
            canvas.save();
            canvas.rotate(borderInfo.currentRotation, borderInfo.posX + borderInfo.sizeX / 2.0f, borderInfo.posY + borderInfo.sizeY / 2.0f);
        }

        // The speed boost trail is four bars: two narrow vertical bars (1/6 of the player width,
        // full height) and two flat horizontal bars (full width, 1/6 of the height). A 90 px
        // player gives 15 px wide vertical bars.
        if (playerInfo.isGettingSpeedBoost)
        {
            Vector2f[] speedParticles = level.getSpeedBoostParticles();

            if (speedParticles != null && speedParticles.length != 0)
            {
                boolean flash = level.shouldFlashSpeedBoostParticle();

                drawSpeedBoostParticleFX(
                        canvas,
                        speedParticles[0].getX(),
                        speedParticles[0].getY(),
                        playerInfo.sizeX / 6.0f,
                        playerInfo.sizeY,
                        flash
                );

                drawSpeedBoostParticleFX(
                        canvas,
                        speedParticles[1].getX(),
                        speedParticles[1].getY(),
                        playerInfo.sizeX / 6.0f,
                        playerInfo.sizeY,
                        flash
                );

                drawSpeedBoostParticleFX(
                        canvas,
                        speedParticles[2].getX(),
                        speedParticles[2].getY(),
                        playerInfo.sizeX,
                        playerInfo.sizeY / 6.0f,
                        flash
                );

                drawSpeedBoostParticleFX(
                        canvas,
                        speedParticles[3].getX(),
                        speedParticles[3].getY(),
                        playerInfo.sizeX,
                        playerInfo.sizeY / 6.0f,
                        flash
                );

                // The boost particles advance from inside draw(), so they move once per drawn
                // frame.
                level.updateSpeedBoostParticles();
            }
        }

        // Draw the player and face with white if flashing white
        if (level.shouldFlashPlayer() || level.shouldPlayerSpeedBoostFlash() || level.isPlayerPickingUpBomb()) {
            // Any of these three states draws the player as one white square with no face.
            canvas.drawRect(
                    playerInfo.posX - playerInfo.sizeX / 2.0f,
                    playerInfo.posY - playerInfo.sizeY / 2.0f,
                    playerInfo.posX + playerInfo.sizeX / 2.0f,
                    playerInfo.posY + playerInfo.sizeY / 2.0f,
                    whitePaint
            );
        }

        // Draw the player normally
        else {
            // Draw the player
            canvas.drawRect(
                    playerInfo.posX - playerInfo.sizeX / 2.0f,
                    playerInfo.posY - playerInfo.sizeY / 2.0f,
                    playerInfo.posX + playerInfo.sizeX / 2.0f,
                    playerInfo.posY + playerInfo.sizeY / 2.0f,
                    playerBorderPaint
            );

            // The body color is inset 10 px inside the black square, and the face goes on top.
            canvas.drawRect(
                    playerInfo.posX - playerInfo.sizeX / 2.0f + BLOCK_BORDER_WIDTH,
                    playerInfo.posY - playerInfo.sizeY / 2.0f + BLOCK_BORDER_WIDTH,
                    playerInfo.posX + playerInfo.sizeX / 2.0f - BLOCK_BORDER_WIDTH,
                    playerInfo.posY + playerInfo.sizeY / 2.0f - BLOCK_BORDER_WIDTH,
                    playerInfo.bodyPaint
            );

            // Draw the player face
            drawPlayerFace(canvas);
        }

        // Draw the bomb countdown above the player
        if (playerInfo.hasBomb)
        {
            // Spacing between countdown squares. With sizeX 90 and a 25 px square it is 30 + 5 =
            // 35, so squares start 0, 35 and 70 px from the player's left edge, 67 px above its
            // center.
            final float bombCountdownBias = playerInfo.sizeX / 3.0f + playerInfo.bombCountDownSize / 5.0f;

            for (int i = 0; i < playerInfo.bombCountDown; i++)
            {
                // Only the last square flashes in the explosion color; it replaces both layers of
                // that square.
                if (i == playerInfo.bombCountDown - 1 && level.shouldBombFlash()) canvas.drawRect(
                        playerInfo.posX - playerInfo.sizeX / 2.0f + i * bombCountdownBias,
                        playerInfo.posY - 67.0f,
                        playerInfo.posX - playerInfo.sizeX / 2.0f + i * bombCountdownBias + playerInfo.bombCountDownSize,
                        playerInfo.posY - 67.0f + playerInfo.bombCountDownSize,
                        explosionPaint
                );

                else
                {
                    // Each countdown square is black with the bomb color inset 5 px.
                    canvas.drawRect(
                            playerInfo.posX - playerInfo.sizeX / 2.0f + i * bombCountdownBias,
                            playerInfo.posY - 67.0f,
                            playerInfo.posX - playerInfo.sizeX / 2.0f + i * bombCountdownBias + playerInfo.bombCountDownSize,
                            playerInfo.posY - 67.0f + playerInfo.bombCountDownSize,
                            blockBorderPaint
                    );

                    canvas.drawRect(
                            playerInfo.posX - playerInfo.sizeX / 2.0f + i * bombCountdownBias + 5.0f,
                            playerInfo.posY - 67.0f + 5.0f,
                            playerInfo.posX - playerInfo.sizeX / 2.0f + i * bombCountdownBias + playerInfo.bombCountDownSize - 5.0f,
                            playerInfo.posY - 67.0f + playerInfo.bombCountDownSize - 5.0f,
                            level.getBombPaint()
                    );
                }
            }
        }

        // Otherwise draw the bomb explosion if there is an active one
        else if (level.getBombExplosion() != null && !level.getBombExplosion().isDisabled())
        {
            // The explosion is only drawn while the player carries no bomb. It is centered on its
            // position.
            BombExplosion bombExplosion = level.getBombExplosion();

            canvas.drawRect(
                    bombExplosion.getPosX() - bombExplosion.getSizeX() / 2.0f,
                    bombExplosion.getPosY() - bombExplosion.getSizeY() / 2.0f,
                    bombExplosion.getPosX() + bombExplosion.getSizeX() / 2.0f,
                    bombExplosion.getPosY() + bombExplosion.getSizeY() / 2.0f,
                    explosionPaint
            );
        }

        // Draw the particle effect
        drawPlayerParticleFX(canvas);

        // Restore the canvas if it was previously rotated
        if (isRotating && savedCanvas) {
            // Restores only if this call saved.
            savedCanvas = false;
            canvas.restore();
        }
    }

    /**
     * Face pixels are offsets from the player's top-left corner; eyeSizes is indexed in parallel,
     * so entry i sizes pixel i.
     */
    private void drawPlayerFace(Canvas canvas) {
        PlayerFace face = playerInfo.face;

        // Get face coordinates
        Vector2f[] facePixels = face.getCurrentFaceCoordinates();
        Vector2f[] eyeSizes = face.getEyeSizes();

        // Draw it
        for (int i = 0; i < facePixels.length; i++) canvas.drawRect(
                playerInfo.posX + facePixels[i].getX() - playerInfo.sizeX / 2.0f,
                playerInfo.posY + facePixels[i].getY() - playerInfo.sizeY / 2.0f,
                playerInfo.posX + facePixels[i].getX() + eyeSizes[i].getX() - playerInfo.sizeX / 2.0f,
                playerInfo.posY + facePixels[i].getY() + eyeSizes[i].getY() - playerInfo.sizeY / 2.0f,
                playerInfo.facePaint
        );
    }

    /**
     * One boost bar, white while the flash is on and in the speeder color otherwise.
     */
    private void drawSpeedBoostParticleFX(Canvas canvas, float positionX, float positionY, float sizeX, float sizeY, boolean flash) {
        canvas.drawRect(
                positionX,
                positionY,
                positionX + sizeX,
                positionY + sizeY,
                (flash) ? whitePaint : level.getSpeederPaint()
        );
    }

    private void drawPlayerParticleFX(Canvas canvas) {
        // No player particles are drawn during a rotation.
        if (isRotating) return;

        // Draw falling particle fx
        if (playerInfo.particles.isFalling()) {
            // The falling trail is a vertical bar from where the fall began down to the current
            // height; during a boost it is 10 px wider on each side and drawn in the pink paint.
            if (playerInfo.particles.isGettingSpeedBoost()) canvas.drawRect(
                    playerInfo.particles.getInitialFallingPosX() - playerInfo.particles.getThinLineSizeX() / 2.0f - 10.0f,
                    playerInfo.particles.getInitialFallingPosY(),
                    playerInfo.particles.getInitialFallingPosX() + playerInfo.particles.getThinLineSizeX() / 2.0f + 10.0f,
                    playerInfo.particles.getCurrentFallingPosY(),
                    pinkFlash
            );

            else canvas.drawRect(
                    playerInfo.particles.getInitialFallingPosX() - playerInfo.particles.getThinLineSizeX() / 2.0f,
                    playerInfo.particles.getInitialFallingPosY(),
                    playerInfo.particles.getInitialFallingPosX() + playerInfo.particles.getThinLineSizeX() / 2.0f,
                    playerInfo.particles.getCurrentFallingPosY(),
                    playerInfo.particles.getThinParticlePaint()
            );
        }

        // Draw landing particle fx
        if (playerInfo.particles.isLanding() && !playerInfo.disableFallingParticleFX && !level.isPlayerFlippingSwitch() && !isRotating) {
            // Landing particles are skipped while falling effects are disabled or a switch is
            // being flipped.
            PlayerLandingParticle[] particles = playerInfo.particles.getPlayerLandingParticles();

            if (particles != null) {
                for (PlayerLandingParticle particle : particles) {
                    Vector2f particlePos = particle.getPosition();

                    canvas.drawRect(
                            particlePos.getX(),
                            particlePos.getY(),
                            particlePos.getX() + particle.getSizeX(),
                            particlePos.getY() + particle.getSizeY(),
                            particle.getLandingParticlePaint()
                    );
                }
            }
        }
    }

    /**
     * Draws the phys block effects collected earlier in this frame; both the falling trail and the
     * landing burst can draw in the same frame.
     */
    private void drawPhysBlockParticleFX(Canvas canvas) {
        for (PlayerParticles particle : physBlockParticles) {
            // Draw falling particle fx
            if (particle.isFalling()) canvas.drawRect(
                    particle.getInitialFallingPosX() - particle.getThinLineSizeX() / 2.0f,
                    particle.getInitialFallingPosY(),
                    particle.getInitialFallingPosX() + particle.getThinLineSizeX() / 2.0f,
                    particle.getCurrentFallingPosY(),
                    particle.getThinParticlePaint()
            );

            // Draw landing particle fx
            if (particle.isLanding()) {
                PlayerLandingParticle[] particles = particle.getPlayerLandingParticles();

                if (particles != null) {
                    for (PlayerLandingParticle particleFX : particles) {
                        Vector2f particlePos = particleFX.getPosition();

                        canvas.drawRect(
                                particlePos.getX(),
                                particlePos.getY(),
                                particlePos.getX() + particleFX.getSizeX(),
                                particlePos.getY() + particleFX.getSizeY(),
                                particleFX.getLandingParticlePaint()
                        );
                    }
                }
            }
        }
    }

    /**
     * Each lock-opening particle is a square in the lock's color.
     */
    private void drawLockOpenParticleFX(Canvas canvas) {
        LockOpenParticleFX lockParticleFX = level.getOpenParticleFX();

        for (LockOpenParticleFX.OpenParticle particle : lockParticleFX.getParticles()) {
            canvas.drawRect(
                    particle.getPosX(),
                    particle.getPosY(),
                    particle.getPosX() + particle.getSize(),
                    particle.getPosY() + particle.getSize(),
                    lockParticleFX.getLockPaint()
            );
        }
    }

    private void drawBreakableParticleFx(Canvas canvas) {
        Iterator<LockOpenParticleFX> iterator = level.getBreakableParticles().iterator();
        // Every breakable block effect in the list is drawn, each particle as a black square.
        while (iterator.hasNext()) for (LockOpenParticleFX.OpenParticle particle : iterator.next().getParticles()) canvas.drawRect(
                particle.getPosX(),
                particle.getPosY(),
                particle.getPosX() + particle.getSize(),
                particle.getPosY() + particle.getSize(),
                blockBorderPaint
        );
    }

    /**
     * HUD order: pause button, move count, mute button, hint button, tutorial, then the solution
     * arrow. All of it is drawn unrotated and above the level and player.
     */
    public void drawUI(Canvas canvas) {
        drawPauseButton(canvas);
        drawText(canvas);

        if (shouldDrawMuteMusicButton) {
            if (isMusicTemporarilyMuted) drawMuteMusicButtonGrey(canvas, whitePaintFaded);
            else drawMuteMusicButtonWhite(canvas, moveCountPaint);
        }

        // The hint button is hidden once the solution is unlocked and on world 1 level 1.
        if (!isSolutionUnlocked && !(currentWorldNum == 1 && currentLevelNum == 1)) drawHintButton(canvas);

        if (showTutorial && !isShowingPreLevelPopup()) drawTutorial(canvas);

        // The solution arrow only shows while the solution object allows it.
        if (isSolutionUnlocked && !levelSolution.dontShow()) drawSolution(canvas);
    }

    public void drawText(Canvas canvas) {
        // Centered horizontally; 115 is the text baseline in pixels.
        canvas.drawText(""  + moveCount, canvas.getWidth() / 2.0f, 115, moveCountPaint);
    }

    /**
     * Two bars 25 px wide and 60 px tall with a 15 px gap, right-aligned; isPressingPauseButton
     * accepts a wider area reaching the screen edge.
     */
    public void drawPauseButton(Canvas canvas) {
        // Draw pause button rect
        canvas.drawRect(
                screenWidth - 120,
                50,
                screenWidth - 95,
                110,
                moveCountPaint
        );

        canvas.drawRect(
                screenWidth - 80,
                50,
                screenWidth - 55,
                110,
                moveCountPaint
        );
    }

    public void drawMuteMusicButtonWhite(Canvas canvas, Paint currentPaint) {
        // Paint choice is made by drawUI(); this simply draws the shared shape.
        drawMuteMusicButton(canvas, currentPaint);
    }

    public void drawMuteMusicButtonGrey(Canvas canvas, Paint currentPaint) {
        drawMuteMusicButton(canvas, currentPaint);
    }

    /**
     * The icon is built from seven rects on a 10 px grid spanning x from width−230 to width−160
     * and y from 50 to 110.
     */
    public void drawMuteMusicButton(Canvas canvas, Paint currentPaint) {
        // Draw mute music button rect
        canvas.drawRect(
                screenWidth - 230,
                50,
                screenWidth - 170,
                60,
                currentPaint
        );

        canvas.drawRect(
                screenWidth - 230,
                60,
                screenWidth - 220,
                110,
                currentPaint
        );

        canvas.drawRect(
                screenWidth - 180,
                60,
                screenWidth - 170,
                110,
                currentPaint
        );

        canvas.drawRect(
                screenWidth - 220,
                100,
                screenWidth - 210,
                110,
                currentPaint
        );

        canvas.drawRect(
                screenWidth - 220,
                90,
                screenWidth - 210,
                100,
                currentPaint
        );

        canvas.drawRect(
                screenWidth - 170,
                100,
                screenWidth - 160,
                110,
                currentPaint
        );

        canvas.drawRect(
                screenWidth - 170,
                90,
                screenWidth - 160,
                100,
                currentPaint
        );
    }

    /**
     * Six small rects form the glyph, spanning x width−110..width−70 and y 140..195; the hit area
     * in isPressingHintButton is larger.
     */
    private void drawHintButton(Canvas canvas) {
        // Draw hint button
        canvas.drawRect(
                screenWidth - 110,
                140,
                screenWidth - 70,
                150,
                hintButtonPaint
        );

        canvas.drawRect(
                screenWidth - 80,
                150,
                screenWidth - 70,
                160,
                hintButtonPaint
        );

        canvas.drawRect(
                screenWidth - 110,
                150,
                screenWidth - 100,
                160,
                hintButtonPaint
        );

        canvas.drawRect(
                screenWidth - 90,
                160,
                screenWidth - 70,
                170,
                hintButtonPaint
        );

        canvas.drawRect(
                screenWidth - 90,
                170,
                screenWidth - 80,
                180,
                hintButtonPaint
        );

        canvas.drawRect(
                screenWidth - 90,
                185,
                screenWidth - 80,
                195,
                hintButtonPaint
        );
    }

    private void drawTutorial(Canvas canvas) {
        // The tutorial draws itself; showTutorial and the pre-level popup gate this call in
        // drawUI().
        tutorial.drawTutorial(canvas);
    }

    /**
     * Everything is placed below the level border's bottom edge. With that edge at 1500 the label
     * baseline is at 1670 and the arrow shaft at 1740–1770.
     */
    private void drawSolution(Canvas canvas) {
        canvas.drawText(
                "SOLUTION",
                canvas.getWidth() / 2.0f,
                borderInfo.posY + borderInfo.sizeY + borderInfo.borderWidth + 20.0f + 150.0f,
                moveCountPaint
        );

        // The shaft is a 60 px wide bar centered on the screen; every part of the arrow uses the
        // solution's color when shouldShowColor() is true, and white otherwise.
        canvas.drawRect(
                screenWidth / 2.0f - 30.0f,
                borderInfo.posY + borderInfo.sizeY + borderInfo.borderWidth + 80.0f + 160.0f,
                screenWidth / 2.0f + 30.0f,
                borderInfo.posY + borderInfo.sizeY + borderInfo.borderWidth + 80.0f + 190.0f,
                (levelSolution.shouldShowColor()) ? levelSolution.getCurrentPaint() : whitePaint
        );

        // The move 'l' draws the arrowhead to the left of the shaft, stepping 10 px columns
        // outward and narrowing; any other move draws it mirrored on the right.
        if (levelSolution.getCurrentMove() == 'l') {
            canvas.drawRect(
                    screenWidth / 2.0f - 40.0f,
                    borderInfo.posY + borderInfo.sizeY + borderInfo.borderWidth + 60.0f + 160.0f,
                    screenWidth / 2.0f - 30.0f,
                    borderInfo.posY + borderInfo.sizeY + borderInfo.borderWidth + 100.0f + 190.0f,
                    (levelSolution.shouldShowColor()) ? levelSolution.getCurrentPaint() : whitePaint
            );

            canvas.drawRect(
                    screenWidth / 2.0f - 50.0f,
                    borderInfo.posY + borderInfo.sizeY + borderInfo.borderWidth + 70.0f + 160.0f,
                    screenWidth / 2.0f - 40.0f,
                    borderInfo.posY + borderInfo.sizeY + borderInfo.borderWidth + 90.0f + 190.0f,
                    (levelSolution.shouldShowColor()) ? levelSolution.getCurrentPaint() : whitePaint
            );

            canvas.drawRect(
                    screenWidth / 2.0f - 60.0f,
                    borderInfo.posY + borderInfo.sizeY + borderInfo.borderWidth + 80.0f + 160.0f,
                    screenWidth / 2.0f - 50.0f,
                    borderInfo.posY + borderInfo.sizeY + borderInfo.borderWidth + 80.0f + 190.0f,
                    (levelSolution.shouldShowColor()) ? levelSolution.getCurrentPaint() : whitePaint
            );

            canvas.drawRect(
                    screenWidth / 2.0f - 70.0f,
                    borderInfo.posY + borderInfo.sizeY + borderInfo.borderWidth + 90.0f + 160.0f,
                    screenWidth / 2.0f - 60.0f,
                    borderInfo.posY + borderInfo.sizeY + borderInfo.borderWidth + 90.0f + 170.0f,
                    (levelSolution.shouldShowColor()) ? levelSolution.getCurrentPaint() : whitePaint
            );
        }

        else {
            canvas.drawRect(
                    screenWidth / 2.0f + 30.0f,
                    borderInfo.posY + borderInfo.sizeY + borderInfo.borderWidth + 60.0f + 160.0f,
                    screenWidth / 2.0f + 40.0f,
                    borderInfo.posY + borderInfo.sizeY + borderInfo.borderWidth + 100.0f + 190.0f,
                    (levelSolution.shouldShowColor()) ? levelSolution.getCurrentPaint() : whitePaint
            );

            canvas.drawRect(
                    screenWidth / 2.0f + 40.0f,
                    borderInfo.posY + borderInfo.sizeY + borderInfo.borderWidth + 70.0f + 160.0f,
                    screenWidth / 2.0f + 50.0f,
                    borderInfo.posY + borderInfo.sizeY + borderInfo.borderWidth + 90.0f + 190.0f,
                    (levelSolution.shouldShowColor()) ? levelSolution.getCurrentPaint() : whitePaint
            );

            canvas.drawRect(
                    screenWidth / 2.0f + 50.0f,
                    borderInfo.posY + borderInfo.sizeY + borderInfo.borderWidth + 80.0f + 160.0f,
                    screenWidth / 2.0f + 60.0f,
                    borderInfo.posY + borderInfo.sizeY + borderInfo.borderWidth + 80.0f + 190.0f,
                    (levelSolution.shouldShowColor()) ? levelSolution.getCurrentPaint() : whitePaint
            );

            canvas.drawRect(
                    screenWidth / 2.0f + 60.0f,
                    borderInfo.posY + borderInfo.sizeY + borderInfo.borderWidth + 90.0f + 160.0f,
                    screenWidth / 2.0f + 70.0f,
                    borderInfo.posY + borderInfo.sizeY + borderInfo.borderWidth + 90.0f + 170.0f,
                    (levelSolution.shouldShowColor()) ? levelSolution.getCurrentPaint() : whitePaint
            );
        }
    }


    /**
     * Called by the beatLevel() timer every 20 ms. It slides the popup in first, then counts
     * stars. When counting ends it starts the three-star celebration or shows the menu text, based
     * on the stars for the current move count.
     */
    public void animatePostLevelPopup() {
        if (movePostLevelPopup) {
            postLevelPopup.movePopup();
            if (postLevelPopup.hasPopupReachedThreshold()) movePostLevelPopup = false;
        }

        else {
            postLevelPopup.countStars();
            if (postLevelPopup.hasPopupFinishedCountingStars()) {
                animatePostLevelPopup = false;

                if (calculateStars() == 3) postLevelPopup.initiateThreeStarCelebration();
                else postLevelPopup.showMenuText();
            }
        }
    }

    public void drawPostLevelPopup(Canvas canvas) {
        postLevelPopup.drawPopup(canvas);
    }

    public void drawPausePopup(Canvas canvas) {
        pauseMenuPopup.drawPopup(canvas);
    }

    public void drawHintPopup(Canvas canvas) {
        hintPopup.drawPopup(canvas);
    }

    /**
     * Guard order does not matter; any true condition drops the request. A request also needs a
     * non-zero direction, the cooldown over, and nothing falling, boosting, electrified, opening
     * or rotating.
     */
    public void initiateRotateLevel(int hitDirection) {
        // Only rotate when a direction was given and nothing in the level is moving
        if (
                hitDirection == 0 ||
                level.checkIfPlayerInGoal() ||
                level.areBlocksFalling() ||
                level.isPlayerGettingSpeedBoost() ||
                !level.getElectricityLines().isEmpty() ||
                level.isLockOpening() ||
                isRotating ||
                level.isPlayerFalling() ||
                !canRotateAgain
        ) return;

        sfxController.playSound(SfxNames.LEVEL_FLIP.getValue());

        // Rotate the level as a player move
        level.initiateLevelRotation(hitDirection, true, false);
        // A player rotation also starts the cooldown; it only counts as a move once all guards
        // pass.
        canRotateAgain = false;

        isRotating = true;

        // Only player rotations count as moves; flipper and speeder rotations do not touch
        // moveCount.
        moveCount++;

        isLevelUpright = !isLevelUpright;

        // With the solution on, the move is reported to it. Otherwise, at twice the level's move
        // count (e.g. the 10th move when it is 5), the hint button starts flashing once.
        if (isSolutionUnlocked) levelSolution.registerMove(hitDirection);

        else if (moveCount >= 2 * level.getMoveCount() && !flashHintButton) {
            flashHintButton = true;
            // Runs every 50 ms on a timer thread, changing alpha by 10 per tick and reversing at
            // 250 and 100. Going from 250 down to 100 takes 15 ticks, 750 ms.
            new Timer().scheduleAtFixedRate(
                    new TimerTask() {
                        @Override
                        public void run() {
                            // Cancels itself when the solution is unlocked or flashing is switched
                            // off by initLevel().
                            if (!isSolutionUnlocked && flashHintButton) {
                                hintButtonPaint.setAlpha(hintButtonPaint.getAlpha() + hintButtonFlashDirection * 10);

                                if (hintButtonFlashDirection == 1) {
                                    if (hintButtonPaint.getAlpha() >= 250) hintButtonFlashDirection = -1;
                                }

                                else {
                                    if (hintButtonPaint.getAlpha() <= 100) hintButtonFlashDirection = 1;
                                }
                            }

                            else this.cancel();
                        }
                    },
                    0,
                    50
            );
        }
    }

    /**
     * Flipper and speeder rotations pass no guards and count no move, but they share the sound
     * pattern, the cooldown and the isRotating state with player rotations.
     */
    private void initiateFlipperRotation(int flipperHitDirection) {
        sfxController.playSound(SfxNames.FLIPPER_FLIP.getValue());

        // Rotate the level as a flipper rotation
        level.initiateLevelRotation(flipperHitDirection, false, true);
        canRotateAgain = false;

        isRotating = true;
    }

    /**
     * Stars are computed from the move count before anything is reset, then handed to the popup
     * and to the saved progress.
     */
    private void beatLevel() {
        // Disable player falling particle fx
        level.disablePlayerParticleFx();

        sfxController.playSound(SfxNames.REACHED_GOAL.getValue());

        int stars = calculateStars();

        // Tell level and player that level has been beat
        level.setLevelAsBeaten();
        level.disableSwitchFlashes();
        level.disableBlockAnimations();

        // Pass the results to the post-level popup
        postLevelPopup.setMoveCount(moveCount);
        postLevelPopup.setStarCount(stars);
        postLevelPopup.initPopupText(getContext());

        // Unpausing lets the post-level popup show, since draw() would otherwise paint the pause
        // popup over it.
        if (isGamePaused) unPauseGame();

        try {
            // A failure to save progress is only printed; the popup still shows the result.
            levelController.markLevelAsBeaten(currentWorldNum, currentLevelNum, stars, moveCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Set level being beat in progress
        isLevelBeaten = true;
        // Both animation phases start here; the timer below drives them.
        animatePostLevelPopup = true;
        movePostLevelPopup = true;
        showTutorial = false;

        // Start the animation timer
        Timer postLevelAnimateTimer = new Timer();
        // Drives the post-level popup every 20 ms off the game thread. The timer ends itself when
        // the popup has neither animation nor celebration left.
        postLevelAnimateTimer.scheduleAtFixedRate(
                new TimerTask() {
                    @Override
                    public void run() {
                        // Three stages in turn: slide and count, then the three-star celebration,
                        // then cancel.
                        if (animatePostLevelPopup) animatePostLevelPopup();
                        else if (postLevelPopup.isCelebratingThreeStars()) postLevelPopup.celebrateThreeStarScore();
                        else postLevelAnimateTimer.cancel();
                    }
                },
                0,
                20
        );
    }

    public void setShowHintPopup(boolean showHintPopup) {
        this.showHintPopup = showHintPopup;
    }

    /**
     * Loads the solution, then replays the level; initLevel() keeps isSolutionUnlocked, so the
     * fresh level shows the solution and replayLevel() resets its tracking.
     */
    public void setSolutionUnlocked() {
        levelSolution = levelController.getLevelSolution(currentWorldNum, currentLevelNum);

        isSolutionUnlocked = true;

        replayLevel();
    }

    // If we are paused or stopped then
    // shut down our thread.
    public void pause() {
        try {
            isPlaying = false;
            // Blocks the caller until the game loop finishes its current update/draw pass and
            // exits.
            gameThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // If our activity is started then
    // start our thread.
    public void resume() {
        isPlaying = true;
        // A new Thread is made on each resume because a finished Thread cannot be started again.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * One-shot 150 ms cooldown; cancelling inside the task ends the timer's thread.
     */
    private void setCanRotateAgainTimer() {
        Timer timer = new Timer();
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        canRotateAgain = true;
                        timer.cancel();
                    }
                },
                150
        );
    }

    /**
     * Ends the speed boost 500 ms after the rotation stops: launch sound, particles off, and
     * update() resumes moving the level.
     */
    private void setStopSpeedBoostTimer() {
        Timer timer = new Timer();
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        sfxController.playSound(SfxNames.SPEED_SHOOT.getValue());
                        level.disableSpeedBoostParticles();
                        isGivingSpeedBoost = false;

                        timer.cancel();
                    }
                },
                500
        );
    }

    /**
     * Rebuilds the same level; the solution's tracking is reset afterwards because initLevel()
     * leaves it untouched.
     */
    public void replayLevel() {
        initLevel(currentWorldNum, currentLevelNum);

        if (isSolutionUnlocked) levelSolution.resetSolutionTracking();
    }

    /**
     * Leaving a level drops the unlocked solution. Level 25 opens the post-world popup once;
     * otherwise the next level is built, guarded by a 100 ms debounce.
     */
    public void goToNextLevel() {
        if (isSolutionUnlocked) {
            isSolutionUnlocked = false;
            levelSolution = null;
        }

        // Player beat world
        if (currentLevelNum == 25 && !showPostWorldPopup) {
            // This block stops the world's song, plays the fanfare once and builds the popup with
            // the world's star count. A JSONException from it is only printed, and
            // showPostWorldPopup is still set.
            try {
                if (musicController != null) {
                    musicController.stopMusic(musicController.getCurrentLevelSongId(getCurrentWorldNum()));
                    musicController.playMusic(JingleNames.POST_WORLD_FANFARE.getValue(), false, false);
                }

                postWorldPopup = new PostWorldPopup(
                        getContext(),
                        musicController,
                        sfxController,
                        getResources(),
                        screenWidth,
                        screenHeight,
                        levelController.getStarCountInCurrentWorld(currentWorldNum),
                        playerInfo.bodyPaint
                );

                // After 5 s the post-world song starts with both flags true, unless the popup menu
                // was pressed first.
                Timer timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                if (!postWorldMenuPressed && musicController != null) {
                                    musicController.playMusic(
                                            SongNames.POST_WORLD_MUSIC.getValue(),
                                            true,
                                            true
                                    );
                                }

                                timer.cancel();
                            }
                        },
                        5000
                );
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showPostWorldPopup = true;
        }

        // Player is just going to next level
        else if (!goingToNextLevel && !showPostWorldPopup) {
            // The level is built before the debounce flag is set. Two calls within 100 ms advance
            // only one level.
            initLevel(currentWorldNum, currentLevelNum + 1);
            goingToNextLevel = true;
            isLevelBeaten = false;

            Timer nextLevelTimer = new Timer();
            nextLevelTimer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            goingToNextLevel = false;
                            nextLevelTimer.cancel();
                        }
                    },
                    100
            );
        }
    }

    // Pauses the game
    public void pauseGame() {
        // Saves the volume before muting so unPauseGame() can restore it.
        if (musicController != null) {
            currentMusicVolume = musicController.getCurrentMusicVolume();
            musicController.setTempMusicVolume(0);
        }

        sfxController.playSound(SfxNames.MENU_BLIP.getValue());
        isGamePaused = true;
    }

    // Puts the game back into effect
    public void unPauseGame() {
        // Restores the volume saved by pauseGame(); without a prior pause this is the field's
        // initial value.
        if (musicController != null) musicController.setTempMusicVolume(currentMusicVolume);

        sfxController.playSound(SfxNames.MENU_BLIP.getValue());
        isGamePaused = false;
    }

    public void temporarilyMuteMusic() {
        isMusicTemporarilyMuted = true;
    }

    public void unMuteMusic() {
        isMusicTemporarilyMuted = false;
    }

    public void setPostWorldMenuPressed() {
        postWorldMenuPressed = true;
    }


    /**
     * An empty name means no button was hit; any other name locks the post-level popup out of
     * drawing until initLevel().
     */
    public String checkForPostLevelButtonPress(Vector2f position) {
        String name = postLevelPopup.checkForButtonPress(position);

        if (!name.equals("")) isPressingPopupMenuButton = true;
        return name;
    }

    public String checkForPostWorldButtonPress(Vector2f position) {
        // Null until the world's last level is passed, so the press is ignored until then.
        if (postWorldPopup != null) {
            String name = postWorldPopup.checkForButtonPress(position);

            if (!name.equals("")) isPressingPopupMenuButton = true;
            return name;
        }

        else return "";
    }

    public String checkForPauseMenuButtonPress(Vector2f position) {
        // A tap inside the pause button's area is not passed to the menu, so the tap that opens
        // the pause menu does not also press a menu button.
        if (!isPressingPauseButton(position)) return pauseMenuPopup.checkForButtonPress(position);
        else return "";
    }

    public String checkForHintPopupButtonPress(Vector2f position) {
        // Same rule for the hint button: a tap on it is not forwarded to the hint popup.
        if (!isPressingHintButton(position)) return hintPopup.checkForButtonPress(position);
        else return "";
    }

    Vector2f getLevelRotationCenter() {
        return level.getRotationCenter();
    }

    public int getCurrentMusicVolume() {
        return currentMusicVolume;
    }

    /**
     * The level's move count sets the stars: at or under it gives 3, up to 4 more gives 2,
     * anything above gives 1. With 6: 6 moves → 3, 10 → 2, 11 → 1.
     */
    private int calculateStars() {
        int oneStarCount = level.getMoveCount();
        int stars = 1;

        if (moveCount <= oneStarCount) stars = 3;
        else if (moveCount <= oneStarCount + 4) stars = 2;

        return stars;
    }

    public int getCurrentWorldNum() {
        return currentWorldNum;
    }

    public int getCurrentLevelNum() {
        return currentLevelNum;
    }

    public boolean isLevelBeaten() {
        return isLevelBeaten;
    }

    public boolean isGamePaused() {
        return isGamePaused;
    }

    public boolean isPressingPauseButton(Vector2f position) {
        // Hit area is x from width−120 to the right edge and y 0–110, wider than the drawn bars.
        return position.getX() >= screenWidth - 120 && position.getX() <= screenWidth && position.getY() >= 0 && position.getY() <= 110;
    }

    public boolean isPressingMusicMuteButton(Vector2f position) {
        // Hit area is x width−270..width−120 and y 0–170, larger than the drawn icon.
        return position.getX() >= screenWidth - 270 && position.getX() <= screenWidth - 120 && position.getY() >= 0 && position.getY() <= 170;
    }

    public boolean isPressingHintButton(Vector2f position) {
        // Hit area is x width−150..width−20 and y 140–250, larger than the drawn glyph.
        return position.getX() >= screenWidth - 150 && position.getX() <= screenWidth - 20 && position.getY() >= 140 && position.getY() <= 250;
    }

    public boolean isShowingPreLevelPopup() {
        return showPreLevelPopup;
    }

    public boolean isShowingPostLevelPopupMenuText() {
        // False while no post-level popup exists.
        return postLevelPopup != null && postLevelPopup.isShowingMenuText();
    }

    public boolean isShowingHintPopup() {
        return showHintPopup;
    }
}
