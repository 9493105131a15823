/*
 * Moves one player each frame and tracks its size, fall, speed boost and bomb. update asks
 * checkIfInAir whether anything holds the player up. That method also snaps posY onto whatever the
 * player lands on. While falling, update adds fallSpeed each frame, and when support returns it
 * starts the landing effects. Board rotation comes through setNewPlayerPos, which also counts the
 * bomb down. One-shot 25 ms timers write size and effect fields from their own threads. update and
 * the squash timer both synchronize on this instance.
 */
package com.ellerex.puzzlegame.player;

import android.graphics.Color;
import android.graphics.Paint;

import com.ellerex.puzzlegame.audio.SfxController;
import com.ellerex.puzzlegame.audio.SfxNames;
import com.ellerex.puzzlegame.level.ObstacleBlock;
import com.ellerex.puzzlegame.models.BreakableBlock;
import com.ellerex.puzzlegame.models.Fader;
import com.ellerex.puzzlegame.models.Key;
import com.ellerex.puzzlegame.models.LevelBorderInfo;
import com.ellerex.puzzlegame.models.Lock;
import com.ellerex.puzzlegame.models.PhysBlock;
import com.ellerex.puzzlegame.models.Vector2f;

import java.util.Timer;
import java.util.TimerTask;

public class Player {

    /**
     * BASE_FALL_SPEED starts at 30 and is rescaled by setPlayerFaceEyeSizeAndPos. fallSpeed keeps
     * the unscaled 30 until a landing finds it different from the base and resets it.
     */
    private float BASE_FALL_SPEED = 30f, fallSpeed = BASE_FALL_SPEED;
    private int bombCountDown = 0;
    private boolean isFalling = false;
    private boolean isFlippingSwitch = false;
    /**
     * Set on a timer thread and read in update, so it is volatile.
     */
    private volatile boolean returnToNormalSizeX = false;
    private boolean disablePlayingFallingParticleFx = false;
    private boolean isGettingSpeedBoost = false;
    private boolean hasBomb = false;
    private boolean isBombExploding = false;
    private boolean shouldFlash = false;
    private boolean shouldBombIndicatorFlash = false;

    private SfxController sfxController;
    private PlayerParticles particleFX;
    private float posX, posY;
    /**
     * sizeX and sizeY are the full size. currentSizeX and currentSizeY are the drawn size, which
     * is squashed while falling.
     */
    private float sizeX, sizeY, currentSizeX, currentSizeY;
    private float bombCountDownSize;
    private PlayerFace playerFace;
    private Paint playerBodyPaint, playerFacePaint;

    public Player(SfxController sfxController, float blockWallPosX, float blockWallPosY, int blockWallSizeX, int blockWallSizeY, String playerColor) {
        this.sfxController = sfxController;
        particleFX = new PlayerParticles();

        // posX and posY are the player's centre. A wall cell at (100,200) sized 80 puts the centre
        // at (140,240).
        posX = blockWallPosX + blockWallSizeX / 2f;
        posY = blockWallPosY + blockWallSizeY / 2f;
        sizeX = blockWallSizeX;
        sizeY = blockWallSizeY;
        currentSizeX = sizeX;
        currentSizeY = sizeY;
        bombCountDownSize = blockWallSizeX / 5f;
        playerFace = new PlayerFace(blockWallSizeX, blockWallSizeY);
        playerBodyPaint = new Paint();
        playerFacePaint = new Paint();
        playerBodyPaint.setColor(Color.parseColor(playerColor));
        playerFacePaint.setColor(Color.BLACK);
    }

