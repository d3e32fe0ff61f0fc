/*
 * Shows and edits the settings of one camera, picked by the serial number and contract passed in
 * the fragment arguments. The main view shows values read from the cached peripheral in
 * AccountParameters. Each setting button reuses one panel (configContent), whose icon, texts, seek
 * bar, Wi-Fi list and two buttons are reset for that setting. A choice sets a field and
 * pendingAction, then saveSettings sends all current values in one API call. Results come back
 * through requestDidFinish or requestDidFail, which update the cache, log the change and return to
 * the main view.
 */
package com.taltatix.eclients.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytatix.CameraPositionActivity;
import com.taltatix.eclients.R;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.adapter.NetworkListAdapter;
import com.taltatix.eclients.helpers.AlphaNumericInputFilter;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.helpers.FirebaseLogEvent;
import com.taltatix.eclients.interfaces.ApiInterface;
import com.taltatix.eclients.interfaces.BaseActivity;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.SimpleDividerItemDecoration;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.CameraResponse;
import com.taltatix.eclients.model.parser.Contract;
import com.taltatix.eclients.model.parser.Network;
import com.taltatix.eclients.model.parser.NetworkResponse;
import com.taltatix.eclients.model.parser.Peripheral;
import com.taltatix.eclients.model.parser.PeripheralResponse;
import com.taltatix.eclients.model.parser.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the listener to every API call it starts, so all responses are handled in
 * requestDidFinish and requestDidFail, told apart by fromMethod.
 */
public class CameraConfigurationFragment extends Fragment implements Request.RequestListener {

    @BindView(R.id.next_camera)
    Button nextCameraBtn;
    @BindView(R.id.step_icon)
    ImageView stepIcon;
    @BindView(R.id.step_title)
    TextView stepTitle;
    @BindView(R.id.step_desc)
    TextView stepDesc;
    @BindView(R.id.blue_btn)
    Button blueButton;
    @BindView(R.id.green_btn)
    Button greenButton;
    @BindView(R.id.wifi_layout)
    LinearLayout wifiLayout;
    @BindView(R.id.seekbar_layout)
    RelativeLayout seekbarLayout;
    @BindView(R.id.seekbar)
    SeekBar seekbar;
    @BindView(R.id.min_value)
    TextView seekBarMin;
    @BindView(R.id.max_value)
    TextView seekBarMax;
    @BindView(R.id.config_content)
    RelativeLayout configContent;
    @BindView(R.id.progress_indicator)
    LinearLayout progressInd;
    @BindView(R.id.layout_btn_change_wifi)
    RelativeLayout layoutBtnChangeWifi;
    @BindView(R.id.btn_change_wifi)
    ImageButton btnChangeWifi;
    @BindView(R.id.wifi_list_text)
    TextView textChangeWifi;
    @BindView(R.id.wifi_list)
    RecyclerView wifiRecyclerView;
    @BindView(R.id.wifi_password_edit)
    EditText wifiPasswordEdit;
    @BindView(R.id.wifi_password_layout)
    LinearLayout wifiPasswordLayout;
    @BindView(R.id.camera_name_edit)
    EditText nameEdit;
    @BindView(R.id.tempo_btn)
    ImageButton tempoBtn;
    @BindView(R.id.tempo_display)
    TextView tempoDisplay;
    @BindView(R.id.wifi_btn)
    ImageButton wifiBtn;
    @BindView(R.id.wifi_display)
    TextView wifiDisplay;
    @BindView(R.id.zone_btn)
    ImageButton zoneBtn;
    @BindView(R.id.position_btn)
    ImageButton positionBtn;
    @BindView(R.id.zone_display)
    TextView zoneDisplay;
    @BindView(R.id.pet_switch)
    SwitchCompat petSwitch;
    @BindView(R.id.pet_display)
    TextView petDisplay;
    @BindView(R.id.main_content)
    ScrollView mainContent;
    @BindView(R.id.current_value)
    TextView seekBarCurrentText;
    @BindView(R.id.quality_btn)
    ImageButton qualityBtn;
    @BindView(R.id.quality_display)
    TextView qualityDisplay;
    @BindView(R.id.inverted_switch)
    SwitchCompat invertedSwitch;
    @BindView(R.id.pet_option)
    LinearLayout petOption;
    @BindView(R.id.inverted_display)
    TextView invertedDisplay;
    @BindView(R.id.buttons)
    LinearLayout buttonsLayout;
    @BindView(R.id.C6T_config)
    LinearLayout C6TConfig;

