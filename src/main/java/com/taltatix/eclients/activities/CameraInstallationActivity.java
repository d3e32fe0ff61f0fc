/*
 * Drives a ten-step wizard that registers a camera on a contract and configures it: serial, name,
 * pet setting, entry delay, zone, optional Wi-Fi, and for movable cameras a position screen.
 * goToStep is the single entry point; it stores currentStep and calls one show method, which
 * rewires the shared views and both main buttons for that step. Steps that talk to the server
 * disable their buttons and call getSystemApi(); the reply arrives in requestDidFinish or
 * requestDidFail, which advance, step back or re-enable buttons by action name. Fields such as
 * cameraSerial, name, petAllowed, entryDelay and partialZone are filled in step order and sent
 * with later requests.
 */
package com.taltatix.eclients.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytatix.CameraPositionActivity;
import com.taltatix.eclients.R;
import com.taltatix.eclients.adapter.NetworkListAdapter;
import com.taltatix.eclients.helpers.AlphaNumericInputFilter;
import com.taltatix.eclients.helpers.DialogUtil;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.taltatix.eclients.helpers.ResourceHelper;
import com.taltatix.eclients.interfaces.BaseActivity;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.SimpleDividerItemDecoration;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.CameraResponse;
import com.taltatix.eclients.model.parser.Contract;
import com.taltatix.eclients.model.parser.Network;
import com.taltatix.eclients.model.parser.NetworkResponse;
import com.taltatix.eclients.model.parser.Peripheral;
import com.taltatix.eclients.model.parser.Request;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Arrays;

public class CameraInstallationActivity extends BaseActivity implements Request.RequestListener {

    /**
     * Intent extra key; when it carries a non-empty serial, onCreate prefills the name and entry
     * delay from that existing peripheral.
     */
    public static final String EXTRA_CAMERA_SERIAL = "cameraSerial";

    /**
     * When true, the name, zone and Wi-Fi steps advance immediately instead of sending
     * connectCamera, setCameraSettings or setWIFI.
     */
    private final Boolean skipRequests = false; // set to true if you don't want to do the requests on backoffice

    /**
     * Stays null until a button on the zone step is pressed; true for the partial choice, false
     * for the total one.
     */
    private Boolean partialZone;
    /**
     * Set to 1 by the pet step's yes button and 0 by its no button, then sent as-is with
     * setCameraSettings.
     */
    private int petAllowed;
    /**
     * cameraSerial comes from the intent, the serial step or a barcode scan; name is the validated
     * name accepted on the name step.
     */
    private String cameraSerial, name;
    private Contract contract;
    /**
     * Set from the ConnectCamera response (ptzEnable() == 1); the end step checks it to offer the
     * position step.
     */
    private Boolean ptzEnabled = false;
    /**
     * Entry delay in seconds, always stored rounded down to a multiple of camera_tempo_increment
     * when set from the seekbar.
     */
    private int entryDelay = 0;
    private NetworkListAdapter networkAdapter;
    /**
     * Name the camera already had when opened with a serial; the name step lets this value through
     * its duplicate check so an existing camera can keep its own name.
     */
    private String originalName;
    /**
     * Seven indicators whose list index matches steps STEP_POWER_UP through STEP_CONNECTION (0 to
     * 6); later steps do not light any of them.
     */
    private ArrayList<ImageView> progressIndicators;

    //step screen variables
    public final int STEP_POWER_UP = 0, STEP_SERIAL = 1, STEP_NAME = 2, STEP_PET = 3,
            STEP_TEMPO = 4, STEP_ZONE = 5, STEP_CONNECTION = 6, STEP_WIFI = 7, STEP_END = 8, STEP_POSITION = 9;
    /**
     * Advancing and going back are done by adding or subtracting 1, so the step constants must
     * stay consecutive in flow order: power up, serial, name, pet, tempo, zone, connection, wifi,
     * end, position.
     */
    private Integer currentStep = STEP_POWER_UP;

