/*
 * Shows and edits the settings of one peripheral attached to a camera, identified by the contract,
 * camera serial and peripheral serial passed in the fragment arguments. showPeripheral reads the
 * peripheral from the AccountParameters cache and fills a summary view, showing only the rows that
 * its type data lists as configurable. The delay and zone editors swap that summary for a shared
 * panel of step texts, a seekbar and two buttons. Each edit sets one field and pendingRequest,
 * then sends every current setting through SystemApi. Replies come back through requestDidFinish
 * or requestDidFail, which update the cache and redraw the summary. A change to the "lastUpdate"
 * preference refetches the peripherals and redraws in the same way.
 */
package com.taltatix.eclients.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltatix.eclients.R;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.helpers.FirebaseLogEvent;
import com.taltatix.eclients.helpers.ResourceHelper;
import com.taltatix.eclients.helpers.api.SystemApi;
import com.taltatix.eclients.interfaces.ApiInterface;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.CameraPeripheral;
import com.taltatix.eclients.model.parser.CameraPeripheralResponse;
import com.taltatix.eclients.model.parser.Contract;
import com.taltatix.eclients.model.parser.Request;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CamPeriphConfigurationFragment extends Fragment implements Request.RequestListener {

    @BindView(R.id.main_content)
    ScrollView mainContent;
    @BindView(R.id.iv_cam_peripheral)
    ImageView peripheralImg;
    @BindView(R.id.zone_24)
    TextView zone24;
    @BindView(R.id.periph_label_desc)
    TextView periphLabelDesc;

    // CONFIGURATION
    @BindView(R.id.config_content)
    RelativeLayout configContent;
    @BindView(R.id.buttons)
    LinearLayout buttonsLayout;
    @BindView(R.id.progress_indicator)
    LinearLayout progressInd;
    @BindView(R.id.next_camera)
    Button nextCameraBtn;
    @BindView(R.id.blue_btn)
    Button blueButton;
    @BindView(R.id.green_btn)
    Button greenButton;
    @BindView(R.id.step_icon)
    ImageView stepIcon;
    @BindView(R.id.step_title)
    TextView stepTitle;
    @BindView(R.id.step_desc)
    TextView stepDesc;
    @BindView(R.id.seekbar_layout)
    RelativeLayout seekbarLayout;
    @BindView(R.id.min_value)
    TextView seekBarMin;
    @BindView(R.id.max_value)
    TextView seekBarMax;
    @BindView(R.id.seekbar)
    SeekBar seekbar;
    @BindView(R.id.current_value)
    TextView seekBarCurrentText;

    @BindView(R.id.name_edit)
    EditText nameEdit;
    @BindView(R.id.tempo_display)
    TextView tempoDisplay;
    @BindView(R.id.zone_display)
    TextView zoneDisplay;
    @BindView(R.id.state_tv)
    TextView stateTv;
    @BindView(R.id.tempo_btn)
    ImageButton tempoBtn;
    @BindView(R.id.zone_btn)
    ImageButton zoneBtn;
    @BindView(R.id.delete_btn)
    Button deleteBtn;

    @BindView(R.id.name_layout)
    LinearLayout nameLayout;
    @BindView(R.id.tempo_layout)
    LinearLayout tempoLayout;
    @BindView(R.id.zone_layout)
    LinearLayout zoneLayout;
    @BindView(R.id.state_layout)
    RelativeLayout stateLayout;

    @BindView(R.id.zone_title)
    TextView zoneTitle;
    @BindView(R.id.zone_colored_layout)
    RelativeLayout zoneColoredLayout;
    @BindView(R.id.state_title)
    TextView stateTitle;

    /**
     * Serial of the edited peripheral; together with contract and serialNumber it is the key used
     * for every cache lookup and API call.
     */
    private String peripheralSerial;
    private String peripheralName;
    /**
     * Delay in seconds, sent as both the entry and the exit time and stored into both by
     * updateLocalPeripheral.
     */
    private int tempoSeconds;
    /**
     * One of the CameraPeripheral zone constants; in showPeripheral, H24 hides the zone editor
     * button, so that zone is never changed here.
     */
    private int zone;
    private boolean online;

    private String peripheralTypeName;
    private Typeface typeface;
    private Contract contract;
    private String serialNumber;
    /**
     * Names the last setting sent, so that updateLocalPeripheral can choose which analytics event
     * to log once the server accepts it.
     */
    private String pendingRequest;
    /**
     * True while a delay or zone editor replaces the summary; the back key uses it to return to
     * the summary instead of leaving the fragment.
     */
    private boolean inConfigMode = false;
    /**
     * Type description from AccountParameters, read for its "name", "configurableParameters" and
     * "image" keys.
     */
    private JSONObject peripheralData;
    private CameraPeripheral cameraPeripheral;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_peripheral_configuration, container, false);
        ButterKnife.bind(this, view);
        Bundle args = getArguments();
        // Arguments are required here; a fragment created without a Bundle fails on this line.
        serialNumber = args.getString("serial");
        peripheralSerial = args.getString("peripheralSerial");
        String contractStr = args.getString("contract", null);
        try {
            JSONObject contractObj = new JSONObject(contractStr);
            contract = new Contract();
            contract.setJsonObject(contractObj);
        } catch (JSONException e) {
            e.printStackTrace();
            // Without a parsable contract none of the API calls could be built, so the fragment
            // removes itself and returns before any listener is attached.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            fm.beginTransaction().remove(this).commit();
            return view;
        }

        tempoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTempoEditor();
            }
        });

        zoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showZoneEditor();
            }
        });

        // The root view must be focusable and focused to receive key events, which is how the back
        // key reaches the listener below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // In an editor the back key is consumed and only restores the summary;
                    // otherwise returning false lets the activity handle it normally.
                    if(inConfigMode){
                        showPeripheral();
                        return true;
                    }else {
                        return false;
                    }
                }
                return false;
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The peripheral is deleted only after the user confirms the dialog; the null
                // negative listener just closes it.
                DialogUtil.showMessage(getActivity(), null, getString(R.string.camera_peripheral_delete_description), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePeripheral();
                    }
                }, null);

            }
        });

        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String value = v.getText().toString();
                // A request is sent only on the IME send action and only when the text differs
                // from the stored name, so resubmitting an unchanged name costs no call.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (!value.equals(peripheralName)) {
                        peripheralName = value;
                        pendingRequest = "set_camera_peripheral_name";
                        saveSettings();
                    }
                }
                // Returning false leaves the editor action unconsumed, so the keyboard's default
                // handling still runs.
                return false;
            }
        });

        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FiraSans-Bold.otf");

        if(peripheralName != null && !peripheralName.isEmpty()){
            nameEdit.setText(peripheralName);
        }
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);

        // Fills every view from the cache; it can remove this fragment when the peripheral is not
        // found there.
        showPeripheral();

        return view;
    }



    /**
     * Held in a field because SharedPreferences keeps only weak references to its listeners; an
     * anonymous listener passed inline could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

            // A change to any other key is ignored; only "lastUpdate" triggers a refetch.
            if (key.equals("lastUpdate")) {
                fetchPeripherals();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        // Registered on attach and unregistered on detach with the same instance, so the listener
        // only fires while the fragment belongs to an activity.
        SharedPreferences sharedPreferences = AccountParameters.getInstance().getPreferences();
        sharedPreferences.registerOnSharedPreferenceChangeListener(prefListener);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        SharedPreferences sharedPreferences = AccountParameters.getInstance().getPreferences();
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(prefListener);
        super.onDetach();
    }

    private void fetchPeripherals() {
        // The activity must implement ApiInterface; the reply reaches requestDidFinish under the
        // function name "GetCameraPeripherals".
        SystemApi systemApi = ((ApiInterface) getActivity()).getSystemApi();
        systemApi.getCameraPeripherals(contract.codeContrat(), serialNumber, getActivity(), this);
    }

    /**
     * Rebuilds the summary from the cached peripheral and reloads name, state, delay and zone from
     * it, which discards any edit the server has not confirmed.
     */
    private void showPeripheral() {
        cameraPeripheral = AccountParameters.getInstance().getCameraPeripheral(contract.codeContrat(), serialNumber, peripheralSerial);
        if(cameraPeripheral != null){
            peripheralData = AccountParameters.getInstance().getCamPeripheralDataByType(cameraPeripheral.type());
            // All optional rows are hidden first and then re-shown from the type's list, so a row
            // appears only if its key is listed; unknown keys fall to the default branch.
            nameLayout.setVisibility(View.GONE);
            zoneLayout.setVisibility(View.GONE);
            tempoLayout.setVisibility(View.GONE);
            stateLayout.setVisibility(View.GONE);
            try
            {
                peripheralTypeName = peripheralData.getString("name");
                JSONArray configurableParams = peripheralData.getJSONArray("configurableParameters");
                for(int index = 0 ; index < configurableParams.length() ; index++){
                    String param = configurableParams.getString(index);
                    switch (param){
                        case "name":
                            nameLayout.setVisibility(View.VISIBLE);
                            break;
                        case "zone":
                            zoneLayout.setVisibility(View.VISIBLE);
                            break;
                        case "delay":
                            tempoLayout.setVisibility(View.VISIBLE);
                            break;
                        case "state":
                            stateLayout.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
            } catch (JSONException e)
            {
                // On a JSON error the rows made visible before the failure stay visible and the
                // rest stay hidden.
                e.printStackTrace();
            }
            inConfigMode = false;

            // Leaving any editor means showing the summary again and hiding the editor panel.
            mainContent.setVisibility(View.VISIBLE);

            configContent.setVisibility(View.GONE);
            progressInd.setVisibility(View.GONE);
            // When the type name equals this literal, the remote-specific description is shown
            // instead of the generic text built from the lowercased type name.
            if(peripheralTypeName.equals("T\u00e9l\u00e9commande"))
                periphLabelDesc.setText(getString(R.string.camera_peripheral_config_label_desc_remote));
            else
                periphLabelDesc.setText(String.format(getString(R.string.camera_peripheral_config_label_description), peripheralTypeName.toLowerCase()));
            Boolean isPortrait = getResources().getBoolean(R.bool.portrait_mode);
            ResourceHelper.setToolbar(((MainMenuActivity) getActivity()), peripheralTypeName, isPortrait);

            // Pins the button row to the bottom of its parent whenever the summary is redrawn.
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)buttonsLayout.getLayoutParams();
            layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            buttonsLayout.setLayoutParams(layoutParam);

            try {
                String resourceName = peripheralData.getString("image");
                // getIdentifier returns 0 when no drawable has that name, and in that case the
                // current image is left unchanged.
                int drawableResourceId = getActivity().getResources().getIdentifier(resourceName, "drawable", getActivity().getPackageName());
                if(drawableResourceId != 0)
                    peripheralImg.setImageDrawable(getActivity().getResources().getDrawable(drawableResourceId));
            } catch (JSONException e) {
                peripheralImg.setImageDrawable(null);
            }

            // The fields are reloaded from the cache here, so saveSettings always starts from the
            // last confirmed values plus the one edit being made.
            peripheralName = cameraPeripheral.name();
            online = cameraPeripheral.online();
            tempoSeconds = cameraPeripheral.defaultEntryTime();
            zone = cameraPeripheral.zone();

            nameEdit.setText(peripheralName);
            if (online) {
                stateTv.setTextColor(getResources().getColor(R.color.grossGreen));
                stateTv.setText(getString(R.string.common_connected));
            } else {
                stateTv.setTextColor(getResources().getColor(R.color.red));
                stateTv.setText(getString(R.string.common_disconnected));
            }
            // Locale.US keeps the digits Western whatever the device locale, for example 30
            // seconds shows as "30s".
            tempoDisplay.setText(String.format(Locale.US, "%ds", tempoSeconds));
            // Only the three known constants change the zone row; any other value leaves the
            // display as it was.
            switch (zone) {
                case CameraPeripheral.TOTAL: {
                    zoneDisplay.setText(getString(R.string.camera_config_zone_totale));
                    break;
                }
                case CameraPeripheral.PARTIAL: {
                    zoneDisplay.setText(getString(R.string.camera_config_zone_partial));
                    break;
                }
                // A 24-hour zone hides the zone editor button and greys the zone row, so the zone
                // editor cannot be opened for it.
                case CameraPeripheral.H24: {
                    zoneDisplay.setVisibility(View.GONE);
                    zoneBtn.setVisibility(View.GONE);
                    zone24.setVisibility(View.VISIBLE);

                    zoneColoredLayout.setBackgroundColor(getResources().getColor(R.color.greyish));
                    zoneTitle.setTextColor(getResources().getColor(R.color.black));

                    break;
                }
            }
        }
        else{
            // The peripheral is no longer in the cache, for example after a refetch that omits it,
            // so the fragment removes itself.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            fm.beginTransaction().remove(this).commit();
        }

    }

    /**
     * Sends every setting at once, not only the changed one; callers must set the changed field
     * and pendingRequest before calling. The delay goes in both delay positions.
     */
    private void saveSettings() {

        // The reply reaches requestDidFinish under "SetCameraPeripheralSettings", or
        // requestDidFail.
        SystemApi systemApi = ((MainMenuActivity) getActivity()).getSystemApi();
        systemApi.setCameraPeripheralSettings(contract.codeContrat(), serialNumber, peripheralSerial, peripheralName, tempoSeconds, tempoSeconds, zone, AccountParameters.getInstance().getDeviceId(), getActivity(), this);
    }

    private void deletePeripheral() {
        SystemApi systemApi = ((MainMenuActivity) getActivity()).getSystemApi();
        // On success requestDidFinish removes the peripheral from the cache and navigates back.
        systemApi.deleteCameraPeripheral(contract.codeContrat(), serialNumber, peripheralSerial, AccountParameters.getInstance().getDeviceId(), getActivity(), this);
    }

    /**
     * Reuses the shared editor panel for the delay; the seekbar units are seconds, so progress
     * maps straight to tempoSeconds.
     */
    private void showTempoEditor() {
        inConfigMode = true;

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
        stepDesc.setText(getString(R.string.camera_peripheral_tempo_desc));

        nextCameraBtn.setVisibility(View.GONE);
        blueButton.setVisibility(View.GONE);

        greenButton.setText(getString(R.string.btn_common_validate));
        // The listener is replaced each time an editor opens because the zone editor uses the same
        // green button for a different action.
        greenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rounds down to a whole step: with an increment of 5, a progress of 23 gives 23 /
                // 5 = 4, times 5 = 20 seconds.
                int barValue = ((seekbar.getProgress() / getResources().getInteger(R.integer.camera_tempo_increment)) * getResources().getInteger(R.integer.camera_tempo_increment));
                tempoSeconds = barValue;
                pendingRequest = "set_camera_peripheral_tempo";
                saveSettings();
            }
        });
        seekbarLayout.setVisibility(View.VISIBLE);
        // Starts the seekbar at the stored delay, overriding any progress left over from the lines
        // above.
        seekbar.setProgress(tempoSeconds);
        seekbar.refreshDrawableState();

        // Widths are 0 until the seekbar has been laid out, so the label position is computed in a
        // posted runnable that runs after layout.
        seekbar.post(new Runnable() {
            @Override
            public void run() {
                updateSeekBarLabel(seekbar.getProgress(), seekbar.getProgress());
            }
        });
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows the rounded value, but its position follows the raw progress so
                // it stays under the thumb.
                int barValue = ((progress / getResources().getInteger(R.integer.camera_tempo_increment)) * getResources().getInteger(R.integer.camera_tempo_increment));
                updateSeekBarLabel(barValue, progress);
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
     * Reuses the shared editor panel with two choices: the blue button picks the total zone and
     * the green button the partial zone, and each sends at once.
     */
    private void showZoneEditor() {
        inConfigMode = true;

        mainContent.setVisibility(View.GONE);

        configContent.setVisibility(View.VISIBLE);

        stepIcon.setVisibility(View.VISIBLE);
        stepTitle.setVisibility(View.VISIBLE);
        stepDesc.setVisibility(View.VISIBLE);

        stepIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_camera_zone));
        stepTitle.setText(getString(R.string.camera_install_zone_title));
        stepDesc.setText(getString(R.string.camera_peripheral_zone_config_desc));

        nextCameraBtn.setVisibility(View.GONE);
        blueButton.setVisibility(View.VISIBLE);

        greenButton.setText(getString(R.string.camera_config_zone_partial));
        greenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zone = CameraPeripheral.PARTIAL;
                pendingRequest = "set_camera_peripheral_zone";
                saveSettings();
            }
        });
        blueButton.setText(getString(R.string.camera_config_zone_totale));
        blueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zone = CameraPeripheral.TOTAL;
                pendingRequest = "set_camera_peripheral_zone";
                saveSettings();
            }
        });

        // The seekbar belongs only to the delay editor, so it is hidden here.
        seekbarLayout.setVisibility(View.GONE);

        greenButton.setEnabled(true);
        greenButton.setBackgroundResource(R.drawable.button_green);

    }

    /**
     * Writes value into the floating label and centres the label over the thumb for rawValue.
     */
    private void updateSeekBarLabel(int value, int rawValue) {
        seekBarCurrentText.setText(String.format(getString(R.string.camera_install_tempo_seconds), value));
        // Despite their names, viewWidth is the left offset where the track starts and textWidth
        // is the usable track width.
        int viewWidth = seekBarMin.getWidth() + seekbar.getPaddingLeft();
        int textWidth = seekbar.getWidth() - seekbar.getPaddingLeft() - seekbar.getPaddingRight();
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) seekBarCurrentText.getLayoutParams();
        // Linear mapping onto the track: with min 0, max 60, a 300 px track, raw 30, a 40 px
        // offset and an 80 px label, the margin is 30*300/60 + 40 - 40 = 150.
        param.leftMargin =  ((rawValue - getResources().getInteger(R.integer.camera_tempo_min)) * textWidth / (getResources().getInteger(R.integer.camera_tempo_max) - getResources().getInteger(R.integer.camera_tempo_min))) + viewWidth - seekBarCurrentText.getWidth() / 2 ;
        seekBarCurrentText.setLayoutParams(param);
    }

    /**
     * Copies the values the server just accepted into the cached peripheral, so that the
     * showPeripheral call that follows reloads them rather than the old ones.
     */
    private void updateLocalPeripheral() {
        CameraPeripheral camPeriph = AccountParameters.getInstance().getCameraPeripheral(contract.codeContrat(), serialNumber, peripheralSerial);
        camPeriph.setName(peripheralName);
        camPeriph.setEntryTime(tempoSeconds);
        camPeriph.setExitTime(tempoSeconds);
        camPeriph.setZone(zone);
        // pendingRequest only chooses the analytics event; when it is null nothing is logged, but
        // the cache is still updated.
        if(pendingRequest != null){
            switch (pendingRequest) {
                case "set_camera_peripheral_name": {
                    FirebaseLogEvent.logEventSetCameraPeripheralParameter(getActivity(), "set_camera_name");
                    break;
                }
                case "set_camera_peripheral_tempo": {
                    FirebaseLogEvent.logEventSetCameraPeripheralParameterTempo(getActivity(), tempoSeconds);
                    break;
                }
                case "set_camera_peripheral_zone": {
                    // The zone is logged as its display string, and any value other than TOTAL is
                    // logged as partial.
                    FirebaseLogEvent.logEventSetCameraPeripheralParameterZone(getActivity(), zone == CameraPeripheral.TOTAL ? getString(R.string.camera_config_zone_totale) : getString(R.string.camera_config_zone_partial));
                    break;
                }

            }
        }
    }

    @Override
    public void requestDidFail(Exception e, String tag, String function) {
        // The reply can arrive after the fragment was detached, when its views and activity are
        // no longer available.
        if (!isAdded()) {
            return;
        }
        DialogUtil.showDefaultSystemErrorMessage(getActivity(), e);
        // Redrawing from the cache reverts the fields to their last confirmed values and leaves
        // any open editor.
        showPeripheral();
    }

    @Override
    public void requestDidFinish(BaseResponse response, String tag, String function) {
        if (!isAdded()) {
            return;
        }
        if (response.isSuccess()) {
            switch (function) {
                case "GetCameraPeripherals": {
                    // Replaces the cached list for this camera; showPeripheral then removes the
                    // fragment if this peripheral is missing from the new list.
                    AccountParameters.getInstance().setCameraPeripherals(contract.codeContrat(), serialNumber, ((CameraPeripheralResponse) response).peripherals());
                    showPeripheral();
                    break;
                }
                case "SetCameraPeripheralSettings": {
                    // Must run before showPeripheral, which reloads the fields from the cache and
                    // would otherwise undo the saved change.
                    updateLocalPeripheral();
                    DialogUtil.showMessage(getActivity(), getString(R.string.camera_peripheral_config_success_message));
                    showPeripheral();
                    break;
                }
                case "DeleteCameraPeripheral": {
                    DialogUtil.showMessage(getActivity(), getString(R.string.camera_peripheral_delete_success));
                    // The cache entry is removed before going back, so the previous screen no
                    // longer lists the peripheral.
                    AccountParameters.getInstance().deleteCameraPeripheral(contract.codeContrat(), serialNumber, peripheralSerial);
                    getActivity().onBackPressed();
                    break;
                }
            }
        } else {
            // A rejected request shows the server's message and redraws from the cache, dropping
            // the unsaved edit.
            DialogUtil.showMessage(getActivity(), response.getMessage());
            showPeripheral();
        }
    }
}
