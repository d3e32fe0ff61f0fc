/*
 * Collects the details needed to open a web account: contract code, exchange code, email with
 * confirmation, device name and a six-digit PIN. The PIN is typed on an on-screen keypad whose
 * digits are reshuffled across its ten buttons on every resume. The digit and backspace listeners
 * edit the shared pinCode string and redraw it as asterisks through updatePinDisplay. The OK
 * button checks each field in turn, showing a dialog and stopping at the first failure, then sends
 * the account request. On success requestDidFinish stores the email, device name and returned
 * device id in AccountParameters and moves on to AcceptPushActivity.
 */
package com.taltatix.eclients.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.taltatix.eclients.model.parser.CreateAccountResponse;
import com.taltatix.eclients.model.parser.Request;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class CreateAccountActivity extends BaseActivity implements Request.RequestListener {
    @BindView(R.id.backspace_btn)
    ImageButton backButton;
    @BindView(R.id.textview_title)
    TextView tvTitle;
    /**
     * Digits typed on the keypad. The digit and backspace listeners keep its length between 0 and
     * 6, and it is the value sent as the PIN.
     */
    private String pinCode = "";
    private TextView passwordPlaceholderText;
    private TextView passwordText;
    private ArrayList<Button> keyboardButtons;
    private EditText contractCodeEdit;
    private EditText exchangeCodeEdit;
    private EditText emailEdit;
    private EditText emailConfirmEdit;
    private EditText phoneNameEdit;
    private Typeface lightTypeface;
    /**
     * Width in pixels used to size the keypad keys; it is set at the end of onCreate, before
     * onResume reads it.
     */
    private int contentWidth;
    /**
     * Appends the tapped button's label to pinCode after hiding the soft keyboard, so a text
     * field's keyboard does not stay over the keypad. The catch covers the case where no view has
     * focus and getCurrentFocus returns null.
     */
    private View.OnClickListener digitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (NullPointerException e) {
            }
            // Taps after six digits are ignored, so pinCode never grows past the length the OK
            // check demands.
            if (pinCode.length() == 6)
                return;
            pinCode += ((Button) v).getText();
            updatePinDisplay();
        }
    };

    /**
     * Removes the last digit. On an empty PIN it returns early, so substring is never called with
     * an end of -1.
     */
    private View.OnClickListener backspaceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (pinCode.length() == 0)
                return;
            pinCode = pinCode.substring(0, pinCode.length() - 1);
            updatePinDisplay();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.create_account_activity);
        ButterKnife.bind(this);

        ResourceHelper.setToolbar(this,
                getString(R.string.layout_create_account_toolbar_title));

        // The portrait_mode resource chooses the layout. True locks portrait and later sizes the
        // keys from the screen width. False allows either landscape direction and uses a fixed
        // tablet width. The flag is also stored in AccountParameters as the device type.
        Boolean portraitMode = getResources().getBoolean(R.bool.portrait_mode);
        AccountParameters.getInstance().setDeviceType(portraitMode);
        if (portraitMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        passwordPlaceholderText = (TextView) this.findViewById(R.id.password_placeholder_txt);
        passwordText = (TextView) this.findViewById(R.id.password_txt);

        backButton.setOnClickListener(this.backspaceClickListener);

        // Index i holds the button with id keyboard_btn i, but onResume assigns its shown digit at
        // random, so the id does not tell which digit a button enters.
        keyboardButtons = new ArrayList<>();
        keyboardButtons.add((Button) this.findViewById(R.id.keyboard_btn0));
        keyboardButtons.add((Button) this.findViewById(R.id.keyboard_btn1));
        keyboardButtons.add((Button) this.findViewById(R.id.keyboard_btn2));
        keyboardButtons.add((Button) this.findViewById(R.id.keyboard_btn3));
        keyboardButtons.add((Button) this.findViewById(R.id.keyboard_btn4));
        keyboardButtons.add((Button) this.findViewById(R.id.keyboard_btn5));
        keyboardButtons.add((Button) this.findViewById(R.id.keyboard_btn6));
        keyboardButtons.add((Button) this.findViewById(R.id.keyboard_btn7));
        keyboardButtons.add((Button) this.findViewById(R.id.keyboard_btn8));
        keyboardButtons.add((Button) this.findViewById(R.id.keyboard_btn9));

        this.contractCodeEdit = (EditText) this.findViewById(R.id.contract_code_edit);
        this.exchangeCodeEdit = (EditText) this.findViewById(R.id.exchange_code_edit);
        this.emailEdit = (EditText) this.findViewById(R.id.email_edit);
        this.emailConfirmEdit = (EditText) this.findViewById(R.id.email_confirm_edit);
        this.phoneNameEdit = (EditText) this.findViewById(R.id.phone_name_edit);
        // The device name field starts with the name already held in AccountParameters and can be
        // edited before sending.
        this.phoneNameEdit.setText(AccountParameters.getInstance().getDeviceName());

        Button okButton = (Button) findViewById(R.id.ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utilities.isEmailValid(emailEdit.getText().toString())) {
                    DialogUtil.showMessage(CreateAccountActivity.this, "Votre e-mail", "E-mail invalide.");
                    return;
                }
                if (!emailEdit.getText().toString().equals(emailConfirmEdit.getText().toString())) {
                    DialogUtil.showMessage(CreateAccountActivity.this, "Confirmation de votre e-mail", "L'e-mail de confirmation n'est pas valide.");
                    return;
                }
                if (contractCodeEdit.getText().length() == 0) {
                    DialogUtil.showMessage(CreateAccountActivity.this, "Votre code contrat", "Contrat inexistant.");
                    return;
                }
                if (exchangeCodeEdit.getText().length() == 0) {
                    DialogUtil.showMessage(CreateAccountActivity.this, "Votre code confidentiel d'échange", "Code confidentiel incorrect.");
                    return;
                }
                if (phoneNameEdit.getText().length() == 0) {
                    DialogUtil.showMessage(CreateAccountActivity.this, "Nom de l'appareil", "Nom obligatoire.");
                    return;
                }
                if (pinCode.length() != 6) {
                    DialogUtil.showMessage(CreateAccountActivity.this, "Votre code secret", "6 chiffres obligatoires.");
                    return;
                }
                String pin = new String(pinCode);
                // Counts each digit by deleting it and comparing lengths. For 112131, removing 1
                // leaves 23, so 6 - 2 = 4 and the PIN is rejected; for 121314 the count is 3 and
                // it passes.
                for (int i = 0; i < 10; i++) {
                    String digit = "" + i;
                    if (pin.length() - pin.replace(digit, "").length() >= 4) {
                        DialogUtil.showMessage(CreateAccountActivity.this, "Votre code secret", "Code secret non sécurisé : un même chiffre ne peut être saisi plus de 4 fois.");
                        return;
                    }
                }
                // This activity implements Request.RequestListener and is passed in, so the reply
                // comes back through requestDidFinish or requestDidFail.
                getAuthenticationApi().createWebAccount(contractCodeEdit.getText().toString(),
                        exchangeCodeEdit.getText().toString(),
                        emailEdit.getText().toString(),
                        phoneNameEdit.getText().toString(),
                        pinCode, AccountParameters.getInstance(),
                        CreateAccountActivity.this,
                        CreateAccountActivity.this);
            }
        });

        Typeface regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/FiraSans-Regular.otf");
        Typeface mediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/FiraSans-Medium.otf");
        // Kept in a field because onResume applies it to the keypad buttons each time they are
        // relabelled.
        lightTypeface = Typeface.createFromAsset(getAssets(), "fonts/FiraSans-Light.otf");
        Typeface boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/FiraSans-Bold.otf");

        tvTitle.setTypeface(mediumTypeface);
        this.contractCodeEdit.setTypeface(lightTypeface);
        this.exchangeCodeEdit.setTypeface(lightTypeface);
        this.emailEdit.setTypeface(lightTypeface);
        this.emailConfirmEdit.setTypeface(lightTypeface);
        okButton.setTypeface(boldTypeface);
        passwordPlaceholderText.setTypeface(regularTypeface);

        // Key height is a fifth of contentWidth. On a 1080-pixel-wide portrait screen, each key is
        // 216 pixels tall.
        if (portraitMode) {
            Display display = this.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            contentWidth = size.x;
        } else {
            contentWidth = (int) getResources().getDimension(R.dimen.tablet_centered_content_width);
        }
    }

    /**
     * Deals the digits 0 to 9 to the ten keypad buttons in random order. Each pass draws one
     * remaining button with SecureRandom and labels it 10 minus the remaining count, so the first
     * draw gets 0 and the last gets 9. Removing the drawn button means each button is labelled
     * exactly once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<Button> remainingButtons = new ArrayList<>();
        remainingButtons.addAll(keyboardButtons);
        Random rand = new SecureRandom();

        while (remainingButtons.size() > 0) {
            Button button = remainingButtons.get(rand.nextInt(remainingButtons.size()));
            button.setText(String.format(Locale.US, "%d", 10 - remainingButtons.size()));
            button.setOnClickListener(null);
            button.setTypeface(lightTypeface);
            button.setHeight(contentWidth / 5);
            remainingButtons.remove(button);
            button.setOnClickListener(digitClickListener);
        }

    }

    /**
     * Shows one asterisk per digit, separated by two spaces; three digits give "*  *  *". The
     * placeholder is hidden once any digit is entered and shown again when the PIN is empty.
     */
    private void updatePinDisplay() {
        String displayText = "";
        for (int i = 0; i < pinCode.length(); i++) {
            if (displayText.length() == 0)
                displayText = "*";
            else
                displayText += "  *";
        }
        passwordText.setText(displayText);
        passwordPlaceholderText.setVisibility(pinCode.length() > 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Any exception from the request is shown as the generic system error dialog, and the form
     * stays as filled in.
     */
    @Override
    public void requestDidFail(Exception ex, String method, String data) {
        DialogUtil.showDefaultSystemErrorMessage(this, ex);
    }

    @Override
    public void requestDidFinish(BaseResponse response, String method, String data) {

        if (response.isSuccess()) {
            // The confirmed email becomes the stored account id, and the device id is read from
            // the result object of the response.
            AccountParameters.getInstance().setAccountId(this.emailEdit.getText().toString());
            AccountParameters.getInstance().setDeviceName(this.phoneNameEdit.getText().toString());
            CreateAccountResponse createAccountResponse = new CreateAccountResponse(response.getResultAsObject());
            AccountParameters.getInstance().setDeviceId(createAccountResponse.getDeviceId());
            Intent intent = new Intent(this, AcceptPushActivity.class);
            startActivity(intent);
            // Finishing removes the form from the back stack, so pressing back in the next screen
            // does not return here.
            finish();
        } else {
            // A refused request shows the server's message and leaves the fields and PIN in place
            // for another try.
            DialogUtil.showMessage(this, response.getMessage());
        }
    }

}
