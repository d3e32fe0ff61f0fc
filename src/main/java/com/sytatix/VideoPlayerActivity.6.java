package com.sytatix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorrodor.R;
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
import video.test.com.entity.StatusLiveVariable;

/**
 * Multi-camera live view with up to four slots. The slot and selection state live in static fields
 * shared by all callbacks.
 */
public class VideoPlayerActivity extends Activity implements ItemDetailsCamAdapter.ItemListener {

    public static RelativeLayout Interphonie;
    public static BottomSheetBehavior behavior;
    public static Timer buttonTimer;
    public static ImageButton clickedAddBtn;
    public static SelectedCameraPar clickedCameraSelected;
    public static ZoomLayout clickedLayout;
    public static ImageButton clickedLeftTime;
    public static FrameLayout clickedParentLayout;
    public static TextView clickedText;
    public static TextureView clickedTexture;
    public static ImageButton home;
    public static int indexCamera;
    public static int indexSelectedCameraInList;
    public static Activity mActivity;
    public static SessionManager mSession;
    public static ProgressDialog m_dialog;
    public static int margin_tv;
    public static ImageButton micro;
    public static ImageButton move_down;
    public static ImageButton move_left;
    public static ImageButton move_right;
    public static ImageButton move_up;
    public static ImageButton muet;
    public static FloatingActionButton myPTZFab;
    public static TextView nameCamera;
    public static int orientation;
    public static RelativeLayout ptz_controlLayout;
    public static ImageButton recordVideo;
    public static Boolean touche;
    public static ImageButton zoomVideo;
    /**
     * All four-element arrays are indexed by the live slot number, so a slot index must stay
     * within 0..3.
     */
    public static boolean[] isLivePaused = new boolean[4];
    public static boolean[] isAudioPaused = new boolean[4];
    public static boolean[] is_ptz_cam_enabled = new boolean[4];
    public static Timer[] Timers = new Timer[4];
    public static AC_DISPLAY[] acDisplay = new AC_DISPLAY[4];
    /**
     * new Handler() binds to the looper of the thread that first loads this class. That thread
     * must have a looper.
     */
    private static Handler handler = new Handler();

    public static boolean is_ptz_disabled = false;
    private static ArrayList<HashMap<String, String>> cameraInfoList = null;

    public static String clickedSessionPlayId = "";
    public static String clickedServerIp = "";
    public static String clickedCameraId = "";
    /**
     * This is the slot of the most recently selected tile and indexes the four-slot arrays.
     */
    public static int clickedIndexLive = 0;
    public static String TAG = "VideoPlayerActivity";
    public static String camera_alarm_mode = "";
    public static ArrayList<CameraPar> myCamerasList = new ArrayList<>();
    public static boolean is_record_on = false;
    public static boolean is_timer_on = false;
    public static String baseUrl = "";
    GridLayout gridLayout;
    ConstraintLayout.LayoutParams constraintLayoutParams;
    float scaleValue;
    Boolean isToggled = false;

