/*
 * Shows live video from up to four cameras in a 2×2 grid and drives PTZ moves, zoom, mute,
 * push-to-talk and server-side recording for the selected cell. onCreate resets the static
 * per-slot state, sizes the grid and requests the camera list; when the list arrives, it opens a
 * play session for the first camera in slot 0. onCreate also wires every control. The selected
 * cell is tracked by the static clicked* fields and clickedIndexLive, which createDialog,
 * openNewLive, the delete button, the drag listener and deselectCamera reassign, while
 * cameraInfoList holds the cameras the add buttons can still offer. Play sessions are opened
 * through MutliCamSessionRequestServer, kept alive by keepPlaySessionTask loops on the shared
 * handler and closed by closePlaySessionTask; keepSessionAlive runs on the same handler, so
 * removeCallbacksAndMessages(null) stops both kinds of loop.
 */
package com.sytatix;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioRecord;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.dorrodor.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valdatix.camera.adapter.ItemDetailsCamAdapter;
import com.valdatix.camera.constants.Constant;
import com.valdatix.camera.data.manager.SessionManager;
import com.valdatix.camera.entity.CameraPar;
import com.valdatix.camera.entity.SelectedCameraPar;
import com.valdatix.camera.requests.GetDetailsWebSocket;
import com.valdatix.camera.requests.GetListCamerasRequestServer;
import com.valdatix.camera.requests.LoginRequestTimer;
import com.valdatix.camera.requests.MutliCamSessionRequestServer;
import com.valdatix.camera.requests.PTZCommandRequestServer;
import com.valdatix.camera.requests.SessionRequestsServer;
import com.valdatix.camera.requests.StartManualRecordRequestServer;
import com.valdatix.camera.requests.StopManualRecordRequestServer;
import com.valdatix.camera.utils.ConnectionDetector;
import com.valdatix.camera.view.ZoomLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import video.test.com.ac_player.AC_DISPLAY;
import video.test.com.entity.StatusLiveVariable;

/**
 * Nearly all state here is static, so it is shared by every instance in the process and outlives
 * any single instance of this activity.
 *
 * Live viewer for up to four cameras in a 2×2 grid, slots 0 to 3. Its state is static and public,
 * so it outlives any one instance. onCreate re-initialises the per-slot arrays, lists and slot
 * objects.
 *
 * Rearranges this activity's views on each rotation without recreating it. The views are held in
 * static fields, so they must be assigned before any configuration change arrives.
 *
 * Multi-camera live view with up to four slots. The slot and selection state live in static fields
 * shared by all callbacks.
 */
public class VideoPlayerActivity extends Activity implements ItemDetailsCamAdapter.ItemListener {

    /**
     * Each of these flag arrays has a fixed length of 4 and starts all false. Valid indexes are 0
     * to 3; any other index throws ArrayIndexOutOfBoundsException.
     *
     * All four-element arrays are indexed by the live slot number, so a slot index must stay
     * within 0..3.
     *
     * isLivePaused and isAudioPaused are indexed by slot 0 to 3, the same order as fl11, fl12,
     * fl21, fl22.
     */
    public static boolean[] isLivePaused = new boolean[4];
    /**
     * True while a slot's incoming camera audio is off. Starting a stream in a slot sets it to
     * true, the mute button flips it for the selected slot, and unmuting one slot sets it to true
     * for every other slot that has a player. onPause and onResume read it to decide which players
     * get their audio deactivated or reactivated.
     */
    public static boolean[] isAudioPaused = new boolean[4];
    /**
     * Zoom step counter for zoomVideo; code that zooms the view out puts it back to 3. Traced from
     * 3: each click calls zoomIn once, then calls it again while counter is 3, 2 or 1, lowering it
     * to 2, 1 and 0. The click that reaches 0 swaps the icon to zoom_out, and the next click at 0
     * calls zoomIn, then zoomOut, and restores 3 with the zoom_in icon.
     */
    public static int counter = 3;
    public static String TAG = "VideoPlayerActivity";
    /**
     * Filled from the launching intent's bundle. "PROD" or "PREPROD", compared ignoring case,
     * picks baseUrl in onCreate. Any other value leaves baseUrl as it was, which is "" in a fresh
     * process because the field is static.
     */
    public static String currentEnvironement = "";
    /**
     * After onCreate and onConfigurationChanged swap the metrics, this holds the shorter side of
     * the display in pixels and deviceTotalHeight the longer one, whatever the orientation. The
     * portrait grid width and height are computed from these two, so they must be refreshed before
     * that sizing runs.
     */
    private static int deviceTotalWidth;//Width dyal lecteur dyalna 100%
    private static int deviceTotalHeight;
    /**
     * Holds two kinds of index. The camera list callback sets it to 0, a position in
     * myCamerasList. createDialog sets it to the checked row of the add dialog, a position in
     * cameraInfoList, and that row can differ from the camera's place in myCamerasList once
     * cameras have left the pick list.
     */
    public static int indexCamera;
    /**
     * A 3 dp margin converted to pixels in onCreate, for example 9 px at density 3.0. It is
     * applied on all four sides of a cell's ZoomLayout once a stream starts in it.
     */
    public static int margin_tv;
    /**
     * True only while the push-to-talk area is held past longClickDelay. The add buttons, the back
     * paths, onPause and onStop check it so that sending stops before leaving the screen or
     * putting another camera in a cell.
     */
    public static boolean isRecording = false;
    /**
     * Shared by the four arrow buttons and the push-to-talk area. Once a press has sent its
     * command this is true, so later touch events of the same press send nothing more; ACTION_UP
     * sets it back to false. Because it is shared, a press on one control blocks the start command
     * of another until that press ends.
     */
    public static boolean longClicked = false;

    /**
     * The five PTZ buttons are disabled and dimmed to alpha 0.5 together: after a home preset, for
     * cameras in alarm mode "0", and when no requested camera exists. createPtzEnableTask, a new
     * camera selection or cancelling buttonTimer turns them back on.
     */
    public static ImageButton home;
    public static ImageButton move_left;
    public static ImageButton move_up;
    public static ImageButton move_right;
    public static ImageButton move_down;
    /**
     * zoomVideo steps the selected cell's ZoomLayout through zoom levels using counter;
     * recordVideo starts and stops server recording; muet toggles camera audio; micro opens or
     * closes the talk panel. Each is enabled only when the selected camera is online, and muet and
     * micro only for PTZ cameras.
     */
    public static ImageButton zoomVideo;
    public static ImageButton recordVideo;
    public static ImageButton muet;
    public static ImageButton micro;

    /**
     * The clicked* fields describe the cell that is selected now. The first-camera callback,
     * createDialog, openNewLive and deselectCamera set them together, so that PTZ, zoom, delete,
     * mute and push-to-talk all act on one cell. A field left from another cell would make those
     * controls send commands for the wrong camera or slot.
     */
    public static FrameLayout clickedParentLayout;
    public static TextureView clickedTexture;
    public static TextView clickedText;
    public static ZoomLayout clickedLayout;
    public static ImageButton clickedAddBtn;
    public static RelativeLayout liveLayout;
    /**
     * Holds selectedCamera0 to selectedCamera3 so that list index equals slot index. The back
     * paths, onStop and onDestroy clear it, and after that any get(index) on it throws
     * IndexOutOfBoundsException until onCreate rebuilds it.
     */
    public static ArrayList<SelectedCameraPar> selectedCameraArray;
    /**
     * Points at the SelectedCameraPar of the selected cell. openMultiScreen looks it up in
     * selectedCameraArray, and openNewLive closes its play session before it loads another camera
     * into the cell.
     */
    public static SelectedCameraPar clickedCameraSelected;
    /**
     * The rotating spinner button of the selected cell. It is shown while the cell's session opens
     * and hidden once its AC_DISPLAY reports a status change or the session fails.
     */
    public static ImageButton clickedLeftTime;
    /**
     * Talk panel. The micro button shows it when it opens an audio session and hides it on the
     * next press; rotation, delete, drop and camera switches also hide it.
     */
    public static RelativeLayout Interphonie;
    public static RelativeLayout parent;
    private static ConstraintLayout layoutTop;
    public static RelativeLayout videoLayout;
    private static ConstraintLayout layoutBottom;
    /**
     * Toggles the grid between one visible cell and all four by calling openMultiScreen with
     * oneCamera, and swaps its own icon between four_cam and one_cam.
     */
    public static ImageButton openLive4;

    /**
     * Each cell's add button lives inside its ZoomLayout and is removed when a stream starts
     * there. Delete, drop and deselectCamera add it back only when getParent() is null, because
     * adding a view that already has a parent throws IllegalStateException.
     */
    public static ImageButton addbtn11;
    public static ImageButton addbtn12;
    public static ImageButton addbtn21;
    public static ImageButton addbtn22;
    /**
     * deleteBtn empties the selected cell in place; it stays disabled when none of the requested
     * serial numbers matched a camera.
     */
    public static ImageButton deleteBtn;
    /**
     * backBtn resets every player, closes every play session and finishes the activity; the
     * push-to-talk handler disables it during a hold and enables it on release.
     */
    public static Button backBtn;
    public static LinearLayout closeLayout;
    public static RelativeLayout ptz_controlLayout;
    public static RelativeLayout qualiteVideo_layout;


    /**
     * The outer frame of each cell, in grid order 11, 12, 21, 22, matching slots 0 to 3. The
     * selected cell gets the video_border background and the others normal_video_border.
     */
    public static FrameLayout fl11;
    public static FrameLayout fl12;

    public static FrameLayout fl21;
    public static FrameLayout fl22;


    /**
     * rond_linear is the hold-to-talk area inside microlayout; its touch listener starts and stops
     * sending microphone audio to the selected slot's player.
     */
    public static TextView rond_mic;
    public static LinearLayout rond_linear;
    public static RelativeLayout microlayout;
    /**
     * Built in code rather than found in the layout. Only texture11 is used, by the first stream;
     * createDialog and openNewLive create new TextureViews for the cells they fill.
     */
    public static TextureView texture11;
    public static TextureView texture12;
    public static TextureView texture21;
    public static TextureView texture22;
    //Array dyal les lecteur dyalna
    /**
     * The array has 4 slots and every slot starts null, so each entry must be set before it is
     * dereferenced.
	 *
	 * Up to four display slots; index j of acDisplay, isAudioPaused and Timers refers to the same
	 * slot.
     *
     * One player per slot, null until a stream starts in that slot.
     */
    public static AC_DISPLAY acDisplay[] = new AC_DISPLAY[4];
    /**
     * The zoomable container of each cell. A stream's TextureView is inserted at child index 0,
     * and the delete button, the drop handler and deselectCamera test getChildAt(0) to decide
     * whether a stream has to be reset and removed.
     */
    public static ZoomLayout tv11;
    public static ZoomLayout tv12;
    public static ZoomLayout tv21;
    public static ZoomLayout tv22;
    /**
     * Spinner buttons created in code and added to tv11 to tv22 once the camera list arrives. Each
     * turns one revolution per 1000 ms while its cell waits for video.
     */
    public static ImageButton leftTime1;
    public static ImageButton leftTime2;
    public static ImageButton leftTime3;
    public static ImageButton leftTime4;

    /**
     * homeLayoutTablet is read only in testAffichage, where its params are fetched into
     * constraintParams.
     */
    private static ConstraintLayout homeLayoutTablet;
    public static RelativeLayout homeLayout;

    /**
     * Cameras returned by the server, filtered by the serial numbers passed in the intent when
     * there are any. indexSelectedCameraInList, findIndexCamera and the CameraIndex of each slot
     * all index this list; onCreate and the back paths clear it.
     */
    public static ArrayList<CameraPar> myCamerasList = new ArrayList<>();
    /**
     * onCreate replaces these with fresh objects and puts the same objects into
     * selectedCameraArray, so a setter called through selectedCamera1 is seen through
     * selectedCameraArray.get(1) as well.
     */
    public static SelectedCameraPar selectedCamera0 = new SelectedCameraPar();
    public static SelectedCameraPar selectedCamera1 = new SelectedCameraPar();
    public static SelectedCameraPar selectedCamera2 = new SelectedCameraPar();
    public static SelectedCameraPar selectedCamera3 = new SelectedCameraPar();
    /**
     * mediacontrollerLayout holds the media buttons. In landscape it is hidden until myMediaFab
     * opens it, at 95% of the width near the bottom; in portrait it is shown full width.
     */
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
    /**
     * Maps with keys "cameraName" and "cameraId" for the cameras the add dialog may offer; null
     * until the camera list callback builds it. Entries are removed by building an equal map,
     * which works because HashMap.equals compares entries: a new map {cameraName=A, cameraId=7}
     * removes the stored map holding the same two pairs.
     */
    private static ArrayList<HashMap<String, String>> cameraInfoList = null;
    // Handler.
    /**
     * A Handler built with no arguments binds to the Looper of the thread that loads this class.
     * If that thread has no Looper, class initialisation throws.
     *
     * new Handler() binds to the looper of the thread that first loads this class. That thread
     * must have a looper.
     */
    private static Handler handler = new Handler();
    /**
     * delete_btn is made visible only in ACTION_DRAG_STARTED, as the drop hint in the header, and
     * hidden again in ACTION_DRAG_ENDED.
     */
    public static ImageButton delete_btn;
    public static ImageButton img_help;
    /**
     * Per-slot quality flags, all set true in onCreate. openNewLive and createPtzEnableTask set
     * is_hd_fhd back to true for one slot.
     */
    public static boolean is_hd_fhd[] = new boolean[4];
    public static boolean is_hd[] = new boolean[4];

    /**
     * One java.util.Timer per slot, used to run createPtzEnableTask 20000 ms after a stream
     * appears or a home preset is sent. The back button and onBackPressed cancel the selected
     * slot's Timer and set it to null; a cancelled Timer cannot schedule again, so onCreate builds
     * new ones.
     */
    public static Timer Timers[] = new Timer[4];
    /**
     * showingFirst is true while myPTZFab has opened the PTZ pad; isActive plays the same role for
     * myMediaFab. Each FAB clears the other's flag when it opens its panel, so a later click on
     * the other FAB opens rather than closes.
     */
    public static boolean showingFirst = false;

    /**
     * Read from the platform dimen resources in onCreate. statusBarHeight is subtracted from the
     * screen height before the grid's percentage is applied; navigationBarHeight is only stored.
     */
    public static int navigationBarHeight;
    public static int statusBarHeight;
    /**
     * True while one cell is shown. openMultiScreen receives it: given true it shows all four
     * cells and sets it to false; given false it shows one cell and sets it back to true.
     */
    public static boolean oneCamera = true;
    /**
     * Alarm mode of the camera that last set it. The value "0" on a camera whose status is not "0"
     * disables the PTZ buttons and marks that slot's PTZ as disabled.
     */
    public static String camera_alarm_mode = "";


    //is the camera ptz enabled for each live view
    public static boolean[] is_ptz_cam_enabled = new boolean[4];

    /**
     * mSession and mActivity refer to the latest instance, so static methods such as openNewLive,
     * keepPlaySessionTask and closePlaySessionTask can build requests and post to the UI thread
     * without an instance reference.
     */
    public static SessionManager mSession;
    public static Activity mActivity;
    /**
     * Intent value that shows the PTZ pad when it equals "1", ignoring case, and makes it
     * invisible otherwise; a missing value leaves the pad as the layout defines it.
     */
    public static String myPtz = "";
    /**
     * Index into myCamerasList of the camera shown in the active slot; set to -1 after a drop
     * clears it, so it must be reassigned before the next drag ends.
     *
     * Index into myCamerasList of the camera in the selected cell. -1 after a delete means no cell
     * is selected.
     */
    public static int indexSelectedCameraInList;
    /**
     * This is the slot of the most recently selected tile and indexes the four-slot arrays.
     *
     * Slot index 0 to 3 of the tapped live view; used to index acDisplay and the per-slot flag
     * arrays, so it must stay in that range.
     *
     * Slot 0 to 3 of the selected cell. It indexes the per-slot arrays, acDisplay and Timers.
     */
    public static int clickedIndexLive = 0;
    /**
     * lastClickTime is set on ACTION_DOWN of the arrow buttons and of the push-to-talk area; the
     * push-to-talk handler compares it with longClickDelay on each ACTION_MOVE.
     */
    private static long lastClickTime;
    /**
     * Stamped on ACTION_UP of each arrow button.
     */
    private static long lastTapTime;
    // minimum hold time in ms before a press on the microphone counts as a long press
    private static int longClickDelay = 150;
    /**
     * Server-side manual recording state. The record button picks start or stop from it,
     * createDialog stops recording when it is set, and the back paths show the exit confirmation
     * only while it is true.
     */
    public static boolean is_record_on = false;
    /**
     * Boxed mode flag for the micro button: true means the next click opens an audio session and
     * shows the talk panel, false means it closes the panel. Several paths reset it to true, and
     * the portrait branch of onConfigurationChanged sets it to false.
     */
    public static Boolean touche;
    /**
     * A new ProgressDialog is made before each play-session request and passed to it; the result
     * handlers dismiss it if it is showing.
     */
    public static ProgressDialog m_dialog;

    //buttons for the fab menu
    public static FloatingActionButton myMediaFab;
    /**
     * Shown only in landscape. myPTZFab toggles ptz_controlLayout and myMediaFab toggles
     * mediacontrollerLayout.
     */
    public static FloatingActionButton myPTZFab;
    public static TextView nameCamera;
    public static TextView text11, text12, text21, text22;

    /**
     * The grid holding the four cells. In portrait its height is a share of the screen; in
     * landscape it takes the whole window.
     */
    GridLayout fourLiveLayout;
    /**
     * This and the other dp-derived floats below are computed once in onCreate and are the
     * candidate edge lengths of move_controlLayout that onConfigurationChanged picks from.
     */
    float circleDimensionPortrait;
    /**
     * Set true when a push-to-talk hold starts sending.
     */
    private static boolean isRecordingHeld = false;
    /**
     * Filled from the GetDetailsWebSocket reply, items 0, 1 and 2, and handed to
     * StartSendAudioToCamera; they stay null until the first reply arrives.
     */
    public String WebSocketServerIP, WebSocketServerPort, audio_session_id;

    /**
     * True from the mic permission request until onRequestPermissionsResult. onPause skips pausing
     * the players while it is set, so the permission dialog does not stop the streams.
     */
    public static Boolean is_from_permission = false;

    /**
     * Prefix of every server request built here. It stays "" unless the environment is one of the
     * two known names.
     */
    public static String baseUrl = "";
    /**
     * Set only in onConfigurationChanged and testAffichage. Before the first rotation it is 0,
     * Configuration.ORIENTATION_UNDEFINED, so the checks written as "!= ORIENTATION_LANDSCAPE"
     * treat that case as portrait.
     */
    public static int orientation;
    ConstraintLayout.LayoutParams constraintParams;
    /**
     * Window size in pixels, computed in onConfigurationChanged and testAffichage; the live area
     * and grid are sized to it.
     */
    public static int height, width;
    private static int valueScreenInches;

    private static int screenInches;
    private static AudioRecord audioRecord = null;
    public static LinearLayout panoramicLayout;
    /**
     * Last runnable built by keepSessionAlive or keepPlaySessionTask. Each call replaces it, but
     * loops already posted keep reposting themselves, so only
     * handler.removeCallbacksAndMessages(null) stops them.
     */
    private static Runnable pendingRunnable = null;
    /**
     * createPtzEnableTask clears all three on the UI thread; createDialog clears is_ptz_disabled
     * when it adds a PTZ camera in portrait.
     */
    public static boolean is_ptz_disabled = false, is_ptz_disabled_alarmed = false, is_ptz_disabled_HD_FHD = false;
    boolean listViewPressed = false;

