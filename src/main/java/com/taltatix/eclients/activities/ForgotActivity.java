/*
 * Handles two recovery flows chosen by the LOST_ID boolean extra: retrieving a forgotten login
 * (true) or unlocking the account after a forgotten code (false). The extra switches the toolbar
 * title, the first field's hint, its validation and the API call, while the email and exchange
 * code checks are shared. Results come back through the RequestListener methods. On success a
 * confirmation dialog closes the activity when dismissed, and in unlock mode the saved password
 * and fingerprint choice are also cleared.
 */
package com.taltatix.eclients.activities;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltatix.eclients.R;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.helpers.ResourceHelper;
import com.taltatix.eclients.helpers.Utilities;
import com.taltatix.eclients.interfaces.BaseActivity;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.Request;

public class ForgotActivity extends BaseActivity implements Request.RequestListener {
    /**
     * Intent extra key; a caller sets it to true for login recovery and false or leaves it out for
     * the code-unlock flow.
     */
    public static final String LOST_ID = "LOST_ID";
    @BindView(R.id.textview_title)
    TextView tvTitle;
    private EditText contractCodeEdit;
    private EditText exchangeCodeEdit;
    private EditText emailEdit;
    private Button cancelButton;
    private Button okButton;
    private boolean lostIdMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.forgot_activity);
        ButterKnife.bind(this);

        // getExtras() is read without a null check, so the launching intent must carry extras. A
        // missing LOST_ID key falls back to unlock mode.
        lostIdMode = getIntent().getExtras().getBoolean(LOST_ID, false);

        ResourceHelper.setToolbar(this,
                getString(lostIdMode ? R.string.layout_forgot_id_lost : R.string.layout_forgot_code_lost));

        Boolean portraitMode = getResources().getBoolean(R.bool.portrait_mode);
        AccountParameters.getInstance().setDeviceType(portraitMode);
        if (portraitMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        this.contractCodeEdit = (EditText) this.findViewById(R.id.contract_code_edit);
        // The same field serves both modes: it asks for a contract code in login recovery and for
        // an identifier otherwise.
        this.contractCodeEdit.setHint(lostIdMode ? R.string.layout_forgot_contract_hint : R.string.layout_forgot_id_hint);
        this.exchangeCodeEdit = (EditText) this.findViewById(R.id.exchange_code_edit);
        this.emailEdit = (EditText) this.findViewById(R.id.email_edit);

        cancelButton = (Button) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        okButton = (Button) findViewById(R.id.ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utilities.isEmailValid(emailEdit.getText().toString())) {
                    DialogUtil.showMessage(ForgotActivity.this, getString(R.string.layout_forgot_email_title), getString(R.string.layout_forgot_email_error));
                    return;
                }
                // In login recovery the field only needs to be non-empty. Otherwise it must hold
                // at least six characters, so a five-character entry such as AB123 is rejected.
                if (lostIdMode) {
                    if (contractCodeEdit.getText().length() == 0) {
                        DialogUtil.showMessage(ForgotActivity.this, getString(R.string.layout_forgot_contract_title), getString(R.string.layout_forgot_contract_error));
                        return;
                    }
                } else if (contractCodeEdit.getText().length() < 6) {
                    DialogUtil.showMessage(ForgotActivity.this, getString(R.string.layout_forgot_id_title), getString(R.string.layout_forgot_id_error));
                    return;
                }
                if (exchangeCodeEdit.getText().length() == 0) {
                    DialogUtil.showMessage(ForgotActivity.this, getString(R.string.layout_forgot_code_title), getString(R.string.layout_forgot_code_error));
                    return;
                }
                // Both calls send the same three field values plus the shared AccountParameters;
                // only the endpoint differs by mode.
                AccountParameters parameters = AccountParameters.getInstance();
                if (lostIdMode) {
                    getAuthenticationApi().retrieveLogin(contractCodeEdit.getText().toString(),
                            exchangeCodeEdit.getText().toString(),
                            emailEdit.getText().toString(),
                            parameters,
                            ForgotActivity.this,
                            ForgotActivity.this);
                } else {
                    getAuthenticationApi().unlockAccount(contractCodeEdit.getText().toString(),
                            exchangeCodeEdit.getText().toString(),
                            emailEdit.getText().toString(),
                            parameters,
                            ForgotActivity.this,
                            ForgotActivity.this);
                }
            }
        });


        Typeface regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/FiraSans-Regular.otf");
        Typeface mediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/FiraSans-Medium.otf");
        Typeface lightTypeface = Typeface.createFromAsset(getAssets(), "fonts/FiraSans-Light.otf");
        Typeface boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/FiraSans-Bold.otf");

        tvTitle.setTypeface(mediumTypeface);
        this.contractCodeEdit.setTypeface(lightTypeface);
        this.exchangeCodeEdit.setTypeface(lightTypeface);
        this.emailEdit.setTypeface(lightTypeface);
        cancelButton.setTypeface(regularTypeface);
        okButton.setTypeface(boldTypeface);

    }

    @Override
    public void requestDidFail(Exception ex, String method, String data) {
        DialogUtil.showDefaultSystemErrorMessage(this, ex);
    }

    @Override
    public void requestDidFinish(BaseResponse response, String method, String data) {

        if (response.isSuccess()) {
            // The activity closes only when the dialog button is pressed, while the account reset
            // below runs right away.
            DialogUtil.showMessage(this, null, getString(lostIdMode ? R.string.wait_ForgottenLogin : R.string.wait_ForgottenPassword), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            if (!lostIdMode) {
                // Forget the saved password and fingerprint choice for a known account
                if (!AccountParameters.getInstance().getAccountId().isEmpty()) {
                    AccountParameters.getInstance().setAcceptFingerprint(0);
                    AccountParameters.getInstance().resetSavedPassword();
                }
            }
        } else {
            // A refused request shows the server's message and keeps the form open for correction.
            DialogUtil.showMessage(this, response.getMessage());
        }
    }
}