    public synchronized void update(LevelBorderInfo border, ObstacleBlock[] obstacleBlocks, Fader[] faders,
                       PhysBlock[] physBlocks, Lock[] locks, BreakableBlock[] breakableBlocks, Key[] keys, boolean isFlippingSwitch) {
        this.isFlippingSwitch = isFlippingSwitch;
        // This check can move posY onto a surface, so the position can change even when the player
        // does not fall.
        if(checkIfInAir(border, obstacleBlocks, faders, physBlocks, locks, breakableBlocks)) {
            // The start-of-fall sound, particles, squash timer and face change run once per fall,
            // on the switch from grounded to falling.
            if(!isFalling) {
                sfxController.playSound(SfxNames.START_FALLING.getValue());
                particleFX.playFallingParticleEffect(posX, posY, sizeX);
                setChangeCurrentSizeTimer();
                playerFace.startFalling();
                isFalling = true;
            }
        }
        else {
            // pickUpBomb sets the countdown to 3 and each rotation lowers it. After three
            // rotations, the next grounded update sets isBombExploding. That flag stays set until
            // disableBombExplosion is called.
            if(hasBomb && bombCountDown == 0) {
                isBombExploding = true;
                hasBomb = false;
            }
            // A speeder boost whose fall ends at once (no room below, or one cell the look-ahead
            // snaps over) never reaches the landing below, so it ends here; otherwise it stays on
            // and no rotation is accepted again.
            if(!isFalling && isGettingSpeedBoost) {
                fallSpeed = BASE_FALL_SPEED;
                isGettingSpeedBoost = false;
            }
        }
        // After moving, support is checked again. The check looks ahead by fallSpeed, so the
        // landing is caught and posY snapped before the player would overlap the surface.
        if(isFalling) {
            posY += fallSpeed;
            particleFX.update(posX, posY, disablePlayingFallingParticleFx);
            if(!checkIfInAir(border, obstacleBlocks, faders, physBlocks, locks, breakableBlocks)) {
                setLandEffectTimer(isGettingSpeedBoost);
                setReturnToNormalSizeXTimer();
                fixPlayerPosition(border);
                particleFX.stopFallingParticleEffect();
                currentSizeY = sizeY;
                isFalling = false;
                // A fallSpeed that differs from the base means a speeder boost, so both values go
                // back to normal on landing.
                if(fallSpeed != BASE_FALL_SPEED) {
                    fallSpeed = BASE_FALL_SPEED;
                    isGettingSpeedBoost = false;
                }
            }
        }
        else {
            if(particleFX.isLanding()) {
                particleFX.update(posX, posY, disablePlayingFallingParticleFx);
            }
        }
        // The width grows 10 per update until it is full. Squashed from 80 to 40, it takes four
        // updates.
        if(returnToNormalSizeX) {
            currentSizeX += 10;
            if(currentSizeX >= sizeX) {
                currentSizeX = sizeX;
                playerFace.stopFalling();
                returnToNormalSizeX = false;
            }
        }
        playerFace.updateFace();
        // With no keys in the level, the collection check is skipped.
        if(keys.length != 0) checkForKeyCollect(keys);
    }

    public void disableFallingParticleFX() {
        particleFX.forceResetFallingPosX();
    }

    public void setDisablePlayingParticleFx() {
        disablePlayingFallingParticleFx = true;
    }

    /**
     * Rotates the centre point about point by flipCount quarter turns. No corner correction is
     * needed because posX and posY are the centre. With flipCount 1 about (0,0), (140,240) becomes
     * (-240,140).
     */
    public void setNewPlayerPos(Vector2f point, int flipCount, boolean isLevelFinished) {
        double angleInRadians = flipCount * Math.PI / 2.0;
        double cos = Math.cos(angleInRadians);
        double sin = Math.sin(angleInRadians);

        double nX = (posX - point.getX()) * cos - (posY - point.getY()) * sin + point.getX();
        double nY = (posX - point.getX()) * sin + (posY - point.getY()) * cos + point.getY();
        posX = (float)nX;
        posY = (float)nY;
        particleFX.stopLandingParticleEffect();

        // Each rotation while carrying the bomb beeps and lowers the countdown. Rotations after
        // the level is finished do not.
        if(hasBomb && !isLevelFinished) {
            sfxController.playSound(SfxNames.ELECTRICITY_BEEP.getValue());
            bombCountDown--;
        }
    }

    public void forceSetPlayerPosFaderSwitch(float faderSwitchPosX, float faderSwitchPosY) {
        posX = faderSwitchPosX + sizeX / 2;
        // Centres the player horizontally on the switch and sets posY 6 below the switch's top.
        posY = faderSwitchPosY + 6;
    }

    public void forceSetPlayerPosFlipper(float flipperPosX, float flipperPosY) {
        posX = flipperPosX + sizeX / 2;
        posY = flipperPosY + sizeY / 2;
    }

    /**
     * Pulls posY back inside the border. If the top edge is above the inner top, posY becomes
     * border.posY + borderWidth. If the bottom edge passes the bottom limit, posY becomes
     * border.posY + border.sizeY - sizeY/2. With border.posY 0, border.sizeY 1000, borderWidth 20
     * and sizeY 80, a posY past 920 is set to 960.
     */
    private void fixPlayerPosition(LevelBorderInfo border) {
        if(posY - sizeY / 2 < border.posY + border.borderWidth) {
            posY += (border.posY + border.borderWidth - posY);
        }
        else if(posY + sizeY / 2 > (border.posY + border.sizeY) - border.borderWidth * 2) {
            posY -= posY + sizeY / 2 - (border.posY + border.sizeY);
        }
    }

