package com.ellerex.puzzlegame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ellerex.puzzlegame.ads.AdsController;
import com.ellerex.puzzlegame.audio.MusicController;
import com.ellerex.puzzlegame.audio.SfxController;
import com.ellerex.puzzlegame.audio.SongNames;
import com.ellerex.puzzlegame.gesture_detectors.FingerDirectionTracker;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Full-screen activity that hosts one GameView and routes every touch to it: level rotation, the
 * pause menu, hint popup, mute button and post-level or post-world menus. It also counts down the
 * interstitial ad and decides which song plays when the activity leaves.
 */
public class GameActivity extends AppCompatActivity implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
    private GameView gameView;
    private FingerDirectionTracker fingerDirectionTracker;
    private float rotationThreshold = 250; //the higher this value is, the further the finger must travel in order for the gesture manager to recognize a rotation gesture
    RelativeLayout layout;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefEditor;
    private boolean menuPressed = false;
    private boolean levelBeaten = false;
    private volatile boolean swipingDisabled = false;
    private Timer swipingCountdown;

    /**
     * Set just before finish() on the paths that return to the menu, so onStop skips stopping the
     * level song; onStop clears it again.
     */
    private boolean preventMusicStop = false;
    private boolean isMusicTemporarilyMuted = false;
    /**
     * Mute lockout. onTouchEvent runs for every event of a touch while the initial point stays on
     * the button, so without the 150 ms lockout one tap could toggle mute several times.
     */
    private volatile boolean canPressMusicMuteAgain = true;
    /**
     * Volume to restore on unmute; only meaningful while isMusicTemporarilyMuted is true.
     */
    private int backupMusicVolume;

    private int world;
    private MusicController musicController;
    private SfxController sfxController;
    private AdsController adsController;
    /**
     * Persisted under "ad_countdown" (default 6); MainActivity resets it to 6 each time it is
     * created.
     */
    private int levelsUntilAd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        layout = new RelativeLayout(this);

        //init preferences var
        prefs = getApplicationContext().getSharedPreferences("com.ellerex.player_settings", MODE_PRIVATE);
        //init shared preferences editor
        prefEditor = prefs.edit();
        //load how many levels a user can play before the ad reappears
        levelsUntilAd = prefs.getInt("ad_countdown", 6);

        // Requires the launching intent to carry extras; a missing key reads as 0.
        Bundle bundle = getIntent().getExtras();

        world = bundle.getInt("world");
        int level = bundle.getInt("level");
        int screenWidth = bundle.getInt("screenWidth");
        int screenHeight = bundle.getInt("screenHeight");
        int starCountHighScore = bundle.getInt("starCountHighScore");

        // Either service may not be bound yet, so both can be null; music calls below are
        // null-checked for that reason.
        musicController = MusicController.LocalBinder.getServiceInstance();
        adsController = AdsController.LocalBinder.getServiceInstance();
        sfxController = new SfxController(getApplicationContext());

        if (musicController != null)
        {
            //music
            musicController.stopMusic(SongNames.MAIN_MENU_1.getValue());
            musicController.playMusic(musicController.getCurrentLevelSongId(world), true, true);

            //came from a 'temp muted' state outside of the gameview -- don't unmute this time when entered gameview
            if (musicController.isTemporarilyMuted())
            {
                // Keep the earlier mute and its saved volume, so the in-game mute button unmutes
                // back to that volume.
                backupMusicVolume = musicController.getBackupVolume();
                isMusicTemporarilyMuted = true;
            }
        }

        gameView = new GameView(this, musicController, sfxController, screenWidth, screenHeight, world, level, starCountHighScore);

        //initiate a FingerDirectionTracker, which will be used to determine the swipe direction
        fingerDirectionTracker = new FingerDirectionTracker(rotationThreshold, gameView.getLevelRotationCenter());

        layout.addView(gameView);
        setContentView(layout);

        //keep screen on for the duration of playing a level
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Only MENU is handled here: swap post-world music for the menu song and close the activity
     * without an exit animation.
     */
    private void checkForPostWorldButtonPress()
    {
        //check if the user pressed any of the visible UI elements
        String region = gameView.checkForPostWorldButtonPress(fingerDirectionTracker.getInitialPointPtr1Coordinates());

        if (region.equals("MENU"))
        {
            gameView.setPostWorldMenuPressed();

            if (musicController != null)
            {
                //stop post-world music
                musicController.stopMusic(SongNames.POST_WORLD_MUSIC.getValue());

                //music - play menu song
                musicController.playMusic(SongNames.MAIN_MENU_1.getValue(), true, true);
            }

            //reset levelBeaten
            levelBeaten = false;
            // Must be set before finish(), since onStop runs afterwards and would otherwise stop
            // the level song.
            preventMusicStop = true; //going to menu

            finish();

            overridePendingTransition(0, 0);
        }
    }

    private void checkForPostLevelButtonPress()
    {
        // Buttons are ignored until the post-level popup text is showing.
        if (!gameView.isShowingPostLevelPopupMenuText()) return;

        //check if the user pressed any of the visible UI elements
        String region = gameView.checkForPostLevelButtonPress(fingerDirectionTracker.getInitialPointPtr1Coordinates());

        // An empty region means the tap hit none of the buttons.
        if (!region.equals(""))
        {
            switch (region)
            {
                case "REPLAY":
                    //reset levelBeaten
                    levelBeaten = false;

                    //diable all swipe gestures temporarily
                    disableSwipingTemporarily();

                    // Swiping is disabled first so the rest of the same touch cannot start a
                    // rotation in the new level once it is no longer beaten.
                    gameView.replayLevel();
                    break;

                case "MENU":
                    //reset levelBeaten
                    levelBeaten = false;

                    if (musicController != null)
                    {
                        //reset current level's song
                        musicController.stopMusic(musicController.getCurrentLevelSongId(gameView.getCurrentWorldNum()));

                        //play menu song
                        musicController.playMusic(SongNames.MAIN_MENU_1.getValue(), true, true);
                    }

                    preventMusicStop = true; //going to menu
                    finish();

                    overridePendingTransition(0, 0);
                    break;

                case "NEXT":
                    //reset levelBeaten
                    levelBeaten = false;

                    //diable all swipe gestures temporarily
                    disableSwipingTemporarily();

                    gameView.goToNextLevel();
                    break;
            }
        }
    }

    private void checkForPauseMenuButtonPressed()
    {
        //check if the user pressed any of the visible UI elements
        String region = gameView.checkForPauseMenuButtonPress(fingerDirectionTracker.getInitialPointPtr1Coordinates());

        if (!region.equals(""))
        {
            switch (region)
            {
                // Later events of the same touch land here again; menuPressed keeps finish() and
                // the song switch to a single run. It is never reset because the activity
                // finishes.
                case "MENU":
                    //prevent pressing the menu button twice
                    if (!menuPressed)
                    {
                        menuPressed = true;
                        if (musicController != null)
                        {
                            musicController.setTempMusicVolume(gameView.getCurrentMusicVolume());
                            musicController.stopMusic(musicController.getCurrentLevelSongId(gameView.getCurrentWorldNum()));
                            musicController.playMusic(SongNames.MAIN_MENU_1.getValue(), true, true);
                        }

                        preventMusicStop = true; //going to menu

                        finish();
                        overridePendingTransition(0, 0);
                    }
                    break;

                case "RESUME":
                    //diable all swipe gestures temporarily
                    disableSwipingTemporarily();
                    gameView.unPauseGame();
                    break;

                case "RESTART":
                    //diable all swipe gestures temporarily
                    disableSwipingTemporarily();

                    gameView.replayLevel();
                    gameView.unPauseGame();
                    break;

                // A tap outside the pause menu resumes the game, the same as RESUME.
                case "OUT_OF_BOUNDS":
                    //diable all swipe gestures temporarily
                    disableSwipingTemporarily();
                    gameView.unPauseGame();
                    break;
            }
        }
    }

    private void checkForHintPopupButtonPressed()
    {
        //check if the user pressed any of the visible UI elements
        String region = gameView.checkForHintPopupButtonPress(fingerDirectionTracker.getInitialPointPtr1Coordinates());

        if (!region.equals(""))
        {
            switch (region)
            {
                // Falls through on purpose: after starting the ad, the popup is closed like NO.
                case "YES":
                    showRewardedAd();
                case "NO":
                case "OUT_OF_BOUNDS":
                    //close pop up
                    gameView.setShowHintPopup(false);
                    break;
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        gameView.resume();

        //reconnect to ads service
        startService(new Intent(getApplicationContext(), AdsController.class));
        adsController = AdsController.LocalBinder.getServiceInstance();
        musicController = MusicController.LocalBinder.getServiceInstance();

        if (musicController != null)
        {
            // Restarts the level song if nothing is playing, e.g. after onStop stopped it.
            if (!musicController.isPlayingSong())
            {
                musicController.playMusic(musicController.getCurrentLevelSongId(world), true, true);
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        gameView.pause();

        //stop running the ads service
        stopService(new Intent(getApplicationContext(), AdsController.class));
    }

    /**
     * The tracker is updated first so the initial point and rotation direction used below reflect
     * this event. Priority: pause menu, hint popup, pause button, mute button, hint button. Only
     * the first match handles the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        //check current gesture
        fingerDirectionTracker.checkGesture(event);

        //don't take any input while showing the pre-level pop up
        if (!gameView.isShowingPreLevelPopup())
        {
            //level still in progress
            if (!gameView.isLevelBeaten())
            {
                //level is paused / game paused
                if (gameView.isGamePaused())
                {
                    checkForPauseMenuButtonPressed();
                }
                //hint popup active
                else if (gameView.isShowingHintPopup())
                {
                    checkForHintPopupButtonPressed();
                }
                //check if player pressed the pause button
                else if (gameView.isPressingPauseButton(fingerDirectionTracker.getInitialPointPtr1Coordinates()))
                {
                    //diable all swipe gestures temporarily
                    disableSwipingTemporarily();

                    gameView.pauseGame();
                }
                //check if player pressed the music mute button
                else if (gameView.isPressingMusicMuteButton(fingerDirectionTracker.getInitialPointPtr1Coordinates()))
                {
                    handleMuteMusicPress();
                }
                //check if user pressed the solution button
                else if (gameView.isPressingHintButton(fingerDirectionTracker.getInitialPointPtr1Coordinates()))
                {
                    gameView.setShowHintPopup(true);
                }

                //start a rotation when a new swipe direction is detected and swiping is allowed
                if (fingerDirectionTracker.getRotationDirection() != 0 && !fingerDirectionTracker.isSwiping() && !swipingDisabled)
                {
                    //rotate level
                    gameView.initiateRotateLevel(fingerDirectionTracker.getRotationDirection());

                    //set moving flag
                    fingerDirectionTracker.setSwiping(true);
                }
            }
            else
            {
                //update stored ad level countdown
                if (!levelBeaten)
                {
                    //only update the countdown once per beaten level
                    levelBeaten = true;

                    //level 25 does not count toward the ad countdown
                    if (gameView.getCurrentLevelNum() != 25)
                    {
                        //reduce countdown variable
                        levelsUntilAd--;
                        prefEditor.putInt("ad_countdown", levelsUntilAd);
                        prefEditor.apply();
                    }

                    //show ad, when levelsUntilAd reaches 0
                    if (levelsUntilAd <= 0)
                    {
                        //show interstitial ad to user
                        if (adsController != null) adsController.showInterstitialAd(GameActivity.this);

                        //reset level countdown
                        levelsUntilAd = 6;
                        prefEditor.putInt("ad_countdown", levelsUntilAd);
                        prefEditor.apply();
                    }
                }

                // Both checks run on every event; each asks GameView which buttons were hit.
                checkForPostWorldButtonPress();
                checkForPostLevelButtonPress();
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Toggles the temporary mute. Both branches are gated by the lockout and re-arm it.
     */
    private void handleMuteMusicPress()
    {
        //allow unmute if music was already temp muted and canPressMusicMuteAgain is true
        if (isMusicTemporarilyMuted && canPressMusicMuteAgain)
        {
            //restore the music volume
            if (musicController != null)
            {
                musicController.setTempMusicVolume(backupMusicVolume);
            }
            gameView.unMuteMusic();
            isMusicTemporarilyMuted = false;
            disableCanPressMute();
        }
        else if (canPressMusicMuteAgain)
        {
            //mute music
            if (musicController != null)
            {
                // Save the current volume before setting it to 0 so unmute can restore it.
                backupMusicVolume = musicController.getCurrentMusicVolume();
                musicController.setTempMusicVolume(0);
            }
            gameView.temporarilyMuteMusic();
            isMusicTemporarilyMuted = true;
            disableCanPressMute();
        }
    }

    /**
     * Clears the lockout after 150 ms. The flag is written from the Timer's background thread.
     */
    private void disableCanPressMute()
    {
        canPressMusicMuteAgain = false;

        Timer countdown = new Timer();
        TimerTask timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                canPressMusicMuteAgain = true;
                countdown.cancel();
            }
        };
        countdown.schedule(timerTask, 150);
    }

    /**
     * Blocks new rotations for 200 ms, long enough for the touch that pressed a button to end.
     */
    private void disableSwipingTemporarily()
    {
        swipingDisabled = true;

        //a later press restarts the 200 ms, so an earlier countdown cannot end it early
        if (swipingCountdown != null) swipingCountdown.cancel();
        Timer countdown = swipingCountdown = new Timer();
        TimerTask timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                swipingDisabled = false;
                countdown.cancel();
            }
        };
        countdown.schedule(timerTask, 200);
    }

    /**
     * Does nothing if the ads service is not bound or no rewarded ad is loaded; the hint popup
     * still closes through the fall-through in the caller. The reward callback unlocks the
     * solution and loads the next ad.
     */
    private void showRewardedAd()
    {
        if (adsController == null || adsController.getRewardedAdView() == null) return;

        //set temp music volume while the ad plays
        adsController.setTempMusicVolume();

        //show ad
        adsController.getRewardedAdView().show(GameActivity.this, new OnUserEarnedRewardListener()
        {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem)
            {
                //unlock the level's solution
                gameView.setSolutionUnlocked();

                //diable all swipe gestures temporarily
                disableSwipingTemporarily();

                //load the next rewarded ad
                adsController.initRewardedAds(getApplicationContext());
            }
        });
    }

    /**
     * Touch input is handled in onTouchEvent; these gesture callbacks only log.
     */
    @Override
    public boolean onDown(MotionEvent e)
    {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {
        Log.d("Tag", "onShowPress");
    }

    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        Log.d("Tag", "onDoubleTap");
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e)
    {
        Log.d("Tag", "onDoubleTapEvent");
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
        Log.d("Tag", "onLongPress");
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        Log.d("Tag", "onSingleTapConfirmed");
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        Log.d("Tag", "onSingleTapUp");
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        Log.d("Tag", "onScroll");
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        Log.d("Tag", "onFling");
        return true;
    }

    /**
     * Stops both the post-world and level songs, since either may be playing when the player backs
     * out.
     */
    @Override
    public void onBackPressed()
    {
        if (musicController != null)
        {
            musicController.stopMusic(SongNames.POST_WORLD_MUSIC.getValue());
            musicController.stopMusic(musicController.getCurrentLevelSongId(world));
        }

        super.onBackPressed();
    }

    /**
     * Stops the level song unless a menu button set preventMusicStop. The flag is cleared after
     * one use, so only that exit is skipped.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        //if do not go to map via button, stop music
        if (!preventMusicStop)
        {
            if (musicController != null)
            {
                musicController.stopMusic(musicController.getCurrentLevelSongId(world));
            }
        }
        else preventMusicStop = false;
    }
}
