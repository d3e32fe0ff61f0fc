package com.sytatix;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorrodor.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valdatix.camera.adapter.ItemDetailsCamAdapter;
import com.valdatix.camera.data.manager.SessionManager;
import com.valdatix.camera.entity.CameraPar;
import com.valdatix.camera.entity.SelectedCameraPar;
import com.valdatix.camera.requests.GetDetailsWebSocket;
import com.valdatix.camera.requests.GetListCamerasRequestServer;
import com.valdatix.camera.requests.MutliCamSessionRequestServer;
import com.valdatix.camera.requests.PTZCommandRequestServer;
import com.valdatix.camera.requests.StartManualRecordRequestServer;
import com.valdatix.camera.requests.StopManualRecordRequestServer;
import com.valdatix.camera.utils.ConnectionDetector;
import com.valdatix.camera.view.ZoomLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import video.test.com.ac_player.AC_DISPLAY;
import video.test.com.entity.StatusLiveVariable;

/**
 * Live viewer for up to four cameras in a 2×2 grid, slots 0 to 3. Its state is static and public,
 * so it outlives any one instance. onCreate re-initialises the per-slot arrays, lists and slot
 * objects.
 */
public class VideoPlayerActivity extends Activity implements ItemDetailsCamAdapter.ItemListener {

    /**
     * isLivePaused and isAudioPaused are indexed by slot 0 to 3, the same order as fl11, fl12,
     * fl21, fl22.
     */
    public static boolean[] isLivePaused = new boolean[4];
    public static boolean[] isAudioPaused = new boolean[4];
    /**
     * Zoom presses left before the zoom button zooms out. 3 is the start of the cycle.
     */
    public static int counter = 3;
    public static String TAG = "VideoPlayerActivity";
    public static String currentEnvironement = "";
    private static int deviceTotalWidth;
    private static int deviceTotalHeight;
    public static int indexCamera;
    public static int margin_tv;
    public static boolean isRecording = false;
    /**
     * One flag is shared by the four direction buttons and the hold-to-talk circle. While any of
     * them is held, the others skip their start command until that press's ACTION_UP clears it.
     */
    public static boolean longClicked = false;

    public static ImageButton home;
    public static ImageButton move_left;
    public static ImageButton move_up;
    public static ImageButton move_right;
    public static ImageButton move_down;
    public static ImageButton zoomVideo;
    public static ImageButton recordVideo;
    public static ImageButton muet;
    public static ImageButton micro;

    public static FrameLayout clickedParentLayout;
    public static TextureView clickedTexture;
    public static TextView clickedText;
    public static ZoomLayout clickedLayout;
    public static ImageButton clickedAddBtn;
    public static RelativeLayout liveLayout;
    public static ArrayList<SelectedCameraPar> selectedCameraArray;
    public static SelectedCameraPar clickedCameraSelected;
    public static ImageButton clickedLeftTime;
    public static RelativeLayout Interphonie;
    public static RelativeLayout parent;
    private static ConstraintLayout layoutTop;
    public static RelativeLayout videoLayout;
    private static ConstraintLayout layoutBottom;
    public static ImageButton openLive4;

    public static ImageButton addbtn11;
    public static ImageButton addbtn12;
    public static ImageButton addbtn21;
    public static ImageButton addbtn22;
    public static ImageButton deleteBtn;
    public static Button backBtn;
    public static LinearLayout closeLayout;
    public static RelativeLayout ptz_controlLayout;
    public static RelativeLayout qualiteVideo_layout;


    public static FrameLayout fl11;
    public static FrameLayout fl12;

    public static FrameLayout fl21;
    public static FrameLayout fl22;


    public static TextView rond_mic;
    public static LinearLayout rond_linear;
    public static RelativeLayout microlayout;
    public static TextureView texture11;
    public static TextureView texture12;
    public static TextureView texture21;
    public static TextureView texture22;
    /**
     * One player per slot, null until a stream starts in that slot.
     */
    public static AC_DISPLAY acDisplay[] = new AC_DISPLAY[4];
    public static ZoomLayout tv11;
    public static ZoomLayout tv12;
    public static ZoomLayout tv21;
    public static ZoomLayout tv22;
    public static ImageButton leftTime1;
    public static ImageButton leftTime2;
    public static ImageButton leftTime3;
    public static ImageButton leftTime4;

    private static ConstraintLayout homeLayoutTablet;
    public static RelativeLayout homeLayout;

    public static ArrayList<CameraPar> myCamerasList = new ArrayList<>();
    public static SelectedCameraPar selectedCamera0 = new SelectedCameraPar();
    public static SelectedCameraPar selectedCamera1 = new SelectedCameraPar();
    public static SelectedCameraPar selectedCamera2 = new SelectedCameraPar();
    public static SelectedCameraPar selectedCamera3 = new SelectedCameraPar();
    public static RelativeLayout mediacontrollerLayout;
    public static RelativeLayout headerLayout;
    public static RelativeLayout bottom_bar;

    public static CoordinatorLayout coordinatorLayout;
    public static CoordinatorLayout coordinatorLayoutBottombar;

    public static Button settings_btn;
    public static Button panoramiqueBtn;
    public static Button autresBtn;
    public static Button close_btn;
    public static Dialog dialog;
    private static ArrayList<HashMap<String, String>> cameraInfoList = null;
    private static Handler handler = new Handler();
    public static ImageButton delete_btn;
    public static ImageButton img_help;
    /**
     * Per-slot quality flags, all set true in onCreate.
     */
    public static boolean is_hd_fhd[] = new boolean[4];
    public static boolean is_hd[] = new boolean[4];

    public static Timer Timers[] = new Timer[4];
    public static boolean showingFirst = false;

    public static int navigationBarHeight;
    public static int statusBarHeight;
    public static boolean oneCamera = true;
    public static String camera_alarm_mode = "";


    //is the camera ptz enabled for each live view
    public static boolean[] is_ptz_cam_enabled = new boolean[4];

    public static SessionManager mSession;
    public static Activity mActivity;
    public static String clickedSessionPlayId = "";
    public static String clickedCameraId = "";
    public static String myPtz = "";
    /**
     * Index into myCamerasList of the camera in the selected cell. -1 after a delete means no cell
     * is selected.
     */
    public static int indexSelectedCameraInList;
    /**
     * Slot 0 to 3 of the selected cell. It indexes the per-slot arrays, acDisplay and Timers.
     */
    public static int clickedIndexLive = 0;
    private static long lastClickTime;
    private static long lastTapTime;
    // minimum hold time in ms before a press on the microphone counts as a long press
    private static int longClickDelay = 150;
    public static boolean is_record_on = false;
    public static Boolean touche;
    public static ProgressDialog m_dialog;

    //buttons for the fab menu
    public static FloatingActionButton myMediaFab;
    public static FloatingActionButton myPTZFab;
    public static TextView nameCamera;
    public static TextView text11, text12, text21, text22;

    GridLayout fourLiveLayout;
    float circleDimensionPortrait;
    private static boolean isRecordingHeld = false;
    public String WebSocketServerIP, WebSocketServerPort, audio_session_id;

    public static Boolean is_from_permission = false;

    public static String baseUrl = "";
    public static int orientation;
    ConstraintLayout.LayoutParams constraintParams;
    public static int height, width;
    private static int valueScreenInches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mSession = new SessionManager(mActivity);
        // These static lists outlive any single activity instance. They are emptied before a new
        // camera list is built.
        myCamerasList.clear();
        cameraNames.clear();
        setContentView(R.layout.video_player_layout);
        // permitAll lifts every StrictMode thread check for the UI thread. Disk or network access
        // made on it is neither logged nor rejected.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        keepSessionAlive();

        valueScreenInches = getScreenInches();
        Log.e(TAG, "valueScreenInches = " + valueScreenInches);