    @BindView(R.id.step_icon)
    ImageView stepIcon;
    @BindView(R.id.step_title)
    TextView stepTitle;
    @BindView(R.id.step_desc)
    TextView stepDesc;
    @BindView(R.id.name_edit)
    EditText nameEdit;
    @BindView(R.id.error_layout)
    LinearLayout errorLayout;
    @BindView(R.id.error_text)
    TextView errorText;
    @BindView(R.id.seekbar_layout)
    RelativeLayout seekbarLayout;
    @BindView(R.id.current_value)
    TextView seekBarCurrentText;
    @BindView(R.id.green_btn)
    Button rightBtn;
    @BindView(R.id.blue_btn)
    Button leftBtn;
    @BindView(R.id.next_camera)
    Button nextCameraBtn;
    @BindView(R.id.seekbar)
    SeekBar seekbar;
    @BindView(R.id.min_value)
    TextView seekBarMin;
    @BindView(R.id.max_value)
    TextView seekBarMax;
    @BindView(R.id.wifi_list)
    RecyclerView wifiRecyclerView;
    @BindView(R.id.wifi_layout)
    LinearLayout wifiLayout;
    @BindView(R.id.wifi_password_layout)
    LinearLayout wifiPasswordLayout;
    @BindView(R.id.wifi_password_edit)
    EditText wifiPasswordEdit;
    @BindView(R.id.progress_indicator)
    LinearLayout progressBarLayout;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump routes layout inflation for this activity
        // through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.camera_installation_activity);

        ButterKnife.bind(this);

        // The resource flag both locks the screen orientation and is stored on the shared
        // AccountParameters singleton.
        Boolean portraitMode = getResources().getBoolean(R.bool.portrait_mode);
        AccountParameters.getInstance().setDeviceType(portraitMode);

