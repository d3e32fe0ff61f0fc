package com.taltatix.eclients.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.taltatix.eclients.R;
import com.taltatix.eclients.fragments.FingerprintReadyFragment;
import com.taltatix.eclients.fragments.FingerprintSetupFragment;
import com.taltatix.eclients.fragments.FingerprintSetupSettingsFragment;
import com.taltatix.eclients.helpers.FirebaseLogEvent;
import com.taltatix.eclients.helpers.ResourceHelper;
import com.taltatix.eclients.interfaces.BaseActivity;
import com.taltatix.eclients.model.AccountParameters;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Activity that guides the user through enabling fingerprint authentication,
 * either after the initial login or from the settings.
 */
public class ActivateFingerprint extends BaseActivity {

    /**
    *****************************************************************
    * PUBLIC CONSTANTS
    *****************************************************************
    */
    // WHETHER TO KILL THIS ACTIVITY ONCE OPERATION COMPLETE
    public static final String EXTRA_KILL_ON_FINISH = "killOnFinish";

    /**
     * ****************************************************************
     * PRIVATE ATTRIBUTES
     *****************************************************************
     */
    // WHETHER TO KILL THIS ACTIVITY ONCE OPERATION COMPLETE
    private Boolean killOnFinish = false;

    // FRAGMENT MANAGEMENT
    private FragmentManager fragmentManager;

    // POST-LOGIN ACTION
    private Intent nextIntent;

    /**
     * Wraps the context so ViewPump can intercept view inflation in this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
    *****************************************************************
    * LIFECYCLE
    *****************************************************************
    */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_frame_layout);

        ResourceHelper.setToolbar(this, getString(R.string.activate_fingerprint_title));

        // Orientation
        Boolean isTablet = getResources().getBoolean(R.bool.portrait_mode);
        AccountParameters.getInstance().setDeviceType(isTablet);
        if (isTablet){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // True when opened from the settings. The settings fragment is then shown, and finishSetup
        // just closes this screen.
        killOnFinish = getIntent().getBooleanExtra(EXTRA_KILL_ON_FINISH, false);

        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void onResume(){
        super.onResume();

        // WHETHER TO USE SETTINGS OR POST-INITIAL FRAGMENT
        Fragment mFragment = killOnFinish ? new FingerprintSetupSettingsFragment() : new FingerprintSetupFragment();

        // Runs on every resume, so returning to this screen restarts at a setup fragment. The
        // ready fragment is kept if it was showing, unless a recreation has lost nextIntent.
        if (!(fragmentManager.findFragmentById(R.id.frame_view) instanceof FingerprintReadyFragment)
                || (!killOnFinish && nextIntent == null)) {
            fragmentManager.beginTransaction().replace(R.id.frame_view, mFragment).commit();
        }

    }

    /**
    *****************************************************************
    * GENERIC UTILITY METHODS
    *****************************************************************
    */
    public void displayFingerprintRdy(Intent nextIntent, String password) {
        // Enable fingerprint authentication
        AccountParameters.getInstance().setAcceptFingerprint(1);

        // Update the password
        AccountParameters.getInstance().savePassword(password);

        // Analytics event
        FirebaseLogEvent.logEventSetParameter(this, "set_fingerprint");

        // Kept for finishSetup, which starts it when killOnFinish is false.
        this.nextIntent = nextIntent;
        Fragment fragment = new FingerprintReadyFragment();

        fragmentManager.beginTransaction().replace(R.id.frame_view, fragment).commit();
    }

    /**
     * Outside settings mode, displayFingerprintRdy must have run first so that nextIntent is set.
     */
    public void finishSetup() {
        if(killOnFinish) {
            finish();
        } else {
            startActivity(nextIntent);

            finish();
        }
    }
}
