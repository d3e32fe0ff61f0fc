package com.taltatix.eclients.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.taltatix.eclients.R;
import com.taltatix.eclients.interfaces.BaseActivity;
import com.taltatix.eclients.model.AccountParameters;

/**
 * Splash activity that displays for a little time at startup. This is the first activity to create, it sets up the account parameters
 * and then opens the password activity.
 */
public class SplashScreenActivity extends BaseActivity
{
    private final int splashDelay = 1000;  // in ms

    /**
     * Set only when the intent carries both intervention extras; onCompletion then forwards both
     * values to the password screen.
     */
    private boolean fromIntervention;
    private boolean confirmIntervention = false;
    private String interventionContractCode;

    /**
     * Initiates the activity.
     *
     * @param savedInstanceState The current state of the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen_activity);
        // The application context is given rather than this activity's, so the shared parameters
        // keep a context that outlives the splash screen.
        AccountParameters.getInstance().setApplicationContext(getApplicationContext());

        // Check if started to confirm an intervention
        if(getIntent().hasExtra("confirm_intervention") && getIntent().hasExtra("confirm_intervention_contract_code"))
        {
            confirmIntervention = getIntent().getBooleanExtra("confirm_intervention", false);
            interventionContractCode = getIntent().getStringExtra("confirm_intervention_contract_code");
            fromIntervention = true;
        }

        // Prepare screen mode
        Boolean isPortrait = getResources().getBoolean(R.bool.portrait_mode);
        AccountParameters.getInstance().setDeviceType(isPortrait);
        if (isPortrait)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // The delayed hand-off below is posted whether or not this check passes.
        checkPlayServices();

        //delay the transition to other activity for splash screen to appear some time
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                onCompletion();
            }
        }, splashDelay);
    }

    /**
     * Check for Google Services
     */
    private void checkPlayServices()
    {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS)
        {
            if(googleAPI.isUserResolvableError(result))
            {
                // Cancelling the Play Services dialog still moves on to the password screen.
                googleAPI.getErrorDialog(this, result, 2404, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        onCompletion();
                    }
                }).show();
            }
            else
            {
                // The problem cannot be resolved by the user, so the splash screen just closes.
                Log.i("", "This device is not supported.");
                finish();
            }
        }
    }

    /**
     * Opens the password screen and finishes the splash screen, so going back does not return
     * here. Intervention extras are passed on only when both were received.
     */
    public void onCompletion()
    {
        Intent intent = new Intent(this,PasswordActivity.class);
        if(fromIntervention)
        {
            intent.putExtra("confirm_intervention_contract_code",interventionContractCode);
            intent.putExtra("confirm_intervention",confirmIntervention);
        }
        startActivity(intent);
        finish();
    }
}
