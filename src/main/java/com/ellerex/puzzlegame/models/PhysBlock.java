/*
 * Moves a square block along one of four directions each tick (down by default, or up, left or
 * right after passing a Flipper or Speeder) and stops it flush against the player, obstacles,
 * faded-in faders, other blocks of this type, locks or the level border, breaking any breakable
 * block it runs into. The caller drives it by calling updatePhysBlock once per tick with the
 * level's object arrays. That method first lets flippers and speeders redirect and freeze the
 * block, then starts or continues a fall, and the directional check methods both test one step
 * ahead and snap the block into place. Short-lived java.util.Timer threads play landing sound and
 * particles after 25 ms and lift the mid-air freeze after 250 ms, so the flags they write are
 * shared across threads. setNewBlockPos rotates the block about a point in quarter turns, and
 * setPosToNearestMultiple snaps it onto a grid inside a container.
 */
package com.ellerex.puzzlegame.models;

import com.ellerex.puzzlegame.audio.SfxController;
import com.ellerex.puzzlegame.audio.SfxNames;
import com.ellerex.puzzlegame.level.ObstacleBlock;
import com.ellerex.puzzlegame.player.Player;
import com.ellerex.puzzlegame.player.PlayerParticles;

import java.util.Timer;
import java.util.TimerTask;

/**
 * position holds the block's center, while obstacle, fader, lock and breakable positions are used
 * as top-left corners with sizes extending right and down. The collision tests therefore add full
 * sizes to those objects but half sizes to the player and to other blocks of this type. Y grows
 * downward, since moving 'D' adds to y.
 */
public class PhysBlock {

    /**
     * Step length per tick when moving normally: 40 with the default 80 size, so half a block per
     * tick. setSizeY rescales it, and a downward landing restores fallSpeed to it.
     */
    private float BASE_FALL_SPEED = 2.0F * 20.0F;
    /**
     * Current step length, also used as the look-ahead distance in every collision test. A speeder
     * triples it, for example from 40 to 120.
     */
    private float fallSpeed = BASE_FALL_SPEED;

    /**
     * Center of the block; each change replaces it with a new Vector2f instead of changing it in
     * place.
     */
    private Vector2f position;
    private PlayerParticles particleFX;
    /**
     * Paired with isCurrentlyOnFlipper so that a flipper fires once when the block enters it, not
     * on every tick the block overlaps it.
     */
    private Flipper lastFlipperTriggered;
    private Speeder lastSpeederTriggered;
    /**
     * One of 'D', 'U', 'L' or 'R'. Until the first fall sets 'D' it holds the char default of
     * zero, which matches no branch in updateFall.
     */
    private char fallDirection;

    private boolean isFalling = false;
    /**
     * Set when the player stops the block. The landing timer threads read it to pick the landing
     * sound, and a new downward fall clears it.
     */
    private boolean isOnPlayer = false;
    /**
     * This flag, freezeMidAir and shouldFlash are written by the timer thread in
     * setDisableFreezeMidairTimer, so volatile makes those writes visible to the thread calling
     * updatePhysBlock.
     */
    private volatile boolean isOnFlipper = false;
    /**
     * While true, updatePhysBlock neither starts nor advances a fall, so the block hangs in place.
     * It is set on a redirect or a sideways/upward stop and is cleared 250 ms later.
     */
    private volatile boolean freezeMidAir = false;
    private boolean disablePlayingFallingParticleFx = false;
    private volatile boolean shouldFlash = false;
    /**
     * While true, the block keeps moving in the flipper's direction and the downward in-air check
     * is skipped. A landing or resetFall clears it.
     */
    private boolean isTravellingViaFlipper = false;
    /**
     * Written by both checkForFlippers and checkForSpeeders. Because speeders are checked second,
     * the value left after each tick is whether a speeder overlaps.
     */
    private boolean isCurrentlyOnFlipper = false;

    /**
     * Both sides default to 80. setSizeX and setSizeY change them and rescale the particle effect
     * by the ratio of new to old size.
     */
    private float sizeY = 2.0F * 40.0F;
    private float sizeX = 2.0F * 40.0F;

    /**
     * The given point is treated as the top-left corner and shifted by half the size to get the
     * stored center. For example, (0, 0) becomes (40, 40).
     */
    public PhysBlock(Vector2f position) {
        this.position = new Vector2f(position.getX() + sizeX / 2, position.getY() + sizeY / 2);
        this.particleFX = new PlayerParticles();
    }

