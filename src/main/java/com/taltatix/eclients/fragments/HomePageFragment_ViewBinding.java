/*
 * Connects a HomePageFragment to the views of an inflated layout and later detaches them. The
 * constructor looks up each required view in the given source view by resource id and stores it in
 * a field of the fragment, cast to its expected type. unbind() then nulls those same fields. The
 * binding keeps the fragment in its target field between the two calls, so unbind() must follow
 * construction and may run only once.
 */
package com.taltatix.eclients.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltatix.eclients.R;

public class HomePageFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled; it becomes null once unbind() has run, which is how a
   * repeated unbind is detected.
   */
  private HomePageFragment target;

  @UiThread
  public HomePageFragment_ViewBinding(HomePageFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field (e.g. "field 'imgView'"), if the id is
    // missing from source or the view has another type. A layout change that drops or retypes any
    // of these ids therefore fails here, when the binding is built.
    target.imgView = Utils.findRequiredViewAsType(source, R.id.imageView1, "field 'imgView'", ImageView.class);
    // controlPanel is bound as a plain View, so only its presence is checked, not its type.
    target.controlPanel = Utils.findRequiredView(source, R.id.control_panel, "field 'controlPanel'");
    target.alarmOngoingText = Utils.findRequiredViewAsType(source, R.id.alarm_ongoing_txt, "field 'alarmOngoingText'", TextView.class);
    // Each button is bound as its LinearLayout container, and its image and text children are
    // bound as separate fields.
    target.alimButton = Utils.findRequiredViewAsType(source, R.id.alimentation_btn, "field 'alimButton'", LinearLayout.class);
    target.alimBtnImage = Utils.findRequiredViewAsType(source, R.id.alimentation_btn_image, "field 'alimBtnImage'", ImageView.class);
    target.alimBtnText = Utils.findRequiredViewAsType(source, R.id.alimentation_btn_text, "field 'alimBtnText'", TextView.class);
    target.watchCenterBtn = Utils.findRequiredViewAsType(source, R.id.watch_center_btn, "field 'watchCenterBtn'", LinearLayout.class);
    target.alarmButton = Utils.findRequiredViewAsType(source, R.id.alarm_btn, "field 'alarmButton'", LinearLayout.class);
    target.alarmBtnImage = Utils.findRequiredViewAsType(source, R.id.alarm_btn_image, "field 'alarmBtnImage'", ImageView.class);
    target.alarmBtnText = Utils.findRequiredViewAsType(source, R.id.alarm_btn_text, "field 'alarmBtnText'", TextView.class);
    target.alarmPartialButton = Utils.findRequiredViewAsType(source, R.id.alarm_partial_btn, "field 'alarmPartialButton'", LinearLayout.class);
    target.alarmPartialBtnImage = Utils.findRequiredViewAsType(source, R.id.alarm_partial_btn_image, "field 'alarmPartialBtnImage'", ImageView.class);
    target.alarmPartialBtnText = Utils.findRequiredViewAsType(source, R.id.alarm_partial_btn_text, "field 'alarmPartialBtnText'", TextView.class);
    target.quickLaunchAlertBtn = Utils.findRequiredViewAsType(source, R.id.quick_launch_alerts, "field 'quickLaunchAlertBtn'", LinearLayout.class);
    target.quickLaunchMessagesBtn = Utils.findRequiredViewAsType(source, R.id.quick_launch_message, "field 'quickLaunchMessagesBtn'", LinearLayout.class);
    target.quickLaunchVideoBtn = Utils.findRequiredViewAsType(source, R.id.quick_launch_videos, "field 'quickLaunchVideoBtn'", LinearLayout.class);
    target.quickLaunchVideoLayout = Utils.findRequiredViewAsType(source, R.id.quick_launch_videos_layout, "field 'quickLaunchVideoLayout'", LinearLayout.class);
    target.quickLaunchConfigureCameraLayout = Utils.findRequiredViewAsType(source, R.id.quick_launch_configure_camera_layout, "field 'quickLaunchConfigureCameraLayout'", LinearLayout.class);
    target.quickLaunchInstBtn = Utils.findRequiredViewAsType(source, R.id.quick_launch_instruction, "field 'quickLaunchInstBtn'", LinearLayout.class);
    target.nameTxtView = Utils.findRequiredViewAsType(source, R.id.name_txt, "field 'nameTxtView'", TextView.class);
    target.contractView = Utils.findRequiredViewAsType(source, R.id.contract_txt, "field 'contractView'", TextView.class);
  }

  /**
   * Releases every view reference set by the constructor; calling it a second time throws
   * IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    // A local copy keeps the fragment reachable for the clearing below after this.target is set to
    // null.
    HomePageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field assigned in the constructor is cleared here, so a new binding must be added in
    // both places to avoid keeping a stale view.
    target.imgView = null;
    target.controlPanel = null;
    target.alarmOngoingText = null;
    target.alimButton = null;
    target.alimBtnImage = null;
    target.alimBtnText = null;
    target.watchCenterBtn = null;
    target.alarmButton = null;
    target.alarmBtnImage = null;
    target.alarmBtnText = null;
    target.alarmPartialButton = null;
    target.alarmPartialBtnImage = null;
    target.alarmPartialBtnText = null;
    target.quickLaunchAlertBtn = null;
    target.quickLaunchMessagesBtn = null;
    target.quickLaunchVideoBtn = null;
    target.quickLaunchVideoLayout = null;
    target.quickLaunchConfigureCameraLayout = null;
    target.quickLaunchInstBtn = null;
    target.nameTxtView = null;
    target.contractView = null;
  }
}