        // Converts dp to pixels with the display density. E.g. 190 dp at density 2.0 gives 380 px.
        circleDimensionPortrait = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                190, getResources().getDisplayMetrics());
        Log.e(TAG, "circle_dimension_portrait = " + circleDimensionPortrait);

        moveX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                140, getResources().getDisplayMetrics());

        circleDimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                170, getResources().getDisplayMetrics());
        Log.e(TAG, "circle_dimension_paysage = " + circleDimension);

        offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                240, getResources().getDisplayMetrics());
        Log.e(TAG, "circle_dimension_tablet = " + offset);

        largeTabletPtzDimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                240, getResources().getDisplayMetrics());

        // One Timer per live slot. A slot's delayed PTZ tasks run on its own Timer, and the back
        // button cancels the selected slot's Timer.
        Timers[0] = new Timer();
        Timers[1] = new Timer();
        Timers[2] = new Timer();
        Timers[3] = new Timer();
        // Per-slot defaults before any stream: HD flags on, PTZ allowed, live marked paused, audio
        // not paused.
        is_hd[0] = true;
        is_hd[1] = true;
        is_hd[2] = true;
        is_hd[3] = true;
        is_hd_fhd[0] = true;
        is_hd_fhd[1] = true;
        is_hd_fhd[2] = true;
        is_hd_fhd[3] = true;
        is_ptz_cam_enabled[0] = true;
        is_ptz_cam_enabled[1] = true;
        is_ptz_cam_enabled[2] = true;
        is_ptz_cam_enabled[3] = true;
        isLivePaused[0] = true;
        isLivePaused[1] = true;
        isLivePaused[2] = true;
        isLivePaused[3] = true;
        isAudioPaused[0] = false;
        isAudioPaused[1] = false;
        isAudioPaused[2] = false;
        isAudioPaused[3] = false;


        // The cast truncates. E.g. 3 dp at density 2.625 gives 7.875, which becomes 7 px of margin
        // around a streaming cell.
        margin_tv = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                3, getResources().getDisplayMetrics());
        // Slot order is fixed: 0 is fl11/tv11, 1 is fl12/tv12, 2 is fl21/tv21, 3 is fl22/tv22. The
        // add and delete handlers index selectedCameraArray by that order. The 4 is only the
        // initial capacity.
        selectedCameraArray = new ArrayList<SelectedCameraPar>(4);
        selectedCameraArray.clear();
        selectedCamera0 = new SelectedCameraPar();
        selectedCamera1 = new SelectedCameraPar();
        selectedCamera2 = new SelectedCameraPar();
        selectedCamera3 = new SelectedCameraPar();
        selectedCameraArray.add(0, selectedCamera0);
        selectedCameraArray.add(1, selectedCamera1);
        selectedCameraArray.add(2, selectedCamera2);
        selectedCameraArray.add(3, selectedCamera3);
        oneCamera = true;
        cameraNames.clear();


        layoutTop = findViewById(R.id.parent_tablet);
        mediacontrollerLayout = findViewById(R.id.controller_layout);
        coordinatorLayoutBottombar = findViewById(R.id.coordinatorLayoutBottombar);
        liveLayout = (RelativeLayout) findViewById(R.id.liveLayout);
        parent = (RelativeLayout) findViewById(R.id.parent);
        homeLayout = findViewById(R.id.home_layout);
        videoLayout = findViewById(R.id.videoLayout);
        homeLayoutTablet = findViewById(R.id.home_layout_tablet);
        layoutBottom = findViewById(R.id.videoLayout_tablet);
        headerLayout = findViewById(R.id.header_layout);
        closeLayout = findViewById(R.id.closeLayout);

        ptz_controlLayout = findViewById(R.id.ptzcontroller_layout);
        qualiteVideo_layout = findViewById(R.id.qualiteVideo_layout);
        Interphonie = findViewById(R.id.Interphonie);
        rond_linear = findViewById(R.id.rond_linear);
        microlayout = findViewById(R.id.microlayout);

        fl11 = (FrameLayout) findViewById(R.id.fl11);
        fl12 = (FrameLayout) findViewById(R.id.fl12);
        fl21 = (FrameLayout) findViewById(R.id.fl21);
        fl22 = (FrameLayout) findViewById(R.id.fl22);

        tv11 = (ZoomLayout) findViewById(R.id.tv11);
        tv12 = (ZoomLayout) findViewById(R.id.tv12);
        tv21 = (ZoomLayout) findViewById(R.id.tv21);
        tv22 = (ZoomLayout) findViewById(R.id.tv22);

        recordVideo = findViewById(R.id.video);
        muet = findViewById(R.id.muet);
        micro = findViewById(R.id.micro);
        deleteBtn = findViewById(R.id.delete);
        backBtn = findViewById(R.id.back_btn);
        close_btn = findViewById(R.id.close_btn);
        settings_btn = findViewById(R.id.settings_btn);
        zoomVideo = findViewById(R.id.zoomVideo);

        delete_btn = findViewById(R.id.delete_btn);

        addbtn11 = findViewById(R.id.addbtn11);
        addbtn12 = findViewById(R.id.addbtn12);
        addbtn21 = findViewById(R.id.addbtn21);
        addbtn22 = findViewById(R.id.addbtn22);

        home = findViewById(R.id.home_ptz);
        move_left = findViewById(R.id.move_left);
        move_up = findViewById(R.id.move_up);
        move_right = findViewById(R.id.move_right);
        move_down = findViewById(R.id.move_down);
        img_help = findViewById(R.id.img_help);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayoutBottomSheet);
        bottom_bar = findViewById(R.id.bottom_bar);

        // Textures and spinners are created in code rather than inflated. They are attached to
        // their cells only when a stream or load starts.
        texture11 = new TextureView(mActivity);
        texture12 = new TextureView(mActivity);
        texture21 = new TextureView(mActivity);
        texture22 = new TextureView(mActivity);

        leftTime1 = new ImageButton(mActivity);
        leftTime2 = new ImageButton(mActivity);
        leftTime3 = new ImageButton(mActivity);
        leftTime4 = new ImageButton(mActivity);

        //Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //FloatingActionButton
        myPTZFab = findViewById(R.id.ptz_fab);
        myMediaFab = findViewById(R.id.media_fab);

        nameCamera = (TextView) findViewById(R.id.camera_name);


        text11 = findViewById(R.id.text11);
        text12 = findViewById(R.id.text12);
        text21 = findViewById(R.id.text21);
        text22 = findViewById(R.id.text22);
        rond_mic = findViewById(R.id.rond_mic);

        fourLiveLayout = findViewById(R.id.fourliveLayout);


        DisplayMetrics metrics = getResources().getDisplayMetrics();
        deviceTotalWidth = metrics.widthPixels;
        deviceTotalHeight = metrics.heightPixels;
        Log.e("DeviceTotal", "before : DeviceTotalWidth = " + deviceTotalWidth + "\tDeviceTotalHeight = " + deviceTotalHeight);

        setupViews();

        clearBottomSheetCallback();


        // Normalises to portrait axes so width is always the shorter side. E.g. landscape metrics
        // of 1920×1080 give width 1080 and height 1920. setupViews above runs before this swap and
        // sees the raw values.
        if (deviceTotalHeight < deviceTotalWidth) {
            deviceTotalWidth = metrics.heightPixels;
            deviceTotalHeight = metrics.widthPixels;
            Log.e(TAG, "After : DeviceTotalWidth = " + deviceTotalWidth + "\tDeviceTotalHeight = " + deviceTotalHeight);

        }

        int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension. The height then keeps
        // its earlier static value, which is 0 on first load.
        if (resourceId > 0) {
            statusBarHeight = mActivity.getResources().getDimensionPixelSize(resourceId);
        }
        resourceId = mActivity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = mActivity.getResources().getDimensionPixelSize(resourceId);
        }


        // All launch options come from a nested Bundle stored under "bundle". Without it there is
        // no serial filter and the environment keeps its previous value.
        Bundle args = getIntent().getBundleExtra("bundle");
        if (args != null) {
            cameraNames = args.getStringArrayList("mySerialNumber");
            currentEnvironement = args.getString("currentEnvironement");
            myPtz = args.getString("myPtz");
            if (myPtz != null) {
                Log.e(TAG, "myPtz==" + myPtz);
                // An extra of "1" shows the PTZ panel for now. When the camera list arrives, the
                // first camera's PTZ flag decides again.
                if (myPtz.equalsIgnoreCase("1"))
                    ptz_controlLayout.setVisibility(View.VISIBLE);
                else
                    ptz_controlLayout.setVisibility(View.INVISIBLE);
            }
            if (cameraNames != null) {
                Log.e(TAG, " mySerialNumberArray.size() :: " + cameraNames.size());
            }
        }

        // Only PROD and PREPROD (any case) set baseUrl. Any other value leaves the static baseUrl
        // as it was, which is empty on first load.
        if (currentEnvironement.equalsIgnoreCase("PROD")) {

            baseUrl = "https://api.video-service.example/ServiceSgbdP/";

        } else if (currentEnvironement.equalsIgnoreCase("PREPROD")) {
            baseUrl = "https://api-prod1.video-service.example/ServiceSgbdP/";
        }

        RelativeLayout.LayoutParams videoLayout_params = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
        videoLayout_params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        videoLayout_params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        videoLayout_params.addRule(RelativeLayout.BELOW, R.id.fourliveLayout);
        videoLayout.setLayoutParams(videoLayout_params);

        RelativeLayout.LayoutParams fourLive_params = (RelativeLayout.LayoutParams) fourLiveLayout.getLayoutParams();
        fourLive_params.width = deviceTotalWidth;
        if (isTablet(this)) {
            // Tablet: the camera grid gets 48% of the height below the status bar, in integer
            // math. E.g. height 1920 with a 72 px status bar: (1848 × 48) / 100 = 887 px.
            fourLive_params.height = ((deviceTotalHeight - statusBarHeight) * 48) / 100;
            Log.e(TAG, "  fourLive_params.height==:" + fourLive_params.height);
            Log.e(TAG, "  DeviceTotalHeight - statusBarHeight==:" + (deviceTotalHeight - statusBarHeight));
        } else {
            Log.e(TAG, "  DeviceTotalHeight - statusBarHeight==:" + (deviceTotalHeight - statusBarHeight));
            // Phone: 31.04% of the same height, truncated by the cast. E.g. 1848 × 31.04 / 100 =
            // 573.6, giving 573 px.
            fourLive_params.height = (int) ((deviceTotalHeight - statusBarHeight) * 31.04 / 100);
            Log.e(TAG, "   fourLive_params.height==:" + fourLive_params.height);
        }

        fourLive_params.setMargins(0, 0, 0, 0);
        fourLiveLayout.setLayoutParams(fourLive_params);

        RelativeLayout.LayoutParams ptz_params = (RelativeLayout.LayoutParams) ptz_controlLayout.getLayoutParams();
        ptz_params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        ptz_params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        ptz_params.addRule(RelativeLayout.ABOVE, R.id.img_help);
        ptz_params.addRule(RelativeLayout.BELOW, R.id.controller_layout);
        ptz_controlLayout.setLayoutParams(ptz_params);

        // Starts in single-camera view with only fl11 showing. openLive4 hands the current cell to
        // openMultiScreen to change that.
        fl12.setVisibility(View.GONE);
        fl21.setVisibility(View.GONE);
        fl22.setVisibility(View.GONE);

        RelativeLayout.LayoutParams liveLayout_one_param = (RelativeLayout.LayoutParams) liveLayout.getLayoutParams();
        liveLayout_one_param.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        liveLayout_one_param.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        liveLayout.setLayoutParams(liveLayout_one_param);

        fl12.setVisibility(View.GONE);
        fl21.setVisibility(View.GONE);
        fl22.setVisibility(View.GONE);


        //open Layout
        openLive4 = findViewById(R.id.fourCam);


        Log.e(TAG, " selectedCameraArray.size()==:" + selectedCameraArray.size());
        for (int i = 0; i < selectedCameraArray.size(); i++) {
            Log.e(TAG, "  tesssst on create  getName.():" + selectedCameraArray.get(i).getName());
        }
        Log.e(TAG, " RefreshSession " + (mSession.getSessionId() != null));
        String urlExec = baseUrl + "ArcFct/getListCamera?IdArcUser=" + mSession.getProm() + "&sessionId=" + mSession.getSessionId();
        Log.e(TAG, "urlExec :: " + baseUrl + "ArcFct/getListCamera");
        GetListCamerasRequestServer getListCameras = new GetListCamerasRequestServer(mActivity, mSession.getProm()) {
            @Override
            protected void onPostExecute(Object result) {
                handleCameraList((ArrayList) result);
            }

            protected void handleCameraList(ArrayList<CameraPar> result) {
                Log.e(TAG, "result :: " + result);
                if (result != null && !result.contains("error")) {

                    if (cameraNames != null && cameraNames.size() > 0) {
                        Log.e(TAG, " mySerialNumberArray.size() :: " + cameraNames.size());
                        String serialNumber_not_valid = "";
                        for (int i = 0; i < cameraNames.size(); i++) {
                            if (cameraNames.get(i) != null) {
                                // Every returned camera whose serial equals the requested one is
                                // appended, in the order of cameraNames. A serial repeated in
                                // either list yields repeated entries.
                                for (CameraPar cameraPar : result) {
                                    if (cameraPar.getCameraSerialNumber().equals(cameraNames.get(i))) {
                                        Log.e(TAG, "myCamerasList.add");
                                        myCamerasList.add(cameraPar);
                                    }
                                }
                                serialNumber_not_valid = serialNumber_not_valid + "," + cameraNames.get(i);
                                Log.e(TAG, "  myCamerasList.size :: " + myCamerasList.size());
                            }
                        }
                        // No requested serial matched any returned camera. All controls are greyed
                        // out and myCamerasList stays empty, so slot setup below is skipped. The
                        // message lists every non-null requested serial with a leading comma, e.g.
                        // requests "A" and "B" give ",A,B".
                        if (myCamerasList.size() == 0) {
                            String message = "This is not a valid serial Number :" + serialNumber_not_valid;
                            Log.e(TAG, "  message :: " + message);
                            Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                            isLivePaused[0] = false;
                            isAudioPaused[0] = true;
                            muet.setEnabled(false);
                            muet.setAlpha(0.5f);
                            muet.setClickable(false);
                            micro.setEnabled(false);
                            micro.setAlpha(0.5f);
                            micro.setClickable(false);
                            recordVideo.setEnabled(false);
                            recordVideo.setAlpha(0.5f);
                            recordVideo.setClickable(false);
                            zoomVideo.setEnabled(false);
                            zoomVideo.setAlpha(0.5f);
                            zoomVideo.setClickable(false);
                            openLive4.setEnabled(false);
                            openLive4.setAlpha(0.5f);
                            openLive4.setClickable(false);

                            delete_btn.setEnabled(false);
                            delete_btn.setAlpha(0.5f);
                            delete_btn.setClickable(false);
                            panoramiqueBtn.setEnabled(false);
                            panoramiqueBtn.setAlpha(0.5f);
                            panoramiqueBtn.setClickable(false);
                            autresBtn.setEnabled(false);
                            autresBtn.setAlpha(0.5f);
                            autresBtn.setClickable(false);
                            deleteBtn.setEnabled(false);
                            deleteBtn.setAlpha(0.5f);
                            deleteBtn.setClickable(false);
                            move_left.setEnabled(false);
                            move_left.setAlpha(0.5f);
                            move_left.setClickable(false);
                            move_right.setEnabled(false);
                            move_right.setAlpha(0.5f);
                            move_right.setClickable(false);
                            move_down.setEnabled(false);
                            move_down.setAlpha(0.5f);
                            move_down.setClickable(false);
                            move_up.setEnabled(false);
                            move_up.setAlpha(0.5f);
                            move_up.setClickable(false);
                            home.setEnabled(false);
                            home.setAlpha(0.5f);
                            home.setClickable(false);
                        }
                    } else {
                        // With no requested serials, every camera the server returned is used, in
                        // server order.
                        myCamerasList = result;
                    }
                    if (myCamerasList != null && myCamerasList.size() > 0) {
                        Log.e(TAG, " texture myCamerasList.size :: " + myCamerasList.size());
                        indexCamera = 0;

                        indexSelectedCameraInList = indexCamera;
                        nameCamera.setText(myCamerasList.get(indexSelectedCameraInList).getName());
                        // One name/id map per camera, in the same order as myCamerasList. The
                        // camera shown in slot 0 is removed from it further down.
                        cameraInfoList = new ArrayList<HashMap<String, String>>(myCamerasList.size());
                        for (int i = 0; i < myCamerasList.size(); i++) {
                            CameraPar cam = myCamerasList.get(i);
                            HashMap<String, String> cameraValue = new HashMap<>();
                            cameraValue.put("cameraName", cam.getName());
                            cameraValue.put("cameraId", cam.getCameraId());
                            cameraInfoList.add(cameraValue);
                        }


                        connectionDetector = new ConnectionDetector(getApplicationContext());
                        flag = connectionDetector.isConnectingToInternet();
                        // Orientation is read once here and decides between the PTZ FAB and the
                        // inline PTZ panel.
                        int oriantation = getResources().getConfiguration().orientation;
                        Log.e(TAG, "Cam_PTZ_is_tablet" + oriantation);

                        // The first camera's own PTZ flag now overrides the myPtz extra. In
                        // landscape the panel is hidden and the FAB reveals it; in portrait the
                        // panel is shown directly.
                        if (myCamerasList.get(indexSelectedCameraInList).getCameraPTZEnable().equalsIgnoreCase("1")) {
                            Log.e(TAG, "Cam_PTZ");
                            if (oriantation == Configuration.ORIENTATION_LANDSCAPE) {
                                Log.e(TAG, "Cam_PTZ_is_tablet");
                                ptz_controlLayout.setVisibility(View.GONE);
                                myPTZFab.setVisibility(View.VISIBLE);
                            } else {
                                Log.e(TAG, "Cam_PTZ_is_tablet_else");
                                ptz_controlLayout.setVisibility(View.VISIBLE);
                            }

                            // Both status branches below undo these enables, greying out mute and
                            // micro again until the stream reports.
                            muet.setEnabled(true);
                            muet.setAlpha(1.0f);
                            muet.setClickable(true);
                            micro.setEnabled(true);
                            micro.setAlpha(1.0f);
                            micro.setClickable(true);
                            touche = true;
                        } else {
                            Log.e(TAG, "Cam_Not_PTZ");
                            ptz_controlLayout.setVisibility(View.INVISIBLE);
                            muet.setEnabled(false);
                            muet.setAlpha(0.5f);
                            muet.setClickable(false);
                            micro.setEnabled(false);
                            micro.setAlpha(0.5f);
                            micro.setClickable(false);
                        }

                        // The first camera is shown in slot 0, so it is taken out of the picker
                        // list the add buttons offer. Deleting the cell puts it back.
                        cameraInfoList.remove(indexCamera);
                        clickedParentLayout = fl11;
                        clickedTexture = texture11;
                        clickedLayout = tv11;
                        // All the clicked* references point at slot 0, so every control acts on
                        // the first cell until another cell is chosen.
                        clickedCameraId = myCamerasList.get(indexSelectedCameraInList).getCameraId();
                        clickedIndexLive = 0;
                        clickedAddBtn = addbtn11;
                        indexSelectedCameraInList = indexCamera;
                        clickedText = text11;
                        clickedLeftTime = leftTime1;
                        selectedCamera0.setCameraLayout(tv11);
                        selectedCamera0.setParentLayout(fl11);
                        selectedCamera0.setCameraTexture(texture11);
                        selectedCamera0.setCameraText(text11);
                        selectedCamera0.setCameraId(myCamerasList.get(indexSelectedCameraInList).getCameraId());
                        selectedCamera0.setName(myCamerasList.get(indexSelectedCameraInList).getName());
                        selectedCamera0.setCameraAddBtn(addbtn11);
                        selectedCamera0.setCameraIndex(indexCamera);
                        selectedCamera0.setSerialNumber(myCamerasList.get(indexSelectedCameraInList).getCameraSerialNumber());
                        selectedCamera0.setCameraPTZEnable(myCamerasList.get(indexSelectedCameraInList).getCameraPTZEnable());
                        selectedCamera0.setCameraCaptorEnable(myCamerasList.get(indexSelectedCameraInList).getCameraCaptorEnable());
                        clickedCameraSelected = selectedCamera0;

                        Log.e(TAG, "is_valid==" + (mSession.getSessionId() != null));


                        String urlExec = baseUrl + "play/openPlaySession?sessionId=" + mSession.getSessionId() + "&cameraId=" + myCamerasList.get(indexSelectedCameraInList).getCameraId() + "&stream_type=sdkv2";
                        Log.e(TAG, "PlaySessionUrl===" + baseUrl + "play/openPlaySession");
                        m_dialog = new ProgressDialog(mActivity);

                        //////////////// get alarm_mode value and deactivate/activate buttons (ptz and camera bell) ////////////////
                        camera_alarm_mode = myCamerasList.get(indexSelectedCameraInList).getCameraAlarmMode();
                        Log.e(TAG, "alarm_mode_video_player " + camera_alarm_mode);
                        // Alarm mode "0" on a camera whose status is not "0" greys out all PTZ
                        // buttons. It also marks slot clickedIndexLive (0 at this point) as
                        // PTZ-disabled.
                        if (camera_alarm_mode.equalsIgnoreCase("0") && !myCamerasList.get(indexSelectedCameraInList).getCameraStatus().equalsIgnoreCase("0")) {
                            home.setEnabled(false);
                            home.setAlpha(0.5f);
                            home.setClickable(false);
                            move_left.setEnabled(false);
                            move_left.setAlpha(0.5f);
                            move_left.setClickable(false);
                            move_up.setEnabled(false);
                            move_up.setAlpha(0.5f);
                            move_up.setClickable(false);
                            move_right.setEnabled(false);
                            move_right.setAlpha(0.5f);
                            move_right.setClickable(false);
                            move_down.setEnabled(false);
                            move_down.setAlpha(0.5f);
                            move_down.setClickable(false);

                            is_ptz_cam_enabled[clickedIndexLive] = false;
                        }

                        // The spinner is added to its cell before its FrameLayout params are read.
                        // A view's layout params stay null until a parent has added it.
                        tv11.addView(leftTime1);

                        FrameLayout.LayoutParams params5 = (FrameLayout.LayoutParams) leftTime1.getLayoutParams();
                        params5.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                        params5.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                        params5.gravity = Gravity.CENTER;

                        //apply the layout params to the view
                        leftTime1.setLayoutParams(params5);
                        leftTime1.setImageResource(R.drawable.time_left);
                        leftTime1.setBackgroundColor(Color.TRANSPARENT);
                        leftTime1.setScaleType(ImageButton.ScaleType.CENTER);

                        tv12.addView(leftTime2);

                        FrameLayout.LayoutParams params6 = (FrameLayout.LayoutParams) leftTime2.getLayoutParams();
                        params6.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                        params6.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                        params6.gravity = Gravity.CENTER;

                        // applying the layout params to the view
                        leftTime2.setLayoutParams(params6);
                        leftTime2.setImageResource(R.drawable.time_left);
                        leftTime2.setBackgroundColor(Color.TRANSPARENT);
                        leftTime2.setScaleType(ImageButton.ScaleType.CENTER);
                        // Only slot 0 loads on start, so the spinners of the other three cells
                        // stay hidden.
                        leftTime2.setVisibility(View.GONE);

                        tv21.addView(leftTime3);

                        FrameLayout.LayoutParams params7 = (FrameLayout.LayoutParams) leftTime3.getLayoutParams();
                        params7.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                        params7.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                        params7.gravity = Gravity.CENTER;

                        // applying the layout params to the view
                        leftTime3.setLayoutParams(params7);
                        leftTime3.setImageResource(R.drawable.time_left);
                        leftTime3.setBackgroundColor(Color.TRANSPARENT);
                        leftTime3.setScaleType(ImageButton.ScaleType.CENTER);
                        leftTime3.setVisibility(View.GONE);

                        tv22.addView(leftTime4);

                        FrameLayout.LayoutParams params8 = (FrameLayout.LayoutParams) leftTime4.getLayoutParams();
                        params8.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                        params8.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                        params8.gravity = Gravity.CENTER;

                        // applying the layout params to the view
                        leftTime4.setLayoutParams(params8);
                        leftTime4.setImageResource(R.drawable.time_left);
                        leftTime4.setBackgroundColor(Color.TRANSPARENT);
                        leftTime4.setScaleType(ImageButton.ScaleType.CENTER);
                        leftTime4.setVisibility(View.GONE);

                        Log.e(TAG, " myCamerasList.get(indexSelectedCameraInList).getCameraStatus()= " + myCamerasList.get(indexSelectedCameraInList).getCameraStatus());
                        // Status "0": no play session is opened. text11 stays visible, the spinner
                        // stays hidden and slot 0 keeps audio paused.
                        if (myCamerasList.get(indexSelectedCameraInList).getCameraStatus().equalsIgnoreCase("0")) {
                            text11.setVisibility(View.VISIBLE);
                            leftTime1.setVisibility(View.GONE);
                            addbtn11.setVisibility(View.GONE);
                            isLivePaused[0] = false;
                            isAudioPaused[0] = true;
                            muet.setEnabled(false);
                            muet.setAlpha(0.5f);
                            muet.setClickable(false);
                            micro.setEnabled(false);
                            micro.setAlpha(0.5f);
                            micro.setClickable(false);
                            recordVideo.setEnabled(false);
                            recordVideo.setAlpha(0.5f);
                            recordVideo.setClickable(false);
                            zoomVideo.setEnabled(false);
                            zoomVideo.setAlpha(0.5f);
                            zoomVideo.setClickable(false);
                        } else {
                            // While the stream loads, mute, micro, record and zoom stay greyed
                            // out. The statusLive listener re-enables them once the stream
                            // reports.
                            muet.setEnabled(false);
                            muet.setAlpha(0.5f);
                            muet.setClickable(false);
                            micro.setEnabled(false);
                            micro.setAlpha(0.5f);
                            micro.setClickable(false);
                            recordVideo.setEnabled(false);
                            recordVideo.setAlpha(0.5f);
                            recordVideo.setClickable(false);
                            zoomVideo.setEnabled(false);
                            zoomVideo.setAlpha(0.5f);
                            zoomVideo.setClickable(false);
                            leftTime1.setVisibility(View.VISIBLE);

                            // Turns leftTime1 a full 360° about its own centre every 1000 ms at
                            // constant speed. It repeats until the stream reports and the
                            // animation is cleared.
                            RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            animation.setInterpolator(new LinearInterpolator());
                            animation.setRepeatCount(Animation.INFINITE);
                            animation.setDuration(1000);
                            leftTime1.startAnimation(animation);

                            MutliCamSessionRequestServer openSession = new MutliCamSessionRequestServer(mActivity, "open", m_dialog, false, baseUrl) {
                                @Override
                                protected void onPostExecute(Object result) {
                                    onSessionOpened((String[]) result);
                                }

                                protected void onSessionOpened(String[] result) {
                                    if (result != null) {
                                        if (result[0].equalsIgnoreCase("ko")) {
                                            ConnectionDetector.showAlertDialog(mActivity, "", mActivity.getString(R.string.error_keep_session), false);
                                        } else {
                                            try {
                                                for (int findName = 0; findName < selectedCameraArray.size(); findName++) {
                                                    Log.e(TAG, "  tesssst on live  getName.():" + selectedCameraArray.get(findName).getName());
                                                }

                                                String sessionId = result[0];
                                                Log.e(TAG, "sessionPlayId::" + sessionId);
                                                String mString = result[1];
                                                // result[1] is split on "-": the part before goes to
                                                // StartStream as the address, the part after as the
                                                // token. A value without "-" makes tokens[1] throw.
                                                // The catch below absorbs that, leaving slot 0
                                                // without a display and its spinner still turning.
                                                String[] tokens = mString.split("-");
                                                String Address2 = tokens[0];
                                                Log.e(TAG, "sessionUrl==" + Address2);
                                                String token = tokens[1];
                                                String expected = "8070";
                                                Log.e(TAG, "domainUrl==" + token);


                                                acDisplay[0] = new AC_DISPLAY();

                                                text11.setVisibility(View.GONE);
                                                tv11.removeView(addbtn11);
                                                // The texture goes in at index 0, so the FrameLayout
                                                // draws it beneath the spinner and text. The delete
                                                // handler looks for it at that index.
                                                tv11.addView(texture11, 0);
                                                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tv11.getLayoutParams();
                                                lp.setMargins(margin_tv, margin_tv, margin_tv, margin_tv);
                                                tv11.setLayoutParams(lp);
                                                texture11.setOpaque(false);

                                                acDisplay[0].initDisplay(texture11);

                                                acDisplay[0].StartStream(Address2, expected, token, true);

                                                isLivePaused[0] = false;
                                                // A fresh stream starts muted. isAudioPaused true
                                                // means the first press of the mute button turns
                                                // audio on.
                                                isAudioPaused[0] = true;
                                                selectedCamera0.setCameraSessionPlayId(result[0]);
                                                selectedCamera0.setCameraIndexLive(0);
                                                // The play session id goes both to
                                                // keepPlaySessionTask and onto selectedCamera0. The
                                                // delete and back handlers later close sessions from
                                                // that stored id.
                                                VideoPlayerActivity.keepPlaySessionTask(result[0]);

                                                clickedSessionPlayId = sessionId;
                                                clickedCameraSelected = selectedCamera0;
                                                // The progress dialog handed to the session request
                                                // is dismissed once the stream has been started.
                                                if (m_dialog.isShowing()) {
                                                    m_dialog.dismiss();
                                                }
                                                Log.e(TAG, " before .isVideoAvailable::" + acDisplay[0].statusLive.isLiveAvailable());
                                                acDisplay[0].statusLive.setListener(new StatusLiveVariable.ChangeListener() {
                                                    @Override
                                                    public void onChange() {
                                                        Log.e(TAG, " after .isVideoAvailable::" + acDisplay[0].statusLive.isLiveAvailable());

                                                        // runOnUiThread runs the block at once on the UI
                                                        // thread and posts it otherwise. The view changes
                                                        // below therefore happen on the UI thread, whichever
                                                        // thread calls onChange.
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                leftTime1.setAnimation(null);
                                                                leftTime1.setVisibility(View.GONE);
                                                                // Mute and micro come back only for cameras whose
                                                                // PTZ flag is "1". Record and zoom come back for any
                                                                // camera whose stream reported.
                                                                if (myCamerasList.get(indexSelectedCameraInList).getCameraPTZEnable().equalsIgnoreCase("1")) {
                                                                    muet.setEnabled(true);
                                                                    muet.setAlpha(1.0f);
                                                                    muet.setClickable(true);
                                                                    micro.setEnabled(true);
                                                                    micro.setAlpha(1.0f);
                                                                    micro.setClickable(true);
                                                                    Log.e(TAG, "IsAvailable");
                                                                    // Uses clickedIndexLive as it is when the stream
                                                                    // reports, not a fixed 0. If another cell was
                                                                    // selected in the meantime, that cell's Timer gets
                                                                    // the task.
                                                                    Timers[clickedIndexLive].schedule(createPtzEnableTask(clickedIndexLive), 20000);
                                                                }
                                                                recordVideo.setEnabled(true);
                                                                recordVideo.setAlpha(1.0f);
                                                                recordVideo.setClickable(true);
                                                                zoomVideo.setEnabled(true);
                                                                zoomVideo.setAlpha(1.0f);
                                                                zoomVideo.setClickable(true);
                                                            }
                                                        });
                                                    }
                                                });

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Log.e(TAG, "Exception" + e.toString());
                                            }
                                        }
                                    }
                                }

                            };
                            openSession.execute(urlExec);

                        }

                    }
                } else {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.msg_cam), Toast.LENGTH_LONG).show();
                }
            }
        };
        getListCameras.execute(urlExec);

        for (int i = 0; i < selectedCameraArray.size(); i++) {
            Log.e(TAG, "  tesssst after  live  getName.():" + selectedCameraArray.get(i).getName());
        }
        if (isTablet(this)) {
            Log.e(TAG, "isTablet!!!SCREEN_ORIENTATION_PORTRAIT");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        openLive4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                touche = true;
                Log.e(TAG, " oneCamera==:" + oneCamera);
                Log.e(TAG, " selectedCameraArray.size()==:" + selectedCameraArray.size());
                for (int i = 0; i < selectedCameraArray.size(); i++) {
                    Log.e(TAG, " camGetName:::" + selectedCameraArray.get(i).getName());
                }

                openMultiScreen(clickedLayout, oneCamera);
                touche = true;
            }
        });


        headerLayout.setOnDragListener(new MyDragListener());


        home.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {

                // Home works only with a camera listed, a cell selected and a camera status other
                // than "0". Otherwise the touch is not consumed.
                if (myCamerasList.size() > 0 && indexSelectedCameraInList >= 0 && !myCamerasList.get(indexSelectedCameraInList).getCameraStatus().equalsIgnoreCase("0")) {
                    camera_alarm_mode = myCamerasList.get(indexSelectedCameraInList).getCameraAlarmMode();

                    switch (event.getAction()) {

                        case MotionEvent.ACTION_UP: {
                            Log.e(TAG, "Home_ACTION_UP");

                            Log.e(TAG, "Home_ACTION_UP_alarm_value:=" + camera_alarm_mode);
                            home.setBackgroundResource(R.drawable.homel);

                            home.setEnabled(false);
                            home.setAlpha(0.5f);
                            home.setClickable(false);
                            move_left.setEnabled(false);
                            move_left.setAlpha(0.5f);
                            move_left.setClickable(false);
                            move_up.setEnabled(false);
                            move_up.setAlpha(0.5f);
                            move_up.setClickable(false);
                            move_right.setEnabled(false);
                            move_right.setAlpha(0.5f);
                            move_right.setClickable(false);
                            move_down.setEnabled(false);
                            move_down.setAlpha(0.5f);
                            move_down.setClickable(false);
                            // After a home call every PTZ button is greyed out and this slot is
                            // marked PTZ-disabled. Nothing here turns them back on; the task from
                            // createPtzEnableTask is scheduled 20000 ms later on this slot's own
                            // Timer.
                            is_ptz_cam_enabled[clickedIndexLive] = false;
                            Timers[clickedIndexLive].schedule(createPtzEnableTask(clickedIndexLive), 20000);

                            break;
                        }
                        case MotionEvent.ACTION_MOVE:
                            break;

                        // Returning true claims the gesture, so the ACTION_UP that locks the PTZ
                        // buttons is delivered here. CallHomePreset is sent on touch-down.
                        case MotionEvent.ACTION_DOWN: {
                            final PTZCommandRequestServer requestCallHome = new PTZCommandRequestServer(clickedCameraId, "CallHomePreset") {
                                @Override
                                protected void onPostExecute(Object result) {
                                    handleResult((String) result);
                                }

                                @Override
                                protected void handleResult(String result) {
                                    super.handleResult(result);
                                    // Reaching the home preset also drops any digital zoom.
                                    // counter = 3 and the zoom_in icon put the zoom button back at
                                    // the start of its cycle.
                                    clickedLayout.zoomOut();
                                    clickedLayout.cancelPinchZoom(clickedTexture);
                                    counter = 3;
                                    zoomVideo.setImageResource(R.drawable.zoom_in);
                                }

                            };
                            Log.e(TAG, "Home_ACTION_DOWN");


                            home.setBackgroundResource(R.drawable.home_active);

                            // The camera id and command name go to the request object; the URL
                            // carries only the session id.
                            String ptzCmdUrl = baseUrl + "Panel/PTZCommand?" + "sessionId=" + mSession.getSessionId();
                            requestCallHome.execute(ptzCmdUrl);

                            return true;
                        }
                    }

                }
                return false;
            }

        });


        move_left.setFocusableInTouchMode(true);
        move_left.setFocusable(true);
        move_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The event goes to the view's own handler first, so its normal press and focus
                // handling still runs even though this listener returns false for most events.
                v.onTouchEvent(event);

                if (myCamerasList.size() > 0 && indexSelectedCameraInList >= 0 && !myCamerasList.get(indexSelectedCameraInList).getCameraStatus().equalsIgnoreCase("0")) {
                    String ptzCmdUrl = baseUrl + "Panel/PTZCommand?" + "sessionId=" + mSession.getSessionId();
                    Log.e(TAG, "ptzCmdUrl event.getAction()== " + event.getAction());

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            // Left sends its command on the first ACTION_MOVE, not on touch-down.
                            // longClicked keeps it to one command per press, and ACTION_UP below
                            // sends "stop".
                            if (longClicked == false) {
                                longClicked = true;
                                move_left.setBackgroundResource(R.drawable.right_active);
                                PTZCommandRequestServer ptzCmdLeft = new PTZCommandRequestServer(clickedCameraId, "left");
                                Log.e(TAG, "ptzCmdUrl simpleClicked==left");
                                ptzCmdLeft.execute(ptzCmdUrl);
                                return true;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            lastTapTime = System.currentTimeMillis();
                            // Release always sends "stop", whether or not a direction command went
                            // out during this press.
                            PTZCommandRequestServer ptzCmdS = new PTZCommandRequestServer(clickedCameraId, "stop");
                            Log.e(TAG, "ptzCmdUrl ==stop");
                            ptzCmdS.execute(ptzCmdUrl);
                            longClicked = false;
                            move_left.setBackgroundResource(R.drawable.rightl);
                            break;
                        case MotionEvent.ACTION_DOWN:
                            lastClickTime = System.currentTimeMillis();
                            break;
                    }
                }
                Log.e(TAG, "END longClicked== " + longClicked);


                return false;

            }


        });

        move_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (myCamerasList.size() > 0 && indexSelectedCameraInList >= 0 && !myCamerasList.get(indexSelectedCameraInList).getCameraStatus().equalsIgnoreCase("0")) {
                    String ptzCmdUrl = baseUrl + "Panel/PTZCommand?" + "sessionId=" + mSession.getSessionId();

                    // ACTION_DOWN only stamps lastClickTime and falls through to the start block
                    // below, so "right" is sent on touch-down. Returning true there keeps the rest
                    // of the gesture coming to this listener. ACTION_UP sends "stop" and returns
                    // false.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastClickTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_UP:
                            lastTapTime = System.currentTimeMillis();
                            PTZCommandRequestServer ptzCmdS1 = new PTZCommandRequestServer(clickedCameraId, "stop");
                            Log.e(TAG, "ptzCmdUrl ==stop");
                            ptzCmdS1.execute(ptzCmdUrl);
                            longClicked = false;
                            move_right.setBackgroundResource(R.drawable.leftl);
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        default:
                            return false;
                    }

                    // reached on ACTION_DOWN and ACTION_MOVE
                    if (longClicked == false) {
                        longClicked = true;
                        move_right.setBackgroundResource(R.drawable.left_active);
                        PTZCommandRequestServer ptzCmdRight = new PTZCommandRequestServer(clickedCameraId, "right");
                        ptzCmdRight.execute(ptzCmdUrl);
                        return true;
                    }

                }
                return false;
            }
        });

        move_up.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (myCamerasList.size() > 0 && indexSelectedCameraInList >= 0 && !myCamerasList.get(indexSelectedCameraInList).getCameraStatus().equalsIgnoreCase("0")) {
                    String ptzCmdUrl = baseUrl + "Panel/PTZCommand?" + "sessionId=" + mSession.getSessionId();

                    // Same flow as move_right: "up" is sent once on touch-down or the first move,
                    // and "stop" is sent on release.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastClickTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_UP:
                            lastTapTime = System.currentTimeMillis();
                            PTZCommandRequestServer ptzCmdS11 = new PTZCommandRequestServer(clickedCameraId, "stop");
                            Log.e(TAG, "ptzCmdUrl ==stop");
                            ptzCmdS11.execute(ptzCmdUrl);
                            longClicked = false;
                            move_up.setBackgroundResource(R.drawable.topl);
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        default:
                            return false;

                    }

                    // reached on ACTION_DOWN and ACTION_MOVE
                    Log.e(TAG, "System.currentTimeMillis() - firstTouchDown== " + (System.currentTimeMillis() - lastClickTime));

                    if (longClicked == false) {
                        longClicked = true;
                        move_up.setBackgroundResource(R.drawable.top_active);
                        PTZCommandRequestServer move_top = new PTZCommandRequestServer(clickedCameraId, "up");
                        move_top.execute(ptzCmdUrl);
                        return true;
                    }
                }
                return false;
            }
        });

        move_down.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (myCamerasList.size() > 0 && indexSelectedCameraInList >= 0 && !myCamerasList.get(indexSelectedCameraInList).getCameraStatus().equalsIgnoreCase("0")) {
                    String ptzCmdUrl = baseUrl + "Panel/PTZCommand?" + "sessionId=" + mSession.getSessionId();

                    // Same flow as move_right: "down" is sent once on touch-down or the first
                    // move, and "stop" is sent on release.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastClickTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_UP:
                            lastTapTime = System.currentTimeMillis();
                            PTZCommandRequestServer ptzCmdS11 = new PTZCommandRequestServer(clickedCameraId, "stop");
                            Log.e(TAG, "ptzCmdUrl ==stop");
                            ptzCmdS11.execute(ptzCmdUrl);
                            longClicked = false;
                            move_down.setBackgroundResource(R.drawable.bottoml);
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        default:
                            return false;

                    }

                    // reached on ACTION_DOWN and ACTION_MOVE
                    Log.e(TAG, "System.currentTimeMillis() - firstTouchDown== " + (System.currentTimeMillis() - lastClickTime));

                    if (longClicked == false) {
                        longClicked = true;
                        move_down.setBackgroundResource(R.drawable.bottom_active);
                        PTZCommandRequestServer move_bottom = new PTZCommandRequestServer(clickedCameraId, "down");
                        move_bottom.execute(ptzCmdUrl);
                        return true;
                    }
                }
                return false;
            }
        });


        AnimationDrawable recordAnimation = new AnimationDrawable();
        recordVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Needs at least one camera, a selected cell and a camera whose status is not "0".
                // Otherwise the button disables itself.
                if (myCamerasList.size() > 0 && indexSelectedCameraInList >= 0 && !myCamerasList.get(indexSelectedCameraInList).getCameraStatus().equalsIgnoreCase("0")) {
                    recordVideo.setEnabled(true);
                    // is_record_on picks start or stop. It becomes true only after a start
                    // response with code "0".
                    if (!is_record_on) {

                        // Asks for a manual recording of the selected camera's serial with
                        // recordPeriod=120.
                        String recordUrl = baseUrl + "ServiceSgbdP/CameraRegister/StartManualRecord?sessionId=" + mSession.getSessionId() + "&serialNumber=" + myCamerasList.get(indexSelectedCameraInList).getCameraSerialNumber() + "&recordPeriod=120";

                        Log.e("recordVideo", baseUrl + "ServiceSgbdP/CameraRegister/StartManualRecord");

                        new StartManualRecordRequestServer() {
                            @Override
                            protected void onPostExecute(Object result) {
                                handleRecordResult((HashMap<String, String>) result);
                            }

                            protected void handleRecordResult(HashMap<String, String> result) {
                                super.onPostExecute(result);
                                Log.e("recordVideofrom_video_player", result.toString());
                                // Code "0": recording started and the icon starts blinking. Code
                                // "-1": a recording is already running, so the icon flashes
                                // record_active for 1000 ms and is_record_on stays false. Any
                                // other code is an error and only the icon is reset.
                                if (result.get("code").equals("0")) {
                                    final Handler handler = new Handler();
                                    recordVideo.setColorFilter(null);
                                    Drawable d1 = ContextCompat.getDrawable(mActivity, R.drawable.record);
                                    d1.setTint(mActivity.getResources().getColor(R.color.pinkP24));
                                    Drawable d2 = ContextCompat.getDrawable(mActivity, R.drawable.record);
                                    d2.setTint(mActivity.getResources().getColor(R.color.gray));
                                    // Two tinted copies of the same drawable, 500 ms each, give
                                    // one blink per second. setOneShot(false) makes it loop.
                                    recordAnimation.addFrame(d1, 500);
                                    recordAnimation.addFrame(d2, 500);
                                    recordAnimation.setOneShot(false);

                                    recordVideo.setImageDrawable(recordAnimation);

                                    recordAnimation.start();

                                    Toast.makeText(VideoPlayerActivity.this, "La vidéo est en cours d'enregistrement", Toast.LENGTH_SHORT).show();
                                    is_record_on = true;
                                } else if (result.get("code").equals("-1")) {
                                    Toast.makeText(VideoPlayerActivity.this, "Un enregistrement est déjà commencé", Toast.LENGTH_SHORT).show();

                                    recordVideo.setImageResource(R.drawable.record_active);
                                    // This runs on the class-wide handler, since the local one
                                    // above exists only in the success branch. The back button's
                                    // removeCallbacksAndMessages therefore also drops this pending
                                    // icon reset.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            recordVideo.setImageResource(R.drawable.record);
                                        }
                                    }, 1000);

                                    is_record_on = false;
                                } else {
                                    Toast.makeText(VideoPlayerActivity.this, "un erreur est survenue lors de début d'enregistrement de votre vidéo.", Toast.LENGTH_SHORT).show();
                                    recordVideo.setImageResource(R.drawable.record);
                                }
                            }
                        }.execute(recordUrl);

                    } else {
                        String stopRecordUrl = baseUrl + "ServiceSgbdP/CameraRegister/StopManualRecord?sessionId=" + mSession.getSessionId() + "&serialNumber=" + myCamerasList.get(indexSelectedCameraInList).getCameraSerialNumber();
                        Log.e("recordVideo", baseUrl + "ServiceSgbdP/CameraRegister/StopManualRecord");
                        new StopManualRecordRequestServer() {
                            @Override
                            protected void onPostExecute(Object result) {
                                handleStopResult((HashMap<String, String>) result);
                            }

                            protected void handleStopResult(HashMap<String, String> result) {
                                super.onPostExecute(result);
                                Log.e("recordVideo", result.toString());
                                // Whatever the stop result, is_record_on ends false and the icon
                                // returns to record; only the toast differs.
                                if (result.get("success").equals("1")) {
                                    Toast.makeText(VideoPlayerActivity.this, "Enregistrement vidéo est terminé", Toast.LENGTH_SHORT).show();
                                    recordVideo.setImageResource(R.drawable.record);
                                    is_record_on = false;
                                } else {
                                    Toast.makeText(VideoPlayerActivity.this, "un erreur est survenue lors de sauvegarde de votre vidéo.", Toast.LENGTH_SHORT).show();
                                    recordVideo.setImageResource(R.drawable.record);
                                    is_record_on = false;
                                }

                            }
                        }.execute(stopRecordUrl);

                    }
                } else {
                    recordVideo.setEnabled(false);
                }

            }
        });