    /**
     * Flippers and speeders run first so that a redirect on this tick takes effect before the fall
     * logic. The in-air test only decides whether to start a downward fall. Movement itself
     * happens in updateFall and is skipped entirely while frozen.
     */
    public void updatePhysBlock(SfxController sfxController, Player player, LevelBorderInfo borderInfo, ObstacleBlock[] obstacleBlocks, Fader[] fadingBlocks, Flipper[] flippers, Speeder[] speeders, PhysBlock[] physBlocks, Lock[] locks, BreakableBlock[] breakableBlocks) {

        checkForFlippers(sfxController, flippers);
        checkForSpeeders(sfxController, speeders);

        // A block travelling via a flipper or frozen mid-air is not pulled downward. Note that
        // checkIfInAir may still snap the position when it returns false.
        if (!isTravellingViaFlipper && !freezeMidAir) {
            if (checkIfInAir(player, borderInfo, obstacleBlocks, fadingBlocks, physBlocks, locks, breakableBlocks)) {
                // The falling particle effect and the switch to 'D' happen only on the transition
                // into falling, not on every airborne tick.
                if (!isFalling) {
                    particleFX.playFallingParticleEffect(position.getX(), position.getY(), sizeX);
                    disablePlayingFallingParticleFx = false;
                    fallDirection = 'D';
                    isFalling = true;
                    isOnPlayer = false;
                }
            }
        }

        if (isFalling) {
            if (!freezeMidAir) {
                updateFall(sfxController, player, borderInfo, obstacleBlocks, fadingBlocks, physBlocks, locks, breakableBlocks);
                particleFX.update(position.getX(), position.getY(), disablePlayingFallingParticleFx);
            }
        } else {
            // After landing, particles keep updating only while the landing effect is still
            // playing.
            if (particleFX.isLanding()) {
                particleFX.update(position.getX(), position.getY(), disablePlayingFallingParticleFx);
            }
        }
    }

    /**
     * Moves first, then asks the matching check whether the next step is still free. On contact,
     * the check has already snapped the block flush, so the block ends the tick at rest against
     * what stopped it.
     */
    private void updateFall(SfxController sfxController, Player player, LevelBorderInfo borderInfo, ObstacleBlock[] obstacleBlocks, Fader[] fadingBlocks, PhysBlock[] physBlocks, Lock[] locks, BreakableBlock[] breakableBlocks) {
        if (fallDirection == 'D') {
            position = new Vector2f(position.getX(), position.getY() + fallSpeed);
            // A downward stop counts as a real landing: delayed sound and particles, end of
            // flipper travel, and restoration of the base speed (for example, 120 after a speeder
            // goes back to 40).
            if (!checkIfInAir(player, borderInfo, obstacleBlocks, fadingBlocks, physBlocks, locks, breakableBlocks)) {
                setLandEffectTimer(sfxController);
                particleFX.stopFallingParticleEffect();
                isTravellingViaFlipper = false;
                isFalling = false;
                if (fallSpeed != BASE_FALL_SPEED) {
                    fallSpeed = BASE_FALL_SPEED;
                }
            }
        } else if (fallDirection == 'U') {
            position = new Vector2f(position.getX(), position.getY() - fallSpeed);
            // Upward and sideways stops do not play landing particles. resetFall instead freezes
            // the block for 250 ms and then lets gravity take over again with direction 'D'.
            if (!checkIfCanMoveUp(player, borderInfo, obstacleBlocks, fadingBlocks, physBlocks, locks, breakableBlocks)) {
                resetFall(sfxController);
            }
        } else if (fallDirection == 'L') {
            position = new Vector2f(position.getX() - fallSpeed, position.getY());
            if (!checkIfCanMoveToLeft(player, borderInfo, obstacleBlocks, fadingBlocks, physBlocks, locks, breakableBlocks)) {
                resetFall(sfxController);
            }
        } else if (fallDirection == 'R') {
            position = new Vector2f(position.getX() + fallSpeed, position.getY());
            if (!checkIfCanMoveToRight(player, borderInfo, obstacleBlocks, fadingBlocks, physBlocks, locks, breakableBlocks)) {
                resetFall(sfxController);
            }
        }
    }

