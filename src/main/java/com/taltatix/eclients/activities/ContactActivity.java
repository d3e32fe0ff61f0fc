/*
 * Shows the contact screen in portrait or sensor-landscape according to the portrait_mode
 * resource. Tapping the phone image opens the dialer with the number taken from the string
 * resources.
 */
package com.taltatix.eclients.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.taltatix.eclients.R;
import com.taltatix.eclients.helpers.ResourceHelper;
import com.taltatix.eclients.interfaces.BaseActivity;
import com.taltatix.eclients.model.AccountParameters;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Activity that lets the user call the contact phone number
 */
public class ContactActivity extends BaseActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context routes view inflation in this activity through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startup_contact_us);
        ResourceHelper.setToolbar(this, getString(R.string.layout_contact_title));
        // The resource value is also stored in AccountParameters as the device type before the
        // orientation is locked.
        Boolean portrait = getResources().getBoolean(R.bool.portrait_mode);
        AccountParameters.getInstance().setDeviceType(portrait);
        if (portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        ((ImageView) this.findViewById(R.id.image_phone_contact)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the dialer; the user still places the call, so no call
                // permission is involved.
                final Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + getString(R.string.layout_contact_phone)));
                startActivity(intent);
            }
        });
    }
}
