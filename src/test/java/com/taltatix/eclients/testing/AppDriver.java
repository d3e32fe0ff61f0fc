package com.taltatix.eclients.testing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.taltatix.eclients.R;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.activities.PasswordActivity;
import com.taltatix.eclients.host.BackendStandIn;
import com.taltatix.eclients.host.CameraServers;
import com.taltatix.eclients.model.AccountParameters;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app as a user on a device: the stand-in servers, the main looper run in real time (the app's requests
 * run on background threads), the activities the app starts, taps on its views and dialogs.
 */
public final class AppDriver {

    /** An account of the backend stand-in's data (stubs/host/resources/backend-standin.json) and its device. */
    public static final String LOGIN = "DUPONT75";
    public static final String CODE = "246810";
    public static final long DEVICE_ID = 501;

    private static final long TIMEOUT_MS = 20000;

    private AppDriver() { }

    /** Starts the stand-in servers once per JVM and puts their data back to its first state. */
    public static void resetServers() {
        BackendStandIn.reset();
        CameraServers.start();
        CameraServers.reset();
    }

    /** Runs the main looper for that long, in step with real time. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            step();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Waits for the app to start an activity of that class and starts it; fails if it starts another. */
    public static <T extends Activity> ActivityController<T> waitForStart(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        waitFor("a start of " + type.getSimpleName(), () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        if (!type.getName().equals(next[0].getComponent().getClassName())) {
            fail("started " + next[0].getComponent().getClassName() + " instead of " + type.getName());
        }
        return Robolectric.buildActivity(type, next[0]).setup();
    }

    /** Taps a view as a user does (it must be shown and enabled). */
    public static void tap(View view) {
        assertNotNull(view);
        assertTrue("not shown: " + view, view.isShown());
        assertTrue("not enabled: " + view, view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the keypad buttons that show these digits, wherever the screen shuffled them. */
    public static void typeDigits(Activity activity, String digits) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        for (char digit : digits.toCharArray()) {
            tap(findButton(root, String.valueOf(digit)));
        }
    }

    private static Button findButton(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText()) && child.isShown()) {
                return (Button) child;
            }
            if (child instanceof ViewGroup) {
                Button found = findButton((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog shown last, if it is still showing. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Waits for a dialog of the app's own (helpers/DialogUtil) and returns its message. */
    public static String waitForMessage() {
        waitFor("a message", () -> shownDialog() != null && shownDialog().findViewById(R.id.message) != null);
        return ((TextView) shownDialog().findViewById(R.id.message)).getText().toString();
    }

    /** Taps OK on the app's own dialog shown last. */
    public static void tapDialogOk() {
        tap(shownDialog().findViewById(R.id.btn_ok));
    }

    /**
     * A device that has logged in before (its account id and device id stored), at the login screen: types the code
     * on the keypad, taps OK and follows the app to the main menu.
     */
    public static ActivityController<MainMenuActivity> loginToMainMenu() {
        ActivityController<PasswordActivity> login = openLoginAsRegisteredDevice();
        typeDigits(login.get(), CODE);
        tap(login.get().findViewById(R.id.btn_ok));
        return waitForStart(MainMenuActivity.class);
    }

    /** The login screen of a device that has logged in before, with the consent banner answered (refused). */
    public static ActivityController<PasswordActivity> openLoginAsRegisteredDevice() {
        AccountParameters.getInstance().setApplicationContext(RuntimeEnvironment.getApplication());
        AccountParameters.getInstance().setAccountId(LOGIN);
        AccountParameters.getInstance().setDeviceId(DEVICE_ID);
        return openLogin();
    }

    /** The login screen, with the consent banner answered (refused) if it shows. */
    public static ActivityController<PasswordActivity> openLogin() {
        ActivityController<PasswordActivity> login = Robolectric.buildActivity(PasswordActivity.class).setup();
        run(100);
        Dialog banner = shownDialog();
        if (banner instanceof android.app.AlertDialog) {
            tap(((android.app.AlertDialog) banner).getButton(android.app.AlertDialog.BUTTON_NEGATIVE));
        }
        return login;
    }
}