    /**
     * Tests every flipper against the block's center, using fallSpeed so a fast block is not
     * skipped over. A redirect snaps the block to the flipper's own position plus half a block, so
     * it leaves from the flipper's center in the flipper's direction.
     */
    private void checkForFlippers(SfxController sfxController, Flipper[] flippers) {
        boolean isCurrentlyOnFlipperTemp = false;

        for (Flipper flipper : flippers) {
            if (flipper.checkIfPlayerIsOnFlipper(position.getX(), position.getY(), fallSpeed)) {

                isCurrentlyOnFlipperTemp = true;

                // Fires for a different flipper, or for the same flipper when the block was not
                // overlapping anything on the previous tick.
                if (flipper != lastFlipperTriggered || !isCurrentlyOnFlipper) {
                    lastFlipperTriggered = flipper;
                    // A flipper pointing the way the block already moves does nothing. One that is
                    // mid-flip or told to ignore flips is also skipped.
                    if (flipper.getDirection() != fallDirection && !flipper.isFlippingInProgress() && !flipper.shouldIgnoreFlip()) {
                        sfxController.playSound(SfxNames.FLIPPER_FLIP.getValue());
                        Vector2f objPos = flipper.getPosition();
                        flipper.initFlip();
                        position = new Vector2f(objPos.getX() + sizeX / 2, objPos.getY() + sizeY / 2);
                        particleFX.stopFallingParticleEffect();
                        fallDirection = flipper.getDirection();
                        disablePlayingFallingParticleFx = true;
                        isTravellingViaFlipper = true;
                        // Freezing, flashing and the 250 ms timer give a visible pause on the
                        // flipper before the block moves on in the new direction.
                        freezeMidAir = true;
                        shouldFlash = true;

                        isOnFlipper = true;
                        isFalling = true;
                        setDisableFreezeMidairTimer();
                    }
                }
            }
        }

        // The last overlapping flipper is kept only while something overlaps. Leaving all flippers
        // forgets it, so re-entering the same one can trigger again.
        isCurrentlyOnFlipper = isCurrentlyOnFlipperTemp;

        if (!isCurrentlyOnFlipper) {
            lastFlipperTriggered = null;
        }
    }

    /**
     * Works like checkForFlippers, except that a redirect also triples the step length. That speed
     * lasts until a downward landing in updateFall resets it.
     */
    private void checkForSpeeders(SfxController sfxController, Speeder[] speeders) {
        boolean isCurrentlyOnFlipperTemp = false;

        for (Speeder speeder : speeders) {
            if (speeder.checkIfPlayerIsOnSpeeder(position.getX(), position.getY())) {

                isCurrentlyOnFlipperTemp = true;

                if (speeder != lastSpeederTriggered || !isCurrentlyOnFlipper) {
                    lastSpeederTriggered = speeder;
                    if (speeder.getDirection() != fallDirection && !speeder.isFlippingInProgress() && !speeder.shouldIgnoreFlip()) {
                        sfxController.playSound(SfxNames.FLIPPER_FLIP.getValue());
                        Vector2f objPos = speeder.getPosition();
                        speeder.initFlip();
                        position = new Vector2f(objPos.getX() + sizeX / 2, objPos.getY() + sizeY / 2);
                        particleFX.stopFallingParticleEffect();
                        fallDirection = speeder.getDirection();
                        disablePlayingFallingParticleFx = true;
                        isTravellingViaFlipper = true;
                        freezeMidAir = true;
                        shouldFlash = true;

                        isOnFlipper = true;
                        isFalling = true;
                        // Multiplies the current speed, so a block already sped up goes from 120
                        // to 360 on the next speeder.
                        setNewFallSpeed(fallSpeed * 3);
                        setDisableFreezeMidairTimer();
                    }
                }
            }
        }

        isCurrentlyOnFlipper = isCurrentlyOnFlipperTemp;

        if (!isCurrentlyOnFlipper) {
            lastSpeederTriggered = null;
        }
    }

    /**
     * Ends sideways or upward travel. The block is frozen, the landing sound plays after 25 ms,
     * and 250 ms later the freeze lifts. On the next tick the in-air check can then start a normal
     * downward fall.
     */
    private void resetFall(SfxController sfxController) {
        fallDirection = 'D';
        isFalling = false;
        freezeMidAir = true;
        isTravellingViaFlipper = false;
        setLandSfxTimer(sfxController);
        setDisableFreezeMidairTimer();
    }

    /**
     * Rotates the center about rotateCenterPoint by rotateTimes quarter turns using the standard
     * 2D rotation. With rotateTimes 1, an offset of (80, 0) becomes (0, 80), which on this y-down
     * screen is a clockwise quarter turn. Because sin and cos of multiples of pi/2 are computed in
     * double, results can differ from exact values by tiny amounts.
     */
    public void setNewBlockPos(Vector2f rotateCenterPoint, int rotateTimes) {

        double a = rotateTimes * Math.PI / 2;
        double sinA = Math.sin(a);
        double cosA = Math.cos(a);

        double xDiff = position.getX() - rotateCenterPoint.getX();
        double yDiff = position.getY() - rotateCenterPoint.getY();

        double rotatedPosX = xDiff * cosA - yDiff * sinA + rotateCenterPoint.getX();
        double rotatedPosY = xDiff * sinA + yDiff * cosA + rotateCenterPoint.getY();

        position = new Vector2f((float) rotatedPosX, (float) rotatedPosY);

        // Only a block moving under a flipper's influence has its direction turned; a resting or
        // downward-falling block keeps 'D'.
        if (isTravellingViaFlipper) {
            changeDirection(rotateTimes);
        }
    }


    /**
     * Behaves exactly like setFallSpeed.
     */
    public void setNewFallSpeed(float newFallSpeed) {
        fallSpeed = newFallSpeed;
    }

