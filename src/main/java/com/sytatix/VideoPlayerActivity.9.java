package com.sytatix;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorrodor.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valdatix.camera.adapter.ItemDetailsCamAdapter;
import com.valdatix.camera.entity.CameraPar;
import com.valdatix.camera.entity.SelectedCameraPar;
import com.valdatix.camera.utils.ConnectionDetector;
import com.valdatix.camera.view.ZoomLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import video.test.com.ac_player.AC_DISPLAY;

public class VideoPlayerActivity extends Activity implements ItemDetailsCamAdapter.ItemListener {

    public static RelativeLayout Interphonie;
    public static ImageButton addbtn11;
    public static ImageButton addbtn12;
    public static ImageButton addbtn21;
    public static ImageButton addbtn22;
    public static Button backBtn;
    public static ImageButton delete_btn;
    public static FrameLayout fl11;
    public static FrameLayout fl12;
    public static FrameLayout fl21;
    public static FrameLayout fl22;
    public static RelativeLayout headerLayout;
    public static ImageButton home;
    public static ImageButton leftTime1;
    public static ImageButton leftTime2;
    public static ImageButton leftTime3;
    public static ImageButton leftTime4;
    public static ImageButton micro;
    public static ImageButton move_down;
    public static ImageButton move_left;
    public static ImageButton move_right;
    public static ImageButton move_up;
    public static ImageButton muet;
    public static TextView nameCamera;
    public static RelativeLayout parent;
    public static RelativeLayout ptz_controlLayout;
    public static ImageButton recordVideo;
    public static TextView text11;
    public static TextView text12;
    public static TextView text21;
    public static TextView text22;
    public static ZoomLayout tv11;
    public static ZoomLayout tv12;
    public static ZoomLayout tv21;
    public static ZoomLayout tv22;
    public static ImageButton zoomVideo;

    public static FloatingActionButton myPTZFab;

    //Home Layout Par
    RelativeLayout.LayoutParams homeLayoutParams;
    private static ConstraintLayout homeLayoutTablet;
    GridLayout fourLiveLayout;


    int currentPage = 1;
    private static int deviceTotalWidth;//Width dyal lecteur dyalna 100%

    ConstraintLayout.LayoutParams constraintParams;

    public static Activity mActivity;

    /**
     * One flag per live slot (0 to 3), in the same order as acDisplay and the first four entries
     * of selectedCameraArray.
     */
    public static boolean[] is_ptz_cam_enabled = new boolean[4];
    public static boolean[] is_hd_fhd = new boolean[4];
    //Array dyal les lecteur dyalna
    public static AC_DISPLAY[] acDisplay = new AC_DISPLAY[4];
    public static ArrayList<SelectedCameraPar> selectedCameraArray;

    // Handler.
    private static Handler handler = new Handler();

    ConnectionDetector connectionDetector;

    public static boolean is_ptz_disabled = false;
    public static boolean is_ptz_disabled_alarmed = false;
    public static boolean is_ptz_disabled_HD_FHD = false;

    /**
     * Index into myCamerasList of the camera shown in the active slot; set to -1 after a drop
     * clears it, so it must be reassigned before the next drag ends.
     */
    public static int indexSelectedCameraInList;

    Boolean dragFlag = false;
    private static ArrayList<HashMap<String, String>> cameraInfoList = null;
    float circle_dimension;

    public static int width;
    public static int height;
    public static int statusBarHeight;

    DisplayMetrics metrics;
    public static int orientation;


    /**
     * Slot index 0 to 3 of the tapped live view; used to index acDisplay and the per-slot flag
     * arrays, so it must stay in that range.
     */
    public static int clickedIndexLive = 0;


    public static String TAG = "VideoPlayerActivity";
    public static ArrayList<CameraPar> myCamerasList = new ArrayList<>();

    /**
     * Resizes the PTZ circle and the four-view grid, but only in landscape; in portrait it does
     * nothing. homeLayoutTablet and fourLiveLayout must already be set, or getLayoutParams throws.
     */
    public void testAffichage() {


        orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //Do landscape stuff
            Log.e(TAG, "test_affichage");
            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            // Real metrics include the system bars; the later getMetrics call gives only the app
            // area, which is what the layout sizes use.
            this.getWindowManager().getDefaultDisplay().getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidht = realDisplayMetrics.widthPixels;
            Log.e(TAG, "realHeight==" + realHeight);
            Log.e(TAG, "realWidht==" + realWidht);
            RelativeLayout moveControlLayout;
            moveControlLayout = (RelativeLayout) findViewById(R.id.move_controlLayout);
            // 170 dp converted to pixels; at density 2.0 this is 340 px, and intValue below
            // truncates, so 340.5 px becomes 340.
            circle_dimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170, getResources().getDisplayMetrics());
            Log.e(TAG, "circle_dimension_paysage" + circle_dimension);
            String ptz_dimension = String.valueOf(circle_dimension);
            Log.e(TAG, "ptz_dimension" + ptz_dimension);
            double double_ptz_dimension = Double.parseDouble(ptz_dimension);

            Log.e(TAG, "double_ptz_dimension" + double_ptz_dimension);
            Double density = new Double(double_ptz_dimension);

