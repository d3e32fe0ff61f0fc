/*
 * Butter Knife view binding for CameraInstallationActivity. The constructor looks up each required
 * view by id in the source view (the window's decor view by default) and stores it in the matching
 * field of the activity. unbind clears those fields and the stored target.
 */
package com.taltatix.eclients.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltatix.eclients.R;

public class CameraInstallationActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; unbind uses this to detect a second call.
   */
  private CameraInstallationActivity target;

  @UiThread
  public CameraInstallationActivity_ViewBinding(CameraInstallationActivity target) {
    // With no source given, views are looked up in the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CameraInstallationActivity_ViewBinding(CameraInstallationActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type; the quoted
    // field name only feeds that error message.
    target.stepIcon = Utils.findRequiredViewAsType(source, R.id.step_icon, "field 'stepIcon'", ImageView.class);
    target.stepTitle = Utils.findRequiredViewAsType(source, R.id.step_title, "field 'stepTitle'", TextView.class);
    target.stepDesc = Utils.findRequiredViewAsType(source, R.id.step_desc, "field 'stepDesc'", TextView.class);
    target.nameEdit = Utils.findRequiredViewAsType(source, R.id.name_edit, "field 'nameEdit'", EditText.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'errorLayout'", LinearLayout.class);
    target.errorText = Utils.findRequiredViewAsType(source, R.id.error_text, "field 'errorText'", TextView.class);
    target.nextCameraBtn = Utils.findRequiredViewAsType(source, R.id.next_camera, "field 'nextCameraBtn'", Button.class);
    // The blue button is bound as the left button and the green one as the right button.
    target.leftBtn = Utils.findRequiredViewAsType(source, R.id.blue_btn, "field 'leftBtn'", Button.class);
    target.rightBtn = Utils.findRequiredViewAsType(source, R.id.green_btn, "field 'rightBtn'", Button.class);
    target.seekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekbar'", SeekBar.class);
    target.seekbarLayout = Utils.findRequiredViewAsType(source, R.id.seekbar_layout, "field 'seekbarLayout'", RelativeLayout.class);
    target.seekBarCurrentText = Utils.findRequiredViewAsType(source, R.id.current_value, "field 'seekBarCurrentText'", TextView.class);
    target.seekBarMin = Utils.findRequiredViewAsType(source, R.id.min_value, "field 'seekBarMin'", TextView.class);
    target.seekBarMax = Utils.findRequiredViewAsType(source, R.id.max_value, "field 'seekBarMax'", TextView.class);
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progress_indicator, "field 'progressBarLayout'", LinearLayout.class);
    target.wifiLayout = Utils.findRequiredViewAsType(source, R.id.wifi_layout, "field 'wifiLayout'", LinearLayout.class);
    target.wifiRecyclerView = Utils.findRequiredViewAsType(source, R.id.wifi_list, "field 'wifiRecyclerView'", RecyclerView.class);
    target.wifiPasswordEdit = Utils.findRequiredViewAsType(source, R.id.wifi_password_edit, "field 'wifiPasswordEdit'", EditText.class);
    target.wifiPasswordLayout = Utils.findRequiredViewAsType(source, R.id.wifi_password_layout, "field 'wifiPasswordLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraInstallationActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so the binding holds no reference to the activity even if
    // clearing the fields fails.
    this.target = null;

    target.stepIcon = null;
    target.stepTitle = null;
    target.stepDesc = null;
    target.nameEdit = null;
    target.errorLayout = null;
    target.errorText = null;
    target.nextCameraBtn = null;
    target.leftBtn = null;
    target.rightBtn = null;
    target.seekbar = null;
    target.seekbarLayout = null;
    target.seekBarCurrentText = null;
    target.seekBarMin = null;
    target.seekBarMax = null;
    target.progressBarLayout = null;
    target.wifiLayout = null;
    target.wifiRecyclerView = null;
    target.wifiPasswordEdit = null;
    target.wifiPasswordLayout = null;
  }
}
