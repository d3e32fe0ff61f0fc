/*
 * Builds the settings screen and keeps its controls in step with the shared AccountParameters
 * singleton and the device API. Push receipt, device label and geofence activation go out as
 * requests. Their results come back through requestDidFinish or requestDidFail, keyed by tag,
 * where the stored value is confirmed or the push switch is rolled back. Each switch listener
 * returns early when the new state equals the stored one, so a switch reset from code does not
 * send the request again. Sound spinners store the chosen file per notification type and play a
 * preview, and onPause passes any radius change to the activity's geofence handling.
 */
package com.taltatix.eclients.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.taltatix.eclients.R;
import com.taltatix.eclients.activities.ActivateFingerprint;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.helpers.FingerprintUiHelper;
import com.taltatix.eclients.helpers.FirebaseLogEvent;
import com.taltatix.eclients.interfaces.ApiInterface;
import com.taltatix.eclients.interfaces.BaseActivity;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.NotificationTypeEnum;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.Request;

import java.util.Locale;

/**
 * Serves as the item listener for all sound spinners and as the request listener for every device
 * API call it starts.
 */
public class SettingsFragment extends Fragment implements AdapterView.OnItemSelectedListener, Request.RequestListener {

    private EditText deviceNameEdit, geofenceRadiusEdit;
    private SwitchCompat geofenceSwitch;
    private SwitchCompat pushSwitch;
    private SwitchCompat touchSwitch;
    private TextView versionText;
    /**
     * Read once in onCreateView and used only to fill the fingerprint confirmation message.
     */
    private String accountId;
    /**
     * Filled from two resource arrays. The same index names one sound in both, so onItemSelected
     * reads both arrays at the spinner position.
     */
    private String[] soundFilenames;
    private String[] soundDisplayNames;
    /**
     * Set to this fragment in onCreateView so the geofence listener can ask for the location
     * permission through it.
     */
    private Fragment selfFragment;
    /**
     * Holds the name from the last editor action. It is only stored in AccountParameters when the
     * label request succeeds.
     */
    private String pendingDeviceName;
    private Integer geofenceRadius;
    /**
     * Set when a valid radius is stored. onPause hands it to manageGeofence and then clears it.
     */
    private Boolean geofenceRadiusChanged = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.settings_fragment, container, false);
        selfFragment = this;
        accountId = AccountParameters.getInstance().getAccountId();

        // individual settings
        versionText = (TextView) rootView.findViewById(R.id.version_txt);
        versionText.setText(String.format(Locale.US, "Version %s", AccountParameters.getInstance().getApplicationVersion()));

        pushSwitch = (SwitchCompat) rootView.findViewById(R.id.push_switch);
        // The stored value is applied before the listener is attached, so this first setChecked
        // sends no request.
        pushSwitch.setChecked(AccountParameters.getInstance().acceptPush());
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Do nothing if requested value is same as current one
                if (isChecked == AccountParameters.getInstance().acceptPush()) {
                    return;
                }
                // The stored flag changes before the request goes out. If the request fails, the
                // request callbacks invert it again to match the reverted switch.
                AccountParameters.getInstance().setAcceptPush(pushSwitch.isChecked() ? 1 : 0);
                sendPushReceipt();
                // geofenceSwitch is only assigned when the contracts allow geofence, so the same
                // check keeps it from being touched when it was never set.
                if (AccountParameters.getInstance().getContracts() != null
                        && AccountParameters.getInstance().getContracts().allowGeofence()) {
                    // uncheck geofence switch if deactivating push
                    if (!isChecked) {
                        // Unchecking here runs the geofence listener. When geofence was stored as
                        // accepted and location permission is held, that listener sends a
                        // deactivation request.
                        geofenceSwitch.setEnabled(false);
                        geofenceSwitch.setChecked(false);
                    } else {
                        geofenceSwitch.setEnabled(true);
                    }
                }
            }
        });

        Button resetBtn = (Button) rootView.findViewById(R.id.reset_btn);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // Only the flag is recorded here; the confirmation text tells the user the
                        // reset happens on the next start.
                        AccountParameters.getInstance().setResetApp(true);
                        FirebaseLogEvent.logEventSetParameter(getActivity(), "reset_app");
                        dialog.dismiss();
                        DialogUtil.showMessage(getActivity(), "L'application sera réinitialisée lors de son prochain démarrage.");
                    }
                };
                DialogUtil.showMessage(getActivity(), "Réinitialisation", "êtes vous sûr de vouloir réinitialiser l'application?", onClickListener, DialogUtil.defaultDismiss());
            }
        });

        deviceNameEdit = (EditText) rootView.findViewById(R.id.device_name_edt);
        deviceNameEdit.setText(AccountParameters.getInstance().getDeviceName());
        deviceNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Captured on every editor action, but only sent for the send action and only when
                // it differs from the stored name.
                pendingDeviceName = textView.getText().toString();
                if (actionId == EditorInfo.IME_ACTION_SEND
                        // Ignore if requested value is same as current one
                        && !pendingDeviceName.equals(AccountParameters.getInstance().getDeviceName())) {
                    final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // sendDeviceLabel reads pendingDeviceName when the button is pressed,
                            // so the name sent is the latest one captured.
                            sendDeviceLabel();
                        }
                    };
                    DialogUtil.showMessage(getActivity(), "Nom de votre appareil",
                            "Êtes vous sûr de vouloir changer le nom de votre appareil pour "
                                    + pendingDeviceName + " ?",
                            onClickListener, DialogUtil.defaultDismiss());
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        LinearLayout geofenceLayout = (LinearLayout) rootView.findViewById(R.id.geofence_layout);
        if (AccountParameters.getInstance().getContracts() != null
                && AccountParameters.getInstance().getContracts().allowGeofence()) {
            geofenceLayout.setVisibility(View.VISIBLE);

            geofenceSwitch = (SwitchCompat) rootView.findViewById(R.id.geofencing_switch);
            geofenceRadiusEdit = (EditText) rootView.findViewById(R.id.geofencing_radius);

            // don't let the user activate geofence if push is disabled
            if (!AccountParameters.getInstance().acceptPush()) {
                geofenceSwitch.setEnabled(false);
            } else {
                geofenceSwitch.setEnabled(true);
            }

            geofenceSwitch.setChecked(AccountParameters.getInstance().acceptGeofence());
            geofenceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked == AccountParameters.getInstance().acceptGeofence()) {
                        // Do nothing if value is same as before
                        return;
                    }

                    // Without fine location permission, the listener asks for it and defers the
                    // request; the answer arrives in onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        selfFragment.requestPermissions(
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                MainMenuActivity.PERMISSION_ACCESS_LOCATION);
                        // reset switch to false until permission is granted
                        geofenceSwitch.setChecked(false);
                    } else {
                        ((MainMenuActivity) getActivity()).getDeviceApi().setActivationByGeolocation(
                                AccountParameters.getInstance(), geofenceSwitch.isChecked(), getActivity(), SettingsFragment.this);
                    }
                }
            });
            // The field starts with the stored radius, and every rejected entry below puts that
            // value back.
            geofenceRadiusEdit.setText(Integer.toString(AccountParameters.getInstance().getGeofenceRadius()));
            geofenceRadiusEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // An empty field is refused with a message, and the stored radius stays
                        // unchanged.
                        if (v.getText().length() == 0) {
                            DialogUtil.showMessage(getActivity(), getString(R.string.geofencing_radius_empty));
                            geofenceRadiusEdit.setText(Integer.toString(AccountParameters.getInstance().getGeofenceRadius()));
                        } else {
                            geofenceRadius = Integer.parseInt(v.getText().toString());
                            // Both bounds come from integer resources and are inclusive: a value
                            // equal to either bound is accepted, and anything outside restores the
                            // stored radius and shows the range error.
                            if (geofenceRadius >= getActivity().getResources().getInteger(R.integer.geofence_radius_min) && geofenceRadius <= getActivity().getResources().getInteger(R.integer.geofence_radius_max)) {
                                AccountParameters.getInstance().setGeofenceRadius(geofenceRadius);
                                FirebaseLogEvent.logEventSetParameterGeofenceRadius(getActivity(), geofenceRadius);
                                // The radius is stored at once, but geofences are only refreshed
                                // through manageGeofence when the fragment pauses.
                                geofenceRadiusChanged = true;
                            } else {
                                geofenceRadiusEdit.setText(Integer.toString(AccountParameters.getInstance().getGeofenceRadius()));
                                DialogUtil.showMessage(getActivity(), getString(R.string.geofencing_radius_range_error));
                            }
                        }
                    }
                    return false;
                }
            });
        } else {
            geofenceLayout.setVisibility(View.GONE);
            // Without geofence in the contracts, the stored acceptance is forced off so it cannot
            // remain on from an earlier state.
            AccountParameters.getInstance().setAcceptGeofence(false);
        }

        // Fingerprint
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The helper is only used here to ask whether fingerprint authentication is available.
            FingerprintUiHelper fingerprintHelper = new FingerprintUiHelper(((BaseActivity) getActivity()).getFingerprintManager(), (BaseActivity) getActivity(), null, null, null);
            // The fingerprint panel stays hidden unless the device supports it and the account is
            // allowed to activate it.
            if (fingerprintHelper.isFingerprintAuthAvailable() && AccountParameters.getInstance().canActivateFingerprint()) {
                LinearLayout fingerprintPanel = (LinearLayout) rootView.findViewById(R.id.fingerprint_panel);
                fingerprintPanel.setVisibility(View.VISIBLE);

                touchSwitch = (SwitchCompat) rootView.findViewById(R.id.touch_switch);
                touchSwitch.setChecked(AccountParameters.getInstance().acceptFingerprint());
                touchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                        if (isChecked == AccountParameters.getInstance().acceptFingerprint()) {
                            // Do nothing if value is same as before
                            return;
                        }

                        // The chosen message is later formatted with accountId, so both strings
                        // can refer to the account.
                        String message = isChecked ? getString(R.string.settings_fingerprint_dialog_activate) : getString(R.string.settings_fingerprint_dialog_deactivate);
                        final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // The switch state is read when the button is pressed. Turning on
                                // opens ActivateFingerprint without changing the stored flag here,
                                // while turning off stores 0 and clears the saved password.
                                if (touchSwitch.isChecked()) {
                                    Intent intent = new Intent(getActivity(), ActivateFingerprint.class);
                                    intent.putExtra("killOnFinish", true);
                                    startActivity(intent);
                                } else {
                                    AccountParameters.getInstance().setAcceptFingerprint(touchSwitch.isChecked() ? 1 : 0);
                                    AccountParameters.getInstance().resetSavedPassword();
                                }
                            }
                        };
                        final DialogInterface.OnClickListener dismiss = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Reverting the switch runs the listener again. The stored flag
                                // was not changed, so the equality check returns without showing a
                                // second dialog.
                                touchSwitch.setChecked(!isChecked);
                            }
                        };
                        DialogUtil.showMessage(getActivity(), getString(R.string.settings_fingerprint_dialog_title), String.format(message, accountId), onClickListener,
                                dismiss);
                    }
                });
            }
        }

        // sound settings
        LinearLayout soundPanel = (LinearLayout) rootView.findViewById(R.id.sound_panel);
        // On Android O and later the sound panel is hidden, though the spinners below are still
        // set up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            soundPanel.setVisibility(View.GONE);
        }
        soundFilenames = getResources().getStringArray(R.array.sound_filenames_array);
        soundDisplayNames = getResources().getStringArray(R.array.sound_displaynames_array);
        // All eight spinners share one adapter; the type tag on each spinner tells onItemSelected
        // which setting to write.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.settings_spinner_item, soundDisplayNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setUpSpinner(rootView, R.id.spinner_partial_act, spinnerAdapter, NotificationTypeEnum.MES_PARTIELLE);
        setUpSpinner(rootView, R.id.spinner_totale_act, spinnerAdapter, NotificationTypeEnum.MES);
        setUpSpinner(rootView, R.id.spinner_desac_act, spinnerAdapter, NotificationTypeEnum.MHS);
        setUpSpinner(rootView, R.id.spinner_fail, spinnerAdapter, NotificationTypeEnum.ECHEC_MES_MHS);
        setUpSpinner(rootView, R.id.spinner_video, spinnerAdapter, NotificationTypeEnum.VIDEO);
        setUpSpinner(rootView, R.id.spinner_grid_off_act, spinnerAdapter, NotificationTypeEnum.COUPURE_SECTEUR);
        setUpSpinner(rootView, R.id.spinner_img_alert_act, spinnerAdapter, NotificationTypeEnum.VISIO);
        setUpSpinner(rootView, R.id.spinner_ongoing_alarm_act, spinnerAdapter, NotificationTypeEnum.ALARME_EN_COURS);

        // Every view reference kept in fields was assigned above, except the geofence and
        // fingerprint views, which are only set when their panels are shown.
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainMenuActivity) getActivity()).manageGeofence(geofenceRadiusChanged);
        geofenceRadiusChanged = false;
    }

    /**
     * requestDidFinish stores pendingDeviceName when a response tagged "SetDeviceLabel" succeeds.
     */
    private void sendDeviceLabel() {
        ((ApiInterface) getActivity()).getDeviceApi().setDeviceLabel(pendingDeviceName,
                AccountParameters.getInstance(), getActivity(), this);
    }

    /**
     * The push flag was already set by the switch listener before this call; the result arrives
     * under the tag "setPushReceipt".
     */
    private void sendPushReceipt() {
        ((ApiInterface) getActivity()).getDeviceApi().setPushReceipt(AccountParameters.getInstance(),
                getActivity(), this);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
    }

    public void setUpSpinner(View rootView, int resId, ArrayAdapter<String> spinnerAdapter, NotificationTypeEnum type) {
        Spinner spinner = (Spinner) rootView.findViewById(resId);
        spinner.setAdapter(spinnerAdapter);
        // The tag carries the notification type through to onItemSelected, which casts it back.
        spinner.setTag(type);

        // set selection without flushing to prefs
        spinner.setSelection(findSoundIndex(soundFilenames, type), false);

        spinner.setOnItemSelectedListener(this);
        // Tints a separate drawable built from the background's constant state in the app green,
        // then installs it.
        Drawable spinnerBackground = spinner.getBackground().getConstantState().newDrawable();
        spinnerBackground.setColorFilter(ContextCompat.getColor(getActivity(), R.color.grossGreen), PorterDuff.Mode.SRC_ATOP);
        // setBackground exists from Jelly Bean on; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            spinner.setBackground(spinnerBackground);
        } else {
            spinner.setBackgroundDrawable(spinnerBackground);
        }
    }

    /**
     * A linear scan that compares each filename with the stored sound for the type and takes the
     * first match. It returns 0 when nothing matches, so the spinner then shows the first entry.
     */
    private int findSoundIndex(String[] codes, NotificationTypeEnum notifType) {
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(AccountParameters.getInstance().getNotificationSound(notifType))) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void requestDidFail(Exception exception, String url, String tag) {
        // Only push is rolled back on a transport failure. Example: the user turns push off and
        // stored becomes 0. On failure the unchecked switch gives stored 1, setChecked(true) runs
        // the listener, and true equals stored true, so nothing is sent.
        if ("setPushReceipt".equals(tag)) {
            AccountParameters.getInstance().setAcceptPush(pushSwitch.isChecked() ? 0 : 1);
            pushSwitch.setChecked(AccountParameters.getInstance().acceptPush());
        }
        // Other tags keep their state and only show the error.
        DialogUtil.showDefaultSystemErrorMessage(getActivity(), exception);
    }

    @Override
    public void requestDidFinish(BaseResponse response, String url, String tag) {
        // A response that reports failure is handled here, separately from the exceptions that
        // reach requestDidFail.
        if (!response.isSuccess()) {
            switch (tag) {
                // reset values for previous controls
                case "setPushReceipt":
                    // Only the push switch is rolled back on failure: the stored flag first, so
                    // that the listener guard keeps this reset from sending again.
                    AccountParameters.getInstance().setAcceptPush(pushSwitch.isChecked() ? 0 : 1);
                    pushSwitch.setChecked(AccountParameters.getInstance().acceptPush());
                    break;
            }
            DialogUtil.showRequestErrorMessage(getActivity(), url, tag, response.getErrorCode());
        } else {
            switch (tag) {
                case "setPushReceipt":
                    // Writes the switch state again, confirming the value the listener stored
                    // before sending.
                    AccountParameters.getInstance().setAcceptPush(pushSwitch.isChecked() ? 1 : 0);
                    if (pushSwitch.isChecked()) {
                        FirebaseLogEvent.logEventSetParameter(this.getActivity(), "set_push");
                    }
                    break;
                case "SetDeviceLabel":
                    // The name is committed only here, so a refused or failed label request keeps
                    // the old stored name.
                    AccountParameters.getInstance().setDeviceName(pendingDeviceName);
                    FirebaseLogEvent.logEventSetParameter(this.getActivity(), "set_device_name");
                    break;
                case "SetActivationByGeolocation":
                    // Geofence acceptance is stored only after the server confirms it. The
                    // activity then re-applies geofencing with a false flag.
                    AccountParameters.getInstance().setAcceptGeofence(geofenceSwitch.isChecked());
                    if (geofenceSwitch.isChecked()) {
                        FirebaseLogEvent.logEventSetParameter(this.getActivity(), "set_geofence");
                        DialogUtil.showMessage(getActivity(), null, getString(R.string.geofence_info_popup_msg));
                    }
                    ((MainMenuActivity) getActivity()).manageGeofence(false);
                    break;
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The position indexes both parallel arrays, and the spinner's tag, set in setUpSpinner,
        // names the setting to write.
        AccountParameters.getInstance().setNotificationSound((NotificationTypeEnum) parent.getTag(), soundFilenames[pos]);
        FirebaseLogEvent.logEventSetParameterSound(this.getActivity(), soundDisplayNames[pos]);
        // Play the selected sound
        if (!soundFilenames[pos].equals(NotificationTypeEnum.VIBRATE.getDefaultSound())
                && !soundFilenames[pos].equals(NotificationTypeEnum.SILENCE.getDefaultSound())) {
            // The preview looks up the filename as a raw resource by name and skips the vibrate
            // and silence defaults. Each selection creates a new player, which releases itself on
            // completion.
            MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(),
                    getResources().getIdentifier(soundFilenames[pos],
                            "raw", getActivity().getPackageName()));
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the location request code is handled, and each returned permission is checked in
        // turn.
        if (requestCode == MainMenuActivity.PERMISSION_ACCESS_LOCATION) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // On denial the switch stays off, because it was reset when the permission was
                    // requested.
                    DialogUtil.showMessage(getActivity(), null, getString(R.string.permissions_denied_location));
                } else {
                    // The switch was reset to off when the permission was requested, so toggling
                    // turns it on. That runs the geofence listener again, which now passes the
                    // permission check and sends the activation request.
                    geofenceSwitch.setChecked(!geofenceSwitch.isChecked());
                }
            }
        }
    }
}
