/*
 * Runs the login screen for a device account: a shuffled ten-digit keypad builds a code of up to
 * six digits, which is sent to the authentication API together with the account ID, either as a
 * first connection or as a connection for an already registered device. Every API reply comes back
 * through requestDidFinish, which routes it by procedure name. A successful connection stores its
 * timers in the AccountParameters singleton, then either opens push setup (new device) or fetches
 * the device account, whose success opens the main menu. When launched with both intervention
 * extras, a successful connection instead sends an intervention accept or cancel, and the screen
 * closes on the reply. Fingerprint authentication can replace typing with the saved password;
 * listening is paused while the consent banner or preference center is shown and resumed when they
 * close.
 */
package com.taltatix.eclients.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.OTCallback;
import com.onetrust.otpublishers.headless.Public.OTEventListener;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;
import com.taltatix.eclients.R;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.helpers.FingerprintUiHelper;
import com.taltatix.eclients.helpers.FirebaseLogEvent;
import com.taltatix.eclients.interfaces.BaseActivity;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.ContractImageManager;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.ConnectionAccountResponse;
import com.taltatix.eclients.model.parser.DeviceAccountResponse;
import com.taltatix.eclients.model.parser.GetDeviceCurrentAlarmResponse;
import com.taltatix.eclients.model.parser.Request;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;

public class PasswordActivity extends BaseActivity implements FingerprintUiHelper.Callback, Request.RequestListener
{
    /**
     * Intent extra keys. onCreate switches to intervention mode only when both extras are present;
     * the boolean chooses between the confirm and cancel outcome and is passed on to
     * acceptIntervention.
     */
    public static final String CONFIRM_INTERVENTION = "confirm_intervention";
    public static final String CONFIRM_INTERVENTION_CONTRACT_CODE = "confirm_intervention_contract_code";

    private static final String LOG_TAG = "PasswordActivity";

    @BindView(R.id.btn_watch_center) Button btnWatchCenter;
    @BindView(R.id.btn_ok) Button btnOk;
    @BindView(R.id.user_name_edt) EditText accountNameEdit;
    @BindView(R.id.backspace_btn) ImageButton backButton;
    @BindView(R.id.btn_cannot_connect) Button btnCannotConnect;
    @BindView(R.id.btn_contact_us) Button btnContactUs;
    @BindView(R.id.btn_cookies_settings) Button btnCookiesSettings;
    @BindView(R.id.btn_cookies_info) Button btnCookiesInfo;
    /**
     * Unlike the fields around it, these two views are looked up by findViewById in onCreate
     * rather than bound by ButterKnife.
     */
    private TextView passwordText;
    private TextView passwordPlaceholder;
    @BindView(R.id.phone_name_txt)
    TextView phoneNameTextView;
    /**
     * Set only in onCreate, and only when both intervention extras exist;
     * connectionRequestDidFinish reads it to send acceptIntervention instead of running the normal
     * login flow.
     */
    private boolean interventionMode;
    private String contractCode;
    /**
     * Holds the ten keypad buttons in layout order 0 to 9. onResume relabels them at random, so a
     * button's position in this list does not match the digit it shows.
     */
    private ArrayList<Button> keypadButtons;

    private Typeface regularTypeface;
    private Typeface lightTypeface;

    /**
     * Screen width in portrait, or a fixed dimension otherwise. onResume sets each key's height to
     * a fifth of it, e.g. a 1080 px wide screen gives 216 px keys.
     */
    private int contentWidth;

    /**
     * Digits typed so far, capped at six by digitListener. onResume may replace it with the stored
     * password, and onAuthenticated with the saved one.
     */
    private String enteredPassword = "";
    private boolean confirmIntervention = false;

    /**
     * Counts "device id not found" replies to GetDeviceAccount; connectionRequestDidFinish resets
     * it to zero before the first call, and handleAccountResponse stops retrying once it reaches
     * six.
     */
    private int retryCount = 0;

