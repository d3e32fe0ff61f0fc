package com.sytatix;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.AudioRecord;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.TextureView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valdatix.camera.adapter.ItemDetailsCamAdapter;
import com.valdatix.camera.data.manager.SessionManager;
import com.valdatix.camera.entity.CameraPar;
import com.valdatix.camera.entity.SelectedCameraPar;
import com.valdatix.camera.requests.MutliCamSessionRequestServer;
import com.valdatix.camera.utils.ConnectionDetector;
import com.valdatix.camera.view.ZoomLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import video.test.com.ac_player.AC_DISPLAY;

/**
 * Nearly all state here is static, so it is shared by every instance in the process and outlives
 * any single instance of this activity.
 */
public class VideoPlayerActivity extends Activity implements ItemDetailsCamAdapter.ItemListener {

    public static Dialog dialog;
    private static int screenInches;
    public static TextureView texture11, texture12, texture21, texture22;
    private static AudioRecord audioRecord = null;

    /**
     * Each of these flag arrays has a fixed length of 4 and starts all false. Valid indexes are 0
     * to 3; any other index throws ArrayIndexOutOfBoundsException.
     */
    public static boolean[] isLivePaused = new boolean[4];
    public static boolean[] isAudioPaused = new boolean[4];
    public static boolean[] is_ptz_cam_enabled = new boolean[4];
    public static boolean[] is_hd_fhd = new boolean[4];
    public static boolean[] is_hd = new boolean[4];

    public static ImageButton home, micro, leftTime1, leftTime2, leftTime3, leftTime4,
            addbtn21, addbtn22, addbtn11, addbtn12, recordVideo, openLive4,
            delete_btn, img_help, zoomVideo;
    public static TextView nameCamera, rond_mic;
    public static Button close_btn, panoramiqueBtn, autresBtn, backBtn, settings_btn;
    public static RelativeLayout bottom_bar, headerLayout, ptz_controlLayout,
            videoLayout, qualiteVideo_layout, Interphonie, microlayout, mediacontrollerLayout,
            homeLayout, parent;
    public static LinearLayout panoramicLayout;
    public static LinearLayout rond_linear;
    public static LinearLayout closeLayout;
    public static ImageButton move_left, move_right, move_up, move_down, muet, deleteBtn;
    public static FrameLayout fl11, fl12, fl21, fl22;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that loads this class.
     * If that thread has no Looper, class initialisation throws.
     */
    private static Handler handler = new Handler();
    private static Runnable pendingRunnable = null;
    public static boolean is_ptz_disabled = false, is_ptz_disabled_alarmed = false, is_ptz_disabled_HD_FHD = false;
    public static boolean showingFirst = false;
    /**
     * The array has 4 slots and every slot starts null, so each entry must be set before it is
     * dereferenced.
     */
    public static AC_DISPLAY[] acDisplay = new AC_DISPLAY[4];
    public static boolean oneCamera = true;
    public static ImageButton clickedAddBtn, clickedLeftTime;
    public static TextView clickedText;
    public static TextureView clickedTexture;
    public static ZoomLayout clickedLayout;
    public static FrameLayout clickedParentLayout;
    public static SelectedCameraPar clickedCameraSelected;
    private static ArrayList<HashMap<String, String>> cameraInfoList = null;
    boolean listViewPressed = false;
    /**
     * These start as empty strings rather than null, so string calls on them do not throw before
     * anything is selected.
     */
    public static String clickedSessionPlayId = "", clickedServerIp = "", clickedCameraId = "";
    public static int clickedIndexLive = 0, width, height, orientation;
    public static TextView text11, text12, text21, text22;
    public static ZoomLayout tv11, tv12, tv21, tv22;
    public static int counter = 3;
    public static int indexCamera;
    public static int indexSelectedCameraInList;
    public static int margin_tv, navigationBarHeight, statusBarHeight;
    Boolean connected = false;
    boolean isActive = false;
    public String audio_session_id;
    public String WebSocketServerIP;
    public String WebSocketServerPort;
    public static String TAG = "VideoPlayerActivity";
    public static String camera_alarm_mode = "";
    public static MutliCamSessionRequestServer myMultiCamSessionAT;
    public static SessionManager mSession;
    public static Activity mActivity;
    public static DisplayMetrics m_Metrics;
    public static ProgressDialog m_dialog;
    public static ArrayList<CameraPar> myCamerasList = new ArrayList<CameraPar>();
    public static ArrayList<SelectedCameraPar> selectedCameraArray;
    /**
     * All four objects are created when the class loads, so these fields are never null unless
     * something reassigns them.
     */
    public static SelectedCameraPar selectedCamera0 = new SelectedCameraPar(),
            selectedCamera1 = new SelectedCameraPar(),
            selectedCamera2 = new SelectedCameraPar(),
            selectedCamera3 = new SelectedCameraPar();
    public static boolean longClicked = false;
    private static int longClickDelay = 150;
    GridLayout fourLiveLayout;
    public static RelativeLayout liveLayout;
    private static long lastTapTime;
    private static long lastClickTime;
    private static boolean isFullScreen;
    private static boolean isAudioRecordActive = false;
    private static int positionX;
    private static int positionY;
    /**
     * The array has 4 slots that start null, like acDisplay.
     */
    public static Timer[] Timers = new Timer[4];
    public static Timer buttonTimer;
    public static BottomSheetBehavior behavior;
    public static FloatingActionButton myMediaFab, myPTZFab;
    /**
     * This boxed flag has no initial value and starts null. Reading it as a boolean before it is
     * assigned throws NullPointerException.
     */
    public static Boolean touche;

    public static boolean is_record_on = false;
    public static Boolean is_from_permission = false;
    public static boolean isRecording = false;
    public static boolean is_timer_on = false;
    public static String currentEnvironement = "";
    public static String myPtz = "";
    public static String baseUrl = "";
    public static ArrayList<String> details = new ArrayList<>();
    public static ArrayList<Integer> images = new ArrayList<>();

    private static ConstraintLayout layoutTop;
    private static ConstraintLayout homeLayoutTablet;
    public static CoordinatorLayout coordinatorLayoutBottombar;
    public static CoordinatorLayout coordinatorLayout;
    private static ConstraintLayout layoutBottom;

    ConstraintLayout.LayoutParams constraintParams;
    RelativeLayout.LayoutParams relativeParams;
    ConnectionDetector connectionDetector;
    DisplayMetrics displayMetrics;
    float downX;
    float downY;
    float upX;
    float upY;
    float touchDistance;
    String currentCameraId;
    String currentServerIp;
    private ArrayList<String> pendingPermissions = new ArrayList<>();

    int currentPage = 1;
    /**
     * RECORD_AUDIO is a runtime permission from API 23 onward. It has to be granted before
     * AudioRecord can capture sound.
     */
    String[] requiredPermissions = {Manifest.permission.RECORD_AUDIO};

}