    /**
     * rotateTimes 1 turns the direction a quarter turn clockwise on screen (L to U, U to R, R to
     * D, D to L). Every other value turns it the opposite way.
     */
    private void changeDirection(int rotateTimes) {
        if (fallDirection == 'L') {
            if (rotateTimes == 1) {
                fallDirection = 'U';
            } else {
                fallDirection = 'D';
            }
        } else if (fallDirection == 'R') {
            if (rotateTimes == 1) {
                fallDirection = 'D';
            } else {
                fallDirection = 'U';
            }
        } else if (fallDirection == 'U') {
            if (rotateTimes == 1) {
                fallDirection = 'R';
            } else {
                fallDirection = 'L';
            }
        } else if (fallDirection == 'D') {
            if (rotateTimes == 1) {
                fallDirection = 'L';
            } else {
                fallDirection = 'R';
            }
        }
    }


    /**
     * Delays the landing sound and particles by 25 ms on a separate Timer thread. isOnPlayer and
     * position are read when the task runs, not when it is scheduled.
     */
    private void setLandEffectTimer(final SfxController sfxController) {
        Timer timer = new Timer();
        TimerTask delayAction = new TimerTask() {
            @Override
            public void run() {
                if (isOnPlayer) {
                    sfxController.playSound(SfxNames.PHYS_BLOCK_LAND_ON_PLAYER.getValue());
                } else {
                    sfxController.playSound(SfxNames.PHYS_BLOCK_LANDING.getValue());
                }
                // Places the landing particles at the block's bottom-left corner, spanning its
                // width.
                particleFX.playLandingParticleEffect(position.getX() - sizeX / 2, position.getY() + sizeY / 2, sizeX);
                // Cancelling the timer after its only task lets the Timer's background thread end
                // instead of lingering.
                timer.cancel();
            }
        };
        long delay = 25L;
        timer.schedule(delayAction, delay);
    }

    /**
     * The same as setLandEffectTimer but sound only; resetFall uses it for stops that are not
     * downward landings.
     */
    private void setLandSfxTimer(final SfxController sfxController) {
        Timer timer = new Timer();
        TimerTask delayAction = new TimerTask() {
            @Override
            public void run() {
                if (isOnPlayer) {
                    sfxController.playSound(SfxNames.PHYS_BLOCK_LAND_ON_PLAYER.getValue());
                } else {
                    sfxController.playSound(SfxNames.PHYS_BLOCK_LANDING.getValue());
                }
                timer.cancel();
            }
        };
        long delay = 25L;
        timer.schedule(delayAction, delay);
    }

    /**
     * After 250 ms it lifts the freeze and, if the block was redirected, stops the flashing. Each
     * call starts its own Timer, so overlapping calls each clear the flags when they fire.
     */
    private void setDisableFreezeMidairTimer() {
        Timer timer = new Timer();
        TimerTask delayAction = new TimerTask() {
            @Override
            public void run() {
                freezeMidAir = false;
                if (isOnFlipper) {
                    isOnFlipper = false;
                    shouldFlash = false;
                }
                timer.cancel();
            }
        };
        long delay = 250L;
        timer.schedule(delayAction, delay);
    }

    public void setPosX(float newPosX) {
        position = new Vector2f(newPosX, position.getY());
    }

    public void setPosY(float newPosY) {
        position = new Vector2f(position.getX(), newPosY);
    }

    /**
     * The particle scale is computed before sizeX is overwritten, so it is the ratio of new to old
     * size. For example, 80 to 40 gives 0.5.
     */
    public void setSizeX(float newSizeX) {
        particleFX.setSizeX(newSizeX / sizeX);
        sizeX = newSizeX;
    }

    /**
     * Also rescales the base speed by the same ratio (40 becomes 20 when the height goes from 80
     * to 40). The current fallSpeed is untouched until the next downward landing resets it.
     */
    public void setSizeY(float newSizeY) {
        BASE_FALL_SPEED = BASE_FALL_SPEED * (newSizeY / sizeY);
        particleFX.setSizeY(newSizeY / sizeY);
        sizeY = newSizeY;
    }

    /**
     * Measures the center's offset from the container's origin and rounds it to the nearest whole
     * multiple of the block size, with at least one block. It then subtracts half a block to get
     * the new center. For example, with the origin at 0 and size 80, x 130 rounds to 160 and gives
     * center 120, while x 50 is raised to 80 and gives center 40.
     */
    public void setPosToNearestMultiple(float containerBlockPosX, float containerBlockPosY) {
        float actualX = (position.getX() - containerBlockPosX);
        float actualY = (position.getY() - containerBlockPosY);

        if (actualX >= sizeX) {
            // Exact multiples are left alone, avoiding a float round-trip.
            if (actualX % sizeX != 0) {
                actualX = Math.round(actualX / sizeX) * sizeX;
            }
        } else {
            actualX = sizeX;
        }

        if (actualY >= sizeY) {
            if (actualY % sizeY != 0) {
                actualY = Math.round(actualY / sizeY) * sizeY;
            }
        } else {
            actualY = sizeY;
        }

        position = new Vector2f(containerBlockPosX + actualX - sizeX / 2, containerBlockPosY + actualY - sizeY / 2);
    }

