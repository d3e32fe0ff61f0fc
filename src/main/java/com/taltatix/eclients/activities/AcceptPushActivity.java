/*
 * Asks the user whether to accept push notifications, records the answer, then moves on to
 * PasswordActivity. Either button stores 1 or 0 through AccountParameters.setAcceptPush. It then
 * sends the AccountParameters singleton through getDeviceApi().setPushReceipt, with this activity
 * as the listener. Both listener callbacks end by starting PasswordActivity and finishing this
 * one, whether the request succeeds, returns an error or fails. The pushAccepted field is set by
 * the button just pressed and decides only whether an analytics event is logged.
 */
package com.taltatix.eclients.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltatix.eclients.R;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.helpers.FirebaseLogEvent;
import com.taltatix.eclients.helpers.ResourceHelper;
import com.taltatix.eclients.interfaces.BaseActivity;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.Request;

public class AcceptPushActivity extends BaseActivity implements Request.RequestListener {

    /*
    PRIVATE ATTRIBUTES
     */
    private boolean pushAccepted = false;

    /*
    UI ATTRIBUTES
     */
    @BindView(R.id.subtitle)
    TextView subtitle;
    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.addendum)
    TextView addendum;

    /**
     * ****************************************
     * LIFECYCLE
     *****************************************
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accept_push_activity);
        ButterKnife.bind(this);

        ResourceHelper.setToolbar(this, getString(R.string.layout_accept_push_title));

        // Orientation
        Boolean isTablet = getResources().getBoolean(R.bool.portrait_mode);
        // The portrait_mode boolean resource sets the device type on the shared parameters and
        // also picks the orientation. True locks portrait, and false allows landscape in either
        // direction, following the sensor.
        AccountParameters.getInstance().setDeviceType(isTablet);
        if (isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        Button yesBtn = (Button) findViewById(R.id.btn_ok);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pushAccepted = true;
                // The value is stored on the shared AccountParameters before sendPushReceipt
                // passes that same object to the request.
                AccountParameters.getInstance().setAcceptPush(1);
                sendPushReceipt();
            }
        });

        Button noBtn = (Button) findViewById(R.id.btn_cancel);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pushAccepted = false;
                AccountParameters.getInstance().setAcceptPush(0);
                sendPushReceipt();
            }
        });

        // Load the fonts
        Typeface fontBold = Typeface.createFromAsset(getAssets(), "fonts/FiraSans-Bold.otf");
        Typeface fontReg = Typeface.createFromAsset(getAssets(), "fonts/FiraSans-Regular.otf");
        Typeface fontLight = Typeface.createFromAsset(getAssets(), "fonts/FiraSans-Light.otf");

        // Change the font of labels
        subtitle.setTypeface(fontReg);
        description.setTypeface(fontLight);
        addendum.setTypeface(fontLight);
        yesBtn.setTypeface(fontBold);
        noBtn.setTypeface(fontBold);
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    /**
     * ****************************************
     * GENERIC UTILITY METHODS
     *****************************************
     */
    private void sendPushReceipt() {
        // Send the information
        getDeviceApi().setPushReceipt(AccountParameters.getInstance(), this, this);
    }

    private void openPasswordActivity() {
        Intent intent = new Intent(this, PasswordActivity.class);
        startActivity(intent);
        finish();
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

        // A transport failure still moves on to PasswordActivity after the error dialog, and the
        // choice already set on AccountParameters is not undone.
        DialogUtil.showDefaultSystemErrorMessage(this, ex);

        openPasswordActivity();

    }

    @Override
    public void requestDidFinish(BaseResponse response, String requestClass, String requestFunction) {
        // An error response shows a dialog but does not stop the flow, so the analytics check and
        // the navigation below still run.
        if (!response.isSuccess()){
            // Display an error message
            DialogUtil.showRequestErrorMessage(this, requestClass, requestFunction, response.getErrorCode());
        }

        // Analytics event
        if(pushAccepted) {
            // Logged only when the user chose yes, whether or not the server reported success.
            FirebaseLogEvent.logEventSetParameter(this, "set_push");
        }

        openPasswordActivity();

    }
}