    /**
     * The boost flag set here is cleared on landing or, if the fall ends at once, by the grounded
     * branch of update.
     */
    public void setNewFallSpeed(float newFallSpeed) {
        fallSpeed = newFallSpeed;
        isGettingSpeedBoost = true;
        particleFX.setIsGettingSpeedBoost();
    }

    /**
     * The particles receive the ratio of new to old width, so this must run before this.sizeX
     * changes. Going from 80 to 120 passes 1.5.
     */
    public void setSizeX(float sizeX) {
        particleFX.setSizeX(sizeX / this.sizeX);
        this.sizeX = sizeX;
        currentSizeX = sizeX;
    }

    public void setSizeY(float sizeY) {
        particleFX.setSizeY(sizeY / this.sizeY);
        this.sizeY = sizeY;
        currentSizeY = sizeY;
        // Computed from the height here, while the constructor derives it from the width.
        bombCountDownSize = this.sizeY / 5;
    }

    public void setPlayerFaceEyeSizeAndPos(float sizeX) {
        playerFace.setSizeX(sizeX);
        playerFace.setSizeY(sizeX);
        playerFace.setFacePos(sizeX);
        // The scaling compounds across calls. Starting from 30, a factor of 1.5 gives 45, and a
        // second call gives 67.5.
        BASE_FALL_SPEED *= sizeX;
    }