    /**
     * Play id, server string and camera id of the selected cell. PTZ commands and the micro button
     * send clickedCameraId; deleteBtn closes clickedSessionPlayId.
     */
    public static String clickedSessionPlayId = "", clickedServerIp = "", clickedCameraId = "";
    Boolean connected = false;
    boolean isActive = false;
    /**
     * Last play-session request made by openNewLive. A new call cancels it while it is still
     * running, so an old reply cannot fill the cell.
     */
    public static MutliCamSessionRequestServer myMultiCamSessionAT;
    public static DisplayMetrics m_Metrics;
    private static boolean isFullScreen;
    private static boolean isAudioRecordActive = false;
    private static int positionX;
    private static int positionY;
    /**
     * When it is non-null, createDialog and openNewLive cancel it, set it to null and re-enable
     * the PTZ buttons as an offline camera is chosen.
     */
    public static Timer buttonTimer;
    /**
     * BottomSheetBehavior of the bottom sheet, assigned in setupViews. onCreate must call
     * setupViews before clearBottomSheetCallback and before any path that collapses the sheet.
     */
    public static BottomSheetBehavior behavior;
    public static boolean is_timer_on = false;
    /**
     * details and images are parallel lists for ItemDetailsCamAdapter: the label at index i
     * belongs to the icon at index i, so items must be added to both in the same order.
     */
    public static ArrayList<String> details = new ArrayList<>();
    public static ArrayList<Integer> images = new ArrayList<>();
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
    /**
     * Passed as the permission request code; its value 1 matches the only case handled in
     * onRequestPermissionsResult.
     */
    int currentPage = 1;

    String[] requiredPermissions = {Manifest.permission.RECORD_AUDIO};

    Boolean isStarted = false;
    int step = 1;

	float offset;
	Boolean flag = false;
	private ArrayList<String> cameraNames = new ArrayList<String>();
	private static boolean isFullscreen;
	/**
	 * Set by onPause; onResume resumes the players and their audio only while it is false.
	 */
	boolean hasBeenPaused = false;

    String playId;
    String landscapePtzDimension;
    //Home Layout Par
    RelativeLayout.LayoutParams homeLayoutParams;
    float circleDimension;
    float largeTabletPtzDimension;
    float moveX;

    GridLayout gridLayout;
    ConstraintLayout.LayoutParams constraintLayoutParams;
    float scaleValue;
    Boolean isToggled = false;

    Boolean dragFlag = false;
    float circle_dimension;
    DisplayMetrics metrics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before anything that uses mActivity or mSession, including the
        // SessionManager on the next line and the static helpers called later.
        mActivity = this;
        mSession = new SessionManager(mActivity);
        // Static lists survive a previous instance, so they are emptied before the new camera list
        // is filled in.
        myCamerasList.clear();
        cameraNames.clear();
        setContentView(R.layout.video_player_layout);
        // Sets a thread policy that permits everything on this thread, the main thread here, so
        // network or disk calls made on it raise no StrictMode violation.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Posts the session renewal loop with zero delay. The first run happens only after
        // onCreate returns to the looper, by which time baseUrl has been chosen below.
        keepSessionAlive();

        // Diagonal in whole inches; only logged here.
        valueScreenInches = getScreenInches();
        Log.e(TAG, "valueScreenInches = " + valueScreenInches);

