/*
 * Wraps a single camera tile, whose first child is a TextureView or TextView, and turns touches on
 * it into pinch zoom, one-finger panning, horizontal swipes between cameras, tap selection, double
 * taps and long-press drags. Each touch goes through the listener built in init, which tracks
 * mode, tap timing and drag offsets and then hands the event to the ScaleGestureDetector, whose
 * onScale callback updates scale and translation; applyPinchZoom then clamps the translation and
 * writes both onto the child. Selection state is shared through static fields of
 * VideoPlayerActivity, which a tap fills from the matching entry before restyling that activity's
 * controls. zoomIn and zoomOut change the zoom through view animations instead.
 */
package com.valdatix.camera.view;

import android.content.ClipData;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.sytatix.VideoPlayerActivity;
import com.dorrodor.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Implements the scale listener itself so that init can hand this object to the
 * ScaleGestureDetector. Every transform lands on child(), the first child, so the tile view has to
 * be child 0 for zoom, pan and the type checks in the touch listener to work.
 */
@RequiresApi(api = Build.VERSION_CODES.FROYO)
public class ZoomLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {

    // Current zoom scale, kept between 1 and 4
    private float scale;
    // Mode can be in NONE, DRAG or ZOOM
    private Mode mode;
    // Detector for pinch gestures
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * Alarm mode string of the camera most recently selected by a tap, read from
     * VideoPlayerActivity.myCamerasList; the value "0" makes the tap branch dim the direction
     * buttons again when the live slot has PTZ off.
     */
    private String alarmMode;

    /**
     * Current child translation in pixels, written by drag moves and by onScale; applyPinchZoom
     * clamps each value to the range from -(size × (scale − 1)) up to 0 before it is drawn.
     */
    private float translateX, translateY;
    /**
     * Translation saved on the final ACTION_UP of each gesture, used as the base when the next
     * drag starts so a pan continues from where the previous one stopped.
     */
    private float lastTranslateX, lastTranslateY;
    
    /**
     * Duration in milliseconds of the zoomIn and zoomOut animations; static, so one value is
     * shared by every instance.
     */
    private static int animDuration = 100;
    /**
     * Delay in milliseconds before those animations start; also static and shared.
     */
    private static int startOffset = 0;
    /**
     * Last factor accepted by onScale; 0 means none yet, which lets the next factor through
     * without the sign comparison.
     */
    private float lastScaleFactor;
    /**
     * Touch position minus lastTranslateX at the moment a drag starts, so a move to x gives
     * translateX = x − dragStartX. For example lastTranslateX −50 and a down at 200 give 250, and
     * a move to 180 then gives −70.
     */
    private float dragStartX;
    /**
     * Vertical counterpart of dragStartX, taken from lastTranslateY.
     */
    private float dragStartY;

    /**
     * Gate for the swipe-to-change-camera check on ACTION_UP; volatile so a write through
     * setSwipeEnabled on any thread is seen by the touch handling.
     */
    private volatile boolean swipeEnabled = true;
    /**
     * Pointer tally for the current gesture: set to 1 on the first down, raised on each extra
     * pointer down and on each pointer up, lowered on the final up. A one-finger touch ends at 0,
     * which the swipe check needs; a two-finger pinch goes 1, 2, 3 and ends at 2, so no swipe
     * follows a pinch.
     */
    private int pointerCount;

    /**
     * Number of ACTION_DOWN events in the current tap sequence, 1 or 2; a down that finds 2 resets
     * it to 0 before counting, so it cycles 1, 2, 1, 2.
     */
    private int tapCount;
    /**
     * Per instance, like tapCount, so taps on other tiles do not affect these times.
     */
    private long lastTapTime, firstTapTime;
    /**
     * Longest time in milliseconds between a down (lastTapTime) and its up for the release to
     * count as a tap; static and shared by all instances.
     */
    private static int tapTimeout = 200;

    /**
     * X of the last ACTION_DOWN and of the last ACTION_UP; upX − downX is the horizontal swipe
     * distance.
     */
    private float downX, upX;

