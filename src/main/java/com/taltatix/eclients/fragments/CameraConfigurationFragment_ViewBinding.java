/*
 * Attaches the views of the camera configuration layout to the fields of a
 * CameraConfigurationFragment and detaches them again. The constructor finds each view by resource
 * id under the supplied root and casts it to the field type. Every listed id must therefore exist
 * in that layout with the matching widget class, including the SwitchCompat toggles and the
 * RecyclerView. unbind clears the fragment reference first and then nulls each field, so it works
 * once per instance and throws on a repeat call. The constructor and unbind must list the same
 * fields, because a field that is bound but never cleared keeps its view reachable after
 * unbinding.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltatix.eclients.R;

/**
 * Created once per inflated layout; the fragment holds it until its views are destroyed and then
 * calls unbind.
 */
public class CameraConfigurationFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; a null value here means the bindings were already
   * cleared.
   */
  private CameraConfigurationFragment target;

  /**
   * Call on the UI thread, with the root view of the inflated configuration layout as source.
   */
  @UiThread
  public CameraConfigurationFragment_ViewBinding(CameraConfigurationFragment target,
      View source) {
    this.target = target;

    // If an id is absent from source, or is bound to a view of another class, this lookup throws
    // with the quoted field name in the message, and the whole binding stops there.
    target.configContent = Utils.findRequiredViewAsType(source, R.id.config_content, "field 'configContent'", RelativeLayout.class);
    target.mainContent = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mainContent'", ScrollView.class);
    target.progressInd = Utils.findRequiredViewAsType(source, R.id.progress_indicator, "field 'progressInd'", LinearLayout.class);
    target.buttonsLayout = Utils.findRequiredViewAsType(source, R.id.buttons, "field 'buttonsLayout'", LinearLayout.class);
    // Here nameEdit is bound from camera_name_edit rather than name_edit, so the layout id and the
    // field name differ.
    target.nameEdit = Utils.findRequiredViewAsType(source, R.id.camera_name_edit, "field 'nameEdit'", EditText.class);
    target.petOption = Utils.findRequiredViewAsType(source, R.id.pet_option, "field 'petOption'", LinearLayout.class);
    target.petSwitch = Utils.findRequiredViewAsType(source, R.id.pet_switch, "field 'petSwitch'", SwitchCompat.class);
    target.petDisplay = Utils.findRequiredViewAsType(source, R.id.pet_display, "field 'petDisplay'", TextView.class);
    target.tempoBtn = Utils.findRequiredViewAsType(source, R.id.tempo_btn, "field 'tempoBtn'", ImageButton.class);
    target.tempoDisplay = Utils.findRequiredViewAsType(source, R.id.tempo_display, "field 'tempoDisplay'", TextView.class);
    target.zoneBtn = Utils.findRequiredViewAsType(source, R.id.zone_btn, "field 'zoneBtn'", ImageButton.class);
    target.zoneDisplay = Utils.findRequiredViewAsType(source, R.id.zone_display, "field 'zoneDisplay'", TextView.class);
    target.wifiBtn = Utils.findRequiredViewAsType(source, R.id.wifi_btn, "field 'wifiBtn'", ImageButton.class);
    target.wifiDisplay = Utils.findRequiredViewAsType(source, R.id.wifi_display, "field 'wifiDisplay'", TextView.class);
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
    target.wifiLayout = Utils.findRequiredViewAsType(source, R.id.wifi_layout, "field 'wifiLayout'", LinearLayout.class);
    // wifiRecyclerView is bound from wifi_list, and textChangeWifi below from wifi_list_text.
    // Changing these ids in the layout requires matching changes on these lines.
    target.wifiRecyclerView = Utils.findRequiredViewAsType(source, R.id.wifi_list, "field 'wifiRecyclerView'", RecyclerView.class);
    target.wifiPasswordEdit = Utils.findRequiredViewAsType(source, R.id.wifi_password_edit, "field 'wifiPasswordEdit'", EditText.class);
    target.wifiPasswordLayout = Utils.findRequiredViewAsType(source, R.id.wifi_password_layout, "field 'wifiPasswordLayout'", LinearLayout.class);
    target.layoutBtnChangeWifi = Utils.findRequiredViewAsType(source, R.id.layout_btn_change_wifi, "field 'layoutBtnChangeWifi'", RelativeLayout.class);
    target.btnChangeWifi = Utils.findRequiredViewAsType(source, R.id.btn_change_wifi, "field 'btnChangeWifi'", ImageButton.class);
    target.textChangeWifi = Utils.findRequiredViewAsType(source, R.id.wifi_list_text, "field 'textChangeWifi'", TextView.class);
    // The field C6TConfig starts with a capital letter, unlike the others, and the id C6T_config
    // must keep that exact case to resolve.
    target.C6TConfig = Utils.findRequiredViewAsType(source, R.id.C6T_config, "field 'C6TConfig'", LinearLayout.class);
    target.invertedDisplay = Utils.findRequiredViewAsType(source, R.id.inverted_display, "field 'invertedDisplay'", TextView.class);
    target.invertedSwitch = Utils.findRequiredViewAsType(source, R.id.inverted_switch, "field 'invertedSwitch'", SwitchCompat.class);
    target.qualityDisplay = Utils.findRequiredViewAsType(source, R.id.quality_display, "field 'qualityDisplay'", TextView.class);
    target.qualityBtn = Utils.findRequiredViewAsType(source, R.id.quality_btn, "field 'qualityBtn'", ImageButton.class);
    target.positionBtn = Utils.findRequiredViewAsType(source, R.id.position_btn, "field 'positionBtn'", ImageButton.class);
  }

  /**
   * Overrides must call through to this method so these fields are nulled.
   */
  @Override
  @CallSuper
  public void unbind() {
    CameraConfigurationFragment target = this.target;
    // Because the reference is cleared right after this check, a second unbind always reaches this
    // throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the same set of fields the constructor bound leaves the fragment holding no view
    // from the old tree. Any code that reads these fields after this point sees null.
    target.configContent = null;
    target.mainContent = null;
    target.progressInd = null;
    target.buttonsLayout = null;
    target.nameEdit = null;
    target.petOption = null;
    target.petSwitch = null;
    target.petDisplay = null;
    target.tempoBtn = null;
    target.tempoDisplay = null;
    target.zoneBtn = null;
    target.zoneDisplay = null;
    target.wifiBtn = null;
    target.wifiDisplay = null;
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
    target.wifiLayout = null;
    target.wifiRecyclerView = null;
    target.wifiPasswordEdit = null;
    target.wifiPasswordLayout = null;
    target.layoutBtnChangeWifi = null;
    target.btnChangeWifi = null;
    target.textChangeWifi = null;
    target.C6TConfig = null;
    target.invertedDisplay = null;
    target.invertedSwitch = null;
    target.qualityDisplay = null;
    target.qualityBtn = null;
    target.positionBtn = null;
  }
}
