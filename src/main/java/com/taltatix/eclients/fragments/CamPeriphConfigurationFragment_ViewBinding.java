/*
 * Connects the views of a camera peripheral configuration layout to fields of the fragment passed
 * in, following ButterKnife's Unbinder contract. The constructor looks up each view under the
 * given root by resource id, casts it to the field's declared type and writes it straight into the
 * fragment's field, so those fields must be visible to this package. unbind reverses this by
 * nulling every field. It may be called only once per binding instance, and a second call throws.
 */
package com.taltatix.eclients.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltatix.eclients.R;

/**
 * One instance serves one inflated view tree; the fragment keeps it and calls unbind when that
 * tree is torn down.
 */
public class CamPeriphConfigurationFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value is what marks the bindings as
   * already cleared.
   */
  private CamPeriphConfigurationFragment target;

  /**
   * Must run on the UI thread; source is the root the ids are looked up under, normally the
   * fragment's inflated layout.
   */
  @UiThread
  public CamPeriphConfigurationFragment_ViewBinding(CamPeriphConfigurationFragment target,
      View source) {
    this.target = target;

    // Each lookup fails with an exception naming the quoted field if the id is missing from source
    // or the view is not of the given class. The layout must therefore contain every one of these
    // ids, each with a matching widget type.
    target.configContent = Utils.findRequiredViewAsType(source, R.id.config_content, "field 'configContent'", RelativeLayout.class);
    target.mainContent = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mainContent'", ScrollView.class);
    target.progressInd = Utils.findRequiredViewAsType(source, R.id.progress_indicator, "field 'progressInd'", LinearLayout.class);
    target.buttonsLayout = Utils.findRequiredViewAsType(source, R.id.buttons, "field 'buttonsLayout'", LinearLayout.class);
    target.periphLabelDesc = Utils.findRequiredViewAsType(source, R.id.periph_label_desc, "field 'periphLabelDesc'", TextView.class);
    target.peripheralImg = Utils.findRequiredViewAsType(source, R.id.iv_cam_peripheral, "field 'peripheralImg'", ImageView.class);
    target.nameLayout = Utils.findRequiredViewAsType(source, R.id.name_layout, "field 'nameLayout'", LinearLayout.class);
    target.nameEdit = Utils.findRequiredViewAsType(source, R.id.name_edit, "field 'nameEdit'", EditText.class);
    target.tempoLayout = Utils.findRequiredViewAsType(source, R.id.tempo_layout, "field 'tempoLayout'", LinearLayout.class);
    target.tempoBtn = Utils.findRequiredViewAsType(source, R.id.tempo_btn, "field 'tempoBtn'", ImageButton.class);
    target.tempoDisplay = Utils.findRequiredViewAsType(source, R.id.tempo_display, "field 'tempoDisplay'", TextView.class);
    target.zoneLayout = Utils.findRequiredViewAsType(source, R.id.zone_layout, "field 'zoneLayout'", LinearLayout.class);
    target.zoneBtn = Utils.findRequiredViewAsType(source, R.id.zone_btn, "field 'zoneBtn'", ImageButton.class);
    target.zoneTitle = Utils.findRequiredViewAsType(source, R.id.zone_title, "field 'zoneTitle'", TextView.class);
    target.zoneDisplay = Utils.findRequiredViewAsType(source, R.id.zone_display, "field 'zoneDisplay'", TextView.class);
    // Field names do not always mirror ids: peripheralImg comes from iv_cam_peripheral, and
    // seekBarCurrentText below comes from current_value. Renaming either side means editing the
    // matching line here.
    target.zone24 = Utils.findRequiredViewAsType(source, R.id.zone_24, "field 'zone24'", TextView.class);
    target.zoneColoredLayout = Utils.findRequiredViewAsType(source, R.id.zone_colored_layout, "field 'zoneColoredLayout'", RelativeLayout.class);
    target.stateLayout = Utils.findRequiredViewAsType(source, R.id.state_layout, "field 'stateLayout'", RelativeLayout.class);
    target.stateTitle = Utils.findRequiredViewAsType(source, R.id.state_title, "field 'stateTitle'", TextView.class);
    target.stateTv = Utils.findRequiredViewAsType(source, R.id.state_tv, "field 'stateTv'", TextView.class);
    target.deleteBtn = Utils.findRequiredViewAsType(source, R.id.delete_btn, "field 'deleteBtn'", Button.class);
    target.stepIcon = Utils.findRequiredViewAsType(source, R.id.step_icon, "field 'stepIcon'", ImageView.class);
    target.stepTitle = Utils.findRequiredViewAsType(source, R.id.step_title, "field 'stepTitle'", TextView.class);
    target.stepDesc = Utils.findRequiredViewAsType(source, R.id.step_desc, "field 'stepDesc'", TextView.class);
    target.nextCameraBtn = Utils.findRequiredViewAsType(source, R.id.next_camera, "field 'nextCameraBtn'", Button.class);
    target.blueButton = Utils.findRequiredViewAsType(source, R.id.blue_btn, "field 'blueButton'", Button.class);
    target.greenButton = Utils.findRequiredViewAsType(source, R.id.green_btn, "field 'greenButton'", Button.class);
    target.seekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekbar'", SeekBar.class);
    target.seekbarLayout = Utils.findRequiredViewAsType(source, R.id.seekbar_layout, "field 'seekbarLayout'", RelativeLayout.class);
    target.seekBarCurrentText = Utils.findRequiredViewAsType(source, R.id.current_value, "field 'seekBarCurrentText'", TextView.class);
    target.seekBarMin = Utils.findRequiredViewAsType(source, R.id.min_value, "field 'seekBarMin'", TextView.class);
    target.seekBarMax = Utils.findRequiredViewAsType(source, R.id.max_value, "field 'seekBarMax'", TextView.class);
  }

  /**
   * Subclasses that override unbind must call this version so these fields are still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    CamPeriphConfigurationFragment target = this.target;
    // Guards against unbinding twice: the first call nulls this.target, so any later call finds
    // null here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the references lets the old view tree be collected while the fragment itself lives
    // on. The fragment must not read these fields again until it is bound anew.
    target.configContent = null;
    target.mainContent = null;
    target.progressInd = null;
    target.buttonsLayout = null;
    target.periphLabelDesc = null;
    target.peripheralImg = null;
    target.nameLayout = null;
    target.nameEdit = null;
    target.tempoLayout = null;
    target.tempoBtn = null;
    target.tempoDisplay = null;
    target.zoneLayout = null;
    target.zoneBtn = null;
    target.zoneTitle = null;
    target.zoneDisplay = null;
    target.zone24 = null;
    target.zoneColoredLayout = null;
    target.stateLayout = null;
    target.stateTitle = null;
    target.stateTv = null;
    target.deleteBtn = null;
    target.stepIcon = null;
    target.stepTitle = null;
    target.stepDesc = null;
    target.nextCameraBtn = null;
    target.blueButton = null;
    target.greenButton = null;
    target.seekbar = null;
    target.seekbarLayout = null;
    target.seekBarCurrentText = null;
    target.seekBarMin = null;
    target.seekBarMax = null;
  }
}