        // Converts 190 dp to pixels with the display density; at density 2.0 it gives 380.0. It is
        // the PTZ pad size used on phones.
        circleDimensionPortrait = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                190, getResources().getDisplayMetrics());
        Log.e(TAG, "circle_dimension_portrait = " + circleDimensionPortrait);

        // moveX is 140 dp (280 px at density 2.0), circleDimension 170 dp, and offset and
        // largeTabletPtzDimension are both 240 dp. onConfigurationChanged picks among them by
        // device class and window size.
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

        // A new Timer per slot for this instance, so createPtzEnableTask can be scheduled on each
        // of them.
        Timers[0] = new Timer();
        Timers[1] = new Timer();
        Timers[2] = new Timer();
        Timers[3] = new Timer();
        // All four slots start in HD, with PTZ allowed, live marked paused and audio not paused,
        // until a stream or a camera status changes them.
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


        // 3 dp becomes 9 px at density 3.0 and 6 px at density 2.0 after the int cast.
        margin_tv = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                3, getResources().getDisplayMetrics());
        // add(index, element) on the empty list in order 0 to 3 makes the list index equal the
        // slot index.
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
        // Starts in one-cell mode; the first click on openLive4 switches to four cells.
        oneCamera = true;
        cameraNames.clear();


        // View references are kept in static fields so static methods such as openNewLive and
        // openMultiScreen can reach them.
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
        panoramiqueBtn = findViewById(R.id.panoramique_btn);
        autresBtn = findViewById(R.id.autres_btn);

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

        // Created in code; texture11 joins tv11 only when the first stream starts.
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

        // Shows the selected camera's name; it is cleared when a cell is emptied or an add dialog
        // opens.
        nameCamera = (TextView) findViewById(R.id.camera_name);


        text11 = findViewById(R.id.text11);
        text12 = findViewById(R.id.text12);
        text21 = findViewById(R.id.text21);
        text22 = findViewById(R.id.text22);
        rond_mic = findViewById(R.id.rond_mic);

        fourLiveLayout = findViewById(R.id.fourliveLayout);


        // Raw metrics of the current orientation; the swap below keeps the shorter side as the
        // width.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        deviceTotalWidth = metrics.widthPixels;
        deviceTotalHeight = metrics.heightPixels;
        Log.e("DeviceTotal", "before : DeviceTotalWidth = " + deviceTotalWidth + "\tDeviceTotalHeight = " + deviceTotalHeight);

        // setupViews must run before clearBottomSheetCallback because it assigns behavior.
        setupViews();

        // Replaces the callback that setupViews just set with an empty one, so dragging or sliding
        // the sheet triggers nothing through a callback.
        clearBottomSheetCallback();


        // Example: a landscape start with 1920×1080 metrics ends with deviceTotalWidth 1080 and
        // deviceTotalHeight 1920.
        if (deviceTotalHeight < deviceTotalWidth) {
            deviceTotalWidth = metrics.heightPixels;
            deviceTotalHeight = metrics.widthPixels;
            Log.e(TAG, "After : DeviceTotalWidth = " + deviceTotalWidth + "\tDeviceTotalHeight = " + deviceTotalHeight);

        }

        // getIdentifier returns 0 when the platform has no such dimen; the static field then keeps
        // its previous value, 0 in a fresh process.
        int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = mActivity.getResources().getDimensionPixelSize(resourceId);
        }
        resourceId = mActivity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = mActivity.getResources().getDimensionPixelSize(resourceId);
        }


        // The caller passes serial numbers, environment and PTZ flag in a nested bundle under
        // "bundle". Without it, cameraNames stays empty and the static values keep what they held.
        Bundle args = getIntent().getBundleExtra("bundle");
        if (args != null) {
            cameraNames = args.getStringArrayList("mySerialNumber");
            currentEnvironement = args.getString("currentEnvironement");
            myPtz = args.getString("myPtz");
            if (myPtz != null) {
                Log.e(TAG, "myPtz==" + myPtz);
                if (myPtz.equalsIgnoreCase("1"))
                    ptz_controlLayout.setVisibility(View.VISIBLE);
                else
                    ptz_controlLayout.setVisibility(View.INVISIBLE);
            }
            if (cameraNames != null) {
                Log.e(TAG, " mySerialNumberArray.size() :: " + cameraNames.size());
            }
        }

        // Compared with equalsIgnoreCase, so "prod" selects the same URL as "PROD".
        if (currentEnvironement.equalsIgnoreCase("PROD")) {

            baseUrl = "https://api.video-service.example/ServiceSgbdP/";

        } else if (currentEnvironement.equalsIgnoreCase("PREPROD")) {
            baseUrl = "https://api-prod1.video-service.example/ServiceSgbdP/";
        }

        // In portrait the controls area sits below the grid; onConfigurationChanged removes this
        // rule in landscape and adds it back in portrait.
        RelativeLayout.LayoutParams videoLayout_params = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
        videoLayout_params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        videoLayout_params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        videoLayout_params.addRule(RelativeLayout.BELOW, R.id.fourliveLayout);
        videoLayout.setLayoutParams(videoLayout_params);

        // Grid height is a share of the screen height without the status bar: 48% on tablets,
        // 31.04% on phones. Example: a 1920 px height with a 72 px status bar gives 1848 × 31.04 /
        // 100 = 573.6, cast to 573, on a phone; 2048 and 48 give 2000 × 48 / 100 = 960 on a
        // tablet.
        RelativeLayout.LayoutParams fourLive_params = (RelativeLayout.LayoutParams) fourLiveLayout.getLayoutParams();
        fourLive_params.width = deviceTotalWidth;
        if (isTablet(this)) {
            fourLive_params.height = ((deviceTotalHeight - statusBarHeight) * 48) / 100;
            Log.e(TAG, "  fourLive_params.height==:" + fourLive_params.height);
            Log.e(TAG, "  DeviceTotalHeight - statusBarHeight==:" + (deviceTotalHeight - statusBarHeight));
        } else {
            Log.e(TAG, "  DeviceTotalHeight - statusBarHeight==:" + (deviceTotalHeight - statusBarHeight));
            fourLive_params.height = (int) ((deviceTotalHeight - statusBarHeight) * 31.04 / 100);
            Log.e(TAG, "   fourLive_params.height==:" + fourLive_params.height);
        }

        fourLive_params.setMargins(0, 0, 0, 0);
        fourLiveLayout.setLayoutParams(fourLive_params);

        // Places the PTZ pad between the media controls and the help image.
        RelativeLayout.LayoutParams ptz_params = (RelativeLayout.LayoutParams) ptz_controlLayout.getLayoutParams();
        ptz_params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        ptz_params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        ptz_params.addRule(RelativeLayout.ABOVE, R.id.img_help);
        ptz_params.addRule(RelativeLayout.BELOW, R.id.controller_layout);
        ptz_controlLayout.setLayoutParams(ptz_params);

        // Only slot 0 is visible at start, matching oneCamera = true.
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
        // The camera list request carries the user id from the session and the current session id.
        String urlExec = baseUrl + "ArcFct/getListCamera?IdArcUser=" + mSession.getProm() + "&sessionId=" + mSession.getSessionId();
        Log.e(TAG, "urlExec :: " + baseUrl + "ArcFct/getListCamera");
        // The request runs in the background; onPostExecute, and so handleCameraList, runs on the
        // main thread, where every view change below is made.
        GetListCamerasRequestServer getListCameras = new GetListCamerasRequestServer(mActivity, mSession.getProm()) {
            @Override
            protected void onPostExecute(Object result) {
                handleCameraList((ArrayList) result);
            }

            // Builds myCamerasList, selects the first camera for slot 0 and, if it is online,
            // opens its play session. A null result, or one for which contains("error") is true,
            // only shows the msg_cam toast.
            protected void handleCameraList(ArrayList<CameraPar> result) {
                Log.e(TAG, "result :: " + result);
                if (result != null && !result.contains("error")) {

                    // When serial numbers were given, each camera whose serial equals one of them
                    // is added, once for each matching entry in cameraNames.
                    if (cameraNames != null && cameraNames.size() > 0) {
                        Log.e(TAG, " mySerialNumberArray.size() :: " + cameraNames.size());
                        String serialNumber_not_valid = "";
                        for (int i = 0; i < cameraNames.size(); i++) {
                            if (cameraNames.get(i) != null) {
                                for (CameraPar cameraPar : result) {
                                    if (cameraPar.getCameraSerialNumber().equals(cameraNames.get(i))) {
                                        Log.e(TAG, "myCamerasList.add");
                                        myCamerasList.add(cameraPar);
                                    }
                                }
                                // Collects every non-null serial with a leading comma, matched or
                                // not; names "A" and "B" give ",A,B". It is shown only when no
                                // camera matched.
                                serialNumber_not_valid = serialNumber_not_valid + "," + cameraNames.get(i);
                                Log.e(TAG, "  myCamerasList.size :: " + myCamerasList.size());
                            }
                        }
                        // No requested camera exists: the toast lists the serials and all media,
                        // PTZ and multi-screen controls are disabled, leaving the grid empty.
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
                        // Without a serial filter the server list becomes myCamerasList itself.
                        myCamerasList = result;
                    }
                    if (myCamerasList != null && myCamerasList.size() > 0) {
                        Log.e(TAG, " texture myCamerasList.size :: " + myCamerasList.size());
                        // The first camera of the list goes into slot 0.
                        indexCamera = 0;

                        indexSelectedCameraInList = indexCamera;
                        nameCamera.setText(myCamerasList.get(indexSelectedCameraInList).getName());
                        // One map per camera, in list order, so entry k of cameraInfoList matches
                        // camera k before the removal below.
                        cameraInfoList = new ArrayList<HashMap<String, String>>(myCamerasList.size());
                        for (int i = 0; i < myCamerasList.size(); i++) {
                            CameraPar cam = myCamerasList.get(i);
                            HashMap<String, String> cameraValue = new HashMap<>();
                            cameraValue.put("cameraName", cam.getName());
                            cameraValue.put("cameraId", cam.getCameraId());
                            cameraInfoList.add(cameraValue);
                        }


                        // The connection state is stored in flag.
                        connectionDetector = new ConnectionDetector(getApplicationContext());
                        flag = connectionDetector.isConnectingToInternet();
                        int oriantation = getResources().getConfiguration().orientation;
                        Log.e(TAG, "Cam_PTZ_is_tablet" + oriantation);

                        // Only cameras whose PTZ flag is "1" get the PTZ pad in portrait or the
                        // PTZ FAB in landscape, and only they get mute and micro enabled; touche =
                        // true readies the micro button to open audio.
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

                        // Removes camera 0 from the pick list because it is now on screen, so the
                        // add dialog offers only the others.
                        cameraInfoList.remove(indexCamera);
                        // Marks slot 0 as the selected cell and fills selectedCamera0 with its
                        // views and camera details before any session exists.
                        clickedParentLayout = fl11;
                        clickedTexture = texture11;
                        clickedLayout = tv11;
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


                        // Play-session URL for the first camera; stream_type is fixed to sdkv2.
                        String urlExec = baseUrl + "play/openPlaySession?sessionId=" + mSession.getSessionId() + "&cameraId=" + myCamerasList.get(indexSelectedCameraInList).getCameraId() + "&stream_type=sdkv2";
                        Log.e(TAG, "PlaySessionUrl===" + baseUrl + "play/openPlaySession");
                        m_dialog = new ProgressDialog(mActivity);

                        //////////////// get alarm_mode value and deactivate/activate buttons (ptz and camera bell) ////////////////
                        camera_alarm_mode = myCamerasList.get(indexSelectedCameraInList).getCameraAlarmMode();
                        Log.e(TAG, "alarm_mode_video_player " + camera_alarm_mode);
                        // Alarm mode "0" on an online camera greys out the PTZ buttons and marks
                        // slot 0's PTZ as disabled; createPtzEnableTask brings them back once a
                        // stream shows.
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

                        // Each cell gets its spinner as a child. The params read right after
                        // addView are the ones the ZoomLayout assigned; they are set to
                        // wrap_content and centred.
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

                        // Slots 1 to 3 keep their spinner hidden until a camera is added there.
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
                        // Status "0" means the camera is offline: slot 0 shows text11 instead of a
                        // stream, the media buttons stay disabled and no session is opened.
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

                            // Spins around its own centre, 360° per 1000 ms, repeating until
                            // setAnimation(null) is called.
                            RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            animation.setInterpolator(new LinearInterpolator());
                            animation.setRepeatCount(Animation.INFINITE);
                            animation.setDuration(1000);
                            leftTime1.startAnimation(animation);

                            // Asks for an "open" play session. result[0] holds the play id or "ko"
                            // on failure, and result[1] the stream string split below.
                            MutliCamSessionRequestServer openSession = new MutliCamSessionRequestServer(mActivity, "open", m_dialog, false, baseUrl) {
                                @Override
                                protected void onPostExecute(String[] result) {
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
                                                // If the activity is already finishing when the
                                                // reply arrives, the new play session is closed at
                                                // once and no player is created.
                                                if (mActivity.isFinishing()) {
                                                    closePlaySessionTask(sessionId);
                                                    return;
                                                }
                                                String addressAndToken = result[1];
                                                // result[1] is split on "-": the part before goes to
                                                // StartStream as the address, the part after as the
                                                // token. A value without "-" makes tokens[1] throw.
                                                // The catch below stops slot 0's spinner and shows
                                                // an error; the slot gets no display.
                                                String[] tokens = addressAndToken.split("-");
                                                String streamAddress = tokens[0];
                                                Log.e(TAG, "sessionUrl==" + streamAddress);
                                                String token = tokens[1];
                                                // Passed unchanged as StartStream's second argument,
                                                // between the address and the token.
                                                String expected = "8070";
                                                Log.e(TAG, "domainUrl==" + token);


                                                // Slot 0 gets a new player before its texture is
                                                // attached and bound.
                                                acDisplay[0] = new AC_DISPLAY();

                                                text11.setVisibility(View.GONE);
                                                // The add button leaves tv11 and the texture goes in
                                                // at index 0, which is what the delete and drop
                                                // handlers test.
                                                tv11.removeView(addbtn11);
                                                tv11.addView(texture11, 0);
                                                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tv11.getLayoutParams();
                                                lp.setMargins(margin_tv, margin_tv, margin_tv, margin_tv);
                                                tv11.setLayoutParams(lp);
                                                // setOpaque(false) lets the views behind the texture
                                                // show through until frames are drawn.
                                                texture11.setOpaque(false);

                                                // initDisplay binds the player to texture11 and must
                                                // come before StartStream.
                                                acDisplay[0].initDisplay(texture11);

                                                acDisplay[0].StartStream(streamAddress, expected, token, true);

                                                // Slot 0 is live with its audio muted; muet has to
                                                // be pressed to hear it.
                                                isLivePaused[0] = false;
                                                isAudioPaused[0] = true;
                                                selectedCamera0.setCameraSessionPlayId(result[0]);
                                                selectedCamera0.setCameraIndexLive(0);
                                                // Starts the repeating keep-alive for this play id
                                                // on the shared handler.
                                                VideoPlayerActivity.keepPlaySessionTask(result[0]);

                                                // The selected cell's play id, which deleteBtn uses
                                                // to close this session.
                                                clickedSessionPlayId = sessionId;
                                                clickedCameraSelected = selectedCamera0;
                                                if (m_dialog.isShowing()) {
                                                    m_dialog.dismiss();
                                                }
                                                Log.e(TAG, " before .isVideoAvailable::" + acDisplay[0].statusLive.isLiveAvailable());
                                                // The listener can fire on whatever thread changes
                                                // statusLive, so all view work is posted with
                                                // runOnUiThread.
                                                acDisplay[0].statusLive.setListener(new StatusLiveVariable.ChangeListener() {
                                                    @Override
                                                    public void onChange() {
                                                        Log.e(TAG, " after .isVideoAvailable::" + acDisplay[0].statusLive.isLiveAvailable());

                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                leftTime1.setAnimation(null);
                                                                leftTime1.setVisibility(View.GONE);
                                                                // The PTZ check reads the camera selected when the
                                                                // callback runs, not necessarily slot 0's. For a PTZ
                                                                // camera, mute and micro are enabled and the PTZ
                                                                // re-enable is scheduled 20000 ms later on the
                                                                // selected slot's Timer.
                                                                if (myCamerasList.get(indexSelectedCameraInList).getCameraPTZEnable().equalsIgnoreCase("1")) {
                                                                    muet.setEnabled(true);
                                                                    muet.setAlpha(1.0f);
                                                                    muet.setClickable(true);
                                                                    micro.setEnabled(true);
                                                                    micro.setAlpha(1.0f);
                                                                    micro.setClickable(true);
                                                                    Log.e(TAG, "IsAvailable");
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
                                                // Any exception while setting up the stream stops
                                                // the spinner, dismisses the progress dialog if it
                                                // is showing and shows the session error alert.
                                                e.printStackTrace();
                                                Log.e(TAG, "Exception" + e.toString());
                                                leftTime1.setAnimation(null);
                                                leftTime1.setVisibility(View.GONE);
                                                if (m_dialog.isShowing())
                                                    m_dialog.dismiss();
                                                ConnectionDetector.showAlertDialog(mActivity, "", mActivity.getString(R.string.error_keep_session), false);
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
        // Starts the request. The rest of onCreate runs before the reply, so the handlers below
        // check for an empty myCamerasList or an unset selection before they act.
        getListCameras.execute(urlExec);

        for (int i = 0; i < selectedCameraArray.size(); i++) {
            Log.e(TAG, "  tesssst after  live  getName.():" + selectedCameraArray.get(i).getName());
        }
        // Tablets ask for portrait here, but the call near the end of onCreate sets
        // SCREEN_ORIENTATION_UNSPECIFIED, and the last request is the one that applies.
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

                // oneCamera true shows all four cells; false shows only clickedLayout's cell.
                openMultiScreen(clickedLayout, oneCamera);
                touche = true;
            }
        });


        // The header is the drop target for dragged cells; MyDragListener empties a cell dropped
        // on it.
        headerLayout.setOnDragListener(new MyDragListener());


        // Acts only for an online selected camera. ACTION_DOWN sends CallHomePreset and returns
        // true so this listener keeps receiving the press; ACTION_UP then greys the PTZ buttons
        // and schedules their return 20000 ms later.
        home.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {

                // Guards against an empty list, no selected cell (-1) and an offline camera; in
                // those cases the listener returns false.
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
                            // PTZ for this slot counts as disabled until createPtzEnableTask runs.
                            is_ptz_cam_enabled[clickedIndexLive] = false;
                            Timers[clickedIndexLive].schedule(createPtzEnableTask(clickedIndexLive), 20000);

                            break;
                        }
                        case MotionEvent.ACTION_MOVE:
                            break;

                        case MotionEvent.ACTION_DOWN: {
                            final PTZCommandRequestServer requestCallHome = new PTZCommandRequestServer(clickedCameraId, "CallHomePreset") {
                                @Override
                                protected void onPostExecute(String result) {
                                    handleResult(result);
                                }

                                @Override
                                protected void handleResult(String result) {
                                    // After the preset the view is zoomed out, pinch zoom is
                                    // cancelled and counter reset, so the zoom button starts again
                                    // from zoom_in.
                                    super.handleResult(result);
                                    clickedLayout.zoomOut();
                                    clickedLayout.cancelPinchZoom(clickedTexture);
                                    counter = 3;
                                    zoomVideo.setImageResource(R.drawable.zoom_in);
                                }

                            };
                            Log.e(TAG, "Home_ACTION_DOWN");


                            home.setBackgroundResource(R.drawable.home_active);

                            // The PTZ endpoint gets the session id in the URL; the camera id and
                            // the command go to PTZCommandRequestServer's constructor.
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
                // Each event is first passed to the button's own onTouchEvent, then handled here.
                // The listener returns false, so the button's default handling runs as well.
                v.onTouchEvent(event);

                if (myCamerasList.size() > 0 && indexSelectedCameraInList >= 0 && !myCamerasList.get(indexSelectedCameraInList).getCameraStatus().equalsIgnoreCase("0")) {
                    String ptzCmdUrl = baseUrl + "Panel/PTZCommand?" + "sessionId=" + mSession.getSessionId();
                    Log.e(TAG, "ptzCmdUrl event.getAction()== " + event.getAction());

                    switch (event.getAction()) {
                        // "left" is sent on the first ACTION_MOVE of a press, not on ACTION_DOWN;
                        // longClicked blocks repeats until ACTION_UP sends "stop".
                        case MotionEvent.ACTION_MOVE:
                            if (longClicked == false) {
                                longClicked = true;
                                move_left.setBackgroundResource(R.drawable.right_active);
                                PTZCommandRequestServer ptzCmdLeft = new PTZCommandRequestServer(clickedCameraId, "left");
                                Log.e(TAG, "ptzCmdUrl simpleClicked==left");
                                ptzCmdLeft.execute(ptzCmdUrl);
                                return true;
                            }
                            break;
                        // Release sends "stop" and restores the idle icon whether or not a move
                        // command went out during the press.
                        case MotionEvent.ACTION_UP:
                            lastTapTime = System.currentTimeMillis();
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

        // Unlike move_left, ACTION_DOWN falls through to the send block, so "right" goes out as
        // soon as the button is pressed and the listener returns true; later ACTION_MOVE events
        // find longClicked set and return false.
        move_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (myCamerasList.size() > 0 && indexSelectedCameraInList >= 0 && !myCamerasList.get(indexSelectedCameraInList).getCameraStatus().equalsIgnoreCase("0")) {
                    String ptzCmdUrl = baseUrl + "Panel/PTZCommand?" + "sessionId=" + mSession.getSessionId();

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastClickTime = System.currentTimeMillis();
                            break;
                        // Release sends "stop", clears longClicked, restores the icon and returns
                        // false.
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
                        // Other actions, ACTION_CANCEL included, return false here and send
                        // nothing.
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

        // Same press handling as move_right, with the "up" command and the top icons.
        move_up.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (myCamerasList.size() > 0 && indexSelectedCameraInList >= 0 && !myCamerasList.get(indexSelectedCameraInList).getCameraStatus().equalsIgnoreCase("0")) {
                    String ptzCmdUrl = baseUrl + "Panel/PTZCommand?" + "sessionId=" + mSession.getSessionId();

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

        // Same press handling as move_right, with the "down" command and the bottom icons.
        move_down.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (myCamerasList.size() > 0 && indexSelectedCameraInList >= 0 && !myCamerasList.get(indexSelectedCameraInList).getCameraStatus().equalsIgnoreCase("0")) {
                    String ptzCmdUrl = baseUrl + "Panel/PTZCommand?" + "sessionId=" + mSession.getSessionId();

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


        // One AnimationDrawable for this instance. A successful start adds a pink and a gray
        // tinted frame of 500 ms each to it, makes it loop and sets it as the button's image.
        AnimationDrawable recordAnimation = new AnimationDrawable();
        recordVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Works only for an online selected camera; otherwise the button is disabled.
                if (myCamerasList.size() > 0 && indexSelectedCameraInList >= 0 && !myCamerasList.get(indexSelectedCameraInList).getCameraStatus().equalsIgnoreCase("0")) {
                    recordVideo.setEnabled(true);
                    if (!is_record_on) {

                        // The start request names the camera by serial number and asks for
                        // recordPeriod=120.
                        String recordUrl = baseUrl + "CameraRegister/StartManualRecord?sessionId=" + mSession.getSessionId() + "&serialNumber=" + myCamerasList.get(indexSelectedCameraInList).getCameraSerialNumber() + "&recordPeriod=120";

                        Log.e("recordVideo", baseUrl + "CameraRegister/StartManualRecord");

                        new StartManualRecordRequestServer() {
                            @Override
                            protected void onPostExecute(Object result) {
                                handleRecordResult((HashMap<String, String>) result);
                            }

                            protected void handleRecordResult(HashMap<String, String> result) {
                                super.onPostExecute(result);
                                Log.e("recordVideofrom_video_player", result.toString());
                                // Server code "0" starts the blinking icon and sets is_record_on.
                                // For "-1" the toast says a recording has already started and
                                // record_active flashes for 1000 ms. Any other code is reported as
                                // an error.
                                if ("0".equals(result.get("code"))) {
                                    // This local Handler, bound to the main thread, shadows the
                                    // static handler; only the "-1" branch posts to it.
                                    final Handler handler = new Handler();
                                    recordVideo.setColorFilter(null);
                                    Drawable d1 = ContextCompat.getDrawable(mActivity, R.drawable.record);
                                    d1.setTint(mActivity.getResources().getColor(R.color.pinkP24));
                                    Drawable d2 = ContextCompat.getDrawable(mActivity, R.drawable.record);
                                    d2.setTint(mActivity.getResources().getColor(R.color.gray));
                                    recordAnimation.addFrame(d1, 500);
                                    recordAnimation.addFrame(d2, 500);
                                    recordAnimation.setOneShot(false);

                                    recordVideo.setImageDrawable(recordAnimation);

                                    recordAnimation.start();

                                    Toast.makeText(VideoPlayerActivity.this, "La vidéo est en cours d'enregistrement", Toast.LENGTH_SHORT).show();
                                    is_record_on = true;
                                } else if ("-1".equals(result.get("code"))) {
                                    Toast.makeText(VideoPlayerActivity.this, "Un enregistrement est déjà commencé", Toast.LENGTH_SHORT).show();

                                    recordVideo.setImageResource(R.drawable.record_active);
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
                        // A click with is_record_on true sends the stop request; whatever the
                        // reply, the icon returns to record and is_record_on to false.
                        String stopRecordUrl = baseUrl + "CameraRegister/StopManualRecord?sessionId=" + mSession.getSessionId() + "&serialNumber=" + myCamerasList.get(indexSelectedCameraInList).getCameraSerialNumber();
                        Log.e("recordVideo", baseUrl + "CameraRegister/StopManualRecord");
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
                // Acts on the selected online camera's cell only; otherwise the zoom button is
                // disabled.
                if (indexSelectedCameraInList >= 0 && !myCamerasList.get(indexSelectedCameraInList).getCameraStatus().equalsIgnoreCase("0")) {
                    zoomVideo.setEnabled(true);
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
                        // counter 0: zoom out and start again at 3 with the zoom_in icon.
                        clickedLayout.zoomOut();
                        counter = 3;
                        zoomVideo.setImageResource(R.drawable.zoom_in);
                    }
                } else {
                    zoomVideo.setEnabled(false);
                }

            }
        });


        // Slot 0's add button. With cameras left to offer, it highlights this cell, stops
        // push-to-talk if it is running and opens the pick dialog; with none, it shows a dialog
        // saying so. cameraInfoList exists only after the camera list reply has arrived.
        addbtn11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "cameras.size==" + cameraInfoList.size());


                if (cameraInfoList.size() > 0) {
                    nameCamera.setText("");

                    fl11.setBackgroundResource(R.drawable.video_border);
                    fl12.setBackgroundResource(R.drawable.normal_video_border);
                    fl21.setBackgroundResource(R.drawable.normal_video_border);
                    fl22.setBackgroundResource(R.drawable.normal_video_border);
                    // Push-to-talk targets clickedIndexLive, so sending is stopped before another
                    // camera takes a cell.
                    if (isRecording) {
                        micro.setImageResource(R.drawable.micro2);
                        stopRecording();
                    }
                    // Passes slot index 0 with slot 0's views and SelectedCameraPar; the other add
                    // buttons pass their own set.
                    createDialog(fl11, tv11, texture11, addbtn11, 0, selectedCamera0, leftTime1, text11);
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
                    // getButton returns the button only once the dialog has been shown, so the
                    // color is set afterwards.
                    Button b = myDialog2.getButton(DialogInterface.BUTTON_POSITIVE);
                    b.setTextColor(Color.parseColor("#2DC171"));
                }
                touche = true;
            }
        });


        // Same as addbtn11 for slot 1, with fl12, tv12, selectedCamera1, leftTime2 and text12.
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


        // Same as addbtn11 for slot 2, with fl21, tv21, selectedCamera2, leftTime3 and text21.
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

        // Same as addbtn11 for slot 3, with fl22, tv22, selectedCamera3, leftTime4 and text22.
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

        // Toggles the PTZ pad in landscape. Opening it hides the media controls and greys the
        // media FAB, and isActive is cleared so the next media FAB click opens rather than closes.
        myPTZFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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

        // Toggles the media controls in landscape. Opening them hides the PTZ pad and the talk
        // panel and clears showingFirst.
        myMediaFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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

        // Both FABs use the mini size.
        myPTZFab.setSize(FloatingActionButton.SIZE_MINI);
        myMediaFab.setSize(FloatingActionButton.SIZE_MINI);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // With server recording on, a confirmation popup comes first; otherwise every player is
        // reset, every session closed and the activity finishes at once.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getResources();
                Log.e("is_record_on", "is_record_on = " + is_record_on);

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
                                // Every slot with a player is reset, whether or not its cell is
                                // visible.
                                for (int i = 0; i < acDisplay.length; i++) {
                                    if (acDisplay[i] != null) {
                                        boolean r_stop0 = acDisplay[i].ResetDisplay();
                                        Log.e(TAG, " from backBtn r_stop0=" + r_stop0);
                                    }
                                }
                            }

//////////////////////////// stop multi session live call ////////////////////////////
                            if (handler != null) {
                                // Removes every pending runnable of the shared handler: all
                                // play-session keep-alives and the session renewal loop.
                                handler.removeCallbacksAndMessages(null);
                            }

                            // Closes the play session of each slot that has one.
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

                            // Stops server recording of the selected camera, named by serial
                            // number, before leaving.
                            String stopRecordUrl = baseUrl + "CameraRegister/StopManualRecord?sessionId=" + mSession.getSessionId() + "&serialNumber=" + myCamerasList.get(indexSelectedCameraInList).getCameraSerialNumber();
                            Log.e("recordVideo", baseUrl + "CameraRegister/StopManualRecord");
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
                            // cameraNames and myCamerasList are emptied so the next instance
                            // starts clean.
                            if (cameraNames != null) {
                                cameraNames.clear();
                            }
                            myCamerasList.clear();
                            Log.e(TAG, " from backBtn =clear");
                            m_dialog.dismiss();

                            // finish runs 3000 ms later on a new main-thread Handler, which the
                            // removeCallbacksAndMessages call above does not affect.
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
                        // Same stop sequence as the confirm path, without the recording stop
                        // request, plus cancelling the selected slot's Timer.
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
                    Log.e(TAG, "Clicked_index_live=" + selectedCameraArray.get(clickedIndexLive).getName());
                    // Only the selected slot's Timer is cancelled and cleared here.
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
                    mActivity.finish();
                }
            }
        });


        // Empties the selected cell: a running stream is reset and its session closed, the add
        // button comes back, the slot's name and camera id are cleared, the camera returns to the
        // pick list and no cell stays selected.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means no cell is selected, as right after a delete or a drop.
                if (indexSelectedCameraInList >= 0) {
                    Log.e(TAG, "delete getName ==" + myCamerasList.get(indexSelectedCameraInList)
                            .getName());
                    Log.e(TAG, "delete indexSelectedCameraInList ==" + indexSelectedCameraInList);
                    Log.e(TAG, "delete getCameraLayout  ==" + clickedLayout);
                    Log.e(TAG, "delete getCameraTexture ==" + clickedTexture);
                    Log.e(TAG, "delete dragViewChild 0 ==" + clickedLayout.getChildAt(0));
                    Log.e(TAG, "delete dragViewChild 1==" + clickedLayout.getChildAt(1));
                    Log.e(TAG, "delete dragViewChild 2 ==" + clickedLayout.getChildAt(2));

                    // Child 0 of the cell tells its state: a TextView is the offline label, a
                    // TextureView a running stream.
                    if (clickedLayout.getChildAt(0) instanceof TextView) {
                        clickedLayout.getChildAt(0).setVisibility(View.GONE);
                    } else if (clickedLayout.getChildAt(0) instanceof TextureView) {
                        // The player of the selected slot is reset and its play session closed
                        // before the texture leaves the layout.
                        acDisplay[clickedIndexLive].ResetDisplay();
                        closePlaySessionTask(clickedSessionPlayId);
                        clickedLayout.removeView(clickedTexture);
                        Log.e(TAG, "delete dragViewChild 0 ==" + clickedLayout.getChildAt(0));
                        Log.e(TAG, "delete dragViewChild 1==" + clickedLayout.getChildAt(1));
                        Log.e(TAG, "delete dragViewChild 2 ==" + clickedLayout.getChildAt(2));
                    }
                    // The cell is identified by comparing ZoomLayout ids.
                    if (clickedLayout.getId() == tv11.getId()) {
                        if (addbtn11.getParent() == null) {
                            clickedLayout.addView(addbtn11);
                        }
                        text11.setVisibility(View.GONE);
                        leftTime1.setAnimation(null);
                        leftTime1.setVisibility(View.GONE);
                        addbtn11.setVisibility(View.VISIBLE);
                        // Only the name and camera id of the slot are cleared; its other
                        // SelectedCameraPar fields, such as the play id, keep their values.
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
                    // The PTZ pad and FAB disappear if the removed camera had PTZ.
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
                    // The camera goes back to the pick list unless an entry with its id is already
                    // there.
                    if (isNewItem(cam)) {
                        cameraInfoList.add(cameraValue);
                    }
                    // No cell is selected until the user adds or switches a camera, and the media
                    // buttons below are disabled to match.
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


        // Toggles incoming audio of the selected slot. Muting deactivates only that slot; unmuting
        // first deactivates every other slot's player and marks it paused, so unmuting slot 2
        // mutes slots 0, 1 and 3.
        muet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "from muet btn isAudioPaused[clickedIndexLive]=" + isAudioPaused[clickedIndexLive]);
                // Acts only for an online selected camera; otherwise the button is disabled.
                if (indexSelectedCameraInList >= 0 && !myCamerasList.get(indexSelectedCameraInList).getCameraStatus().equalsIgnoreCase("0")) {
                    int r_muet = 0;
                    int r_resume = 0;
                    muet.setEnabled(true);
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
        // Opens or closes talk mode for the selected online camera, depending on touche.
        micro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (indexSelectedCameraInList >= 0 && !myCamerasList.get(indexSelectedCameraInList).getCameraStatus().equalsIgnoreCase("0")) {
                    micro.setEnabled(true);
                    int r_resume = 0;
                    Log.e(TAG, "from muet btn r_resume0=1111");
                    if (touche) {
                        // With touche true it fetches the audio session details in the background,
                        // shows the talk panel and hides the PTZ pad; touche then turns false.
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
                                // A failed request gives null, and the audio details stay as they were.
                                if (result == null)
                                    return;
                                // Reply items in order: audio session id, server address and
                                // server port, later passed in that order to
                                // StartSendAudioToCamera.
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

                        // The panel is shown whether or not permission is already held. Without
                        // it, RECORD_AUDIO is requested and is_from_permission set so that onPause
                        // leaves the streams running.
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
                        // touche false: the talk panel closes, the PTZ pad follows the camera's
                        // flag, and incoming audio resumes if this slot was not muted.
                        Log.e(TAG, "False Touche");

                        micro.setImageResource(R.drawable.micro2);

                        Interphonie.setVisibility(View.GONE);

                        if (myCamerasList.get(indexSelectedCameraInList).getCameraPTZEnable().equalsIgnoreCase("1")) {
                            Log.e(TAG, "ptz_visible=" + myCamerasList.get(indexSelectedCameraInList).getName());
                            ptz_controlLayout.setVisibility(View.VISIBLE);
                        } else {
                            Log.e(TAG, "ptz_invisible=" + myCamerasList.get(indexSelectedCameraInList).getName());
                            ptz_controlLayout.setVisibility(View.INVISIBLE);
                        }
                        // The next click opens talk mode again.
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
                    // Offline camera or no selection: the micro button is disabled and dimmed.
                    micro.setEnabled(false);
                    micro.setAlpha(0.5f);
                    micro.setClickable(false);
                    Log.e(TAG, "from muet btn r_resume0=4444");
                }

            }
        });
//  MicroBtn on: hold to send audio to the camera
        rond_linear.setOnTouchListener(new View.OnTouchListener() {

            // Hold-to-talk. ACTION_DOWN stamps the time, an ACTION_MOVE more than longClickDelay
            // (150 ms) later starts sending once, and ACTION_UP stops. Example: down at 0 ms, a
            // move at 100 ms sends nothing, a move at 200 ms starts. Returning true keeps every
            // event of the press coming here.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastClickTime = System.currentTimeMillis();
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The back button is disabled during the hold and enabled again on release.
                    backBtn.setEnabled(false);
                    Log.e(TAG, "System.currentTimeMillis() - firstTouchDown== " + (System.currentTimeMillis() - lastClickTime));

                    if ((System.currentTimeMillis() - lastClickTime) > longClickDelay) {

                        if (longClicked == false) {
                            longClicked = true;
                            micro.setImageResource(R.drawable.micro_active_pink);
                            rond_linear.setBackgroundResource(R.drawable.rond_micro_02);
                            isRecordingHeld = true;

                            Log.e(TAG, "clickedIndexLive== " + clickedIndexLive);

                            // Uses the audio details from the last GetDetailsWebSocket reply and
                            // the player of the selected slot, which must already exist.
                            acDisplay[clickedIndexLive].StartSendAudioToCamera(WebSocketServerIP, WebSocketServerPort, audio_session_id);
                            isRecording = true;

                        }
                    }
                }

                // Release calls StopSendAudioTocamera whether or not sending started and resets
                // both icons.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    longClicked = false;
                    backBtn.setEnabled(true);
                    micro.setImageResource(R.drawable.micro2);
                    rond_linear.setBackgroundResource(R.drawable.rond_micro_01);
                    isRecording = false;
                    acDisplay[clickedIndexLive].StopSendAudioTocamera();

                }


                return true;
            }


        });

    }

    /**
     * Fills the bottom sheet's labels and icons, takes its behavior, sets up its list and makes
     * the FAB expand it.
     */
    private void setupViews(){
        // icons of the bottom sheet items (the lists are static: a new player starts them again)
        images.clear();
        details.clear();
        // Seven icons, then seven labels in the same order, so row i pairs images[i] with
        // details[i].
        images.add(R.drawable.delete);
        images.add(R.drawable.son_off);
        images.add(R.drawable.micro2);
        images.add(R.drawable.record);
        images.add(R.drawable.four_cam);
        images.add(R.drawable.zoom_in);
        images.add(R.drawable.ic_ptz);


        // labels of the bottom sheet items

        details.add(getResources().getString(R.string.delete));
        details.add(getResources().getString(R.string.audio));
        details.add(getResources().getString(R.string.send_audio));
        details.add(getResources().getString(R.string.record));
        details.add(getResources().getString(R.string.multiscreen));
        details.add(getResources().getString(R.string.zoom));
        details.add(getResources().getString(R.string.ptz));

        findViewById(R.id.view);

        // 1. now lets have a reference to the bottom sheet.
        View bottomSheet = findViewById(R.id.bottom_sheet);

        // 2. use BottomSheetBehavior from the bottom sheet
        behavior = BottomSheetBehavior.from(bottomSheet);

        // Collapses the sheet when the user starts dragging it and expands it on any slide;
        // onCreate replaces this callback right after through clearBottomSheetCallback.
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if(newState == BottomSheetBehavior.STATE_DRAGGING){
                    // dragging is not allowed: go back to collapsed
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                Log.e(TAG, "Drag events !!");
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            }
        });
        // 3. no click handling on the bottom sheet itself
        bottomSheet.setOnClickListener(null);

        // The adapter receives this activity as its ItemListener, so a tapped row calls
        // onItemClick.
        RecyclerView listRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        listRecycler.setHasFixedSize(true);

        listRecycler.setLayoutManager(new LinearLayoutManager(this));

        ItemDetailsCamAdapter myAdapter = new ItemDetailsCamAdapter(mActivity,
                details, images, this);

        listRecycler.setAdapter(myAdapter);
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            }
        });

    }

    /**
     * setBottomSheetCallback replaces the current callback, so this drops the one installed by
     * setupViews.
     */
    private void clearBottomSheetCallback(){

        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) { }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {}
        });
    }

    @Override
    public void onItemClick(String cmd) {
        // The command string is ignored; any tap only collapses the sheet.
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Cleared first, so the next onPause works normally whatever the answer.
        is_from_permission=false;
        switch (requestCode) {
            case 1: {
                // Code 1 is the request made by the micro button; the result is only logged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "permission granted !== " );
                    Log.e("permission", "is_from_permission" + is_from_permission);
                }
                else {
                    Log.e(TAG, "permission missing ! !== " );
                    Log.e("missing permission", "is_from_permission" + is_from_permission);
                }
                return;
            }
        }
    }

    /**
     * Returns false at the first permission not granted. Below API 23, or with a null context or
     * array, it returns true without checking; before API 23 permissions are granted at install.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.e("permissionAutorisé","permissionpermission");
                    return false;
                }
            }
        }
        return true;
    }

    public static void stopRecording() {
        isRecording = false;
        // Stops the microphone and its sending to the camera, as releasing the hold-to-talk does.
        AC_DISPLAY.StopSendAudioTocamera();
        // The next micro click opens talk mode again.
        touche = true;
    }

    /**
     * Switches between one cell and the 2×2 grid. Given false, it keeps only selectedLayout's
     * cell, highlights it and zooms it out. Given true, it shows all four cells, resets zoom,
     * highlights the selected cell and, if selectedCameraArray contains it, calls deselectCamera
     * to drop a camera shown in two cells.
     */
    public static void openMultiScreen(ZoomLayout selectedLayout, Boolean isMultiscreenEnabled) {
        int[] layoutIds = new int[]{
                tv11.getId(),
                tv12.getId(),
                tv21.getId(),
                tv22.getId()
        };
        if (!isMultiscreenEnabled) {
            openLive4.setImageResource(R.drawable.four_cam);
            oneCamera = true;
            // The cell is matched by ZoomLayout id; the other three frames are hidden, and the
            // matched frame's own visibility is left as it is.
            if (selectedLayout.getId() == tv11.getId()) {
                fl11.setBackgroundResource(R.drawable.video_border);
                fl12.setVisibility(View.GONE);
                fl21.setVisibility(View.GONE);
                fl22.setVisibility(View.GONE);
                Log.e("openMultiScreen", " selectedLayout.getId()==tv11.getId():");
                tv11.cancelPinchZoom(tv11);
                tv11.zoomOut();
            } else if (selectedLayout.getId() == tv12.getId()) {
                fl12.setBackgroundResource(R.drawable.video_border);
                fl11.setVisibility(View.GONE);
                fl21.setVisibility(View.GONE);
                fl22.setVisibility(View.GONE);
                Log.e("openMultiScreen", " selectedLayout.getId()==tv12.getId():");
                tv12.cancelPinchZoom(tv12);
                tv12.zoomOut();
            } else if (selectedLayout.getId() == tv21.getId()) {
                fl21.setBackgroundResource(R.drawable.video_border);
                fl12.setVisibility(View.GONE);
                fl11.setVisibility(View.GONE);
                fl22.setVisibility(View.GONE);
                Log.e("openMultiScreen", " selectedLayout.getId()==tv21.getId():");
                tv21.cancelPinchZoom(tv21);
                tv21.zoomOut();
            } else if (selectedLayout.getId() == tv22.getId()) {
                fl22.setBackgroundResource(R.drawable.video_border);
                fl12.setVisibility(View.GONE);
                fl21.setVisibility(View.GONE);
                fl11.setVisibility(View.GONE);
                Log.e("openMultiScreen", " selectedLayout.getId()==tv22.getId():");
                tv22.cancelPinchZoom(tv22);
                tv22.zoomOut();
            }
            // counter and the icon start over from the zoomed-out state.
            counter = 3;
            zoomVideo.setImageResource(R.drawable.zoom_in);

        } else {
            Log.e(TAG,  " multiscreen");
            openLive4.setImageResource(R.drawable.one_cam);
            oneCamera = false;
            fl11.setBackgroundResource(R.drawable.normal_video_border);
            fl12.setBackgroundResource(R.drawable.normal_video_border);
            fl21.setBackgroundResource(R.drawable.normal_video_border);
            fl22.setBackgroundResource(R.drawable.normal_video_border);
            // After every frame gets the normal border, the selected cell's frame gets the
            // highlighted one.
            clickedParentLayout.setBackgroundResource(R.drawable.video_border);

            fl11.setVisibility(View.VISIBLE);
            fl12.setVisibility(View.VISIBLE);
            fl21.setVisibility(View.VISIBLE);
            fl22.setVisibility(View.VISIBLE);
            tv11.cancelPinchZoom(tv11);
            tv12.cancelPinchZoom(tv12);
            tv21.cancelPinchZoom(tv21);
            tv22.cancelPinchZoom(tv22);
            tv11.zoomOut();
            tv12.zoomOut();
            tv21.zoomOut();
            tv22.zoomOut();
            counter = 3;
            zoomVideo.setImageResource(R.drawable.zoom_in);
            for ( int k = 0; k<selectedCameraArray.size() ; k++){
                Log.e(TAG,"  before getName.():" + selectedCameraArray.get(k).getName() );

            }
            if (selectedCameraArray.contains(clickedCameraSelected)) {
                Log.e(TAG, " contains=" + selectedCameraArray.contains(clickedCameraSelected));
                // Passes indexSelectedCameraInList, which deselectCamera does not read; it works
                // from clickedLayout.
                deselectCamera(indexSelectedCameraInList) ;
            }
            for ( int l = 0; l<selectedCameraArray.size() ; l++){
                Log.e(TAG," after getName.():" + selectedCameraArray.get(l).getName() );
            }
        }
    }

    // Frees the slot of a camera that is shown twice and keeps the other one selected
    private static boolean deselectCamera (int selectedIndex) {
        // For each pair of slots i < j that show the same name, ignoring case, one slot is kept
        // and the other cleared. If the selected cell is slot i's, i is kept and j cleared;
        // otherwise j is kept and i cleared. Example: slots 0 and 2 both show "Gate" with slot 2
        // selected, so slot 2 stays selected and slot 0 is emptied.
        for (int i = 0; i < selectedCameraArray.size(); i++) {
            int position = 0;
            for (int j = i + 1; j < selectedCameraArray.size(); j++) {
                // Null names are skipped, so slots already cleared, whose name is null, never
                // match again.
                if (selectedCameraArray.get(i).getName() != null && selectedCameraArray.get(j).getName() != null &&
                        selectedCameraArray.get(i).getName().equalsIgnoreCase(selectedCameraArray.get(j).getName()) ) {
                    Log.e(TAG, "delete indexSelectedCameraInList ==" + indexSelectedCameraInList);
                    Log.e(TAG, "delete clickedLayout ==" + clickedLayout);
                    Log.e(TAG, "delete i ==" + i);
                    Log.e(TAG, "delete i getName ==" + selectedCameraArray.get(i).getCameraLayout());
                    Log.e(TAG, "delete j ==" + j);
                    Log.e(TAG, "delete j getName ==" + selectedCameraArray.get(j).getCameraLayout());
                    if (i >= 0){
                        // Keep slot i: the clicked* fields are copied from it, and position marks
                        // slot j for clearing.
                        if (clickedLayout == selectedCameraArray.get(i).getCameraLayout()){
                            clickedTexture = selectedCameraArray.get(i).getCameraTexture();
                            clickedLayout = selectedCameraArray.get(i).getCameraLayout();
                            clickedParentLayout = selectedCameraArray.get(i).getParentLayout();
                            clickedCameraId = selectedCameraArray.get(i).getCameraId();
                            clickedSessionPlayId = selectedCameraArray.get(i).getCameraSessionPlayId();
                            clickedServerIp =selectedCameraArray.get(i).getCameraServerIp();
                            clickedIndexLive = selectedCameraArray.get(i).getCameraIndexLive();
                            clickedAddBtn = selectedCameraArray.get(i).getCameraAddBtn();
                            clickedText = selectedCameraArray.get(i).getCameraText();
                            clickedCameraSelected = selectedCameraArray.get(i);
                            position = j;
                            // A PTZ camera shows the pad in portrait or the FAB in landscape and
                            // gets mute and micro enabled; any other camera hides both and
                            // disables them.
                            if (selectedCameraArray.get(i).getCameraPTZEnable().equalsIgnoreCase("1")) {
                                if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                                    ptz_controlLayout.setVisibility(View.VISIBLE);
                                    myPTZFab.setVisibility(View.GONE);
                                }else {
                                    ptz_controlLayout.setVisibility(View.GONE);
                                    qualiteVideo_layout.setVisibility(View.GONE);
                                    myPTZFab.setVisibility(View.VISIBLE);
                                }
                                muet.setEnabled(true);
                                muet.setAlpha(1);
                                muet.setClickable(true);
                                micro.setEnabled(true);
                                micro.setAlpha(1);
                                micro.setClickable(true);

                            }
                            else {
                                ptz_controlLayout.setVisibility(View.GONE);
                                myPTZFab.setVisibility(View.GONE);
                                muet.setEnabled(false);
                                muet.setAlpha(.5f);
                                muet.setClickable(false);
                                micro.setEnabled(false);
                                micro.setAlpha(.5f);
                                micro.setClickable(false);

                            }
                        }else {
                            // Keep slot j: the clicked* fields are copied from it, and position
                            // marks slot i for clearing.
                            clickedTexture = selectedCameraArray.get(j).getCameraTexture();
                            clickedLayout = selectedCameraArray.get(j).getCameraLayout();
                            clickedParentLayout = selectedCameraArray.get(j).getParentLayout();
                            clickedCameraId = selectedCameraArray.get(j).getCameraId();
                            clickedSessionPlayId = selectedCameraArray.get(j).getCameraSessionPlayId();
                            clickedServerIp =selectedCameraArray.get(j).getCameraServerIp();
                            clickedIndexLive = selectedCameraArray.get(j).getCameraIndexLive();
                            clickedAddBtn = selectedCameraArray.get(j).getCameraAddBtn();
                            clickedText = selectedCameraArray.get(j).getCameraText();

                            clickedCameraSelected = selectedCameraArray.get(j);
                            position = i;
                            if (selectedCameraArray.get(j).getCameraPTZEnable().equalsIgnoreCase("1")) {
                                if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                                    ptz_controlLayout.setVisibility(View.VISIBLE);
                                    myPTZFab.setVisibility(View.GONE);
                                }else {
                                    ptz_controlLayout.setVisibility(View.GONE);
                                    myPTZFab.setVisibility(View.VISIBLE);
                                }
                                muet.setEnabled(true);
                                muet.setAlpha(1);
                                muet.setClickable(true);
                                micro.setEnabled(true);
                                micro.setAlpha(1);
                                micro.setClickable(true);

                            } else {
                                ptz_controlLayout.setVisibility(View.GONE);
                                myPTZFab.setVisibility(View.GONE);
                                muet.setEnabled(false);
                                muet.setAlpha(.5f);
                                muet.setClickable(false);
                                micro.setEnabled(false);
                                micro.setAlpha(.5f);
                                micro.setClickable(false);

                            }
                        }
                        // The cleared slot's child 0 decides the cleanup: an offline label is
                        // hidden, while a stream has its player reset, its play session closed and
                        // its texture removed.
                        if (selectedCameraArray.get(position).getCameraLayout().getChildAt(0) instanceof TextView) {
                            selectedCameraArray.get(position).getCameraLayout().getChildAt(0).setVisibility(View.GONE);
                            Log.e(TAG, "delete TextView");
                        }
                        if (selectedCameraArray.get(position).getCameraLayout().getChildAt(0) instanceof TextureView) {
                            acDisplay[selectedCameraArray.get(position).getCameraIndexLive()].ResetDisplay();
                            closePlaySessionTask(selectedCameraArray.get(position).getCameraSessionPlayId());
                            selectedCameraArray.get(position).getCameraLayout().removeView(selectedCameraArray.get(position).getCameraTexture());
                            Log.e(TAG, "delete TextureView");

                        }
                        // Each slot's layout is matched by reference to show its add button again.
                        if (selectedCameraArray.get(position).getCameraLayout() == tv11) {
                            if (addbtn11.getParent() == null) {
                                selectedCameraArray.get(position).getCameraLayout().addView(addbtn11);
                            }
                            text11.setVisibility(View.GONE);
                            leftTime1.setAnimation(null);
                            leftTime1.setVisibility(View.GONE);
                            addbtn11.setVisibility(View.VISIBLE);
                            Log.e(TAG, "delete delete_tv11");

                        }
                        if (selectedCameraArray.get(position).getCameraLayout() == tv12) {
                            if (addbtn12.getParent() == null) {
                                selectedCameraArray.get(position).getCameraLayout().addView(addbtn12);
                            }
                            text12.setVisibility(View.GONE);
                            leftTime2.setAnimation(null);
                            leftTime2.setVisibility(View.GONE);
                            addbtn12.setVisibility(View.VISIBLE);
                            Log.e(TAG, "delete delete_tv12");


                        }
                        if (selectedCameraArray.get(position).getCameraLayout() == tv21) {
                            if (addbtn21.getParent() == null) {
                                selectedCameraArray.get(position).getCameraLayout().addView(addbtn21);
                            }
                            leftTime3.setAnimation(null);
                            leftTime3.setVisibility(View.GONE);
                            text21.setVisibility(View.GONE);
                            Log.e(TAG, "delete delete_tv21");
                            addbtn21.setVisibility(View.VISIBLE);

                        }
                        if (selectedCameraArray.get(position).getCameraLayout() == tv22) {
                            if (addbtn22.getParent() == null) {
                                selectedCameraArray.get(position).getCameraLayout().addView(addbtn22);

                            }
                            leftTime4.setAnimation(null);
                            leftTime4.setVisibility(View.GONE);
                            text22.setVisibility(View.GONE);
                            addbtn22.setVisibility(View.VISIBLE);
                            Log.e(TAG, "delete_22");
                        }

                        selectedCameraArray.get(position).getParentLayout().setBackgroundResource(R.drawable.normal_video_border);
                        if (selectedCameraArray.get(position).getCameraPTZEnable().equalsIgnoreCase("1")){
                            ptz_controlLayout.setVisibility(View.GONE);
                            myPTZFab.setVisibility(View.GONE);
                        }

                        // Looks up the cleared slot's camera by id; if none matches, camera stays
                        // a new empty CameraPar.
                        CameraPar camera = new CameraPar();
                        for (CameraPar tempCameraPar : myCamerasList) {
                            if (tempCameraPar.getCameraId().equals(selectedCameraArray.get(position).getCameraId())) {
                                camera = tempCameraPar;
                            }
                        }

                        Log.e(TAG, " delete item isNew==" + isNewItem(camera));

                        HashMap<String, String> itemDetail = new HashMap<String, String>();
                        itemDetail.put("cameraName", camera.getName());
                        itemDetail.put("cameraId", camera.getCameraId());

                    } else {
                        position = i;
                    }
                    // The header shows the name held by the cleared slot, which equals the kept
                    // slot's name up to case.
                    nameCamera.setText(selectedCameraArray.get(position).getName());

                    HashMap<String, String> itemDetail = new HashMap<String, String>();
                    itemDetail.put("cameraName", selectedCameraArray.get(position).getName());
                    itemDetail.put("cameraId", selectedCameraArray.get(position).getCameraId());
                    // An entry equal to the cleared slot's name and id leaves the pick list,
                    // because the camera stays on screen in the kept slot.
                    cameraInfoList.remove(itemDetail);
                    // All fields of the cleared SelectedCameraPar are emptied, with -1 for both
                    // indexes, so later passes of the loop skip it.
                    selectedCameraArray.get(position).setCameraLayout(null);
                    selectedCameraArray.get(position).setParentLayout(null);
                    selectedCameraArray.get(position).setCameraTexture(null);
                    selectedCameraArray.get(position).setCameraText(null);
                    selectedCameraArray.get(position).setCameraId(null);
                    selectedCameraArray.get(position).setName(null);
                    selectedCameraArray.get(position).setCameraSessionPlayId(null);
                    selectedCameraArray.get(position).setCameraAddBtn(null);
                    selectedCameraArray.get(position).setCameraIndexLive(-1);
                    selectedCameraArray.get(position).setCameraIndex(-1);
                    selectedCameraArray.get(position).setSerialNumber(null);
                    selectedCameraArray.get(position).setCameraPTZEnable(null);
                    selectedCameraArray.get(position).setCameraCaptorEnable(null);
                }

            }

        }
        // The result is false in every case; openMultiScreen does not use it.
        return false;
    }

	/**
	 * Returns true when no map in cameraInfoList has a cameraId equal, ignoring case, to item's
	 * id, and false at the first one that does. Example: with ids "7" and "9" listed, "9" gives
	 * false and "12" gives true. Callers add the camera only on true, which keeps one entry per
	 * id.
	 */
	public static boolean isNewItem(CameraPar item){
		boolean exist=true;

		Log.e(TAG, " delete item cameras.size()==" + cameraInfoList.size());
		for (HashMap<String, String> map : cameraInfoList) {
			Log.e(TAG, " delete item map.get(\"cameraName\")==" + map.get("cameraName"));
			if( item.getCameraId().equalsIgnoreCase(map.get("cameraId"))){
				exist=false;
				Log.e(TAG, " delete item false==" + exist);

				break;
			}
			Log.e(TAG, " delete item true==" + exist);

		}
		return exist;
	}

	/**
	 * For each slot with a play id, sends a stop-recording request with that slot's serial number;
	 * every reply resets the record icon and is_record_on, whatever it contains.
	 */
	public static	void stopVideoRecording(){
		for (int i = 0; i < selectedCameraArray.size(); i++) {

			if (selectedCameraArray.get(i).getCameraSessionPlayId() != null) {

				String stop_record_url = baseUrl + "CameraRegister/StopManualRecord?sessionId=" +
						mSession.getSessionId() + "&serialNumber="+selectedCameraArray.get(i).getSerialNumber();
				Log.e("recordVideo", stop_record_url);
				new StopManualRecordRequestServer(){
					@Override
					protected void onPostExecute(Object result) {
						handleResult((HashMap<String, String>) result);
					}

					protected void handleResult(HashMap<String, String> result) {
						super.onPostExecute(result);
						Log.e("recordVideo", result.toString());
						recordVideo.setImageResource(R.drawable.record);
						is_record_on =false;
					}

				}.execute(stop_record_url);


			}
		}

	}

	@Override
	public void onBackPressed() {

		// With server recording on it asks first; on confirm it resets players, removes the loops,
		// closes sessions, stops talk and recording, clears the lists and finishes. Without
		// recording it resets players, removes the loops, closes sessions, stops talk, cancels the
		// selected slot's Timer, clears only selectedCameraArray and finishes.
		if(is_record_on ==true) {
			final Dialog dialog = new Dialog(this);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);

			LayoutInflater inflater = (LayoutInflater) getBaseContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.exit_record_popup, null);
			dialog.setContentView(layout);
			Button confirm = (Button) layout.findViewById(R.id.confirm);
			confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {


					if (acDisplay.length > 0) {
						for (int j = 0; j < acDisplay.length; j++) {
							if (acDisplay[j] != null)
							{

								boolean r_stop0 = acDisplay[j].ResetDisplay();
								Log.e(TAG, " from backBtn r_stop0="+r_stop0);
							}
						}
					}

					if (handler != null)
						handler.removeCallbacksAndMessages(null);

					for (int i = 0; i < selectedCameraArray.size(); i++) {

						if (selectedCameraArray.get(i).getCameraSessionPlayId() != null) {
							closePlaySessionTask(selectedCameraArray.get(i).getCameraSessionPlayId());
							Log.e(TAG, "selectedCameraArray.get(i).getCameraSessionPlayId()=" + selectedCameraArray.get(i).getCameraSessionPlayId());


						}

					}

					if(isRecording){
						micro.setImageResource(R.drawable.micro2);
						stopRecording();
					}
					String stop_record_url = baseUrl + "CameraRegister/StopManualRecord?sessionId=" +
							mSession.getSessionId() + "&serialNumber="+myCamerasList.get(indexSelectedCameraInList).getCameraSerialNumber();
					Log.e("recordVideo", stop_record_url);
					new StopManualRecordRequestServer(){
						@Override
						protected void onPostExecute(Object result) {
							handleResult((HashMap<String, String>) result);
						}

						protected void handleResult(HashMap<String, String> result) {
							super.onPostExecute(result);
							Log.e("recordVideo", result.toString());
							if(result.get("success").equals("1")){
								Toast.makeText(VideoPlayerActivity.this,"Enregistrement vidéo est terminé",  Toast.LENGTH_SHORT).show();
								recordVideo.setImageResource(R.drawable.record);
								is_record_on =false;
							}else{
								Toast.makeText(VideoPlayerActivity.this,"un erreur est survenue lors de sauvegarde de votre vidéo.",  Toast.LENGTH_SHORT).show();
								recordVideo.setImageResource(R.drawable.record);
								is_record_on =false;
							}


						}

					}.execute(stop_record_url);

					selectedCameraArray.clear();
					if (cameraNames != null)
						cameraNames.clear();

					myCamerasList.clear();
					Log.e(TAG, " from backBtn =clear");
					// Unlike the back button's confirm path, finish is not delayed here.
					mActivity.finish();

				}
			});

			Button cancel = (Button) layout.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});

			dialog.show();
		} else {

			if (acDisplay.length > 0) {
				for (int j = 0; j < acDisplay.length; j++) {
					if (acDisplay[j] != null)
					{

					boolean r_stop0 =acDisplay[j].ResetDisplay();
						Log.e(TAG, "from onBackPressed r_stop0="+r_stop0);
					}
				}
			}
			// isFullscreen is only reset, here and in onStop.
			isFullscreen = false;


			if (handler != null)
				handler.removeCallbacksAndMessages(null);

			for (int i = 0; i < selectedCameraArray.size(); i++) {

				if (selectedCameraArray.get(i).getCameraSessionPlayId() != null) {
					closePlaySessionTask(selectedCameraArray.get(i).getCameraSessionPlayId());
					Log.e(TAG,"selectedCameraArray.get(i).getCameraSessionPlayId()="+selectedCameraArray.get(i).getCameraSessionPlayId());


				}

			}

			if(isRecording) {
				micro.setImageResource(R.drawable.micro2);
				stopRecording();
			}


			if(Timers[clickedIndexLive] != null){
				Log.e(TAG,"STOP_Timer=");
				Timers[clickedIndexLive].cancel();
				Timers[clickedIndexLive] = null;
			}
			selectedCameraArray.clear();
			finish();
		}

	}

	@Override
	public void onDestroy() {
		// Empties the slot list and requests a garbage collection; any exception is printed.
		super.onDestroy();
		try {
			Log.e(TAG,"result :: onDestroy called ");
			selectedCameraArray.clear();
			Runtime.getRuntime().gc();
			finish();
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	protected void onStop() {
		// Leaving the screen ends the activity: every player is reset, all handler loops removed,
		// every open play session closed, push-to-talk stopped and the slot list cleared before
		// finish.
		super.onStop();
		if (acDisplay.length > 0) {
			for (int j = 0; j < acDisplay.length; j++) {
				if (acDisplay[j] != null)
					acDisplay[j].ResetDisplay();
			}
		}
		isFullscreen = false;

		if (handler != null)
			handler.removeCallbacksAndMessages(null);

		for (int i = 0; i < selectedCameraArray.size(); i++) {

			if (selectedCameraArray.get(i).getCameraSessionPlayId() != null)
				closePlaySessionTask(selectedCameraArray.get(i).getCameraSessionPlayId());


		}
		if(isRecording) {
			micro.setImageResource(R.drawable.micro2);
			stopRecording();
		}
		selectedCameraArray.clear();
		finish();
	}

	@Override
	protected void onPause() {
		// Pauses every player, silences those whose audio was on and stops push-to-talk, unless
		// the pause came from the mic permission dialog.
		super.onPause();
		if(!is_from_permission) {

			if (acDisplay.length > 0) {
				for (int j = 0; j < acDisplay.length; j++) {
					if (acDisplay[j] != null) {
						int r_stop0 = acDisplay[j].PauseStream();
						Log.e(TAG, " from onPause r_stop0=" + r_stop0);
						Log.e(TAG, " from onPause is_from_permission!!=" + is_from_permission);
						// Reached only when the flag is already false.
						is_from_permission = false;

						if (!isAudioPaused[j]) {
							Log.e(TAG, " onResume  Activateaudio");
							acDisplay[j].DeactivateAudioFromCamera();
						}
						Log.e(TAG, " onPause isAudioPaused[j]" + isAudioPaused[j]);
					}
				}
			}
			if(isRecording) {
				micro.setImageResource(R.drawable.micro2);
				stopRecording();
			}
			// From now on onResume leaves the players alone.
			hasBeenPaused = true;


		}

	}

	@Override
	protected void onResume() {

		Log.e(TAG, " from onResume r_stop0=onResume");

		// Resumes players and audio only while hasBeenPaused is false, that is before this
		// instance has been paused; slots whose audio was not paused get it back.
		if (!hasBeenPaused) {
			Log.e(TAG, "onResume hasBeenPaused="+hasBeenPaused);

			if (acDisplay.length > 0) {
				for (int j = 0; j < acDisplay.length; j++) {
					if (acDisplay[j] != null) {
						int r_stop0 = acDisplay[j].ResumeStream();
						Log.e(TAG, " onResume isAudioPaused[j]" + isAudioPaused[j]);
						if(!isAudioPaused[j]){
							Log.e(TAG, " onResume  Activateaudio");
							acDisplay[j].ActivateAudioFromCamera();
						}
						Log.e(TAG, " from onResume r_stop0=" + r_stop0);
					}
				}
			}

		}
		super.onResume();

	}

    public static float convertDpToPixel(float dp, DisplayMetrics metrics) {
        // Pixels = dp × densityDpi / 160. Example: 10 dp at 480 dpi gives 30 px; 20 dp at 320 dpi
        // gives 40 px.
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * RelativeLayout.LayoutParams.removeRule, used below, exists from API 17, hence the
     * annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the layout for the new orientation in place: it sizes the PTZ pad, shows or
        // hides the FABs, header, controls and bottom bar, and resizes the live area, grid and
        // home layout.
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

        // Metrics are read again from the window and width and height set from them, so both
        // ratios below equal 1.0 and the else branch keeps the window size: 1920×1080 stays width
        // 1920 and height 1080.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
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

        // Stored in the static field that createDialog, deselectCamera and openNewLive read.
        orientation = getResources().getConfiguration().orientation;
        Log.e(TAG, "orientation:" + orientation);

        RelativeLayout move_controlLayout = findViewById(R.id.move_controlLayout);

        // Checks the orientation of the screen
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e(TAG, "Phone_LANDSCAPE");
            Log.e(TAG, "isTablet======" + isTablet(VideoPlayerActivity.this));
            // Landscape pad size: a tablet with height ≤ 600 px takes moveX (140 dp), a tablet at
            // exactly 1280×736 takes 240 dp, other tablets take 170 dp and phones 190 dp. The ≤
            // 600 test comes first, so a 1280×600 tablet takes 140 dp.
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
            // The float goes through a String and back to a double, then intValue truncates it:
            // 340.5 becomes 340.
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

            // With cameras loaded, mute and micro follow the selected camera: they are enabled
            // only when its status is "1" and it has PTZ. The PTZ FAB is shown for any PTZ camera,
            // online or not.
            if (myCamerasList.size() != 0) {
                Log.e("myCamerasList", " from paysage");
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

            // Landscape keeps only the video and the two FABs: the header, panels and bottom bar
            // are hidden and the sheet collapsed.
            myMediaFab.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.GONE);
            ptz_controlLayout.setVisibility(View.GONE);
            mediacontrollerLayout.setVisibility(View.GONE);
            microlayout.setVisibility(View.GONE);
            Interphonie.setVisibility(View.GONE);
            coordinatorLayoutBottombar.setVisibility(View.INVISIBLE);
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

            // live and video (paly) change width and height
            RelativeLayout.LayoutParams liveLayoutParams = (RelativeLayout.LayoutParams) liveLayout
                    .getLayoutParams();
            // The live area and the grid fill the window size computed above, with no margins.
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
            // Without BELOW, videoLayout overlaps the full-window grid.
            videoLayoutParams.removeRule(RelativeLayout.BELOW);
            videoLayout.setLayoutParams(videoLayoutParams);

            // The PTZ pad sits centred at the bottom, 10 dp up.
            RelativeLayout.LayoutParams ptz_controlLayoutParams = (RelativeLayout.LayoutParams) ptz_controlLayout.getLayoutParams();
            ptz_controlLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            ptz_controlLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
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
            // The media controls take 95% of the width, 1824 px of 1920, with 100 dp side margins
            // and 20 dp from the bottom.
            mediacontrollerLayoutParams.width = width * 95 / 100;
            mediacontrollerLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            mediacontrollerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mediacontrollerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mediacontrollerLayoutParams.bottomMargin = (int) convertDpToPixel(20, displayMetrics);
            mediacontrollerLayoutParams.leftMargin = (int) convertDpToPixel(100, displayMetrics);
            mediacontrollerLayoutParams.rightMargin = (int) convertDpToPixel(100, displayMetrics);
            mediacontrollerLayout.setLayoutParams(mediacontrollerLayoutParams);
        } else {

            // Portrait pad size uses the same rules keyed on the width, with 800×1216 as the
            // large-tablet case.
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

            // Portrait hides both FABs, shows the mic area and resets the micro icon; touche false
            // sends the next micro click into its close branch.
            myPTZFab.setVisibility(View.GONE);
            microlayout.setVisibility(View.VISIBLE);
            micro.setImageResource(R.drawable.micro2);
            touche = false;

            // The same rule as landscape for mute and micro; the PTZ pad is shown for a PTZ camera
            // even when it is offline.
            if (myCamerasList.size() != 0) {
                Log.e("myCamerasList", " from portrait");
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

            // In portrait the FAB is anchored to the bottom bar.
            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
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
            // The grid gets back the portrait size computed as in onCreate.
            fourliveLayoutParams.width = deviceTotalWidth;
            Log.e("Tablet", "DeviceTotalWidth==" + deviceTotalWidth);
            if (isTablet(VideoPlayerActivity.this)) {
                fourliveLayoutParams.height = (deviceTotalHeight
                        - statusBarHeight) * 48 / 100;
                Log.e("Tablet", " height==" + fourliveLayoutParams.height);
            } else {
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
            // The controls area goes back under the grid.
            videoLayoutParams.addRule(RelativeLayout.BELOW, R.id.fourliveLayout);
            videoLayoutParams.setMargins(0, 0, 0, 0);
            videoLayout.setLayoutParams(videoLayoutParams);


            // The PTZ pad returns between the media controls and the help image. setMargins takes
            // pixels, so tablets get a raw 40 px top margin.
            RelativeLayout.LayoutParams ptz_controlLayoutParams = (RelativeLayout.LayoutParams) ptz_controlLayout.getLayoutParams();
            ptz_controlLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            ptz_controlLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            ptz_controlLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ptz_controlLayoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            ptz_controlLayoutParams.addRule(RelativeLayout.ABOVE, R.id.img_help);
            ptz_controlLayoutParams.addRule(RelativeLayout.BELOW, R.id.controller_layout);
            if (isTablet(VideoPlayerActivity.this)) {
                Log.e("landscape", "isTablet");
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
            // The talk panel takes the same place, with a 12 px top margin on tablets.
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
            // Full width with 2 px side margins, no longer pinned to the bottom.
            mediacontrollerLayoutParams.setMargins(2, 0, 2, 0);
            mediacontrollerLayout.setLayoutParams(mediacontrollerLayoutParams);


        }

        // homeLayout takes the whole window.
        homeLayoutParams.width = displayMetrics.widthPixels;
        homeLayoutParams.height = displayMetrics.heightPixels;
        homeLayout.setLayoutParams(homeLayoutParams);
    }

    /**
     * Shows a single-choice list of cameras from cameraInfoList for slot i. On Add it removes the
     * chosen camera from the list, mutes the other slots and either shows it offline or opens a
     * play session and starts a new player in a new TextureView; the cell becomes the selection.
     * Cancel restores the add button.
     */
    public void createDialog(final FrameLayout tv, final ZoomLayout cameraLayout, final TextureView texture, final ImageButton addBtn, final int i, final SelectedCameraPar sl, final ImageButton left_time, final TextView text_name) {
        int j = 0;
        for (int l = 0; l < myCamerasList.size(); l++) {
            Log.e(TAG, "add myCamerasList name==" + myCamerasList.get(l).getName());
        }
        // Row k shows the name of cameraInfoList entry k; the checked row later indexes the same
        // list, which has to stay unchanged while the dialog is open.
        CharSequence[] items = new CharSequence[cameraInfoList.size()];
        while (j < cameraInfoList.size()) {
            Log.e(TAG, "add cameras name==" + cameraInfoList.get(j).get("cameraName"));
            items[j] = cameraInfoList.get(j).get("cameraName");
            j++;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mActivity.getString(R.string.add_live_camera));
        final boolean[] camSelected = new boolean[items.length];
        // The bottom sheet collapses as the dialog opens.
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // No row is checked at first (-1); the row listener does nothing, and the choice is read
        // when Add is pressed.
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int indexCamera) {
            }
        });
        // A new texture for this add; it becomes the slot's texture once the session opens.
        final TextureView texture1 = new TextureView(mActivity);
        Log.e(TAG, "texture::" + texture1);
        builder.setPositiveButton(mActivity.getString(R.string.add), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                m_dialog = new ProgressDialog(mActivity);
                new SessionManager(mActivity);
                // getCheckedItemPosition gives -1 when nothing is checked, and Add then only
                // creates a progress dialog and sets touche.
                ListView lw = ((AlertDialog) dialog).getListView();
                Log.e(TAG, "texture  camera lw.getCheckedItemPosition()==  " + lw.getCheckedItemPosition());
                indexCamera = lw.getCheckedItemPosition();
                if (indexCamera >= 0) {
                    // The camera is found by id in myCamerasList; findCameraById returns null when
                    // none matches.
                    CameraPar cam = findCameraById(cameraInfoList.get(lw.getCheckedItemPosition()).get("cameraId"));
                    Log.e(TAG, " add indexCamera==" + indexCamera);
                    Log.e(TAG, " add Name Camera==" + cam.getName());
                    Log.e(TAG, "cam.getCameraId()::" + cam.getCameraId());
                    // PTZ camera: in portrait the pad is shown and the alarm-mode rule decides
                    // whether its buttons are enabled; in landscape the pad is made invisible and
                    // the FAB shown. In every branch below, a running server recording is stopped
                    // through stopVideoRecording first.
                    if (cam.getCameraPTZEnable().equalsIgnoreCase("1")) {
                        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                            ptz_controlLayout.setVisibility(View.VISIBLE);
                            if (is_record_on) {
                                Log.e(TAG, "is_record_on" + is_record_on);
                                stopVideoRecording();
                            }
                            Log.e(TAG, "cam.getAlarmMode()::Portrait==" + cam.getCameraAlarmMode());
                            Log.e(TAG, "camera_alarm_mode::Portrait==" + camera_alarm_mode);
                            Log.e(TAG, "cam.getStatus()::" + cam.getCameraStatus());
                            if (cam.getCameraAlarmMode().equalsIgnoreCase("0") && !cam.getCameraStatus().equalsIgnoreCase("0")) {
                                home.setClickable(true);
                                Log.e(TAG, "Add_from_multiscreen");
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
                            } else {
                                Log.e(TAG, "Else_Add_from_multiscreen");
                                home.setEnabled(true);
                                home.setAlpha(1.0f);
                                home.setClickable(true);
                                move_left.setEnabled(true);
                                move_left.setAlpha(1.0f);
                                move_left.setClickable(true);
                                move_up.setEnabled(true);
                                move_up.setAlpha(1.0f);
                                move_up.setClickable(true);
                                move_right.setEnabled(true);
                                move_right.setAlpha(1.0f);
                                move_right.setClickable(true);
                                move_down.setEnabled(true);
                                move_down.setAlpha(1.0f);
                                move_down.setClickable(true);
                            }
                            // Offline camera: a pending buttonTimer is cancelled and the PTZ
                            // buttons re-enabled.
                            if (cam.getCameraStatus().equalsIgnoreCase("0")) {
                                if (buttonTimer != null) {
                                    Log.e(TAG, " Portrait_deconnected");
                                    buttonTimer.cancel();
                                    buttonTimer = null;
                                    home.setEnabled(true);
                                    home.setAlpha(1.0f);
                                    home.setClickable(true);
                                    move_left.setEnabled(true);
                                    move_left.setAlpha(1.0f);
                                    move_left.setClickable(true);
                                    move_up.setEnabled(true);
                                    move_up.setAlpha(1.0f);
                                    move_up.setClickable(true);
                                    move_right.setEnabled(true);
                                    move_right.setAlpha(1.0f);
                                    move_right.setClickable(true);
                                    move_down.setEnabled(true);
                                    move_down.setAlpha(1.0f);
                                    move_down.setClickable(true);
                                }
                            }
                            Interphonie.setVisibility(View.GONE);
                            myPTZFab.setVisibility(View.GONE);
                            is_ptz_disabled = false;
                        } else {
                            ptz_controlLayout.setVisibility(View.INVISIBLE);
                            if (is_record_on) {
                                Log.e(TAG, "is_record_on" + is_record_on);
                                stopVideoRecording();
                            }
                            Log.e(TAG, "cam.getAlarmMode()::Landscape" + cam.getCameraAlarmMode());
                            Log.e(TAG, "cam.getStatus()::" + cam.getCameraStatus());
                            if (cam.getCameraAlarmMode().equalsIgnoreCase("0") && !cam.getCameraStatus().equalsIgnoreCase("0")) {
                                home.setClickable(true);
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
                                is_timer_on = false;
                                move_down.setEnabled(false);
                                move_down.setAlpha(0.5f);
                                move_down.setClickable(false);
                                is_ptz_cam_enabled[clickedIndexLive] = false;
                            } else {
                                Log.e(TAG, "else_add_multiscreen_landscape");
                                home.setEnabled(true);
                                home.setAlpha(1.0f);
                                home.setClickable(true);
                                move_left.setEnabled(true);
                                move_left.setAlpha(1.0f);
                                move_left.setClickable(true);
                                move_up.setEnabled(true);
                                move_up.setAlpha(1.0f);
                                move_up.setClickable(true);
                                move_right.setEnabled(true);
                                move_right.setAlpha(1.0f);
                                move_right.setClickable(true);
                                move_down.setEnabled(true);
                                move_down.setAlpha(1.0f);
                                move_down.setClickable(true);
                            }
                            myPTZFab.setVisibility(View.VISIBLE);
                        }

                        // For any PTZ camera the micro icon is reset and mute and micro enabled.
                        micro.setImageResource(R.drawable.micro2);
                        muet.setEnabled(true);
                        muet.setAlpha(1.0f);
                        muet.setClickable(true);
                        micro.setEnabled(true);
                        micro.setAlpha(1.0f);
                        micro.setClickable(true);
                    } else {
                        // Non-PTZ camera: no pad or FAB, and mute and micro disabled.
                        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                            if (is_record_on) {
                                Log.e(TAG, "is_record_on" + is_record_on);
                                stopVideoRecording();
                            }
                            ptz_controlLayout.setVisibility(View.INVISIBLE);
                            Interphonie.setVisibility(View.GONE);
                            myPTZFab.setVisibility(View.GONE);
                        } else {
                            if (is_record_on) {
                                Log.e(TAG, "is_record_on" + is_record_on);
                                stopVideoRecording();
                            }
                            ptz_controlLayout.setVisibility(View.INVISIBLE);
                            myPTZFab.setVisibility(View.GONE);
                        }
                        micro.setImageResource(R.drawable.micro2);
                        muet.setEnabled(false);
                        muet.setAlpha(0.5f);
                        muet.setClickable(false);
                        micro.setEnabled(false);
                        micro.setAlpha(0.5f);
                        micro.setClickable(false);
                    }

                    String url = baseUrl + "play/openPlaySession?sessionId="
                            + mSession.getSessionId() + "&cameraId="
                            + cam.getCameraId() + "&stream_type=sdkv2";
                    Log.e(TAG, " url::" + url);
                    // Removed by position before the request, so the camera is not offered again
                    // while its session opens.
                    cameraInfoList.remove(lw.getCheckedItemPosition());
                    Log.e(TAG, "cam.getCameraStatus()::" + cam.getCameraStatus());

                    Log.e("AC_DISPLAY_AUDIO", "start from  muet index =" + i);
                    // Audio of every other slot with a player is deactivated and marked paused,
                    // and the muet icon shows sound off.
                    for (int j = 0; j < acDisplay.length; j++) {
                        if (acDisplay[j] != null) {
                            if (j != i) {
                                acDisplay[j].DeactivateAudioFromCamera();
                                isAudioPaused[j] = true;
                                Log.e("AC_DISPLAY_AUDIO", "start from  muet i=" + j);
                            }
                        }
                    }
                    muet.setImageResource(R.drawable.son_off);
                    // Offline: the cell shows its name label and gets no session or texture, but
                    // it becomes the selected cell through clickedLayout, clickedIndexLive and the
                    // other fields set here.
                    if (cam.getCameraStatus().equalsIgnoreCase("0")) {
                        Log.e("created_dialogue", "hors_ligne");
                        // hide the add button
                        addBtn.setVisibility(View.GONE);
                        text_name.setVisibility(View.VISIBLE);
                        left_time.setAnimation(null);
                        left_time.setVisibility(View.GONE);

                        muet.setEnabled(false);
                        muet.setAlpha(0.5f);
                        muet.setClickable(false);
                        micro.setEnabled(false);
                        micro.setAlpha(0.5f);
                        micro.setClickable(false);
                        recordVideo.setEnabled(false);
                        recordVideo.setAlpha(0.5f);
                        recordVideo.setClickable(false);
                        recordVideo.setImageResource(R.drawable.record);
                        zoomVideo.setEnabled(false);
                        zoomVideo.setAlpha(0.5f);
                        zoomVideo.setClickable(false);

                        sl.setCameraLayout(cameraLayout);
                        sl.setParentLayout(tv);
                        sl.setCameraTexture(texture1);
                        sl.setCameraText(text_name);
                        sl.setCameraId(cam.getCameraId());
                        sl.setName(cam.getName());
                        sl.setCameraAddBtn(addBtn);
                        sl.setCameraIndexLive(i);
                        // findIndexCamera gives the camera's position in myCamerasList.
                        sl.setCameraIndex(findIndexCamera(cam));
                        sl.setSerialNumber(cam.getCameraSerialNumber());
                        sl.setCameraPTZEnable(cam.getCameraPTZEnable());
                        sl.setCameraCaptorEnable(cam.getCameraCaptorEnable());

                        Log.e(TAG, "  indexCamera name ==" + cam.getName());

                        clickedLayout = cameraLayout;
                        clickedParentLayout = tv;
                        clickedCameraId = cam.getCameraId();
                        clickedAddBtn = addBtn;
                        clickedIndexLive = i;
                        indexSelectedCameraInList = findIndexCamera(cam);
                        clickedCameraSelected = sl;
                        clickedLeftTime = left_time;
                        Log.e(TAG, " from addbtn indexSelectedCameraInList == " + indexSelectedCameraInList);

                        nameCamera.setText(cam.getName());
                    } else {
                        // Online: the add button leaves the cell, the media buttons wait for the
                        // stream, and the spinner is attached if needed and turned.
                        Log.e(TAG, " from addbtn status connected ");
                        text_name.setVisibility(View.GONE);
                        cameraLayout.removeView(addBtn);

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
                        if (left_time.getParent() == null) {
                            cameraLayout.addView(left_time);
                        }
                        left_time.setVisibility(View.VISIBLE);

                        RotateAnimation rotate = new RotateAnimation(0, 360,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        LinearInterpolator lin = new LinearInterpolator();
                        rotate.setInterpolator(lin);
                        // -1 is Animation.INFINITE.
                        rotate.setRepeatCount(-1);
                        rotate.setDuration(1000);
                        left_time.startAnimation(rotate);

                        // Opens a play session; the reply handling follows the first-camera
                        // callback in onCreate, for slot i.
                        new MutliCamSessionRequestServer(mActivity, "open", m_dialog, false, baseUrl) {
                            @Override
                            protected void onPostExecute(String[] result) {
                                String[] session = (String[]) result;
                                onSessionOpened(session);
                            }

                            protected void onSessionOpened(String[] session) {
                                if (session != null) {
                                    if (session[0].equalsIgnoreCase("ko")) {
                                        ConnectionDetector.showAlertDialog(mActivity, "",
                                                mActivity.getString(R.string.error_keep_session), false);
                                    } else {
                                        // A reply that arrives after finish only closes the
                                        // session.
                                        if (mActivity.isFinishing()) {
                                            closePlaySessionTask(session[0]);
                                            return;
                                        }
                                        try {
                                            Log.e(TAG, "tesst::1111");
                                            // The texture goes in at index 0, where the delete and
                                            // drop handlers look for it, and initDisplay binds it
                                            // before StartStream.
                                            cameraLayout.addView(texture1, 0);
                                            acDisplay[i] = new AC_DISPLAY();
                                            acDisplay[i].initDisplay(texture1);
                                            Log.e("AC_DISPLAY_AUDIO", "start from  muet index =" + i);
                                            for (int j = 0; j < acDisplay.length; j++) {
                                                if (acDisplay[j] != null) {
                                                    if (j != i) {
                                                        acDisplay[j].DeactivateAudioFromCamera();
                                                        isAudioPaused[j] = true;
                                                        Log.e("AC_DISPLAY_AUDIO", "start from  muet i=" + j);
                                                    }
                                                }
                                            }
                                            muet.setImageResource(R.drawable.son_off);

                                            String sessionPlayId = session[0];
                                            Log.e(TAG, "sessionPlayId::" + sessionPlayId);
                                            // "x-y" gives address "x" and third argument "y";
                                            // without "-", temp[1] throws and the catch below
                                            // handles it.
                                            String[] temp = session[1].split("-");
                                            String ipCamera = temp[0];
                                            Log.e(TAG, "sessionUrl==" + ipCamera);
                                            String streamingPort = temp[1];
                                            Log.e(TAG, "domainUrl==" + streamingPort);
                                            String mode = "8070";
                                            // StartStream's return value is kept; -1 removes the
                                            // texture, resets the player and shows a toast.
                                            int retour = acDisplay[i].StartStream(ipCamera, mode, streamingPort, true);
                                            isLivePaused[i] = false;
                                            isAudioPaused[i] = true;
                                            FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) cameraLayout.getLayoutParams();
                                            params.setMargins(margin_tv, margin_tv,
                                                    margin_tv, margin_tv);
                                            cameraLayout.setLayoutParams(params);
                                            texture1.setOpaque(false);

                                            Log.e(TAG, "tesst::2222");
                                            Log.e(TAG, "tesst::3333");
                                            Log.e(TAG, " from addbtn index == " + i);
                                            // The slot's SelectedCameraPar receives the views,
                                            // camera details, play id and server string.
                                            sl.setCameraLayout(cameraLayout);
                                            sl.setParentLayout(tv);
                                            sl.setCameraTexture(texture1);
                                            sl.setCameraText(text_name);
                                            sl.setCameraId(cam.getCameraId());
                                            sl.setName(cam.getName());
                                            sl.setCameraSessionPlayId(session[0]);
                                            sl.setCameraServerIp(session[1]);
                                            sl.setCameraAddBtn(addBtn);
                                            sl.setCameraIndexLive(i);
                                            sl.setCameraIndex(findIndexCamera(cam));
                                            sl.setSerialNumber(cam.getCameraSerialNumber());
                                            sl.setCameraPTZEnable(cam.getCameraPTZEnable());
                                            sl.setCameraCaptorEnable(cam.getCameraCaptorEnable());

                                            Log.e(TAG, "  indexCamera ptz==" + cam.getCameraPTZEnable());
                                            Log.e(TAG, "  indexCamera name ==" + cam.getName());
                                            // The clicked* fields switch to this cell, so the
                                            // controls act on the new camera.
                                            clickedTexture = texture1;
                                            clickedLayout = cameraLayout;
                                            clickedParentLayout = tv;
                                            clickedCameraId = cam.getCameraId();
                                            clickedSessionPlayId = session[0];
                                            clickedServerIp = session[1];
                                            clickedIndexLive = i;
                                            clickedAddBtn = addBtn;
                                            clickedText = text_name;
                                            clickedLeftTime = left_time;
                                            indexSelectedCameraInList = findIndexCamera(cam);
                                            clickedCameraSelected = sl;
                                            Log.e(TAG, " from addbtn indexSelectedCameraInList == " + indexSelectedCameraInList);

                                            nameCamera.setText(cam.getName());
                                            // Starts the repeating keep-alive for this play id.
                                            keepPlaySessionTask(session[0]);
                                            if (m_dialog.isShowing()) {
                                                m_dialog.dismiss();
                                            }
                                            if (retour == -1) {
                                                // stream could not start: drop the texture and reset the display
                                                cameraLayout.removeView(texture1);
                                                acDisplay[i].ResetDisplay();
                                                Toast.makeText(mActivity.getApplicationContext(), R.string.camera_initialized, Toast.LENGTH_SHORT).show();

                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Log.e(TAG, "Exception from createDialog" + e.toString());
                                            if (m_dialog.isShowing()) {
                                                m_dialog.dismiss();
                                            }
                                            // On failure the spinner stops and the session error
                                            // alert appears.
                                            left_time.setAnimation(null);
                                            left_time.setVisibility(View.GONE);
                                            ConnectionDetector.showAlertDialog(mActivity, "",
                                                    mActivity.getString(R.string.error_keep_session), false);
                                        }

                                        // When the player reports a status change, the controls
                                        // are enabled on the UI thread and this slot's spinner
                                        // stops.
                                        acDisplay[i].statusLive.setListener(new StatusLiveVariable.ChangeListener() {
                                            @Override
                                            public void onChange() {
                                                Log.e("chargement", " before acDisplay[0].isVideoAvailable::" + acDisplay[i].statusLive.isLiveAvailable());
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Reads the camera selected when the callback runs,
                                                        // and schedules the PTZ re-enable for
                                                        // clickedIndexLive as it is at that moment.
                                                        if (myCamerasList.get(indexSelectedCameraInList)
                                                                .getCameraPTZEnable().equalsIgnoreCase("1")) {

                                                            muet.setEnabled(true);
                                                            muet.setAlpha(1.0f);
                                                            muet.setClickable(true);
                                                            micro.setEnabled(true);
                                                            micro.setAlpha(1.0f);
                                                            micro.setClickable(true);

                                                            Timers[clickedIndexLive].schedule(createPtzEnableTask(clickedIndexLive), 20000);
                                                        }
                                                        recordVideo.setEnabled(true);
                                                        recordVideo.setAlpha(1.0f);
                                                        recordVideo.setClickable(true);
                                                        zoomVideo.setEnabled(true);
                                                        zoomVideo.setAlpha(1.0f);
                                                        zoomVideo.setClickable(true);
                                                        left_time.setAnimation(null);
                                                        left_time.setVisibility(View.GONE);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }
                                Log.e(TAG, "texture11::" + "lw.getCheckedItemPosition()" + lw.getCheckedItemPosition());

                            }
                        }.execute(url);
                    }
                }

                // Set whether or not a camera was picked.
                touche = true;
            }
        });
        // Cancel restores the cell's add button and normal border and stops its spinner.
        builder.setNegativeButton(mActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                left_time.setAnimation(null);
                left_time.setVisibility(View.GONE);
                addBtn.setVisibility(View.VISIBLE);
                tv.setBackgroundResource(R.drawable.normal_video_border);
            }
        });


        final AlertDialog dialog = builder.create();
        // An empty list shows nothing; the button colors are set after show because getButton
        // returns null before.
        if (cameraInfoList.size() > 0) {
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#2DC171"));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#2DC171"));
        }
    }

	/**
	 * Renews the user session now and then every 10000 ms, storing each new idSession in mSession.
	 * The runnable is posted on a new main-thread Handler that replaces the static one, so later
	 * keepPlaySessionTask loops share it.
	 */
	public void  keepSessionAlive(){
		// re-open session every 10 seconds
		handler = new Handler();
		pendingRunnable = new Runnable() {
			@Override
			public void run() {
				SessionManager session = new SessionManager(VideoPlayerActivity.this);
				String prom = session.getProm();
				// Requests a session with nbMinuteExpire=20 for the user id stored in the session.
				String url =VideoPlayerActivity.baseUrl+"ArcFct/OpenSession?IdArcUser="+prom+"&nbMinuteExpire=20";
				Log.e("KeepSessionLive","url=="+url);
				new LoginRequestTimer(mActivity,session.getUserDetails().get(Constant.KEY_PROM)){
	    			
	    			/** update sessionId */
	    			
	    			@Override
	    			 protected void onPostExecute(HashMap<String, String>  addLogRespObj) {
	    				HashMap<String, String> hashMap = (HashMap<String, String>) addLogRespObj;
	    				onSessionReceived(hashMap);
	    			 }
	    			
	    			protected void  onSessionReceived(HashMap<String, String>  hashMap){
						if(mSession!=null && hashMap!=null){
							// The renewed id is stored only when mSession is set and a reply came;
							// otherwise it is dropped.
							mSession.putSessionId(hashMap.get("idSession"));
							Log.e("OpenSessionTimer","new session ID received");
							} 
						}   	
	    			}.execute(url);
	
				// Reposts itself, so the loop runs until removeCallbacksAndMessages(null).
				handler.postDelayed(this,10000);
			}
		};
		handler.postDelayed(pendingRunnable,0);  
	}

	/** keep play session live */
	 public static void keepPlaySessionTask(final String sessionPlayId){
			// Sends play/KeepSession for this play id every Constant.KEEP_SESSION_PERIOD, the
			// first one after one period. Each call starts its own loop, so one loop per opened
			// slot runs side by side on the shared handler.
			pendingRunnable = new Runnable() {

				@Override
				public void run() {
					SessionRequestsServer async = new SessionRequestsServer(mActivity, "keep", baseUrl);
					SessionManager session = new SessionManager(mActivity);
					// The session id is read on every run, so renewals stored by keepSessionAlive
					// are used.
					String sessionId = session.getSessionId();
					String	keepSessionUrl = baseUrl + "play/KeepSession?sessionId="+sessionId+"&sessionPlayId="+sessionPlayId;
					Log.e(TAG, "KeepSessionUrl="+keepSessionUrl);
					async.execute(keepSessionUrl);
					handler.postDelayed(this, Constant.KEEP_SESSION_PERIOD);
				}
			};
			handler.postDelayed(pendingRunnable,Constant.KEEP_SESSION_PERIOD);
	 }

	 /** close play  session */
	 public static void closePlaySessionTask(String  sessionPlayId){
			// A single request with no result handling here; the current session id is read from a
			// new SessionManager.
			SessionRequestsServer closeSessionAsyncTask = new SessionRequestsServer(mActivity, "close", baseUrl);
			SessionManager session = new SessionManager(mActivity);
			String sessionId = session.getSessionId();
			Log.e( TAG," sessionPlayId from closeSessionAsyncTask " +sessionPlayId);
			String url = baseUrl + "play/ClosePlaySession?sessionId="+sessionId+"&sessionPlayId="+sessionPlayId;
			Log.e(TAG,"ClosePlaySession url"+url);
			closeSessionAsyncTask.execute(url);	
	 }

	 /** find index of Camera */
	 public static int findIndexCamera(CameraPar camera){
		 // Linear search by camera id, ignoring case. A camera not in the list gives
		 // myCamerasList.size(): with three cameras and no match it returns 3.
		 int index = 0; 
		 while(index< myCamerasList.size()){
			 if(myCamerasList.get(index).getCameraId().equalsIgnoreCase(camera.getCameraId()))
				 break;
			 else 
				   index++;
		 }
		 return index;
	 }

	 /** find Camera by its id */
	 CameraPar findCameraById(String cameraId){
		 // Exact, case-sensitive id match; null when absent.
		 Iterator<CameraPar>  iter =   myCamerasList.iterator();
		 while(iter.hasNext()){
			 CameraPar cam = iter.next();
			 if(cam.getCameraId().equals(cameraId))
				 return cam;
		 }
		return null;	 
	 } 

    /**
     * Loads camera m_indexCamera into the selected cell. It resets the slot's player and clears
     * all handler loops; for "toRight" or "toLeft" it closes the previous session, stops
     * recordings and returns the camera at m_indexCamera + 1 or − 1 to the pick list. It then
     * shows the camera offline or opens a new session and player for clickedIndexLive.
     */
    public static void openNewLive(final int m_indexCamera, final String screenState, final ZoomLayout rowTextureView, final SelectedCameraPar selectedCameraPar) {
        Log.e(TAG, " openNewLive m_indexCamera==" + m_indexCamera);
        Log.e(TAG, " openNewLive .indexSelectedCameraInList==" + indexSelectedCameraInList);
        Log.e(TAG, " openNewLive VideoPlayerActivity.indexSelectedCameraInList==" + indexSelectedCameraInList);
        indexSelectedCameraInList = m_indexCamera;
        clickedCameraId = myCamerasList.get(indexSelectedCameraInList).getCameraId();
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // cancel(true) on an unfinished request means its onPostExecute will not run, so a stale
        // reply cannot start a player.
        if (myMultiCamSessionAT != null && myMultiCamSessionAT.getStatus() != AsyncTask.Status.FINISHED) {
            Log.e(TAG, " openNewLive stopped myMultiCamSessionAT==" + myMultiCamSessionAT);
            Log.e(TAG, " openNewLive stopped myMultiCamSessionAT.getStatus()==" + myMultiCamSessionAT.getStatus());
            myMultiCamSessionAT.cancel(true);
        }
        is_hd_fhd[clickedIndexLive] = true; // default hd
        Log.e(TAG, " m_indexCamera==" + m_indexCamera);
        // Nothing beyond this point runs for an index outside the list.
        if ((m_indexCamera >= 0) && (m_indexCamera < myCamerasList.size())) {
            nameCamera.setText(myCamerasList.get(m_indexCamera).getName());
            // The new camera leaves the pick list through map equality.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("cameraName", myCamerasList.get(m_indexCamera).getName());
            map.put("cameraId", myCamerasList.get(m_indexCamera).getCameraId());
            cameraInfoList.remove(map);

            if (acDisplay != null) {
                if (acDisplay[clickedIndexLive] != null) {
                    boolean isReset = acDisplay[clickedIndexLive].ResetDisplay();
                    Log.e(TAG, " openNewLive stopped streaming==" + isReset);
                    muet.setImageResource(R.drawable.son_off);
                }
                // This stops every keep-alive loop, other slots' loops and the session renewal
                // included.
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }

                // The case that the user goes to the right from the current live to the next live
                if (screenState.equalsIgnoreCase("toRight")) {
                    closePlaySessionTask(clickedCameraSelected.getCameraSessionPlayId());
                    stopVideoRecording();
                    HashMap<String, String> list = new HashMap<String, String>();
                    // The camera at m_indexCamera + 1 has to exist in myCamerasList for "toRight".
                    list.put("cameraName", myCamerasList.get(m_indexCamera + 1).getName());
                    list.put("cameraId", myCamerasList.get(m_indexCamera + 1).getCameraId());
                    Log.e(TAG, " openNewLive  delete toRight::getName()=" + myCamerasList.get(m_indexCamera + 1).getName());
                    Log.e(TAG, " Test_PTZ_to_right_swipe" + camera_alarm_mode);
                    if (isNewItem(myCamerasList.get(m_indexCamera + 1))) {
                        cameraInfoList.add(list);
                    }
                }
                // The case that the user goes to the left from the current live to the previous live
                if (screenState.equalsIgnoreCase("toLeft")) {
                    closePlaySessionTask(clickedCameraSelected.getCameraSessionPlayId());
                    stopVideoRecording();
                    HashMap<String, String> list = new HashMap<String, String>();
                    // The camera at m_indexCamera − 1 has to exist for "toLeft", so m_indexCamera
                    // must be at least 1.
                    list.put("cameraName", myCamerasList.get(m_indexCamera - 1).getName());
                    list.put("cameraId", myCamerasList.get(m_indexCamera - 1).getCameraId());
                    Log.e(TAG, " openNewLive  delete toLeft::getName()=" + myCamerasList.get(m_indexCamera - 1).getName());
                    Log.e(TAG, " Test_PTZ_to_left_swipe" + camera_alarm_mode);
                    if (isNewItem(myCamerasList.get(m_indexCamera - 1))) {
                        cameraInfoList.add(list);
                    }
                }
            }
            // The old texture leaves the cell before the new camera is set up.
            if (clickedTexture != null && clickedTexture.getParent() != null) {
                Log.e(TAG, " openNewLive clickedTexture.getParent()::" + clickedTexture.getParent());
                rowTextureView.removeView(clickedTexture);
            }
            clickedText.setVisibility(View.GONE);

            camera_alarm_mode = myCamerasList.get(m_indexCamera).getCameraAlarmMode();

            if (myCamerasList.get(m_indexCamera).getCameraPTZEnable().equalsIgnoreCase("1")) {

                // 2 is Configuration.ORIENTATION_LANDSCAPE.
                if (orientation != 2) {
                    ptz_controlLayout.setVisibility(View.VISIBLE);
                    Interphonie.setVisibility(View.GONE);
                    micro.setImageResource(R.drawable.micro2);

                    Log.e(TAG, " Testing_alarm_clickedIndexLive" + camera_alarm_mode);
                    if (camera_alarm_mode.equalsIgnoreCase("0") && !myCamerasList.get(m_indexCamera).getCameraStatus().equalsIgnoreCase("0")) {
                        Log.e(TAG, " swipe_alarm_mode" + camera_alarm_mode);
                        home.setClickable(true);
                        home.setEnabled(false);
                        home.setAlpha(0.5F);
                        home.setClickable(false);
                        move_left.setEnabled(false);
                        move_left.setAlpha(0.5F);
                        move_left.setClickable(false);
                        move_up.setEnabled(false);
                        move_up.setAlpha(0.5F);
                        move_up.setClickable(false);
                        move_right.setEnabled(false);
                        move_right.setAlpha(0.5F);
                        move_right.setClickable(false);
                        move_down.setEnabled(false);
                        move_down.setAlpha(0.5F);
                        move_down.setClickable(false);
                        is_ptz_cam_enabled[clickedIndexLive] = false;
                    } else {
                        Log.e(TAG, "else_swipe_alarm_mode");
                        home.setEnabled(true);
                        home.setAlpha(1.0F);
                        home.setClickable(true);
                        move_left.setEnabled(true);
                        move_left.setAlpha(1.0F);
                        move_left.setClickable(true);
                        move_up.setEnabled(true);
                        move_up.setAlpha(1.0F);
                        move_up.setClickable(true);
                        move_right.setEnabled(true);
                        move_right.setAlpha(1.0F);
                        move_right.setClickable(true);
                        move_down.setEnabled(true);
                        move_down.setAlpha(1.0F);
                        move_down.setClickable(true);
                    }
                    Log.e(TAG, "!!swipe_lanscape");
                    myPTZFab.setVisibility(View.GONE);
                } else {
                    Log.e(TAG, "swipe_lanscape");
                    ptz_controlLayout.setVisibility(View.GONE);
                    myPTZFab.setVisibility(View.VISIBLE);
                }
                muet.setEnabled(true);
                muet.setAlpha(1.0F);
                muet.setClickable(true);
                micro.setEnabled(true);
                micro.setAlpha(1.0F);
                micro.setClickable(true);
            } else {
                ptz_controlLayout.setVisibility(View.INVISIBLE);
                myPTZFab.setVisibility(View.GONE);
                Interphonie.setVisibility(View.GONE);
                micro.setImageResource(R.drawable.micro2);
                muet.setEnabled(false);
                muet.setAlpha(0.5F);
                muet.setClickable(false);
                micro.setEnabled(false);
                micro.setAlpha(0.5F);
                micro.setClickable(false);
            }

            // The slot's SelectedCameraPar is filled before the session opens; the online path
            // sets the play id once the reply arrives.
            selectedCameraPar.setCameraLayout(rowTextureView);
            selectedCameraPar.setCameraIndex(m_indexCamera);
            selectedCameraPar.setParentLayout(clickedParentLayout);
            selectedCameraPar.setCameraTexture(clickedTexture);
            selectedCameraPar.setCameraText(clickedText);
            selectedCameraPar.setCameraId(myCamerasList.get(m_indexCamera).getCameraId());
            selectedCameraPar.setName(myCamerasList.get(m_indexCamera).getName());
            selectedCameraPar.setCameraAddBtn(clickedAddBtn);
            selectedCameraPar.setSerialNumber(myCamerasList.get(m_indexCamera).getCameraSerialNumber());
            selectedCameraPar.setCameraPTZEnable(myCamerasList.get(m_indexCamera).getCameraPTZEnable());
            selectedCameraPar.setCameraCaptorEnable(myCamerasList.get(m_indexCamera).getCameraCaptorEnable());
            clickedCameraSelected = selectedCameraPar;
            clickedLayout = rowTextureView;

            clickedParentLayout.setBackgroundResource(R.drawable.video_border);

            String PlaySessionUrl = baseUrl + "play/openPlaySession?sessionId=" + mSession.getSessionId() + "&cameraId=" + myCamerasList.get(m_indexCamera).getCameraId() + "&stream_type=sdkv2";
            Log.e(TAG, "PlaySessionUrl========" + PlaySessionUrl);
            m_dialog = new ProgressDialog(mActivity);

            // Check if the camera connected or disconnected
            if (myCamerasList.get(m_indexCamera).getCameraStatus().equalsIgnoreCase("0")) {
                // Offline camera: the label is shown, the add button and spinner hidden, audio
                // marked paused, the media buttons disabled and a pending buttonTimer cancelled.
                Log.e(TAG, " openNewLive getCameraStatus==0");
                //case the user goes from connected camera to the disconnected camera
                if (clickedTexture.getParent() != null) {
                    rowTextureView.removeView(clickedTexture);
                    Log.e(TAG, " openNewLive clickedTexture.getParent()::" + clickedTexture.getParent());
                    if (buttonTimer != null) {
                        Log.e(TAG, " CancelTimer_deconnected");
                        buttonTimer.cancel();
                        buttonTimer = null;
                        home.setEnabled(true);
                        home.setAlpha(1.0F);
                        home.setClickable(true);
                        move_left.setEnabled(true);
                        move_left.setAlpha(1.0F);
                        move_left.setClickable(true);
                        move_up.setEnabled(true);
                        move_up.setAlpha(1.0F);
                        move_up.setClickable(true);
                        move_right.setEnabled(true);
                        move_right.setAlpha(1.0F);
                        move_right.setClickable(true);
                        move_down.setEnabled(true);
                        move_down.setAlpha(1.0F);
                        move_down.setClickable(true);
                    }
                }
                clickedText.setVisibility(View.VISIBLE);
                clickedAddBtn.setVisibility(View.GONE);
                clickedLeftTime.setAnimation(null);
                clickedLeftTime.setVisibility(View.GONE);
                muet.setEnabled(false);
                muet.setAlpha(0.5F);
                muet.setClickable(false);
                micro.setEnabled(false);
                micro.setAlpha(0.5F);
                micro.setClickable(false);
                recordVideo.setEnabled(false);
                recordVideo.setAlpha(0.5F);
                recordVideo.setClickable(false);
                recordVideo.setImageResource(R.drawable.record);
                zoomVideo.setEnabled(false);
                zoomVideo.setAlpha(0.5F);
                zoomVideo.setClickable(false);


                isLivePaused[clickedIndexLive] = false;
                isAudioPaused[clickedIndexLive] = true;
                selectedCameraPar.setCameraLayout(rowTextureView);
                selectedCameraPar.setCameraIndex(m_indexCamera);
                selectedCameraPar.setParentLayout(clickedParentLayout);
                selectedCameraPar.setCameraTexture(clickedTexture);
                selectedCameraPar.setCameraText(clickedText);
                selectedCameraPar.setCameraId(myCamerasList.get(m_indexCamera).getCameraId());
                selectedCameraPar.setName(myCamerasList.get(m_indexCamera).getName());
                selectedCameraPar.setCameraAddBtn(clickedAddBtn);
                selectedCameraPar.setCameraIndex(m_indexCamera);
                selectedCameraPar.setSerialNumber(myCamerasList.get(m_indexCamera).getCameraSerialNumber());
                selectedCameraPar.setCameraPTZEnable(myCamerasList.get(m_indexCamera).getCameraPTZEnable());
                selectedCameraPar.setCameraCaptorEnable(myCamerasList.get(m_indexCamera).getCameraCaptorEnable());
                if (buttonTimer != null) {
                    Log.e(TAG, " CancelTimer_deconnected");
                    buttonTimer.cancel();
                    buttonTimer = null;
                    home.setEnabled(true);
                    home.setAlpha(1.0F);
                    home.setClickable(true);
                    move_left.setEnabled(true);
                    move_left.setAlpha(1.0F);
                    move_left.setClickable(true);
                    move_up.setEnabled(true);
                    move_up.setAlpha(1.0F);
                    move_up.setClickable(true);
                    move_right.setEnabled(true);
                    move_right.setAlpha(1.0F);
                    move_right.setClickable(true);
                    move_down.setEnabled(true);
                    move_down.setAlpha(1.0F);
                    move_down.setClickable(true);
                }
            } else {
                // Online: spinner, disabled media buttons, add button removed, and the
                // play-session request stored in myMultiCamSessionAT.
                Log.e(TAG, " openNewLive getCameraStatus==1");
                Log.e(TAG, " openNewLive clickedLeftTime.getParent()==" + clickedLeftTime.getParent());
                clickedLeftTime.setVisibility(View.VISIBLE);
                RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setInterpolator(new LinearInterpolator());
                rotate.setRepeatCount(Animation.INFINITE);
                rotate.setDuration(1000);
                clickedLeftTime.startAnimation(rotate);

                muet.setEnabled(false);
                muet.setAlpha(0.5F);
                muet.setClickable(false);
                micro.setEnabled(false);
                micro.setAlpha(0.5F);
                micro.setClickable(false);
                micro.setImageResource(R.drawable.micro2);
                recordVideo.setEnabled(false);
                recordVideo.setAlpha(0.5F);
                recordVideo.setClickable(false);
                recordVideo.setImageResource(R.drawable.record);
                zoomVideo.setEnabled(false);
                zoomVideo.setAlpha(0.5F);
                zoomVideo.setClickable(false);
                rowTextureView.removeView(clickedAddBtn);
                myMultiCamSessionAT = new MutliCamSessionRequestServer(mActivity, "open", m_dialog, false, baseUrl) {
                    @Override
                    protected void onPostExecute(String[] result) {
                        onSessionOpened((String[]) result);

                    }

                    protected void onSessionOpened(String[] resultSessionPlay) {
                        Log.e(VideoPlayerActivity.TAG, " openNewLive getCameraStatus==3333");
                        if (resultSessionPlay != null) {
                            if (resultSessionPlay[0].equalsIgnoreCase("ko")) {
                                ConnectionDetector.showAlertDialog(VideoPlayerActivity.mActivity, "", VideoPlayerActivity.mActivity.getString(R.string.error_keep_session), false);
                            } else {
                                try {
                                    String sessionPlayId = resultSessionPlay[0];
                                    Log.e(VideoPlayerActivity.TAG, "sessionPlayId::" + sessionPlayId);
                                    // A reply that arrives after finish only closes the session.
                                    if (VideoPlayerActivity.mActivity.isFinishing()) {
                                        closePlaySessionTask(sessionPlayId);
                                        return;
                                    }
                                    // resultSessionPlay[1] is expected as "url-domain". For
                                    // example, "a-b" gives sessionUrl "a" and domainUrl "b". Any
                                    // later "-" parts are ignored. With no "-", array[1] throws,
                                    // the catch below logs it, stops the spinner and shows an
                                    // error, and no stream starts.
                                    String[] array = resultSessionPlay[1].split("-");
                                    String sessionUrl = array[0];
                                    Log.e(VideoPlayerActivity.TAG, "sessionUrl==" + sessionUrl);
                                    String domainUrl = array[1];
                                    Log.e(VideoPlayerActivity.TAG, "domainUrl==" + domainUrl);

                                    // A new player and a new TextureView for clickedIndexLive; the
                                    // texture has no parent yet, so it is inserted at index 0.
                                    acDisplay[clickedIndexLive] = new AC_DISPLAY();
                                    clickedText.setVisibility(View.GONE);
                                    rowTextureView.removeView(clickedAddBtn);
                                    Log.e(VideoPlayerActivity.TAG, "openNewLive 1  child::" + rowTextureView.child());
                                    clickedTexture = new TextureView(VideoPlayerActivity.mActivity);
                                    if (clickedTexture.getParent() == null) {
                                        Log.e(VideoPlayerActivity.TAG, " openNewLive  texture11.getParent()::" + clickedTexture.getParent());
                                        rowTextureView.addView(clickedTexture, 0);
                                    }
                                    Log.e(VideoPlayerActivity.TAG, " openNewLive 2  child::" + rowTextureView.child());
                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rowTextureView.getLayoutParams();
                                    layoutParams.setMargins(margin_tv, margin_tv, margin_tv, margin_tv);
                                    rowTextureView.setLayoutParams(layoutParams);
                                    clickedTexture.setOpaque(false);
                                    acDisplay[clickedIndexLive].initDisplay(clickedTexture);
                                    // "8070" is passed unchanged as the second argument, as in the
                                    // other two stream starts.
                                    acDisplay[clickedIndexLive].StartStream(sessionUrl, "8070", domainUrl, true);
                                    isLivePaused[clickedIndexLive] = false;
                                    isAudioPaused[clickedIndexLive] = true;
                                    selectedCameraPar.setCameraLayout(rowTextureView);
                                    selectedCameraPar.setParentLayout(clickedParentLayout);
                                    selectedCameraPar.setCameraTexture(clickedTexture);
                                    selectedCameraPar.setCameraText(clickedText);
                                    selectedCameraPar.setCameraId(myCamerasList.get(m_indexCamera).getCameraId());
                                    selectedCameraPar.setName(myCamerasList.get(m_indexCamera).getName());
                                    selectedCameraPar.setCameraSessionPlayId(resultSessionPlay[0]);
                                    selectedCameraPar.setCameraAddBtn(clickedAddBtn);
                                    selectedCameraPar.setCameraIndexLive(clickedIndexLive);
                                    selectedCameraPar.setCameraIndex(m_indexCamera);
                                    selectedCameraPar.setSerialNumber(myCamerasList.get(m_indexCamera).getCameraSerialNumber());
                                    selectedCameraPar.setCameraPTZEnable(myCamerasList.get(m_indexCamera).getCameraPTZEnable());
                                    selectedCameraPar.setCameraCaptorEnable(myCamerasList.get(m_indexCamera).getCameraCaptorEnable());
                                    // Keep-alive for the new play id, since the earlier loops were
                                    // removed above.
                                    keepPlaySessionTask(resultSessionPlay[0]);
                                    if (VideoPlayerActivity.m_dialog.isShowing()) {
                                        VideoPlayerActivity.m_dialog.dismiss();
                                    }
                                    acDisplay[clickedIndexLive].statusLive.setListener(new StatusLiveVariable.ChangeListener() {
                                        @Override
                                        public void onChange() {
                                            Log.e("chargement", " openNewLive acDisplay[0].isVideoAvailable::" + acDisplay[clickedIndexLive].statusLive.isLiveAvailable());
                                            VideoPlayerActivity.mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    clickedLeftTime.setAnimation(null);
                                                    clickedLeftTime.setVisibility(View.GONE);
                                                    // Enabling mute and micro depends on the camera
                                                    // loaded here.
                                                    if (myCamerasList.get(m_indexCamera).getCameraPTZEnable().equalsIgnoreCase("1")) {
                                                        muet.setEnabled(true);
                                                        muet.setAlpha(1.0F);
                                                        muet.setClickable(true);
                                                        micro.setEnabled(true);
                                                        micro.setAlpha(1.0F);
                                                        micro.setClickable(true);

                                                        // Scheduled on the Timer of the slot selected when
                                                        // the callback runs.
                                                        Timers[clickedIndexLive].schedule(createPtzEnableTask(clickedIndexLive), 20000);
                                                    }
                                                    recordVideo.setEnabled(true);
                                                    recordVideo.setAlpha(1.0F);
                                                    recordVideo.setClickable(true);
                                                    zoomVideo.setEnabled(true);
                                                    zoomVideo.setAlpha(1.0F);
                                                    zoomVideo.setClickable(true);
                                                }
                                            });
                                        }
                                    });
                                } catch (Exception e) {
                                    // On failure the spinner stops, the progress dialog is
                                    // dismissed and the session error alert appears.
                                    e.printStackTrace();
                                    Log.e(VideoPlayerActivity.TAG, "Exception" + e.toString());
                                    clickedLeftTime.setAnimation(null);
                                    clickedLeftTime.setVisibility(View.GONE);
                                    if (VideoPlayerActivity.m_dialog.isShowing())
                                        VideoPlayerActivity.m_dialog.dismiss();
                                    ConnectionDetector.showAlertDialog(VideoPlayerActivity.mActivity, "", VideoPlayerActivity.mActivity.getString(R.string.error_keep_session), false);
                                }
                            }
                        }

                    }

                };
                myMultiCamSessionAT.execute(PlaySessionUrl);
            }
        }
    }

    /**
     * In landscape, sizes move_controlLayout and rond_linear as 170 dp squares and sets the grid
     * width to the window width through ConstraintLayout params, so the grid's parent must be a
     * ConstraintLayout when this runs.
     */
    public void testAffichage() {


        orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //Do landscape stuff
            Log.e(TAG, "test_affichage");
            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidht = realDisplayMetrics.widthPixels;
            Log.e(TAG, "realHeight==" + realHeight);
            Log.e(TAG, "realWidht==" + realWidht);
            RelativeLayout moveControlLayout;
            moveControlLayout = (RelativeLayout) findViewById(R.id.move_controlLayout);
            circle_dimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170, getResources().getDisplayMetrics());
            Log.e(TAG, "circle_dimension_paysage" + circle_dimension);
            String ptz_dimension = String.valueOf(circle_dimension);
            Log.e(TAG, "ptz_dimension" + ptz_dimension);
            double double_ptz_dimension = Double.parseDouble(ptz_dimension);

            Log.e(TAG, "double_ptz_dimension" + double_ptz_dimension);
            Double density = new Double(double_ptz_dimension);

            Log.e(TAG, "new_double_ptz_dimension" + double_ptz_dimension);
            // Truncates the pixel size: 340.0 becomes 340.
            int int_ptz = density.intValue();
            Log.e(TAG, "int = " + int_ptz);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) moveControlLayout.getLayoutParams();
            //real width
            params.width = int_ptz;
            params.height = int_ptz;
            moveControlLayout.setLayoutParams(params);
            LinearLayout ronLin;
            ronLin = (LinearLayout) findViewById(R.id.rond_linear);
            LinearLayout.LayoutParams rondParams = (LinearLayout.LayoutParams) ronLin.getLayoutParams();
            //real width
            rondParams.width = int_ptz;
            rondParams.height = int_ptz;
            ronLin.setLayoutParams(rondParams);
            metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            constraintParams = (ConstraintLayout.LayoutParams) homeLayoutTablet.getLayoutParams();
            width = metrics.widthPixels;
            height = metrics.heightPixels;

            Log.e("oneCam", "::::::::::::::::::::::::::::::::::::::::::::::::::::");
            Log.e("oneCam", "metrics.widthPixels::" + metrics.widthPixels);
            Log.e("oneCam", "metrics.heightPixels::" + metrics.heightPixels);

            // Both ratios are 1.0, since width and height were just set from the same metrics, so
            // width and height end at the window size.
            float ratio1 = (float) metrics.widthPixels / width;
            Log.e("ratio1", "ratio1:" + ratio1);
            float ratio2 = (float) metrics.heightPixels / height;

            int h = 0;
            int w = 0;
            if (ratio1 > ratio2) {
                w = (int) (width * ratio2);
                height = metrics.heightPixels;
                width = w;
            } else {
                h = (int) (height * ratio1);
                width = metrics.widthPixels;
                height = h;
            }

            Log.e("oneCam", " height==" + height);
            Log.e("oneCam", " width==" + width);

            float constraintParamHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
            ConstraintLayout.LayoutParams fourLiveParam = (ConstraintLayout.LayoutParams) fourLiveLayout.getLayoutParams();
            fourLiveParam.width = width;
            // A height of 0 in ConstraintLayout means match constraints.
            fourLiveParam.height = 0;
            fourLiveParam.setMargins(0, 0, 0, 0);
            fourLiveLayout.setLayoutParams(fourLiveParam);
            fourLiveLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) fourLiveLayout.getLayoutParams();
            params2.width = width;

            Log.e(TAG, "DeviceTotalWidth" + deviceTotalWidth);


            Log.e("OnConfig", " fourLive.getWidth()==" + fourLiveLayout.getWidth());
            Log.e("OnConfig", " fourLive.getHeight()==" + fourLiveLayout.getHeight());
            Log.e("OnConfig", " statusBarHeight==" + statusBarHeight);
            Log.e("OnConfig", " (height-statusBarHeight)==" + (height-statusBarHeight));

        }



    }

    /**
     * Diagonal in inches from the pixels and the physical dpi on each axis, truncated. Example:
     * 1080×1920 at 480 dpi on both axes gives 2.25 and 4.0 inches, √(5.0625 + 16) ≈ 4.59, returned
     * as 4.
     */
    private int getScreenInches()
    {
        // calc inches
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        double x = (double)widthPixels/dm.xdpi;
        double y = (double)heightPixels/dm.ydpi;
        double screenInches = Math.sqrt( Math.pow(x, 2)+ Math.pow(y, 2));
        Log.e(TAG,"screenInches = "+screenInches);

        String string_inche = String.valueOf(screenInches);
        double double_inches = Double.parseDouble(string_inche);

        Double density = new Double(double_inches);

        int int_inches = density.intValue();
        Log.e(TAG, "int_inches = " + int_inches);

        return int_inches;
    }

    public static boolean isTablet(Context context) {
        // The large (3) and xlarge (4) size buckets count as tablets; small and normal do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // Clears a live slot when its view is dropped on a RelativeLayout target.
    class MyDragListener implements View.OnDragListener {
        /**
         * Set by a drop onto a RelativeLayout; ACTION_DRAG_ENDED reads it, and clears it, to decide
         * whether the selected camera is released.
         */
        private boolean dropAccepted = false;

        public MyDragListener() {}

        /**
         * Returns true for every event, which keeps this listener receiving the drag after
         * ACTION_DRAG_STARTED, including DROP and ENDED.
         */
        @Override

        public boolean onDrag(View v, DragEvent event) {

            int action_type = event.getAction();


            Log.e(TAG, "test onDrag");

            switch (action_type) {

                // During a drag the header becomes the drop zone: pink background, back button and
                // name hidden, delete hint shown.
                case DragEvent.ACTION_DRAG_STARTED:
                    Log.e(TAG, "ACTION_DRAG_STARTED");

                    headerLayout.setBackgroundColor(Color.parseColor("#D33669"));
                    backBtn.setVisibility(View.INVISIBLE);
                    nameCamera.setVisibility(View.INVISIBLE);
                    delete_btn.setVisibility(View.VISIBLE);
                    break;

                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.e(TAG, "ACTION_DRAG_ENTERED");

                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    Log.e(TAG, "ACTION_DRAG_EXITED");
                    break;


                case DragEvent.ACTION_DROP:
                    Log.e(TAG, "ACTION_DROP");


                    Log.e(TAG, "v:view when to drag  ==" + v);

                    // The local state is the dragged cell; it is cast to FrameLayout, and its
                    // parent is the cell's frame.
                    View dragView = (View) event.getLocalState();
                    Log.e(TAG, "ACTION_DRAG dragView : view to be dragen ==" + dragView);

                    FrameLayout owner = (FrameLayout) dragView;
                    FrameLayout parentLayout = (FrameLayout) owner.getParent();
                    View dragViewChild = owner.getChildAt(0);
                    Log.e(TAG, "ACTION_DRAG dragViewChild: child of the dragen view  ==" + dragViewChild);

                    // Only a drop on a RelativeLayout, such as the header, empties the cell.
                    if (v instanceof RelativeLayout) {

                        dropAccepted = true;
                        if (dragViewChild instanceof TextView){
                            dragViewChild.setVisibility(View.GONE);

                        }else if (dragViewChild instanceof TextureView) {
                            // Stops the stream and closes the play session of slot clickedIndexLive,
                            // which the long press that started the drag set to the dragged slot.
                            // The display is reset before its TextureView is removed.
                            acDisplay[clickedIndexLive].ResetDisplay();
                            closePlaySessionTask(selectedCameraArray.get(clickedIndexLive).getCameraSessionPlayId());
                            owner.removeView(dragViewChild);

                            Log.e(TAG, "ACTION_DRAG dragViewChild: new child of the dragen view  ==" + owner.getChildAt(0));
                            Log.e(TAG, "ACTION_DRAG dragViewChild 0 ==" + owner.getChildAt(0));
                            Log.e(TAG, "ACTION_DRAG dragViewChild 1==" + owner.getChildAt(1));
                            Log.e(TAG, "ACTION_DRAG dragViewChild 2 ==" + owner.getChildAt(2));

                        }


                        // The frame loses its highlight.
                        parentLayout.setBackgroundResource(R.drawable.normal_video_border);


                        // Cells matched by id get their add button back and the slot's name and id
                        // cleared, as deleteBtn does.
                        if (owner.getId()==tv11.getId()) {

                            if(addbtn11.getParent()==null){
                                owner.addView(addbtn11);
                            }
                            text11.setVisibility(View.GONE);
                            leftTime1.setAnimation(null);
                            leftTime1.setVisibility(View.GONE);
                            addbtn11.setVisibility(View.VISIBLE);
                            selectedCameraArray.get(0).setName("");
                            selectedCameraArray.get(0).setCameraId(null);

                            Log.e(TAG, "ACTION_DRAG_tv11");
                        }
                        if (owner.getId() ==tv12.getId()) {
                            if(addbtn12.getParent()==null){
                                owner.addView(addbtn12);
                            }
                            text12.setVisibility(View.GONE);
                            leftTime2.setAnimation(null);
                            leftTime2.setVisibility(View.GONE);
                            addbtn12.setVisibility(View.VISIBLE);
                            selectedCameraArray.get(1).setName("");
                            selectedCameraArray.get(1).setCameraId(null);

                            Log.e(TAG, "ACTION_DRAG_tv12");
                        }
                        if (owner.getId() ==tv21.getId()) {

                            if(addbtn21.getParent()==null){
                                owner.addView(addbtn21);
                            }
                            leftTime3.setAnimation(null);
                            leftTime3.setVisibility(View.GONE);
                            text21.setVisibility(View.GONE);
                            Log.e(TAG, "ACTION_DRAG_tv21");
                            addbtn21.setVisibility(View.VISIBLE);
                            selectedCameraArray.get(2).setName("");
                            selectedCameraArray.get(2).setCameraId(null);

                        }
                        if (owner.getId() ==tv22.getId()) {
                            if(addbtn22.getParent()==null){
                                owner.addView(addbtn22);
                            }
                            leftTime4.setAnimation(null);
                            leftTime4.setVisibility(View.GONE);
                            text22.setVisibility(View.GONE);
                            addbtn22.setVisibility(View.VISIBLE);
                            Log.e(TAG, "ACTION_DRAG_22");
                            selectedCameraArray.get(3).setName("");
                            selectedCameraArray.get(3).setCameraId(null);

                        }

                    }
                    break;

                // Arrives after the drop. It restores the header and cell borders; when the drop
                // was accepted, it returns the selected camera to the pick list, clears the
                // selection and disables the media buttons.
                case DragEvent.ACTION_DRAG_ENDED:
                    Log.e(TAG, "ACTION_DRAG_ENDED");


                    delete_btn.setVisibility(View.GONE);
                    headerLayout.setBackgroundColor(Color.parseColor("#F2F2F2"));
                    backBtn.setVisibility(View.VISIBLE);
                    nameCamera.setVisibility(View.VISIBLE);
                    fl11.setBackgroundResource(R.drawable.normal_video_border);
                    fl12.setBackgroundResource(R.drawable.normal_video_border);
                    fl21.setBackgroundResource(R.drawable.normal_video_border);
                    fl22.setBackgroundResource(R.drawable.normal_video_border);


                    if (dropAccepted) {
                        dropAccepted = false;
                        nameCamera.setText("");

                        // Reads indexSelectedCameraInList, which must still point at the dropped
                        // camera.
                        if (myCamerasList.get(indexSelectedCameraInList).getCameraPTZEnable().equalsIgnoreCase("1")) {// hide the PTZ controls of a PTZ camera
                            ptz_controlLayout.setVisibility(View.GONE);
                            myPTZFab.setVisibility(View.GONE);

                        }

                        Log.e(TAG, "drag indexSelectedCameraInList==" + indexSelectedCameraInList);
                        for (int i = 0; i < cameraInfoList.size(); i++) {
                            Log.e(TAG, "drag cameras name==" + cameraInfoList.get(i));
                        }

                        CameraPar cam = myCamerasList.get(indexSelectedCameraInList);
                        Log.e(TAG, " drag cam.getName()==" + cam.getName());
                        HashMap<String, String> map = new HashMap<>();
                        map.put("cameraName", cam.getName());
                        map.put("cameraId", cam.getCameraId());

                        // Added back only if its id is not already listed.
                        boolean is_new_item = isNewItem(cam);

                        if (is_new_item) {
                            cameraInfoList.add(map);
                        }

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
                    break;

                // all other cases
                default:
                    break;

            }

            return true;
        }

    }

    // Builds a task that re-enables PTZ and HD/FHD for the given live slot, and the PTZ buttons if it is the selected one.
    private static TimerTask createPtzEnableTask(int liveIndex) {
        // Runs on the Timer's own background thread; the flags are written there, and the buttons
        // are touched only through runOnUiThread.
        return new TimerTask() {
            @Override
            public void run() {

                is_ptz_cam_enabled[liveIndex] = true;
                is_hd_fhd[liveIndex] = true;

                // The buttons come back only if this slot is still selected when the task runs.
                if (clickedIndexLive == liveIndex) {
                    Log.e(TAG, "waiting for 20 s");

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            home.setEnabled(true);
                            home.setAlpha(1f);
                            home.setClickable(true);

                            move_left.setEnabled(true);
                            move_left.setAlpha(1f);
                            move_left.setClickable(true);

                            move_up.setEnabled(true);
                            move_up.setAlpha(1f);
                            move_up.setClickable(true);

                            move_right.setEnabled(true);
                            move_right.setAlpha(1f);
                            move_right.setClickable(true);

                            move_down.setEnabled(true);
                            move_down.setAlpha(1f);
                            move_down.setClickable(true);

                            is_ptz_disabled = false;
                            is_ptz_disabled_alarmed = false;
                            is_ptz_disabled_HD_FHD = false;
                        }
                    });
                }

            }
        };


    }
}
