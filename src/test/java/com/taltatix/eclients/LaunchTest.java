/*
 * Checks the cold start. The manifest's launcher intent must name SplashScreenActivity, which
 * starts nothing during setup, finishes after one second of main-looper time and hands over to
 * PasswordActivity. That login screen must offer a user name field, an OK button and ten keypad
 * buttons that each show a digit.
 */
package com.taltatix.eclients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.taltatix.eclients.activities.PasswordActivity;
import com.taltatix.eclients.activities.SplashScreenActivity;
import com.taltatix.eclients.testing.AppRule;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's start: from the launcher intent, through the splash screen, to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Rule
    public final AppRule rule = new AppRule();

    @Test
    public void launcherIntentReachesTheLoginScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent is resolved from the package manager, the way a launcher resolves it, so a
        // change to the manifest's launcher entry fails here first.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
        // Nothing may be started synchronously during setup; the handover must wait for the
        // looper.
        assertNull(shadowOf(app).peekNextStartedActivity());
        // One second of queued main-thread work is run, and the splash must be finishing by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.get().isFinishing());

        // The intent is taken, not peeked, so the queue is left empty; the login activity is then
        // built from this intent and its extras.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), next.getComponent().getClassName());
        PasswordActivity login = Robolectric.buildActivity(PasswordActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.user_name_edt));
        assertTrue(login.findViewById(R.id.user_name_edt) instanceof EditText);
        assertTrue(login.findViewById(R.id.btn_ok) instanceof Button);
        for (int id : new int[] {R.id.keyboard_btn0, R.id.keyboard_btn1, R.id.keyboard_btn2, R.id.keyboard_btn3,
                R.id.keyboard_btn4, R.id.keyboard_btn5, R.id.keyboard_btn6, R.id.keyboard_btn7, R.id.keyboard_btn8,
                R.id.keyboard_btn9}) {
            // Each key only has to show some single digit, so a reordered keypad still passes.
            assertTrue(((Button) login.findViewById(id)).getText().toString().matches("[0-9]"));
        }
    }
}
