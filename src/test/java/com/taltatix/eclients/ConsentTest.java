/*
 * Robolectric tests that set a cookie choice at launch, change it through the preference dialog,
 * and count the "connect" events that ShadowFirebaseAnalytics records at each login. The dialog is
 * opened from the login screen in one test and from the cookies screen in the other. Each test
 * logs in under the first choice, changes the choice, then logs in again on the same
 * PasswordActivity. Both tests then expect exactly one "connect" event across the two logins.
 */
package com.taltatix.eclients;

import static com.taltatix.eclients.testing.AppDriver.*;
import static com.taltatix.eclients.testing.LoginSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.taltatix.eclients.activities.CookiesActivity;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.activities.PasswordActivity;
import com.taltatix.eclients.host.ShadowFirebaseAnalytics;
import com.taltatix.eclients.testing.AppRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The cookie consent of the login screen and the cookies screen, and the analytics it allows or stops. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    @Rule
    public final AppRule rule = new AppRule();

    @Before
    public void servers() {
        // Registers LOGIN on DEVICE_ID before each test, so that logIn only has to type the code.
        registeredDevice(LOGIN, DEVICE_ID);
    }

    /**
     * Types CODE, taps OK and blocks until the main menu starts; the same login screen stays
     * usable for a second call.
     */
    private static void logIn(PasswordActivity login) {
        typeDigits(login, CODE);
        tap(login.findViewById(R.id.btn_ok));
        waitForStart(MainMenuActivity.class);
    }

    @Test
    public void refusedCookiesLogNoEventUntilThePreferenceCentreAllowsAudience() {
        logIn(launch(false).get());
        assertFalse(ShadowFirebaseAnalytics.events().contains("connect"));

        PasswordActivity login = openLogin().get();
        // After a refusal, reopening the login screen shows no consent prompt; the centre opens
        // only from the settings button.
        assertEquals(null, shownDialog());
        tap(login.findViewById(R.id.btn_cookies_settings));
        AlertDialog centre = (AlertDialog) shownDialog();
        // Item 1 is unchecked because the launch refused cookies; clicking it checks it before the
        // positive button saves the choice.
        assertFalse(centre.getListView().isItemChecked(1));
        shadowOf(centre.getListView()).performItemClick(1);
        tap(centre.getButton(AlertDialog.BUTTON_POSITIVE));
        logIn(login);
        // One event in total: the first login logged none, so this one comes from the login after
        // consent.
        assertEquals(1, ShadowFirebaseAnalytics.events().stream().filter("connect"::equals).count());
    }

    @Test
    public void acceptedCookiesLogEventsUntilTheCookiesScreenRefusesAll() {
        PasswordActivity login = launch(true).get();
        logIn(login);
        assertTrue(ShadowFirebaseAnalytics.events().contains("connect"));

        tap(login.findViewById(R.id.btn_cookies_info));
        CookiesActivity cookies = waitForStart(CookiesActivity.class).get();
        tap(cookies.findViewById(R.id.preferences_btn));
        AlertDialog centre = (AlertDialog) shownDialog();
        // Item 1 starts checked here because the launch accepted cookies; the negative button then
        // refuses all.
        assertTrue(centre.getListView().isItemChecked(1));
        tap(centre.getButton(AlertDialog.BUTTON_NEGATIVE));
        // Home is handled by the cookies screen itself, which returns true and finishes, leaving
        // the login screen below it.
        assertTrue(cookies.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(cookies.isFinishing());
        logIn(login);
        // Still one: the first login logged it, and the login after the refusal adds none.
        assertEquals(1, ShadowFirebaseAnalytics.events().stream().filter("connect"::equals).count());
    }
}
