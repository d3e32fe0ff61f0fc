/*
 * Callback reporting which drawer item was chosen, with its view and position.
 */
package com.taltatix.eclients.interfaces;

import android.view.View;

public interface FragmentDrawerListener {
    void onDrawerItemSelected(View view, int position);
}
