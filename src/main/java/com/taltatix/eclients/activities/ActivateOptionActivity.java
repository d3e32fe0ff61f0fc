/*
 * Confirms activation of an alert option for one contract and lets the user download the terms as
 * a PDF. The option code and the contract JSON arrive as intent extras, and the contract sets the
 * toolbar title, the prompt and, for ACS, the action code sent. The Yes button needs the terms
 * switch to be on, then calls getContractApi().setOption with this activity as the listener. The
 * PDF link asks for storage permission when needed, and the permission callback starts the same
 * download once it is granted. A session check on resume and on each interaction closes the screen
 * when shouldDisconnect is true.
 */
package com.taltatix.eclients.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltatix.eclients.R;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.helpers.ResourceHelper;
import com.taltatix.eclients.interfaces.BaseActivity;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.Contract;
import com.taltatix.eclients.model.parser.Request;
import com.taltatix.eclients.tasks.PdfDownloader;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateOptionActivity extends BaseActivity implements Request.RequestListener {


    /*
    PUBLIC CONSTANT
     */
    public static final int PERMISSION_STORAGE = 0;

    @BindView(R.id.tv_1)
    TextView textview1;

    /*
    PRIVATE ATTRIBUTES
     */
    private String option;
    /**
     * Parsed from the "contract" extra and read by the title logic, submitOption and
     * requestDidFinish.
     */
    private Contract contract;

    /**
     * ****************************************
     * LIFECYCLE
     *****************************************
     */

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activate_option_activity);
        ButterKnife.bind(this);

        // Orientation
        Boolean isTablet = getResources().getBoolean(R.bool.portrait_mode);
        AccountParameters.getInstance().setDeviceType(isTablet);
        if (isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // Get the option information
        option = getIntent().getExtras().getString("option");
        // A missing extra gives null here, and the catch below takes a NullPointerException as
        // well as a parse error, asking the activity to finish in either case.
        String contractString = getIntent().getExtras().getString("contract", null);

        contract = new Contract();

        try {
            // Convert the string in a JSONObject and pass it to the contract parsers
            JSONObject jsonObject = new JSONObject(contractString);
            contract.setJsonObject(jsonObject);
        } catch (JSONException|NullPointerException ex) {
            ex.printStackTrace();
            this.finish();
        }

        // Any option other than "AIS" gets the ACS title and prompt. For AIS, a battery-only
        // contract switches to the AMA wording.
        if (option.equals("AIS")) {
            // Set the title
            if (contract.isBatteryOnly()) {
                ResourceHelper.setToolbar(this, getString(R.string.layout_ama_toolbar_title));
                textview1.setText(getString(R.string.layout_ama_activate));
            } else {
                ResourceHelper.setToolbar(this, getString(R.string.layout_ais_toolbar_title));
                textview1.setText(getString(R.string.layout_ais_activate));
            }
        } else {
            // Set the title
            ResourceHelper.setToolbar(this, getString(R.string.layout_acs_toolbar_title));
            textview1.setText(getString(R.string.layout_acs_activate));
        }

        Button yesBtn = (Button) findViewById(R.id.btn_ok);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitOption();
            }
        });

        Button noBtn = (Button) findViewById(R.id.btn_cancel);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Button linkBtn = (Button) findViewById(R.id.link_btn);
        linkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // WRITE_EXTERNAL_STORAGE is checked on every tap. When it is not granted, the
                // answer arrives in onRequestPermissionsResult with PERMISSION_STORAGE, which
                // starts the same download.
                if (ContextCompat.checkSelfPermission(ActivateOptionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ActivateOptionActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE);
                } else {
                    new PdfDownloader(ActivateOptionActivity.this, null, null)
                            .execute(null, null, null);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the timer was enable, do not continue
        if (AccountParameters.getInstance().shouldDisconnect()) {
            // Checked on every resume, so a shouldDisconnect result that became true while the
            // screen was hidden closes it as soon as it returns.
            finish();
        }

    }

    /**
     * ****************************************
     * USER INTERACTION
     *****************************************
     */
    @Override
    public void onUserInteraction() {
        // Runs on every touch or key event. When the session should end, the screen closes without
        // calling updateLastCnx; otherwise updateLastCnx is called for this interaction.
        if (AccountParameters.getInstance().shouldDisconnect()) {
            finish();
        } else {
            AccountParameters.getInstance().updateLastCnx();
        }
    }

    /**
     * ****************************************
     * GENERATE OPTIONS MENU
     *****************************************
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow acts like the back key, and the event is reported as
                // handled because returnValue stays true.
                onBackPressed();
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    /**
     * ****************************************
     * GENERIC UTILITY METHODS
     *****************************************
     */
    private void submitOption() {
        SwitchCompat checkBx = (SwitchCompat) findViewById(R.id.accept_chk);

        // Nothing is sent until the terms switch is on. The message asks the user to read the
        // subscription and alert service terms.
        if (!checkBx.isChecked()) {
            DialogUtil.showMessage(this, "Merci de prendre connaissance des Conditions de souscription "
                    + "et d’utilisation des services d’alerte.");
        } else {
            String optionCode;
            // Only ACS reads the contract's current state: optionACS() of 0 sends "S", and any
            // other value sends "A". Every other option always sends "A". For example, option
            // "ACS" with optionACS() returning 1 gives optionCode "A".
            if (option.equals("ACS")) {
                // Retrieve the current status for the condition
                if (contract.optionACS() == 0) {
                    optionCode = "S";
                } else {
                    optionCode = "A";
                }
            } else {
                optionCode = "A";
            }

            // The answer comes back through requestDidFinish or requestDidFail on this activity.
            getContractApi().setOption(option, contract.codeContrat(), optionCode, AccountParameters.getInstance(), this, this);
        }
    }

    /**
     * ****************************************
     * IMPLEMENTATION OF INTERFACE METHODS
     *****************************************
     */

    /**
     * REQUEST LISTENER IMPLEMENTATION
     */
    @Override
    public void requestDidFail(Exception ex, String requestClass, String requestFunction) {
        // The screen stays open after a transport failure, so the user can tap Yes again.
        DialogUtil.showDefaultSystemErrorMessage(this, ex);
    }

    @Override
    public void requestDidFinish(BaseResponse response, String requestClass, String requestFunction) {
        // Treat the response
        if (response.isSuccess()) {
            // Only AIS has an extra confirmation step. Any other option reaches the finish() below
            // straight away on success.
            if (option.equals("AIS")) {
                // Check that the contracts are loaded
                if (AccountParameters.getInstance().getContracts() == null) {
                    // When no contracts are loaded, an error is shown and the screen is left open.
                    DialogUtil.showMessage(this, getString(R.string.dialog_error_contract));
                    return;
                } else {
                    // The dialog text begins with the same AIS or AMA title used for the toolbar.
                    String ALERT_INTERVENTION_SOCIALE = contract.isBatteryOnly() ? getString(R.string.layout_ama_toolbar_title)
                            : getString(R.string.layout_ais_toolbar_title);
                    // The dialog's button finishes the activity.
                    DialogUtil.showMessage(this, null,
                            ALERT_INTERVENTION_SOCIALE + getString(R.string.layout_ais_activation_dialog),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            });
                    // Returning here stops the finish() below from closing the screen before the
                    // user dismisses the dialog.
                    return;
                }
            }
            finish();
        } else {
            // The server's error is shown and the screen stays open for another attempt.
            DialogUtil.showRequestErrorMessage(this, requestClass, requestFunction, response.getErrorCode());

        }
    }


    // Function to request the STORAGE permissions
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_STORAGE: {
                // Each requested permission is handled on its own. Only WRITE_EXTERNAL_STORAGE is
                // requested with this code, so there is one dialog or one download. Empty arrays,
                // as when the request is interrupted, do nothing.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // User doesn't allow the storage permission
                        // or an error occured, the download cannot be processed
                        // so we will tell it to the user
                        DialogUtil.showMessage(this, null,
                                getString(R.string.permissions_denied_storage));
                    } else {
                        // Start to download the pdf to the internal memory and automatically open it
                        new PdfDownloader(this, null, null)
                                .execute(null, null, null);
                    }
                }
            }
        }
    }
}
