package com.sytatix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
    public static Activity mActivity;
    public static SessionManager mSession;
    public static int indexSelectedCameraInList;

    public static boolean[] isLivePaused = new boolean[4];
    public static boolean[] isAudioPaused = new boolean[4];
    public static boolean[] is_ptz_cam_enabled = new boolean[4];
    public static boolean[] is_hd_fhd = new boolean[4];
    public static Timer[] Timers = new Timer[4];
    ConstraintLayout.LayoutParams constraintParams;
    public static AC_DISPLAY[] acDisplay = new AC_DISPLAY[4];
    private static Handler handler = new Handler();
    private static ArrayList<HashMap<String, String>> cameraInfoList = null;
    public static String clickedCameraId = "";
    public static int clickedIndexLive = 0;
    public static String TAG = "VideoPlayerActivity";
    public static String camera_alarm_mode = "";
    public static ArrayList<CameraPar> myCamerasList = new ArrayList<>();
    public static String baseUrl = "";
    public static MutliCamSessionRequestServer myMultiCamSessionAT;
    float offset;
    Boolean isActive = false;
    int step = 1;
    public static ImageButton move_up, move_down, move_left, move_right, home;
    public static ImageButton micro, muet, zoomVideo, recordVideo;
    public static FloatingActionButton myPTZFab;
    public static TextView nameCamera;
    public static RelativeLayout ptz_controlLayout;
    public static int orientation;
    public static ProgressDialog m_dialog;
    public static int margin_tv;


    public static void openNewLive(final int m_indexCamera, final String screenState, final ZoomLayout rowTextureView, final SelectedCameraPar selectedCameraPar) {
        Log.e(TAG, " openNewLive m_indexCamera==" + m_indexCamera);
        Log.e(TAG, " openNewLive .indexSelectedCameraInList==" + indexSelectedCameraInList);
        Log.e(TAG, " openNewLive VideoPlayerActivity.indexSelectedCameraInList==" + indexSelectedCameraInList);
        indexSelectedCameraInList = m_indexCamera;
        // m_indexCamera must already be a valid index here. It is read before the range check
        // below.
        clickedCameraId = myCamerasList.get(indexSelectedCameraInList).getCameraId();
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // A pending open request for the previous camera is cancelled so that its onPostExecute
        // cannot attach a stream to the slot being switched. After cancel(true), AsyncTask calls
        // onCancelled instead of onPostExecute.
        if (myMultiCamSessionAT != null && myMultiCamSessionAT.getStatus() != AsyncTask.Status.FINISHED) {
            Log.e(TAG, " openNewLive stopped myMultiCamSessionAT==" + myMultiCamSessionAT);
            Log.e(TAG, " openNewLive stopped myMultiCamSessionAT.getStatus()==" + myMultiCamSessionAT.getStatus());
            myMultiCamSessionAT.cancel(true);
        }
        // Every switch resets the quality flag of the live slot to HD.
        is_hd_fhd[clickedIndexLive] = true; // default hd
        Log.e(TAG, " m_indexCamera==" + m_indexCamera);
        if ((m_indexCamera >= 0) && (m_indexCamera < myCamerasList.size())) {
            nameCamera.setText(myCamerasList.get(m_indexCamera).getName());
            // HashMap equality compares entries, so this removes only a stored map holding exactly
            // these two keys with equal values.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("cameraName", myCamerasList.get(m_indexCamera).getName());
            map.put("cameraId", myCamerasList.get(m_indexCamera).getCameraId());
            cameraInfoList.remove(map);

            if (acDisplay != null) {
                if (acDisplay[clickedIndexLive] != null) {
                    // The previous stream of this slot is stopped, and the mute icon goes back to
                    // its off state.
                    boolean isReset = acDisplay[clickedIndexLive].ResetDisplay();
                    Log.e(TAG, " openNewLive stopped streaming==" + isReset);
                    muet.setImageResource(R.drawable.son_off);
                }
                if (handler != null) {
                    // With a null token, every pending callback and message on this handler is
                    // removed.
                    handler.removeCallbacksAndMessages(null);
                }

                // The case that the user goes to the right from the current live to the next live
                if (screenState.equalsIgnoreCase("toRight")) {
                    // The play session and any recording of the current selection are closed
                    // before the slot switches. A swipe needs a non-null clickedCameraSelected.
                    closePlaySessionTask(clickedCameraSelected.getCameraSessionPlayId());
                    stopVideoRecording();
                    HashMap<String, String> list = new HashMap<String, String>();
                    // The camera at m_indexCamera + 1 goes back into cameraInfoList unless
                    // isNewItem rejects it. This branch needs m_indexCamera + 1 <
                    // myCamerasList.size().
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
                    // Mirror of the right swipe, using m_indexCamera - 1. This branch needs
                    // m_indexCamera >= 1.
                    list.put("cameraName", myCamerasList.get(m_indexCamera - 1).getName());
                    list.put("cameraId", myCamerasList.get(m_indexCamera - 1).getCameraId());
                    Log.e(TAG, " openNewLive  delete toLeft::getName()=" + myCamerasList.get(m_indexCamera - 1).getName());
                    Log.e(TAG, " Test_PTZ_to_left_swipe" + camera_alarm_mode);
                    if (isNewItem(myCamerasList.get(m_indexCamera - 1))) {
                        cameraInfoList.add(list);
                    }
                }
            }
            // The old texture is detached before a new one is added, so the row never holds two.
            if (clickedTexture != null && clickedTexture.getParent() != null) {
                Log.e(TAG, " openNewLive clickedTexture.getParent()::" + clickedTexture.getParent());
                rowTextureView.removeView(clickedTexture);
            }
            clickedText.setVisibility(View.GONE);

            camera_alarm_mode = myCamerasList.get(m_indexCamera).getCameraAlarmMode();

            if (myCamerasList.get(m_indexCamera).getCameraPTZEnable().equalsIgnoreCase("1")) {

                // 2 is Configuration.ORIENTATION_LANDSCAPE. In landscape only the PTZ button is
                // shown, and the direction pad is hidden.
                if (orientation != 2) {
                    ptz_controlLayout.setVisibility(View.VISIBLE);
                    Interphonie.setVisibility(View.GONE);
                    micro.setImageResource(R.drawable.micro2);

                    Log.e(TAG, " Testing_alarm_clickedIndexLive" + camera_alarm_mode);
                    // In alarm mode "0", a camera whose status is not "0" gets its PTZ pad
                    // disabled. The pad is greyed to alpha 0.5, and the slot is marked
                    // PTZ-disabled.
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
                // INVISIBLE hides the PTZ controls but keeps their space in the layout.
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
            // From here on, clickedCameraSelected is this object. The next swipe closes the play
            // session stored on it, and that id is set only in the success callback.
            clickedCameraSelected = selectedCameraPar;
            clickedLayout = rowTextureView;

            clickedParentLayout.setBackgroundResource(R.drawable.video_border);

            // baseUrl is concatenated directly, so it must end where "play/…" can follow. The
            // result has the form baseUrl +
            // "play/openPlaySession?sessionId=S&cameraId=C&stream_type=sdkv2".
            String PlaySessionUrl = baseUrl + "play/openPlaySession?sessionId=" + mSession.getSessionId() + "&cameraId=" + myCamerasList.get(m_indexCamera).getCameraId() + "&stream_type=sdkv2";
            Log.e(TAG, "PlaySessionUrl========" + PlaySessionUrl);
            // A new progress dialog is made per switch and handed to the request. Only the success
            // path below dismisses it.
            m_dialog = new ProgressDialog(mActivity);

            // Check if the camera connected or disconnected
            if (myCamerasList.get(m_indexCamera).getCameraStatus().equalsIgnoreCase("0")) {
                Log.e(TAG, " openNewLive getCameraStatus==0");
                //case the user goes from connected camera to the disconnected camera
                if (clickedTexture.getParent() != null) {
                    rowTextureView.removeView(clickedTexture);
                    Log.e(TAG, " openNewLive clickedTexture.getParent()::" + clickedTexture.getParent());
                    if (buttonTimer != null) {
                        Log.e(TAG, " CancelTimer_deconnected");
                        // The timer is nulled after cancel because a cancelled Timer cannot
                        // schedule again. The PTZ pad is re-enabled since the timer no longer
                        // runs.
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


                isLivePaused[0] = false;
                isAudioPaused[0] = true;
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
                Log.e(TAG, " openNewLive getCameraStatus==1");
                Log.e(TAG, " openNewLive clickedLeftTime.getParent()==" + clickedLeftTime.getParent());
                clickedLeftTime.setVisibility(View.VISIBLE);
                // A full turn about the view's own centre every 1000 ms, linear and endless, shown
                // until the live status changes.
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
                // The add button is removed from the row while a live stream is being opened into
                // it.
                rowTextureView.removeView(clickedAddBtn);
                // onPostExecute runs on the UI thread. The result is either null, or an array
                // whose [0] is "ko" on failure or the play session id otherwise.
                myMultiCamSessionAT = new MutliCamSessionRequestServer(mActivity, "open", m_dialog, false, baseUrl) {
                    @Override
                    protected void onPostExecute(Object result) {
                        onSessionOpened((String[]) result);

                    }

                    protected void onSessionOpened(String[] resultSessionPlay) {
                        Log.e(VideoPlayerActivity.TAG, " openNewLive getCameraStatus==3333");
                        if (resultSessionPlay != null) {
                            // On "ko" only an error dialog is shown, and no stream or texture is
                            // created.
                            if (resultSessionPlay[0].equalsIgnoreCase("ko")) {
                                ConnectionDetector.showAlertDialog(VideoPlayerActivity.mActivity, "", VideoPlayerActivity.mActivity.getString(R.string.error_keep_session), false);
                            } else {
                                try {
                                    String sessionPlayId = resultSessionPlay[0];
                                    Log.e(VideoPlayerActivity.TAG, "sessionPlayId::" + sessionPlayId);
                                    // resultSessionPlay[1] is expected as "url-domain". For
                                    // example, "a-b" gives sessionUrl "a" and domainUrl "b". Any
                                    // later "-" parts are ignored. With no "-", array[1] throws,
                                    // the catch below logs it, and no stream starts.
                                    String[] array = resultSessionPlay[1].split("-");
                                    String sessionUrl = array[0];
                                    Log.e(VideoPlayerActivity.TAG, "sessionUrl==" + sessionUrl);
                                    String domainUrl = array[1];
                                    Log.e(VideoPlayerActivity.TAG, "domainUrl==" + domainUrl);

                                    acDisplay[clickedIndexLive] = new AC_DISPLAY();
                                    clickedText.setVisibility(View.GONE);
                                    rowTextureView.removeView(clickedAddBtn);
                                    Log.e(VideoPlayerActivity.TAG, "openNewLive 1  child::" + rowTextureView.child());
                                    // A fresh TextureView is created for every session. Being new,
                                    // it has no parent, so it is always added. Index 0 draws it
                                    // beneath the row's other children.
                                    clickedTexture = new TextureView(VideoPlayerActivity.mActivity);
                                    if (clickedTexture.getParent() == null) {
                                        Log.e(VideoPlayerActivity.TAG, " openNewLive  texture11.getParent()::" + clickedTexture.getParent());
                                        rowTextureView.addView(clickedTexture, 0);
                                    }
                                    Log.e(VideoPlayerActivity.TAG, " openNewLive 2  child::" + rowTextureView.child());
                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rowTextureView.getLayoutParams();
                                    // The row gets margin_tv on all four sides once a stream is
                                    // attached.
                                    layoutParams.setMargins(margin_tv, margin_tv, margin_tv, margin_tv);
                                    rowTextureView.setLayoutParams(layoutParams);
                                    clickedTexture.setOpaque(false);
                                    // The display is bound to the texture before StartStream is
                                    // called on it.
                                    acDisplay[clickedIndexLive].initDisplay(clickedTexture);
                                    acDisplay[clickedIndexLive].StartStream(sessionUrl, "8070", domainUrl, true);
                                    isLivePaused[0] = false;
                                    isAudioPaused[0] = true;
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
                                    // Called with the id of the play session just opened, which is
                                    // also stored on selectedCameraPar.
                                    keepPlaySessionTask(resultSessionPlay[0]);
                                    if (VideoPlayerActivity.m_dialog.isShowing()) {
                                        VideoPlayerActivity.m_dialog.dismiss();
                                    }
                                    // onChange may fire on a thread other than the UI thread, so
                                    // every view change below goes through runOnUiThread. The
                                    // listener is set after StartStream, so a status change before
                                    // that point has no listener to fire.
                                    acDisplay[clickedIndexLive].statusLive.setListener(new StatusLiveVariable.ChangeListener() {
                                        @Override
                                        public void onChange() {
                                            // clickedIndexLive is read when the callback fires,
                                            // not when it was registered, while m_indexCamera is
                                            // captured. If the live slot changes in between, the
                                            // callback works on the current slot and the original
                                            // camera.
                                            Log.e("chargement", " openNewLive acDisplay[0].isVideoAvailable::" + acDisplay[clickedIndexLive].statusLive.isLiveAvailable());
                                            VideoPlayerActivity.mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // setAnimation(null) stops the endless spin started
                                                    // when the request began.
                                                    clickedLeftTime.setAnimation(null);
                                                    clickedLeftTime.setVisibility(View.GONE);
                                                    if (myCamerasList.get(m_indexCamera).getCameraPTZEnable().equalsIgnoreCase("1")) {
                                                        muet.setEnabled(true);
                                                        muet.setAlpha(1.0F);
                                                        muet.setClickable(true);
                                                        micro.setEnabled(true);
                                                        micro.setAlpha(1.0F);
                                                        micro.setClickable(true);

                                                        // Each status change schedules another task on this
                                                        // slot's Timer, 20000 ms (20 s) later.
                                                        // Timers[clickedIndexLive] must be non-null and not
                                                        // cancelled, because a cancelled java.util.Timer
                                                        // throws IllegalStateException on schedule.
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
                                    e.printStackTrace();
                                    Log.e(VideoPlayerActivity.TAG, "Exception" + e.toString());
                                }
                            }
                        }

                    }

                };
                myMultiCamSessionAT.execute(PlaySessionUrl);
            }
        }
    }

}
