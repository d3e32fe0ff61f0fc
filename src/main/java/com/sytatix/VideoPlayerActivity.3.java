package com.sytatix;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrodor.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valdatix.camera.adapter.ItemDetailsCamAdapter;
import com.valdatix.camera.entity.CameraPar;
import com.valdatix.camera.entity.SelectedCameraPar;
import com.valdatix.camera.utils.ConnectionDetector;
import com.valdatix.camera.view.ZoomLayout;

import java.util.ArrayList;
import java.util.HashMap;

import video.test.com.ac_player.AC_DISPLAY;

public class VideoPlayerActivity extends Activity implements ItemDetailsCamAdapter.ItemListener {

    public static ImageButton addbtn11;
    public static ImageButton addbtn12;
    public static ImageButton addbtn21;
    public static ImageButton addbtn22;
    public static ArrayList<SelectedCameraPar> selectedCameraArray;
    public static SelectedCameraPar clickedCameraSelected;
    public static ImageButton clickedAddBtn;
    public static ZoomLayout clickedLayout;
    public static FrameLayout clickedParentLayout;
    public static TextView clickedText;
    public static TextureView clickedTexture;
    public static FrameLayout fl11;
    public static FrameLayout fl12;
    public static FrameLayout fl21;
    public static FrameLayout fl22;
    public static ImageButton leftTime1;
    public static ImageButton leftTime2;
    public static ImageButton leftTime3;
    public static ImageButton leftTime4;
    public static ImageButton micro;
    public static ImageButton muet;
    public static FloatingActionButton myPTZFab;
    public static TextView nameCamera;
    public static ImageButton openLive4;
    public static int orientation;
    public static RelativeLayout ptz_controlLayout;
    public static RelativeLayout qualiteVideo_layout;
    public static TextView text11;
    public static TextView text12;
    public static TextView text21;
    public static TextView text22;
    public static Boolean touche;
    public static ZoomLayout tv11;
    public static ZoomLayout tv12;
    public static ZoomLayout tv21;
    public static ZoomLayout tv22;
    public static ImageButton zoomVideo;
    public static AC_DISPLAY[] acDisplay = new AC_DISPLAY[4];
    private static Handler handler = new Handler();
    public static boolean oneCamera = true;
    private static ArrayList<HashMap<String, String>> cameraInfoList = null;
    public static String clickedSessionPlayId = "";
    public static String clickedServerIp = "";
    public static String clickedCameraId = "";
    public static int clickedIndexLive = 0;
    public static int counter = 3;
    public static String TAG = "VideoPlayerActivity";
    public static ArrayList<CameraPar> myCamerasList = new ArrayList<>();
    private static AudioRecord audioRecord = null;
    public static Boolean is_from_permission = false;
    private static boolean isRecording = false;
    public static BottomSheetBehavior behavior;
    ConnectionDetector connectionDetector;
    boolean isActive = false;
    Boolean isStarted = false;
    int step = 1;
    public static ArrayList<String> details = new ArrayList<>();
    public static ArrayList<Integer> images = new ArrayList<>();
    public static Activity mActivity;
    public static int indexSelectedCameraInList;

