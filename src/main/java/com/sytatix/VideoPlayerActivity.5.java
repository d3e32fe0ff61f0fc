package com.sytatix;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.annotation.RequiresApi;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.dorrodor.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valdatix.camera.adapter.ItemDetailsCamAdapter;
import com.valdatix.camera.entity.CameraPar;

import java.util.ArrayList;

/**
 * Rearranges this activity's views on each rotation without recreating it. The views are held in
 * static fields, so they must be assigned before any configuration change arrives.
 */
public class VideoPlayerActivity extends Activity implements
        ItemDetailsCamAdapter.ItemListener {
    public static RelativeLayout headerLayout, liveLayout, videoLayout, Interphonie, microlayout, mediacontrollerLayout, homeLayout, ptz_controlLayout;
    public static LinearLayout closeLayout;
    public static CoordinatorLayout coordinatorLayoutBottombar;
    public static BottomSheetBehavior behavior;
    public static ArrayList<CameraPar> myCamerasList = new ArrayList<CameraPar>();
    public static int orientation;
    public static Boolean touche;
    public static ImageButton micro, muet;
    public static FloatingActionButton myMediaFab, myPTZFab;
    public static int statusBarHeight;
    public static int indexSelectedCameraInList;
    public static String TAG = "VideoPlayerActivity";
    public static int height, width;
    private static int deviceTotalWidth, deviceTotalHeight;
    String playId;
    String landscapePtzDimension;
    RelativeLayout.LayoutParams homeLayoutParams;
    float circleDimension;
    float circleDimensionPortrait;
    float largeTabletPtzDimension;
    float moveX;
    DisplayMetrics displayMetrics;
    GridLayout fourLiveLayout;

    /**
     * Scales dp by densityDpi relative to the 160 dpi baseline. For example, 10 dp at 480 dpi
     * gives 30 px.
     */
    public static float convertDpToPixel(float dp, DisplayMetrics metrics) {
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * removeRule on RelativeLayout.LayoutParams needs API 17, which is why this method is marked
     * JELLY_BEAN_MR1; both branches below call it.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The platform requires the super call here, or it throws when the method returns.
        super.onConfigurationChanged(newConfig);

        // get device total width and height
        displayMetrics = getResources().getDisplayMetrics();
        deviceTotalWidth = displayMetrics.widthPixels;
        deviceTotalHeight = displayMetrics.heightPixels;
        Log.e("DeviceTotal", "before : DeviceTotalWidth = " + deviceTotalWidth + "\tDeviceTotalHeight = " + deviceTotalHeight);
        // keep the smaller side as the width
        if (deviceTotalHeight < deviceTotalWidth) {
            deviceTotalWidth = displayMetrics.heightPixels;
            deviceTotalHeight = displayMetrics.widthPixels;
            Log.e("DeviceTotal", "After : DeviceTotalWidth = " + deviceTotalWidth + "\tDeviceTotalHeight = " + deviceTotalHeight);
        }

        Log.e("onConfigurationChanged", "myCamerasList ==" + myCamerasList.size());
        Log.e("onConfigurationChanged", "onConfigurationChanged::yes 111");

        // A fresh DisplayMetrics from the default display replaces the resource metrics. From here
        // on, width, height and the final homeLayout size all come from this object.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // These params are captured now but only applied at the end, after both branches have run.
        homeLayoutParams = (RelativeLayout.LayoutParams) homeLayout
                .getLayoutParams();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        Log.e("Width=====", "width " + width);
        Log.e("Height=====", "height" + height);
        Log.e("oneCam",
                "::::::::::::::::::::::::::::::::::::::::::::::::::::");
        Log.e("oneCam", "metrics.widthPixels::" + displayMetrics.widthPixels);
        Log.e("oneCam", "metrics.heightPixels::" + displayMetrics.heightPixels);
        float ratio1 = (float) displayMetrics.widthPixels / width;
        Log.e("ratio1", "ratio1:" + ratio1);
        float ratio2 = (float) displayMetrics.heightPixels / height;
        if (ratio1 > ratio2) {
            // height
            height = displayMetrics.heightPixels;
            width = (int) (width * ratio2);
        } else {
            // width
            width = displayMetrics.widthPixels;
            height = (int) (height * ratio1);
        }
        Log.e("oneCam", " height==" + height);
        Log.e("oneCam", " width==" + width);

        // The orientation comes from the current resources configuration, not from newConfig. It
        // is stored in a static so other code can read it.
        orientation = getResources().getConfiguration().orientation;
        Log.e(TAG, "orientation:" + orientation);

        RelativeLayout move_controlLayout = findViewById(R.id.move_controlLayout);

        // Checks the orientation of the screen
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e(TAG, "Phone_LANDSCAPE");
            Log.e(TAG, "isTablet======" + isTablet(VideoPlayerActivity.this));
            // On tablets, a height of 600 px or less picks moveX as the control size. Phones
            // always fall through to circleDimensionPortrait.
            if ((isTablet(VideoPlayerActivity.this)) && (height <= 600)) {
                Log.e("checkDimensionPaysage", "height<=600===" + height);
                landscapePtzDimension = String.valueOf(moveX);
            } else if ((isTablet(VideoPlayerActivity.this)) && (height == 736) && (width == 1280)) {
                Log.e("checkDimensionPaysage", "height=1216===" + width);
                landscapePtzDimension = String.valueOf(largeTabletPtzDimension);
            } else if ((isTablet(VideoPlayerActivity.this)) && (height > 600)) {
                Log.e("checkDimensionPaysage", "height>=600===" + height);
                landscapePtzDimension = String.valueOf(circleDimension);
            } else {
                Log.e("checkDimensionPaysage", "height--phone===" + height);
                // telephone
                landscapePtzDimension = String.valueOf(circleDimensionPortrait);
            }

            Log.e(TAG, "ptz_dimension" + landscapePtzDimension);
            // The chosen float goes through a String and a double before intValue truncates it
            // toward zero. For example, 350.7 px becomes a 350 px square.
            double double_ptz_dimension = Double.parseDouble(landscapePtzDimension);
            Log.e(TAG, "double_ptz_dimension" + double_ptz_dimension);

            Double new_double_ptz_dimension = new Double(double_ptz_dimension);
            Log.e(TAG, "new_double_ptz_dimension" + double_ptz_dimension);

            int int_ptz_dimension = new_double_ptz_dimension.intValue();
            Log.e(TAG, "int = " + int_ptz_dimension);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) move_controlLayout.getLayoutParams();
            layoutParams.width = int_ptz_dimension;
            layoutParams.height = int_ptz_dimension;
            move_controlLayout.setLayoutParams(layoutParams);

            Log.e("zoom", " from landscape");

            // An empty list skips every per-camera control update. Otherwise
            // indexSelectedCameraInList must be a valid index into myCamerasList, and its status
            // and PTZ strings must be non-null.
            if (myCamerasList.size() != 0) {
                Log.e("myCamerasList", " from paysage");
                // A status of "1" (case-insensitive) counts as unlocked. Even then, the mute and
                // micro buttons are only enabled when PTZ is also "1".
                if (myCamerasList.get(indexSelectedCameraInList).getCameraStatus().equalsIgnoreCase("1")) {//afficher les controllers si chaine est déverrouille
                    Log.e("status==1", " from landscape");
                    if (myCamerasList.get(indexSelectedCameraInList).getCameraPTZEnable().equalsIgnoreCase("1")) { //si ptz Enabled
                        myPTZFab.setVisibility(View.VISIBLE);

                        muet.setEnabled(true);
                        muet.setAlpha(1);
                        muet.setClickable(true);
                        micro.setEnabled(true);
                        micro.setAlpha(1);
                        micro.setClickable(true);

                        muet.setEnabled(true);
                        muet.setAlpha(1);
                        muet.setClickable(true);
                        micro.setEnabled(true);
                        micro.setAlpha(1);
                        micro.setClickable(true);
                    } else {
                        myPTZFab.setVisibility(View.GONE);
                        muet.setEnabled(false);
                        muet.setAlpha((float) 0.5);
                        muet.setClickable(false);
                        micro.setEnabled(false);
                        micro.setAlpha((float) 0.5);
                        micro.setClickable(false);
                    }
                } else {//verrouilé
                    // For a locked camera, PTZ visibility still follows the PTZ flag, but audio
                    // controls are always disabled and dimmed to half alpha.
                    if (myCamerasList.get(indexSelectedCameraInList).getCameraPTZEnable().equalsIgnoreCase("1")) { //si ptz Enabled
                        myPTZFab.setVisibility(View.VISIBLE);
                    } else {
                        myPTZFab.setVisibility(View.GONE);
                    }
                    Log.e("status==0", " from landscape");
                    muet.setEnabled(false);
                    muet.setAlpha((float) 0.5);
                    muet.setClickable(false);
                    micro.setEnabled(false);
                    micro.setAlpha((float) 0.5);
                    micro.setClickable(false);
                }
            }

            myMediaFab.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.GONE);
            ptz_controlLayout.setVisibility(View.GONE);
            mediacontrollerLayout.setVisibility(View.GONE);
            microlayout.setVisibility(View.GONE);
            Interphonie.setVisibility(View.GONE);
            // INVISIBLE keeps the bottom bar's space in the layout, while the other panels above
            // are GONE. The sheet is also collapsed, so it doesn't stay open in landscape.
            coordinatorLayoutBottombar.setVisibility(View.INVISIBLE);
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

            // live and video (paly) change width and height
            RelativeLayout.LayoutParams liveLayoutParams = (RelativeLayout.LayoutParams) liveLayout
                    .getLayoutParams();
            // The live view takes the full computed width and height with zero margins.
            liveLayoutParams.width = width;
            liveLayoutParams.height = height;
            // change margin
            liveLayoutParams.setMargins(0, 0, 0, 0);
            liveLayout.setLayoutParams(liveLayoutParams);

            // fourLive change width and height
            RelativeLayout.LayoutParams fourliveLayoutParams = (RelativeLayout.LayoutParams) fourLiveLayout
                    .getLayoutParams();
            fourliveLayoutParams.width = width;
            fourliveLayoutParams.height = height;
            // change margin
            fourliveLayoutParams.setMargins(0, 0, 0, 0);
            fourLiveLayout.setLayoutParams(fourliveLayoutParams);

            Log.e("oneCam", " fourLive.getWidth()==" + fourLiveLayout.getWidth());
            Log.e("oneCam", " fourLive.getHeight()==" + fourLiveLayout.getHeight());
            Log.e("oneCam", " statusBarHeight==" + statusBarHeight);
            Log.e("oneCam", " (height-statusBarHeight)==" + (height - statusBarHeight));
            if (Build.VERSION.SDK_INT < 26) {
                Log.e(TAG, "API<23");
            }

            RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) videoLayout
                    .getLayoutParams();
            videoLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            videoLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            // Dropping BELOW lets the video fill the parent in landscape. The portrait branch puts
            // it back under fourliveLayout.
            videoLayoutParams.removeRule(RelativeLayout.BELOW);
            videoLayout.setLayoutParams(videoLayoutParams);

            RelativeLayout.LayoutParams ptz_controlLayoutParams = (RelativeLayout.LayoutParams) ptz_controlLayout.getLayoutParams();
            ptz_controlLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            ptz_controlLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            // Layout params persist across rotations, so rules added here stay until the portrait
            // branch removes them. Any rule added in one branch has to be undone in the other.
            ptz_controlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ptz_controlLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ptz_controlLayoutParams.bottomMargin = (int) convertDpToPixel(10, displayMetrics);
            ptz_controlLayout.setLayoutParams(ptz_controlLayoutParams);

            RelativeLayout.LayoutParams InterphonieLayoutParams = (RelativeLayout.LayoutParams) Interphonie.getLayoutParams();
            InterphonieLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            InterphonieLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            InterphonieLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            InterphonieLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            InterphonieLayoutParams.bottomMargin = (int) convertDpToPixel(10, displayMetrics);
            Interphonie.setLayoutParams(InterphonieLayoutParams);

            RelativeLayout.LayoutParams mediacontrollerLayoutParams = (RelativeLayout.LayoutParams) mediacontrollerLayout.getLayoutParams();
            // The controller takes 95% of the width with integer math, so 1920 gives 1824. The
            // left and right margins of 100 dp each are applied on top of that.
            mediacontrollerLayoutParams.width = width * 95 / 100;
            mediacontrollerLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            mediacontrollerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mediacontrollerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mediacontrollerLayoutParams.bottomMargin = (int) convertDpToPixel(20, displayMetrics);
            mediacontrollerLayoutParams.leftMargin = (int) convertDpToPixel(100, displayMetrics);
            mediacontrollerLayoutParams.rightMargin = (int) convertDpToPixel(100, displayMetrics);
            mediacontrollerLayout.setLayoutParams(mediacontrollerLayoutParams);
        } else {

            if ((isTablet(VideoPlayerActivity.this)) && (width <= 600)) {
                Log.e("checkDimensionPortrait", "width<=600===" + width);
                playId = String.valueOf(moveX);
            } else if ((isTablet(VideoPlayerActivity.this)) && (width == 800) && (height == 1216)) {
                Log.e("checkDimensionPortrait", "height=1216===" + width);
                playId = String.valueOf(largeTabletPtzDimension);
            } else if ((isTablet(VideoPlayerActivity.this)) && (width > 600)) {
                Log.e("checkDimensionPortrait", "width>=600===" + width);
                playId = String.valueOf(circleDimension);
            } else {
                Log.e("checkDimensionPortrait", "width--phone===" + width);
                // telephone
                playId = String.valueOf(circleDimensionPortrait);
            }

            Log.e(TAG, "ptz_dimension1= " + playId);
            double double_ptz_dimension = Double.parseDouble(playId);
            Log.e(TAG, "double_ptz_dimension" + double_ptz_dimension);

            Double new_double_ptz_dimension = new Double(double_ptz_dimension);
            Log.e(TAG, "new_double_ptz_dimension" + double_ptz_dimension);

            int int_ptz_dimension = new_double_ptz_dimension.intValue();
            Log.e(TAG, "int = " + int_ptz_dimension);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) move_controlLayout.getLayoutParams();
            layoutParams.width = int_ptz_dimension;
            layoutParams.height = int_ptz_dimension;
            move_controlLayout.setLayoutParams(layoutParams);

            Log.e("zoom", " from portrait");

            // In portrait the PTZ fab is always hidden. The PTZ layout panel takes its place, and
            // it is hidden again after the camera checks below.
            myPTZFab.setVisibility(View.GONE);
            microlayout.setVisibility(View.VISIBLE);
            micro.setImageResource(R.drawable.micro2);
            // Rotating to portrait resets the micro icon and touche to false, whatever state they
            // were in before.
            touche = false;

            if (myCamerasList.size() != 0) {
                Log.e("myCamerasList", " from portrait");
                // The portrait rules match landscape. Unlocked with PTZ enabled shows the PTZ
                // panel and enables audio. Any other case disables audio and hides the Interphonie
                // panel.
                if (myCamerasList.get(indexSelectedCameraInList).getCameraStatus().equalsIgnoreCase("1")) {//afficher les controllers si chaine est déverrouille
                    Log.e("status==1", " from portrait");
                    if (myCamerasList.get(indexSelectedCameraInList).getCameraPTZEnable().equalsIgnoreCase("1")) { //si ptz Enabled
                        ptz_controlLayout.setVisibility(View.VISIBLE);
                        Interphonie.setVisibility(View.GONE);
                        muet.setEnabled(true);
                        muet.setAlpha(1);
                        muet.setClickable(true);
                        micro.setEnabled(true);
                        micro.setAlpha(1);
                        micro.setClickable(true);

                        muet.setEnabled(true);
                        muet.setAlpha(1);
                        muet.setClickable(true);
                        micro.setEnabled(true);
                        micro.setAlpha(1);
                        micro.setClickable(true);
                    } else {
                        ptz_controlLayout.setVisibility(View.GONE);
                        // closeLayout is only hidden on this path, for an unlocked camera without
                        // PTZ.
                        closeLayout.setVisibility(View.GONE);
                        Interphonie.setVisibility(View.GONE);
                        muet.setEnabled(false);
                        muet.setAlpha((float) 0.5);
                        muet.setClickable(false);
                        micro.setEnabled(false);
                        micro.setAlpha((float) 0.5);
                        micro.setClickable(false);
                    }
                } else {//verrouilé
                    Log.e("status==0", " from portrait");
                    if (myCamerasList.get(indexSelectedCameraInList).getCameraPTZEnable().equalsIgnoreCase("1")) { //si ptz Enabled
                        ptz_controlLayout.setVisibility(View.VISIBLE);
                    } else {
                        ptz_controlLayout.setVisibility(View.GONE);
                    }
                    Interphonie.setVisibility(View.GONE);
                    muet.setEnabled(false);
                    muet.setAlpha((float) 0.5);
                    muet.setClickable(false);
                    micro.setEnabled(false);
                    micro.setAlpha((float) 0.5);
                    micro.setClickable(false);
                }
            }
            myPTZFab.setVisibility(View.GONE);
            myMediaFab.setVisibility(View.GONE);
            headerLayout.setVisibility(View.VISIBLE);
            mediacontrollerLayout.setVisibility(View.VISIBLE);
            coordinatorLayoutBottombar.setVisibility(View.VISIBLE);

            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
            // This cast requires the fab's parent to be a CoordinatorLayout. Anchoring the fab to
            // the bar keeps it attached to the bottom bar in portrait.
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
            lp.setAnchorId(R.id.bar);
            fab.setLayoutParams(lp);


            // live and video (paly) change width and height
            RelativeLayout.LayoutParams liveLayoutParams = (RelativeLayout.LayoutParams) liveLayout
                    .getLayoutParams();
            liveLayoutParams.width = width;
            liveLayoutParams.height = height;
            // change margin
            liveLayoutParams.setMargins(0, 0, 0, 0);
            liveLayout.setLayoutParams(liveLayoutParams);

            // fourLive change width and height
            RelativeLayout.LayoutParams fourliveLayoutParams = (RelativeLayout.LayoutParams) fourLiveLayout
                    .getLayoutParams();
            // Portrait sizing uses the shorter device side from the swap above, not the width
            // computed from the window metrics.
            fourliveLayoutParams.width = deviceTotalWidth;
            Log.e("Tablet", "DeviceTotalWidth==" + deviceTotalWidth);
            if (isTablet(VideoPlayerActivity.this)) {
                // Tablets get 48% of the height left after the status bar, using integer math. For
                // example, (1920 - 72) * 48 / 100 = 887 px.
                fourliveLayoutParams.height = (deviceTotalHeight
                        - statusBarHeight) * 48 / 100;
                Log.e("Tablet", " height==" + fourliveLayoutParams.height);
            } else {
                // Phones get 31.04% of the same height, truncated. For example, 1848 * 31.04 / 100
                // = 573.6, which becomes 573 px.
                fourliveLayoutParams.height = (int) ((deviceTotalHeight - statusBarHeight) * 31.04 / 100);
            }
            // change margin
            fourliveLayoutParams.setMargins(0, 0, 0, 0);
            fourLiveLayout.setLayoutParams(fourliveLayoutParams);

            Log.e("oneCam", " fourLive.getWidth()==" + fourLiveLayout.getWidth());
            Log.e("oneCam", " fourLive.getHeight()==" + fourLiveLayout.getHeight());

            int sdk = Build.VERSION.SDK_INT;
            RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) videoLayout
                    .getLayoutParams();
            videoLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            videoLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            // In portrait the video sits under the four-live grid instead of filling the screen.
            videoLayoutParams.addRule(RelativeLayout.BELOW, R.id.fourliveLayout);
            videoLayoutParams.setMargins(0, 0, 0, 0);
            videoLayout.setLayoutParams(videoLayoutParams);


            RelativeLayout.LayoutParams ptz_controlLayoutParams = (RelativeLayout.LayoutParams) ptz_controlLayout.getLayoutParams();
            ptz_controlLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            ptz_controlLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            // The landscape bottom-center rules are removed before the ABOVE/BELOW rules are
            // added. Otherwise both sets would apply to the panel.
            ptz_controlLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ptz_controlLayoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            ptz_controlLayoutParams.addRule(RelativeLayout.ABOVE, R.id.img_help);
            ptz_controlLayoutParams.addRule(RelativeLayout.BELOW, R.id.controller_layout);
            if (isTablet(VideoPlayerActivity.this)) {
                Log.e("landscape", "isTablet");
                // This top margin is in raw pixels, not dp, so its visual size varies with
                // density. The same holds for the 12 px and 2 px margins below.
                ptz_controlLayoutParams.setMargins(0, 40, 0, 0);
            } else {
                ptz_controlLayoutParams.setMargins(0, 0, 0, 0);
            }
            ptz_controlLayout.setLayoutParams(ptz_controlLayoutParams);

            RelativeLayout.LayoutParams InterphonieLayoutParams = (RelativeLayout.LayoutParams) Interphonie.getLayoutParams();
            InterphonieLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            InterphonieLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            InterphonieLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            InterphonieLayoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            InterphonieLayoutParams.addRule(RelativeLayout.ABOVE, R.id.img_help);
            InterphonieLayoutParams.addRule(RelativeLayout.BELOW, R.id.controller_layout);
            if (isTablet(VideoPlayerActivity.this)) {
                InterphonieLayoutParams.setMargins(0, 12, 0, 0);
            } else {
                InterphonieLayoutParams.setMargins(0, 0, 0, 0);
            }
            Interphonie.setLayoutParams(InterphonieLayoutParams);


            RelativeLayout.LayoutParams mediacontrollerLayoutParams = (RelativeLayout.LayoutParams) mediacontrollerLayout.getLayoutParams();
            mediacontrollerLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            mediacontrollerLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            mediacontrollerLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mediacontrollerLayoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            mediacontrollerLayoutParams.setMargins(2, 0, 2, 0);
            mediacontrollerLayout.setLayoutParams(mediacontrollerLayoutParams);


        }

        // homeLayout always ends up the size of the display metrics read above, in either
        // orientation.
        homeLayoutParams.width = displayMetrics.widthPixels;
        homeLayoutParams.height = displayMetrics.heightPixels;
        homeLayout.setLayoutParams(homeLayoutParams);
    }


}
