package com.taltatix.eclients.host;

import com.google.firebase.FirebaseApp;
import com.taltatix.eclients.application.Application;

/**
 * Host stand-in: the Application Robolectric creates for the tests and the start (robolectric.properties). It does
 * what a device does before Application.onCreate and Robolectric does not: FirebaseInitProvider's start of the
 * default FirebaseApp (from the google-services resources). FirebaseApp keeps its instances in a static map that
 * outlives one test, so the map is cleared first, and the Play-services stand-ins are reset.
 */
public class HostApplication extends Application {

    @Override public void onCreate() {
        ShadowGoogleApiAvailability.reset();
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