///////////////////////////////////////////////// Zoom /////////////////////////////////////////////////
        zoomVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same guard as record without the list-size check.
                if (indexSelectedCameraInList >= 0 && !myCamerasList.get(indexSelectedCameraInList).getCameraStatus().equalsIgnoreCase("0")) {
                    zoomVideo.setEnabled(true);
                    // Each press with counter at 3, 2 or 1 calls zoomIn twice (here and in the
                    // branch) and decrements counter. The press after counter reaches 0 zooms out
                    // and restores 3. One cycle is four presses: 3 → 2 → 1 → 0, then back to 3.
                    // The icon switches to zoom_out on reaching 0.
                    clickedLayout.zoomIn();
                    if (counter == 3) {
                        clickedLayout.zoomIn();
                        counter--;
                    } else if (counter == 2) {
                        clickedLayout.zoomIn();
                        counter--;
                    } else if (counter == 1) {
                        clickedLayout.zoomIn();
                        counter--;
                        zoomVideo.setImageResource(R.drawable.zoom_out);
                    } else {
                        clickedLayout.zoomOut();
                        counter = 3;
                        zoomVideo.setImageResource(R.drawable.zoom_in);
                    }
                } else {
                    zoomVideo.setEnabled(false);
                }

            }
        });


        addbtn11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "cameras.size==" + cameraInfoList.size());


                // cameraInfoList holds only cameras not yet shown in a cell. When it is empty, a
                // notice dialog appears instead of the picker.
                if (cameraInfoList.size() > 0) {
                    nameCamera.setText("");

                    // The chosen cell gets the highlighted border and the other three go back to
                    // the normal border.
                    fl11.setBackgroundResource(R.drawable.video_border);
                    fl12.setBackgroundResource(R.drawable.normal_video_border);
                    fl21.setBackgroundResource(R.drawable.normal_video_border);
                    fl22.setBackgroundResource(R.drawable.normal_video_border);
                    // A running hold-to-talk send is stopped and the micro icon reset before the
                    // picker opens for another cell.
                    if (isRecording) {
                        micro.setImageResource(R.drawable.micro2);
                        stopRecording();
                    }
                    // Passes slot index 0 with this cell's own views and slot object, so the
                    // chosen camera fills this cell.
                    createDialog(fl11, tv11, texture11, addbtn11, 0, selectedCamera0, leftTime1, text11);
                } else {
                    AlertDialog.Builder ad2 = new AlertDialog.Builder(mActivity);
                    TextView tv = new TextView(mActivity);
                    tv.setTextColor(ContextCompat.getColor(mActivity, R.color.greenP24));
                    // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the title is 20 sp.
                    tv.setTextSize(2, 20);
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                    LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // These margins and paddings are raw pixels, not dp, so their size changes
                    // with screen density.
                    par.setMargins(0, 20, 0, 20);
                    tv.setPadding(30, 30, 0, 30);
                    tv.setLayoutParams(par);
                    tv.setText(mActivity.getString(R.string.add_live_camera));
                    ad2.setCustomTitle(tv);
                    ad2.setMessage(mActivity.getString(R.string.no_camera));
                    ad2.setCancelable(false);
                    ad2.setPositiveButton(mActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    AlertDialog myDialog2 = ad2.create();

                    myDialog2.show();
                    Button b = myDialog2.getButton(DialogInterface.BUTTON_POSITIVE);
                    b.setTextColor(Color.parseColor("#2DC171"));
                }
                touche = true;
            }
        });


        addbtn12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "cameras.size==" + cameraInfoList.size());

                if (cameraInfoList.size() > 0) {
                    nameCamera.setText("");

                    fl11.setBackgroundResource(R.drawable.normal_video_border);
                    fl12.setBackgroundResource(R.drawable.video_border);
                    fl21.setBackgroundResource(R.drawable.normal_video_border);
                    fl22.setBackgroundResource(R.drawable.normal_video_border);
                    if (isRecording) {
                        micro.setImageResource(R.drawable.micro2);
                        stopRecording();
                    }
                    createDialog(fl12, tv12, texture12, addbtn12, 1, selectedCamera1, leftTime2, text12);
                } else {
                    AlertDialog.Builder ad2 = new AlertDialog.Builder(mActivity);
                    TextView tv = new TextView(mActivity);
                    tv.setTextColor(ContextCompat.getColor(mActivity, R.color.greenP24));
                    tv.setTextSize(2, 20);
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                    LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    par.setMargins(0, 20, 0, 20);
                    tv.setPadding(30, 30, 0, 30);
                    tv.setLayoutParams(par);
                    tv.setText(mActivity.getString(R.string.add_live_camera));
                    ad2.setCustomTitle(tv);
                    ad2.setMessage(mActivity.getString(R.string.no_camera));
                    ad2.setCancelable(false);
                    ad2.setPositiveButton(mActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    AlertDialog myDialog2 = ad2.create();

                    myDialog2.show();
                    Button b = myDialog2.getButton(DialogInterface.BUTTON_POSITIVE);
                    b.setTextColor(Color.parseColor("#2DC171"));
                }

            }
        });


        addbtn21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "cameras.size==" + cameraInfoList.size());

                if (cameraInfoList.size() > 0) {
                    nameCamera.setText("");

                    fl11.setBackgroundResource(R.drawable.normal_video_border);
                    fl12.setBackgroundResource(R.drawable.normal_video_border);
                    fl21.setBackgroundResource(R.drawable.video_border);
                    fl22.setBackgroundResource(R.drawable.normal_video_border);
                    if (isRecording) {
                        micro.setImageResource(R.drawable.micro2);
                        stopRecording();
                    }
                    createDialog(fl21, tv21, texture21, addbtn21, 2, selectedCamera2, leftTime3, text21);
                } else {
                    AlertDialog.Builder ad2 = new AlertDialog.Builder(mActivity);
                    TextView tv = new TextView(mActivity);
                    tv.setTextColor(ContextCompat.getColor(mActivity, R.color.greenP24));
                    tv.setTextSize(2, 20);
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                    LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    par.setMargins(0, 20, 0, 20);
                    tv.setPadding(30, 30, 0, 30);
                    tv.setLayoutParams(par);
                    tv.setText(mActivity.getString(R.string.add_live_camera));
                    ad2.setCustomTitle(tv);
                    ad2.setMessage(mActivity.getString(R.string.no_camera));
                    ad2.setCancelable(false);
                    ad2.setPositiveButton(mActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    AlertDialog myDialog2 = ad2.create();

                    myDialog2.show();
                    Button b = myDialog2.getButton(DialogInterface.BUTTON_POSITIVE);
                    b.setTextColor(Color.parseColor("#2DC171"));
                }

            }

        });

        addbtn22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "cameras.size==" + cameraInfoList.size());

                if (cameraInfoList.size() > 0) {
                    nameCamera.setText("");

                    fl11.setBackgroundResource(R.drawable.normal_video_border);
                    fl12.setBackgroundResource(R.drawable.normal_video_border);
                    fl21.setBackgroundResource(R.drawable.normal_video_border);
                    fl22.setBackgroundResource(R.drawable.video_border);
                    if (isRecording) {
                        micro.setImageResource(R.drawable.micro2);
                        stopRecording();
                    }
                    createDialog(fl22, tv22, texture22, addbtn22, 3, selectedCamera3, leftTime4, text22);

                } else {
                    AlertDialog.Builder ad2 = new AlertDialog.Builder(mActivity);
                    TextView tv = new TextView(mActivity);
                    tv.setTextColor(ContextCompat.getColor(mActivity, R.color.greenP24));
                    tv.setTextSize(2, 20);
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                    LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    par.setMargins(0, 20, 0, 20);
                    tv.setPadding(30, 30, 0, 30);
                    tv.setLayoutParams(par);
                    tv.setText(mActivity.getString(R.string.add_live_camera));
                    ad2.setCustomTitle(tv);
                    ad2.setMessage(mActivity.getString(R.string.no_camera));
                    ad2.setCancelable(false);
                    ad2.setPositiveButton(mActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    AlertDialog myDialog2 = ad2.create();

                    myDialog2.show();
                    Button b = myDialog2.getButton(DialogInterface.BUTTON_POSITIVE);
                    b.setTextColor(Color.parseColor("#2DC171"));
                }
            }
        });

        myPTZFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // showingFirst tracks whether the PTZ FAB has opened its panel. Each FAB clears
                // the other's flag, so at most one of the PTZ and media panels is open.
                if (!showingFirst) {
                    ptz_controlLayout.setVisibility(View.VISIBLE);
                    mediacontrollerLayout.setVisibility(View.GONE);
                    myPTZFab.setBackgroundTintList(getResources().getColorStateList(R.color.greenP24));
                    myPTZFab.setImageDrawable(getResources().getDrawable(R.drawable.icon_ptz_new));
                    myMediaFab.setBackgroundTintList(getResources().getColorStateList(R.color.grayP24));
                    myMediaFab.setImageDrawable(getResources().getDrawable(R.drawable.more_vert));
                    showingFirst = true;
                    isActive = false;
                } else {
                    ptz_controlLayout.setVisibility(View.GONE);
                    mediacontrollerLayout.setVisibility(View.GONE);
                    myPTZFab.setBackgroundTintList(getResources().getColorStateList(R.color.grayP24));
                    myPTZFab.setImageDrawable(getResources().getDrawable(R.drawable.icon_ptz_new_green));
                    myMediaFab.setBackgroundTintList(getResources().getColorStateList(R.color.grayP24));
                    myMediaFab.setImageDrawable(getResources().getDrawable(R.drawable.more_vert));

                    showingFirst = false;
                    isActive = false;
                }

            }
        });

        myMediaFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isActive tracks the media panel. Opening it also hides the PTZ and interphone
                // panels.
                if (!isActive) {
                    ptz_controlLayout.setVisibility(View.GONE);
                    Interphonie.setVisibility(View.GONE);
                    Log.e("firstclik", "first");
                    mediacontrollerLayout.setVisibility(View.VISIBLE);
                    myMediaFab.setBackgroundTintList(getResources().getColorStateList(R.color.greenP24));
                    myMediaFab.setImageDrawable(getResources().getDrawable(R.drawable.more_gris));
                    myPTZFab.setBackgroundTintList(getResources().getColorStateList(R.color.grayP24));
                    myPTZFab.setImageDrawable(getResources().getDrawable(R.drawable.icon_ptz_new_green));
                    showingFirst = false;
                    isActive = true;
                } else {
                    ptz_controlLayout.setVisibility(View.GONE);
                    Log.e("second", "second");
                    mediacontrollerLayout.setVisibility(View.GONE);
                    myPTZFab.setBackgroundTintList(getResources().getColorStateList(R.color.grayP24));
                    myPTZFab.setImageDrawable(getResources().getDrawable(R.drawable.icon_ptz_new_green));
                    myMediaFab.setBackgroundTintList(getResources().getColorStateList(R.color.grayP24));
                    myMediaFab.setImageDrawable(getResources().getDrawable(R.drawable.more_vert));
                    showingFirst = false;
                    isActive = false;
                }


            }
        });


        Log.e("istablet", "istablet = false");

        RelativeLayout.LayoutParams backBtn_params = (RelativeLayout.LayoutParams) backBtn.getLayoutParams();
        backBtn_params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        backBtn.setLayoutParams(backBtn_params);

        myPTZFab.setSize(FloatingActionButton.SIZE_MINI);
        myMediaFab.setSize(FloatingActionButton.SIZE_MINI);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getResources();
                Log.e("is_record_on", "is_record_on = " + is_record_on);

                // While a manual recording is on, leaving needs confirmation. Confirming also
                // sends StopManualRecord for the selected camera.
                if (is_record_on) {
                    final Dialog m_dialog = new Dialog(VideoPlayerActivity.this);
                    m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    m_dialog.setCancelable(false);
                    LayoutInflater inflater = (LayoutInflater) getBaseContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    final View layout = inflater.inflate(R.layout.exit_record_popup, null);
                    m_dialog.setContentView(layout);
                    Button cancel = (Button) layout
                            .findViewById(R.id.cancel);
                    Button confirm = (Button) layout
                            .findViewById(R.id.confirm);

                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
//////////////////////////// stop all current active videos ////////////////////////////
                            if (acDisplay.length > 0) {
                                // Order on exit: reset every display, drop pending handler work,
                                // close each slot's play session, stop talk-back, then clear the
                                // shared lists.
                                for (int i = 0; i < acDisplay.length; i++) {
                                    if (acDisplay[i] != null) {
                                        boolean r_stop0 = acDisplay[i].ResetDisplay();
                                        Log.e(TAG, " from backBtn r_stop0=" + r_stop0);
                                    }
                                }
                            }

//////////////////////////// stop multi session live call ////////////////////////////
                            if (handler != null) {
                                // Removes every pending callback and message posted on the
                                // class-wide handler.
                                handler.removeCallbacksAndMessages(null);
                            }

                            // Each slot's play session id is read from selectedCameraArray here.
                            // The list is cleared further down, so that clear has to stay after
                            // this loop.
                            for (int i = 0; i < selectedCameraArray.size(); i++) {
                                if (selectedCameraArray.get(i).getCameraSessionPlayId() != null) {
                                    closePlaySessionTask(selectedCameraArray.get(i).getCameraSessionPlayId());
                                    Log.e(TAG, "selectedCameraArray.get(i).getCameraSessionPlayId()=" + selectedCameraArray.get(i).getCameraSessionPlayId());
                                }

                            }

                            Log.e(TAG, "back_btn_stop_recording=" + indexSelectedCameraInList);

                            if (isRecording) {
                                micro.setImageResource(R.drawable.micro2);
                                Log.e(TAG, "back_btn_stop_recording=");
                                acDisplay[indexSelectedCameraInList].StopSendAudioTocamera();
                            }

                            String stopRecordUrl = baseUrl + "ServiceSgbdP/CameraRegister/StopManualRecord?sessionId=" + mSession.getSessionId() + "&serialNumber=" + myCamerasList.get(indexSelectedCameraInList).getCameraSerialNumber();
                            Log.e("recordVideo", baseUrl + "ServiceSgbdP/CameraRegister/StopManualRecord");
                            new StopManualRecordRequestServer() {
                                @Override
                                protected void onPostExecute(Object result) {
                                    handleStopResult((HashMap<String, String>) result);
                                }

                                protected void handleStopResult(HashMap<String, String> result) {
                                    super.onPostExecute(result);
                                    Log.e("recordVideo", result.toString());
                                    if (result.get("success").equals("1")) {
                                        Toast.makeText(VideoPlayerActivity.this, "Enregistrement vidéo est terminé", Toast.LENGTH_SHORT).show();
                                        recordVideo.setImageResource(R.drawable.record);
                                        is_record_on = false;
                                    } else {
                                        Toast.makeText(VideoPlayerActivity.this, "un erreur est survenue lors de sauvegarde de votre vidéo.", Toast.LENGTH_SHORT).show();
                                        recordVideo.setImageResource(R.drawable.record);
                                        is_record_on = false;
                                    }

                                }
                            }.execute(stopRecordUrl);
///////////////////////////////////// session live call close all variables
                            selectedCameraArray.clear();
                            if (cameraNames != null) {
                                cameraNames.clear();
                            }
                            myCamerasList.clear();
                            Log.e(TAG, " from backBtn =clear");
                            m_dialog.dismiss();

                            // finish() runs 3000 ms after the dialog closes. The stop-record
                            // callback above still touches recordVideo and shows a toast against
                            // this activity.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mActivity.finish();
                                }
                            }, 3000);

                        }

                    });

                    cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            m_dialog.dismiss();
                        }
                    });
                    m_dialog.show();
                } else {
//////////////////////////// stop all current active videos ////////////////////////////
                    if (acDisplay.length > 0) {
                        // Same exit order as the confirm path, minus the stop-record request, plus
                        // cancelling the selected slot's Timer.
                        for (int i = 0; i < acDisplay.length; i++) {
                            if (acDisplay[i] != null) {
                                boolean r_stop0 = acDisplay[i].ResetDisplay();
                                Log.e(TAG, " from backBtn r_stop0=" + r_stop0);
                            }
                        }
                    }
//////////////////////////// stop multi session live call ////////////////////////////
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }

                    for (int i = 0; i < selectedCameraArray.size(); i++) {
                        if (selectedCameraArray.get(i).getCameraSessionPlayId() != null) {
                            Log.e(TAG, "nameCamClose=" + selectedCameraArray.get(i).getName());
                            closePlaySessionTask(selectedCameraArray.get(i).getCameraSessionPlayId());
                            Log.e(TAG, "selectedCameraArray.get(i).getCameraSessionPlayId()=" + selectedCameraArray.get(i).getCameraSessionPlayId());
                        }

                    }
                    // Reads the selected slot's name before selectedCameraArray is cleared below.
                    Log.e(TAG, "Clicked_index_live=" + selectedCameraArray.get(clickedIndexLive).getName());
                    // A cancelled Timer accepts no new tasks, so the slot is set to null after
                    // cancel.
                    if (Timers[clickedIndexLive] != null) {
                        Timers[clickedIndexLive].cancel();
                        Timers[clickedIndexLive] = null;
                    }

                    if (isRecording) {
                        micro.setImageResource(R.drawable.micro2);
                        acDisplay[indexSelectedCameraInList].StopSendAudioTocamera();
                    }

