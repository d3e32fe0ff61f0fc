/*
 * Returning true for each event means the view's own onTouchEvent never runs.
 */
package com.valdatix.camera.view;

import android.view.MotionEvent;
import android.view.View;

class ZoomLayoutTouchListener implements View.OnTouchListener {
    // Consumes every touch event
    @Override
    public boolean onTouch(View v, MotionEvent event) {
       return true;
    }
}