    private void setupViews(){
        // icons of the bottom sheet items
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

        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Any drag snaps the sheet back to collapsed, so the sheet is opened only through
                // the fab or by code.
                if(newState == BottomSheetBehavior.STATE_DRAGGING){
                    // dragging is not allowed: go back to collapsed
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                Log.e(TAG, "Drag events !!");
                // This fires on every slide movement, including settling, and requests the
                // expanded state each time.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            }
        });
        // 3. no click handling on the bottom sheet itself
        bottomSheet.setOnClickListener(null);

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
        // The sheet collapses whatever command was chosen.
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Reset before the checks, so both log lines always print false.
        is_from_permission=false;
        switch (requestCode) {
            // Only request code 1 is handled, and only the first result is checked; other codes
            // fall through with no effect.
            case 1: {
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
    public static boolean hasPermissions(Context context, String... permissions) {
        // Below Android M, or with a null context or permission list, this returns true without
        // checking. An empty list also returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                // Stops at the first permission not granted.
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
        // Expects audioRecord to be non-null; after release that instance can no longer record.
        audioRecord.release();
        // Marks the record control as touchable again once recording stops.
        touche = true;
    }
    /**
     * A false flag switches to a single view that keeps only the frame of the selected layout.
     * True shows all four frames. The Boolean is unboxed, so it must not be null.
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
            // If the layout matches none of the four, no frame is hidden, but the counter and zoom
            // icon are still reset.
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
            // Puts the zoom step counter back to 3 and the zoom icon back to zoom-in, in step with
            // the zoomOut calls above.
            counter = 3;
            zoomVideo.setImageResource(R.drawable.zoom_in);

        } else {
            Log.e(TAG,  " multiscreen");
            openLive4.setImageResource(R.drawable.one_cam);
            oneCamera = false;
            // All borders are reset before the clicked frame is highlighted; the reverse order
            // would overwrite the highlight.
            fl11.setBackgroundResource(R.drawable.normal_video_border);
            fl12.setBackgroundResource(R.drawable.normal_video_border);
            fl21.setBackgroundResource(R.drawable.normal_video_border);
            fl22.setBackgroundResource(R.drawable.normal_video_border);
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
            // The lookup uses SelectedCameraPar's equals. When the clicked camera is listed, a
            // camera shown in two slots has one of them freed before the grid is used.
            if (selectedCameraArray.contains(clickedCameraSelected)) {
                Log.e(TAG, " contains=" + selectedCameraArray.contains(clickedCameraSelected));
                deselectCamera(indexSelectedCameraInList) ;
            }
            for ( int l = 0; l<selectedCameraArray.size() ; l++){
                Log.e(TAG," after getName.():" + selectedCameraArray.get(l).getName() );
            }
        }
    }
    // Frees the slot of a camera that is shown twice and keeps the other one selected
    private static boolean deselectCamera (int selectedIndex) {
        for (int i = 0; i < selectedCameraArray.size(); i++) {
            int position = 0;
            for (int j = i + 1; j < selectedCameraArray.size(); j++) {
                if (selectedCameraArray.get(i).getName() != null && selectedCameraArray.get(j).getName() != null &&
                        selectedCameraArray.get(i).getName().equalsIgnoreCase(selectedCameraArray.get(j).getName()) ) {
                    Log.e(TAG, "delete indexSelectedCameraInList ==" + indexSelectedCameraInList);
                    Log.e(TAG, "delete clickedLayout ==" + clickedLayout);
                    Log.e(TAG, "delete i ==" + i);
                    Log.e(TAG, "delete i getName ==" + selectedCameraArray.get(i).getCameraLayout());
                    Log.e(TAG, "delete j ==" + j);
                    Log.e(TAG, "delete j getName ==" + selectedCameraArray.get(j).getCameraLayout());
                    if (i >= 0){
                        // Layouts are compared by identity. When the clicked layout holds entry i,
                        // i stays clicked and j is freed; otherwise j becomes the clicked camera
                        // and i is freed.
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
                            // The PTZ flag is compared as the string "1". It also enables the
                            // sound and microphone buttons; any other value disables them and dims
                            // them to half opacity.
                            if (selectedCameraArray.get(i).getCameraPTZEnable().equalsIgnoreCase("1")) {
                                // In portrait the PTZ controls are shown and the floating button
                                // hidden; in landscape it is the other way round.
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
                        // Only the first child of the layout is checked, so the label or texture
                        // has to sit at index 0 to be found.
                        if (selectedCameraArray.get(position).getCameraLayout().getChildAt(0) instanceof TextView) {
                            selectedCameraArray.get(position).getCameraLayout().getChildAt(0).setVisibility(View.GONE);
                            Log.e(TAG, "delete TextView");
                        }
                        if (selectedCameraArray.get(position).getCameraLayout().getChildAt(0) instanceof TextureView) {
                            // Index into the four-element acDisplay array, so the live index must
                            // be 0 to 3 here. It is read before being set to -1 further down;
                            // moving the reset below the blanking would break that.
                            acDisplay[selectedCameraArray.get(position).getCameraIndexLive()].ResetDisplay();
                            closePlaySessionTask(selectedCameraArray.get(position).getCameraSessionPlayId());
                            selectedCameraArray.get(position).getCameraLayout().removeView(selectedCameraArray.get(position).getCameraTexture());
                            Log.e(TAG, "delete TextureView");

                        }
                        if (selectedCameraArray.get(position).getCameraLayout() == tv11) {
                            // The button is re-added only when it has no parent, since addView on
                            // a view that already has one throws IllegalStateException.
                            if (addbtn11.getParent() == null) {
                                selectedCameraArray.get(position).getCameraLayout().addView(addbtn11);
                            }
                            text11.setVisibility(View.GONE);
                            // Clears any running animation before hiding, so the animation cannot
                            // keep the timer visible.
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

                        CameraPar camera = new CameraPar();
                        // The last camera with a matching id wins; if none matches, a fresh
                        // CameraPar is used.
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
                    // Both entries of the pair share the name (ignoring case), so the label shows
                    // the camera that stays.
                    nameCamera.setText(selectedCameraArray.get(position).getName());

                    HashMap<String, String> itemDetail = new HashMap<String, String>();
                    itemDetail.put("cameraName", selectedCameraArray.get(position).getName());
                    itemDetail.put("cameraId", selectedCameraArray.get(position).getCameraId());
                    // HashMap.equals matches only a map holding exactly these two keys and values,
                    // so an entry with extra keys is not removed. This must run before the name
                    // and id are nulled below.
                    cameraInfoList.remove(itemDetail);
                    // Blanked entries stay in the list so indices remain stable. A null name makes
                    // the null checks above skip them in later comparisons, so a freed slot is
                    // never matched again.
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
        return false;
    }

}