    /**
     * Serial number from the "serial" argument; without it the fragment removes itself in
     * onCreateView.
     */
    private String serialNumber;
    /**
     * Built from the "contract" argument JSON; its codeContrat() and prom() values are passed to
     * every API call.
     */
    private Contract contract;
    private String comment;
    /**
     * Entry delay in seconds, shown as e.g. "30s" and set by the tempo panel.
     */
    private int entryDelay;
    /**
     * 0 standard, 1 pet, 2 no pet option, as the comment in showConfiguration lists.
     */
    private int cameraMode;
    /**
     * True when the cached zone string matches the lower-cased partial-zone label.
     */
    private boolean zonePartial;
    /**
     * Compared with Peripheral.CONNECTION_WIFI to decide whether the Wi-Fi panel first shows the
     * current network.
     */
    private int connectionType;
    private Peripheral peripheral;
    /**
     * True while a setting panel replaces the main view; the back key handler uses it to close the
     * panel instead of leaving the screen.
     */
    private boolean panelOpen = false;
    private NetworkListAdapter networkAdapter;
    /**
     * Names the setting being saved, so logSettingChange knows which analytics event to send once
     * the save succeeds.
     */
    private String pendingAction;
    /**
     * Last non-empty list from GetListWIFI; the change-Wi-Fi button shows it again without a new
     * request.
     */
    private ArrayList<Network> networkList = null;
    /**
     * Network the camera is on, taken from the GetListWIFI response; null until that response
     * arrives.
     */
    private Network actualNetwork;
    /**
     * These three are loaded in showConfiguration and sent back unchanged by saveSettings unless a
     * panel changes them.
     */
    private int ptzEnable;
    private int invertedImage;
    private String videoQuality;