            Log.e(TAG, "new_double_ptz_dimension" + double_ptz_dimension);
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
            // In a ConstraintLayout a size of 0 means match-constraint, so the grid height comes
            // from its constraints, not from a pixel value.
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
     * Diagonal in whole inches from app-area pixels and dpi. For 1080 x 1920 at 480 dpi: 2.25 and
     * 4.0 inches, sqrt(21.06) = 4.59, truncated to 4. Because the bars are excluded, the result
     * can come out under the full panel size.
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

    /**
     * True for large and xlarge layouts; the >= works because the size constants rise from small
     * to xlarge, and undefined (0) counts as not a tablet.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // Clears a live slot when its view is dropped on a RelativeLayout target.
    class MyDragListener implements View.OnDragListener {
        /**
         * Set on the first drop onto a RelativeLayout; ACTION_DRAG_ENDED reads it to decide
         * whether the selected camera is released.
         */
        private boolean dropAccepted = false;

        public MyDragListener() {}

        @Override

        public boolean onDrag(View v, DragEvent event) {

            int action_type = event.getAction();


            Log.e(TAG, "test onDrag");

            switch (action_type) {

                case DragEvent.ACTION_DRAG_STARTED:
                    Log.e(TAG, "ACTION_DRAG_STARTED");

                    // While a drag is running, the header turns into the delete target: back
                    // button and name hidden, delete button shown. ACTION_DRAG_ENDED restores all
                    // of it.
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

                    // The local state must be the dragged slot FrameLayout with a FrameLayout
                    // parent; any other view makes these casts throw.
                    View dragView = (View) event.getLocalState();
                    Log.e(TAG, "ACTION_DRAG dragView : view to be dragen ==" + dragView);

                    FrameLayout owner = (FrameLayout) dragView;
                    FrameLayout parentLayout = (FrameLayout) owner.getParent();
                    // Child 0 is either the empty-slot TextView or the TextureView of a live
                    // stream.
                    View dragViewChild = owner.getChildAt(0);
                    Log.e(TAG, "ACTION_DRAG dragViewChild: child of the dragen view  ==" + dragViewChild);

                    if (v instanceof RelativeLayout) {

                        dropAccepted = true;
                        if (dragViewChild instanceof TextView){
                            dragViewChild.setVisibility(View.GONE);

                        }else if (dragViewChild instanceof TextureView) {
                            // Stops the stream for clickedIndexLive and closes the session of the
                            // camera at indexSelectedCameraInList. Both must refer to the dragged
                            // slot here, because neither is looked up from owner. The display is
                            // reset before its TextureView is removed.
                            acDisplay[clickedIndexLive].ResetDisplay();
                            closePlaySessionTask(selectedCameraArray.get(indexSelectedCameraInList).getCameraSessionPlayId());
                            owner.removeView(dragViewChild);

                            Log.e(TAG, "ACTION_DRAG dragViewChild: new child of the dragen view  ==" + owner.getChildAt(0));
                            Log.e(TAG, "ACTION_DRAG dragViewChild 0 ==" + owner.getChildAt(0));
                            Log.e(TAG, "ACTION_DRAG dragViewChild 1==" + owner.getChildAt(1));
                            Log.e(TAG, "ACTION_DRAG dragViewChild 2 ==" + owner.getChildAt(2));

                        }


                        parentLayout.setBackgroundResource(R.drawable.normal_video_border);


                        // Slot views map to list entries in a fixed order: tv11 to 0, tv12 to 1,
                        // tv21 to 2, tv22 to 3. selectedCameraArray therefore needs at least four
                        // entries.
                        if (owner.getId()==tv11.getId()) {

                            // addView throws if the button already has a parent, so it is re-added
                            // only when detached.
                            if(addbtn11.getParent()==null){
                                owner.addView(addbtn11);
                            }
                            text11.setVisibility(View.GONE);
                            // Clears any running animation first; a view with an active animation
                            // can still be drawn after it is set to GONE.
                            leftTime1.setAnimation(null);
                            leftTime1.setVisibility(View.GONE);
                            addbtn11.setVisibility(View.VISIBLE);
                            // An empty name and a null id mark the slot as free.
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


                    // Runs only after an accepted drop. It needs indexSelectedCameraInList to
                    // still be valid and cameraInfoList to be non-null; it starts as null here.
                    if (dropAccepted) {
                        nameCamera.setText("");

                        // A PTZ value of "1" means the camera had PTZ controls showing, so they
                        // are hidden along with the camera. A null value throws here.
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

                        // The released camera is added back to cameraInfoList only if isNewItem
                        // reports it absent, which prevents duplicates.
                        boolean is_new_item = isNewItem(cam);

                        if (is_new_item) {
                            cameraInfoList.add(map);
                        }

                        // Marks that no camera is selected; the audio, record and zoom controls
                        // below are greyed out to match.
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

            // Returning true for ACTION_DRAG_STARTED is what keeps this listener receiving the
            // rest of the drag's events.
            return true;
        }

    }


    // Builds a task that re-enables PTZ and HD/FHD for the given live slot, and the PTZ buttons if it is the selected one.
    private static TimerTask createPtzEnableTask(int secs) {
        // Final copy of the index that the anonymous task captures.
        final int secs1 = secs;
        return new TimerTask() {
            @Override
            public void run() {

                is_ptz_cam_enabled[secs1] = true;
                is_hd_fhd[secs1] = true;

                if (clickedIndexLive == secs) {
                    Log.e(TAG, "waiting for 20 s");

                    // The task runs on a timer thread, so button changes are posted to the UI
                    // thread. mActivity must be set before the task fires.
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
