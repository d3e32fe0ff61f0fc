package com.taltatix.eclients.host;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for the analytics service that receives the app's events (on a device, Google Play services'
 * measurement service, which sends them on to the analytics servers): absent on Robolectric, where the library's own
 * in-app measurement stays disabled. It keeps the events the app logs through FirebaseAnalytics.logEvent, in order,
 * until the stand-in is reset (a new install). getInstance() stays real. Set for every test in robolectric.properties.
 */
@Implements(FirebaseAnalytics.class)
public class ShadowFirebaseAnalytics {

    private static final List<String> EVENTS = new ArrayList<>();

    public static synchronized void reset() {
        EVENTS.clear();
    }

    /** The names of the events logged since the reset, in order. */
    public static synchronized List<String> events() {
        return new ArrayList<>(EVENTS);
    }

    @Implementation
    protected final void logEvent(String name, Bundle params) {
        synchronized (ShadowFirebaseAnalytics.class) {
            EVENTS.add(name);
        }
    }
}
