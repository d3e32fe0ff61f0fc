/*
 * Runs a six-digit code entry on an on-screen keypad and submits the code to the account
 * connection service for the hosting ActivateFingerprint activity, which every request path casts
 * getActivity() to. Each resume reshuffles the digits across the ten keypad buttons. Taps build
 * the password field, which the masked display, the OK handler and the response handlers all
 * share. OK sends a first connection when AccountParameters has no device id, and a regular
 * connection otherwise; replies come back through requestDidFinish. A successful first connection
 * stores the device id and password and hands off toward AcceptPushActivity, while a successful
 * regular connection starts a device-account fetch, retried while the device id is not found,
 * whose success hands off toward MainMenuActivity.
 */
package com.taltatix.eclients.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taltatix.eclients.R;
import com.taltatix.eclients.activities.AcceptPushActivity;
import com.taltatix.eclients.activities.ActivateFingerprint;
import com.taltatix.eclients.activities.ForgotActivity;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.helpers.FirebaseLogEvent;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.ContractImageManager;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.ConnectionAccountResponse;
import com.taltatix.eclients.model.parser.DeviceAccountResponse;
import com.taltatix.eclients.model.parser.Request;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class FingerprintSetupFragment extends Fragment implements Request.RequestListener {
    private static final String logTag = ActivateFingerprint.class.getSimpleName();

    private TextView passwordText;
    private TextView passwordPlaceholderText;
    private ArrayList<Button> keyboardButtons;
    private Button okButton, cancelButton;
    private ImageButton backspaceButton;

    private String password;

    private Typeface typeface;

    private int contentWidth;
    /**
     * Counts "device id not found" replies to the device-account fetch; it is reset to 0 in
     * connectionRequestDidFinish just before each fresh fetch.
     */
    private int deviceIdRetries = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must provide the ten keypad buttons, OK, cancel, backspace and both password
        // text views, since each is cast and used below without a null check.
        View rootView = inflater.inflate(R.layout.fragment_fingerprint_setup, container, false);

        passwordText = (TextView) rootView.findViewById(R.id.password_txt);
        passwordPlaceholderText = (TextView) rootView.findViewById(R.id.password_placeholder_txt);

        keyboardButtons = new ArrayList<>();
        keyboardButtons.add((Button) rootView.findViewById(R.id.keyboard_btn0));
        keyboardButtons.add((Button) rootView.findViewById(R.id.keyboard_btn1));
        keyboardButtons.add((Button) rootView.findViewById(R.id.keyboard_btn2));
        keyboardButtons.add((Button) rootView.findViewById(R.id.keyboard_btn3));
        keyboardButtons.add((Button) rootView.findViewById(R.id.keyboard_btn4));
        keyboardButtons.add((Button) rootView.findViewById(R.id.keyboard_btn5));
        keyboardButtons.add((Button) rootView.findViewById(R.id.keyboard_btn6));
        keyboardButtons.add((Button) rootView.findViewById(R.id.keyboard_btn7));
        keyboardButtons.add((Button) rootView.findViewById(R.id.keyboard_btn8));
        keyboardButtons.add((Button) rootView.findViewById(R.id.keyboard_btn9));

        okButton = (Button) rootView.findViewById(R.id.ok_btn);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_btn);
        okButton.setOnClickListener(onClickValidate);
        // Cancel ends the whole host activity rather than only removing this fragment.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        backspaceButton = (ImageButton) rootView.findViewById(R.id.backspace_btn);
        backspaceButton.setOnClickListener(backspaceClickListener);

        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FiraSans-Light.otf");

        // This width sets the keypad button height in onResume: the full display width in pixels
        // when the portrait_mode resource is true, otherwise the tablet content width dimension
        // truncated to int pixels.
        if (getActivity().getResources().getBoolean(R.bool.portrait_mode)) {
            // Width
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            contentWidth = size.x;
        } else {
            contentWidth = (int) getResources().getDimension(R.dimen.tablet_centered_content_width);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The code is cleared on every resume, so coming back to the screen always starts from an
        // empty entry.
        password = "";
        updatePasswordDisplay();

        // Buttons still waiting for a digit
        ArrayList<Button> remainingKeyboardButtons = new ArrayList<>();
        remainingKeyboardButtons.addAll(keyboardButtons);

        // Fill buttons with digits in random order
        Random rng = new SecureRandom();
        while (remainingKeyboardButtons.size() > 0) {
            // Picks one of the buttons still left at random; its label is 10 minus the remaining
            // count, so the first pick gets "0" (10 left) and the last gets "9" (1 left), and each
            // digit appears exactly once.
            Button randomKeyboardButton = remainingKeyboardButtons.get(rng.nextInt(remainingKeyboardButtons.size()));
            randomKeyboardButton.setText(String.format(Locale.US, "%d", 10 - remainingKeyboardButtons.size()));
            randomKeyboardButton.setOnClickListener(null);
            randomKeyboardButton.setTypeface(typeface);
            // Each button is one fifth of the content width tall, e.g. a 1080 px width gives 216
            // px.
            randomKeyboardButton.setHeight(contentWidth / 5);
            remainingKeyboardButtons.remove(randomKeyboardButton);
            // The same listener goes on every button and reads the label at tap time, so the
            // shuffled digit shown is the one appended.
            randomKeyboardButton.setOnClickListener(digitClickListener);
        }
    }

    //---------------------------------------------------------------------------------------


    private View.OnClickListener digitClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Hide keyboard
            try {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (NullPointerException error) {
            }

            // Caps entry at six digits and ignores further taps, which keeps any validated code at
            // exactly six.
            if (password.length() == 6) {
                return;
            }

            // Appends the tapped button's label, e.g. "42" followed by a tap on the button showing
            // 7 gives "427".
            password = password + ((Button) view).getText();

            updatePasswordDisplay();
        }
    };

    private View.OnClickListener backspaceClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Backspace on an empty code does nothing, which also keeps substring from being given
            // an end of -1.
            if (password.length() == 0) {
                return;
            }

            password = password.substring(0, password.length() - 1);

            updatePasswordDisplay();
        }
    };

    /**
     * Rebuilds the masked view from the code length as one star per digit separated by two spaces,
     * e.g. three digits give "*  *  *". The placeholder shows only while the code is empty.
     */
    private void updatePasswordDisplay() {
        // Update obfuscated text display
        String obfuscatedText = "";

        for (int i = 0; i < password.length(); i++) {
            if (obfuscatedText.length() == 0) {
                obfuscatedText = "*";
            } else {
                obfuscatedText += "  *";
            }
        }

        passwordText.setText(obfuscatedText);

        passwordPlaceholderText.setVisibility(password.length() == 0 ? View.VISIBLE : View.INVISIBLE);

    }

    //---------------------------------------------------------------------------------------


    /* Check the password length, then connect the account */
    public View.OnClickListener onClickValidate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Codes shorter than six digits are refused with a dialog; since digit taps stop at
            // six, any code that reaches a request has exactly six digits.
            if (password.length() < 6) {
                DialogUtil.showMessage(getActivity(),
                        getString(R.string.dialog_short_password_title),
                        getString(R.string.dialog_short_password_description));
                return;
            }

            // A stored device id sends a regular connection; without one the first-connection call
            // is used, and its reply supplies the device id.
            if (AccountParameters.getInstance().hasDeviceId()) {
                connectAccount();
            } else {
                firstConnectAccount();
            }
        }
    };

    //---------------------------------------------------------------------------------------


    private void connectAccount() {
        // Both connection calls pass the current code, the shared AccountParameters singleton and
        // this fragment as listener, so the reply arrives in requestDidFinish.
        AccountParameters parameters = AccountParameters.getInstance();
        ((ActivateFingerprint) getActivity()).getAuthenticationApi().connectionAccount(AccountParameters.getInstance().getAccountId(),
                password, parameters, getActivity(), this);
    }

    private void firstConnectAccount() {
        AccountParameters parameters = AccountParameters.getInstance();
        ((ActivateFingerprint) getActivity()).getAuthenticationApi().firstConnectionAccount(AccountParameters.getInstance().getAccountId(),
                password, parameters, getActivity(), this);
    }

    //---------------------------------------------------------------------------------------


    @Override
    public void requestDidFail(Exception e, String method, String tag) {
        // Any failed request, connection or device-account fetch alike, ends in the same system
        // error dialog, and the retry counter is left unchanged.
        DialogUtil.showDefaultSystemErrorMessage(getActivity(), e);
    }

    @Override
    public void requestDidFinish(BaseResponse response, String method, String tag) {
        // Replies tagged "GetDeviceAccount" go to the device-account handler; any other tag is
        // treated as a connection reply.
        if (tag.equals("GetDeviceAccount")) {
            handleDeviceAccountResponse(response);
        } else {
            connectionRequestDidFinish(response);
        }
    }

    private void handleDeviceAccountResponse(BaseResponse response) {
        if (response.isSuccess()) { // OK
            AccountParameters accountParameters = AccountParameters.getInstance();
            // On success the account state from the reply is copied into the singleton before
            // handing off toward MainMenuActivity with the entered code.
            DeviceAccountResponse deviceAccountResponse = new DeviceAccountResponse(response.getResultAsObject());

            accountParameters.setWebAccountId(deviceAccountResponse.getWebAccountId());
            accountParameters.setAccountActive(deviceAccountResponse.getEnabled());
            accountParameters.setAccountLocked(deviceAccountResponse.getLocked());
            accountParameters.setPasswordLost(deviceAccountResponse.getLostPassword());
            accountParameters.setWebAccountEmail(deviceAccountResponse.getEmail());
            accountParameters.setDeviceName(deviceAccountResponse.getDeviceLabel());
            accountParameters.setAcceptPush(deviceAccountResponse.getPushEnabled());

            Intent intent = new Intent(getActivity(), MainMenuActivity.class);
            ((ActivateFingerprint) getActivity()).displayFingerprintRdy(intent, password);
        } else if (response.getErrorCode() == getResources().getInteger(R.integer.api_error_code_device_id_not_found)) {
            // Trace: the first fetch is sent with the counter at 0, and each "not found" reply
            // adds one. The sixth such reply sets it to 6 and shows the error, so at most six
            // fetches go out: the first plus five retries. Retries pass false and 5000L where the
            // first fetch passes true and 0L.
            deviceIdRetries++;
            if (deviceIdRetries >= 6) {
                DialogUtil.showDefaultRequestErrorMessage(getActivity());
                return;
            }
            ((ActivateFingerprint) getActivity()).getAuthenticationApi().getDeviceAccount(AccountParameters.getInstance().getAccountId(),
                    AccountParameters.getInstance(), false, 5000L, getActivity(), this);
        } else {
            // Any other error code stops the flow with the generic request error dialog.
            DialogUtil.showDefaultRequestErrorMessage(getActivity());
        }
    }

    public void connectionRequestDidFinish(final BaseResponse response) {
        if (response.isSuccess()) {
            // The connect event is logged before the reply is read.
            FirebaseLogEvent.logEvent(getActivity(), FirebaseLogEvent.CONNECT, null);
            AccountParameters accountParameters = AccountParameters.getInstance();
            ConnectionAccountResponse connectionAccountResponse = new ConnectionAccountResponse(response.getResultAsObject());

            // Timer and refresh settings from the reply are stored in either branch that follows,
            // first connection or not.
            accountParameters.setDisconnectionTime(connectionAccountResponse.getDisconnection());
            accountParameters.setRefreshTime(connectionAccountResponse.getRefresh());
            accountParameters.setTimerRequest(connectionAccountResponse.getTimerRequest());
            accountParameters.setTimerRequestLimit(connectionAccountResponse.getTimerRequestLimit());
            accountParameters.setTimerWCB(connectionAccountResponse.getTimerWCB());
            accountParameters.setTimerWCBLimit(connectionAccountResponse.getTimerWCBLimit());
            accountParameters.setTimerGetSitePicture(connectionAccountResponse.getTimerGetSitePicture());
            accountParameters.setTimerIntervention(connectionAccountResponse.getTimerIntervention());

            // No device id yet means this was a first connection: the returned device id and the
            // entered code are saved to AccountParameters before handing off toward
            // AcceptPushActivity.
            if (!accountParameters.hasDeviceId()) {
                accountParameters.setDeviceId(connectionAccountResponse.getDeviceId());
                accountParameters.setPassword(password);
                Intent intent = new Intent(getActivity(), AcceptPushActivity.class);
                ((ActivateFingerprint) getActivity()).displayFingerprintRdy(intent, password);
            } else {
                // For a device that already has an id, cached contract images are reset, the
                // last-connection time is updated and the in-progress flag is set from a non-zero
                // interventions count, before the device-account fetch that completes the flow.
                ContractImageManager.getInstance().reset();
                accountParameters.updateLastCnx();
                accountParameters.setInterEnCours(connectionAccountResponse.getInterventions() != 0);

                // Reset here so each new fetch chain gets the full six attempts.
                deviceIdRetries = 0;

                ((ActivateFingerprint) getActivity()).getAuthenticationApi().getDeviceAccount(AccountParameters.getInstance().getAccountId(),
                        accountParameters,
                        true,
                        0L,
                        getActivity(),
                        this);
            }
        } else {
            // On any connection failure the entered code is discarded and the display cleared, so
            // the user retypes all six digits.
            password = "";
            updatePasswordDisplay();

            // An access-blocked error shows the server message with a button that opens
            // ForgotActivity with LOST_ID false; other errors show only the message.
            if (response.getErrorCode() == getResources().getInteger(R.integer.api_error_code_access_blocked)) {
                DialogUtil.showMessage(getActivity(), null, response.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent forgotIntent = new Intent(getActivity(), ForgotActivity.class);
                        forgotIntent.putExtra("LOST_ID", false);
                        startActivity(forgotIntent);
                    }
                });
            } else {
                DialogUtil.showMessage(getActivity(), response.getMessage());
            }
        }
    }

}
