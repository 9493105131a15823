/*
 * Builds a settings screen in code on top of the level_select layout: music and SFX volume bars
 * with +/- buttons and percentage labels, a player color swatch that opens a popup color picker,
 * and a back button. Volume changes go to the music and sfx controllers, and the color goes to
 * SharedPreferences. After each change the activity finishes and restarts itself with the same
 * intent, so onCreate rebuilds every view from the new values. Each self-triggered finish first
 * sets preventMusicStop so that onStop keeps the menu song playing. onResume starts the ads
 * service and re-adds the banner, and onPause removes the banner and stops the service.
 */
package com.ellerex.puzzlegame.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ellerex.puzzlegame.R;
import com.ellerex.puzzlegame.ads.AdsController;
import com.ellerex.puzzlegame.audio.MusicController;
import com.ellerex.puzzlegame.audio.SfxController;
import com.ellerex.puzzlegame.audio.SfxNames;
import com.ellerex.puzzlegame.audio.SongNames;
import com.ellerex.puzzlegame.dynamic_view_models.SettingsVolumeBar;
import com.ellerex.puzzlegame.dynamic_view_models.SettingsVolumeView;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class Settings extends Activity {

    private SfxController sfxController;
    private MusicController musicController;
    private AdsController adsController;
    private AdView adView;

    /**
     * Set before every finish this screen starts itself (back button, back key, restarts); onStop
     * reads it to decide whether to stop the menu song, then clears it.
     */
    private boolean preventMusicStop = false;

    /**
     * Read from the "screenWidth" intent extra; nearly every horizontal position and size on the
     * screen and in the popup is derived from it.
     */
    private int screenWidth;
    /**
     * Volumes are whole steps from 0 to maxVolume. They are read once in onCreate, which stays
     * correct because every change restarts the activity.
     */
    private int currentMusicVolume;
    private int currentSfxVolume;
    private int maxVolume;
    private String playerColor;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefEditor;

    private SettingsVolumeView musicVolumeView;
    private SettingsVolumeView sfxVolumeView;

    private PopupWindow colorPopup;
    private RelativeLayout popupBorder;
    private RelativeLayout popupLayout;
    private RelativeLayout layout;

    /**
     * The color highlighted in the popup; it is reset to playerColor on each popup rebuild and is
     * written to preferences only when OK is tapped.
     */
    private String selectedColor;
    private String[] colors;

    /**
     * Reads the prefs, services and volumes, then creates the labels, volume views, color swatch
     * and popup, and adds them to the container. Defaults must be set before the methods that read
     * them run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full-screen window, so the fixed pixel offsets below start at the top of the display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.level_select);

        // Private preferences file; only the "player_color" key is read and written here.
        prefs = this.getApplicationContext().getSharedPreferences("com.ellerex.player_settings", MODE_PRIVATE);
        prefEditor = prefs.edit();

        // Created once; its content view is rebuilt by initColorPopup on every color tap.
        colorPopup = new PopupWindow(this);

        Bundle extras = getIntent().getExtras();

        // Either service instance may be null, for example when the service is not running yet;
        // the code below checks for null before each use.
        musicController = MusicController.LocalBinder.getServiceInstance();
        adsController = AdsController.LocalBinder.getServiceInstance();

        sfxController = new SfxController(this);

        if(adsController != null)
            adView = adsController.getBannerAdView();

        // getInt returns 0 if the key is absent, which would collapse all width-based layout to
        // zero.
        screenWidth = extras.getInt("screenWidth");

        if(musicController != null) {
            currentMusicVolume = musicController.getCurrentMusicVolume();
            maxVolume = musicController.getMaxVolume();
        }
        else {
            // Fallback used when the music service is unavailable: 5 of 10 steps, so the music
            // label reads 50.
            currentMusicVolume = 5;
            maxVolume = 10;
        }

        // SFX volume comes from its own controller but is scaled by the music controller's
        // maxVolume in the label below.
        currentSfxVolume = sfxController.getCurrentSfxVolume();

        //Initialize objects
        layout = findViewById(R.id.level_select_container);

        popupLayout = new RelativeLayout(this);
        popupBorder = new RelativeLayout(this);

        TextView backButton = new TextView(this);

        TextView musicTxt = new TextView(this);
        TextView musicVolValTxt = new TextView(this);

        TextView sfxTxt = new TextView(this);
        TextView sfxVolValTxt = new TextView(this);

        TextView playerColorTxt = new TextView(this);

        //Initialize layout attributes

        initTextViewAttributes(backButton, "Back", 90, 13);
        // The ids 90 to 100 are unique per view in this screen.
        initTextViewAttributes(musicTxt, "MUSIC", 91, 18);
        // The float cast avoids integer division: 7 of 10 gives 0.7 * 100, formatted as "70" plus
        // the fixed suffix. Integer division would give 0.
        initTextViewAttributes(musicVolValTxt, String.format("%.0f", ((float)currentMusicVolume/maxVolume) * 100) + " '/,", 92, 18);
        initTextViewAttributes(sfxTxt, "SFX", 93, 18);
        initTextViewAttributes(sfxVolValTxt, String.format("%.0f", ((float)currentSfxVolume/maxVolume) * 100) + " '/,", 94, 18);
        initTextViewAttributes(playerColorTxt, "PLAYER COLOR", 99, 16);

        // The multiplier scales a 200 px top margin, so the rows land at 200 (music), 460 (SFX)
        // and 740 (player color).
        setSfxAndMusicLayoutParams(musicTxt, 1.f);
        setSfxAndMusicValueLayoutParams(musicVolValTxt, 1.f);

        setSfxAndMusicLayoutParams(sfxTxt, 2.3f);
        setSfxAndMusicValueLayoutParams(sfxVolValTxt, 2.3f);

        setSfxAndMusicLayoutParams(playerColorTxt, 3.7f);

        setBackButtonOnClickListener(backButton);

        // The bar rows start at x = screenWidth / 6, matching the label margin. They sit at y 360
        // and 620, below the labels at 200 and 460.
        musicVolumeView = new SettingsVolumeView(screenWidth / 6, 360, currentMusicVolume, maxVolume, screenWidth);
        sfxVolumeView = new SettingsVolumeView(screenWidth / 6, 620, currentSfxVolume, maxVolume, screenWidth);

        // Defaults to the first palette entry when nothing is saved yet.
        playerColor = prefs.getString("player_color", "#E26D5C");

        // Must run before initColorPopup, which loops over colors.
        initColors();

        View colorSelect = new View(this);
        setPlayerColorBoxLayoutParameters(colorSelect);
        // Both the label and the swatch open the picker.
        setPlayerColorOnClickListener(playerColorTxt);
        setPlayerColorOnClickListener(colorSelect);

        initColorPopup();

        layout.addView(backButton);
        layout.addView(musicTxt);
        layout.addView(musicVolValTxt);
        layout.addView(sfxTxt);
        layout.addView(sfxVolValTxt);
        layout.addView(playerColorTxt);
        layout.addView(colorSelect);
        // The banner exists only when the ads service was available.
        if(adView != null)
            layout.addView(adView);

        // Runs last, so the bars and +/- buttons are added after the labels.
        initVolumeView();
    }

    /**
     * Shared styling for every text view: pixel font, size in sp, white text and a view id.
     */
    private void initTextViewAttributes(TextView txt, String txtString, int viewID, int textSize){
        txt.setText(txtString);
        txt.setTypeface(ResourcesCompat.getFont(this, R.font.pixeled));
        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        txt.setTextColor(Color.WHITE);
        txt.setId(viewID);
    }

    /**
     * Rebuilds the whole popup from playerColor: border color, OK button, palette boxes with the
     * highlight, and a player preview. It is called from onCreate and again from each color tap.
     */
    private void initColorPopup(){
        TextView popupOkTxt = new TextView(this);

        // A rebuild starts empty, so the last color's highlight does not stay beside the new one.
        popupLayout.removeAllViews();

        popupLayout.setBackgroundColor(Color.parseColor("#2e2e2e"));
        popupBorder.setBackgroundColor(Color.parseColor(playerColor));

        // Ties the highlight and preview to the color last tapped, because the color listener sets
        // playerColor before calling this method.
        selectedColor = playerColor;

        initTextViewAttributes(popupOkTxt, "OK", 100, 15);

        setPopupOkLayoutParams(popupOkTxt);
        setPopupOkOnClickListener(popupOkTxt);

        popupLayout.addView(popupOkTxt);

        View currentView;

        // Example with screenWidth 1080: boxDimen 72, maxX 1080 - 135 - 80 + 36 = 901, padding
        // (901 - 72) / 6 = 138. Boxes start at x 72, 210, 348, 486, 624 and 762.
        int boxDimen = screenWidth / 15;

        int maxX = screenWidth - screenWidth / 8 - 80 + boxDimen / 2;

        int padding = (maxX - boxDimen) / 6;

        // Each box is added, and highlighted if selected, inside initSelectableColorBox before its
        // click listener is set.
        for (int i = 0; i < colors.length; i++) {
            currentView = new View(this);

            initSelectableColorBox(currentView, i, boxDimen, maxX, padding);

            setColorOnClickListener(currentView, colors[i]);
        }

        // Drawn after the boxes, so the preview is stacked above them in the popup.
        drawPlayerInCurrentColor();

        initPopupBorder();

        // Must come last so the popup shows the fully rebuilt border and layout.
        colorPopup.setContentView(popupBorder);
    }

    private void initColors(){
        colors = new String[]{
                "#E26D5C",
                "#5C95FF",
                "#E8EC67",
                "#59FFA0",
                "#F038FF",
                "#6883BA",
                "#F6AE2D",
                "#65655E",
                "#C2095A",
                "#E2E2E2",
                "#CC59D2",
                "#5BC0EB"};
    }

    /**
     * The size is set only on the first call, at width screenWidth - screenWidth / 8 - 20 and
     * height 880; later rebuilds keep it.
     */
    private void initPopupBorder(){
        if(popupBorder.getLayoutParams() == null) {
            ViewGroup.LayoutParams vParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            vParams.width = screenWidth - screenWidth / 8 - 20;
            vParams.height = 880;

            popupBorder.setLayoutParams(vParams);
        }

        // A view can have only one parent, so the inner layout is detached before it is added
        // again; adding it while still attached would throw. On the first call removeView finds
        // nothing.
        popupBorder.removeView(popupLayout);
        popupBorder.addView(popupLayout);
    }

    /**
     * The left margin of screenWidth / 6 lines labels up with the start of the volume bars.
     */
    private void setSfxAndMusicLayoutParams(TextView txt, float yMultiplier){
        RelativeLayout.LayoutParams vParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        vParams.setMargins(screenWidth / 6, (int)(200 * yMultiplier), 0, 0);
        txt.setLayoutParams(vParams);
    }

    /**
     * Right-aligned, with the same screenWidth / 6 margin from the right edge.
     */
    private void setSfxAndMusicValueLayoutParams(TextView txt, float yMultiplier){
        RelativeLayout.LayoutParams vParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        vParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        vParams.setMargins(0, (int)(200 * yMultiplier), screenWidth / 6, 0);
        txt.setLayoutParams(vParams);
    }

    /**
     * Placed at top 700, 70 px from the popup's right edge.
     */
    private void setPopupOkLayoutParams(TextView txt){
        RelativeLayout.LayoutParams vParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        vParams.setMargins(0, 700, 70, 0);
        vParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        txt.setLayoutParams(vParams);
    }

    /**
     * Each bar is a 40 x 80 px block at the position the volume model gives it; it is white when
     * the model reports it active and gray otherwise.
     */
    private void setVolumeBarLayoutParameters(SettingsVolumeBar volumeBar, View volumeBarView){
        ViewGroup.LayoutParams vParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        vParams.width = 40;
        vParams.height = 80;

        if(volumeBar.isActive())
            volumeBarView.setBackgroundColor(Color.WHITE);
        else
            volumeBarView.setBackgroundColor(Color.GRAY);

        volumeBarView.setX(volumeBar.getPosX());
        volumeBarView.setY(volumeBar.getPosY());

        volumeBarView.setLayoutParams(vParams);
    }

    /**
     * An 80 x 80 swatch in the saved color. With screenWidth 1080 its x is 1080 - 80 - 180 - 20 =
     * 800, and y 770 puts it level with the label row at 740.
     */
    private void setPlayerColorBoxLayoutParameters(View colorSelect){
        ViewGroup.LayoutParams vParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        vParams.width = 80;
        vParams.height = 80;

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(1);
        gd.setColor(Color.parseColor(playerColor));

        colorSelect.setBackgroundDrawable(gd);

        colorSelect.setX(screenWidth - vParams.width - screenWidth / 6.f - 20);
        colorSelect.setY(770);

        colorSelect.setLayoutParams(vParams);
    }

    /**
     * Draws one 80 x 80 palette box at its grid slot in popupLayout and frames it when it matches
     * selectedColor.
     */
    private void initSelectableColorBox(View currentView, int index, int boxDimen, int maxX, int padding){
        ViewGroup.LayoutParams vParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(1);
        gd.setColor(Color.parseColor(colors[index]));

        currentView.setBackgroundDrawable(gd);

        vParams.width = 80;
        vParams.height = 80;

        // First six colors on the top row, the rest on the second row
        int cornerX = index < 6 ? boxDimen + padding * index : boxDimen + padding * (index == 6 ? 0 : index - 6);
        // Rows sit at y 100 and 225, leaving a 45 px gap below the 80 px boxes.
        int cornerY = index < 6 ? 100 : 225;

        currentView.setX(cornerX);
        currentView.setY(cornerY);

        currentView.setLayoutParams(vParams);

        popupLayout.addView(currentView);

        // Exact string match, so a saved color is framed only if it is spelled exactly as in the
        // palette.
        if(colors[index].equals(selectedColor))
            drawSelectedColorHighlight(cornerX, cornerY);
    }

    /**
     * Expects each volume view to hold at least maxVolume bars, because index i runs from 0 to
     * maxVolume - 1 on both lists.
     */
    private void initVolumeView(){
        ArrayList<SettingsVolumeBar> musicBars = musicVolumeView.getVolumeBars();
        ArrayList<SettingsVolumeBar> sfxBars = sfxVolumeView.getVolumeBars();

        for (int i = 0; i < maxVolume; i++) {
            SettingsVolumeBar musicBar = musicBars.get(i);
            SettingsVolumeBar sfxBar = sfxBars.get(i);

            initVolumeBar(musicBar, "MUSIC");
            initVolumeBar(sfxBar, "SFX");
        }

        TextView musicUp = new TextView(this);
        TextView musicDown = new TextView(this);

        TextView sfxUp = new TextView(this);
        TextView sfxDown = new TextView(this);

        initTextViewAttributes(musicUp, "+", 95, 24);
        initTextViewAttributes(musicDown, "-", 96, 24);
        initTextViewAttributes(sfxUp, "+", 97, 24);
        initTextViewAttributes(sfxDown, "-", 98, 24);

        // The minus button sits 70 px left of the bars and 60 px above them; its height of 150
        // gives a taller tap area.
        musicDown.setX(musicVolumeView.getPosX() - 70);
        musicDown.setY(musicVolumeView.getPosY() - 60);
        musicDown.setHeight(150);

        // The plus button is placed at the bars' maximum width, offset by the same screenWidth / 6
        // left margin.
        musicUp.setX(musicVolumeView.getMaxVolumeViewWidth() + screenWidth / 6.f);
        musicUp.setY(musicVolumeView.getPosY() - 60);
        musicUp.setHeight(150);

        sfxDown.setX(sfxVolumeView.getPosX() - 70);
        sfxDown.setY(sfxVolumeView.getPosY() - 60);
        sfxDown.setHeight(150);

        sfxUp.setX(sfxVolumeView.getMaxVolumeViewWidth() + screenWidth / 6.f);
        sfxUp.setY(sfxVolumeView.getPosY() - 60);
        sfxUp.setHeight(150);

        setVolumeIncrementOnClickListener(musicUp, "MUSIC");
        setVolumeIncrementOnClickListener(sfxUp, "SFX");

        setVolumeDecrementOnClickListener(musicDown, "MUSIC");
        setVolumeDecrementOnClickListener(sfxDown, "SFX");

        layout.addView(musicUp);
        layout.addView(musicDown);
        layout.addView(sfxUp);
        layout.addView(sfxDown);
    }

    /**
     * Each bar's click sets the volume directly to that bar's own value.
     */
    private void initVolumeBar(SettingsVolumeBar volBar, String type){
        View volumeBarView = new View(this);

        setVolumeBarLayoutParameters(volBar, volumeBarView);
        setVolumeBarOnClickListener(volumeBarView, volBar.getVolumeValue(), type);

        layout.addView(volumeBarView);
    }

    /**
     * Frames an 80 x 80 box with four white 10 px strips: left and top at the corner, right at
     * cornerX + 70 and bottom at cornerY + 70. They are added after the box so they paint over it.
     */
    private void drawSelectedColorHighlight(int cornerX, int cornerY){

        for (int i = 0; i < 4; i++) {
            View currentBar = new View(this);
            currentBar.setBackgroundColor(Color.WHITE);

            int width = 0;
            int height = 0;
            int xPos = 0;
            int yPos = 0;

            switch (i){
                case 0:
                    width = 10;
                    height = 80;
                    xPos = cornerX;
                    yPos = cornerY;
                    break;
                case 1:
                    width = 10;
                    height = 80;
                    xPos = cornerX + 80 - width;
                    yPos = cornerY;
                    break;
                case 2:
                    width = 80;
                    height = 10;
                    xPos = cornerX;
                    yPos = cornerY;
                    break;
                case 3:
                    width = 80;
                    height = 10;
                    xPos = cornerX;
                    yPos = cornerY + 80 - height;
                    break;
            }

            currentBar.setX(xPos);
            currentBar.setY(yPos);

            ViewGroup.LayoutParams vParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            vParams.width = width;
            vParams.height = height;

            currentBar.setLayoutParams(vParams);

            popupLayout.addView(currentBar);
        }
    }

    /**
     * Builds a square preview in the selected color. A 290 px black outline sits 20 px up and left
     * of a 250 px body, so a 20 px frame shows on every side.
     */
    private void drawPlayerInCurrentColor(){
        View playerBody = new View(this);
        View playerOutline = new View(this);
        playerBody.setBackgroundColor(Color.parseColor(selectedColor));
        playerOutline.setBackgroundColor(Color.BLACK);

        View leftEye = new View(this);
        View rightEye = new View(this);
        leftEye.setBackgroundColor(Color.BLACK);
        rightEye.setBackgroundColor(Color.BLACK);

        ViewGroup.LayoutParams vParamsBody = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup.LayoutParams vParamsOutline = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup.LayoutParams vParamsEye = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        vParamsBody.height = 250;
        vParamsBody.width = 250;

        vParamsOutline.width = 290;
        vParamsOutline.height = 290;

        vParamsEye.width = 62;
        vParamsEye.height = 62;

        // Centres the body in the popup width: with screenWidth 1080, (1080 - 135) / 2 - 125 =
        // 347.
        int bodyX = (screenWidth - screenWidth / 8) / 2 - 125;
        int bodyY = 450;

        playerBody.setX(bodyX);
        playerBody.setY(bodyY);

        playerOutline.setX(bodyX - 20);
        playerOutline.setY(bodyY - 20);

        // Eyes are 62 px squares centred at a quarter and three quarters of the body width, at x
        // offsets 31.5 and 156.5. Both sit 62.5 px down, using the width because the body is
        // square.
        leftEye.setX(bodyX + vParamsBody.width / 4.f - vParamsEye.width / 2.f);
        rightEye.setX(bodyX + vParamsBody.width - vParamsBody.width / 4.f - vParamsEye.width / 2.f);

        leftEye.setY(bodyY + vParamsBody.width / 4.f);
        rightEye.setY(bodyY + vParamsBody.width / 4.f);

        playerBody.setLayoutParams(vParamsBody);
        playerOutline.setLayoutParams(vParamsOutline);

        leftEye.setLayoutParams(vParamsEye);
        rightEye.setLayoutParams(vParamsEye);

        // The outline is added first so the body and then the eyes paint over it.
        popupLayout.addView(playerOutline);
        popupLayout.addView(playerBody);
        popupLayout.addView(leftEye);
        popupLayout.addView(rightEye);
    }

    /**
     * Leaves without animation; the flag keeps the menu song playing into the previous screen.
     */
    private void setBackButtonOnClickListener(TextView backButton){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preventMusicStop = true;

                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Any type other than "SFX" is treated as music. After setting the volume, the activity
     * restarts with its own intent, which keeps the screenWidth extra, and the new instance reads
     * the updated volumes.
     */
    private void setVolumeBarOnClickListener(View volumeBarView, final int volume, final String type){
        volumeBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type.equals("SFX"))
                    sfxController.setSfxVolume(volume);
                else {
                    if(musicController != null)
                        musicController.setMusicVolume(volume);
                }

                // Without this, the old instance's onStop would stop the menu song during the
                // restart.
                preventMusicStop = true;

                finish();
                overridePendingTransition(0, 0);
                startActivity(getIntent());
                // Zero transitions on both the finish and the start make the restart look instant.
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Raises the volume by one step, capped at maxVolume. The screen restarts even when already at
     * the cap; for example, SFX at 10 of 10 calls nothing but still rebuilds.
     */
    private void setVolumeIncrementOnClickListener(TextView textView, final String type){
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type.equals("SFX")) {
                    if (currentSfxVolume + 1 <= maxVolume)
                        sfxController.setSfxVolume(currentSfxVolume + 1);
                }
                else {
                    if (currentMusicVolume + 1 <= maxVolume) {
                        if(musicController != null)
                            musicController.setMusicVolume(currentMusicVolume + 1);
                    }
                }

                preventMusicStop = true;

                finish();
                overridePendingTransition(0, 0);
                startActivity(getIntent());
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Lowers the volume by one step, with a floor of 0; as with the increment, the screen restarts
     * even when nothing changed.
     */
    private void setVolumeDecrementOnClickListener(TextView textView, final String type){
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type.equals("SFX")) {
                    if (currentSfxVolume - 1 >= 0)
                        sfxController.setSfxVolume(currentSfxVolume - 1);
                }
                else {
                    if (currentMusicVolume - 1 >= 0) {
                        if(musicController != null)
                            musicController.setMusicVolume(currentMusicVolume - 1);
                    }
                }

                preventMusicStop = true;

                finish();
                overridePendingTransition(0, 0);
                startActivity(getIntent());
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Shows the picker, then update fixes it at y 150 with width screenWidth - screenWidth / 8 and
     * height 900.
     */
    private void setPlayerColorOnClickListener(View view){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorPopup.showAtLocation(popupBorder, Gravity.TOP, 0, 0);
                colorPopup.update(0, 150, screenWidth - screenWidth / 8, 900);
            }
        });
    }

    /**
     * Plays a blip, then saves the selected color. commit writes synchronously, so the value is on
     * disk before the restarted instance reads "player_color" in onCreate.
     */
    private void setPopupOkOnClickListener(View view){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sfxController.playSound(SfxNames.MENU_BLIP.getValue());

                colorPopup.dismiss();
                playerColor = selectedColor;
                prefEditor.putString("player_color", selectedColor);
                prefEditor.commit();

                preventMusicStop = true;

                finish();
                overridePendingTransition(0, 0);
                startActivity(getIntent());
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * A color tap only updates playerColor and rebuilds the popup, which moves the highlight,
     * border and preview. Nothing is saved until OK, and update reapplies the popup's position and
     * size.
     */
    private void setColorOnClickListener(View view, final String color){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerColor = color;

                initColorPopup();
                colorPopup.update(0, 150, screenWidth - screenWidth / 8, 900);
            }
        });
    }

    /**
     * Starts the ads service and reacquires both service instances, since they may differ from
     * those seen in onCreate.
     */
    @Override
    protected void onResume(){
        super.onResume();

        startService(new Intent(this.getApplicationContext(), AdsController.class));
        adsController = AdsController.LocalBinder.getServiceInstance();
        musicController = MusicController.LocalBinder.getServiceInstance();

        if(layout != null) {
            if(adsController != null) {
                // The banner is removed before being added again so it never has two parents.
                if(adView != null) {
                    layout.removeView(adView);
                    layout.addView(adView);
                }
            }
        }

        // Restarts the menu song only when nothing is playing, so a restart does not interrupt the
        // current song.
        if(musicController != null) {
            if (!musicController.isPlayingSong())
                musicController.playMusic(SongNames.MAIN_MENU_1.getValue(), true, true);
        }
    }

    /**
     * The reverse of onResume: it takes the banner off the layout and stops the ads service.
     */
    @Override
    protected void onPause(){
        super.onPause();
        layout.removeView(adView);
        stopService(new Intent(this.getApplicationContext(), AdsController.class));
    }

    /**
     * Going back with the system key also keeps the menu song playing.
     */
    @Override
    public void onBackPressed(){
        preventMusicStop = true;
        super.onBackPressed();
    }

    /**
     * Stops the menu song only when the screen stops without one of its own navigations, such as
     * when the app goes to the background. Otherwise it clears the flag so a later stop behaves
     * normally.
     */
    @Override
    public void onStop(){
        super.onStop();
        if(!preventMusicStop){
            if (musicController != null)
                musicController.stopMusic(SongNames.MAIN_MENU_1.getValue());
        }
        else
            preventMusicStop = false;

    }
}
