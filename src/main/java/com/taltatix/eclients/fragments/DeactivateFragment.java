/*
 * Asks for a six-digit code on a shuffled on-screen keypad and, once the code is accepted,
 * deactivates the alarm system of the contract given in the arguments. Pressing OK with six digits
 * first authenticates the account. It uses a normal or a first connection, depending on whether a
 * device id is stored. The device id from the connection response is then saved and a
 * SystemDeactivation request is sent. Both requests report back through requestDidFinish, which
 * routes on the sender name. The fragment casts its activity to ByPassActivity to reach the
 * authentication and system APIs.
 */
package com.taltatix.eclients.fragments;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taltatix.eclients.R;
import com.taltatix.eclients.activities.ByPassActivity;
import com.taltatix.eclients.activities.ForgotActivity;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.helpers.FirebaseLogEvent;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.ConnectionAccountResponse;
import com.taltatix.eclients.model.parser.Request;
import com.taltatix.eclients.providers.AlarmStateAppWidgetProvider;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;

public class DeactivateFragment extends Fragment implements Request.RequestListener{
    private static final String tag = ByPassActivity.class.getSimpleName();
    private String contract;
    private boolean locked = false;
    /**
     * Holds the digits typed so far, at most six. It is reset to empty on every resume and after a
     * rejected connection.
     */
    private String password;
    private TextView passwordText;
    private TextView passwordPlaceholder;
    private ArrayList<Button> keyButtons;
    private Button okButton;
    private Button cancelButton;
    private ImageButton backspaceButton;
    private Typeface typeface;
    /**
     * Sets the height of the digit keys, each one fifth of this value. In portrait mode it is the
     * full screen width; otherwise it is a fixed tablet dimension.
     */
    private int contentWidth;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = this.getArguments();
        contract = bundle.getString("contract", null);
        // Reuses the fingerprint setup layout, replacing its title and description and hiding its
        // fingerprint icon.
        View view = inflater.inflate(R.layout.fragment_fingerprint_setup, container, false);
        ((TextView)view.findViewById(R.id.title)).setText(getString(R.string.bypass_activity_desactivate_title));
        ((TextView)view.findViewById(R.id.description)).setText(getString(R.string.bypass_activity_desactivate_desc));
        ((ImageView)view.findViewById(R.id.icon_fingerprint)).setVisibility(View.GONE);
        passwordText = view.findViewById(R.id.password_txt);
        passwordPlaceholder = view.findViewById(R.id.password_placeholder_txt);
        keyButtons = new ArrayList<>();
        keyButtons.add((Button) view.findViewById(R.id.keyboard_btn0));
        keyButtons.add((Button) view.findViewById(R.id.keyboard_btn1));
        keyButtons.add((Button) view.findViewById(R.id.keyboard_btn2));
        keyButtons.add((Button) view.findViewById(R.id.keyboard_btn3));
        keyButtons.add((Button) view.findViewById(R.id.keyboard_btn4));
        keyButtons.add((Button) view.findViewById(R.id.keyboard_btn5));
        keyButtons.add((Button) view.findViewById(R.id.keyboard_btn6));
        keyButtons.add((Button) view.findViewById(R.id.keyboard_btn7));
        keyButtons.add((Button) view.findViewById(R.id.keyboard_btn8));
        keyButtons.add((Button) view.findViewById(R.id.keyboard_btn9));
        okButton = view.findViewById(R.id.ok_btn);
        cancelButton = view.findViewById(R.id.cancel_btn);
        okButton.setOnClickListener(onClickValidate);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        backspaceButton = view.findViewById(R.id.backspace_btn);
        backspaceButton.setOnClickListener(backspaceListener);
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FiraSans-Light.otf");
        // The portrait branch measures the display width. For example, a 1080 px wide screen gives
        // keys 216 px high in onResume.
        if (getActivity().getResources().getBoolean(R.bool.portrait_mode)) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point outSize = new Point();
            display.getSize(outSize);
            contentWidth = outSize.x;
        } else {
            contentWidth = (int) getResources().getDimension(R.dimen.tablet_centered_content_width);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing here means a code typed before leaving the screen is never kept across a
        // resume.
        password = "";
        updatePasswordDisplay();
        ArrayList<Button> tmpList = new ArrayList<>();
        tmpList.addAll(keyButtons);
        // Gives the ten buttons the digits 0 to 9 in a new random order on each resume. The label
        // is 10 minus the remaining count: the first random pick shows 0 (10 left), the next shows
        // 1 (9 left), down to the last button, which shows 9 (1 left). Removing each picked button
        // puts every digit on exactly one key.
        SecureRandom rnd = new SecureRandom();
        while (tmpList.size() > 0) {
            Button b = tmpList.get(rnd.nextInt(tmpList.size()));
            b.setText(String.format(Locale.US, "%d", 10 - tmpList.size()));
            b.setOnClickListener(null);
            b.setTypeface(typeface);
            b.setHeight(contentWidth / 5);
            tmpList.remove(b);
            b.setOnClickListener(digitListener);
        }
    }

    private View.OnClickListener digitListener = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            // Hides any soft keyboard. If there is no activity or focused view, the resulting
            // NullPointerException is swallowed so the digit is still accepted.
            try {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (NullPointerException e) {}
            // Input stops at six digits; further presses are ignored.
            if (password.length() == 6) {
                return;
            }
            // The digit is read from the button's current label, so the shuffled layout needs no
            // mapping from button to value.
            password += ((Button)button).getText();
            updatePasswordDisplay();
        }
    };

    private View.OnClickListener backspaceListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Does nothing on empty input; otherwise it drops the last digit.
            if (password.length() == 0) {
                return;
            }
            password = password.substring(0, password.length() - 1);
            updatePasswordDisplay();
        }
    };

    /**
     * Shows one star per digit, separated by two spaces; three digits give "*  *  *". The
     * placeholder is visible only while nothing is typed.
     */
    private void updatePasswordDisplay() {
        String pass = "";
        for (int i = 0; i < password.length(); i++) {
            if (pass.length() == 0) {
                pass = "*";
            } else {
                pass += "  *";
            }
        }
        passwordText.setText(pass);
        passwordPlaceholder.setVisibility(password.length() == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Used when a device id is already stored; this fragment receives the result as listener.
     */
    private void connectAccount() {
        AccountParameters params = AccountParameters.getInstance();
        ((ByPassActivity)getActivity()).getAuthenticationApi().connectionAccount( AccountParameters.getInstance().getAccountId(),password, params, getActivity(), this);
    }

    /*
    * Effectue la première connexion à l'application.
    *
    * */
    private void firstConnectAccount()
    {
        AccountParameters params = AccountParameters.getInstance();
        ((ByPassActivity)getActivity()).getAuthenticationApi().firstConnectionAccount( AccountParameters.getInstance().getAccountId(), password, params, getActivity(), this);
    }


    @Override
    public void requestDidFail(Exception exception, String request, String sender) {
        DialogUtil.showDefaultSystemErrorMessage(getActivity(), exception);
    }

    @Override
    public void requestDidFinish(BaseResponse response, String request, String sender) {
        // Only the deactivation call reports the sender "SystemDeactivation"; any other sender is
        // treated as a connection result.
        if ((sender.equals("SystemDeactivation"))) {
            onSystemDeactivated(response);
        } else {
            connectionRequestDidFinish(response);
        }
    }


    private void onSystemDeactivated(BaseResponse response){
        // On success it logs the event, broadcasts the widget update intent so the alarm state
        // widget refreshes, and closes the activity. On failure it shows the server message and
        // leaves the screen open.
        if (response.isSuccess()) {
            FirebaseLogEvent.logEventSetAlarm(getActivity(), "SystemDeactivation", false);
            getActivity().sendBroadcast(AlarmStateAppWidgetProvider.getUpdateWidgetIntent(getActivity()));

            getActivity().finish();
        } else {
            DialogUtil.showMessage(getActivity(), response.getMessage());
        }
    }

    public void connectionRequestDidFinish(BaseResponse response) {
        if (response.isSuccess()) {
            AccountParameters params = AccountParameters.getInstance();
            // The device id from the connection result is saved in params before the deactivation
            // request, which receives params.
            ConnectionAccountResponse connectionAccountResponse = new ConnectionAccountResponse(response.getResultAsObject());

            long deviceId = connectionAccountResponse.getDeviceId();
            params.setDeviceId(deviceId);
            ((ByPassActivity)getActivity()).getSystemApi().SystemDeactivation(contract, params, getActivity(), this);

        } else {
            // A rejected code is cleared so the user types it again from scratch.
            password = "";
            updatePasswordDisplay();
            // If the error code equals the access-blocked code, dismissing the message opens
            // ForgotActivity with LOST_ID set to false. Other errors only show the message.
            if (response.getErrorCode() == getResources().getInteger(R.integer.api_error_code_access_blocked)) {
                DialogUtil.showMessage(getActivity(), null, response.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), ForgotActivity.class);
                        intent.putExtra("LOST_ID", false);
                        startActivity(intent);
                    }
                });
            } else {
                DialogUtil.showMessage(getActivity(), response.getMessage());
            }

        }
    }


    public View.OnClickListener onClickValidate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Fewer than six digits shows a warning. Because input is capped at six, only exactly
            // six digits get through.
            if (password.length() < 6) {
                DialogUtil.showMessage(getActivity(), getString(R.string.dialog_short_password_title), getString(R.string.dialog_short_password_description));
            } else {
                // A stored device id selects the normal connection; without one, the
                // first-connection call is used.
                if(AccountParameters.getInstance().hasDeviceId()){
                    connectAccount();
                }
                else{
                    firstConnectAccount();
                }

            }

        }
    };

}