    public CameraConfigurationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_configuration, container, false);
        ButterKnife.bind(this, view);

        // Assumes arguments were set; a missing bundle would fail on the next line.
        Bundle b = this.getArguments();
        serialNumber = b.getString("serial");

        // On bad JSON the fragment asks to remove itself.
        String contractStr = b.getString("contract", null);
        try {
            JSONObject contract = new JSONObject(contractStr);
            this.contract = new Contract();
            this.contract.setJsonObject(contract);
        } catch (JSONException e) {
            e.printStackTrace();

            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }

        tempoBtn.setOnClickListener(view1 -> showTempoPanel());
        wifiBtn.setOnClickListener(view12 -> showWifiPanel());
        zoneBtn.setOnClickListener(view13 -> showZonePanel());
        qualityBtn.setOnClickListener(view12 -> showQualityPanel());
        // Does not open the position screen directly: it first requests a live session, and the
        // GetLiveSession success branch then calls openCameraPosition.
        positionBtn.setOnClickListener(view1 -> openLiveSession());

        wifiRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        wifiRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        // Switches the Wi-Fi panel from showing the current network to choosing one, using the
        // list cached by the last GetListWIFI. With no cached networks it shows a message and
        // returns to the main view.
        btnChangeWifi.setOnClickListener(view1 -> {
            layoutBtnChangeWifi.setVisibility(View.GONE);
            textChangeWifi.setText(getString(R.string.camera_install_choose_wifi));
            greenButton.setVisibility(View.VISIBLE);
            if (networkList == null || networkList.size() <= 0) {
                DialogUtil.showMessage(getActivity(), null, getString(R.string.camera_install_wifi_empty), (dialogInterface, i) -> {
                    wifiPasswordEdit.setText("");
                    showConfiguration();
                });
            } else {
                networkAdapter.updateList(networkList);
            }
        });

        // The root view must hold focus to get key events; while a panel is open, back returns to
        // the main view and is consumed.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((view14, i, keyEvent) -> {
            if (i == KeyEvent.KEYCODE_BACK && panelOpen) {
                showConfiguration();
                return true;
            }
            return false;
        });

        // The screen is only set up for a non-empty serial; otherwise the fragment removes itself.
        if (serialNumber != null && !serialNumber.isEmpty()) {
            showConfiguration();
            // The name is saved only on the keyboard's Send action and only if it differs from the
            // cached comment; returning false keeps the keyboard's default handling.
            nameEdit.setOnEditorActionListener((textView, i, keyEvent) -> {
                String s = textView.getText().toString();
                if (i == EditorInfo.IME_ACTION_SEND && !s.equals(comment)) {
                    comment = s;
                    pendingAction = "set_camera_name";
                    saveSettings();
                }
                return false;
            });
            // The new filters go at indices 0 and 1, so the alphanumeric filter and the length
            // limit run before any filters already on the field.
            ArrayList<InputFilter> inputFilter = new ArrayList<>(Arrays.asList(nameEdit.getFilters()));
            inputFilter.add(0, new AlphaNumericInputFilter());
            inputFilter.add(1, new InputFilter.LengthFilter(getResources().getInteger(R.integer.camera_name_max_length)));
            InputFilter[] newFilter = inputFilter.toArray(new InputFilter[inputFilter.size()]);
            nameEdit.setFilters(newFilter);
            // comment was just loaded by showConfiguration, which already set this text.
            if (comment != null && !comment.isEmpty()) {
                nameEdit.setText(comment);
            }
            nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
        return view;
    }

    /**
     * OnSharedPreferenceChangeListener
     * Call the refreshPeripherals method when the last update date is changed
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = (sharedPreferences, key) -> {
        // Fires for every change of the "lastUpdate" key, whatever the new value is.
        if (key.equals("lastUpdate")) {
            refreshPeripherals();
        }
    };

    /**
     * Call the getPeripherals method to update the data
     */
    private void refreshPeripherals() {
        ((ApiInterface) getActivity()).getSystemApi().getPeripherals(contract.codeContrat(), getActivity(), this);
    }

    /**
     * Registered here and unregistered in onDetach, so cache refreshes reach this fragment only
     * while it is attached.
     */
    @Override
    public void onAttach(Context context) {
        // Register on the shared preferences to call the refreshPeripherals method on shared preference changed
        AccountParameters.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Unregister on the shared preferences
        AccountParameters.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDetach();
    }

    /**
     * Returns to the main view and reloads every field from the cached peripheral. Any field a
     * panel changed but failed to save goes back to its cached value.
     */
    private void showConfiguration() {
        panelOpen = false;
        mainContent.setVisibility(View.VISIBLE);
        configContent.setVisibility(View.GONE);
        progressInd.setVisibility(View.GONE);

        // Pins the button bar to the bottom of its parent.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonsLayout.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonsLayout.setLayoutParams(params);

        try {
            AccountParameters accountParam = AccountParameters.getInstance();
            // A peripheral missing from the cache makes the next line throw; the catch removes the
            // fragment and stops.
            peripheral = accountParam.getPeripheral(this.contract.codeContrat(), this.serialNumber);

            this.comment = peripheral.comment();
            this.entryDelay = peripheral.entryDelay();
            this.cameraMode = peripheral.cameraMode();
            // Example: a cached zone equal to the partial label in lower case gives true; any
            // other string, including the total label, gives false.
            this.zonePartial = peripheral.zone().equals(getString(R.string.camera_config_zone_partial).toLowerCase());
            this.connectionType = peripheral.connection();
            this.C6TConfig.setVisibility(peripheral.isC6T() ? View.VISIBLE : View.GONE);
            this.ptzEnable = peripheral.ptzEnable();
            this.invertedImage = peripheral.invertedImage();
            this.videoQuality = peripheral.videoQuality();
        } catch (NullPointerException e) {
            e.printStackTrace();

            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            return;
        }

        nameEdit.setText(this.comment);

        // Camera mode: 0 standard, 1 pet, 2 no pet option
        if (cameraMode == 2) {
            petOption.setVisibility(View.GONE);
        } else {
            // The listener is removed before setChecked so the programmatic change does not start
            // a save, then it is set again for user taps.
            petSwitch.setOnCheckedChangeListener(null);
            petSwitch.setChecked(this.cameraMode == 1);
            petDisplay.setText(this.cameraMode == 1 ?
                    getString(R.string.btn_common_yes) : getString(R.string.btn_common_no));
            petSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                cameraMode = isChecked ? 1 : 0;
                pendingAction = "set_camera_pet";
                saveSettings();
            });
        }

        // Locale.US keeps the digits in ASCII whatever the device locale; 30 becomes "30s".
        tempoDisplay.setText(String.format(Locale.US, "%ds", this.entryDelay));

        zoneDisplay.setText(this.zonePartial ? getString(R.string.camera_config_zone_partial) : getString(R.string.camera_config_zone_totale));

        // Connection type: 0 none, 1 ethernet, 2 wifi
        switch (connectionType) {
            case 0: {
                wifiDisplay.setText(getString(R.string.camera_config_type_none));
                break;
            }
            case 1: {
                wifiDisplay.setText(getString(R.string.camera_config_type_connection_ethernet));
                break;
            }
            case 2: {
                wifiDisplay.setText(getString(R.string.camera_install_wifi));
                break;
            }
            default: {
                wifiDisplay.setText(getString(R.string.camera_config_type_none));
                break;
            }
        }

        // Inverted image and video quality are shown only for C6T cameras, matching the visibility
        // of C6TConfig.
        if (peripheral.isC6T()) {
            // Same reason as for the pet switch: no save is triggered while loading the cached
            // state.
            invertedSwitch.setOnCheckedChangeListener(null);
            invertedSwitch.setChecked(this.invertedImage == 1);
            invertedDisplay.setText(this.invertedImage == 1 ?
                    getString(R.string.btn_common_activated) : getString(R.string.btn_common_deactivated));
            invertedSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                invertedImage = isChecked ? 1 : 0;
                pendingAction = "inverted_image";
                saveSettings();
            });

            // QUALITY_HD shows the HD label; any other non-null value shows the Full HD label;
            // null shows the undefined label.
            if (this.videoQuality != null) {
                qualityDisplay.setText(this.videoQuality.equals(Peripheral.QUALITY_HD) ?
                        R.string.camera_config_video_quality_hd : R.string.camera_config_video_quality_fullhd);
            } else {
                qualityDisplay.setText(R.string.camera_config_video_quality_undefined);
            }
        }
    }

    /**
     * Every save sends the full set of current fields, not only the changed one, so each panel
     * only needs to update its own field before calling this. entryDelay fills two parameters. The
     * host activity must be a MainMenuActivity for the cast to hold.
     */
    private void saveSettings() {
        ((MainMenuActivity) getActivity()).getSystemApi().setCameraSettings(this.serialNumber, this.contract.codeContrat(), this.comment,
                this.cameraMode, this.entryDelay, this.entryDelay, this.zonePartial, AccountParameters.getInstance().getDeviceId(),
                this.invertedImage, this.videoQuality, this.ptzEnable, getActivity(), this);
    }

    /**
     * On success requestDidFinish stores the returned session id for this contract and then opens
     * the position screen.
     */
    private void openLiveSession() {
        ((MainMenuActivity) getActivity()).getSystemApi().getLiveSession(this.contract.prom(),
                AccountParameters.getInstance().getDeviceId(), getActivity(), this);
    }

    /**
     * The serial and environment go inside a nested Bundle stored under the "bundle" extra.
     */
    private void openCameraPosition() {
        Intent positionIntent = new Intent(getActivity(), CameraPositionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("cameraSerialNumber", this.serialNumber);
        bundle.putString("currentEnvironement", getString(R.string.acoba_api_env));
        positionIntent.putExtra("bundle", bundle);
        startActivity(positionIntent);
    }

    /**
     * The minimum from resources is shown only in the label and used to place the current-value
     * text; the seek bar gets just a maximum here.
     */
    private void showTempoPanel() {
        panelOpen = true;
        mainContent.setVisibility(View.GONE);
        configContent.setVisibility(View.VISIBLE);

        seekBarMin.setText(String.format(getString(R.string.camera_install_tempo_seconds), getResources().getInteger(R.integer.camera_tempo_min)));
        seekbar.setMax(getResources().getInteger(R.integer.camera_tempo_max));
        seekbar.incrementProgressBy(getResources().getInteger(R.integer.camera_tempo_increment));
        seekBarMax.setText(String.format(getString(R.string.camera_install_tempo_seconds), seekbar.getMax()));

        stepIcon.setVisibility(View.VISIBLE);
        stepTitle.setVisibility(View.VISIBLE);
        stepDesc.setVisibility(View.VISIBLE);
        stepIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_camera_time));
        stepTitle.setText(getString(R.string.camera_install_tempo_title));
        stepDesc.setText(getString(R.string.camera_install_tempo_desc));
        nextCameraBtn.setVisibility(View.GONE);
        blueButton.setVisibility(View.GONE);
        greenButton.setText(getString(R.string.btn_common_validate));
        // Rounds the progress down to a multiple of the increment with integer division; with an
        // increment of 5, progress 23 gives 23 / 5 * 5 = 20.
        greenButton.setOnClickListener(view -> {
            int value = seekbar.getProgress() / getResources().getInteger(R.integer.camera_tempo_increment) *
                    getResources().getInteger(R.integer.camera_tempo_increment);
            entryDelay = value;
            pendingAction = "set_camera_tempo";
            saveSettings();
        });
        wifiLayout.setVisibility(View.GONE);
        wifiPasswordLayout.setVisibility(View.GONE);
        seekbarLayout.setVisibility(View.VISIBLE);
        // Starts the bar at the current delay.
        seekbar.setProgress(entryDelay);

        seekbar.refreshDrawableState();
        // Posted so the label is placed after layout, when the widths updateSeekBarLabel reads are
        // known.
        seekbar.post(() -> updateSeekBarLabel(seekbar.getProgress(), seekbar.getProgress()));

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // The text shows the rounded value while the position uses the raw progress, so
                // the label follows the thumb between steps.
                int value = progress / getResources().getInteger(R.integer.camera_tempo_increment) *
                        getResources().getInteger(R.integer.camera_tempo_increment);
                updateSeekBarLabel(value, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        greenButton.setEnabled(true);
        greenButton.setBackgroundResource(R.drawable.button_green);
    }

    /**
     * The green button saves a partial zone, the blue one a total zone; both go through
     * saveSettings with the same pending action.
     */
    private void showZonePanel() {
        panelOpen = true;
        mainContent.setVisibility(View.GONE);
        configContent.setVisibility(View.VISIBLE);

        stepIcon.setVisibility(View.VISIBLE);
        stepTitle.setVisibility(View.VISIBLE);
        stepDesc.setVisibility(View.VISIBLE);
        stepIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_camera_zone));
        stepTitle.setText(getString(R.string.camera_install_zone_title));
        stepDesc.setText(getString(R.string.camera_install_zone_desc));
        nextCameraBtn.setVisibility(View.GONE);
        blueButton.setVisibility(View.VISIBLE);
        greenButton.setText(getString(R.string.camera_install_zone_partial));
        greenButton.setOnClickListener(view -> {
            zonePartial = true;
            pendingAction = "set_camera_zone";
            saveSettings();
        });
        blueButton.setText(getString(R.string.camera_install_zone_total));
        blueButton.setOnClickListener(view -> {
            zonePartial = false;
            pendingAction = "set_camera_zone";
            saveSettings();
        });
        seekbarLayout.setVisibility(View.GONE);
        wifiLayout.setVisibility(View.GONE);
        wifiPasswordLayout.setVisibility(View.GONE);

        greenButton.setEnabled(true);
        greenButton.setBackgroundResource(R.drawable.button_green);
    }

    /**
     * On the first open actualNetwork is still null, so the choose-network state shows until the
     * GetListWIFI response can switch to the current network.
     */
    private void showWifiPanel() {
        panelOpen = true;
        mainContent.setVisibility(View.GONE);
        configContent.setVisibility(View.VISIBLE);

        if (connectionType == Peripheral.CONNECTION_WIFI && actualNetwork != null) {
            layoutBtnChangeWifi.setVisibility(View.VISIBLE);
            textChangeWifi.setText(getString(R.string.camera_config_actual_wifi));
            greenButton.setVisibility(View.GONE);
        } else {
            layoutBtnChangeWifi.setVisibility(View.GONE);
            textChangeWifi.setText(getString(R.string.camera_install_choose_wifi));
            greenButton.setVisibility(View.VISIBLE);
        }

        stepIcon.setVisibility(View.GONE);
        stepTitle.setVisibility(View.GONE);
        stepDesc.setVisibility(View.GONE);
        nextCameraBtn.setVisibility(View.GONE);
        blueButton.setVisibility(View.VISIBLE);
        blueButton.setText(getString(R.string.btn_common_cancel));
        blueButton.setOnClickListener(view -> showConfiguration());
        greenButton.setText(getString(R.string.btn_common_validate));
        greenButton.setOnClickListener(view -> {
            Network network = networkAdapter.getSelected();
            String password = wifiPasswordEdit.getText().toString();
            if (network != null) {
                // A WPA passphrase must be 8 to 63 characters; open networks need none. Nothing
                // happens when no network is selected.
                if (network.securityMode().isEmpty() || network.securityMode().equals("disable")
                        || (password.length() >= 8 && password.length() <= 63)) {
                    ((BaseActivity) getActivity()).getSystemApi().setWIFI(serialNumber, contract.prom(), contract.codeContrat(), network.SSID(),
                            password, network.securityMode(), AccountParameters.getInstance().getDeviceId(), getActivity(), this);
                } else {
                    // Shown for a secured network whose password is outside 8 to 63 characters,
                    // e.g. 7 characters.
                    DialogUtil.showMessage(getActivity(), getString(R.string.camera_install_wifi_wap_size_error));
                }
            }
        });
        seekbarLayout.setVisibility(View.GONE);
        wifiLayout.setVisibility(View.VISIBLE);
        wifiRecyclerView.setVisibility(View.VISIBLE);

        // A new adapter is built on each open. Picking a network clears the password; an open
        // network hides the password field and enables the button, while a secured one shows the
        // field and leaves the button to the text watcher.
        networkAdapter = new NetworkListAdapter(getActivity(), view -> {
            wifiPasswordEdit.setText("");
            Network selectedNetwork = networkAdapter.getSelected();
            if (selectedNetwork.securityMode().isEmpty() || selectedNetwork.securityMode().equals("disable")) {
                wifiPasswordLayout.setVisibility(View.GONE);
                greenButton.setEnabled(true);
                greenButton.setBackgroundResource(R.drawable.button_green);
            } else {
                wifiPasswordLayout.setVisibility(View.VISIBLE);
            }
        });
        wifiRecyclerView.setAdapter(networkAdapter);

        wifiPasswordLayout.setVisibility(View.GONE);
        wifiPasswordEdit.setText("");

        // Enables the button once any text is typed; the 8 to 63 length rule is checked only on
        // validate.
        wifiPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    greenButton.setEnabled(true);
                    greenButton.setBackgroundResource(R.drawable.button_green);
                } else {
                    greenButton.setEnabled(false);
                    greenButton.setBackgroundResource(R.drawable.button_light_grey);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The button stays disabled until a network is picked or a password typed; the network
        // list is then requested and filled in by the GetListWIFI branch of requestDidFinish.
        greenButton.setEnabled(false);
        greenButton.setBackgroundResource(R.drawable.button_light_grey);

        ((BaseActivity) getActivity()).getSystemApi().getListWIFI(this.serialNumber, this.contract.prom(), getActivity(), this);
    }

    /**
     * The green button saves Full HD, the blue one HD; both use the "video_quality" pending
     * action.
     */
    private void showQualityPanel() {
        panelOpen = true;
        mainContent.setVisibility(View.GONE);
        configContent.setVisibility(View.VISIBLE);

        stepIcon.setVisibility(View.VISIBLE);
        stepTitle.setVisibility(View.VISIBLE);
        stepDesc.setVisibility(View.VISIBLE);
        stepIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_video_quality));
        stepTitle.setText(getString(R.string.camera_config_video_quality_btn));
        stepDesc.setText(getString(R.string.camera_config_video_quality_full_desc));
        nextCameraBtn.setVisibility(View.GONE);
        blueButton.setVisibility(View.VISIBLE);

        greenButton.setText(getString(R.string.camera_config_video_quality_fullhd));
        greenButton.setOnClickListener(view -> {
            videoQuality = Peripheral.QUALITY_FULLHD;
            pendingAction = "video_quality";
            saveSettings();
        });
        blueButton.setText(getString(R.string.camera_config_video_quality_hd));
        blueButton.setOnClickListener(view -> {
            videoQuality = Peripheral.QUALITY_HD;
            pendingAction = "video_quality";
            saveSettings();
        });
        seekbarLayout.setVisibility(View.GONE);
        wifiLayout.setVisibility(View.GONE);
        wifiPasswordLayout.setVisibility(View.GONE);

        greenButton.setEnabled(true);
        greenButton.setBackgroundResource(R.drawable.button_green);
    }

    /**
     * Places the value text over the thumb. The x offset is the min label width plus the left
     * padding, then the track width times (progress - min) / (max - min), minus half the text
     * width. Example: label 60, padding 20, track 600, min 0, max 120, progress 30, text 40 gives
     * 80 + 150 - 20 = 210. The multiplication comes before the integer division to keep precision.
     */
    private void updateSeekBarLabel(int value, int progress) {
        seekBarCurrentText.setText(String.format(getString(R.string.camera_install_tempo_seconds), value));
        int seekbarX = seekBarMin.getWidth() + seekbar.getPaddingLeft();
        int seekbamWidth = seekbar.getWidth() - (seekbar.getPaddingLeft() + seekbar.getPaddingRight());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seekBarCurrentText.getLayoutParams();
        params.leftMargin = seekbarX + seekbamWidth * (progress - getResources().getInteger(R.integer.camera_tempo_min)) /
                (getResources().getInteger(R.integer.camera_tempo_max) - getResources().getInteger(R.integer.camera_tempo_min)) -
                seekBarCurrentText.getWidth() / 2;
        seekBarCurrentText.setLayoutParams(params);
    }

    /**
     * Copies the saved fields into the Peripheral that AccountParameters returns, so the next
     * showConfiguration reads the new values. The zone is stored as the display label.
     */
    private void logSettingChange() {
        Peripheral peripheral = AccountParameters.getInstance().getPeripheral(contract.codeContrat(), serialNumber);
        peripheral.setComment(comment);
        peripheral.setEntryDelay(entryDelay);
        peripheral.setCameraMode(cameraMode);
        peripheral.setZone(zonePartial ? getString(R.string.camera_config_zone_partial) : getString(R.string.camera_config_zone_totale));
        peripheral.setConnection(connectionType);
        peripheral.setInvertedImage(invertedImage);
        peripheral.setVideoQuality(videoQuality);

        // Only four actions send a specific event; "inverted_image" and "video_quality" match no
        // case, and SetWIFI clears pendingAction after logging its own event.
        if (pendingAction != null) {
            switch (pendingAction) {
                case "set_camera_name":
                    FirebaseLogEvent.logEventSetCameraParameter(getActivity(), "set_camera_name");
                    break;
                case "set_camera_pet":
                    FirebaseLogEvent.logEventSetCameraParameterPet(getActivity(), cameraMode == 1);
                    break;
                case "set_camera_tempo":
                    FirebaseLogEvent.logEventSetCameraParameterTempo(getActivity(), entryDelay);
                    break;
                case "set_camera_zone":
                    FirebaseLogEvent.logEventSetCameraParameterZone(getActivity(), zonePartial ?
                            getString(R.string.camera_config_zone_partial) : getString(R.string.camera_config_zone_totale));
                    break;
            }
        }
    }

    /**
     * After the error dialog the main view reloads cached values, which undoes any change that was
     * not saved.
     */
    @Override
    public void requestDidFail(Exception error, String fromClass, String fromMethod) {
        DialogUtil.showDefaultSystemErrorMessage(getActivity(), error);
        showConfiguration();
    }

    /**
     * GetLiveSession, GetPeripherals and GetListWIFI return early. SetWIFI and every other
     * successful call, such as a settings save, fall through to updating the cache, a success
     * message and the main view.
     */
    @Override
    public void requestDidFinish(BaseResponse response, String fromClass, String fromMethod) {
        if (response.isSuccess()) {
            switch (fromMethod) {
                case "GetLiveSession":
                    AccountParameters.getInstance().setVideoLiveSessionId(getActivity(), ((CameraResponse) response).sessionId(), contract.prom());
                    openCameraPosition();
                    return;
                case "GetPeripherals":
                    AccountParameters accountParam = AccountParameters.getInstance();
                    // Stores both peripheral lists for this contract, then redraws from the new
                    // cache.
                    accountParam.setPeripherals(contract.codeContrat(), ((PeripheralResponse) response).peripherals());
                    accountParam.setAuthorizedCameraPeripherals(contract.codeContrat(), ((PeripheralResponse) response).authorizedCameraPeripherals());
                    showConfiguration();
                    return;
                case "GetListWIFI":
                    NetworkResponse networkResponse = (NetworkResponse) response;
                    ArrayList<Network> list = networkResponse.networks();
                    // With a Wi-Fi connection and a known current network, the list shows only
                    // that network until the change button shows the full cached list.
                    if (list != null && list.size() > 0) {
                        networkList = list;
                        actualNetwork = networkResponse.getActualNetwork();

                        if (connectionType == Peripheral.CONNECTION_WIFI && actualNetwork != null) {
                            layoutBtnChangeWifi.setVisibility(View.VISIBLE);
                            textChangeWifi.setText(getString(R.string.camera_config_actual_wifi));
                            greenButton.setVisibility(View.GONE);
                            ArrayList<Network> actualNetworkList = new ArrayList<>();
                            actualNetworkList.add(actualNetwork);
                            networkAdapter.updateList(actualNetworkList);
                        } else {
                            networkAdapter.updateList(list);
                        }
                    } else {
                        // An empty or missing list shows a message, clears the password and
                        // returns to the main view.
                        DialogUtil.showMessage(getActivity(), null, getString(R.string.camera_install_wifi_empty), (dialogInterface, i) -> {
                            wifiPasswordEdit.setText("");
                            showConfiguration();
                        });
                    }
                    return;
                case "SetWIFI":
                    // Set before logSettingChange below so the cache records the Wi-Fi connection.
                    connectionType = Peripheral.CONNECTION_WIFI;
                    pendingAction = null;
                    FirebaseLogEvent.logEvent(getActivity(), FirebaseLogEvent.CONFIGURE_WIFI);
                    break;
                default:
                    break;
            }

            logSettingChange();
            DialogUtil.showMessage(getActivity(), getString(R.string.camera_config_success_message));
            showConfiguration();
        } else if (fromMethod.equals("GetListWIFI")) {
            DialogUtil.showMessage(getActivity(), null, response.getMessage(), (dialogInterface, i) -> {
                wifiPasswordEdit.setText("");
                showConfiguration();
            });
        } else {
            DialogUtil.showMessage(getActivity(), response.getMessage());
            showConfiguration();
        }
    }
}
