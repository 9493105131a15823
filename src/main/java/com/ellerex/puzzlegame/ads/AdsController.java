/*
 * A bound and started Android service that owns the AdMob banner, interstitial and rewarded ads
 * and mutes game music while a full-screen ad is up. onCreate builds one AdRequest, carrying a
 * content-rating network extra, and both full-screen loads reuse it. The two init methods for
 * full-screen ads load asynchronously. When an ad is dismissed or fails to show, its callback
 * restores the saved music volume, drops the ad and loads another. showInterstitialAd saves and
 * mutes the volume first, so initMusicController must run before any show or full-screen callback.
 */
package com.ellerex.puzzlegame.ads;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.ellerex.puzzlegame.audio.MusicController;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdsController extends Service
{

    /**
     * Set in onCreate and returned by LocalBinder.getServiceInstance; it is null until the service
     * has been created.
     */
    private static AdsController instance;
    /**
     * Set only by initMusicController; setTempMusicVolume and every full-screen callback
     * dereference it.
     */
    private MusicController musicController;
    /**
     * Volume saved by setTempMusicVolume and written back when a full-screen ad closes or fails to
     * show. For example, 7 is saved, music goes to 0, and dismissal sets 7 again. It starts at 0,
     * so a restore before any save mutes the music.
     */
    private int backupMusicVolume;

    AdView bannerAdView;
    /**
     * Null until a rewarded load succeeds, and set back to null after the ad is shown or fails to
     * show; getRewardedAdView can return null.
     */
    RewardedAd rewardedAdView;
    InterstitialAd interstitialAdView;
    /**
     * Built once in onCreate; the interstitial and rewarded loads use it, and getBannerAdRequest
     * hands it out.
     */
    AdRequest adRequest;

    /**
     * LocalBinder only offers a static getter, so any client holding this binder reaches the same
     * static instance.
     */
    IBinder binder = new LocalBinder();

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Published so that bound clients can reach this object through LocalBinder.
        instance = this;

        // These extras go to the AdMob adapter with every request built from adRequest.
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");
        adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY makes the system recreate the service after killing it, which runs onCreate
        // again and replaces instance and adRequest.
        return START_STICKY;
    }


    // Init Ads
    ///-------------------------------------------------------------------------------------------//
    public void initBannerAds(Context context, int screenHeight, int screenWidth)
    {
        // The completion listener is empty, so setting up the banner does not wait for SDK
        // initialization to finish.
        MobileAds.initialize(AdsController.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Only the view is built here, with no ad requested. getBannerAdView and
        // getBannerAdRequest expose the view and the request.
        bannerAdView = new AdView(context);
        bannerAdView.setAdSize(AdSize.BANNER);

        bannerAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

        // Pins the banner to the bottom edge. With BANNER at 50 dp and density 3, the height is
        // 150 px, so on a 1920 px screen Y = 1770.
        bannerAdView.setY(screenHeight - AdSize.BANNER.getHeightInPixels(context));
        // Centers the banner horizontally. A 320 dp banner at density 3 is 960 px, so on a 1080 px
        // screen X = (1080 - 960) / 2 = 60.
        bannerAdView.setX(((screenWidth - AdSize.BANNER.getWidthInPixels(context))) / 2.0f);
    }

    /**
     * The context is captured by the callbacks and reused for the follow-up load.
     */
    public void initInterstitialAds(Context context)
    {
        // The field stays null until a load succeeds and is set back to null on failure or once
        // the ad has been shown, so showInterstitialAd then does nothing.
        InterstitialAd.load(context,"YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
            new InterstitialAdLoadCallback()
            {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    // A successful load replaces any ad held before; the callback below is
                    // attached before the ad can be shown.
                    interstitialAdView = interstitialAd;
                    interstitialAdView.setFullScreenContentCallback(new FullScreenContentCallback()
                    {
                        @Override
                        public void onAdShowedFullScreenContent() {
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Puts back the volume that showInterstitialAd saved before calling
                            // show.
                            musicController.setTempMusicVolume(backupMusicVolume);
                            // An ad shows once: it is dropped and the next one loaded, as on dismissal.
                            interstitialAdView = null;
                            initInterstitialAds(context);
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            musicController.setTempMusicVolume(backupMusicVolume);
                            interstitialAdView = null;
                            // Reloads right away so another interstitial is ready for the next
                            // showInterstitialAd call.
                            initInterstitialAds(context);
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // No retry is scheduled, so no interstitial is available until
                    // initInterstitialAds is called again.
                    interstitialAdView = null;
                }
            }
        );
    }

    /**
     * Follows the interstitial pattern: load into the field, restore volume and reload after each
     * show or failed show, and clear without retry on a failed load.
     */
    public void initRewardedAds(Context context)
    {
        RewardedAd.load(context,"YOUR_REWARDED_AD_UNIT_ID", adRequest,
                new RewardedAdLoadCallback()
                {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        super.onAdLoaded(rewardedAd);
                        rewardedAdView = rewardedAd;
                        rewardedAdView.setFullScreenContentCallback(new FullScreenContentCallback()
                        {
                            @Override
                            public void onAdShowedFullScreenContent() {
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Restores backupMusicVolume, but nothing in this class saves it
                                // for rewarded ads. It holds whatever the last setTempMusicVolume
                                // call stored.
                                musicController.setTempMusicVolume(backupMusicVolume);
                                rewardedAdView = null;
                                initRewardedAds(context);
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                musicController.setTempMusicVolume(backupMusicVolume);
                                rewardedAdView = null;
                                // Queues the next rewarded ad so getRewardedAdView has one again
                                // once loading completes.
                                initRewardedAds(context);
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError)
                    {
                        // Leaves getRewardedAdView returning null until initRewardedAds runs
                        // again.
                        rewardedAdView = null;
                    }
                }
        );
    }


    // Other Public
    //--------------------------------------------------------------------------------------------//
    public void initMusicController(MusicController mC)
    {
        // Must run before any show or full-screen callback, because those paths call methods on
        // musicController.
        musicController = mC;
    }

    /**
     * Does nothing when no interstitial has loaded, or when the last one has already been shown.
     */
    public void showInterstitialAd(Activity activity)
    {
        if (interstitialAdView != null) {
            // The volume is saved and muted before show, so the dismiss or failed-show callback
            // has the right value to restore.
            setTempMusicVolume();
            interstitialAdView.show(activity);
        }
    }

    /**
     * A second call before any restore saves the already-muted 0 as the backup, so the later
     * restore leaves the music silent.
     */
    public void setTempMusicVolume()
    {
        // Saves the live volume, which may itself be a temporary value rather than the one in
        // preferences.
        backupMusicVolume = musicController.getCurrentMusicVolume();
        musicController.setTempMusicVolume(0);
    }


    // Overrides
    //--------------------------------------------------------------------------------------------//
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy()
    {

    }

    @Override
    public void onLowMemory()
    {

    }


    // Getters
    //--------------------------------------------------------------------------------------------//
    public AdView getBannerAdView()
    {
        return bannerAdView;
    }

    public RewardedAd getRewardedAdView()
    {
        return rewardedAdView;
    }

    public AdRequest getBannerAdRequest()
    {
        return adRequest;
    }


    // Local Binder
    //--------------------------------------------------------------------------------------------//
    public static class LocalBinder extends Binder
    {
        /**
         * Returns null before onCreate has run.
         */
        public static AdsController getServiceInstance()
        {
            return instance;
        }
    }
}
