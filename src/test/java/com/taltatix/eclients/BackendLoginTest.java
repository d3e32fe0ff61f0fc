/*
 * Logs in through PasswordActivity against BackendStandIn and checks the calls counted and the
 * messages shown. It covers a normal login, a wrong code, and local length checks that send
 * nothing. It also covers a blocked account unlocked through ForgotActivity with a mailed code, a
 * retried GetDeviceAccount, and the watch-centre button, hidden for one registered device and
 * shown for another.
 */
package com.taltatix.eclients;

import static com.taltatix.eclients.testing.AppDriver.*;
import static com.taltatix.eclients.testing.LoginSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.taltatix.eclients.activities.ForgotActivity;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.activities.PasswordActivity;
import com.taltatix.eclients.host.BackendStandIn;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.testing.AppRule;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The login against the backend stand-in: token, ConnectionAccount, GetDeviceAccount, and the server's refusal. */
@RunWith(RobolectricTestRunner.class)
public class BackendLoginTest {

    @Rule
    public final AppRule rule = new AppRule();

    @Test
    public void idAndCodeOnTheKeypadReachTheMainMenu() {
        ActivityController<MainMenuActivity> menu = loginToMainMenu();
        assertNotNull(menu.get());
        // A plain login costs exactly one call of each kind.
        assertEquals(1, BackendStandIn.calls("ConnectionAccount"));
        assertEquals(1, BackendStandIn.calls("GetDeviceAccount"));
    }

    @Test
    public void aWrongCodeShowsTheServersMessage() {
        ActivityController<PasswordActivity> login = openLoginAsRegisteredDevice();
        typeDigits(login.get(), "111111");
        tap(login.get().findViewById(R.id.btn_ok));
        assertEquals(login.get().getString(R.string.Authentication_ConnectionAccount_1), waitForMessage());
    }

    @Test
    public void anIdOrCodeUnderSixIsRefusedBeforeAnyCall() {
        PasswordActivity login = openLoginAsRegisteredDevice().get();
        EditText id = login.findViewById(R.id.user_name_edt);
        id.setText("DUP75");
        // Five characters are refused as soon as the keyboard's done action fires; after OK the
        // field holds LOGIN again.
        id.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(text(R.string.dialog_short_id_description), waitForMessage());
        tapDialogOk();
        assertEquals(LOGIN, id.getText().toString());

        // Six characters with a space still count as short, and the check runs on OK as well as on
        // done.
        id.setText("DUP 75");
        typeDigits(login, CODE);
        assertEquals(text(R.string.dialog_short_id_description), submit(login, R.id.btn_ok));
        id.setText(LOGIN);
        // One backspace leaves five digits of CODE, refused as a short code.
        tap(login.findViewById(R.id.backspace_btn));
        assertEquals(text(R.string.dialog_short_password_description), submit(login, R.id.btn_ok));
        // None of these refusals reached the backend.
        assertEquals(0, BackendStandIn.calls("ConnectionAccount"));
    }

    @Test
    public void aBlockedAccountGoesToTheUnlockScreenWhoseNewCodeLogsIn() {
        registeredDevice("BERNARD33", 503);
        // Fingerprint login and a saved code are set before the blocked login, so the unlock below
        // must clear both.
        AccountParameters.getInstance().setAcceptFingerprint(1);
        AccountParameters.getInstance().savePassword("975312");
        PasswordActivity login = openLogin().get();
        typeDigits(login, "975312");
        // The blocked-account message shows and the unlock screen opens: ForgotActivity with the
        // id hint.
        assertEquals(text(R.string.Authentication_ConnectionAccount_11), submit(login, R.id.btn_ok));
        ForgotActivity unlock = waitForStart(ForgotActivity.class).get();
        assertEquals(text(R.string.layout_forgot_id_hint), ((EditText) unlock.findViewById(R.id.contract_code_edit)).getHint());

        type(unlock, R.id.email_edit, "paul.bernard@exemple.fr");
        type(unlock, R.id.contract_code_edit, "BERN3");
        // An id under six characters is refused locally.
        assertEquals(text(R.string.layout_forgot_id_error), submit(unlock, R.id.ok_btn));
        type(unlock, R.id.contract_code_edit, "BERNARD33");
        type(unlock, R.id.exchange_code_edit, "C6L3FN");
        assertEquals(text(R.string.wait_ForgottenPassword), submit(unlock, R.id.ok_btn));
        assertTrue(unlock.isFinishing());
        assertFalse(AccountParameters.getInstance().acceptFingerprint());
        assertEquals(null, AccountParameters.getInstance().getSavedPassword());
        List<String> mails = BackendStandIn.mails("paul.bernard@exemple.fr");
        // The greedy pattern drops everything up to the last colon and space of the latest mail,
        // leaving the new code.
        String newCode = mails.get(mails.size() - 1).replaceAll(".*: ", "");

        // The login screen is still open, so the new code is typed into it directly.
        typeDigits(login, newCode);
        tap(login.findViewById(R.id.btn_ok));
        assertNotNull(waitForStart(MainMenuActivity.class).get());
    }

    @Test
    public void anUnknownDeviceIdIsAskedAgainUntilTheServerKnowsIt() {
        // Only the next GetDeviceAccount fails with -10; the login still reaches the menu after
        // asking a second time.
        BackendStandIn.failNext("Authentication", "GetDeviceAccount", -10);
        assertNotNull(loginToMainMenu().get());
        assertEquals(2, BackendStandIn.calls("GetDeviceAccount"));
    }

    @Test
    public void theWatchCentreButtonShowsWithACurrentAlarmAndDials() {
        PasswordActivity calm = openLoginAsRegisteredDevice().get();
        waitFor("the alarms", () -> BackendStandIn.calls("GetDeviceCurrentAlarms") == 1);
        run(300);
        // The button stays hidden once the alarms call has been made and run(300) has let the
        // screen update.
        assertFalse(calm.findViewById(R.id.btn_watch_center).isShown());

        registeredDevice("MARTIN69", 502);
        PasswordActivity login = openLogin().get();
        View watchCentre = login.findViewById(R.id.btn_watch_center);
        waitFor("the watch-centre button", watchCentre::isShown);
        // With telephony the button dials the watch-centre number; without it, the number is shown
        // in a message instead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        tap(watchCentre);
        Intent dial = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(text(R.string.dialog_contact_number_tel_act), dial.getDataString());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        assertEquals(text(R.string.dialog_contact_number), submit(login, R.id.btn_watch_center));
    }
}
