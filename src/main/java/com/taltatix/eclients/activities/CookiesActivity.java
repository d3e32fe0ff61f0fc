/*
 * Shows the cookie information screen and gives access to the OneTrust consent preferences.
 * onCreate sets the layout, toolbar and orientation, then starts the OneTrust headless SDK. After
 * that it wires the preferences button to the SDK's preference center and makes the two link texts
 * clickable. The SDK instance is created in startOneTrust and used later by openPreferenceCenter.
 */
package com.taltatix.eclients.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.OTCallback;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;
import com.taltatix.eclients.R;
import com.taltatix.eclients.helpers.ResourceHelper;
import com.taltatix.eclients.interfaces.BaseActivity;
import com.taltatix.eclients.model.AccountParameters;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class CookiesActivity extends BaseActivity {

    /**
     * Assigned in startOneTrust during onCreate, before the button that uses it gets its listener.
     */
    private OTPublishersHeadlessSDK oneTrustSdk;

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cookies_activity);
        ResourceHelper.setToolbar(this, getString(R.string.cookies_title));

        Boolean portrait = getResources().getBoolean(R.bool.portrait_mode);
        AccountParameters.getInstance().setDeviceType(portrait);
        if (portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // Must run before the preferences button is wired, since the click handler uses the
        // instance created here.
        startOneTrust();

        findViewById(R.id.preferences_btn).setOnClickListener(v -> this.openPreferenceCenter(v));

        ((TextView) findViewById(R.id.cookies_link)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) findViewById(R.id.cookies_link_2)).setMovementMethod(LinkMovementMethod.getInstance());

    }

    private void openPreferenceCenter(View v) {
        // Opens OneTrust's own preference UI on top of this activity.
        oneTrustSdk.showPreferenceCenterUI(this);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void startOneTrust() {
        // Create and start the OneTrust SDK.
        oneTrustSdk = new OTPublishersHeadlessSDK(this);
        // Request parameters: country code FR, and shouldCreateProfile passed as the string
        // "true".
        OTSdkParams params = OTSdkParams.SdkParamsBuilder
                .newInstance()
                .setOTCountryCode("FR")
                .shouldCreateProfile("true")
                .build();
        // The storage location and identifier come from string resources, and "FR" is passed as
        // the third argument; the result arrives in the callback below.
        oneTrustSdk.startSDK(getString(R.string.onetrust_location), getString(R.string.onetrust_id), "FR", params, new OTCallback() {
            @Override
            public void onFailure(@NonNull final OTResponse response) {
                // A start failure is only written to the log at info level; the screen stays
                // usable.
                response.getResponseCode();
                response.getResponseMessage();
                Log.i(getClass().getSimpleName(), response.toString());
            }

            // Nothing is done on success; the SDK is simply ready for the preference center.
            @Override
            public void onSuccess(@NonNull final OTResponse response) {

            }
        });
    }
}
