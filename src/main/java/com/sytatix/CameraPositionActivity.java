/*
 * Shows one camera's live video so the user can steer its pan-tilt head with four direction
 * buttons and store the current view as its home position. onCreate picks a layout by real screen
 * height and tablet size and sizes the controls, then requests the camera's settings. The settings
 * callback builds the play-session URL, starts the hourglass, disables the controls and calls
 * openLive, and only after that attaches the button listeners. openLive opens the play session,
 * starts the stream in the first AC_DISPLAY slot, schedules keep-alive requests on the shared
 * static handler and re-enables the controls on the stream's first live-status change. Back,
 * cancel, onPause and onStop all reset the displays, clear the handler, close any opened play
 * session and finish the activity.
 */
package com.sytatix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrodor.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valdatix.camera.constants.Constant;
import com.valdatix.camera.data.manager.SessionManager;
import com.valdatix.camera.entity.CameraPar;
import com.valdatix.camera.requests.CameraGetSettingsSNRequestServer;
import com.valdatix.camera.requests.MutliCamSessionRequestServer;
import com.valdatix.camera.requests.PTZCommandRequestServer;
import com.valdatix.camera.requests.SessionRequestsServer;
import com.valdatix.camera.utils.ConnectionDetector;
import com.valdatix.camera.view.ZoomLayout;

import video.test.com.ac_player.AC_DISPLAY;
import video.test.com.entity.StatusLiveVariable;

/**
 * Most views and much of the state are static so the static session helpers and the many anonymous
 * listeners can reach them; each new instance overwrites them in onCreate.
 */