    /**
     * Shows the list of cameras not yet on screen and puts the chosen one into live slot i (0..3).
     * cameraInfoList starts as null and must be filled before this is called. mActivity, behavior
     * and the control buttons must already be set.
     */
    public void createDialog(final FrameLayout tv, final ZoomLayout cameraLayout, final TextureView texture, final ImageButton addBtn, final int i, final SelectedCameraPar sl, final ImageButton left_time, final TextView text_name) {
        int j = 0;
        for (int l = 0; l < myCamerasList.size(); l++) {
            Log.e(TAG, "add myCamerasList name==" + myCamerasList.get(l).getName());
        }
        // Item positions match cameraInfoList positions, so the checked position maps straight
        // back to an entry.
        CharSequence[] items = new CharSequence[cameraInfoList.size()];
        while (j < cameraInfoList.size()) {
            Log.e(TAG, "add cameras name==" + cameraInfoList.get(j).get("cameraName"));
            items[j] = cameraInfoList.get(j).get("cameraName");
            j++;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mActivity.getString(R.string.add_live_camera));
        final boolean[] camSelected = new boolean[items.length];
        // The bottom sheet is collapsed before the dialog is built, even when there is nothing to
        // show.
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // -1 means no item is preselected.
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int indexCamera) {
            }
        });
        // One texture is created per dialog. It is used only if the positive button opens a
        // stream.
        final TextureView texture1 = new TextureView(mActivity);
        Log.e(TAG, "texture::" + texture1);
        builder.setPositiveButton(mActivity.getString(R.string.add), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                m_dialog = new ProgressDialog(mActivity);
                new SessionManager(mActivity);
                ListView lw = ((AlertDialog) dialog).getListView();
                Log.e(TAG, "texture  camera lw.getCheckedItemPosition()==  " + lw.getCheckedItemPosition());
                // The listener's own index parameter is ignored, so the choice is read from the
                // ListView here. With nothing checked this is -1, and the tap only sets touche.
                indexCamera = lw.getCheckedItemPosition();
                if (indexCamera >= 0) {
                    CameraPar cam = findCameraById(cameraInfoList.get(lw.getCheckedItemPosition()).get("cameraId"));
                    Log.e(TAG, " add indexCamera==" + indexCamera);
                    Log.e(TAG, " add Name Camera==" + cam.getName());
                    Log.e(TAG, "cam.getCameraId()::" + cam.getCameraId());
                    // PTZ is flagged by the string "1". Portrait shows the inline PTZ pad, while
                    // landscape hides it and shows the floating button instead.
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
                            // With alarm mode "0" on a camera whose status is not "0", the PTZ
                            // buttons are greyed out and made unclickable.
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
                                // clickedIndexLive still holds the previously selected slot at
                                // this point. It is only set to i further down, after the session
                                // request or in the offline branch.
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
                            // For an offline camera a pending button timer is cancelled and the
                            // PTZ buttons are re-enabled. Nothing happens here if no timer is
                            // running.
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

                        // For PTZ cameras the audio buttons are enabled here, but both status
                        // branches below disable them again. For a connected camera they return
                        // only through the status listener.
                        micro.setImageResource(R.drawable.micro2);
                        muet.setEnabled(true);
                        muet.setAlpha(1.0f);
                        muet.setClickable(true);
                        micro.setEnabled(true);
                        micro.setAlpha(1.0f);
                        micro.setClickable(true);
                    } else {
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

                    // Requests a play session for the chosen camera using the stored session id.
                    // The parameters are concatenated without encoding.
                    String url = baseUrl + "play/openPlaySession?sessionId="
                            + mSession.getSessionId() + "&cameraId="
                            + cam.getCameraId() + "&stream_type=sdkv2";
                    Log.e(TAG, " url::" + url);
                    // The chosen camera is taken out of the source list so it cannot be offered
                    // for a second slot. This must come after cam is resolved, because the checked
                    // position indexes this list.
                    cameraInfoList.remove(lw.getCheckedItemPosition());
                    Log.e(TAG, "cam.getCameraStatus()::" + cam.getCameraStatus());

                    Log.e("AC_DISPLAY_AUDIO", "start from  muet index =" + i);
                    // Only one slot plays audio. Every other active display is muted before the
                    // session opens, and again once slot i's display exists.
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
                    // Status "0" is the offline case. No session is opened, texture1 is never
                    // attached, and the slot keeps camera data without a play id or server
                    // address.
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
                        // findIndexCamera gives the position in myCamerasList that the status
                        // listener reads back through indexSelectedCameraInList.
                        sl.setCameraIndex(findIndexCamera(cam));
                        sl.setSerialNumber(cam.getCameraSerialNumber());
                        sl.setCameraPTZEnable(cam.getCameraPTZEnable());
                        sl.setCameraCaptorEnable(cam.getCameraCaptorEnable());

                        Log.e(TAG, "  indexCamera name ==" + cam.getName());

                        // clickedTexture, clickedText, clickedSessionPlayId and clickedServerIp
                        // are not updated on this path. They keep the values from the previous
                        // selection.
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
                        // addView throws if the view already has a parent, so the spinner is
                        // attached only when it is detached.
                        if (left_time.getParent() == null) {
                            cameraLayout.addView(left_time);
                        }
                        left_time.setVisibility(View.VISIBLE);

                        // Spins the waiting icon around its center, one turn per 1000 ms. A repeat
                        // count of -1 repeats it indefinitely until setAnimation(null) clears it.
                        RotateAnimation rotate = new RotateAnimation(0, 360,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        LinearInterpolator lin = new LinearInterpolator();
                        rotate.setInterpolator(lin);
                        rotate.setRepeatCount(-1);
                        rotate.setDuration(1000);
                        left_time.startAnimation(rotate);

                        new MutliCamSessionRequestServer(mActivity, "open", m_dialog, false, baseUrl) {
                            @Override
                            protected void onPostExecute(Object result) {
                                String[] session = (String[]) result;
                                onSessionOpened(session);
                            }

                            protected void onSessionOpened(String[] session) {
                                if (session != null) {
                                    // "ko" signals the server refused the session. A null result
                                    // leaves the tile unchanged here.
                                    if (session[0].equalsIgnoreCase("ko")) {
                                        ConnectionDetector.showAlertDialog(mActivity, "",
                                                mActivity.getString(R.string.error_keep_session), false);
                                    } else {
                                        try {
                                            Log.e(TAG, "tesst::1111");
                                            // Index 0 makes the video the first child, so it is
                                            // drawn beneath the add button, the spinner and the
                                            // name label already in the layout.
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
                                            // session[1] is expected as "<host>-<port>"; for
                                            // example "h-9000" gives ipCamera "h" and
                                            // streamingPort "9000". A value without '-' makes
                                            // temp[1] throw, and the catch below handles it.
                                            String[] temp = session[1].split("-");
                                            String ipCamera = temp[0];
                                            Log.e(TAG, "sessionUrl==" + ipCamera);
                                            String streamingPort = temp[1];
                                            Log.e(TAG, "domainUrl==" + streamingPort);
                                            String mode = "8070";
                                            int retour = acDisplay[i].StartStream(ipCamera, mode, streamingPort, true);
                                            // A new stream starts with video running and audio
                                            // muted, matching the son_off icon.
                                            isLivePaused[i] = false;
                                            isAudioPaused[i] = true;
                                            // The cast requires cameraLayout to sit in a
                                            // FrameLayout; tv is one. Any other parent throws, and
                                            // the catch below handles it.
                                            FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) cameraLayout.getLayoutParams();
                                            params.setMargins(margin_tv, margin_tv,
                                                    margin_tv, margin_tv);
                                            cameraLayout.setLayoutParams(params);
                                            texture1.setOpaque(false);

                                            Log.e(TAG, "tesst::2222");
                                            Log.e(TAG, "tesst::3333");
                                            Log.e(TAG, " from addbtn index == " + i);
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
                                            keepPlaySessionTask(session[0]);
                                            // The progress dialog is dismissed on both the success
                                            // path and the exception path.
                                            if (m_dialog.isShowing()) {
                                                m_dialog.dismiss();
                                            }
                                            // By this point the slot, the clicked* fields and the
                                            // session task are already set. A failed start only
                                            // removes the texture and resets the display.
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
                                        }

                                        // This is registered outside the try, so it runs even when
                                        // stream setup threw. It is the only place the record,
                                        // zoom and, for PTZ cameras, audio controls are turned
                                        // back on for this slot.
                                        acDisplay[i].statusLive.setListener(new StatusLiveVariable.ChangeListener() {
                                            @Override
                                            public void onChange() {
                                                Log.e("chargement", " before acDisplay[0].isVideoAvailable::" + acDisplay[i].statusLive.isLiveAvailable());
                                                // The views below are touched, so the change is
                                                // posted to the UI thread rather than run in the
                                                // listener's thread.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // These are the static selection fields as they
                                                        // stand when the callback fires, not the values
                                                        // captured for slot i. If another tile has been
                                                        // selected since, this acts on that tile.
                                                        if (myCamerasList.get(indexSelectedCameraInList)
                                                                .getCameraPTZEnable().equalsIgnoreCase("1")) {

                                                            muet.setEnabled(true);
                                                            muet.setAlpha(1.0f);
                                                            muet.setClickable(true);
                                                            micro.setEnabled(true);
                                                            micro.setAlpha(1.0f);
                                                            micro.setClickable(true);

                                                            // Timers[clickedIndexLive] must already hold a live
                                                            // Timer. A null entry or a cancelled Timer makes
                                                            // this call throw. The PTZ re-enable task runs 20000
                                                            // ms (20 s) after the status change.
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

                // This is set whether or not a camera was chosen.
                touche = true;
            }
        });
        // Cancelling restores the empty slot: the spinner is stopped, the add button reappears and
        // the normal border returns.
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
        // With an empty list no dialog appears. The bottom sheet has still been collapsed above.
        if (cameraInfoList.size() > 0) {
            dialog.show();
            // getButton returns null until the dialog has been shown, so the colors are applied
            // after show().
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#2DC171"));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#2DC171"));
        }
    }

}
