package com.taltatix.eclients.host;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for Google Play services, part of a device and absent on Robolectric: the availability check
 * answers what a device with Play services answers. Only the one-argument check is shadowed; the two-argument one
 * stays real, so Play services' own clients never try to bind the absent service.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