public class CameraPositionActivity extends Activity {
    /**
     * Holds the video TextureView and the hourglass; the home-preset result resets its zoom.
     */
    static ZoomLayout zoomLayout;
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Full display height in pixels from getRealMetrics, system bars included; it picks the layout
     * file and the PTZ margins. Being static, on API levels below 16 it keeps whatever an earlier
     * instance stored, or 0 if none did.
     */
    public static int realHeight;
    /**
     * Orientation read in onCreate and onConfigurationChanged to choose between the landscape and
     * portrait arrangements.
     */
    public static int orientation;
    public static int navigationBarHeight;
    public static int statusBarHeight;
    /**
     * Four player slots; openLive fills only slot 0, while every teardown path loops over all four
     * and resets each non-null one.
     */
    public static AC_DISPLAY[] acDisplay = new AC_DISPLAY[4];
    /**
     * Layout size in pixels, recomputed by affihcier_mode_paysage and onConfigurationChanged and
     * applied to liveLayout and fourLiveLayout.
     */
    public static int width;
    public static int height;
    /**
     * Filled from the player in openLive; nothing in this class reads it afterwards.
     */
    static int maxVideoInstance = 0;
    public static RelativeLayout liveLayout, homeLayout, videoLayout, headerLayout, messageLayout, ptz_controlLayout;
    public static LinearLayout panoramicLayout;
    public static Button backBtn, yesBtn, cancelBtn, autresBtn;
    public static TextureView texture11;
    public static FrameLayout fl11;
    public static ImageButton addbtn11, leftTime1, delete_btn;
    /**
     * Context for the static keepPlaySessionTask and closePlaySessionTask, which have no instance
     * of their own.
     */
    public static Activity mActivity;
    public static TextView text11;
    /**
     * Built in the settings callback from baseUrl, the session id and the camera; playSessionUrl
     * is what openLive executes.
     */
    public static String playSessionUrl, getCameraGetSettingsUrl;
    public static SessionManager mSession;
    /**
     * Created in the settings callback and handed to the session-open request; openLive dismisses
     * it if it is showing, on success or on failure.
     */
    public static ProgressDialog m_dialog;
    public static String TAG = "CameraPositionActivity";
    GridLayout fourLiveLayout;
    ConnectionDetector connectionDetector;
    Boolean internetConnected = false;
    /**
     * Margin of 3 dp converted to pixels, put around zoomLayout once video starts; at density 2.0
     * it is 6 px.
     */
    public static int margin_tv;
    /**
     * Runs the keep-alive loop. Teardown clears it with removeCallbacksAndMessages(null), and that
     * is what stops the loop.
     */
    private static Handler handler = new Handler();
    /**
     * Overwritten by each keepPlaySessionTask call; it reposts itself on handler every period.
     */
    private static Runnable keepSessionRunnable = null;
    /**
     * Play session id, set by openLive only after a successful open. While it is null, teardown
     * sends no close request.
     */
    private String sessionPlayId = null;
    private static long touchStartTime;
    /**
     * Shared by all four direction buttons: set when a move command goes out and cleared on
     * ACTION_UP, so one press sends one move command and one stop.
     */
    public static boolean longClicked = false;
    /**
     * Environment name from the launching intent's bundle; it picks baseUrl.
     */
    public static String currentEnvironement = "";
    /**
     * Root for every request URL built here, chosen in onCreate from currentEnvironement.
     */
    public static String baseUrl = "";
    ImageButton homeButton;
    private String cameraSerialNumber;
    DisplayMetrics metrics;
    RelativeLayout.LayoutParams RealHomeLayoutParams;
    LinearLayout parentPaysageLayout;
    LinearLayout messagePaysage;
    Button yesPaysage;
    Button cancelPaysage;
    FloatingActionButton ptzFab;
    /**
     * Side of the square PTZ controller on tablets, in pixels: 200 dp or 240 dp depending on
     * realHeight.
     */
    float ptz_dimension;
    private ImageButton moveUpButton;
    private ImageButton moveLeftButton;
    private ImageButton moveRightButton;
    private ImageButton moveDownButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // getRealMetrics gives the whole display including system bars, unlike the resource
        // metrics read further down.
        DisplayMetrics realMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            display.getRealMetrics(realMetrics);
            realHeight = realMetrics.heightPixels;

        }
        // Layout choice: a tablet or realHeight above 1280 gets the main layout; otherwise 800 or
        // less gets the smaller one and anything in between the sw one. Tracing 1920 gives main,
        // 800 gives smaller, 1280 gives sw.
        if (realHeight > 1280 || isTablet(this)) {
            setContentView(R.layout.position_camera_layout);
        } else {
            if (realHeight <= 800) {
                Log.e(TAG, "smaller");
                setContentView(R.layout.position_camera_layout_smaller);

            } else setContentView(R.layout.position_camera_layout_sw);

        }


        // Stored before any static helper or listener can run, since they use it as their Context.
        mActivity = this;
        // get ui ref of the buttons
        backBtn = (Button) findViewById(R.id.back_btn);
        yesBtn = (Button) findViewById(R.id.yes_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        mSession = new SessionManager(mActivity);
        addbtn11 = (ImageButton) findViewById(R.id.addbtn11);
        ptzFab = (FloatingActionButton) findViewById(R.id.ptz_fab);
        yesPaysage = (Button) findViewById(R.id.yes_paysage_btn);
        cancelPaysage = (Button) findViewById(R.id.cancel_paysage_btn);

        // Replaces the main thread's StrictMode policy with one that permits all operations, so
        // StrictMode flags nothing on this thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Resources resources = getResources();
        // 3 dp in pixels at this screen's density; at 480 dpi, a density of 3.0, it is 9 px.
        margin_tv = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, resources.getDisplayMetrics());
        Intent i = getIntent();
        Bundle bundle = i.getBundleExtra("bundle");
        // The bundle under key "bundle" carries the camera serial number used in the settings URL
        // and the environment name.
        if (bundle != null) {
            cameraSerialNumber = bundle.getString("cameraSerialNumber");
            currentEnvironement = bundle.getString("currentEnvironement");
        }

        //set base url environment
        if (currentEnvironement.equalsIgnoreCase("PROD")) {
            // PROD and PREPROD each select their own service root; any other value leaves the
            // static baseUrl as it was.
            baseUrl = "https://api.videoservice.example/ServiceApi/";
        } else if (currentEnvironement.equalsIgnoreCase("PREPROD")) {
            baseUrl = "https://api-prod1.videoservice.example/ServiceApi/";
        }

        // Landscape overlay holding the save and cancel buttons; the floating PTZ button shows and
        // hides it in landscape.
        parentPaysageLayout = (LinearLayout) findViewById(R.id.ll_paysage_parent);
        messagePaysage = (LinearLayout) findViewById(R.id.ll_paysage_message);

        liveLayout = (RelativeLayout) findViewById(R.id.liveLayout);
        homeLayout = (RelativeLayout) findViewById(R.id.home_layout);
        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        panoramicLayout = (LinearLayout) findViewById(R.id.panoramic_layout);
        ptz_controlLayout = (RelativeLayout) findViewById(R.id.ptzcontroller_layout);
        headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
        messageLayout = (RelativeLayout) findViewById(R.id.message_layout);
        fl11 = (FrameLayout) findViewById(R.id.fl11);
        zoomLayout = (ZoomLayout) findViewById(R.id.tv11);
        autresBtn = (Button) findViewById(R.id.autres_btn);
        homeButton = (ImageButton) findViewById(R.id.home_ptz);
        moveLeftButton = (ImageButton) findViewById(R.id.move_left);
        moveUpButton = (ImageButton) findViewById(R.id.move_up);
        moveRightButton = (ImageButton) findViewById(R.id.move_right);
        moveDownButton = (ImageButton) findViewById(R.id.move_down);
        // Built in code rather than from the layout; openLive adds it to zoomLayout and hands it
        // to the player.
        texture11 = new TextureView(mActivity);

        // Hourglass view; animate() places and spins it, and openLive hides it once video arrives
        // or opening fails.
        leftTime1 = new ImageButton(mActivity);
        // Keeps the screen on while the live view is up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        text11 = (TextView) findViewById(R.id.text11);
        fourLiveLayout = (GridLayout) findViewById(R.id.fourliveLayout);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // The status bar height comes from the system "status_bar_height" dimension; if that id is
        // missing the static value stays as it was.
        int statusid = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusid > 0) {
            statusBarHeight = mActivity.getResources().getDimensionPixelSize(statusid);

        }

        // Same lookup for the navigation bar height, stored for the static field only.
        int navigatonid = mActivity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (navigatonid > 0) {

            navigationBarHeight = mActivity.getResources().getDimensionPixelSize(navigatonid);
        }

        // Gives the four-view grid the full screen width and a fixed share of the height under the
        // status bar.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fourLiveLayout.getLayoutParams();
        // Changes the height and width to the specified *pixels*
        params.width = screenWidth;
        // Height is 31.04 percent of the height below the status bar: with 1920 px and a 72 px
        // bar, (1920 - 72) * 31.04 / 100 = 573.6, truncated to 573 px.
        params.height = (int) (((screenHeight - statusBarHeight) * 31.04) / 100);
        params.setMargins(0, 0, 0, 0);
        fourLiveLayout.setLayoutParams(params);

        // Tablet-only sizing of the PTZ controller, then a forced landscape arrangement.
        if (isTablet(this)) {
            Log.e(TAG, "realHeight<==800" + realHeight);
            // A realHeight of 600 or less gets the 200 dp controller, anything else 240 dp; at
            // density 1.5, 240 dp is 360 px.
            if (realHeight <= 600) {
                Log.e(TAG, "realHeight<==600");
                ptz_dimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
            } else
                ptz_dimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, getResources().getDisplayMetrics());

            RelativeLayout movecontroller_layout = (RelativeLayout) findViewById(R.id.move_controlLayout);
            // The float goes through its String form and back to a double before the int cast,
            // which drops the fraction, so 360.75 becomes 360.
            String sttr = String.valueOf(ptz_dimension);
            Log.e(TAG, "ptz_dimension" + sttr);
            double d = Double.parseDouble(sttr);
            Log.e(TAG, "double_ptz_dimension" + d);
            Log.e(TAG, "new_double_ptz_dimension" + d);
            int dim = (int) d;
            // The cast needs the controller's parent in the tablet layout to be a LinearLayout, or
            // it throws ClassCastException.
            LinearLayout.LayoutParams movecontroller_layoutParams = (LinearLayout.LayoutParams) movecontroller_layout.getLayoutParams();
            movecontroller_layoutParams.width = dim;
            movecontroller_layoutParams.height = dim;
            movecontroller_layout.setLayoutParams(movecontroller_layoutParams);

            float max_dimension_home = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());

            float min_dimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, resources.getDisplayMetrics());


            float max_dimension_controller = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, resources.getDisplayMetrics());


            float min_dimension_controller = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, resources.getDisplayMetrics());


            // Home button becomes a 96 dp square; at density 2.0 that is 192 by 192 px.
            RelativeLayout.LayoutParams home_layoutParams = (RelativeLayout.LayoutParams) homeButton.getLayoutParams();
            home_layoutParams.height = (int) max_dimension_controller;
            home_layoutParams.width = (int) max_dimension_controller;
            homeButton.setLayoutParams(home_layoutParams);

            // Tablets get the normal-size floating button with the tablet icon; the next block
            // replaces the icon with the green variant.
            ptzFab.setSize(FloatingActionButton.SIZE_NORMAL);
            ptzFab.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_tablet_ptz_new));


            // Left and right buttons are 72 dp wide and 96 dp tall, so at density 2.0 they measure
            // 144 by 192 px.
            RelativeLayout.LayoutParams move_down_layoutParams = (RelativeLayout.LayoutParams) moveLeftButton.getLayoutParams();
            move_down_layoutParams.height = (int) max_dimension_controller;
            move_down_layoutParams.width = (int) min_dimension_controller;
            moveLeftButton.setLayoutParams(move_down_layoutParams);

            RelativeLayout.LayoutParams move_right_layoutParams = (RelativeLayout.LayoutParams) moveRightButton.getLayoutParams();
            move_right_layoutParams.height = (int) max_dimension_controller;
            move_right_layoutParams.width = (int) min_dimension_controller;
            moveRightButton.setLayoutParams(move_right_layoutParams);


            // Up and down buttons swap those sides: 96 dp wide and 72 dp tall.
            RelativeLayout.LayoutParams bottom_layoutParams = (RelativeLayout.LayoutParams) moveDownButton.getLayoutParams();
            bottom_layoutParams.width = (int) max_dimension_controller;
            bottom_layoutParams.height = (int) min_dimension_controller;
            moveDownButton.setLayoutParams(bottom_layoutParams);

            RelativeLayout.LayoutParams top_layoutParams = (RelativeLayout.LayoutParams) moveUpButton.getLayoutParams();
            top_layoutParams.width = (int) max_dimension_controller;
            top_layoutParams.height = (int) min_dimension_controller;
            moveUpButton.setLayoutParams(top_layoutParams);

            // Requests landscape. The configuration read right after may still hold the current
            // orientation, so the block below runs only if the device is already landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Log.e("zoom", " from landscape");
                messageLayout.setVisibility(View.GONE);
                headerLayout.setVisibility(View.GONE);
                ptz_controlLayout.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) liveLayout.getLayoutParams();
                // Changes the height and width to the specified *pixels*
                p.width = width;
                p.height = height;
                p.setMargins(0, 0, 0, 0);
                liveLayout.setLayoutParams(p);
                //for live 4
                RelativeLayout.LayoutParams fourLiveParams = (RelativeLayout.LayoutParams) fourLiveLayout.getLayoutParams();
                fourLiveParams.width = width;
                fourLiveParams.height = height;
                fourLiveParams.setMargins(0, 0, 0, 0);
                fourLiveLayout.setLayoutParams(fourLiveParams);

                // *  ------------------------    videoLayout
                RelativeLayout.LayoutParams Vp = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
                // Changes the height and width to the specified *pixels*
                Vp.width = LayoutParams.MATCH_PARENT;
                Vp.height = LayoutParams.MATCH_PARENT;
                Vp.removeRule(RelativeLayout.BELOW);

                videoLayout.setLayoutParams(Vp);

                messagePaysage.setVisibility(View.VISIBLE);
                // setBackgroundResource swaps in a drawable background, replacing the color set on
                // the line before.
                parentPaysageLayout.setBackgroundColor(Color.parseColor("#50000000"));
                parentPaysageLayout.setBackgroundResource(R.drawable.bg_message_surveillance);
                // The overlay starts hidden; the floating button reveals it.
                parentPaysageLayout.setVisibility(View.GONE);
                panoramicLayout.setVisibility(View.GONE);
                ptzFab.setVisibility(View.VISIBLE);

                ////  ----------------------------  PTZcontroller_layout
                RelativeLayout.LayoutParams Ptz = (RelativeLayout.LayoutParams) ptz_controlLayout.getLayoutParams();
                Ptz.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                Ptz.leftMargin = (int) convertDpToPixel(160, displayMetrics);
                Ptz.rightMargin = (int) convertDpToPixel(100, displayMetrics);
                ptz_controlLayout.setLayoutParams(Ptz);
            }
            // Runs on every tablet, whatever orientation was read above, and applies the landscape
            // arrangement with freshly computed sizes.
            affihcier_mode_paysage();

        } else {
            // Phones get the mini floating button and let the system choose the orientation.
            ptzFab.setSize(FloatingActionButton.SIZE_MINI);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);


        }


        // Initial look is a white tint with the green icon, or its tablet variant.
        ptzFab.setBackgroundTintList(getResources().getColorStateList(R.color.white));
        ptzFab.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_ptz_new_green));
        if (isTablet(this)) {
            ptzFab.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_tablet_ptz_new_green));
        }
        // Toggles the landscape overlay: showing it turns the button green with the plain icon,
        // hiding it turns the button gray with the green icon.
        ptzFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parentPaysageLayout.getVisibility() == View.GONE) {
                    parentPaysageLayout.setVisibility(View.VISIBLE);
                    ptzFab.setBackgroundTintList(getResources().getColorStateList(R.color.greenP24));
                    ptzFab.setImageDrawable(getResources().getDrawable(R.drawable.icon_ptz_new));
                    if (isTablet(CameraPositionActivity.this)) {
                        ptzFab.setImageDrawable(getResources().getDrawable(R.drawable.icon_tablet_ptz_new));
                    }
                } else {
                    parentPaysageLayout.setVisibility(View.GONE);
                    ptzFab.setBackgroundTintList(getResources().getColorStateList(R.color.grayP24));
                    ptzFab.setImageDrawable(getResources().getDrawable(R.drawable.icon_ptz_new_green));
                    if (isTablet(CameraPositionActivity.this)) {
                        ptzFab.setImageDrawable(getResources().getDrawable(R.drawable.icon_tablet_ptz_new_green));
                    }
                }
            }
        });

        // internetConnected is stored from one detector, but the branch below uses the result of a
        // second one.
        connectionDetector = new ConnectionDetector(getApplicationContext());
        internetConnected = connectionDetector.isConnectingToInternet();
        // check if internet is connected or not
        ConnectionDetector cd = new ConnectionDetector(mActivity);

        // Without a connection only the alert appears; no settings are requested, so none of the
        // listeners set in the callback get attached.
        if (!cd.isConnectingToInternet()) {

            ConnectionDetector.showAlertDialog(mActivity,
                    mActivity.getString(R.string.internet_cnx_error),
                    mActivity.getString(R.string.internet_inactive), false);

        } else {

            // Settings URL carries the serial number from the intent and the stored session id.
            getCameraGetSettingsUrl = baseUrl + "ArcFct/CameraGetSettings" + "?" + "cameraId=" + cameraSerialNumber + "&sessionId=" + mSession.getSessionId();
            Log.e(TAG, "getCameraGetSettingsUrl = " + getCameraGetSettingsUrl);
            // The result arrives in onPostExecute as an Object and is cast to CameraPar, so the
            // request must deliver that type or null.
            new CameraGetSettingsSNRequestServer() {
                // handle camera settings result
                @Override
                protected void onPostExecute(Object result) {
                    handleCameraSettings((CameraPar) result);
                }

                // Everything that needs the camera (PTZ visibility, the play session, all button
                // listeners) is set up here, so none of it exists until settings arrive.
                protected void handleCameraSettings(final CameraPar result) {
                    CameraPar camera = result;
                    if (camera != null) {
                        // show ptz icon or not
                        if (camera.getCameraPTZEnable().equalsIgnoreCase("1")) {

                            // A PTZ flag equal to "1", in any case, shows the controller; any
                            // other value hides it, yet the listeners below are attached either
                            // way.
                            ptz_controlLayout.setVisibility(View.VISIBLE);
                        } else {

                            ptz_controlLayout.setVisibility(View.GONE);
                        }

                        // Play-session URL carries the session id, the camera id from settings and
                        // a fixed stream type.
                        playSessionUrl = baseUrl + "play/openPlaySession" + "?" + "sessionId="
                                + mSession.getSessionId() + "&" + "cameraId="
                                + camera.getCameraId() + "&stream_type=sdkv2";

                        Log.e(TAG, playSessionUrl);

                        // Created before openLive because openLive passes it to the session
                        // request.
                        m_dialog = new ProgressDialog(mActivity);

                        // Starts the hourglass before the session is requested, so it spins for
                        // the whole wait.
                        animate();

                        //disable buttons until video begin streaming
                        homeButton.setEnabled(false);
                        // Only the live-status listener in openLive enables them again, so they
                        // stay off if the stream never reports a change.
                        moveLeftButton.setEnabled(false);
                        moveRightButton.setEnabled(false);
                        moveUpButton.setEnabled(false);
                        moveDownButton.setEnabled(false);
                        yesBtn.setEnabled(false);
                        yesPaysage.setEnabled(false);
                        //open play session
                        openLive();

                        // init button listners

                        //ptz controller button listner
                        homeButton.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {

                                // Pressing home runs the CallHomePreset command; releasing only
                                // restores the icon.
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:

                                        // URL is rebuilt on every press so it uses the session id
                                        // stored at that moment.
                                        String ptzcommand = baseUrl + "Panel/PTZCommand" + "?" + "sessionId="
                                                + mSession.getSessionId();

                                        // camera is captured from the enclosing callback, so the
                                        // id is the one from the settings result.
                                        PTZCommandRequestServer ptzrs = new PTZCommandRequestServer(camera.getCameraId(), "CallHomePreset") {
                                            // handle getptzrequest result
                                            @Override
                                            protected void onPostExecute(String result) {
                                                handleResult(result);
                                            }

                                            @Override
                                            protected void handleResult(String result) {
                                                // After the base handling, both the zoom and any
                                                // pinch zoom on the video are reset, so the view
                                                // matches the camera's home position.
                                                super.handleResult(result);
                                                zoomLayout.zoomOut();
                                                zoomLayout.cancelPinchZoom(texture11);

                                            }

                                        };

                                        homeButton.setBackgroundResource(R.drawable.home_active);
                                        ptzrs.execute(ptzcommand);

                                        // Returning true on ACTION_DOWN claims the gesture, so
                                        // this listener also gets the ACTION_UP that restores the
                                        // icon.
                                        return true;
                                    case MotionEvent.ACTION_UP:
                                        homeButton.setBackgroundResource(R.drawable.homel);
                                        return false;


                                }
                                return false;

                            }
                        });

                        moveLeftButton.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Each event first goes through the button's own touch handling
                                // before the command logic.
                                v.onTouchEvent(event);
                                String ptzcommand = baseUrl + "Panel/PTZCommand" + "?" + "sessionId="
                                        + mSession.getSessionId();
                                switch (event.getAction()) {

                                    // On this button ACTION_DOWN only records the time and breaks,
                                    // so the move command goes out on the first ACTION_MOVE, not
                                    // on touch.
                                    case MotionEvent.ACTION_DOWN:

                                        touchStartTime = System.currentTimeMillis();
                                        break;

                                    case MotionEvent.ACTION_MOVE:
                                        // Only the first move of a press sends "left"; later moves
                                        // find longClicked set and do nothing.
                                        if (!longClicked) {

                                            longClicked = true;
                                            moveLeftButton.setBackgroundResource(R.drawable.right_active);
                                            new PTZCommandRequestServer(camera.getCameraId(), "left").execute(ptzcommand);

                                            return true;
                                        }

                                        break;
                                    case MotionEvent.ACTION_UP:
                                        // Release always sends "stop" and clears the shared flag
                                        // for the next press, whichever button sent the move.
                                        new PTZCommandRequestServer(camera.getCameraId(), "stop").execute(ptzcommand);
                                        longClicked = false;
                                        moveLeftButton.setBackgroundResource(R.drawable.rightl);
                                        return false;
                                }
                                return false;
                            }
                        });
                        moveRightButton.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {

                                String ptzcommand = baseUrl + "Panel/PTZCommand" + "?" + "sessionId="
                                        + mSession.getSessionId();
                                switch (event.getAction()) {

                                    // No break after ACTION_DOWN: it falls into the ACTION_MOVE
                                    // case, so for this button "right" goes out as soon as the
                                    // finger touches.
                                    case MotionEvent.ACTION_DOWN:

                                        touchStartTime = System.currentTimeMillis();

                                    case MotionEvent.ACTION_MOVE:

                                        // The shared flag makes the following ACTION_MOVE events
                                        // skip the command, so each press sends one "right".
                                        if (!longClicked) {

                                            longClicked = true;
                                            moveRightButton.setBackgroundResource(R.drawable.left_active);
                                            new PTZCommandRequestServer(camera.getCameraId(), "right").execute(ptzcommand);

                                            return true;
                                        }

                                        break;
                                    case MotionEvent.ACTION_UP:
                                        // Release sends "stop", clears the flag and restores the
                                        // idle icon.
                                        new PTZCommandRequestServer(camera.getCameraId(), "stop").execute(ptzcommand);
                                        longClicked = false;
                                        moveRightButton.setBackgroundResource(R.drawable.leftl);
                                        return false;
                                }
                                return false;
                            }
                        });
                        moveUpButton.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {

                                String ptzcommand = baseUrl + "Panel/PTZCommand" + "?" + "sessionId="
                                        + mSession.getSessionId();
                                switch (event.getAction()) {

                                    case MotionEvent.ACTION_DOWN:

                                        // Falls through into ACTION_MOVE like the right button, so
                                        // "up" goes out on touch.
                                        touchStartTime = System.currentTimeMillis();

                                    case MotionEvent.ACTION_MOVE:

                                        if (!longClicked) {

                                            longClicked = true;
                                            moveUpButton.setBackgroundResource(R.drawable.top_active);
                                            new PTZCommandRequestServer(camera.getCameraId(), "up").execute(ptzcommand);

                                            return true;
                                        }

                                        break;
                                    case MotionEvent.ACTION_UP:
                                        // Release sends "stop" and clears the shared flag.
                                        new PTZCommandRequestServer(camera.getCameraId(), "stop").execute(ptzcommand);
                                        longClicked = false;
                                        moveUpButton.setBackgroundResource(R.drawable.topl);


                                        return false;
                                }
                                return false;
                            }
                        });
                        moveDownButton.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {

                                String ptzcommand = baseUrl + "Panel/PTZCommand" + "?" + "sessionId="
                                        + mSession.getSessionId();
                                switch (event.getAction()) {

                                    case MotionEvent.ACTION_DOWN:

                                        // Falls through into ACTION_MOVE as well, so "down" goes
                                        // out on touch.
                                        touchStartTime = System.currentTimeMillis();

                                    case MotionEvent.ACTION_MOVE:

                                        if (!longClicked) {

                                            longClicked = true;
                                            moveDownButton.setBackgroundResource(R.drawable.bottom_active);

                                            new PTZCommandRequestServer(camera.getCameraId(), "down").execute(ptzcommand);


                                            return true;
                                        }


                                        break;

                                    case MotionEvent.ACTION_UP:
                                        // Release sends "stop" and clears the shared flag.
                                        new PTZCommandRequestServer(camera.getCameraId(), "stop").execute(ptzcommand);
                                        longClicked = false;
                                        moveDownButton.setBackgroundResource(R.drawable.bottoml);


                                        return false;
                                }
                                return false;
                            }
                        });


                        // Back, cancel and the landscape cancel run the same teardown: reset the
                        // players, stop the keep-alive loop, close the play session if one was
                        // opened, finish.
                        backBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (acDisplay.length > 0) {
                                    for (int i = 0; i < acDisplay.length; i++) {
                                        if (acDisplay[i] != null) acDisplay[i].ResetDisplay();
                                    }
                                }
                                // Clearing every callback and message on the shared handler is
                                // what stops the keep-alive loop.
                                if (CameraPositionActivity.handler != null) CameraPositionActivity.handler.removeCallbacksAndMessages(null);
                                // sessionPlayId is still null if openLive never succeeded, and
                                // then no close request goes out.
                                if(sessionPlayId != null)
                                CameraPositionActivity.closePlaySessionTask(sessionPlayId);

                                finish();
                            }
                        });
                        // Same teardown as the back button.
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (acDisplay.length > 0) {
                                    for (int i = 0; i < acDisplay.length; i++) {
                                        if (acDisplay[i] != null) acDisplay[i].ResetDisplay();
                                    }
                                }
                                if (CameraPositionActivity.handler != null) CameraPositionActivity.handler.removeCallbacksAndMessages(null);
                                if(sessionPlayId != null)
                                CameraPositionActivity.closePlaySessionTask(sessionPlayId);

                                finish();

                            }
                        });
                        // Same teardown again, for the cancel button on the landscape overlay.
                        cancelPaysage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (acDisplay.length > 0) {
                                    for (int i = 0; i < acDisplay.length; i++) {
                                        if (acDisplay[i] != null) acDisplay[i].ResetDisplay();
                                    }
                                }
                                if (CameraPositionActivity.handler != null) CameraPositionActivity.handler.removeCallbacksAndMessages(null);
                                if(sessionPlayId != null)
                                CameraPositionActivity.closePlaySessionTask(sessionPlayId);

                                finish();

                            }
                        });
                        // Saves the current view as the camera's home with SaveHomePreset, shows a
                        // confirmation and finishes after 2000 ms.
                        yesBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                String ptzcommand = baseUrl + "Panel/PTZCommand" + "?" + "sessionId="
                                        + mSession.getSessionId();

                                new PTZCommandRequestServer(camera.getCameraId(), "SaveHomePreset").execute(ptzcommand);
                                Toast.makeText(mActivity,
                                        mActivity.getResources().getString(R.string.save_repos_position),
                                        Toast.LENGTH_LONG).show();

                                // A fresh Handler, not the static one, so clearing the static
                                // handler does not cancel this delayed finish.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 2000);


                            }
                        });
                        // Landscape copy of the save button with the same command, message and
                        // 2000 ms delayed finish.
                        yesPaysage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                String ptzcommand = baseUrl + "Panel/PTZCommand" + "?" + "sessionId="
                                        + mSession.getSessionId();

                                new PTZCommandRequestServer(camera.getCameraId(), "SaveHomePreset").execute(ptzcommand);
                                Toast.makeText(mActivity,
                                        mActivity.getResources().getString(R.string.save_repos_position),
                                        Toast.LENGTH_LONG).show();

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        finish();


                                    }
                                }, 2000);


                            }
                        });


                    } else {
                        // A null settings result only logs; no play session opens and no listeners
                        // are attached.
                        Log.e("cameraresult", "camera without IsInverseImage");

                    }

                }


            }.execute(getCameraGetSettingsUrl);


        }

    }

    /**
     * Asks the runtime for garbage collection and calls finish inside a try, printing any
     * exception.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            Log.e(TAG, "result :: onDestroy called ");
            Runtime.getRuntime().gc();
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Same teardown as the buttons; finishing here means leaving the screen always ends the
     * activity.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (acDisplay.length > 0) {
            for (int i = 0; i < acDisplay.length; i++) {
                if (acDisplay[i] != null) {
                    Boolean r_stop0 = acDisplay[i].ResetDisplay();
                    Log.e(TAG," from onStop r_stop0=" + r_stop0);
                }
            }
        }
        if (CameraPositionActivity.handler != null) CameraPositionActivity.handler.removeCallbacksAndMessages(null);
        if(sessionPlayId != null)
            CameraPositionActivity.closePlaySessionTask(sessionPlayId);
        Log.e(TAG,"mySessionPlayId=" + sessionPlayId);
        finish();
    }

    /**
     * Runs the same teardown as onStop, so the stream and keep-alive end as soon as the activity
     * loses the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (acDisplay.length > 0) {
            for (int i = 0; i < acDisplay.length; i++) {
                if (acDisplay[i] != null) {
                    Boolean r_stop0 = acDisplay[i].ResetDisplay();
                    Log.e(TAG," from onPause r_stop0=" + r_stop0);
                }
            }
        }
        if (CameraPositionActivity.handler != null) CameraPositionActivity.handler.removeCallbacksAndMessages(null);
        if(sessionPlayId != null)
            CameraPositionActivity.closePlaySessionTask(sessionPlayId);
        Log.e(TAG,"mySessionPlayId=" + sessionPlayId);
        finish();
    }

    /**
     * Scales dp by densityDpi over the 160 dpi baseline: 70 dp at 480 dpi gives 70 * 3 = 210 px.
     */
    public static float convertDpToPixel(float dp, DisplayMetrics metrics) {
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * Rebuilds the landscape or portrait arrangement whenever the system delivers a configuration
     * change to this activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newconfig) {
        super.onConfigurationChanged(newconfig);
        Log.e("onConfigurationChanged", "onConfigurationChanged::yes 111");

        // getMetrics gives the app's display size, which may be smaller than realHeight's full
        // display.
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RealHomeLayoutParams = (RelativeLayout.LayoutParams) homeLayout.getLayoutParams();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        Log.e("oneCam", "::::::::::::::::::::::::::::::::::::::::::::::::::::");
        Log.e("oneCam", "metrics.widthPixels::" + metrics.widthPixels);
        Log.e("oneCam", "metrics.heightPixels::" + metrics.heightPixels);
        // width and height were just set from the same metrics, so both ratios are 1.0; for 1920
        // by 1080 the else branch runs and the size stays 1920 by 1080.
        float scalw = (float) metrics.widthPixels / width;
        float scalh = (float) metrics.heightPixels / height;

        if (scalw > scalh) {
            height = metrics.heightPixels;
            width = (int) (width * scalh);
        } else {
            width = metrics.widthPixels;
            height = (int) (height * scalw);
        }
        Log.e("oneCam", " height==" + height);
        Log.e("oneCam", " width==" + width);

        //floating btn
        orientation = this.getResources().getConfiguration().orientation;
        // The floating button goes back to its idle white look on each change.
        ptzFab.setBackgroundTintList(getResources().getColorStateList(R.color.white));
        ptzFab.setImageDrawable(getResources().getDrawable(R.drawable.icon_ptz_new_green));
        if (isTablet(CameraPositionActivity.this)) {
            ptzFab.setImageDrawable(getResources().getDrawable(R.drawable.icon_tablet_ptz_new_green));
        }
        // Landscape: header and message hidden, controller shown, live views at full size, overlay
        // hidden until the floating button is tapped.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e("zoom", " from landscape");
            messageLayout.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
            ptz_controlLayout.setVisibility(View.VISIBLE);


            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) liveLayout.getLayoutParams();
            // Changes the height and width to the specified *pixels*
            p.width = width;
            p.height = height;
            p.setMargins(0, 0, 0, 0);
            liveLayout.setLayoutParams(p);
            // for live 4
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fourLiveLayout.getLayoutParams();
            params.width = width;
            params.height = height;
            params.setMargins(0, 0, 0, 0);
            fourLiveLayout.setLayoutParams(params);

            // *  ------------------------    videoLayout
            RelativeLayout.LayoutParams Vp = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
            // Changes the height and width to the specified *pixels*
            Vp.width = LayoutParams.MATCH_PARENT;
            Vp.height = LayoutParams.MATCH_PARENT;
            Vp.removeRule(RelativeLayout.BELOW);

            videoLayout.setLayoutParams(Vp);

            messagePaysage.setVisibility(View.VISIBLE);
            parentPaysageLayout.setBackgroundColor(Color.parseColor("#50000000"));
            parentPaysageLayout.setBackgroundResource(R.drawable.bg_message_surveillance);
            parentPaysageLayout.setVisibility(View.GONE);
            panoramicLayout.setVisibility(View.GONE);
            ptzFab.setVisibility(View.VISIBLE);


            // Margins depend on realHeight: 1280 or less gets 70 dp left and 20 dp right, 210 and
            // 60 px at density 3.0; larger screens get 160 and 100 dp.
            if (realHeight <= 1280) {
                Log.e(TAG, "realHeightInfLandscape");

                RelativeLayout.LayoutParams Pan = (RelativeLayout.LayoutParams) ptz_controlLayout.getLayoutParams();
                Pan.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                Pan.leftMargin = (int) convertDpToPixel(70, metrics);
                Pan.rightMargin = (int) convertDpToPixel(20, metrics);
                ptz_controlLayout.setLayoutParams(Pan);
            } else {
                RelativeLayout.LayoutParams Pan = (RelativeLayout.LayoutParams) ptz_controlLayout.getLayoutParams();
                Pan.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                Pan.leftMargin = (int) convertDpToPixel(160, metrics);
                Pan.rightMargin = (int) convertDpToPixel(100, metrics);
                ptz_controlLayout.setLayoutParams(Pan);
            }


        } else {

            // Portrait on screens up to 1280 px: floating button hidden, overlay always visible
            // without its message, panoramic bar, header and message shown.
            if (realHeight <= 1280) {
                Log.e(TAG, "realHeightInfPortrait");
                ptzFab.setVisibility(View.GONE);

                parentPaysageLayout.setVisibility(View.VISIBLE);
                messagePaysage.setVisibility(View.GONE);
                parentPaysageLayout.setBackgroundColor(Color.TRANSPARENT);
                panoramicLayout.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.VISIBLE);
                messageLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) liveLayout.getLayoutParams();
                // Changes the height and width to the specified *pixels*
                p.width = width;
                p.height = height;
                p.setMargins(0, 0, 0, 0);
                liveLayout.setLayoutParams(p);
                //for live 4
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fourLiveLayout.getLayoutParams();
                // Grid returns to its portrait size, 31.04 percent of the height below the status
                // bar, as in onCreate.
                params.width = screenWidth;
                params.height = (int) (((screenHeight - statusBarHeight) * 31.04) / 100);
                params.setMargins(0, 0, 0, 0);
                fourLiveLayout.setLayoutParams(params);

                RelativeLayout.LayoutParams Vp = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
                // Changes the height and width to the specified *pixels*
                Vp.width = LayoutParams.MATCH_PARENT;
                Vp.height = LayoutParams.MATCH_PARENT;
                // In portrait the video sits under the four-view grid.
                Vp.addRule(RelativeLayout.BELOW, R.id.fourliveLayout);

                Vp.setMargins(0, 0, 0, 0);
                videoLayout.setLayoutParams(Vp);
                // Controller stretches across the width, placed between the message layout above
                // and the panoramic layout below.
                RelativeLayout.LayoutParams Ptz = (RelativeLayout.LayoutParams) ptz_controlLayout.getLayoutParams();
                // Changes the height and width to the specified *pixels*
                Ptz.width = LayoutParams.MATCH_PARENT;
                Ptz.height = LayoutParams.WRAP_CONTENT;
                Ptz.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                Ptz.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                Ptz.addRule(RelativeLayout.ABOVE, R.id.panoramic_layout);
                Ptz.addRule(RelativeLayout.BELOW, R.id.message_layout);
                Ptz.setMargins(0, 0, 0, 0);
                Ptz.bottomMargin = (int) convertDpToPixel(0, metrics);
                Ptz.topMargin = (int) convertDpToPixel(0, metrics);
                ptz_controlLayout.setLayoutParams(Ptz);
                // Message height is a fixed pixel value: 168 when realHeight is 800 or less, 231
                // otherwise.
                if (realHeight <= 800) {
                    RelativeLayout.LayoutParams hp = (RelativeLayout.LayoutParams) messageLayout.getLayoutParams();
                    hp.height = 168;
                    messageLayout.setLayoutParams(hp);
                } else {
                    RelativeLayout.LayoutParams hp = (RelativeLayout.LayoutParams) messageLayout.getLayoutParams();
                    hp.height = 231;
                    messageLayout.setLayoutParams(hp);
                }
            } else {
                // Portrait on screens above 1280 px: same arrangement, except the controller keeps
                // a 10 dp bottom margin and the message height is left alone.
                Log.e(TAG, "else_Portrait");
                ptzFab.setVisibility(View.GONE);

                parentPaysageLayout.setVisibility(View.VISIBLE);
                messagePaysage.setVisibility(View.GONE);
                parentPaysageLayout.setBackgroundColor(Color.TRANSPARENT);
                panoramicLayout.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.VISIBLE);
                messageLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) liveLayout.getLayoutParams();
                // Changes the height and width to the specified *pixels*
                p.width = width;
                p.height = height;
                p.setMargins(0, 0, 0, 0);
                liveLayout.setLayoutParams(p);
                //for live 4
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fourLiveLayout.getLayoutParams();
                params.width = screenWidth;
                params.height = (int) (((screenHeight - statusBarHeight) * 31.04) / 100);
                params.setMargins(0, 0, 0, 0);
                fourLiveLayout.setLayoutParams(params);
                Log.e("oneCam", " fourLive.getWidth()==" + fourLiveLayout.getWidth());
                Log.e("oneCam", " fourLive.getHeight()==" + fourLiveLayout.getHeight());


                RelativeLayout.LayoutParams Vp = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
                // Changes the height and width to the specified *pixels*
                Vp.width = LayoutParams.MATCH_PARENT;
                Vp.height = LayoutParams.MATCH_PARENT;
                Vp.addRule(RelativeLayout.BELOW, R.id.fourliveLayout);
                Vp.setMargins(0, 0, 0, 0);
                videoLayout.setLayoutParams(Vp);

                RelativeLayout.LayoutParams Ptz = (RelativeLayout.LayoutParams) ptz_controlLayout.getLayoutParams();
                // Changes the height and width to the specified *pixels*
                Ptz.width = LayoutParams.MATCH_PARENT;
                Ptz.height = LayoutParams.WRAP_CONTENT;
                Ptz.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                Ptz.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                Ptz.addRule(RelativeLayout.ABOVE, R.id.panoramic_layout);
                Ptz.addRule(RelativeLayout.BELOW, R.id.message_layout);
                Ptz.setMargins(0, 0, 0, 0);
                // 10 dp of space under the controller, 30 px at density 3.0.
                Ptz.bottomMargin = (int) convertDpToPixel(10, metrics);
                ptz_controlLayout.setLayoutParams(Ptz);
            }
        }
        // homeLayout
        RealHomeLayoutParams.width = metrics.widthPixels;
        // Home layout always takes the full app display size, whatever the orientation.
        RealHomeLayoutParams.height = metrics.heightPixels;
        homeLayout.setLayoutParams(RealHomeLayoutParams);
    }

    /**
     * Starts a loop that runs a "keep" session request for playId once per
     * Constant.KEEP_SESSION_PERIOD until the shared handler is cleared.
     */
    public static void keepPlaySessionTask(final String playId) {
        keepSessionRunnable = new Runnable() {
            @Override
            public void run() {
                // Each run builds a new request and a new SessionManager, so the session id is
                // read fresh every time.
                SessionRequestsServer sessionKeepReq = new SessionRequestsServer(
                        mActivity, "keep", baseUrl);
                SessionManager msesion = new SessionManager(
                        mActivity);
                sessionKeepReq.execute(baseUrl + "play/KeepSession"
                        + "?" + "sessionId=" + msesion.getSessionId()
                        + "&" + "sessionPlayId"
                        + "=" + playId);
                // The runnable reposts itself, which keeps the loop going until
                // removeCallbacksAndMessages clears it.
                handler.postDelayed(this, Constant.KEEP_SESSION_PERIOD);
            }
        };

        // The first keep-alive runs one full period after the stream starts, not at once.
        handler.postDelayed(keepSessionRunnable, Constant.KEEP_SESSION_PERIOD);
    }

    /**
     * Runs one "close" request for playId with the current session id; teardown calls it only when
     * a play id exists.
     */
    public static void closePlaySessionTask(String playId) {
        SessionRequestsServer sessionkillrs = new SessionRequestsServer(
                mActivity, "close", baseUrl);
        SessionManager msesion = new SessionManager(
                mActivity);
        String url = baseUrl + "play/ClosePlaySession"
                + "?" + "sessionId" + "=" + msesion.getSessionId() + "&"
                + "sessionPlayId" + "=" + playId;
        Log.e(TAG,"ClosePlaySession url" + url);
        sessionkillrs.execute(url);
    }
    /**
     * True for screens whose size class is large or extra large.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Tablet landscape setup called once from onCreate: recomputes width and height, then applies
     * the same arrangement as the landscape branch of onConfigurationChanged.
     */
    public void affihcier_mode_paysage() {
        Log.e("zoom", " from landscape");

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RealHomeLayoutParams = (RelativeLayout.LayoutParams) homeLayout.getLayoutParams();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        Log.e("oneCam", "::::::::::::::::::::::::::::::::::::::::::::::::::::");
        Log.e("oneCam", "metrics.widthPixels::" + metrics.widthPixels);
        Log.e("oneCam", "metrics.heightPixels::" + metrics.heightPixels);
        // Both ratios are 1.0 because width and height were just taken from these metrics, so the
        // result is the full app display size.
        float scalw = (float) metrics.widthPixels / width;
        float scalh = (float) metrics.heightPixels / height;

        if (scalw > scalh) {
            height = metrics.heightPixels;
            width = (int) (width * scalh);
        } else {
            width = metrics.widthPixels;
            height = (int) (height * scalw);
        }
        Log.e("oneCam", " height==" + height);
        Log.e("oneCam", " width==" + width);

        messageLayout.setVisibility(View.GONE);
        headerLayout.setVisibility(View.GONE);
        ptz_controlLayout.setVisibility(View.VISIBLE);


        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) liveLayout.getLayoutParams();
        // Changes the height and width to the specified *pixels*
        p.width = width;
        p.height = height;
        p.setMargins(0, 0, 0, 0);
        liveLayout.setLayoutParams(p);
        // for live 4
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fourLiveLayout.getLayoutParams();
        params.width = width;
        params.height = height;
        params.setMargins(0, 0, 0, 0);
        fourLiveLayout.setLayoutParams(params);

        // *  ------------------------    videoLayout
        RelativeLayout.LayoutParams Vp = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
        // Changes the height and width to the specified *pixels*
        Vp.width = LayoutParams.MATCH_PARENT;
        Vp.height = LayoutParams.MATCH_PARENT;
        Vp.removeRule(RelativeLayout.BELOW);

        videoLayout.setLayoutParams(Vp);


        messagePaysage.setVisibility(View.VISIBLE);
        parentPaysageLayout.setBackgroundColor(Color.parseColor("#50000000"));
        parentPaysageLayout.setBackgroundResource(R.drawable.bg_message_surveillance);
        // Overlay starts hidden in landscape; the floating button toggles it.
        parentPaysageLayout.setVisibility(View.GONE);
        panoramicLayout.setVisibility(View.GONE);
        ptzFab.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams

                Pan = (RelativeLayout.LayoutParams) ptz_controlLayout.getLayoutParams();
        Pan.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Unlike onConfigurationChanged, margins here are 160 dp left and 100 dp right whatever
        // realHeight is.
        Pan.leftMargin = (int) convertDpToPixel(160, metrics);
        Pan.rightMargin = (int) convertDpToPixel(100, metrics);
        ptz_controlLayout.setLayoutParams(Pan);
    }

    /**
     * Adds the hourglass to zoomLayout and spins it until openLive clears its animation and hides
     * it.
     */
    public void animate() {


        // Must come before the layout-params cast, since the view only gets params once added; the
        // cast relies on zoomLayout producing FrameLayout params.
        zoomLayout.addView(leftTime1);

        // WRAP_CONTENT with CENTER gravity keeps the hourglass at its own size in the middle of
        // the video area.
        FrameLayout.LayoutParams framSurface11 = (FrameLayout.LayoutParams) leftTime1.getLayoutParams();
        framSurface11.width = LayoutParams.WRAP_CONTENT;
        framSurface11.height = LayoutParams.WRAP_CONTENT;
        framSurface11.gravity = Gravity.CENTER;
        leftTime1.setLayoutParams(framSurface11);

        leftTime1.setImageResource(R.drawable.time_left);
        leftTime1.setBackgroundColor(Color.TRANSPARENT);
        leftTime1.setScaleType(ImageView.ScaleType.CENTER);
        // Full turn around the view's center every 1000 ms at a steady rate, repeated until
        // cleared.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(1000);
        leftTime1.startAnimation(rotate);


    }


    /*
     * Methode to play the selected camera's live stream.
     *
     */
    public void openLive() {

        // Runs an "open" session request against playSessionUrl; the dialog and baseUrl are handed
        // over for the request to use.
        new MutliCamSessionRequestServer(mActivity, "open", m_dialog, false, baseUrl) {
            @Override
            protected void onPostExecute(String[] result) { // handle
                // startlive
                // result
                handleSessionResult((String[]) result);

            }

            protected void handleSessionResult(String[] result) {

                // A null result does nothing here: the hourglass keeps spinning and the controls
                // stay disabled.
                if (result != null) {
                    // A first element of "ko", in any case, means the open failed; only an alert
                    // is shown and no stream starts.
                    if (result[0].equalsIgnoreCase("ko")) {
                        ConnectionDetector.showAlertDialog(CameraPositionActivity.mActivity, "",
                                CameraPositionActivity.mActivity.getString(R.string.error_keep_session), false);

                    } else {
                        try {
                        /*
                         * result[0] is the sessionPlayId, result[1] holds "sessionUrl-domainUrl"
                         */

                            String playId = result[0];
                            Log.e(TAG, "sessionPlayId::" + playId);
                            // If the activity is already finishing, the session just opened is
                            // closed at once and nothing else starts, so no open session is left
                            // behind.
                            if (CameraPositionActivity.this.isFinishing()) {
                                CameraPositionActivity.closePlaySessionTask(playId);
                                return;
                            }


                            // result[1] is split on "-": the first piece is sessionUrl and the
                            // second is domainUrl. For example, "hostA-hostB" gives hostA and
                            // hostB, and any further pieces are ignored. A value with no "-"
                            // throws on urlparts[1]. The catch below takes that exception, stops
                            // the hourglass and shows an error; the controls stay disabled.
                            String[] urlparts = result[1].split("-");
                            String sessionUrl = urlparts[0].toString();
                            Log.e(TAG, "sessionUrl==" + sessionUrl);
                            String domainUrl = urlparts[1].toString();
                            Log.e(TAG, "domainUrl==" + domainUrl);

                            // Stored only now, after the URL parts parsed, so teardown closes the
                            // session only once it has reached this point.
                            sessionPlayId = result[0];
                            Log.e(TAG, "mySessionPlayId====" + result[0]);
                            // Only slot 0 is used; the other three stay null and the teardown
                            // loops skip them.
                            acDisplay[0] = new AC_DISPLAY();

                            text11.setVisibility(View.GONE);
                            // Placeholder add button and text are removed so the video view takes
                            // their place.
                            zoomLayout.removeView(CameraPositionActivity.addbtn11);
                            // Index 0 puts the video under the hourglass already added by
                            // animate(), so the hourglass stays drawn on top.
                            zoomLayout.addView(texture11, 0);
                            android.widget.FrameLayout.LayoutParams framlayout = (android.widget.FrameLayout.LayoutParams) zoomLayout.getLayoutParams();
                            // 3 dp margin around the video area, from margin_tv.
                            framlayout.setMargins(margin_tv, margin_tv, margin_tv, margin_tv);
                            zoomLayout.setLayoutParams(framlayout);

                            texture11.setOpaque(false);

                            /*
                             * Maximum video instances on the same device
                             */
                            maxVideoInstance = CameraPositionActivity.acDisplay[0].getMaxVideoInstance();

                            // The player gets the texture before StartStream, which needs a view
                            // to draw into.
                            acDisplay[0].initDisplay(texture11);

                            acDisplay[0].StartStream(sessionUrl, "8070", domainUrl, true);

                            // Keep-alive starts only after the stream request, and only for this
                            // play id.
                            keepPlaySessionTask(playId);
                            if (CameraPositionActivity.m_dialog.isShowing())
                                CameraPositionActivity.m_dialog.dismiss();

                            Log.e(TAG, " waitingForVideo==" + acDisplay[0].statusLive.isLiveAvailable());
                            // First live-status change of any kind, whatever isLiveAvailable
                            // returns, stops the hourglass and enables every control.
                            acDisplay[0].statusLive.setListener(new StatusLiveVariable.ChangeListener() {

                                @Override
                                public void onChange() {
                                    Log.e(TAG, " isVideoAvailable==" + acDisplay[0].statusLive.isLiveAvailable());

                                    // runOnUiThread makes the view changes run on the UI thread
                                    // whichever thread calls onChange.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //Stop waiting animation
                                            leftTime1.setAnimation(null);
                                            //Hide hour glass

                                            leftTime1.setVisibility(View.GONE);
                                            homeButton.setEnabled(true);
                                            moveLeftButton.setEnabled(true);
                                            moveRightButton.setEnabled(true);
                                            moveUpButton.setEnabled(true);
                                            moveDownButton.setEnabled(true);
                                            yesBtn.setEnabled(true);
                                            yesPaysage.setEnabled(true);
                                        }
                                    });
                                }
                            });

                        } catch (Exception ex) {

                            // Any exception from parsing or starting the player stops and hides
                            // the hourglass, dismisses the dialog and shows the same error as a
                            // "ko" result.
                            ex.printStackTrace();
                            leftTime1.setAnimation(null);
                            leftTime1.setVisibility(View.GONE);
                            if (CameraPositionActivity.m_dialog.isShowing())
                                CameraPositionActivity.m_dialog.dismiss();
                            ConnectionDetector.showAlertDialog(CameraPositionActivity.mActivity, "",
                                    CameraPositionActivity.mActivity.getString(R.string.error_keep_session), false);
                        }

                    }

                }
            }
        }.execute(playSessionUrl);
    }
}