///////////////////////////////////// session live call close all variables
                    selectedCameraArray.clear();
                    if (cameraNames != null) {
                        cameraNames.clear();
                    }
                    myCamerasList.clear();
                    Log.e(TAG, " from backBtn =clear");
                    // With no recording to stop, the activity finishes at once.
                    mActivity.finish();
                }
            }
        });


        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (indexSelectedCameraInList >= 0) {
                    Log.e(TAG, "delete getName ==" + myCamerasList.get(indexSelectedCameraInList)
                            .getName());
                    Log.e(TAG, "delete indexSelectedCameraInList ==" + indexSelectedCameraInList);
                    Log.e(TAG, "delete getCameraLayout  ==" + clickedLayout);
                    Log.e(TAG, "delete getCameraTexture ==" + clickedTexture);
                    Log.e(TAG, "delete dragViewChild 0 ==" + clickedLayout.getChildAt(0));
                    Log.e(TAG, "delete dragViewChild 1==" + clickedLayout.getChildAt(1));
                    Log.e(TAG, "delete dragViewChild 2 ==" + clickedLayout.getChildAt(2));

                    // Index 0 of a cell tells what it holds. A starting stream inserts its
                    // TextureView at index 0, so a TextureView there means the display must be
                    // reset and its play session closed before the view is removed. A TextView
                    // there is only hidden.
                    if (clickedLayout.getChildAt(0) instanceof TextView) {
                        clickedLayout.getChildAt(0).setVisibility(View.GONE);
                    } else if (clickedLayout.getChildAt(0) instanceof TextureView) {
                        acDisplay[clickedIndexLive].ResetDisplay();
                        closePlaySessionTask(clickedSessionPlayId);
                        clickedLayout.removeView(clickedTexture);
                        Log.e(TAG, "delete dragViewChild 0 ==" + clickedLayout.getChildAt(0));
                        Log.e(TAG, "delete dragViewChild 1==" + clickedLayout.getChildAt(1));
                        Log.e(TAG, "delete dragViewChild 2 ==" + clickedLayout.getChildAt(2));
                    }
                    // Each branch re-adds the add button only if it was detached, which happens
                    // when a stream started. It then clears the slot's name and camera id so the
                    // slot counts as empty.
                    if (clickedLayout.getId() == tv11.getId()) {
                        if (addbtn11.getParent() == null) {
                            clickedLayout.addView(addbtn11);
                        }
                        text11.setVisibility(View.GONE);
                        leftTime1.setAnimation(null);
                        leftTime1.setVisibility(View.GONE);
                        addbtn11.setVisibility(View.VISIBLE);
                        selectedCameraArray.get(0).setName("");
                        selectedCameraArray.get(0).setCameraId(null);
                        Log.e(TAG, "delete_tv11");
                    }
                    if (clickedLayout.getId() == tv12.getId()) {
                        if (addbtn12.getParent() == null) {
                            clickedLayout.addView(addbtn12);
                        }
                        text12.setVisibility(View.GONE);
                        leftTime2.setAnimation(null);
                        leftTime2.setVisibility(View.GONE);
                        addbtn12.setVisibility(View.VISIBLE);
                        selectedCameraArray.get(1).setName("");
                        selectedCameraArray.get(1).setCameraId(null);
                        Log.e(TAG, "delete_tv12");
                    }
                    if (clickedLayout.getId() == tv21.getId()) {
                        if (addbtn21.getParent() == null) {
                            clickedLayout.addView(addbtn21);
                        }
                        leftTime3.setAnimation(null);
                        leftTime3.setVisibility(View.GONE);
                        text21.setVisibility(View.GONE);
                        Log.e(TAG, "delete_tv21");
                        addbtn21.setVisibility(View.VISIBLE);
                        selectedCameraArray.get(2).setName("");
                        selectedCameraArray.get(2).setCameraId(null);
                    }
                    if (clickedLayout.getId() == tv22.getId()) {
                        if (addbtn22.getParent() == null) {
                            clickedLayout.addView(addbtn22);
                        }
                        leftTime4.setAnimation(null);
                        leftTime4.setVisibility(View.GONE);
                        text22.setVisibility(View.GONE);
                        addbtn22.setVisibility(View.VISIBLE);
                        Log.e(TAG, "delete_22");
                        selectedCameraArray.get(3).setName("");
                        selectedCameraArray.get(3).setCameraId(null);
                    }

                    nameCamera.setText("");
                    clickedParentLayout.setBackgroundResource(R.drawable.normal_video_border);
                    // For PTZ cameras, the PTZ panel and FAB are hidden together with the stream.
                    if (myCamerasList.get(indexSelectedCameraInList).getCameraPTZEnable().equalsIgnoreCase("1")) {
                        ptz_controlLayout.setVisibility(View.GONE);
                        myPTZFab.setVisibility(View.GONE);
                    }
                    Log.e(TAG, "drag indexSelectedCameraInList==" + indexSelectedCameraInList);
                    CameraPar cam = myCamerasList.get(indexSelectedCameraInList);
                    Log.e(TAG, " drag cam.getName()==" + cam.getName());
                    HashMap<String, String> cameraValue = new HashMap<>();
                    cameraValue.put("cameraName", cam.getName());
                    cameraValue.put("cameraId", cam.getCameraId());
                    // isNewItem keeps the picker list from holding the same camera twice when a
                    // cell is emptied more than once.
                    if (isNewItem(cam)) {
                        cameraInfoList.add(cameraValue);
                    }
                    // -1 means no cell is selected. Record, zoom, mute and micro all check
                    // indexSelectedCameraInList >= 0 and disable themselves when it fails, so
                    // deleting a cell leaves them inert until a camera is picked again.
                    indexSelectedCameraInList = -1;
                    micro.setImageResource(R.drawable.micro2);
                    muet.setEnabled(false);
                    muet.setAlpha(0.5f);
                    muet.setClickable(false);
                    micro.setEnabled(false);
                    micro.setAlpha(0.5f);
                    micro.setClickable(false);
                    recordVideo.setEnabled(false);
                    recordVideo.setAlpha(0.5f);
                    recordVideo.setClickable(false);
                    zoomVideo.setEnabled(false);
                    zoomVideo.setAlpha(0.5f);
                    zoomVideo.setClickable(false);
                    Interphonie.setVisibility(View.GONE);
                }

            }
        });


        muet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "from muet btn isAudioPaused[clickedIndexLive]=" + isAudioPaused[clickedIndexLive]);
                if (indexSelectedCameraInList >= 0 && !myCamerasList.get(indexSelectedCameraInList).getCameraStatus().equalsIgnoreCase("0")) {
                    int r_muet = 0;
                    int r_resume = 0;
                    muet.setEnabled(true);
                    // The per-slot isAudioPaused flag picks mute or unmute, and the icon shows the
                    // new state.
                    if (!isAudioPaused[clickedIndexLive]) {
                        muet.setImageResource(R.drawable.son_off);
                        Log.e(TAG, "from muet btn clickedIndexLive=" + clickedIndexLive);
                        if (acDisplay.length > 0 && acDisplay[clickedIndexLive] != null) {
                            r_muet = acDisplay[clickedIndexLive].DeactivateAudioFromCamera();
                            Log.e(TAG, "from muet btn r_muet0=" + r_muet);
                        }
                        isAudioPaused[clickedIndexLive] = true;
                    } else {
                        muet.setImageResource(R.drawable.son_on);
                        Log.e(TAG, "from muet btn clickedIndexLive=" + clickedIndexLive);
                        // Turning sound on for one slot first mutes every other slot that has a
                        // display. At most one live view plays camera audio at a time.
                        for (int i = 0; i < acDisplay.length; i++) {
                            if (acDisplay[i] != null) {
                                if (i != clickedIndexLive) {
                                    r_muet = acDisplay[i].DeactivateAudioFromCamera();
                                    isAudioPaused[i] = true;
                                    Log.e("AC_DISPLAY_AUDIO", "start from  muet i=" + i);
                                }
                            }

                        }
                        if (acDisplay.length > 0 && acDisplay[clickedIndexLive] != null) {
                            r_resume = acDisplay[clickedIndexLive].ActivateAudioFromCamera();
                            Log.e(TAG, "from muet btn r_resume0=" + r_resume);
                        }
                        isAudioPaused[clickedIndexLive] = false;

                    }
                } else {
                    muet.setEnabled(false);
                }
            }
        });