    public void setFallSpeed(float newFallSpeed) {
        fallSpeed = newFallSpeed;
    }

    public Vector2f getPosition() {
        return position;
    }

    public PlayerParticles getParticleFX() {
        return particleFX;
    }

    public float getSizeX() {
        return sizeX;
    }

    public float getSizeY() {
        return sizeY;
    }

    public float getFallSpeed() {
        return fallSpeed;
    }

    /**
     * Returns true when the block can take another downward step. It returns false after snapping
     * the block on top of whatever stops it. Support is checked in a fixed order (player,
     * obstacles, faded-in faders, resting blocks, locks, border), and the first hit wins.
     * Breakable blocks are broken but never stop the fall.
     */
    private boolean checkIfInAir(Player player, LevelBorderInfo borderInfo, ObstacleBlock[] obstacleBlocks,
                                 Fader[] fadingBlocks, PhysBlock[] physBlocks, Lock[] locks, BreakableBlock[] breakableBlocks) {
        float physBlockPosX = position.getX();
        float physBlockPosY = position.getY();

        // The player only supports the block when the block's center is above the player's center
        // and horizontally within the player's width. Reaching the player also marks the landing
        // as on the player and mutes the falling particles.
        if (physBlockPosY < player.getPosY()) {
            if (physBlockPosX >= player.getPosX() - player.getSizeX() / 2 && physBlockPosX <= player.getPosX() + player.getSizeX() / 2) {
                if (physBlockPosY + sizeY / 2 + fallSpeed >= player.getPosY() - player.getSizeY() / 2) {
                    position = new Vector2f(physBlockPosX, player.getPosY() - sizeY);
                    disablePlayingFallingParticleFx = true;
                    isOnPlayer = true;
                    return false;
                }
            }
        }

        for (ObstacleBlock obj : obstacleBlocks) {
            if (physBlockPosY < obj.getPosY() + obj.getSizeY()) {
                if (physBlockPosX >= obj.getPosX() && physBlockPosX <= obj.getPosX() + obj.getSizeX()) {
                    // Looks one step ahead: the bottom edge plus fallSpeed reaching the top edge
                    // counts as contact. For example, center y 100 with size 80 and speed 40
                    // touches an obstacle at y 180 (100 + 40 + 40), and the block is snapped to
                    // 140.
                    if (physBlockPosY + sizeY / 2 + fallSpeed >= obj.getPosY()) {
                        position = new Vector2f(physBlockPosX, obj.getPosY() - sizeY / 2);
                        return false;
                    }
                }
            }
        }

        // Faders only count while faded in, and their width is read from getCurrentSizeX.
        for (Fader fader : fadingBlocks) {
            if (fader.isFadedIn()) {
                Vector2f objPos = fader.getPosition();
                if (physBlockPosY < objPos.getY() + fader.getSizeY()) {
                    if (physBlockPosX >= objPos.getX() && physBlockPosX <= objPos.getX() + fader.getCurrentSizeX()) {
                        if (physBlockPosY + sizeY / 2 + fallSpeed >= objPos.getY()) {
                            position = new Vector2f(physBlockPosX, objPos.getY() - sizeY / 2);
                            return false;
                        }
                    }
                }
            }
        }

        // Other blocks that are themselves falling are ignored, so one cannot rest on a block that
        // is still moving.
        for (PhysBlock obj : physBlocks) {
            if (obj != this && !obj.isFalling()) {      // !obj.isFalling() returns false if obj.isFalling() = true
                Vector2f objPos = obj.getPosition();

                if (physBlockPosY < objPos.getY()) {
                    if (physBlockPosX >= objPos.getX() - obj.getSizeX() / 2 && physBlockPosX <= objPos.getX() + obj.getSizeX() / 2) {
                        if (physBlockPosY + sizeY / 2 + fallSpeed >= objPos.getY() - obj.getSizeY() / 2) {
                            position = new Vector2f(physBlockPosX, objPos.getY() - sizeY);
                            return false;
                        }
                    }
                }
            }
        }

        for (Lock lock : locks) {
            Vector2f objPos = lock.getPosition();
            if (physBlockPosY < objPos.getY() + lock.getSizeY()) {
                if (physBlockPosX >= objPos.getX() && physBlockPosX <= objPos.getX() + lock.getSizeX()) {
                    if (physBlockPosY + sizeY / 2 + fallSpeed >= objPos.getY()) {
                        position = new Vector2f(physBlockPosX, objPos.getY() - sizeY / 2);
                        return false;
                    }
                }
            }
        }

        // Hitting an intact breakable block only triggers breakBlock, and the loop carries on
        // without returning. A block already being broken is skipped so breakBlock is not called
        // again.
        for (BreakableBlock obj : breakableBlocks) {

            if (!obj.isBeingBroken()) {
                Vector2f objPos = obj.getPosition();

                if (physBlockPosY < objPos.getY() + obj.getSizeY()) {
                    if (physBlockPosX >= objPos.getX() && physBlockPosX <= objPos.getX() + obj.getSizeX()) {
                        if (physBlockPosY + sizeY / 2 + fallSpeed >= objPos.getY()) {
                            obj.breakBlock();
                        }
                    }
                }
            }
        }

        // The border test uses the current bottom edge without the fallSpeed look-ahead. Once it
        // fails, the block is snapped so its bottom edge sits at posY + sizeY.
        if (physBlockPosY + sizeY / 2 < borderInfo.posY + borderInfo.sizeY - borderInfo.borderWidth) {
            return true;
        }
        position = new Vector2f(physBlockPosX, borderInfo.posY + borderInfo.sizeY - sizeY / 2);
        return false;
    }

