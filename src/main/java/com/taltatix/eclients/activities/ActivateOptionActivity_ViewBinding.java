/*
 * Binds the tv_1 TextView into ActivateOptionActivity.textview1 and clears it on unbind. A second
 * unbind throws because target is already null.
 */
package com.taltatix.eclients.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltatix.eclients.R;

public class ActivateOptionActivity_ViewBinding implements Unbinder {
  private ActivateOptionActivity target;

  @UiThread
  public ActivateOptionActivity_ViewBinding(ActivateOptionActivity target) {
    // Searches the whole window's decor view for the id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivateOptionActivity_ViewBinding(ActivateOptionActivity target, View source) {
    this.target = target;

    // Throws when no view has the id tv_1 or that view is not a TextView, and the quoted text
    // names the field in the error.
    target.textview1 = Utils.findRequiredViewAsType(source, R.id.tv_1, "field 'textview1'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivateOptionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textview1 = null;
  }
}
