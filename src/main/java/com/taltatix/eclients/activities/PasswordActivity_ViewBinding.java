/*
 * Connects twelve views of the PasswordActivity layout to that activity's fields. The constructor
 * looks each one up by id in a source view, by default the window's decor view, and assigns it
 * cast to its widget type. unbind sets all of them back to null.
 */
package com.taltatix.eclients.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltatix.eclients.R;

public class PasswordActivity_ViewBinding implements Unbinder {
  private PasswordActivity activity;

  @UiThread
  public PasswordActivity_ViewBinding(PasswordActivity activity) {
    // Uses the whole window as the search root, so views must already be inflated when this runs.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public PasswordActivity_ViewBinding(PasswordActivity activity, View source) {
    this.activity = activity;

    // Each lookup fails when the id is missing or of another type; the quoted field name
    // identifies the binding in that error.
    activity.btnCannotConnect = Utils.findRequiredViewAsType(source, R.id.btn_cannot_connect, "field 'btnCannotConnect'", Button.class);
    activity.btnWatchCenter = Utils.findRequiredViewAsType(source, R.id.btn_watch_center, "field 'btnWatchCenter'", Button.class);
    activity.btnContactUs = Utils.findRequiredViewAsType(source, R.id.btn_contact_us, "field 'btnContactUs'", Button.class);
    activity.btnOk = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btnOk'", Button.class);
    activity.backButton = Utils.findRequiredViewAsType(source, R.id.backspace_btn, "field 'backButton'", ImageButton.class);
    activity.btnCookiesSettings = Utils.findRequiredViewAsType(source, R.id.btn_cookies_settings, "field 'btnCookiesSettings'", Button.class);
    activity.btnCookiesInfo = Utils.findRequiredViewAsType(source, R.id.btn_cookies_info, "field 'btnCookiesInfo'", Button.class);
    activity.phoneNameTextView = Utils.findRequiredViewAsType(source, R.id.phone_name_txt, "field 'phoneNameTextView'", TextView.class);
    activity.accountNameEdit = Utils.findRequiredViewAsType(source, R.id.user_name_edt, "field 'accountNameEdit'", EditText.class);
    activity.fingerprintLayout = Utils.findRequiredViewAsType(source, R.id.fingerprint_layout, "field 'fingerprintLayout'", LinearLayout.class);
    activity.fingerprintIcon = Utils.findRequiredViewAsType(source, R.id.fingerprint_icon, "field 'fingerprintIcon'", ImageView.class);
    activity.fingerprintStatus = Utils.findRequiredViewAsType(source, R.id.fingerprint_status, "field 'fingerprintStatus'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PasswordActivity target = this.activity;
    // The binding can be cleared once; nulling activity makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    // Clearing the fields drops the activity's references to its views.
    target.btnCannotConnect = null;
    target.btnWatchCenter = null;
    target.btnContactUs = null;
    target.btnOk = null;
    target.backButton = null;
    target.btnCookiesSettings = null;
    target.btnCookiesInfo = null;
    target.phoneNameTextView = null;
    target.accountNameEdit = null;
    target.fingerprintLayout = null;
    target.fingerprintIcon = null;
    target.fingerprintStatus = null;
  }
}