//microphoneBtn on
        touche = true;
        micro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (indexSelectedCameraInList >= 0 && !myCamerasList.get(indexSelectedCameraInList).getCameraStatus().equalsIgnoreCase("0")) {
                    micro.setEnabled(true);
                    int r_resume = 0;
                    Log.e(TAG, "from muet btn r_resume0=1111");
                    // touche switches the interphone panel. True opens it and fetches audio
                    // session details; false closes it. The add button of cell 0 and the four-cell
                    // switch set it back to true.
                    if (touche) {
                        String socketUrl = baseUrl + "CameraRegister/OpenSessionAudioToCamera";
                        Log.e("clickedCameraId", clickedCameraId);
                        Log.e("mSessionwebsocket", String.valueOf(mSession.getSessionId() != null));

                        GetDetailsWebSocket openSession = new GetDetailsWebSocket(mActivity, clickedCameraId, mSession.getSessionId(), m_dialog) {
                            @Override
                            protected void onPostExecute(Object result) {
                                handleSocketInfo((ArrayList<String>) result);
                            }

                            protected void handleSocketInfo(ArrayList<String> result) {
                                super.onPostExecute(result);
                                if (m_dialog.isShowing())
                                    m_dialog.dismiss();
                                // Result order: index 0 is audio_session_id, 1 is
                                // WebSocketServerIP, 2 is WebSocketServerPort. All three are later
                                // passed to StartSendAudioToCamera.
                                audio_session_id = result.get(0);
                                Log.e("audio_session_id: ", "audio_session_id: " + audio_session_id);

                                WebSocketServerIP = result.get(1);
                                Log.e("WebSocketServerIP: ", "WebSocketServerIP: " + WebSocketServerIP);

                                WebSocketServerPort = result.get(2);
                                Log.e("WebSocketServerPort: ", "WebSocketServerPort: " + WebSocketServerPort);

                            }
                        };
                        openSession.execute(socketUrl);

                        micro.setImageResource(R.drawable.micro_active_pink);

                        // The panel opens whether or not permissions are granted. Without them, a
                        // request is raised with currentPage as the request code and
                        // is_from_permission is set.
                        if (hasPermissions(mActivity, requiredPermissions)) {
                            Log.e(" has permission: ", " has permission");

                            Interphonie.setVisibility(View.VISIBLE);
                            ptz_controlLayout.setVisibility(View.GONE);

                            ptz_controlLayout.setVisibility(View.GONE);
                        } else {
                            Log.e("not has permission: ", "not has permission");

                            is_from_permission = true;

                            ActivityCompat.requestPermissions(mActivity, requiredPermissions, currentPage);

                            Interphonie.setVisibility(View.VISIBLE);

                            ptz_controlLayout.setVisibility(View.GONE);

                            ptz_controlLayout.setVisibility(View.GONE);


                        }

                        touche = false;
                    } else {
                        Log.e(TAG, "False Touche");

                        micro.setImageResource(R.drawable.micro2);

                        Interphonie.setVisibility(View.GONE);

                        // Closing the panel restores the PTZ panel from the camera's flag. It also
                        // turns camera audio back on if this slot is not muted.
                        if (myCamerasList.get(indexSelectedCameraInList).getCameraPTZEnable().equalsIgnoreCase("1")) {
                            Log.e(TAG, "ptz_visible=" + myCamerasList.get(indexSelectedCameraInList).getName());
                            ptz_controlLayout.setVisibility(View.VISIBLE);
                        } else {
                            Log.e(TAG, "ptz_invisible=" + myCamerasList.get(indexSelectedCameraInList).getName());
                            ptz_controlLayout.setVisibility(View.INVISIBLE);
                        }
                        touche = true;
                        if (!isAudioPaused[clickedIndexLive]) {
                            muet.setImageResource(R.drawable.son_on);
                            Log.e(TAG, "from muet btn clickedIndexLive=" + clickedIndexLive);
                            if (acDisplay.length > 0 && acDisplay[clickedIndexLive] != null) {
                                r_resume = acDisplay[clickedIndexLive].ActivateAudioFromCamera();
                                Log.e(TAG, "from muet btn r_resume0=" + r_resume);
                            }
                        }
                    }
                } else {
                    micro.setEnabled(false);
                    micro.setAlpha(0.5f);
                    micro.setClickable(false);
                    Log.e(TAG, "from muet btn r_resume0=4444");
                }

            }
        });
