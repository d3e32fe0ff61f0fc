/*
 * Fills and clears the three @BindView TextView fields of AcceptPushActivity. The constructor
 * looks up each id under the given root view and assigns it. unbind nulls the same fields, and a
 * second call throws IllegalStateException because target is already null.
 */
package com.taltatix.eclients.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltatix.eclients.R;

public class AcceptPushActivity_ViewBinding implements Unbinder {
  private AcceptPushActivity target;

  @UiThread
  public AcceptPushActivity_ViewBinding(AcceptPushActivity target) {
    // Uses the window's decor view as the root, so the ids are searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AcceptPushActivity_ViewBinding(AcceptPushActivity target, View source) {
    this.target = target;

    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.addendum = Utils.findRequiredViewAsType(source, R.id.addendum, "field 'addendum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AcceptPushActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subtitle = null;
    target.description = null;
    target.addendum = null;
  }
}
