/*
 * Shows a five-by-five grid of numbered levels for one world, draws earned stars under each played
 * level and starts the game when a level with stars is tapped. onCreate reads the world and screen
 * size from the intent extras and builds the header and back button once. onResume reloads star
 * counts and rebuilds the grid every time, so results from a finished game appear on return; it
 * also restarts the ad service, re-attaches the banner and starts menu music if nothing is
 * playing. The back paths and level taps set preventMusicStop so that the following onStop leaves
 * the music running.
 */
package com.ellerex.puzzlegame.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ellerex.puzzlegame.GameActivity;
import com.ellerex.puzzlegame.R;
import com.ellerex.puzzlegame.ads.AdsController;
import com.ellerex.puzzlegame.audio.MusicController;
import com.ellerex.puzzlegame.audio.SfxController;
import com.ellerex.puzzlegame.audio.SfxNames;
import com.ellerex.puzzlegame.audio.SongNames;
import com.ellerex.puzzlegame.level_generation.JSONReader;
import com.google.android.gms.ads.AdView;

import java.util.Hashtable;

import org.json.JSONException;

public class LevelSelect extends Activity {
    RelativeLayout layout;
    private int world, screenWidth, screenHeight;
    /**
     * preventMusicStop is a one-shot flag: it is set just before moving to another screen, and
     * onStop reads it and resets it.
     */
    private boolean addedAdView = false, removedAdView = true, preventMusicStop = false;
    private AdsController adsController;
    private AdView adView;
    SfxController sfxController;
    MusicController musicController;
    /**
     * Maps level number to star count; having a key is what makes a level tappable and fully
     * opaque. It starts empty, so the grid still draws if the first JSON read fails.
     */
    Hashtable<Integer, Integer> levelStars = new Hashtable<>();
    JSONReader jsonReader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.level_select);
        musicController = MusicController.LocalBinder.getServiceInstance();

        layout = findViewById(R.id.level_select_container);

        adsController = AdsController.LocalBinder.getServiceInstance();
        sfxController = new SfxController(this);

        if (adsController != null)
            adView = adsController.getBannerAdView();

        Bundle bundle = getIntent().getExtras();

        world = bundle.getInt("world");
        screenWidth = bundle.getInt("screenWidth");
        screenHeight = bundle.getInt("screenHeight");

        TextView worldHeader = new TextView(this);
        // View ids are kept apart: the header gets 0, the back button 90 and levels id + 25, which
        // is 26 to 50.
        initTextViewAttributes(worldHeader, "World "+world, 0, 30);
        setHeaderTextViewLayoutParams(worldHeader);

        layout.addView(worldHeader);

        TextView backButton = new TextView(this);
        initTextViewAttributes(backButton, "Back", 90, 13);
        setBackButtonOnClickListener(backButton);

        initAdView();
        layout.addView(backButton);

        if (adsController != null && adView != null)
            layout.addView(adView);
    }

    private void initJSONReader() {
        try {
            jsonReader = new JSONReader(getApplicationContext());
            // On a JSONException levelStars keeps whatever the previous resume loaded, which is
            // empty on the first resume.
            levelStars = jsonReader.getStarsInWorld(world);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initLevels() {
        int column = 1;

        // The stars of the last resume are removed too, so they are not stacked either.
        View oldStar;
        // findViewWithTag returns only one match, so the loop repeats until no star view is left.
        while ((oldStar = layout.findViewWithTag("star")) != null)
            layout.removeView(oldStar);

        for (int id = 1; id <= 25; id++) {
            TextView textView = new TextView(this);

            // Tags "701" to "725" mark the level views, so a repeated onResume replaces each one
            // instead of adding a duplicate.
            TextView oldView = layout.findViewWithTag((700 + id) + "");

            if (oldView != null)
                layout.removeView(oldView);

            textView.setTag((700 + id) + "");
            initTextViewAttributes(textView, id + "", id + 25, 25);
            setLevelTextViewLayoutParams(textView, id, column, screenWidth);

            if (levelStars.containsKey(id)) //set an onclick listener on the TextViews that have stars in them denoting that number of stars was earned on that level
                setOnClickListener(textView, world, id, screenWidth, screenHeight);

            layout.addView(textView);

            // Column cycles 1 to 5, so level 6 starts column 1 again; the row comes from the level
            // number in setLevelTextViewLayoutParams.
            if (column == 5)
                column = 1;
            else
                column++;
        }
    }

    private void initTextViewAttributes(TextView tv, String text, int id, int size) {
        // The single digit 1 is padded with a space on each side, and the layout code adds its own
        // level-1 offsets on top of this.
        if (text.equals("1"))
            tv.setText(" " + 1 + " ");
        else
            tv.setText(text);

        tv.setTypeface(ResourcesCompat.getFont(this, R.font.pixeled));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        tv.setTextColor(Color.WHITE);
        tv.setId(id);
    }

    private void setHeaderTextViewLayoutParams(TextView tv) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(0, 50, 0, 0);
        tv.setLayoutParams(layoutParams);
    }

    private void setLevelTextViewLayoutParams(TextView tv, int levelId, int column, int screenWidth) {
        // Example with screenWidth 1080: margin = 216 - 30 = 186, so column 3 gets 372 + 93 + 30 =
        // 495. Level 12 gets marginTop 250 + 95 + 85 = 430, which is doubled to 860 when applied.
        int margin = screenWidth / 5;
        margin -= 30;
        int marginTop = 250;

        if (levelId > 5)
            marginTop += 95;
        if (levelId > 10)
            marginTop += 85;
        if (levelId > 15)
            marginTop += 95;
        if (levelId > 20)
            marginTop += 95;

        int marginLeft = 0;

        switch (column) {
            case 1:
                marginLeft += (margin / 2) + 30;
                break;
            case 2:
                marginLeft += margin + (margin / 2) + 30;
                break;
            case 3:
                marginLeft += (margin * 2) + (margin / 2) + 30;
                break;
            case 4:
                marginLeft += (margin * 3) + (margin / 2) + 30;
                break;
            case 5:
                marginLeft += (margin * 4) + (margin / 2) + 30;
                break;
        }

        // Only the first matching branch applies. For example, level 20 and levels 22 to 25 move
        // left by 20, while levels 10, 21 and 12 to 19 keep the column value.
        if (levelId == 1)
            marginLeft += 25;
        else if (levelId > 21 || levelId == 20)
            marginLeft -= 20;
        else if (levelId == 11)
            marginLeft += 20;
        else if (levelId <= 9)
            marginLeft += 10;

        // Stars use marginLeft before the level-1 shift of 8 below, so they line up against the
        // unshifted position. Levels without stars get half alpha and, in initLevels, no click
        // listener.
        if (levelStars.containsKey(levelId))
            displayLevelStars(levelStars.get(levelId), levelId, marginTop, marginLeft, 0, 0); //display earned stars on the level select grid
        else
            tv.setAlpha(0.5f);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (levelId == 1)
            marginLeft -= 8;

        layoutParams.setMargins(marginLeft, marginTop * 2, 0, 0);
        tv.setLayoutParams(layoutParams);
    }

    private void displayLevelStars(int numStars, int levelId, int marginTop, int marginLeft, int marginRight, int marginBottom) {
        // The star row sits 180 px below the text's top margin, which is also marginTop * 2; for
        // level 3 that is 500 + 180 = 680.
        marginTop = (marginTop * 2) + 180;

        if (levelId == 1)
            marginLeft -= 20;
        else if (levelId < 10)
            marginLeft -= 10;
        else if (levelId == 11)
            marginLeft -= 20;

        // A star count of 0 draws nothing. Each star after the first moves right by pxToDp(100),
        // which is about 33 px at 480 dpi.
        for (int i = 0; i < numStars; i++) {
            ImageView star = new ImageView(this);

            // Fixed size of 20 by 20 pixels, which does not scale with density.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(20, 20);

            if (i != 0)
                marginLeft += pxToDp(100);

            star.setImageResource(R.drawable.star);
            // The shared "star" tag lets initLevels remove every star before it redraws the grid.
            star.setTag("star");
            params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
            star.setLayoutParams(params);

            layout.addView(star);
        }
    }

    private void setBackButtonOnClickListener(TextView tv) {
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preventMusicStop = true;

                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    private void setOnClickListener(TextView tv, int world, int level, int screenWidth, int screenHeight) {
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sfxController.playSound(SfxNames.MENU_BLIP.getValue());
                Intent intent = new Intent(LevelSelect.this, GameActivity.class);

                Bundle bundle = new Bundle();
                bundle.putInt("world", world);
                bundle.putInt("level", level);
                bundle.putInt("screenWidth", screenWidth);
                bundle.putInt("screenHeight", screenHeight);
                // The Integer is unboxed here. This listener is only attached to levels whose key
                // was present when the grid was built, and the grid is rebuilt whenever levelStars
                // is reloaded.
                bundle.putInt("starCountHighScore", levelStars.get(level));

                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtras(bundle);

                preventMusicStop = true;

                startActivity(intent);
            }
        });
    }

    private void initAdView() {
        if (layout != null && adsController != null) {
            if (!removedAdView)
                removedAdView = true;

            if (!addedAdView)
                addedAdView = true;
        }
    }

    private int pxToDp(int px) {
        // Divides by the density factor densityDpi / 160, so at 160 dpi the value is unchanged and
        // at higher densities it shrinks.
        return (int)(px / (getResources().getDisplayMetrics().densityDpi / 160f));
    }

    @Override
    protected void onResume() {
        super.onResume();

        initJSONReader();
        initLevels();

        startService(new Intent(getApplicationContext(), AdsController.class));

        adsController = AdsController.LocalBinder.getServiceInstance();
        musicController = MusicController.LocalBinder.getServiceInstance();

        // Removing the banner first prevents a second addView of the same child, which Android
        // rejects when the view already has a parent; removing a view that is not attached does
        // nothing.
        if (layout != null && adsController != null && adView != null) {
            layout.removeView(adView);
            layout.addView(adView);
        }

        // Music only starts when nothing is playing, so a song already playing from the previous
        // screen carries on.
        if (musicController != null && !musicController.isPlayingSong())
            musicController.playMusic(SongNames.MAIN_MENU_1.getValue(), true, true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The banner is detached while paused so onResume can attach it again, and the ad service
        // runs only while this screen is visible.
        layout.removeView(adView);

        stopService(new Intent(getApplicationContext(), AdsController.class));
    }

    @Override
    public void onBackPressed() {
        preventMusicStop = true;
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Without the flag, for example when the app goes to the background, the menu song stops.
        // Otherwise the flag is cleared so that a later stop does stop the music.
        if (!preventMusicStop && musicController != null)
            musicController.stopMusic(SongNames.MAIN_MENU_1.getValue());
        else
            preventMusicStop = false;
    }
}
