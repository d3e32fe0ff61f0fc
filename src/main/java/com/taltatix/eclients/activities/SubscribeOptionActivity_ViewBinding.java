/*
 * Looks up the two TextView fields of SubscribeOptionActivity by id when onCreate binds it,
 * failing when a view is missing or of another type, and sets them back to null on unbind.
 */
package com.taltatix.eclients.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltatix.eclients.R;

public class SubscribeOptionActivity_ViewBinding implements Unbinder {
  private SubscribeOptionActivity target;

  @UiThread
  public SubscribeOptionActivity_ViewBinding(SubscribeOptionActivity target) {
    // Searches the window's decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubscribeOptionActivity_ViewBinding(SubscribeOptionActivity target, View source) {
    this.target = target;

    target.textview1 = Utils.findRequiredViewAsType(source, R.id.tv_1, "field 'textview1'", TextView.class);
    target.textview2 = Utils.findRequiredViewAsType(source, R.id.tv_2, "field 'textview2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubscribeOptionActivity target = this.target;
    // unbind may run only once; a second call throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textview1 = null;
    target.textview2 = null;
  }
}