        if (portraitMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        String contractCodeTmp = null;
        // With no extras bundle, getExtras() returns null and the resulting NullPointerException
        // is caught so the activity finishes.
        try {
            contractCodeTmp = this.getIntent().getExtras().getString("contract");
            this.contract = AccountParameters.getInstance().getContracts().getContract(contractCodeTmp);
        } catch (NullPointerException e) {
            finish();
        }

        cameraSerial = getIntent().getStringExtra(EXTRA_CAMERA_SERIAL);
        if (cameraSerial != null && !cameraSerial.isEmpty()) {
            // Reached only for an existing camera; its comment becomes both the current and the
            // original name, which the name step later compares against.
            Peripheral camera = AccountParameters.getInstance().getPeripheral(contractCodeTmp, cameraSerial);
            name = originalName = camera.comment();
            entryDelay = camera.entryDelay();
        }

        ResourceHelper.setToolbar(this, getString(R.string.camera_install_main_title));

        wifiRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        wifiRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));

        //initiate the progress bar indicators
        progressIndicators = new ArrayList<>();
        progressIndicators.add((ImageView) findViewById(R.id.progress_indicator_0));
        progressIndicators.add((ImageView) findViewById(R.id.progress_indicator_1));
        progressIndicators.add((ImageView) findViewById(R.id.progress_indicator_2));
        progressIndicators.add((ImageView) findViewById(R.id.progress_indicator_3));
        progressIndicators.add((ImageView) findViewById(R.id.progress_indicator_4));
        progressIndicators.add((ImageView) findViewById(R.id.progress_indicator_5));
        progressIndicators.add((ImageView) findViewById(R.id.progress_indicator_6));


        // The minimum label uses the tempo_min resource while the maximum label reads back the
        // seekbar's max, so both labels follow the integer resources.
        seekBarMin.setText(String.format(getString(R.string.camera_install_tempo_seconds), getResources().getInteger(R.integer.camera_tempo_min)));
        seekbar.setMax(getResources().getInteger(R.integer.camera_tempo_max));
        seekbar.incrementProgressBy(getResources().getInteger(R.integer.camera_tempo_increment)); // values are rounded to the increment manually in showTempoStep
        seekBarMax.setText(String.format(getString(R.string.camera_install_tempo_seconds), seekbar.getMax()));

        // Placeholder listener; every show method replaces it when goToStep runs from onResume.
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                goToStep(currentStep + 1);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-renders whatever step is current, so returning to the activity, for example from the
        // barcode scanner, rebuilds that step's views and listeners.
        goToStep(currentStep);
    }

    @Override
    public void onBackPressed() {
        // Steps 1 to 7 go back one step; power up closes the wizard; end and position ignore Back,
        // so a configured camera cannot be walked back into.
        if (currentStep != STEP_POWER_UP && currentStep < STEP_END) {
            goToStep(currentStep - 1);
        } else if (currentStep == STEP_POWER_UP) {
            finish();
        }
    }

    //name and behaviour of the menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the wizard from any step where it is shown; the end
            // step hides it.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUserInteraction() {

        // Every touch or key press either ends the activity when the session should disconnect or
        // refreshes the last-connection time that check relies on.
        if (AccountParameters.getInstance().shouldDisconnect()){
            finish();
        } else {
            AccountParameters.getInstance().updateLastCnx();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Parses the barcode scanner's result; a null IntentResult means the callback was for
        // another request and is ignored.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // A cancelled scan has null contents, which leaves cameraSerial unchanged while
            // clearing the field; onResume then re-renders the serial step and puts the kept
            // serial back.
            if (result.getContents() != null) cameraSerial = result.getContents();
            nameEdit.setText(result.getContents());
        }
    }


    // ***  Steps method to set up the different layouts elements ***
    public void goToStep(int step) {

        // Every step's buttons and visibility are rebuilt from scratch, so a step never relies on
        // what the previous step left on screen.
        currentStep = step;
        // The zone step disables the left button while its request runs; re-enabling here keeps
        // that state from leaking into the next step.
        leftBtn.setEnabled(true);

        switch (currentStep) {

            case STEP_POWER_UP:
                showBranchStep();
                setProgressBar(currentStep);
                break;
            case STEP_SERIAL:
                showSerialStep();
                setProgressBar(currentStep);
                break;
            case STEP_NAME:
                showNameStep();
                setProgressBar(currentStep);
                break;
            case STEP_PET:
                showPetStep();
                setProgressBar(currentStep);
                break;
            case STEP_TEMPO:
                showTempoStep();
                setProgressBar(currentStep);
                break;
            case STEP_ZONE:
                showZoneStep();
                setProgressBar(currentStep);
                break;
            case STEP_CONNECTION:
                showNetStep();
                setProgressBar(currentStep);
                break;
            // Steps from Wi-Fi onward skip setProgressBar, so the indicator of the last lit step
            // stays green on the Wi-Fi screen.
            case STEP_WIFI:
                showWifiStep();
                break;
            case STEP_END:
                showEndStep();
                break;
            case STEP_POSITION:
                showPositionStep();
                break;
            // An out-of-range step shows the power-up screen but leaves currentStep at the bad
            // value and does not update the indicators.
            default:
                showBranchStep();
                break;
        }

    }

    /**
     * Update the progress bar indicators according to the current step
     * @param currentStep index of the current step in installation
     */
    public void setProgressBar(int currentStep) {
        // Exactly the indicator whose index equals the step turns green; for a step of 7 or more
        // no index matches and all stay grey.
        for (int i = 0; i < progressIndicators.size(); i++ ) {

            if (i == currentStep) {
                progressIndicators.get(i).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.progress_circle_green));
            } else {
                progressIndicators.get(i).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.progress_circle_grey));
            }
        }
    }

    private void showBranchStep() {

        // Re-shows the up arrow, which the end step hides.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        stepIcon.setVisibility(View.VISIBLE);
        stepTitle.setVisibility(View.VISIBLE);
        stepDesc.setVisibility(View.VISIBLE);

        stepIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_camera_branch));
        stepTitle.setText(getString(R.string.camera_install_branch));
        stepDesc.setText(getString(R.string.camera_install_branch_desc));

        nextCameraBtn.setVisibility(View.GONE);
        leftBtn.setVisibility(View.GONE);
        rightBtn.setText(getString(R.string.btn_common_continue));

        nameEdit.setVisibility(View.GONE);

        // The error area is reused here as a permanent notice rather than an error.
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(getText(R.string.camera_install_start_alert));

        seekbarLayout.setVisibility(View.GONE);

        progressBarLayout.setVisibility(View.VISIBLE);

        wifiLayout.setVisibility(View.GONE);
        wifiPasswordLayout.setVisibility(View.GONE);

        rightBtn.setEnabled(true);
        rightBtn.setBackgroundResource(R.drawable.button_green);

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                goToStep(currentStep + 1);
            }
        });
    }

    /**
     * Name step: validates the typed name, rejects empty or already used names, then registers the
     * camera through connectCamera; requestDidFinish advances on success.
     */
    private void showNameStep() {

        stepIcon.setVisibility(View.VISIBLE);
        stepTitle.setVisibility(View.VISIBLE);
        stepDesc.setVisibility(View.VISIBLE);

        stepIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_geo_camera));
        stepTitle.setText(getString(R.string.camera_install_name_title));
        stepDesc.setText(getString(R.string.camera_install_name_desc));

        // nameEdit is shared with the serial step, so the saved name is written back here; an
        // empty field remains when no name is known yet.
        if (name != null) nameEdit.setText(name);

        nextCameraBtn.setVisibility(View.GONE);

        leftBtn.setVisibility(View.GONE);
        rightBtn.setText(getString(R.string.btn_common_continue));

        nameEdit.setVisibility(View.VISIBLE);
        nameEdit.setHint(R.string.camera_install_name_hint);
        // The field's current filters are kept and the alphanumeric and length filters are
        // inserted ahead of them, so they run before any existing filter.
        ArrayList<InputFilter> filters = new ArrayList<>(Arrays.asList(nameEdit.getFilters()));
        filters.add(0, new AlphaNumericInputFilter());
        filters.add(1, new InputFilter.LengthFilter(getResources().getInteger(R.integer.camera_name_max_length )));
        InputFilter[] newFilters = filters.toArray(new InputFilter[filters.size()]);
        nameEdit.setFilters(newFilters);

        if (name != null && !name.isEmpty()) nameEdit.setText(name);
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);

        // INVISIBLE rather than GONE keeps the error area's space, so showing an error later does
        // not shift the layout.
        errorLayout.setVisibility(View.INVISIBLE);
        errorText.setText(getString(R.string.camera_install_name_error_empty));

        seekbarLayout.setVisibility(View.GONE);

        progressBarLayout.setVisibility(View.VISIBLE);

        wifiLayout.setVisibility(View.GONE);

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String nameTmp = nameEdit.getText().toString();

                if (nameTmp.isEmpty()) {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(getString(R.string.camera_install_name_error_empty));
                } else {
                    //check if name already exist
                    if (!nameTmp.equals(originalName) &&
                            AccountParameters.getInstance().getCameraNames(contract.codeContrat()).contains(nameTmp)) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText(getString(R.string.camera_install_name_exist));
                    } else {
                        name = nameTmp;

                        if (skipRequests) {
                            goToStep(currentStep + 1);
                            return;
                        }

                        // Disabled to prevent a second connectCamera while one is pending;
                        // requestDidFinish advances, and requestDidFail or an unsuccessful reply
                        // re-enables it.
                        rightBtn.setEnabled(false);
                        getSystemApi().connectCamera(contract.codeContrat(), cameraSerial, contract.prom(), name,
                                AccountParameters.getInstance().getDeviceId(), CameraInstallationActivity.this, CameraInstallationActivity.this);
                    }
                }
            }
        });

        wifiPasswordLayout.setVisibility(View.GONE);

        rightBtn.setEnabled(true);
        rightBtn.setBackgroundResource(R.drawable.button_green);
    }

    private void showSerialStep() {

        stepIcon.setVisibility(View.VISIBLE);
        stepTitle.setVisibility(View.VISIBLE);
        stepDesc.setVisibility(View.VISIBLE);

        stepIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_camera_barcode));
        stepTitle.setText(getString(R.string.camera_install_serial_title));
        stepDesc.setText(getString(R.string.camera_install_serial_desc));

        // Prefills the shared field with a serial from the intent or a previous visit.
        if (cameraSerial != null) nameEdit.setText(cameraSerial);

        nextCameraBtn.setVisibility(View.VISIBLE);
        nextCameraBtn.setText(getString(R.string.camera_install_serial_scanner));
        nextCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the ZXing scanner activity; the scanned text comes back through
                // onActivityResult.
                IntentIntegrator intentIntegrator = new IntentIntegrator(CameraInstallationActivity.this);
                intentIntegrator.initiateScan();
            }
        });

        leftBtn.setVisibility(View.GONE);
        rightBtn.setText(getString(R.string.btn_common_continue));

        nameEdit.setVisibility(View.VISIBLE);
        nameEdit.setHint(R.string.camera_install_serial_hint);
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        // Replaces every filter on the shared field, removing the alphanumeric filter the name
        // step may have added, so serials are limited only by length.
        nameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(getResources().getInteger(R.integer.camera_serial_max_length))  });

        errorLayout.setVisibility(View.INVISIBLE);
        errorText.setText(getString(R.string.camera_install_name_error_empty));

        seekbarLayout.setVisibility(View.GONE);

        progressBarLayout.setVisibility(View.VISIBLE);

        wifiLayout.setVisibility(View.GONE);

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever is in the field becomes the serial, overwriting a scanned or
                // intent-supplied value.
                cameraSerial = nameEdit.getText().toString();

                if (cameraSerial.isEmpty()) {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(getString(R.string.camera_install_name_error_empty));
                } else {
                    // Clearing the shared field before advancing keeps the serial from appearing
                    // as the camera name on the next step.
                    nameEdit.setText("");
                    goToStep(currentStep + 1);
                }
            }
        });

        wifiPasswordLayout.setVisibility(View.GONE);

        rightBtn.setEnabled(true);
        rightBtn.setBackgroundResource(R.drawable.button_green);
    }

    /**
     * Pet step: either button records the choice in petAllowed and advances; nothing is sent until
     * the zone step.
     */
    private void showPetStep() {

        stepIcon.setVisibility(View.VISIBLE);
        stepTitle.setVisibility(View.VISIBLE);
        stepDesc.setVisibility(View.VISIBLE);

        stepIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_camera_animal));
        stepTitle.setText(getString(R.string.camera_install_pet_title));
        stepDesc.setText(getString(R.string.camera_install_pet_desc));

        nextCameraBtn.setVisibility(View.GONE);

        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setText(getString(R.string.btn_common_yes));
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                petAllowed = 1;
                goToStep(currentStep + 1);
            }
        });

        rightBtn.setText(getString(R.string.btn_common_no));
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                petAllowed = 0;
                goToStep(currentStep + 1);
            }
        });

        nameEdit.setVisibility(View.GONE);

        errorLayout.setVisibility(View.GONE);

        seekbarLayout.setVisibility(View.GONE);

        progressBarLayout.setVisibility(View.VISIBLE);

        wifiLayout.setVisibility(View.GONE);

        wifiPasswordLayout.setVisibility(View.GONE);

        rightBtn.setEnabled(true);
        rightBtn.setBackgroundResource(R.drawable.button_green);
    }

    /**
     * Tempo step: the seekbar picks the entry delay, the label shows the rounded value, and
     * continue stores it in entryDelay.
     */
    private void showTempoStep() {

        stepIcon.setVisibility(View.VISIBLE);
        stepTitle.setVisibility(View.VISIBLE);
        stepDesc.setVisibility(View.VISIBLE);

        stepIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_camera_time));
        stepTitle.setText(getString(R.string.camera_install_tempo_title));
        stepDesc.setText(getString(R.string.camera_install_tempo_desc));

        nextCameraBtn.setVisibility(View.GONE);

        leftBtn.setVisibility(View.GONE);
        rightBtn.setText(getString(R.string.btn_common_continue));

        //"round" the value to correspond to the increment
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //round the value to be in synch with what was showed
                entryDelay = seekbar.getProgress() / getResources().getInteger(R.integer.camera_tempo_increment)
                        * getResources().getInteger(R.integer.camera_tempo_increment);

                goToStep(currentStep + 1);
            }
        });

        nameEdit.setVisibility(View.GONE);

        errorLayout.setVisibility(View.GONE);

        progressBarLayout.setVisibility(View.VISIBLE);

        wifiLayout.setVisibility(View.GONE);

        wifiPasswordLayout.setVisibility(View.GONE);

        seekbarLayout.setVisibility(View.VISIBLE);

        //restore the current value and update text labels
        seekbar.setProgress(entryDelay);
        seekbar.refreshDrawableState();
        // Posting defers the label update until after layout, when the seekbar and label widths
        // used for positioning are known.
        seekbar.post(new Runnable() {
            @Override
            public void run() {
                updateTempoLabel(seekbar.getProgress(), seekbar.getProgress());
            }
        });
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                //round the value to be in synch with what was showed
                int roundedProgress = progress / getResources().getInteger(R.integer.camera_tempo_increment)
                        * getResources().getInteger(R.integer.camera_tempo_increment);

                //update the labels
                updateTempoLabel(roundedProgress, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        rightBtn.setEnabled(true);
        rightBtn.setBackgroundResource(R.drawable.button_green);
    }

    /**
     * Zone step: both buttons send every setting gathered so far through setCameraSettings; a
     * successful reply reaches the default branch of requestDidFinish and advances.
     */
    private void showZoneStep() {

        stepIcon.setVisibility(View.VISIBLE);
        stepTitle.setVisibility(View.VISIBLE);
        stepDesc.setVisibility(View.VISIBLE);

        stepIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_camera_zone));
        stepTitle.setText(getString(R.string.camera_install_zone_title));
        stepDesc.setText(getString(R.string.camera_install_zone_desc));

        nextCameraBtn.setVisibility(View.GONE);

        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setText(getString(R.string.camera_install_zone_partial));
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                partialZone = true;

                if (skipRequests) {
                    goToStep(currentStep + 1);
                    return;
                }

                //update settings for the camera after each step before giving control back to the user
                leftBtn.setEnabled(false);
                rightBtn.setEnabled(false);
                // entryDelay is passed in two argument positions, and the values from earlier
                // steps go in the same call.
                getSystemApi().setCameraSettings(cameraSerial, contract.codeContrat(), name, petAllowed, entryDelay, entryDelay, partialZone,
                        AccountParameters.getInstance().getDeviceId(), 0, "", 0, CameraInstallationActivity.this, CameraInstallationActivity.this);
            }
        });

        rightBtn.setText(getString(R.string.camera_install_zone_total));
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                partialZone = false;

                if (skipRequests) {
                    goToStep(currentStep + 1);
                    return;
                }

                //update settings for the camera after each step before giving control back to the user
                leftBtn.setEnabled(false);
                rightBtn.setEnabled(false);
                getSystemApi().setCameraSettings(cameraSerial, contract.codeContrat(), name, petAllowed, entryDelay, entryDelay, partialZone,
                        AccountParameters.getInstance().getDeviceId(), 0, "", 0, CameraInstallationActivity.this, CameraInstallationActivity.this);
            }
        });

        nameEdit.setVisibility(View.GONE);

        errorLayout.setVisibility(View.GONE);

        seekbarLayout.setVisibility(View.GONE);

        progressBarLayout.setVisibility(View.VISIBLE);

        wifiLayout.setVisibility(View.GONE);

        wifiPasswordLayout.setVisibility(View.GONE);

        rightBtn.setEnabled(true);
        rightBtn.setBackgroundResource(R.drawable.button_green);
    }

    /**
     * Connection step: no jumps straight to the end step and skips Wi-Fi, yes moves on to the
     * Wi-Fi step.
     */
    private void showNetStep() {

        stepIcon.setVisibility(View.VISIBLE);
        stepTitle.setVisibility(View.VISIBLE);
        stepDesc.setVisibility(View.VISIBLE);

        stepIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_geo_camera));
        stepTitle.setText(getString(R.string.camera_install_net_title));
        stepDesc.setText(getString(R.string.camera_install_net_desc));
        nextCameraBtn.setVisibility(View.GONE);

        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setText(getString(R.string.btn_common_no));
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToStep(STEP_END);
            }
        });

        rightBtn.setText(getString(R.string.btn_common_yes));
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToStep(currentStep + 1);
            }
        });

        nameEdit.setVisibility(View.GONE);

        errorLayout.setVisibility(View.GONE);

        seekbarLayout.setVisibility(View.GONE);

        progressBarLayout.setVisibility(View.VISIBLE);

        wifiLayout.setVisibility(View.GONE);

        wifiPasswordLayout.setVisibility(View.GONE);

        rightBtn.setEnabled(true);
        rightBtn.setBackgroundResource(R.drawable.button_green);
    }

    /**
     * Wi-Fi step: fetches the camera's visible networks, lets the user pick one and type a
     * password, then sends them through setWIFI; success advances to the end step.
     */
    private void showWifiStep() {

        stepIcon.setVisibility(View.GONE);
        stepTitle.setVisibility(View.GONE);
        stepDesc.setVisibility(View.GONE);

        nextCameraBtn.setVisibility(View.GONE);

        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setText(getString(R.string.btn_common_cancel));
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back one step lands on the connection step.
                goToStep(currentStep - 1);
            }
        });

        rightBtn.setText(getString(R.string.btn_common_validate));
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Network network = networkAdapter.getSelected();
                String password = wifiPasswordEdit.getText().toString();

                if (network != null) {
                    // A passphrase must be 8 to 63 characters, the length range the Wi-Fi WPA
                    // standard allows; open networks need none. Nothing happens while no network
                    // is selected.
                    boolean open = network.securityMode().isEmpty() || network.securityMode().equals("disable");
                    // For example a 7-character password on a secured network shows the size error
                    // and sends nothing, while a 12-character one is sent.
                    if (!open && (password.length() < 8 || password.length() > 63)) {
                        DialogUtil.showMessage(CameraInstallationActivity.this, getString(R.string.camera_install_wifi_wap_size_error));
                    } else {
                        hideKeyboard();

                        if (skipRequests) {
                            goToStep(currentStep + 1);
                            return;
                        }

                        rightBtn.setEnabled(false);
                        getSystemApi().setWIFI(cameraSerial, contract.prom(), contract.codeContrat(), network.SSID(), password,
                                network.securityMode(),
                                AccountParameters.getInstance().getDeviceId(), CameraInstallationActivity.this, CameraInstallationActivity.this);
                    }
                }
            }
        });

        errorLayout.setVisibility(View.GONE);

        seekbarLayout.setVisibility(View.GONE);

        progressBarLayout.setVisibility(View.VISIBLE);

        nameEdit.setVisibility(View.GONE);

        wifiLayout.setVisibility(View.VISIBLE);
        wifiRecyclerView.setVisibility(View.VISIBLE);

        // A new adapter is made on each visit, so no selection survives leaving and re-entering
        // this step.
        networkAdapter = new NetworkListAdapter(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Picking another network clears any typed password; for open networks the
                // password area hides and validate is enabled right away.
                wifiPasswordEdit.setText("");
                Network network = networkAdapter.getSelected();

                if (network.securityMode().isEmpty() || network.securityMode().equals("disable")) {
                    wifiPasswordLayout.setVisibility(View.GONE); // if no password is needed do not display
                    rightBtn.setEnabled(true);
                    rightBtn.setBackgroundResource(R.drawable.button_green);
                } else {
                    wifiPasswordLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        wifiRecyclerView.setAdapter(networkAdapter);

        wifiPasswordLayout.setVisibility(View.GONE);

        wifiPasswordEdit.setText("");
        wifiPasswordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Constraint on the password length are checked on validation
                if (s.length() > 0 ) {
                    rightBtn.setEnabled(true);
                    rightBtn.setBackgroundResource(R.drawable.button_green);
                } else {
                    rightBtn.setEnabled(false);
                    rightBtn.setBackgroundResource(R.drawable.button_light_grey);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Validate starts disabled until a network is chosen or a password is typed.
        rightBtn.setEnabled(false);
        rightBtn.setBackgroundResource(R.drawable.button_light_grey);

        // Asks the camera for visible networks; requestDidFinish fills the adapter or, when the
        // list is empty or the reply fails, shows a dialog and returns to the connection step.
        getSystemApi().getListWIFI(cameraSerial, contract.prom(), CameraInstallationActivity.this, CameraInstallationActivity.this);
    }

    private void showEndStep() {

        // Hiding the up arrow here, together with onBackPressed ignoring this step, keeps the user
        // from backing out past the end.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        stepIcon.setVisibility(View.VISIBLE);
        stepTitle.setVisibility(View.VISIBLE);
        stepDesc.setVisibility(View.VISIBLE);

        stepIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_camera_check));
        stepTitle.setText(getString(R.string.camera_install_ending));
        stepDesc.setText(getText(R.string.camera_install_ending_desc));

        nextCameraBtn.setVisibility(View.GONE);

        leftBtn.setVisibility(View.GONE);

        nameEdit.setVisibility(View.GONE);

        errorLayout.setVisibility(View.GONE);

        seekbarLayout.setVisibility(View.GONE);

        progressBarLayout.setVisibility(View.INVISIBLE);

        wifiLayout.setVisibility(View.GONE);

        wifiPasswordLayout.setVisibility(View.GONE);

        // ptzEnabled was set from the ConnectCamera reply; movable cameras get a button to the
        // position step, others just finish.
        if (ptzEnabled) {
            //if a camera can be moved show a button to go to the position step
            rightBtn.setText(getString(R.string.camera_install_C6T_last_step));
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToStep(currentStep + 1);
                }
            });
        } else {
            rightBtn.setText(getString(R.string.btn_common_terminate));
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }); }

        rightBtn.setEnabled(true);
        rightBtn.setBackgroundResource(R.drawable.button_green);
    }

    /**
     * Position step: configure requests a live video session, which requestDidFinish turns into a
     * launch of CameraPositionActivity; terminate closes the wizard.
     */
    private void showPositionStep() {

        stepIcon.setVisibility(View.VISIBLE);
        stepTitle.setVisibility(View.VISIBLE);
        stepDesc.setVisibility(View.VISIBLE);

        stepIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_icon_house));
        stepTitle.setText(getString(R.string.camera_install_position_title));
        stepDesc.setText(getText(R.string.camera_install_position_desc));

        nextCameraBtn.setVisibility(View.GONE);

        nameEdit.setVisibility(View.GONE);

        errorLayout.setVisibility(View.GONE);

        seekbarLayout.setVisibility(View.GONE);

        progressBarLayout.setVisibility(View.INVISIBLE);

        wifiLayout.setVisibility(View.GONE);

        wifiPasswordLayout.setVisibility(View.GONE);

        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setText(getString(R.string.btn_common_configure));
        leftBtn.setOnClickListener(this::requestLiveSession);


        rightBtn.setText(getString(R.string.btn_common_terminate));
        rightBtn.setOnClickListener(this::onTerminateClick);

    }


     //Everything that relates to the cameraPosition activity


    private void requestLiveSession(View v) {
        // The reply, tagged GetLiveSession, stores the session id and then calls
        // setCameraPosition.
        getSystemApi().getLiveSession(contract.prom(), AccountParameters.getInstance().getDeviceId(), this, this);
    }

    private void onTerminateClick(View v) {
        finish();
    }


    /**
     * Opens the positioning screen, passing the serial and the environment string inside a nested
     * bundle under the key "bundle".
     */
    public void setCameraPosition() {
        Intent cameraPositionIntent = new Intent(this, CameraPositionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("cameraSerialNumber", cameraSerial);
        bundle.putString("currentEnvironement", getString(R.string.acoba_api_env));
        cameraPositionIntent.putExtra("bundle", bundle);
        startActivity(cameraPositionIntent);
    }


    //RequestListener methods

    @Override
    public void requestDidFail(Exception e, String arg, String action) {
        // These three actions disable buttons while pending, so a failure re-enables them to allow
        // a retry; other actions leave the buttons as they were.
        if ("ConnectCamera".equals(action) || "SetCameraSettings".equals(action) || "SetWIFI".equals(action)) {
            leftBtn.setEnabled(true);
            rightBtn.setEnabled(true);
        }
        DialogUtil.showDefaultSystemErrorMessage(this, e);
    }

    @Override
    public void requestDidFinish(BaseResponse result, String arg, String action) {

        // Replies are routed by action name; any successful action not listed, such as
        // SetCameraSettings or SetWIFI, simply advances one step.
        if (result.isSuccess()) {
            switch (action) {
                case "ConnectCamera":
                    Peripheral camera = new Peripheral();
                    // The reply's result object is parsed into a Peripheral only to read its PTZ
                    // flag for the end step.
                    camera.setJsonObject(result.getResultAsObject());
                    ptzEnabled = camera.ptzEnable() == 1;

                    goToStep(currentStep + 1);
                    break;
                case "GetListWIFI":

                    // The cast assumes GetListWIFI replies are NetworkResponse instances.
                    ArrayList<Network> network = ((NetworkResponse) result).networks();

                    // No networks found: after the dialog is dismissed, the password is cleared
                    // and the wizard returns to the connection step.
                    if (network == null || network.size() <= 0) {
                        DialogUtil.showMessage(this, null, getString(R.string.camera_install_wifi_empty), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                wifiPasswordEdit.setText("");
                                goToStep(currentStep - 1);
                            }
                        });
                    } else {
                        networkAdapter.updateList(network);
                    }
                    break;
                case "GetLiveSession":
                    // The session id is stored globally with the contract's prom before the
                    // positioning screen that uses the camera is launched.
                    AccountParameters.getInstance().setVideoLiveSessionId(this, ((CameraResponse) result).sessionId(), contract.prom());
                    setCameraPosition();
                    break;
                default:
                    goToStep(currentStep + 1);
                    break;
            }
        } else {
            // A failed network list returns to the connection step after the dialog, just as an
            // empty list does.
            if (action.equals("GetListWIFI")) {
               DialogUtil.showMessage(this, null, result.getMessage(), (dialog, which) -> {

                   wifiPasswordEdit.setText("");
                   goToStep(currentStep - 1);
               });
           } else {
               // Same re-enabling as in requestDidFail, so a rejected write can be retried.
               if ("ConnectCamera".equals(action) || "SetCameraSettings".equals(action) || "SetWIFI".equals(action)) {
                   leftBtn.setEnabled(true);
                   rightBtn.setEnabled(true);
               }
               DialogUtil.showMessage(this, result.getMessage());
           }
        }

    }


    //tools methods
    private void updateTempoLabel(int progress, int exactProgress) {

        seekBarCurrentText.setText(String.format(getString(R.string.camera_install_tempo_seconds), progress));

        //display the label according to the seekbar
        int left = seekBarMin.getWidth() + seekbar.getPaddingLeft();
        int totalWidth = seekbar.getWidth() - (seekbar.getPaddingLeft() + seekbar.getPaddingRight());

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seekBarCurrentText.getLayoutParams();
        // Maps the raw progress to a pixel offset along the track and centres the label on it;
        // with min 0, max 60, a 600px track and progress 30, the offset is 600 * 30 / 60 = 300,
        // minus half the label width.
        params.leftMargin = left + (totalWidth * (exactProgress - getResources().getInteger(R.integer.camera_tempo_min))) / (getResources().getInteger(R.integer.camera_tempo_max) - getResources().getInteger(R.integer.camera_tempo_min)) - (seekBarCurrentText.getWidth() / 2);
        seekBarCurrentText.setLayoutParams(params);
    }

    /**
     * Hides the soft keyboard.
     */
    public void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        View currentFocusedView = getCurrentFocus();
        // With nothing focused, a fresh View is used so getWindowToken can still be called without
        // a null view.
        if (currentFocusedView == null) {
            currentFocusedView = new View(this);
        }

        imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }

}