    /**
     * The leftward counterpart of checkIfInAir. Only the block's center y must lie within an
     * object's vertical span. Contact is the left edge minus fallSpeed reaching the object's right
     * edge. Here all other blocks count, even falling ones, and the player contact does not set
     * isOnPlayer.
     */
    public boolean checkIfCanMoveToLeft(Player player, LevelBorderInfo borderInfo, ObstacleBlock[] obstacleBlocks,
                                        Fader[] fadingBlocks, PhysBlock[] physBlocks, Lock[] locks, BreakableBlock[] breakableBlocks) {
        float physBlockPosX = position.getX();
        float physBlockPosY = position.getY();

        if (physBlockPosX > player.getPosX() - player.getSizeX() / 2) {
            if (physBlockPosY >= player.getPosY() - player.getSizeY() / 2 && physBlockPosY <= player.getPosY() + player.getSizeY() / 2) {
                if (physBlockPosX - sizeX / 2 - fallSpeed <= player.getPosX() + player.getSizeX() / 2) {
                   position = new Vector2f(player.getPosX() + sizeX, physBlockPosY);
                   return false;
                }
            }
        }

        for (ObstacleBlock obj : obstacleBlocks) {
            if (physBlockPosX > obj.getPosX()) {
                if (physBlockPosY >= obj.getPosY() && physBlockPosY <= obj.getPosY() + obj.getSizeY()) {
                    if (physBlockPosX - sizeX / 2 - fallSpeed <= obj.getPosX() + obj.getSizeX()) {
                        // Snaps the center to one and a half block widths right of the obstacle's
                        // left edge.
                        position = new Vector2f(obj.getPosX() + sizeX + sizeX / 2, physBlockPosY);
                        return false;
                    }
                }
            }
        }

        for (Fader fader : fadingBlocks) {
            if (fader.isFadedIn()) {
                Vector2f objPos = fader.getPosition();
                if (physBlockPosX > objPos.getX()) {
                    if (physBlockPosY >= objPos.getY() && physBlockPosY <= objPos.getY() + fader.getSizeY()) {
                        if (physBlockPosX - sizeX / 2 - fallSpeed <= objPos.getX() + fader.getSizeX()) {
                            position = new Vector2f(objPos.getX() + sizeX + sizeX / 2, physBlockPosY);
                            return false;
                        }
                    }
                }
            }
        }

        for (PhysBlock obj : physBlocks) {
            if (obj != this) {
                Vector2f objPos = obj.getPosition();
                if (physBlockPosX > objPos.getX() - obj.getSizeX() / 2) {
                    if (physBlockPosY >= objPos.getY() - obj.getSizeY() / 2 && physBlockPosY <= objPos.getY() + obj.getSizeY() / 2) {
                        if (physBlockPosX - sizeX / 2 - fallSpeed <= objPos.getX() + obj.getSizeX() / 2) {
                           position = new Vector2f(objPos.getX() + sizeX, physBlockPosY);
                           return false;
                        }
                    }
                }
            }
        }

        for (Lock lock : locks) {
            Vector2f objPos = lock.getPosition();
            if (physBlockPosX > objPos.getX()) {
                if (physBlockPosY >= objPos.getY() && physBlockPosY <= objPos.getY() + lock.getSizeY()) {
                    if (physBlockPosX - sizeX / 2 - fallSpeed <= objPos.getX() + lock.getSizeX()) {
                        position = new Vector2f(objPos.getX() + sizeX + sizeX / 2, physBlockPosY);
                        return false;
                    }
                }
            }
        }

        // Breakable blocks are broken on contact whether or not they are already being broken, and
        // never stop the block.
        for (BreakableBlock obj : breakableBlocks) {
            Vector2f objPos = obj.getPosition();

            if (physBlockPosX > objPos.getX()) {
                if (physBlockPosY >= objPos.getY() && physBlockPosY <= objPos.getY() + obj.getSizeY()) {
                    if (physBlockPosX - sizeX / 2 - fallSpeed <= objPos.getX() + obj.getSizeX()) {
                        obj.breakBlock();
                    }
                }
            }
        }

        // The left border is posX itself, with no borderWidth offset.
        if (physBlockPosX - sizeX / 2 > borderInfo.posX) {
            return true;
        }
        position = new Vector2f(borderInfo.posX + sizeX / 2, physBlockPosY);
        return false;
    }

