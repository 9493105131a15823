package com.ellerex.puzzlegame;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ellerex.puzzlegame.ads.AdsController;
import com.ellerex.puzzlegame.audio.MusicController;
import com.ellerex.puzzlegame.audio.SfxController;
import com.ellerex.puzzlegame.audio.SfxNames;
import com.ellerex.puzzlegame.audio.SongNames;
import com.ellerex.puzzlegame.menu.Settings;
import com.ellerex.puzzlegame.menu.WorldSelect;
import com.google.android.gms.ads.AdView;

/**
 * Main menu. Binds the music and ads services, shows the banner ad, and opens WorldSelect or
 * Settings with the screen size in the extras.
 */
public class MainActivity extends AppCompatActivity
{
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefEditor;
    DisplayMetrics displayMetrics;
    RelativeLayout layout;
    MusicController musicController;
    SfxController sfxController;
    AdsController adsController;
    AdView adView;
    private boolean preventMusicStop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //initialize activity layout
        layout = findViewById(R.id.main_activity);

        //init preferences var
        prefs = getApplicationContext().getSharedPreferences("com.ellerex.player_settings", MODE_PRIVATE);
        //init shared preferences editor
        prefEditor = prefs.edit();

        //reset level countdown (when application reloads)
        prefEditor.putInt("ad_countdown", 6);
        // Each new main menu restarts the interstitial countdown at 6, the same default
        // GameActivity uses.
        prefEditor.apply();

        displayMetrics = new DisplayMetrics();
        // The screen size is captured once here and passed on in every launch bundle.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Intent musicServiceIntent = new Intent(MainActivity.this, MusicController.class);
        Intent adsServiceIntent = new Intent(MainActivity.this, AdsController.class);
        // Binding is asynchronous. musicController and adsController stay null until their
        // onServiceConnected runs, so the code checks for null until then.
        bindService(musicServiceIntent, audioControllerConnection, Context.BIND_AUTO_CREATE);
        bindService(adsServiceIntent, adsControllerConnection, Context.BIND_AUTO_CREATE);

        sfxController = new SfxController(MainActivity.this);
        //ads are initialized within the ServiceConnection classes

        overridePendingTransition(0, 0);

        //set up 2 buttons for user to play and for user to enter settings
        findViewById(R.id.play).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) //create an Intent, and pass the screen size as extra data
            {
                sfxController.playSound(SfxNames.MENU_BLIP.getValue());

                //create intent and bundle
                Intent intent = new Intent(MainActivity.this, WorldSelect.class);
                Bundle bundle = new Bundle();

                bundle.putInt("screenWidth", displayMetrics.widthPixels);
                bundle.putInt("screenHeight", displayMetrics.heightPixels);

                //no transition animation
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                //attach bundle to intent
                intent.putExtras(bundle);

                //remove banner ad from screen
                if (adsController != null) layout.removeView(adsController.getBannerAdView());

                // Keeps the menu song running into the next screen; onStop clears the flag.
                preventMusicStop = true; //going to next page
                startActivity(intent);
            }
        });

        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) //create an Intent, and pass the screen size as extra data
            {
                sfxController.playSound(SfxNames.MENU_BLIP.getValue());

                //create intent and bundle
                Intent intent = new Intent(MainActivity.this, Settings.class);
                Bundle bundle = new Bundle();

                bundle.putInt("screenWidth", displayMetrics.widthPixels);
                bundle.putInt("screenHeight", displayMetrics.heightPixels);

                //no transition animation
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                //attach bundle to intent
                intent.putExtras(bundle);

                //remove banner ad from screen
                if (adsController != null) layout.removeView(adsController.getBannerAdView());

                preventMusicStop = true; //going to next page
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        //reconnect to ads service
        startService(new Intent(getApplicationContext(), AdsController.class));
        // The ads service is stopped in onPause, so the instance is re-read after starting it
        // again.
        adsController = AdsController.LocalBinder.getServiceInstance();

        //re-attach the banner ad
        if (layout != null && adsController != null && adView != null)
        {
            // Removed before adding because addView throws if the view still has a parent.
            layout.removeView(adView);
            layout.addView(adView);
        }

        //make sure music still plays
        if (musicController != null)
        {
            // Restarts the menu song if something stopped it while this screen was away.
            if (!musicController.isPlayingSong()) musicController.playMusic(SongNames.MAIN_MENU_1.getValue(), true, true);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        //remove the banner ad while paused
        layout.removeView(adView);

        //stop running the ads service
        stopService(new Intent(getApplicationContext(), AdsController.class));
    }

    /**
     * Starts the menu song as soon as the music service is bound.
     */
    ServiceConnection audioControllerConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
            //get the music service instance
            musicController = MusicController.LocalBinder.getServiceInstance();

            //begin playing the song
            musicController.playMusic(SongNames.MAIN_MENU_1.getValue(), true, true);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {

        }
    };

    /**
     * Sets up banner, interstitial and rewarded ads once the ads service is bound, then shows the
     * banner. adView is non-null from here on.
     */
    ServiceConnection adsControllerConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
            adsController = AdsController.LocalBinder.getServiceInstance();

            //init ads once the service is connected
            adsController.initBannerAds(getApplicationContext(), displayMetrics.heightPixels, displayMetrics.widthPixels);
            adsController.initInterstitialAds(getApplicationContext());
            adsController.initRewardedAds(getApplicationContext());
            adsController.initMusicController(musicController);

            adView = adsController.getBannerAdView();
            adView.loadAd(adsController.getBannerAdRequest());

            layout.addView(adView);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {

        }
    };

    /**
     * Stops the menu song only when leaving with the back button. onStop will find
     * preventMusicStop false and stop it again.
     */
    @Override
    public void onBackPressed()
    {
        //stop music if on the main menu (via back press only!)
        if (musicController != null)
        {
            musicController.stopMusic(SongNames.MAIN_MENU_1.getValue());
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unbindService(audioControllerConnection);
        unbindService(adsControllerConnection);
    }

    /**
     * Stops the menu song unless Play or Settings set preventMusicStop. The flag is cleared after
     * one use.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        //if do not go to play via button, stop music
        if (!preventMusicStop)
        {
            if (musicController != null)
            {
                musicController.stopMusic(SongNames.MAIN_MENU_1.getValue());
            }
        }
        else preventMusicStop = false;
    }
}
