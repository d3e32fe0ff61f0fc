/*
 * Presents the same shuffled six-digit keypad as FingerprintSetupFragment, from the same layout,
 * but only performs a regular account connection and never registers a device. Each resume clears
 * the entry and reshuffles the digits. When AccountParameters holds a saved password, resume also
 * submits it at once and then calls resetPassword. The password field is shared by the keypad
 * listeners, the OK handler and the response handler. Every reply goes through
 * connectionRequestDidFinish: on success it passes the code to the host ActivateFingerprint with
 * no follow-up intent, and on failure it clears the entry and shows the server message.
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
import com.taltatix.eclients.activities.ActivateFingerprint;
import com.taltatix.eclients.activities.ForgotActivity;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.Request;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class FingerprintSetupSettingsFragment extends Fragment implements Request.RequestListener {
    private static final String logTag = ActivateFingerprint.class.getSimpleName();

    private TextView passwordText;
    private TextView passwordPlaceholderText;
    private ArrayList<Button> keyboardButtons;
    private Button okButton, cancelButton;
    private ImageButton backspaceButton;

    private String password;

    private Typeface typeface;

    private int contentWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shares its layout with FingerprintSetupFragment, so the same button and text view ids
        // must exist in it.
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
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel finishes the host activity, not just this fragment.
                getActivity().finish();
            }
        });
        backspaceButton = (ImageButton) rootView.findViewById(R.id.backspace_btn);
        backspaceButton.setOnClickListener(backspaceClickListener);

        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FiraSans-Light.otf");

        // Sets the basis for button height: the full display width in pixels when portrait_mode is
        // true, else the tablet content width dimension truncated to int.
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

        // The entry is reset before the shuffle, so each resume starts empty.
        password = "";
        updatePasswordDisplay();

        // Buttons still waiting for a digit
        ArrayList<Button> remainingKeyboardButtons = new ArrayList<>();
        remainingKeyboardButtons.addAll(keyboardButtons);

        // Fill buttons with digits in random order
        Random rng = new SecureRandom();
        while (remainingKeyboardButtons.size() > 0) {
            // The label is 10 minus the number of buttons still left, so successive picks are
            // labelled 0 through 9 and each digit lands once on a random button, each button a
            // fifth of contentWidth tall.
            Button randomKeyboardButton = remainingKeyboardButtons.get(rng.nextInt(remainingKeyboardButtons.size()));
            randomKeyboardButton.setText(String.format(Locale.US, "%d", 10 - remainingKeyboardButtons.size()));
            randomKeyboardButton.setOnClickListener(null);
            randomKeyboardButton.setTypeface(typeface);
            randomKeyboardButton.setHeight(contentWidth / 5);
            remainingKeyboardButtons.remove(randomKeyboardButton);
            randomKeyboardButton.setOnClickListener(digitClickListener);
        }

        // A non-null saved password replaces the empty entry and is submitted right after the
        // shuffle. The masked display is not refreshed for it, so it stays empty while the request
        // runs. resetPassword is called right after the request is issued.
        String passwordExtra = AccountParameters.getInstance().getPassword();
        if (passwordExtra != null) {
            password = passwordExtra;
            connectAccount();
            AccountParameters.getInstance().resetPassword();
        }

    }

    //---------------------------------------------------------------------------------------


    private View.OnClickListener digitClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Hide keyboard
            try {
                // Hides the soft keyboard; when no view has focus, getCurrentFocus() returns null
                // and the NullPointerException is ignored.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (NullPointerException error) {
            }

            // Six digits is the limit; further taps change nothing.
            if (password.length() == 6) {
                return;
            }

            // Appends the tapped button's shuffled label as text.
            password = password + ((Button) view).getText();

            updatePasswordDisplay();
        }
    };

    private View.OnClickListener backspaceClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Backspace on an empty entry is ignored, so substring never gets a negative end.
            if (password.length() == 0) {
                return;
            }

            password = password.substring(0, password.length() - 1);

            updatePasswordDisplay();
        }
    };

    /**
     * Masks the entry as stars joined by two spaces, e.g. four digits give "*  *  *  *", and shows
     * the placeholder only when nothing is typed.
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
            // Fewer than six digits brings up the short-password dialog and sends no request.
            if (password.length() < 6) {
                DialogUtil.showMessage(getActivity(),
                        getString(R.string.dialog_short_password_title),
                        getString(R.string.dialog_short_password_description));
                return;
            }

            // With no stored device id the click does nothing further; only a device that already
            // has an id connects from here.
            if (AccountParameters.getInstance().hasDeviceId()) {
                connectAccount();
            }
        }
    };

    //---------------------------------------------------------------------------------------

    private void connectAccount() {
        // Passes the current code, the AccountParameters singleton and this fragment as listener,
        // so the reply returns to requestDidFinish.
        AccountParameters parameters = AccountParameters.getInstance();
        ((ActivateFingerprint) getActivity()).getAuthenticationApi().connectionAccount(AccountParameters.getInstance().getAccountId(),
                password, parameters, getActivity(), this);
    }

    //---------------------------------------------------------------------------------------

    @Override
    public void requestDidFail(Exception e, String method, String tag) {
        // A failed request of any kind shows the system error dialog, and the entry is left as
        // typed.
        DialogUtil.showDefaultSystemErrorMessage(getActivity(), e);
    }

    @Override
    public void requestDidFinish(BaseResponse response, String method, String tag) {
        // Every reply is handled as a connection reply, whatever its tag.
        connectionRequestDidFinish(response);
    }

    public void connectionRequestDidFinish(final BaseResponse response) {
        if (response.isSuccess()) {
            ((ActivateFingerprint) getActivity()).displayFingerprintRdy(null, password);
        } else {
            // Failure wipes the entry so the user must retype it. An access-blocked code offers
            // ForgotActivity with LOST_ID false; other codes only show the message.
            password = "";
            updatePasswordDisplay();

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
