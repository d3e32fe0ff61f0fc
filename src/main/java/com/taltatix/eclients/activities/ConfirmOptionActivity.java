/*
 * Asks the user to confirm subscribing a contract to an option, showing its price, then sends the
 * request. The option name and the contract JSON come from the intent extras; onCreate builds the
 * message from them and wires OK to sendOption and Cancel to finish. The result comes back through
 * the request listener methods on this class. onResume and onUserInteraction close the screen when
 * the account session should end, and otherwise refresh its last-activity time.
 */
package com.taltatix.eclients.activities;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taltatix.eclients.R;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.helpers.ResourceHelper;
import com.taltatix.eclients.interfaces.BaseActivity;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.Contract;
import com.taltatix.eclients.model.parser.Request;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOptionActivity extends BaseActivity implements Request.RequestListener {

    /**
     * Option code from the intent; "AIS" selects the AIS/AMA texts and price, and any other value
     * selects the ACS ones.
     */
    private String option;
    /**
     * Parsed from the "contract" extra; supplies the price, the pro and battery-only flags, and
     * the contract code sent with the request.
     */
    private Contract contract;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_option_activity);
        Boolean portrait = getResources().getBoolean(R.bool.portrait_mode);
        AccountParameters.getInstance().setDeviceType(portrait);
        if (portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        try {
            // Missing extras, or a contract string that is not valid JSON, land in the catch
            // below.
            option = getIntent().getExtras().getString("option");
            String contractString = getIntent().getExtras().getString("contract", null);
            contract = new Contract();
            JSONObject contractJson = new JSONObject(contractString);
            contract.setJsonObject(contractJson);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            finish();
            // Returning here keeps the view setup from running with no contract.
            return;
        }
        TextView messageField = (TextView) findViewById(R.id.message_txt);
        String price = "";
        // Pro contracts show prices tagged HT; all others show TTC.
        String level = (contract.isPro()) ? "HT" : "TTC";
        String message = "";
        if (option.equals("AIS")) {
            // Locale.US keeps a decimal point, so a tariff of 9.5 gives "9.50 € TTC".
            price = String.format(Locale.US, "%.02f € %s" , contract.tarifAIS(), level);
            // Battery-only contracts keep the AIS price but use the AMA title and text.
            if (contract.isBatteryOnly()) {
                ResourceHelper.setToolbar(this, getString(R.string.layout_ama_toolbar_title));
                message = getString(R.string.layout_ama_confirm);
            } else {
                ResourceHelper.setToolbar(this, getString(R.string.layout_ais_toolbar_title));
                message = getString(R.string.layout_ais_confirm);
            }
        } else {
            price = String.format(Locale.US, "%.02f € %s" , contract.tarifACS(), level);
            ResourceHelper.setToolbar(this, getString(R.string.layout_acs_toolbar_title));
            message = getString(R.string.layout_acs_confirm);
        }

        // The string resources hold a "$price" placeholder that this fills with the formatted
        // price.
        message = message.replace("$price", price);
        messageField.setText(message);
        Button ok = (Button) findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                sendOption();
            }
        });
        Button cancel = (Button) findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A session that should be closed ends this screen as soon as it comes back to the front.
        if (AccountParameters.getInstance().shouldDisconnect()) {
            finish();
        }
    }

    @Override
    public void onUserInteraction() {
        if (AccountParameters.getInstance().shouldDisconnect()) {
            finish();
        } else {
            // Any touch while the session is valid extends it by updating the last connection
            // time.
            AccountParameters.getInstance().updateLastCnx();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendOption() {
        // The option and contract code are sent with this activity as listener, so the outcome
        // arrives in requestDidFinish or requestDidFail.
        getContractApi().setOption(option, contract.codeContrat(), "S", AccountParameters.getInstance(), this, this);
    }

    @Override
    public void requestDidFail(Exception error, String contractId, String commandId) {
        // The activity stays open after a network failure, so the user can press OK again.
        DialogUtil.showDefaultSystemErrorMessage(this, error);
    }

    @Override
    public void requestDidFinish(BaseResponse response, String contractId, String commandId) {
        if (response.isSuccess()) {
            // On success a fixed confirmation text is shown, and the activity finishes when it is
            // acknowledged.
            DialogUtil.showMessage(this, null, "Votre demande est prise en compte. Vous allez recevoir une confirmation par e-mail dans quelques instants." , new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } else {
            // On refusal the error code is handed to the shared helper together with the contract
            // and command ids; the screen stays open.
            DialogUtil.showRequestErrorMessage(this, contractId, commandId, response.getErrorCode());
        }
    }
}
