/*
 * Assigns the seven @BindView fields of AddCameraPeripheralActivity from a root view and clears
 * them again. unbind nulls the same seven fields and throws IllegalStateException once the
 * bindings are already cleared.
 */
package com.taltatix.eclients.activities;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltatix.eclients.R;

public class AddCameraPeripheralActivity_ViewBinding implements Unbinder {
  private AddCameraPeripheralActivity target;

  @UiThread
  public AddCameraPeripheralActivity_ViewBinding(AddCameraPeripheralActivity target) {
    // Uses the window's decor view as the root, covering the activity's whole layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddCameraPeripheralActivity_ViewBinding(AddCameraPeripheralActivity target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing or the view has another class, and names the field
    // in the message. A layout that drops or retypes one of these views therefore fails here
    // instead of later.
    target.listLayout = Utils.findRequiredViewAsType(source, R.id.peripherals_list_layout, "field 'listLayout'", FrameLayout.class);
    target.addLayout = Utils.findRequiredViewAsType(source, R.id.add_peripheral_layout, "field 'addLayout'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.peripherals_list_view, "field 'recyclerView'", RecyclerView.class);
    target.installImage = Utils.findRequiredViewAsType(source, R.id.iv_install, "field 'installImage'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.tv_cam_peripheral_name, "field 'name'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.tv_install_desc, "field 'description'", TextView.class);
    target.okBtn = Utils.findRequiredViewAsType(source, R.id.ok_btn, "field 'okBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddCameraPeripheralActivity target = this.target;
    // Target is nulled first, so any later unbind call reaches this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listLayout = null;
    target.addLayout = null;
    target.recyclerView = null;
    target.installImage = null;
    target.name = null;
    target.description = null;
    target.okBtn = null;
  }
}
