/*
 * Turns taps and long presses on RecyclerView rows into DrawerClickListener calls, passing the
 * touched child view and its position. A GestureDetector tells the two gestures apart.
 */
package com.taltatix.eclients.listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.taltatix.eclients.interfaces.DrawerClickListener;

public class RecyclerTouchListener  implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private DrawerClickListener drawerListener;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final DrawerClickListener drawerListener) {
        this.drawerListener = drawerListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            // Returning true makes the detector report the finger-up of a tap, which
            // onInterceptTouchEvent then turns into onClick.
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            // The detector reports long presses itself, so this looks up the row under the press
            // position.
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && drawerListener != null) {
                    drawerListener.onLongClick(child, recyclerView.getChildPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        View child = rv.findChildViewUnder(e.getX(), e.getY());

        // Because of the short-circuit order of these checks, the detector only sees events that
        // land on a row while a listener is set.
        if (child != null && drawerListener != null && gestureDetector.onTouchEvent(e)) {
            drawerListener.onClick(child,rv.getChildPosition(child));
        }
        // Never intercepting keeps scrolling and the rows' own touch handling working.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
