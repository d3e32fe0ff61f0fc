/*
 * Callback for taps and long presses on a drawer row, given the view and its position.
 */
package com.taltatix.eclients.interfaces;

import android.view.View;

public interface DrawerClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