    /**
     * Mirrors checkIfCanMoveToLeft. Contact is the right edge plus fallSpeed reaching an object's
     * left edge, and objects are snapped against from the left.
     */
    public boolean checkIfCanMoveToRight(Player player, LevelBorderInfo borderInfo, ObstacleBlock[] obstacleBlocks,
                                         Fader[] fadingBlocks, PhysBlock[] physBlocks, Lock[] locks, BreakableBlock[] breakableBlocks) {
        float physBlockPosX = position.getX();
        float physBlockPosY = position.getY();

        if (physBlockPosX < player.getPosX() + player.getSizeX() / 2) {
            if (physBlockPosY >= player.getPosY() - player.getSizeY() / 2 && physBlockPosY <= player.getPosY() + player.getSizeY() / 2) {
                if (physBlockPosX + sizeX / 2 + fallSpeed >= player.getPosX() - player.getSizeX() / 2) {
                    position = new Vector2f(player.getPosX() - sizeX, physBlockPosY);
                    return false;
                }
            }
        }

        for (ObstacleBlock obj : obstacleBlocks) {
            if (physBlockPosX < obj.getPosX() + obj.getSizeX()) {
                if (physBlockPosY >= obj.getPosY() && physBlockPosY <= obj.getPosY() + obj.getSizeY()) {
                    if (physBlockPosX + sizeX / 2 + fallSpeed >= obj.getPosX()) {
                        position = new Vector2f(obj.getPosX() - sizeX / 2, physBlockPosY);
                        return false;
                    }
                }
            }
        }

        for (Fader fader : fadingBlocks) {
            if (fader.isFadedIn()) {
                Vector2f objPos = fader.getPosition();
                if (physBlockPosX < objPos.getX() + fader.getSizeX()) {
                    if (physBlockPosY >= objPos.getY() && physBlockPosY <= objPos.getY() + fader.getSizeY()) {
                        if (physBlockPosX + sizeX / 2 + fallSpeed >= objPos.getX()) {
                            position = new Vector2f(objPos.getX() - sizeX / 2, physBlockPosY);
                            return false;
                        }
                    }
                }
            }
        }

        for (PhysBlock obj : physBlocks) {
            if (obj != this) {
                Vector2f objPos = obj.getPosition();
                if (physBlockPosX < objPos.getX() + obj.getSizeX() / 2) {
                    if (physBlockPosY >= objPos.getY() - obj.getSizeY() / 2 && physBlockPosY <= objPos.getY() + obj.getSizeY() / 2) {
                        if (physBlockPosX + sizeX / 2 + fallSpeed >= objPos.getX() - obj.getSizeX() / 2) {
                            position = new Vector2f(objPos.getX() - sizeX, physBlockPosY);
                            return false;
                        }
                    }
                }
            }
        }

        for (Lock lock : locks) {
            Vector2f objPos = lock.getPosition();
            if (physBlockPosX < objPos.getX() + lock.getSizeX()) {
                if (physBlockPosY >= objPos.getY() && physBlockPosY <= objPos.getY() + lock.getSizeY()) {
                    if (physBlockPosX + sizeX / 2 + fallSpeed >= objPos.getX()) {
                        position = new Vector2f(objPos.getX() - sizeX / 2, physBlockPosY);
                        return false;
                    }
                }
            }
        }

        for (BreakableBlock obj : breakableBlocks) {
            Vector2f objPos = obj.getPosition();

            if (physBlockPosX < objPos.getX() + obj.getSizeX()) {
                if (physBlockPosY >= objPos.getY() && physBlockPosY <= objPos.getY() + obj.getSizeY()) {
                    if (physBlockPosX + sizeX / 2 + fallSpeed >= objPos.getX()) {
                        obj.breakBlock();
                    }
                }
            }
        }  

        // The right limit subtracts borderWidth, but the snap on failure puts the right edge at
        // posX + sizeX.
        if (physBlockPosX + sizeX / 2 < borderInfo.posX + borderInfo.sizeX - borderInfo.borderWidth) {
            return true;
        }
        position = new Vector2f(borderInfo.posX + borderInfo.sizeX - sizeX / 2, physBlockPosY);
        return false;
    }