//  MicroBtn on: hold to send audio to the camera
        rond_linear.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastClickTime = System.currentTimeMillis();
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The back button stays disabled for the whole hold and comes back only on
                    // ACTION_UP.
                    backBtn.setEnabled(false);
                    Log.e(TAG, "System.currentTimeMillis() - firstTouchDown== " + (System.currentTimeMillis() - lastClickTime));

                    // Sending starts only on an ACTION_MOVE that arrives more than longClickDelay
                    // (150 ms) after ACTION_DOWN. A finger held perfectly still produces no move
                    // and sends nothing. longClicked limits each hold to one
                    // StartSendAudioToCamera call.
                    if ((System.currentTimeMillis() - lastClickTime) > longClickDelay) {

                        if (longClicked == false) {
                            longClicked = true;
                            micro.setImageResource(R.drawable.micro_active_pink);
                            rond_linear.setBackgroundResource(R.drawable.rond_micro_02);
                            isRecordingHeld = true;

                            Log.e(TAG, "clickedIndexLive== " + clickedIndexLive);

                            // Uses the audio session details filled in when the micro button's
                            // request returned. Until then the three strings are still null.
                            acDisplay[clickedIndexLive].StartSendAudioToCamera(WebSocketServerIP, WebSocketServerPort, audio_session_id);
                            isRecording = true;

                        }
                    }
                }

                // Releasing always stops sending and clears the shared longClicked, even when the
                // hold never reached the start threshold.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    longClicked = false;
                    backBtn.setEnabled(true);
                    micro.setImageResource(R.drawable.micro2);
                    rond_linear.setBackgroundResource(R.drawable.rond_micro_01);
                    isRecording = false;
                    acDisplay[clickedIndexLive].StopSendAudioTocamera();

                }


                // Every event is consumed, so ACTION_UP keeps coming to this listener. That is
                // where sending stops and the back button is re-enabled.
                return true;
            }


        });

    }

}