    // Fingerprint
    private FingerprintUiHelper fingerprintHelper;
    @BindView(R.id.fingerprint_icon) ImageView fingerprintIcon;
    @BindView(R.id.fingerprint_status) TextView fingerprintStatus;
    @BindView(R.id.fingerprint_layout) LinearLayout fingerprintLayout;
    private FingerprintManager.CryptoObject cryptoObject;
    /**
     * Used by problemDialogListener to build its Dialog, because inside the anonymous listener
     * class `this` refers to the listener, not the activity.
     */
    final Context activityContext = this;
    /**
     * Created in initConsentSdk. onResume starts fingerprint listening only when this SDK reports
     * that no banner is needed; otherwise the banner event listener starts it later.
     */
    private OTPublishersHeadlessSDK consentSdk;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.password_activity);

        // Must run before any @BindView field is used; the listeners and typefaces set below
        // depend on it.
        ButterKnife.bind(this);

        // If only one of the two extras is present, neither is read and the screen behaves as a
        // normal login.
        if (getIntent().hasExtra(CONFIRM_INTERVENTION) && getIntent().hasExtra(CONFIRM_INTERVENTION_CONTRACT_CODE)) {
            confirmIntervention = getIntent().getBooleanExtra(CONFIRM_INTERVENTION, false);
            contractCode = getIntent().getStringExtra(CONFIRM_INTERVENTION_CONTRACT_CODE);
            interventionMode = true;
        }

        // Portrait mode ?
        Boolean isPortrait = getResources().getBoolean(R.bool.portrait_mode);
        // The boolean resource picks the layout mode: portrait devices are locked to portrait, the
        // others to sensor landscape.
        AccountParameters.getInstance().setDeviceType(isPortrait);
        if (isPortrait)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Both singletons receive the application context rather than this activity.
        AccountParameters.getInstance().setApplicationContext(this.getApplicationContext());
        ContractImageManager.getInstance().setApplicationContext(this.getApplicationContext());

        passwordText = (TextView) findViewById(R.id.password_txt);
        passwordPlaceholder = (TextView) findViewById(R.id.password_placeholder_txt);

        // Filled in digit order so that index i is the button with id keyboard_btn i, before
        // onResume shuffles the labels.
        keypadButtons = new ArrayList<Button>();
        keypadButtons.add((Button) findViewById(R.id.keyboard_btn0));
        keypadButtons.add((Button) findViewById(R.id.keyboard_btn1));
        keypadButtons.add((Button) findViewById(R.id.keyboard_btn2));
        keypadButtons.add((Button) findViewById(R.id.keyboard_btn3));
        keypadButtons.add((Button) findViewById(R.id.keyboard_btn4));
        keypadButtons.add((Button) findViewById(R.id.keyboard_btn5));
        keypadButtons.add((Button) findViewById(R.id.keyboard_btn6));
        keypadButtons.add((Button) findViewById(R.id.keyboard_btn7));
        keypadButtons.add((Button) findViewById(R.id.keyboard_btn8));
        keypadButtons.add((Button) findViewById(R.id.keyboard_btn9));

        phoneNameTextView.setText(AccountParameters.getInstance().getDeviceName());
        String accountId = AccountParameters.getInstance().getAccountId();
        accountNameEdit.setText(accountId);
        // On the IME Done action, a changed ID shorter than six characters is reverted to the
        // stored one and a dialog explains why. A changed ID of valid length clears the stored web
        // account email and id. The new ID itself is not saved here; it is written to
        // AccountParameters only after a successful connection. Every path returns false, so the
        // default Done handling still runs.
        accountNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                String newAccountId = v.getText().toString();

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!newAccountId.equals(AccountParameters.getInstance().getAccountId())) {

                        if (newAccountId.length() < 6) {
                            accountNameEdit.setText(AccountParameters.getInstance().getAccountId());
                            DialogUtil.showMessage(PasswordActivity.this, getString(R.string.dialog_short_id_title), getString(R.string.dialog_short_id_description));
                            return false;
                        }
                        else {
                            AccountParameters.getInstance().setWebAccountEmail("");
                            AccountParameters.getInstance().setWebAccountId(0L);
                        }

                    }
                }
                return false;
            }
        });

        // When an account ID is already known, focus moves to the main layout so the ID field is
        // not focused when the screen opens.
        if (accountId != null && accountId.length() > 0) {
            findViewById(R.id.main_layout).setFocusableInTouchMode(true);
            findViewById(R.id.main_layout).requestFocus();
        }

        btnWatchCenter.setOnClickListener(watchCenterListener);
        backButton.setOnClickListener(backspaceListener);
        btnOk.setOnClickListener(onClickValidate);
        btnCannotConnect.setOnClickListener(problemDialogListener);
        btnContactUs.setOnClickListener(contactUsListener);
        btnCookiesSettings.setOnClickListener(this::onCookiesSettingsClicked);
        btnCookiesInfo.setOnClickListener(this::onCookiesInfoClicked);

        // Regular and light faces are kept in fields because onResume and the problem dialog reuse
        // them; the bold face is only needed here.
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/FiraSans-Regular.otf");
        lightTypeface = Typeface.createFromAsset(getAssets(), "fonts/FiraSans-Light.otf");
        Typeface boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/FiraSans-Bold.otf");

        btnOk.setTypeface(boldTypeface);
        btnCannotConnect.setTypeface(regularTypeface);
        btnContactUs.setTypeface(regularTypeface);
        phoneNameTextView.setTypeface(regularTypeface);
        accountNameEdit.setTypeface(regularTypeface);
        passwordPlaceholder.setTypeface(regularTypeface);

        // content width, used to size the keypad buttons
        if (isPortrait)
        {
            // Gives the display width in pixels, which onResume uses to size the keypad.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            contentWidth = size.x;
        }
        else
        {
            contentWidth = (int)getResources().getDimension(R.dimen.tablet_centered_content_width);
        }

        // Fingerprint
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintHelper = new FingerprintUiHelper(getFingerprintManager(), this, fingerprintIcon, fingerprintStatus, this);
        }

        // Runs last, after fingerprintHelper exists, because the SDK's callbacks call
        // showFingerprintActivationDialog and start or stop fingerprint listening.
        initConsentSdk();
    }

    private void onCookiesSettingsClicked(View view) {
        // While the preference center is shown, the event listener registered in initConsentSdk
        // stops fingerprint listening, and it restarts listening when the center closes.
        consentSdk.showPreferenceCenterUI(this);
    }

    private void onCookiesInfoClicked(View view) {
        startActivity(new Intent(this, CookiesActivity.class));
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // randomize digits
        ArrayList<Button> digits = new ArrayList<Button>();
        digits.addAll(keypadButtons);
        SecureRandom random = new SecureRandom();

        while (digits.size() > 0)
        {
            Button digitButton = digits.get(random.nextInt(digits.size()));
            digitButton.setText(String.format(Locale.US, "%d", 10-digits.size()));
            // Each button ends up with digitListener, which appends the button's current label, so
            // the digit entered is the shuffled one shown and not the button's id.
            digitButton.setOnClickListener(null);
            digitButton.setTypeface(lightTypeface);
            digitButton.setHeight(contentWidth/5);
            digits.remove(digitButton);
            digitButton.setOnClickListener(digitListener);
        }

        phoneNameTextView.setText(AccountParameters.getInstance().getDeviceName());

        accountNameEdit.setText(AccountParameters.getInstance().getAccountId());

        // Any partially typed code is discarded on every resume.
        enteredPassword = "";
        refreshPasswordDisplay();

        // A stored password, written by connectionRequestDidFinish after a first connection,
        // triggers an automatic existing-account login. resetPassword is called right after the
        // request is sent.
        String password = AccountParameters.getInstance().getPassword();
        if (password != null) {
            enteredPassword = password;
            connectExistingAccount();

            AccountParameters.getInstance().resetPassword();
        }

        // Hides the watch-center button and re-queries alarms on each resume.
        loadCurrentAlarms();

        // If the consent banner still has to be shown, fingerprint listening is deferred to the
        // SDK's hide and accept or reject events.
        if (consentSdk != null && !consentSdk.shouldShowBanner()) {
            startFingerprintListening();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Listening stops when the screen leaves the foreground; onResume or a consent event
        // restarts it.
        stopFingerprintListening();
    }

    private void startFingerprintListening() {

        // Both the user's fingerprint opt-in and hardware availability are required; otherwise the
        // whole fingerprint area is hidden.
        if (AccountParameters.getInstance().acceptFingerprint() && fingerprintHelper.isFingerprintAuthAvailable()) {
            fingerprintLayout.setVisibility(View.VISIBLE);
            fingerprintHelper.startListening(cryptoObject);
            fingerprintStatus.setText(getString(R.string.fingerprint_unlock));
            fingerprintStatus.setTextColor(ContextCompat.getColor(this, R.color.black));
        } else {
            fingerprintLayout.setVisibility(View.GONE);
        }
    }

    private void stopFingerprintListening() {

        if (AccountParameters.getInstance().acceptFingerprint() && fingerprintHelper.isFingerprintAuthAvailable())
            fingerprintHelper.stopListening();
    }

    private View.OnClickListener digitListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try {
                // Hides the soft keyboard opened by the ID field. getCurrentFocus can be null,
                // which throws here; the exception is swallowed and the digit is still handled.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            catch (NullPointerException ignored)
            { }

            // Enforces the six-digit maximum: further presses are ignored.
            if (enteredPassword.length() == 6)
                return;

            // Appends the button's label, e.g. "12" plus a press on the key labelled 7 gives
            // "127".
            enteredPassword = enteredPassword + ((Button)v).getText();
            refreshPasswordDisplay();
        }
    };

    private View.OnClickListener backspaceListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            // Backspace on an empty code does nothing.
            if (enteredPassword.length() == 0)
                return;

            enteredPassword = enteredPassword.substring(0, enteredPassword.length() - 1);
            refreshPasswordDisplay();
        }
    };

    private void refreshPasswordDisplay()
    {
        // Builds a masked string: the first digit gives "*" and each further digit adds "  *", so
        // three digits display as "*  *  *".
        String displayedPassword =  "";

        for (int i = 0; i < enteredPassword.length(); ++i)
        {
            if (displayedPassword.length() == 0)
                displayedPassword = "*";
            else
                displayedPassword = displayedPassword + "  *";
        }

        passwordText.setText(displayedPassword);
        // The placeholder is shown only when nothing is typed; INVISIBLE keeps its layout space so
        // the view doesn't jump.
        passwordPlaceholder.setVisibility((enteredPassword.length() == 0) ? View.VISIBLE : View.INVISIBLE);
    }

    public View.OnClickListener onClickValidate = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            // Spaces are stripped before the length check, so "12 34 56" becomes "123456" and
            // passes.
            accountNameEdit.setText(accountNameEdit.getText().toString().replace(" ", ""));

            if (accountNameEdit.getText().length() < 6) {
                DialogUtil.showMessage(PasswordActivity.this, getString(R.string.dialog_short_id_title), getString(R.string.dialog_short_id_description));
                return;
            }

            if (enteredPassword.length() < 6) {
                DialogUtil.showMessage(PasswordActivity.this, getString(R.string.dialog_short_password_title), getString(R.string.dialog_short_password_description));
                return;
            }

            // hasDeviceId decides between a login for an already registered device and a first
            // connection that registers one.
            if (AccountParameters.getInstance().hasDeviceId())
                connectExistingAccount();
            else
                connectNewAccount();

        }
    };

    /**
     * ForgotActivity is opened with LOST_ID true for a lost ID and false for a lost code; the
     * access-blocked dialog in connectionRequestDidFinish reuses the false case.
     */
    private View.OnClickListener forgotIdListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(PasswordActivity.this, ForgotActivity.class);
            intent.putExtra("LOST_ID", true);
            startActivity(intent);
        }
    };

    private View.OnClickListener forgotCodeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(PasswordActivity.this, ForgotActivity.class);
            intent.putExtra("LOST_ID", false);
            startActivity(intent);
        }
    };

    private View.OnClickListener createAccountListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(PasswordActivity.this, CreateAccountActivity.class);
            startActivity(intent);
        }
    };


    private View.OnClickListener contactUsListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            FirebaseLogEvent.logEvent(PasswordActivity.this, FirebaseLogEvent.VIEW_CONTACT_US);

            Intent intent = new Intent(PasswordActivity.this, ContactActivity.class);
            startActivity(intent);
        }
    };


    private View.OnClickListener watchCenterListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // On devices with telephony, ACTION_DIAL opens the dialer pre-filled with the number
            // from the string resource; otherwise a dialog shows the number as text.
            if (getBaseContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
            {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse((getString(R.string.dialog_contact_number_tel_act))));
                startActivity(intent);
            }
            else
            {
                DialogUtil.showMessage(PasswordActivity.this, getString(R.string.common_alarm_watch_center), getString(R.string.dialog_contact_number));
            }
        }
    };

    private View.OnClickListener problemDialogListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            // Builds the "cannot connect" dialog, whose three buttons open the lost ID, lost code
            // and create account screens.
            final Dialog dialog = new Dialog(activityContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.password_activity_problem_dialog);

            TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
            Button btnLostIds = (Button) dialog.findViewById(R.id.btn_lost_ids);
            Button btnLostCode = (Button) dialog.findViewById(R.id.btn_lost_code);
            Button btnNoCode = (Button) dialog.findViewById(R.id.btn_no_code);

            btnLostIds.setOnClickListener(forgotIdListener);
            btnLostCode.setOnClickListener(forgotCodeListener);
            btnNoCode.setOnClickListener(createAccountListener);

            dialogTitle.setTypeface(regularTypeface);
            btnLostIds.setTypeface(regularTypeface);
            btnLostCode.setTypeface(regularTypeface);
            btnNoCode.setTypeface(regularTypeface);

            dialog.show();
        }
    };

    /**
     * The button stays hidden until a successful reply reports alarms; without a device ID no
     * request is sent and it stays hidden.
     */
    private void loadCurrentAlarms() {
        btnWatchCenter.setVisibility(View.INVISIBLE);

        if (!AccountParameters.getInstance().hasDeviceId())
            return;

        // The reply arrives in requestDidFinish under "GetDeviceCurrentAlarms".
        getDeviceApi().getDeviceCurrentAlarms(AccountParameters.getInstance(), null, this);
    }

    private void connectExistingAccount()
    {
        // Spaces are stripped again because this method is also reached from onResume and
        // onAuthenticated, which bypass the validate listener.
        accountNameEdit.setText(accountNameEdit.getText().toString().replace(" ", ""));
        AccountParameters oldParameters = AccountParameters.getInstance();

        // The activity is passed both as context and as request listener; the reply's procedure
        // name matches none of the named branches in requestDidFinish, so it reaches
        // connectionRequestDidFinish.
        getAuthenticationApi().connectionAccount(accountNameEdit.getText().toString(), enteredPassword, oldParameters, this, this);
    }

    private void connectNewAccount()
    {
        accountNameEdit.setText(accountNameEdit.getText().toString().replace(" ", ""));
        AccountParameters oldParameters = AccountParameters.getInstance();

        // Same routing as connectExistingAccount; connectionRequestDidFinish tells the two cases
        // apart afterwards through hasDeviceId.
        getAuthenticationApi().firstConnectionAccount(accountNameEdit.getText().toString(), enteredPassword, oldParameters, this, this);

    }

    @Override
    public void requestDidFail(Exception e, String requestOriginator, String apiProcedure)
    {
        // Every failed request, including the alarm check, shows a generic error and restarts
        // fingerprint listening.
        DialogUtil.showDefaultSystemErrorMessage(this, e);
        startFingerprintListening();
    }

    @Override
    public void requestDidFinish(BaseResponse response, String requestOriginator, String apiProcedure) {

        // Routes by exact procedure name; every other name, including both connection calls, falls
        // through to connectionRequestDidFinish.
        if (apiProcedure.equals("GetDeviceAccount"))
            handleAccountResponse(response);
        else if (apiProcedure.equals("GetDeviceCurrentAlarms"))
            getAlarmeEnCoursRequestDidFinish(response);
        else if (apiProcedure.equals("AcceptIntervention"))
        {
            // Whether the reply succeeds or fails, the dialog's button closes the activity; the
            // message shown depends on the confirm flag or on the server's text.
            if (response.isSuccess()) {
                DialogUtil.showMessage(PasswordActivity.this, null, getString(confirmIntervention ? R.string.message_display_secu_inter_confirm : R.string.message_display_secu_inter_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        finish();
                    }
                });
            }
            else {
                DialogUtil.showMessage(PasswordActivity.this, null, response.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
            }
        }
        else
            connectionRequestDidFinish(response);
    }

    public void getAlarmeEnCoursRequestDidFinish(BaseResponse response)
    {
        if (response.isSuccess()) {
            // A positive alarm count is logged and reveals the watch-center button; zero keeps it
            // hidden.
            GetDeviceCurrentAlarmResponse getDeviceAlarmesResponse = new GetDeviceCurrentAlarmResponse(response.getResultAsObject());

            int deviceAlarms = getDeviceAlarmesResponse.getDeviceAlarms();
            if (deviceAlarms > 0)
                FirebaseLogEvent.logEventAlarmsDetected(this, deviceAlarms);
            btnWatchCenter.setVisibility(deviceAlarms > 0 ? View.VISIBLE : View.INVISIBLE);
        }
        else {
            DialogUtil.showMessage(PasswordActivity.this, response.getMessage());
        }
    }

    /**
     * On success, copies the device account fields into the singleton and opens the main menu
     * without finishing this activity.
     */
    private void handleAccountResponse(BaseResponse response) {

        if (response.isSuccess()) {
            AccountParameters accountParameters = AccountParameters.getInstance();
            accountParameters.setAccountId(accountNameEdit.getText().toString());
            DeviceAccountResponse getDeviceAccountResponse = new DeviceAccountResponse(response.getResultAsObject());
            accountParameters.setWebAccountId(getDeviceAccountResponse.getWebAccountId());
            accountParameters.setAccountActive(getDeviceAccountResponse.getEnabled());
            accountParameters.setAccountLocked(getDeviceAccountResponse.getLocked());
            accountParameters.setPasswordLost(getDeviceAccountResponse.getLostPassword());
            accountParameters.setWebAccountEmail(getDeviceAccountResponse.getEmail());
            accountParameters.setDeviceName(getDeviceAccountResponse.getDeviceLabel());
            accountParameters.setAcceptPush(getDeviceAccountResponse.getPushEnabled());

            phoneNameTextView.setText(AccountParameters.getInstance().getDeviceName());

            Intent intent = new Intent(PasswordActivity.this, MainMenuActivity.class);
            startActivity(intent);
        }
        else {
            // A "device id not found" error retries GetDeviceAccount with false and 5000L, where
            // the first call passed true and 0L. With the counter reset to zero before the first
            // call, the sixth not-found reply makes it 6 and shows the error, so there are at most
            // six requests.
            if (response.getErrorCode() == PasswordActivity.this.getResources().getInteger(R.integer.api_error_code_device_id_not_found)) {
                retryCount++;

                if (retryCount >= 6) {
                    DialogUtil.showDefaultRequestErrorMessage(PasswordActivity.this);
                    return;
                }

                getAuthenticationApi().getDeviceAccount(accountNameEdit.getText().toString(), AccountParameters.getInstance(), false, 5000L, this, PasswordActivity.this);
            }
            else {
                DialogUtil.showDefaultRequestErrorMessage(PasswordActivity.this);
            }
        }
    }

    public void connectionRequestDidFinish(BaseResponse response)
    {
        if (response.isSuccess())
        {
            // In intervention mode, none of the connection data is stored; the accept or cancel is
            // sent with the contract code, and its reply returns as "AcceptIntervention".
            if (interventionMode)
            {
                getContractApi().acceptIntervention(confirmIntervention, contractCode, AccountParameters.getInstance(), this, this);
            }
            else {
                FirebaseLogEvent.logEvent(this, FirebaseLogEvent.CONNECT, null);

                AccountParameters accountParameters = AccountParameters.getInstance();
                ConnectionAccountResponse connectionInfos = new ConnectionAccountResponse(response.getResultAsObject());

                // Stores the server-provided timers and updates the last-connection record on
                // every normal login.
                accountParameters.setDisconnectionTime(connectionInfos.getDisconnection());
                accountParameters.setRefreshTime(connectionInfos.getRefresh());
                accountParameters.setTimerRequest(connectionInfos.getTimerRequest());
                accountParameters.setTimerRequestLimit(connectionInfos.getTimerRequestLimit());
                accountParameters.setTimerWCB(connectionInfos.getTimerWCB());
                accountParameters.setTimerWCBLimit(connectionInfos.getTimerWCBLimit());
                accountParameters.setTimerGetSitePicture(connectionInfos.getTimerGetSitePicture());
                accountParameters.setTimerIntervention(connectionInfos.getTimerIntervention());
                accountParameters.updateLastCnx();

                // Without a device ID, this was a first connection: the ID, the new device ID and
                // the typed code are stored, then push setup opens. onResume later reads
                // getPassword and, when it is non-null, logs in with it.
                if (!accountParameters.hasDeviceId()) {
                    accountParameters.setAccountId(accountNameEdit.getText().toString());
                    accountParameters.setDeviceId(connectionInfos.getDeviceId());
                    accountParameters.setPassword(enteredPassword);

                    Intent intent = new Intent(PasswordActivity.this, AcceptPushActivity.class);
                    startActivity(intent);
                } else {
                    // For a registered device, the image manager is reset, the flag is set when
                    // the intervention count is non-zero, and the device account is fetched with a
                    // fresh retry counter.
                    ContractImageManager.getInstance().reset();
                    accountParameters.setInterEnCours(connectionInfos.getInterventions() == 0 ? false : true);
                    accountParameters.setAccountId(accountNameEdit.getText().toString());
                    retryCount = 0;
                    getAuthenticationApi().getDeviceAccount(accountNameEdit.getText().toString(), accountParameters, true, 0L, this, PasswordActivity.this);
                }
            }
        }
        else
        {
            // A failed login clears the typed code and its masked display.
            enteredPassword = "";
            refreshPasswordDisplay();
            // An access-blocked error shows the server message with a button that opens
            // ForgotActivity in lost-code mode; any other error shows the message alone.
            if (response.getErrorCode() == getResources().getInteger(R.integer.api_error_code_access_blocked))
            {
                DialogUtil.showMessage(this, null, response.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(PasswordActivity.this, ForgotActivity.class);
                        intent.putExtra("LOST_ID", false);
                        startActivity(intent);
                    }
                });
            }
            else
                DialogUtil.showMessage(this, response.getMessage());
        }
    }

    /**
     * Offers fingerprint activation only when no stored password is pending, fingerprint isn't
     * already accepted, the API level is at least 23, the dialog hasn't been shown, the hardware
     * is available, an account ID is set and canActivateFingerprint allows it. The displayed flag
     * is set right after showing, so the offer isn't repeated while that flag holds. It is called
     * only from the consent SDK's start callbacks.
     */
    private void showFingerprintActivationDialog() {

        if (AccountParameters.getInstance().getPassword() == null) {
            if (!AccountParameters.getInstance().acceptFingerprint()) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && AccountParameters.getInstance().fingerPrintDialogDisplayed() == false) {

                    if (fingerprintHelper != null && fingerprintHelper.isFingerprintAuthAvailable() && AccountParameters.getInstance().getAccountId().length() > 0 && AccountParameters.getInstance().canActivateFingerprint() ) {

                        // Afficher la boite de dialogue d'activation de l'empreinte digitale si elle est présente
                        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                Intent intent = new Intent(PasswordActivity.this, ActivateFingerprint.class);
                                startActivity(intent);
                            }
                        };

                        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        };

                        DialogUtil.showMessage(this, getString(R.string.fingerprint_dialog_available_title), getString(R.string.fingerprint_dialog_available_desc), getString(R.string.btn_common_continue), yesListener,
                                getString(R.string.btn_common_no_thks), noListener, ContextCompat.getDrawable(this, R.drawable.ic_fingerprint));

                        AccountParameters.getInstance().setFingerPrintDialogDisplayed();
                    }
                }
            }
        }
    }

    @Override
    public void onAuthenticated() {

        // The saved password replaces whatever was typed, and the same branch as the validate
        // button follows, without its length checks.
        enteredPassword = AccountParameters.getInstance().getSavedPassword();

        if (AccountParameters.getInstance().hasDeviceId())
            connectExistingAccount();
        else
            connectNewAccount();
    }

    /**
     * Fingerprint errors are ignored; the keypad remains usable.
     */
    @Override
    public void onError() {
    }

    /**
     * startSDK completes asynchronously: on success it either sets up the banner UI or offers
     * fingerprint activation, and on failure it logs the response and offers fingerprint
     * activation. The same two-letter code is passed in the params and as an argument.
     */
    private void initConsentSdk() {
        consentSdk = new OTPublishersHeadlessSDK(this);

        OTSdkParams otSdkParams = OTSdkParams.SdkParamsBuilder.newInstance()
                .setOTCountryCode("FR")
                .shouldCreateProfile("true")
                .build();

        consentSdk.startSDK(
                getString(R.string.onetrust_location),
                getString(R.string.onetrust_id),
                "FR",
                otSdkParams,
                new OTCallback() {
                    @Override
                    public void onSuccess(@NonNull OTResponse otResponse) {
                        if (consentSdk.shouldShowBanner()) {
                            // When the banner is set up, the fingerprint offer is not made here.
                            consentSdk.setupUI(PasswordActivity.this, 0);
                        } else {
                            showFingerprintActivationDialog();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull OTResponse otResponse) {
                        otResponse.getResponseCode();
                        otResponse.getResponseMessage();
                        Log.i(LOG_TAG,  otResponse.toString());
                        showFingerprintActivationDialog();
                    }
                }
        );

        // Events that show a consent view stop fingerprint listening; events that hide one or
        // record a choice restart it. The remaining callbacks do nothing.
        consentSdk.addEventListener(new OTEventListener() {
            @Override
            public void onShowBanner() {
                stopFingerprintListening();
            }


            @Override
            public void onHideBanner() {
                startFingerprintListening();
            }

            @Override
            public void onBannerClickedAcceptAll() {
                startFingerprintListening();
            }

            @Override
            public void onBannerClickedRejectAll() {
                startFingerprintListening();
            }

            @Override
            public void onShowPreferenceCenter() {
                stopFingerprintListening();
            }

            @Override
            public void onHidePreferenceCenter() {
                startFingerprintListening();
            }

            @Override
            public void onPreferenceCenterAcceptAll() {
                startFingerprintListening();
            }

            @Override
            public void onPreferenceCenterRejectAll() {
                startFingerprintListening();
            }

            @Override
            public void onPreferenceCenterConfirmChoices() {
                startFingerprintListening();
            }

            @Override
            public void onPreferenceCenterPurposeConsentChanged(String id, int consent) {
            }

            @Override
            public void onPreferenceCenterPurposeLegitimateInterestChanged(String id, int consent) {
            }

            // Called when any of the sdk views are dismissed
            @Override
            public void allSDKViewsDismissed(String from) {
            }

            @Override
            public void onShowVendorList() {
            }

            @Override
            public void onHideVendorList() {
            }

            @Override
            public void onVendorConfirmChoices() {
            }

            @Override
            public void onVendorListVendorConsentChanged(String id, int consent) {
            }

            @Override
            public void onVendorListVendorLegitimateInterestChanged(String id, int consent) {
            }
        });
    }
}