    public void setFallSpeed(float fallSpeed) {
        this.fallSpeed = fallSpeed;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public void setIsFalling(boolean isFalling) {
        this.isFalling = isFalling;
    }

    /**
     * The boost flag is passed in because update clears the field right after the landing, before
     * this task runs 25 ms later. If a switch flip is in progress when the task runs, the landing
     * sound and particles are skipped.
     */
    private void setLandEffectTimer(boolean isGettingSpeedBoost) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(!isFlippingSwitch) {
                    if(isGettingSpeedBoost) sfxController.playSound(SfxNames.SPEED_IMPACT.getValue());
                    else sfxController.playSound(SfxNames.PLAYER_LAND.getValue());
                    particleFX.playLandingParticleEffect(posX - sizeX / 2, posY + sizeY / 2, sizeX);
                }
                timer.cancel();
            }
        }, 25);
    }

    private void setReturnToNormalSizeXTimer() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                returnToNormalSizeX = true;
                timer.cancel();
            }
        }, 25);
    }

    /**
     * After 25 ms the player becomes half as wide and 40 taller, so 80x80 becomes 40x120. This
     * happens only if the player is still falling. The lock keeps it from interleaving with
     * update, which restores currentSizeY on landing.
     */
    private void setChangeCurrentSizeTimer() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized(Player.this) {
                    if(isFalling) {
                        currentSizeX = sizeX / 2;
                        currentSizeY = sizeY + 40;
                    }
                }
                timer.cancel();
            }
        }, 25);
    }

    private void checkForKeyCollect(Key[] keys) {
        for(Key key : keys) {
            if(key.checkIfCollected(posX, posY, sizeX, isFalling)) {
                sfxController.playSound(SfxNames.KEY_PICKUP.getValue());
            }
        }
    }

    /**
     * The indicator toggles every 100 ms. The task cancels itself once hasBomb is false, which
     * happens when the bomb explodes.
     */
    public void pickUpBomb() {
        bombCountDown = 3;
        shouldFlash = true;
        hasBomb = true;
        new Timer().scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                shouldBombIndicatorFlash = !shouldBombIndicatorFlash;
                if(!hasBomb) cancel();
            }
        }, 0, 100);
    }

    public void activateFlash() {
        shouldFlash = true;
    }

    public void disableBombExplosion() {
        isBombExploding = false;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float getSizeX() {
        return currentSizeX;
    }

    public float getSizeY() {
        return currentSizeY;
    }

    public float getMaxSizeX() {
        return sizeX;
    }

    public float getMaxSizeY() {
        return sizeY;
    }

    public float getBombCountDownSize() {
        return bombCountDownSize;
    }

    public float getFallSpeed() {
        return fallSpeed;
    }

    public int getBombCountDown() {
        return bombCountDown;
    }

    public PlayerParticles getParticleFX() {
        return particleFX;
    }

    public PlayerFace getPlayerFace() {
        return playerFace;
    }

    public Paint getPlayerBodyPaint() {
        return playerBodyPaint;
    }

    public Paint getPlayerFacePaint() {
        return playerFacePaint;
    }

    public boolean disablePlayingFallingParticleFx() {
        return disablePlayingFallingParticleFx;
    }

    public boolean isFalling() {
        return isFalling;
    }

    /**
     * Checks obstacles, faded-in faders, landable phys blocks, locks and unbroken breakable
     * blocks, then the border. The first surface found returns false with posY snapped onto it. A
     * surface counts when the centre x is within its span and the bottom edge plus fallSpeed
     * reaches its top. For obstacles and faders, the centre must also be above the top. Locks and
     * breakable blocks only require the centre to be above their bottom edge.
     */
    private boolean checkIfInAir(LevelBorderInfo border, ObstacleBlock[] obstacleBlocks, Fader[] faders,
                                 PhysBlock[] physBlocks, Lock[] locks, BreakableBlock[] breakableBlocks) {
        for(ObstacleBlock obstacle : obstacleBlocks) {
            if(posY < obstacle.getPosY() && posX >= obstacle.getPosX() && posX <= obstacle.getPosX() + obstacle.getSizeX()) {
                if(posY + sizeY / 2 + fallSpeed >= obstacle.getPosY()) {
                    posY = obstacle.getPosY() - sizeY / 2;
                    return false;
                }
            }
        }
        for(Fader fader : faders) {
            if(fader.isFadedIn()) {
                Vector2f faderPos = fader.getPosition();
                if(posY < faderPos.getY() && posX >= faderPos.getX() && posX <= faderPos.getX() + fader.getCurrentSizeX()) {
                    if(posY + sizeY / 2 + fallSpeed >= faderPos.getY()) {
                        posY = faderPos.getY() - sizeY / 2;
                        return false;
                    }
                }
            }
        }
        // Phys block positions are centres, hence the ±size/2 spans. Setting posY to the block's
        // centre minus sizeY rests the player on its top when both heights match.
        for(PhysBlock physBlock : physBlocks) {
            Vector2f physBlockPos = physBlock.getPosition();
            if(posY < physBlockPos.getY() && physBlock.isBlockLandable() && posX >= physBlockPos.getX() - physBlock.getSizeX() / 2
                    && posX <= physBlockPos.getX() + physBlock.getSizeX() / 2) {
                if(posY + sizeY / 2 + fallSpeed >= physBlockPos.getY() - physBlock.getSizeY() / 2) {
                    posY = physBlockPos.getY() - sizeY;
                    return false;
                }
            }
        }
        for(Lock lock : locks) {
            Vector2f lockPosition = lock.getPosition();
            if(posY < lockPosition.getY() + lock.getSizeY()) {
                if(posX >= lockPosition.getX() && posX <= lockPosition.getX() + lock.getSizeX()) {
                    if(posY + sizeY / 2 + fallSpeed >= lockPosition.getY()) {
                        posY = lockPosition.getY() - sizeY / 2;
                        return false;
                    }
                }
            }
        }
        for(BreakableBlock breakableBlock : breakableBlocks) {
            if(!breakableBlock.isBeingBroken()) {
                Vector2f breakableBlockPos = breakableBlock.getPosition();
                if(posY < breakableBlockPos.getY() + breakableBlock.getSizeY()) {
                    if(posX >= breakableBlockPos.getX() && posX <= breakableBlockPos.getX() + breakableBlock.getSizeX()) {
                        if(posY + sizeY / 2 + fallSpeed >= breakableBlockPos.getY()) {
                            // A boosted fall breaks the block and the loop goes on, so the player
                            // falls through it. Otherwise the block shakes and the player lands on
                            // it.
                            if(!isGettingSpeedBoost) {
                                posY = breakableBlockPos.getY() - sizeY / 2;
                                breakableBlock.startShakingBlock(sfxController);
                                return false;
                            }
                            else {
                                breakableBlock.breakBlock();
                            }
                        }
                    }
                }
            }
        }
        // The player stays in the air while the bottom edge is above the inner bottom border.
        // Otherwise the bottom edge is snapped to border.posY + border.sizeY.
        if(posY + sizeY / 2 < (border.posY + border.sizeY) - border.borderWidth) return true;
        else {
            posY = (border.posY + border.sizeY) - sizeY / 2;
            return false;
        }
    }

    public boolean isGettingSpeedBoost() {
        return isGettingSpeedBoost;
    }

    public boolean hasBomb() {
        return hasBomb;
    }

    public boolean isBombExploding() {
        return isBombExploding;
    }

    public boolean shouldFlash() {
        // Every call flips the flag, so two calls in one frame return opposite values.
        shouldFlash = !shouldFlash;
        return shouldFlash;
    }

    public boolean shouldBombIndicatorFlash() {
        return shouldBombIndicatorFlash;
    }

}
