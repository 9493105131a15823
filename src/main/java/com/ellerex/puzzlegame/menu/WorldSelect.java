/*
 * Shows the world-selection screen. onCreate builds the fixed parts from the screen size passed in
 * the starting intent: the back button, the banner ad and the "more worlds coming soon" labels.
 * Each onResume rereads the unlocked worlds and their star counts through JSONReader, then
 * rebuilds the world buttons and their star icons. Tapping an unlocked world opens LevelSelect
 * with the world number and the screen size. The back button, a world tap and the system back key
 * set preventMusicStop, so the next onStop keeps the menu music playing in those cases and stops
 * it otherwise.
 */
package com.ellerex.puzzlegame.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ellerex.puzzlegame.R;
import com.ellerex.puzzlegame.ads.AdsController;
import com.ellerex.puzzlegame.audio.MusicController;
import com.ellerex.puzzlegame.audio.SfxController;
import com.ellerex.puzzlegame.audio.SfxNames;
import com.ellerex.puzzlegame.audio.SongNames;
import com.ellerex.puzzlegame.level_generation.JSONReader;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONException;

public class WorldSelect extends Activity {
    MusicController musicController;
    AdView adView;
    AdsController adsController;
    SfxController sfxController;
    RelativeLayout layout;
    /**
     * Refilled by initJSONReader on each resume. initWorlds checks membership in it, and its size
     * decides which worlds show stars and the highlight colour.
     */
    ArrayList<Integer> unlockedWorlds = new ArrayList<>();
    /**
     * Star counts read for unlockedWorlds; setWorldTextViewLayoutParams reads entry i - 1 for
     * world i.
     */
    ArrayList<Integer> worldStars = new ArrayList<>();
    JSONReader jsonReader;
    private int screenWidth;
    /**
     * Number of world buttons built by initWorlds. With five per row, world 6 starts a second row.
     */
    final int MAX_WORLD = 6;
    final int TARGET_WORLD_COUNT = 25;
    /**
     * Set just before the screen leaves through its own navigation, so the next onStop keeps the
     * music playing; onStop resets it to false.
     */
    private boolean preventMusicStop = false;
    private int screenHeight;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.world_select);
        musicController = MusicController.LocalBinder.getServiceInstance();
        adsController = AdsController.LocalBinder.getServiceInstance();
        sfxController = new SfxController(this);

        layout = findViewById(R.id.world_select_container);

        // Requires the starting intent to carry screenWidth and screenHeight. Bundle.getInt
        // returns 0 for a missing key, which would collapse every column to the same spot.
        Bundle extras = getIntent().getExtras();
        screenWidth = extras.getInt("screenWidth");
        screenHeight = extras.getInt("screenHeight");

        TextView backButton = new TextView(this);
        // The back button gets id 90 and 13 sp text. It is added with no layout rules, so
        // RelativeLayout places it at the top-left corner.
        initTextViewAttributes(backButton, "Back", 90, 13);
        setBackButtonOnClickListener(backButton);
        layout.addView(backButton);

        // The ads service may not be running yet, so both the controller and its banner view are
        // checked before the banner is added.
        if(adsController != null) adView = adsController.getBannerAdView();
        if(adsController != null && adView != null) {
            layout.addView(adView);
        }

        initComingSoonText();
    }

    /**
     * Applies the pixel font, the size in sp, white text and the given view id to a label.
     */
    private void initTextViewAttributes(TextView tv, String text, int id, int textSize) {
        if (id == 1) {
            tv.setText(" 1 ");
        } else {
            tv.setText(text);
        }

        tv.setTypeface(ResourcesCompat.getFont(this, R.font.pixeled));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tv.setTextColor(Color.WHITE);
        tv.setId(id);
    }

    /**
     * Places world button i by hand with top and left margins. The row comes from a fixed top
     * offset chosen by i, the column from fifths of the screen width, and a few worlds get extra
     * nudges. As a side effect it also adds that world's star icons.
     */
    private void setWorldTextViewLayoutParams(TextView worldTextView, int i, int columnPos, int screenWidth) {
        /*
        i = world index
        columnPos = position starting from 1 to 5 - every 5 worlds is a row
         */

        int totalWidth = screenWidth / 5;
        // Each fifth of the screen keeps a 30 px gap, so uniformWidth is the usable width per
        // column.
        int uniformMargin = 30;
        int uniformWidth = totalWidth - uniformMargin;
        RelativeLayout.LayoutParams numLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int marginTop = 0;
        int marginLeft = 0;

        // Top offset per row of five. The value is doubled when it is applied below, so the first
        // row sits at 500 px and world 6 (345) sits at 690 px.
        if(i > 20) {
            marginTop = 200 + 220 + 200;
        } else if(i > 15) {
            marginTop = 200 + 220 + 105;
        } else if(i > 10) {
            marginTop = 200 + 230;
        } else if(i > 5) {
            marginTop = 200 + 145;
        } else {
            marginTop = 200 + 50;
        }

        // Column k gets (k - 1) * uniformWidth + 30 + uniformWidth / 2. Example with screenWidth
        // 1080: totalWidth is 216 and uniformWidth is 186, so column 1 gives 93 + 30 = 123 and
        // column 3 gives 372 + 30 + 93 = 495.
        switch (columnPos) {
            case 1:
                marginLeft = uniformWidth / 2 + uniformMargin;
                break;
            case 2:
                marginLeft = uniformWidth + uniformMargin + (uniformWidth / 2);
                break;
            case 3:
                marginLeft = uniformWidth * 2 + uniformMargin + (uniformWidth / 2);
                break;
            case 4:
                marginLeft = uniformWidth * 3 + uniformMargin + (uniformWidth / 2);
                break;
            case 5:
                marginLeft = uniformWidth * 4 + uniformMargin + (uniformWidth / 2);
                break;
        }

        // Per-world horizontal nudges: worlds 2 to 9 move 10 px right, world 11 moves 20 px right,
        // and world 20 and worlds above 21 move 20 px left. World 1 moves 25 px here and 20 px
        // more in the next check, 45 px in total.
        if(i == 1) {
            marginLeft += 25;
        } else if(i > 21 || i == 20) {
            marginLeft -= 20;
        } else if(i == 11) {
            marginLeft += 20;
        } else if(i <= 9) {
            marginLeft += 10;
        }

        if(i == 1) {
            marginLeft += 20;
        }

        // Stars are shown only when i is below the number of unlocked worlds. They are given the
        // undoubled marginTop and the nudged marginLeft, so they line up with the label.
        if(i < unlockedWorlds.size()) {
            displayWorldStars(worldStars.get(i - 1), i, marginTop, marginLeft, 0, 0);
        }


        // marginTop is doubled here; displayWorldStars doubles it too and adds 180, so the stars
        // sit 180 px below the label's top.
        numLayoutParams.setMargins(marginLeft, marginTop * 2, 0, 0);
        worldTextView.setLayoutParams(numLayoutParams);
    }

    /**
     * Adds one 20 x 20 star ImageView per point of worldScore in a horizontal row, and a score of
     * zero adds none. Each star is tagged "star" so initWorlds can find and remove them before the
     * next rebuild.
     */
    private void displayWorldStars(int worldScore, int i, int marginTop, int marginLeft, int marginRight, int marginBottom) {
        int topMargin = marginTop * 2 + 180;
        // Shifts the first star left against the label nudges: world 1 moves 40 px, worlds 2 to 9
        // move 10 px and world 11 moves 20 px.
        if(i == 1) {
            marginLeft -= 40;
        } else if(i < 10) {
            marginLeft -= 10;
        } else if(i == 11) {
            marginLeft -= 20;
        }

        for(int j = 0; j < worldScore; j++) {
            ImageView star = new ImageView(this);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(20, 20);
            if(j != 0) {
                // The spacing is 100 passed through pxToDp, so it shrinks on denser screens: at
                // 480 dpi it is 100 / 3 = 33 px.
                marginLeft += pxToDp(100);
            }
            star.setImageResource(R.drawable.star);
            star.setTag("star");
            param.setMargins(marginLeft, topMargin, marginRight, marginBottom);
            star.setLayoutParams(param);
            layout.addView(star);
        }
    }

    /**
     * Adds two labels centred horizontally at fixed top margins of 870 and 970 px, with ids 900
     * and 901.
     */
    private void initComingSoonText() {
        TextView moreWorlds = new TextView(this);
        TextView comingSoon = new TextView(this);

        initTextViewAttributes(moreWorlds, "MORE WORLDS", 900, 20);
        initTextViewAttributes(comingSoon, "COMING SOON!", 901, 20);

        RelativeLayout.LayoutParams moreWorldTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams comingSoonTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        moreWorldTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        comingSoonTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        moreWorldTextParams.setMargins(0, 870, 0, 0);
        comingSoonTextParams.setMargins(0, 970, 0,0);

        moreWorlds.setLayoutParams(moreWorldTextParams);
        comingSoon.setLayoutParams(comingSoonTextParams);

        layout.addView(moreWorlds);
        layout.addView(comingSoon);
    }

    private void setBackButtonOnClickListener(TextView backButton) {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Set before finish so the onStop that follows leaves the menu music running.
                // overridePendingTransition(0, 0) removes the closing animation.
                preventMusicStop = true;
                WorldSelect.this.finish();
                WorldSelect.this.overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Binds a world button so a tap plays the menu blip and opens LevelSelect for world i,
     * forwarding the screen size as extras.
     */
    private void setOnClickListener(TextView worldButton, final int i, final int screenWidth, final int screenHeight) {
        worldButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                sfxController.playSound(SfxNames.MENU_BLIP.getValue());

                Intent starter = new Intent(WorldSelect.this, LevelSelect.class);
                Bundle extras = new Bundle();

                extras.putInt("world", i);
                extras.putInt("screenWidth", screenWidth);
                extras.putInt("screenHeight", screenHeight);

                starter.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                starter.putExtras(extras);

                // The banner is taken off this layout before the next screen starts; onResume adds
                // adView back on return.
                if(adsController != null) {
                    layout.removeView(adsController.getBannerAdView());
                }

                preventMusicStop = true;
                startActivity(starter);
            }
        });
    }

    /**
     * Reloads the unlocked worlds and their star values. On a JSONException the stack trace is
     * printed, and any list not yet reassigned keeps its earlier contents.
     */
    private void initJSONReader() {
        try {
            jsonReader = new JSONReader(getApplicationContext());
            unlockedWorlds = jsonReader.getUnlockedWorlds();
            worldStars = jsonReader.getStarValueForWorlds(unlockedWorlds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every resume. Each old button is found by its string tag 300 + i and removed before
     * its replacement is added, so repeated resumes do not stack duplicate buttons.
     */
    private void initWorlds() {
        int positionTracker = 1;
        // The stars of the last resume are removed too, so they are not stacked either.
        View oldStar;
        while((oldStar = layout.findViewWithTag("star")) != null) {
            layout.removeView(oldStar);
        }
        for(int i = 1; i <= MAX_WORLD; i++) {
            TextView worldButton = new TextView(this);
            TextView removedTextView = layout.findViewWithTag(300+i+"");
            if(removedTextView != null) {
                layout.removeView(removedTextView);
            }
            worldButton.setTag((300+i)+"");
            // View ids 25 + i (26 to 31) keep the world buttons apart from the back button (90)
            // and the coming-soon labels (900, 901).
            initTextViewAttributes(worldButton, i+"", 25+i, 25);
            setWorldTextViewLayoutParams(worldButton, i, positionTracker, screenWidth);

            // Locked worlds stay visible at half opacity with no click listener. Unlocked worlds
            // whose number is below the size of unlockedWorlds get the highlight colour, the same
            // test that decides whether their stars are shown.
            if(unlockedWorlds.contains(i)) {
                setOnClickListener(worldButton, i, screenWidth, screenHeight);
                if(i < unlockedWorlds.size()) {
                    worldButton.setTextColor(Color.parseColor("#40F99B"));
                }
            } else {
                worldButton.setAlpha(0.5f);
            }

            layout.addView(worldButton);

            // Cycles the column through 1 to 5 so the sixth world starts a new row.
            if(positionTracker == 5) {
                positionTracker = 1;
            } else {
                positionTracker++;
            }
        }
    }

    private void debugUnlockAllWorlds() {
        try {
            jsonReader.debugUnlockAllWorlds();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Divides by densityDpi / 160, the pixels per dp; at 160 dpi the value comes back unchanged.
     */
    private int pxToDp(int px) {
        return (int) (px / (getResources().getDisplayMetrics().densityDpi / 160f));
    }

    /**
     * Save data is read before initWorlds because the button listeners, colours and stars all
     * depend on it. The ad and music services are looked up again, since either may have started
     * after onCreate.
     */
    protected void onResume() {
        super.onResume();
        initJSONReader();
        initWorlds();
        startService(new Intent(getApplicationContext(), AdsController.class));
        adsController = AdsController.LocalBinder.getServiceInstance();

        musicController = MusicController.LocalBinder.getServiceInstance();

        // The banner is removed first so that addView does not fail on a child that still has this
        // layout as its parent.
        if(layout != null && adsController != null && adView != null) {
            layout.removeView(adView);
            layout.addView(adView);
        }

        // Starts the main menu song only when nothing is playing, so returning from LevelSelect
        // continues the current song.
        if(musicController != null && !musicController.isPlayingSong()) {
            musicController.playMusic(SongNames.MAIN_MENU_1.getValue(), true, true);
        }
    }

    /**
     * Detaches the banner and stops the ads service; onResume starts the service again and
     * reattaches the banner.
     */
    protected void onPause() {
        super.onPause();
        layout.removeView(adView);
        stopService(new Intent(getApplicationContext(), AdsController.class));
    }

    public void onBackPressed() {
        preventMusicStop = true;
        super.onBackPressed();
    }

    /**
     * Stops the menu music only when the screen is left some way other than its own navigation,
     * such as moving the app to the background. Otherwise the flag is consumed and reset.
     */
    public void onStop() {
        super.onStop();
        if(!preventMusicStop && musicController != null) {
            musicController.stopMusic(SongNames.MAIN_MENU_1.getValue());
        } else {
            preventMusicStop = false;
        }
    }
}