    /**
     * Inflation constructor: sets neutral gesture state (scale 1, no translation, mode NONE, no
     * pending factor) and then calls init to build the scale detector and both listeners.
     */
    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapCount = 0;
        this.mode = Mode.NONE;
        this.alarmMode = "";
        this.scale = 1.0f;
        this.lastScaleFactor = 0f;
        this.dragStartX = 0f;
        this.dragStartY = 0f;
        this.pointerCount = 0;
        translateX = 0.0f;
        translateY = 0.0f;
        lastTranslateX = 0.0f;
        lastTranslateY = 0.0f;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            this.init(context);
        } else{
            this.init(context);
        }
    }

    /**
     * Code-only constructor with the same starting state and init call as the inflation
     * constructor above.
     */
    public ZoomLayout(Context context) {
        super(context);
        this.tapCount = 0;
        this.mode = Mode.NONE;
        this.alarmMode = "";
        this.scale = 1.0f;
        this.lastScaleFactor = 0f;
        this.dragStartX = 0f;
        this.dragStartY = 0f;
        this.pointerCount = 0;
        translateX = 0.0f;
        translateY = 0.0f;
        lastTranslateX = 0.0f;
        lastTranslateY = 0.0f;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            this.init(context);
        } else{
            this.init(context);
        }
    }
    /**
     * Styled constructor with the same setup as the other two; tapCount is not assigned here and
     * keeps Java's default of 0, the same value they set.
     */
    public ZoomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mode = Mode.NONE;
        this.alarmMode = "";
        this.scale = 1.0f;
        this.lastScaleFactor = 0f;
        this.dragStartX = 0f;
        this.dragStartY = 0f;
        this.pointerCount = 0;
        translateX = 0.0f;
        translateY = 0.0f;
        lastTranslateX = 0.0f;
        lastTranslateY = 0.0f;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            this.init(context);
        } else{
            this.init(context);
        }
    }

    /**
     * Has to run before any touch arrives: it creates the ScaleGestureDetector that the touch
     * listener feeds and installs the long-click and touch listeners on this layout. The captured
     * context is tested in the tap branch, which only runs its selection logic when that context
     * is a VideoPlayerActivity.
     */
    private void init(Context context) {
        this.scaleGestureDetector = new ScaleGestureDetector(context, this);
        // On a long press in portrait with several cameras shown, finds the selected camera that
        // owns this tile, copies its details into VideoPlayerActivity's static fields, then starts
        // a drag of this layout.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The tile view is matched by reference against each entry's text view and texture
                // view, so only the entry holding this exact child object is picked.
                View test = child();

                // Dragging is only offered in the multi-camera grid and not in landscape; in every
                // other case the long press changes nothing here.
                if (!VideoPlayerActivity.oneCamera && VideoPlayerActivity.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    VideoPlayerActivity.touche = true;

                    for (int i = 0; i < VideoPlayerActivity.selectedCameraArray.size(); i++) {
                        Log.e("ZoomLayout", "test VideoPlayerActivity.selectedCameraArray.size() ==" + VideoPlayerActivity.selectedCameraArray.size());

                        // Match on the entry's text view: copies index, name, layout, id, live
                        // index and add button, leaving the texture, session and server fields as
                        // they were. Entries with a null camera id are skipped in both checks.
                        if (VideoPlayerActivity.selectedCameraArray.get(i).getCameraId() != null && test == VideoPlayerActivity.selectedCameraArray.get(i).getCameraText()) {
                            VideoPlayerActivity.indexSelectedCameraInList = VideoPlayerActivity.selectedCameraArray.get(i).getCameraIndex();
                            VideoPlayerActivity.nameCamera.setText(VideoPlayerActivity.selectedCameraArray.get(i).getName());
                            VideoPlayerActivity.clickedLayout = VideoPlayerActivity.selectedCameraArray.get(i).getCameraLayout();
                            VideoPlayerActivity.clickedCameraId = VideoPlayerActivity.selectedCameraArray.get(i).getCameraId();
                            VideoPlayerActivity.clickedIndexLive = VideoPlayerActivity.selectedCameraArray.get(i).getCameraIndexLive();
                            VideoPlayerActivity.clickedAddBtn = VideoPlayerActivity.selectedCameraArray.get(i).getCameraAddBtn();
                            VideoPlayerActivity.touche = true;
                        }


                        // Match on the entry's texture view: copies the same fields as above plus
                        // texture, session play id and server IP.
                        if (VideoPlayerActivity.selectedCameraArray.get(i).getCameraId() != null && test == VideoPlayerActivity.selectedCameraArray.get(i).getCameraTexture()) {
                            VideoPlayerActivity.indexSelectedCameraInList = VideoPlayerActivity.selectedCameraArray.get(i).getCameraIndex();
                            VideoPlayerActivity.nameCamera.setText(VideoPlayerActivity.selectedCameraArray.get(i).getName());
                            VideoPlayerActivity.clickedLayout = VideoPlayerActivity.selectedCameraArray.get(i).getCameraLayout();
                            VideoPlayerActivity.clickedTexture = VideoPlayerActivity.selectedCameraArray.get(i).getCameraTexture();
                            VideoPlayerActivity.clickedCameraId = VideoPlayerActivity.selectedCameraArray.get(i).getCameraId();
                            VideoPlayerActivity.clickedSessionPlayId = VideoPlayerActivity.selectedCameraArray.get(i).getCameraSessionPlayId();
                            VideoPlayerActivity.clickedServerIp = VideoPlayerActivity.selectedCameraArray.get(i).getCameraServerIp();
                            VideoPlayerActivity.clickedIndexLive = VideoPlayerActivity.selectedCameraArray.get(i).getCameraIndexLive();
                            VideoPlayerActivity.clickedAddBtn = VideoPlayerActivity.selectedCameraArray.get(i).getCameraAddBtn();
                            VideoPlayerActivity.touche = true;
                        }
                    }


                    // The drag carries an empty clip and passes this view as local state, so a
                    // drop target can get the dragged layout back from DragEvent.getLocalState();
                    // the shadow is drawn from the same view.
                    ClipData data = ClipData.newPlainText("", "");
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                    v.startDrag(data, shadowBuilder, v, 0);

                }


                // Returning false reports the long click as not consumed; the drag started above
                // does not depend on this value.
                return false;
            }
        });

        // For a TextureView or TextView child, the switch below tracks taps, drags and swipes,
        // then every event also goes to the scale detector, and in single-camera view the
        // resulting zoom and pan is applied to the child.
        this.setOnTouchListener(new OnTouchListener() {

            @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only logs which kind of host supplied the context; the same instanceof test
                // later decides whether a quick tap selects the tile.
                if (context instanceof VideoPlayerActivity) {
                    Log.e("setOnTouchListener", "context instanceof VideoPlayerActivity");
                } else {
                    Log.e("setOnTouchListener", "context is not instance of VideoPlayerActivity(call from cameraPositionActivity)");
                }

                // A layout whose first child is neither view type, or that has no child at all,
                // gets no gesture handling from this listener.
                if(child() instanceof TextureView || child() instanceof TextView) {

                    
                    Log.e("ZoomLayout", "view==" + view);

                    // ACTION_MASK strips the pointer index bits so multi-pointer down and up
                    // events match their cases.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN: {
                            downX = event.getX();
                            if (tapCount == 2) {
                                tapCount = 0;
                            }
                            tapCount++;
                            // The first down of a sequence fixes firstTapTime, while lastTapTime
                            // is refreshed on every down; for a double tap their gap is therefore
                            // the time between the two downs.
                            if (tapCount == 1) {
                                firstTapTime = System.currentTimeMillis();
                            }

                            lastTapTime = System.currentTimeMillis();

                            // Panning only starts when zoomed in; dragStart is offset by the saved
                            // translation so the move case resumes from the previous pan instead
                            // of jumping back to 0.
                            if (scale > 1.0f) {
                                mode = Mode.DRAG;
                                dragStartX = event.getX() - lastTranslateX;
                                dragStartY = event.getY() - lastTranslateY;
                            }
                            // Reset at each new gesture, so a tally left over from an earlier
                            // gesture cannot block the swipe check.
                            pointerCount = 1;
                            break;
                        }
                        case MotionEvent.ACTION_POINTER_DOWN: {
                            // A second finger switches to ZOOM, which also stops the move case
                            // from panning while the pinch runs.
                            mode = Mode.ZOOM;
                            pointerCount++;
                            break;
                        }

                        case MotionEvent.ACTION_POINTER_UP: {
                            // Lifting one of several fingers ends ZOOM or DRAG; the tally is
                            // incremented here as well, which is why it cannot return to 0 after a
                            // pinch.
                            mode = Mode.NONE;
                            pointerCount++;
                            break;
                        }

                        case MotionEvent.ACTION_MOVE:
                            // Only a DRAG moves the image: the new translation is the saved
                            // translation plus the finger's travel since the down.
                            if (mode == Mode.DRAG) {
                                translateX = event.getX() - dragStartX;
                                translateY = event.getY() - dragStartY;
                            }
                            break;
                        case MotionEvent.ACTION_UP: {
                            pointerCount--;

                            // Horizontal swipe distance
                            upX = event.getX();
                            // Positive deltaX means a rightward swipe. For example a down at 300
                            // and an up at 150 give −150, past the 100-pixel threshold, so the
                            // next camera in the list opens.
                            float deltaX = upX - downX;
                            // Reset mode to None
                            mode = Mode.NONE;

                            // A swipe only changes camera in single-camera view, when not zoomed
                            // (scale exactly 1), with swipes allowed and the pointer tally back at
                            // 0; anything else falls through to the tap test.
                            if (VideoPlayerActivity.oneCamera && Math.abs(deltaX) > 100 && swipeEnabled && scale == 1f &&
                                    mode == Mode.NONE && pointerCount == 0) {
                                VideoPlayerActivity.touche = true;
                                // Rightward opens the previous camera and leftward the next, each
                                // only while that index stays within myCamerasList; at either end
                                // the swipe does nothing, and because of the else it never counts
                                // as a tap.
                                if (upX > downX) {
                                    if (VideoPlayerActivity.indexSelectedCameraInList - 1 >= 0) {
                                        VideoPlayerActivity.openNewLive(VideoPlayerActivity.indexSelectedCameraInList - 1, "toRight", VideoPlayerActivity.clickedLayout, VideoPlayerActivity.clickedCameraSelected);
                                    }
                                } else {
                                    if (VideoPlayerActivity.indexSelectedCameraInList + 1 < VideoPlayerActivity.myCamerasList.size()) {
                                        VideoPlayerActivity.openNewLive(VideoPlayerActivity.indexSelectedCameraInList + 1, "toLeft", VideoPlayerActivity.clickedLayout, VideoPlayerActivity.clickedCameraSelected);
                                    }
                                }

                            }

                            else if (System.currentTimeMillis() - lastTapTime < tapTimeout && context instanceof VideoPlayerActivity) {
                                // Reached when the finger lifted less than tapTimeout after its
                                // down and the context is VideoPlayerActivity, so the release
                                // counts as a tap that selects this tile. For example a down at
                                // 1000 ms and an up at 1150 ms give 150 < 200, while a 300 ms
                                // press is ignored.
                                VideoPlayerActivity.touche = true;
                                // Each entry is compared with this layout by reference; the
                                // matching one becomes the selected camera and every other entry
                                // with a camera id gets the normal border, so only one tile stays
                                // highlighted.
                                for (int i = 0; i < VideoPlayerActivity.selectedCameraArray.size(); i++) {
                                    if (VideoPlayerActivity.selectedCameraArray.get(i).getCameraId() != null && view == VideoPlayerActivity.selectedCameraArray.get(i).getCameraLayout()) {
                                        VideoPlayerActivity.touche = true;
                                        // Collapses the bottom sheet, then copies the tapped
                                        // entry's fields so later activity code acts on this
                                        // camera.
                                        VideoPlayerActivity.behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                                        Log.e("ZoomLayout", "selectedcamselectedcam");
                                        Log.e("ZoomLayout", "getCameraLayout==" + VideoPlayerActivity.selectedCameraArray.get(i).getCameraLayout());
                                        Log.e("ZoomLayout", "getName()==" + VideoPlayerActivity.selectedCameraArray.get(i).getName());
                                        // indexSelectedCameraInList must be set before it indexes
                                        // myCamerasList for alarm mode, PTZ flag and status below;
                                        // moving this assignment later would read another camera's
                                        // data.
                                        VideoPlayerActivity.indexSelectedCameraInList = VideoPlayerActivity.selectedCameraArray.get(i).getCameraIndex();
                                        VideoPlayerActivity.nameCamera.setText(VideoPlayerActivity.selectedCameraArray.get(i).getName());
                                        VideoPlayerActivity.clickedLayout = VideoPlayerActivity.selectedCameraArray.get(i).getCameraLayout();
                                        VideoPlayerActivity.clickedParentLayout = VideoPlayerActivity.selectedCameraArray.get(i).getParentLayout();
                                        VideoPlayerActivity.clickedTexture = VideoPlayerActivity.selectedCameraArray.get(i).getCameraTexture();
                                        VideoPlayerActivity.clickedCameraId = VideoPlayerActivity.selectedCameraArray.get(i).getCameraId();
                                        VideoPlayerActivity.clickedSessionPlayId = VideoPlayerActivity.selectedCameraArray.get(i).getCameraSessionPlayId();
                                        VideoPlayerActivity.clickedServerIp = VideoPlayerActivity.selectedCameraArray.get(i).getCameraServerIp();
                                        VideoPlayerActivity.clickedIndexLive = VideoPlayerActivity.selectedCameraArray.get(i).getCameraIndexLive();
                                        VideoPlayerActivity.clickedAddBtn = VideoPlayerActivity.selectedCameraArray.get(i).getCameraAddBtn();
                                        VideoPlayerActivity.clickedText = VideoPlayerActivity.selectedCameraArray.get(i).getCameraText();
                                        VideoPlayerActivity.clickedCameraSelected = VideoPlayerActivity.selectedCameraArray.get(i);
                                        // Highlights the tapped tile through its parent layout's
                                        // border.
                                        VideoPlayerActivity.clickedParentLayout.setBackgroundResource(R.drawable.video_border);

                                        // Read once per tap; both PTZ branches below test it for
                                        // "0".
                                        alarmMode = VideoPlayerActivity.myCamerasList.get(VideoPlayerActivity.indexSelectedCameraInList).getCameraAlarmMode();
                                        Log.e("ZoomLayout", "ZoomclickedIndexLive" + VideoPlayerActivity.clickedIndexLive);

                                        // Cameras whose PTZ flag is "1" get their controls set by
                                        // orientation and longClicked; any other value takes the
                                        // else branch that hides the PTZ panel, Interphonie and
                                        // myPTZFab and dims muet and micro.
                                        if (VideoPlayerActivity.myCamerasList.get(VideoPlayerActivity.indexSelectedCameraInList).getCameraPTZEnable().equalsIgnoreCase("1")) {
                                            // Portrait: unless longClicked is set, the PTZ control
                                            // panel replaces myPTZFab, Interphonie is hidden, and
                                            // a running recording is stopped first.
                                            if (VideoPlayerActivity.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                                                if (VideoPlayerActivity.longClicked == false) {
                                                    Log.e("ZoomLayout", "LongCliked");

                                                    VideoPlayerActivity.ptz_controlLayout.setVisibility(VISIBLE);
                                                    VideoPlayerActivity.myPTZFab.setVisibility(GONE);

                                                    VideoPlayerActivity.Interphonie.setVisibility(GONE);
                                                    if (VideoPlayerActivity.is_record_on) {
                                                        Log.e("ZoomLayout", "is_record_on" + VideoPlayerActivity.is_record_on);
                                                        VideoPlayerActivity.stopVideoRecording();
                                                    }
                                                    // The home and four move buttons are dimmed to half
                                                    // alpha and made unclickable when this live slot has
                                                    // PTZ off; otherwise both is_hd branches enable them
                                                    // at full alpha.
                                                    if (VideoPlayerActivity.is_ptz_cam_enabled[VideoPlayerActivity.clickedIndexLive] == false) {
                                                        Log.e("ZoomLayout", "clickedIndexLive" + VideoPlayerActivity.is_ptz_cam_enabled[VideoPlayerActivity.clickedIndexLive]);
                                                        VideoPlayerActivity.home.setEnabled(false);
                                                        VideoPlayerActivity.home.setAlpha(0.5f);
                                                        VideoPlayerActivity.home.setClickable(false);
                                                        VideoPlayerActivity.move_left.setEnabled(false);
                                                        VideoPlayerActivity.move_left.setAlpha(0.5f);
                                                        VideoPlayerActivity.move_left.setClickable(false);
                                                        VideoPlayerActivity.move_up.setEnabled(false);
                                                        VideoPlayerActivity.move_up.setAlpha(0.5f);
                                                        VideoPlayerActivity.move_up.setClickable(false);
                                                        VideoPlayerActivity.move_right.setEnabled(false);
                                                        VideoPlayerActivity.move_right.setAlpha(0.5f);
                                                        VideoPlayerActivity.move_right.setClickable(false);
                                                        VideoPlayerActivity.move_down.setEnabled(false);
                                                        VideoPlayerActivity.move_down.setAlpha(0.5f);
                                                        VideoPlayerActivity.move_down.setClickable(false);

                                                    } else {
                                                        Log.e("ZoomLayout", "else_clicked_Index_Live" + VideoPlayerActivity.is_ptz_cam_enabled[VideoPlayerActivity.clickedIndexLive]);

                                                        if (VideoPlayerActivity.is_hd[VideoPlayerActivity.clickedIndexLive]) {
                                                            VideoPlayerActivity.home.setEnabled(true);
                                                            VideoPlayerActivity.home.setAlpha(1f);
                                                            VideoPlayerActivity.home.setClickable(true);
                                                            VideoPlayerActivity.move_left.setEnabled(true);
                                                            VideoPlayerActivity.move_left.setAlpha(1f);
                                                            VideoPlayerActivity.move_left.setClickable(true);
                                                            VideoPlayerActivity.move_up.setEnabled(true);
                                                            VideoPlayerActivity.move_up.setAlpha(1f);
                                                            VideoPlayerActivity.move_up.setClickable(true);
                                                            VideoPlayerActivity.move_right.setEnabled(true);
                                                            VideoPlayerActivity.move_right.setAlpha(1f);
                                                            VideoPlayerActivity.move_right.setClickable(true);
                                                            VideoPlayerActivity.move_down.setEnabled(true);
                                                            VideoPlayerActivity.move_down.setAlpha(1f);
                                                            VideoPlayerActivity.move_down.setClickable(true);
                                                        } else {
                                                            VideoPlayerActivity.home.setEnabled(true);
                                                            VideoPlayerActivity.home.setAlpha(1f);
                                                            VideoPlayerActivity.home.setClickable(true);
                                                            VideoPlayerActivity.move_left.setEnabled(true);
                                                            VideoPlayerActivity.move_left.setAlpha(1f);
                                                            VideoPlayerActivity.move_left.setClickable(true);
                                                            VideoPlayerActivity.move_up.setEnabled(true);
                                                            VideoPlayerActivity.move_up.setAlpha(1f);
                                                            VideoPlayerActivity.move_up.setClickable(true);
                                                            VideoPlayerActivity.move_right.setEnabled(true);
                                                            VideoPlayerActivity.move_right.setAlpha(1f);
                                                            VideoPlayerActivity.move_right.setClickable(true);
                                                            VideoPlayerActivity.move_down.setEnabled(true);
                                                            VideoPlayerActivity.move_down.setAlpha(1f);
                                                            VideoPlayerActivity.move_down.setClickable(true);
                                                        }
                                                    }
                                                    
                                                    Log.e("ZoomLayout", "Zoom_alarm_mode" + alarmMode);
                                                    // A second check on alarm mode "0": the buttons end
                                                    // dimmed only when the live slot also has PTZ off,
                                                    // the same result as the test above.
                                                    if (alarmMode.equalsIgnoreCase("0")) {
                                                        if (VideoPlayerActivity.is_ptz_cam_enabled[VideoPlayerActivity.clickedIndexLive] == false) {
                                                            Log.e("ZoomLayout", "in_zoom" + alarmMode);
                                                            VideoPlayerActivity.home.setEnabled(false);
                                                            VideoPlayerActivity.home.setAlpha(0.5f);
                                                            VideoPlayerActivity.home.setClickable(false);
                                                            VideoPlayerActivity.move_left.setEnabled(false);
                                                            VideoPlayerActivity.move_left.setAlpha(0.5f);
                                                            VideoPlayerActivity.move_left.setClickable(false);
                                                            VideoPlayerActivity.move_up.setEnabled(false);
                                                            VideoPlayerActivity.move_up.setAlpha(0.5f);
                                                            VideoPlayerActivity.move_up.setClickable(false);
                                                            VideoPlayerActivity.move_right.setEnabled(false);
                                                            VideoPlayerActivity.move_right.setAlpha(0.5f);
                                                            VideoPlayerActivity.move_right.setClickable(false);
                                                            VideoPlayerActivity.move_down.setEnabled(false);
                                                            VideoPlayerActivity.move_down.setAlpha(0.5f);
                                                            VideoPlayerActivity.move_down.setClickable(false);

                                                        }
                                                    }

                                                }

                                                else {
                                                    // With longClicked set, only the micro icon changes;
                                                    // panel and button states stay as they were.
                                                    VideoPlayerActivity.micro.setImageResource(R.drawable.micro_active_pink);

                                                }
                                            } 
                                            else {
                                                // Landscape: myPTZFab stays visible and, if
                                                // showingFirst is set, gets the gray tint and green
                                                // PTZ icon; the direction buttons then follow the
                                                // same PTZ-off rule as in portrait.
                                                if (VideoPlayerActivity.showingFirst) {
                                                    VideoPlayerActivity.myPTZFab.setBackgroundTintList(getResources().getColorStateList(R.color.grayP24));
                                                    VideoPlayerActivity.myPTZFab.setImageDrawable(getResources().getDrawable(R.drawable.icon_ptz_new_green));
                                                }

                                                if (VideoPlayerActivity.is_ptz_cam_enabled[VideoPlayerActivity.clickedIndexLive] == false) {
                                                    VideoPlayerActivity.home.setEnabled(false);
                                                    VideoPlayerActivity.home.setAlpha(0.5f);
                                                    VideoPlayerActivity.home.setClickable(false);
                                                    VideoPlayerActivity.move_left.setEnabled(false);
                                                    VideoPlayerActivity.move_left.setAlpha(0.5f);
                                                    VideoPlayerActivity.move_left.setClickable(false);
                                                    VideoPlayerActivity.move_up.setEnabled(false);
                                                    VideoPlayerActivity.move_up.setAlpha(0.5f);
                                                    VideoPlayerActivity.move_up.setClickable(false);
                                                    VideoPlayerActivity.move_right.setEnabled(false);
                                                    VideoPlayerActivity.move_right.setAlpha(0.5f);
                                                    VideoPlayerActivity.move_right.setClickable(false);
                                                    VideoPlayerActivity.move_down.setEnabled(false);
                                                    VideoPlayerActivity.move_down.setAlpha(0.5f);
                                                    VideoPlayerActivity.move_down.setClickable(false);

                                                } 
                                                else {
                                                    if (VideoPlayerActivity.is_hd[VideoPlayerActivity.clickedIndexLive]) {
                                                        VideoPlayerActivity.home.setEnabled(true);
                                                        VideoPlayerActivity.home.setAlpha(1f);
                                                        VideoPlayerActivity.home.setClickable(true);
                                                        VideoPlayerActivity.move_left.setEnabled(true);
                                                        VideoPlayerActivity.move_left.setAlpha(1f);
                                                        VideoPlayerActivity.move_left.setClickable(true);
                                                        VideoPlayerActivity.move_up.setEnabled(true);
                                                        VideoPlayerActivity.move_up.setAlpha(1f);
                                                        VideoPlayerActivity.move_up.setClickable(true);
                                                        VideoPlayerActivity.move_right.setEnabled(true);
                                                        VideoPlayerActivity.move_right.setAlpha(1f);
                                                        VideoPlayerActivity.move_right.setClickable(true);
                                                        VideoPlayerActivity.move_down.setEnabled(true);
                                                        VideoPlayerActivity.move_down.setAlpha(1f);
                                                        VideoPlayerActivity.move_down.setClickable(true);
                                                    }
                                                    else {
                                                        VideoPlayerActivity.home.setEnabled(true);
                                                        VideoPlayerActivity.home.setAlpha(1f);
                                                        VideoPlayerActivity.home.setClickable(true);
                                                        VideoPlayerActivity.move_left.setEnabled(true);
                                                        VideoPlayerActivity.move_left.setAlpha(1f);
                                                        VideoPlayerActivity.move_left.setClickable(true);
                                                        VideoPlayerActivity.move_up.setEnabled(true);
                                                        VideoPlayerActivity.move_up.setAlpha(1f);
                                                        VideoPlayerActivity.move_up.setClickable(true);
                                                        VideoPlayerActivity.move_right.setEnabled(true);
                                                        VideoPlayerActivity.move_right.setAlpha(1f);
                                                        VideoPlayerActivity.move_right.setClickable(true);
                                                        VideoPlayerActivity.move_down.setEnabled(true);
                                                        VideoPlayerActivity.move_down.setAlpha(1f);
                                                        VideoPlayerActivity.move_down.setClickable(true);
                                                    }
                                                }
                                                // Repeats the alarm-mode "0" check of the portrait
                                                // branch, with the same outcome.
                                                if (alarmMode.equalsIgnoreCase("0")) {
                                                    if (VideoPlayerActivity.is_ptz_cam_enabled[VideoPlayerActivity.clickedIndexLive] == false) {
                                                        VideoPlayerActivity.home.setEnabled(false);
                                                        VideoPlayerActivity.home.setAlpha(0.5f);
                                                        VideoPlayerActivity.home.setClickable(false);
                                                        VideoPlayerActivity.move_left.setEnabled(false);
                                                        VideoPlayerActivity.move_left.setAlpha(0.5f);
                                                        VideoPlayerActivity.move_left.setClickable(false);
                                                        VideoPlayerActivity.move_up.setEnabled(false);
                                                        VideoPlayerActivity.move_up.setAlpha(0.5f);
                                                        VideoPlayerActivity.move_up.setClickable(false);
                                                        VideoPlayerActivity.move_right.setEnabled(false);
                                                        VideoPlayerActivity.move_right.setAlpha(0.5f);
                                                        VideoPlayerActivity.move_right.setClickable(false);
                                                        VideoPlayerActivity.move_down.setEnabled(false);
                                                        VideoPlayerActivity.move_down.setAlpha(0.5f);
                                                        VideoPlayerActivity.move_down.setClickable(false);

                                                    }
                                                }
                                                // The PTZ panel is hidden unless is_ptz_disabled is
                                                // set, and myPTZFab is shown in its place.
                                                if (!VideoPlayerActivity.is_ptz_disabled) {
                                                    VideoPlayerActivity.ptz_controlLayout.setVisibility(INVISIBLE);
                                                }
                                                VideoPlayerActivity.myPTZFab.setVisibility(VISIBLE);
                                            }
                                            // Both orientation branches end with muet and micro
                                            // enabled for a PTZ camera; the status check below may
                                            // dim them again.
                                            VideoPlayerActivity.muet.setEnabled(true);
                                            VideoPlayerActivity.muet.setAlpha(1f);
                                            VideoPlayerActivity.muet.setClickable(true);
                                            VideoPlayerActivity.micro.setEnabled(true);
                                            VideoPlayerActivity.micro.setAlpha(1f);
                                            VideoPlayerActivity.micro.setClickable(true);

                                        } 
                                        else {

                                            // Non-PTZ camera: all PTZ and Interphonie controls
                                            // disappear and muet and micro are dimmed and
                                            // unclickable.
                                            VideoPlayerActivity.ptz_controlLayout.setVisibility(INVISIBLE);

                                            VideoPlayerActivity.Interphonie.setVisibility(GONE);
                                            VideoPlayerActivity.myPTZFab.setVisibility(GONE);
                                            VideoPlayerActivity.muet.setEnabled(false);
                                            VideoPlayerActivity.muet.setAlpha(0.5f);
                                            VideoPlayerActivity.muet.setClickable(false);
                                            VideoPlayerActivity.micro.setEnabled(false);
                                            VideoPlayerActivity.micro.setAlpha(0.5f);
                                            VideoPlayerActivity.micro.setClickable(false);
                                        }

                                        // Runs after the PTZ block and overrides parts of it.
                                        // Status "0" re-enables the direction buttons and dims
                                        // muet, micro, recordVideo and zoomVideo; any other status
                                        // enables recordVideo and zoomVideo and dims muet and
                                        // micro only for PTZ flag "0". For example a PTZ camera
                                        // with status "0" ends with muet dimmed although the PTZ
                                        // block had enabled it.
                                        if (VideoPlayerActivity.myCamerasList.get(VideoPlayerActivity.indexSelectedCameraInList).getCameraStatus().equalsIgnoreCase("0")) {
                                            Log.e("ZoomLayout", "deconnected_clickedIndexLive" + VideoPlayerActivity.is_ptz_cam_enabled[VideoPlayerActivity.clickedIndexLive]);

                                            VideoPlayerActivity.home.setEnabled(true);
                                            VideoPlayerActivity.home.setAlpha(1f);
                                            VideoPlayerActivity.home.setClickable(true);
                                            VideoPlayerActivity.move_left.setEnabled(true);
                                            VideoPlayerActivity.move_left.setAlpha(1f);
                                            VideoPlayerActivity.move_left.setClickable(true);
                                            VideoPlayerActivity.move_up.setEnabled(true);
                                            VideoPlayerActivity.move_up.setAlpha(1f);
                                            VideoPlayerActivity.move_up.setClickable(true);
                                            VideoPlayerActivity.move_right.setEnabled(true);
                                            VideoPlayerActivity.move_right.setAlpha(1f);
                                            VideoPlayerActivity.move_right.setClickable(true);
                                            VideoPlayerActivity.move_down.setEnabled(true);
                                            VideoPlayerActivity.move_down.setAlpha(1f);
                                            VideoPlayerActivity.move_down.setClickable(true);
                                            VideoPlayerActivity.muet.setEnabled(false);
                                            VideoPlayerActivity.muet.setAlpha(0.5f);
                                            VideoPlayerActivity.muet.setClickable(false);
                                            VideoPlayerActivity.micro.setEnabled(false);
                                            VideoPlayerActivity.micro.setAlpha(0.5f);
                                            VideoPlayerActivity.micro.setClickable(false);
                                            VideoPlayerActivity.recordVideo.setEnabled(false);
                                            VideoPlayerActivity.recordVideo.setAlpha(0.5f);
                                            VideoPlayerActivity.recordVideo.setClickable(false);
                                            VideoPlayerActivity.zoomVideo.setEnabled(false);
                                            VideoPlayerActivity.zoomVideo.setAlpha(0.5f);
                                            VideoPlayerActivity.zoomVideo.setClickable(false);
                                        }

                                        else {
                                            Log.e("ZoomLayout", "Ontouch");
                                            Log.e("ZoomLayout", "connected_clickedIndexLive" + VideoPlayerActivity.is_ptz_cam_enabled[VideoPlayerActivity.clickedIndexLive]);
                                            VideoPlayerActivity.recordVideo.setEnabled(true);
                                            VideoPlayerActivity.recordVideo.setAlpha(1f);
                                            VideoPlayerActivity.recordVideo.setClickable(true);
                                            VideoPlayerActivity.zoomVideo.setEnabled(true);
                                            VideoPlayerActivity.zoomVideo.setAlpha(1f);
                                            VideoPlayerActivity.zoomVideo.setClickable(true);

                                            // A connected camera with PTZ flag "0" loses muet and
                                            // micro, matching the non-PTZ branch above.
                                            if (VideoPlayerActivity.myCamerasList.get(VideoPlayerActivity.indexSelectedCameraInList).getCameraPTZEnable().equalsIgnoreCase("0")) {
                                                Log.e("ZoomLayout", "ontouchNot_ptz");
                                                VideoPlayerActivity.muet.setEnabled(false);
                                                VideoPlayerActivity.muet.setAlpha(0.5f);
                                                VideoPlayerActivity.muet.setClickable(false);
                                                VideoPlayerActivity.micro.setEnabled(false);
                                                VideoPlayerActivity.micro.setAlpha(0.5f);
                                                VideoPlayerActivity.micro.setClickable(false);
                                            }
                                        }

                                        // Every other slot with an acDisplay object has its audio
                                        // deactivated and is marked paused; the clicked slot is
                                        // skipped, so its own state decides the muet icon below.
                                        for (int k = 0; k < VideoPlayerActivity.acDisplay.length; k++) {
                                            if (k != VideoPlayerActivity.clickedIndexLive) {
                                                if (VideoPlayerActivity.acDisplay[k] != null) {
                                                    VideoPlayerActivity.acDisplay[k].DeactivateAudioFromCamera();
                                                    VideoPlayerActivity.isAudioPaused[k] = true;
                                                    VideoPlayerActivity.muet.setImageResource(R.drawable.son_off);
                                                }
                                            }
                                        }

                                        // The icon shows sound on only when the selected slot has
                                        // an acDisplay object and is not paused; a negative
                                        // clickedIndexLive is caught before the array access.
                                        if(VideoPlayerActivity.clickedIndexLive>=0 && VideoPlayerActivity.acDisplay[VideoPlayerActivity.clickedIndexLive] != null
                                                && !VideoPlayerActivity.isAudioPaused[VideoPlayerActivity.clickedIndexLive]){
                                            VideoPlayerActivity.muet.setImageResource(R.drawable.son_on);
                                        }
                                        else{
                                            Log.e("ZoomLayout", "audio_on");
                                            VideoPlayerActivity.muet.setImageResource(R.drawable.son_off);
                                        }



                                        // Resets the micro icon and calls stopVideoRecording on
                                        // every selection, whether or not is_record_on is set; the
                                        // flag is only logged here.
                                        VideoPlayerActivity.micro.setImageResource(R.drawable.micro2);
                                        Log.e("ZoomLayout", "is_record_on" + VideoPlayerActivity.is_record_on);
                                        VideoPlayerActivity.stopVideoRecording();

                                    } else {
                                        // Non-matching entries with a camera id lose the
                                        // highlight; entries without an id are left untouched.
                                        if (VideoPlayerActivity.selectedCameraArray.get(i).getCameraId() != null) {
                                            VideoPlayerActivity.selectedCameraArray.get(i).getParentLayout().setBackgroundResource(R.drawable.normal_video_border);

                                        }
                                    }
                                }
                                // Double tap: the second down of this sequence came less than 250
                                // ms after the first. For example downs at 0 and 180 ms give 180 <
                                // 250 and open the multi-screen switch; a second down at 300 ms
                                // does not, and the next down restarts the count. Only checked
                                // inside the tap branch, so the second release must itself be a
                                // quick tap.
                                if (tapCount == 2 && (lastTapTime - firstTapTime) < 250) {
                                    if (VideoPlayerActivity.oneCamera) {
                                        VideoPlayerActivity.openMultiScreen((ZoomLayout) view, true);
                                    } else {
                                        VideoPlayerActivity.openMultiScreen((ZoomLayout) view, false);
                                    }
                                    // Cleared so a third quick tap cannot pair with the second.
                                    tapCount = 0;
                                }
                            }
                        // Saves the pan reached by this gesture as the base for the next drag;
                        // runs on every final up, after the swipe and tap handling.
                        lastTranslateX = translateX;
                        lastTranslateY = translateY;
                        break;
                    }
                    }
                    // Every event reaches the scale detector, including the downs and ups it needs
                    // to track spans; onScale fires from inside this call, so scale and
                    // translation are already updated when the check below runs.
                    scaleGestureDetector.onTouchEvent(event);
                    // Zoom and pan are only drawn in single-camera view on a video tile, during a
                    // drag or while a second pointer is down; disallowing intercept keeps a
                    // scrolling parent from taking over mid-gesture. In grid view onScale still
                    // changes the fields but nothing is applied to the child.
                    if (VideoPlayerActivity.oneCamera && child() instanceof TextureView && ((mode == Mode.DRAG && scale >= 1) || mode == Mode.ZOOM)) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        applyPinchZoom(view);
                    }
                }
                // Returning false lets View.onTouchEvent run too, which detects the long press for
                // the listener above; because setOnLongClickListener makes the view
                // long-clickable, that method claims the gesture, so MOVE and UP keep arriving
                // here.
                return false;
            }
        });
    }

    /**
     * Multiplies scale by the detector's factor, clamps it to the range 1 to 4, and shifts the
     * translation so the point under the fingers stays put. A factor whose sign differs from the
     * last accepted one is dropped and clears lastScaleFactor, so the next factor is accepted.
     * Example: scale 3.5 and factor 1.2 give 4.2, clamped to 4, so scaleRatio is 4 / 3.5 ≈ 1.14.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        float scaleFactor = detector.getScaleFactor();

        if (lastScaleFactor == 0 || (Math.signum(scaleFactor) == Math.signum(lastScaleFactor))) {
            float previousScale = scale;
            scale *= scaleFactor;
            // At either limit of the clamp scaleRatio becomes 1, so the translation below stays
            // unchanged.
            scale = Math.max(1.0f, Math.min(scale, 4.0f));
            lastScaleFactor = scaleFactor;

            // Calculate the change in scale as a ratio of the new to old scale
            float scaleRatio = scale / previousScale;

            // Get the current focus position
            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();

            // Adjust the translation to keep the focus point fixed
            translateX += (translateX - focusX) * (scaleRatio - 1);
            // With pivot 0 a content point sits at translate + content × scale, so keeping the
            // focus f fixed needs t' = f − (f − t) × ratio, which is this update for both axes.
            // For example t = 0, f = 500 and ratio 1.5 give t' = −250, and the content that was
            // under x = 500 stays there.
            translateY += (translateY - focusY) * (scaleRatio - 1);
        } else {
            // Skips this step; the next call then sees 0 and is accepted.
            lastScaleFactor = 0;
        }

        return true;
    }

    /**
     * Returning true is what makes the detector go on delivering onScale for this gesture.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    /**
     * Nothing to finish: the touch listener applies the transform on each event.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /**
     * Writes scale and translation onto the child with the pivot at its top-left corner, which
     * both the focus math in onScale and the clamp in applyPinchZoom rely on; swipeEnabled is set
     * back to true at the end.
     */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public void applyScaleAndTranslation(View view) {
        // Apply transformation to the view
        this.child().setScaleX(scale);
        this.child().setScaleY(scale);
        this.child().setPivotX(0);
        this.child().setPivotY(0);
        Log.e("ZoomLayout", " onScaleEnd dx==" + translateX);
        Log.e("ZoomLayout", " onScaleEnd dy==" + translateY);
        this.child().setTranslationX(translateX);
        this.child().setTranslationY(translateY);
        swipeEnabled = true;
    }

    /**
     * Clamps the translation so the zoomed child still covers the layout, then applies it. With
     * pivot 0 the child spans from t to t + width × scale, so t must lie between −width × (scale −
     * 1) and 0; for example width 1000 and scale 2 allow −1000 to 0. At scale 1 the range
     * collapses and the translation becomes 0.
     */
    public void applyPinchZoom( View view){
            swipeEnabled = false;
            float maxTranslateX = view.getWidth() * (scale - 1);
            float maxTranslateY = view.getHeight() * (scale - 1);

            translateX = Math.min(Math.max(translateX, -maxTranslateX), 0); // Limit the translation between -max and 0
            translateY = Math.min(Math.max(translateY, -maxTranslateY), 0);
            Log.e("ZoomLayout", "Width: " + view.getWidth() + ", scale " + scale + ", dx " + translateX + ", max " + maxTranslateX);

            applyScaleAndTranslation(view);
    }
    
    /**
     * Resets the child's scale, pivot and translation properties to identity without touching the
     * scale or translation fields; zoomOut clears those itself.
     */
    public void cancelPinchZoom( View view){
        // Reset the view to its original position and scale
        this.child().setScaleX(1);
        this.child().setScaleY(1);
        this.child().setPivotX(0);
        this.child().setPivotY(0);
        this.child().setTranslationX(0);
        this.child().setTranslationY(0);
    }

    /**
     * Raises the zoom by 0.2 while scale is below 4, so 1.0 becomes 1.2, shown as an animation
     * about the child's center that stays applied through fillAfter. This path sets no
     * scaleX/scaleY property and no translation, unlike the pinch path.
     */
    public void zoomIn(){
        if(this.scale < 4)
        {
            ScaleAnimation scaleAnimation = new ScaleAnimation(
                    scale, scale + 0.2f, scale, scale + 0.2f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

            // Raised only after the animation is built from the old value, so the animation runs
            // from the old scale to the new one.
            this.scale+=0.2f;

            scaleAnimation.setInterpolator(new DecelerateInterpolator());
            scaleAnimation.setDuration(animDuration);

            scaleAnimation.setStartOffset(startOffset);
            scaleAnimation.setFillAfter(true);
            this.child().startAnimation(scaleAnimation);

            Log.e("ZoomLayout", "zoomOut, scale = " + scale);
            Log.e("ZoomLayout", "zoomOut, lastScaleFactor = " + lastScaleFactor);
        }
    }

    /**
     * Only acts when zoomed: clears the property transform, zeroes every translation field and
     * starts a 1-to-1 animation with fillAfter, which replaces any animation zoomIn left on the
     * child so that enlargement disappears too.
     */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public void zoomOut(){
        if(this.scale > 1){
            cancelPinchZoom(this);
            // lastTranslate is zeroed as well so the next drag does not resume an old pan.
            translateX = translateY = lastTranslateX = lastTranslateY = 0.0f;

            this.scale = 1;
            ScaleAnimation scaleAnimation = new ScaleAnimation(
                    scale, scale, scale, scale,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

            scaleAnimation.setInterpolator(new DecelerateInterpolator());
            scaleAnimation.setDuration(animDuration);

            scaleAnimation.setStartOffset(startOffset);
            scaleAnimation.setFillAfter(true);
            this.child().startAnimation(scaleAnimation);

            Log.e("ZoomLayout", "zoomOut, scale = " + scale);
            Log.e("ZoomLayout", "zoomOut, lastScaleFactor = " + lastScaleFactor);
        }
    }

    /**
     * Lets other code block or allow the swipe-to-change-camera check; applyScaleAndTranslation
     * later sets it to true again.
     */
    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /**
     * The tile view that every transform targets; getChildAt returns null for an empty layout, and
     * the touch listener's instanceof checks then fail.
     */
    public View child(){
        return this.getChildAt(0);
    }

    /**
     * Casts the given view's parent to View; the cast throws when that parent is not a View, as
     * for the root of a window.
     */
    public View parent(View view) {
        return (View) view.getParent();
    }

    /**
     * The touch listener sets DRAG on a down while zoomed, ZOOM when a second pointer lands, and
     * NONE when a pointer lifts or the gesture ends.
     */
    public enum Mode {
        NONE,
        DRAG,
        ZOOM,
        SWIPE
    }
    /**
     * Claims down, confirmed single-tap and double-tap callbacks by returning true, logging the
     * double-tap point; onDown must return true for a GestureDetector to go on reporting the later
     * tap callbacks.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.d("Double Tap", "Tapped at: (" + e.getX() + "," + e.getY() + ")");
            return true;
        }
    }
}