    /**
     * The upward counterpart of checkIfInAir. The player contact is treated like a landing on the
     * player (isOnPlayer set, falling particles muted). All other blocks count, even falling ones.
     */
    public boolean checkIfCanMoveUp(Player player, LevelBorderInfo borderInfo, ObstacleBlock[] obstacleBlocks,
                                    Fader[] fadingBlocks, PhysBlock[] physBlocks, Lock[] locks, BreakableBlock[] breakableBlocks) {
        float physBlockPosX = position.getX();
        float physBlockPosY = position.getY();

        // Only a player whose center is above the block's center can stop it, tested against the
        // player's bottom edge.
        if (physBlockPosY > player.getPosY()) {
            if (physBlockPosX >= player.getPosX() - player.getSizeX() / 2 && physBlockPosX <= player.getPosX() + player.getSizeX() / 2) {
                if (physBlockPosY - sizeY / 2 - fallSpeed <= player.getPosY() + player.getSizeY() / 2) {
                    position = new Vector2f(physBlockPosX, player.getPosY() + sizeY);
                    disablePlayingFallingParticleFx = true;
                    isOnPlayer = true;
                    return false;
                }
            }
        }

        for (ObstacleBlock obj : obstacleBlocks) {
            if (physBlockPosY > obj.getPosY()) {
                if (physBlockPosX >= obj.getPosX() && physBlockPosX <= obj.getPosX() + obj.getSizeX()) {
                    if (physBlockPosY - sizeY / 2 - fallSpeed <= obj.getPosY() + obj.getSizeY()) {
                        position = new Vector2f(physBlockPosX, obj.getPosY() + sizeY + sizeY / 2);
                        return false;
                    }
                }
            }
        }

        for (Fader fader : fadingBlocks) {
            if (fader.isFadedIn()) {
                Vector2f objPos = fader.getPosition();
                if (physBlockPosY > objPos.getY()) {
                    if (physBlockPosX >= objPos.getX() && physBlockPosX <= objPos.getX() + fader.getCurrentSizeX()) {
                        if (physBlockPosY - sizeY / 2 - fallSpeed <= objPos.getY() + fader.getSizeY()) {
                            position = new Vector2f(physBlockPosX, objPos.getY() + sizeY + sizeY / 2);
                            return false;
                        }
                    }
                }
            }
        }

        for (PhysBlock obj : physBlocks) {
            if (obj != this) {
                Vector2f objPos = obj.getPosition();
                if (physBlockPosY > objPos.getY()) {
                    if (physBlockPosX >= objPos.getX() - obj.getSizeX() / 2 && physBlockPosX <= objPos.getX() + obj.getSizeX() / 2) {
                        if (physBlockPosY - sizeY / 2 - fallSpeed <= objPos.getY() + obj.getSizeY() / 2) {
                            position = new Vector2f(physBlockPosX, objPos.getY() + sizeY);
                            return false;
                        }
                    }
                }
            }
        }

        for (Lock lock : locks) {
            Vector2f objPos = lock.getPosition();
            if (physBlockPosY > objPos.getY()) {
                if (physBlockPosX >= objPos.getX() && physBlockPosX <= objPos.getX() + lock.getSizeX()) {
                    if (physBlockPosY - sizeY / 2 - fallSpeed <= objPos.getY() + lock.getSizeY()) {
                        position = new Vector2f(physBlockPosX, objPos.getY() + sizeY + sizeY / 2);
                        return false;
                    }
                }
            }
        }

        for (BreakableBlock obj : breakableBlocks) {
            Vector2f objPos = obj.getPosition();

            if (physBlockPosY > objPos.getY()) {
                if (physBlockPosX >= objPos.getX() && physBlockPosX <= objPos.getX() + obj.getSizeX()) {
                    if (physBlockPosY - sizeY / 2 - fallSpeed <=  objPos.getY() + obj.getSizeY()) {
                        obj.breakBlock();
                    }
                }
            }
        }


        // The top border is posY; on failure the block's top edge is placed at posY.
        if (physBlockPosY - sizeY / 2 > borderInfo.posY) {
            return true;
        }
        position = new Vector2f(physBlockPosX, borderInfo.posY + sizeY / 2);
        return false;
    }

    public boolean shouldDisablePlayingFallingParticleFx() {
        return this.disablePlayingFallingParticleFx;
    }

    /**
     * While the block is paused on a flipper, every call flips the flag, so the caller's call rate
     * sets the blink rate. Once the freeze timer clears isOnFlipper, it returns the last value
     * (false after the timer resets it).
     */
    public boolean shouldFlash() {
        if (isOnFlipper) {
            shouldFlash = !shouldFlash;
        }
        return shouldFlash;
    }

    public boolean isFalling() {
        return isFalling;
    }

    /**
     * True for a block at rest or one paused mid-air, and false only while it is actually moving.
     */
    public boolean isBlockLandable() {
        if (isFalling) {
            if (freezeMidAir) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }
}
