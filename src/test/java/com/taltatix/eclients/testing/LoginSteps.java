package com.taltatix.eclients.testing;

import static com.taltatix.eclients.testing.AppDriver.answer;
import static com.taltatix.eclients.testing.AppDriver.shownDialog;
import static com.taltatix.eclients.testing.AppDriver.tap;
import static com.taltatix.eclients.testing.AppDriver.waitFor;
import static com.taltatix.eclients.testing.AppDriver.waitForStart;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.taltatix.eclients.activities.PasswordActivity;
import com.taltatix.eclients.activities.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** Steps of the login and account screens' tests: the app's start, the consent banner, the device's sensor. */
public final class LoginSteps {

    private LoginSteps() { }

    /** From the launcher intent, through the splash screen, to the login screen, with the consent banner answered. */
    public static ActivityController<PasswordActivity> launch(boolean acceptCookies) {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
        ActivityController<PasswordActivity> login = waitForStart(PasswordActivity.class);
        waitFor("the consent banner", () -> shownDialog() instanceof AlertDialog);
        tap(((AlertDialog) shownDialog()).getButton(acceptCookies ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE));
        return login;
    }

    /** A fingerprint sensor with one enrolled finger, a secure lock screen and the app's permission to use it. */
    public static void fingerprintSensor() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.USE_FINGERPRINT);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        fingerprints().setIsHardwareDetected(true);
        fingerprints().setDefaultFingerprints(1);
    }

    /** The device's fingerprint sensor, whose finger a test lays on it. */
    public static ShadowFingerprintManager fingerprints() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE));
    }

    /** Types into a text field of the activity. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps the screen's button and returns the message of the app's dialog it brings, which OK then closes. */
    public static String submit(Activity activity, int buttonId) {
        tap(activity.findViewById(buttonId));
        return answer();
    }
}
