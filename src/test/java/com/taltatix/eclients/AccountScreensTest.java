/*
 * Drives the login screen of an install through Robolectric and checks both which activity each
 * step reaches and what BackendStandIn recorded. The first test logs in from a device with no id,
 * accepts push and reaches the main menu. The second walks the account creation form through each
 * of its error messages before a valid submit and a push refusal. The third opens the lost-id and
 * lost-code entries of the cannot-connect dialog, and the fourth checks the contact screen's dial
 * intent.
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
import android.widget.EditText;

import com.taltatix.eclients.activities.AcceptPushActivity;
import com.taltatix.eclients.activities.ContactActivity;
import com.taltatix.eclients.activities.CreateAccountActivity;
import com.taltatix.eclients.activities.ForgotActivity;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.activities.PasswordActivity;
import com.taltatix.eclients.host.BackendStandIn;
import com.taltatix.eclients.host.ShadowFirebaseInstanceId;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.testing.AppRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new install's first login, the "cannot connect" menu's screens, and the contact screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Rule
    public final AppRule rule = new AppRule();

    @Test
    public void aFirstConnectionRegistersTheDeviceAcceptsPushAndLogsInOnce() {
        PasswordActivity login = launch(false).get();
        type(login, R.id.user_name_edt, LOGIN);
        typeDigits(login, CODE);
        tap(login.findViewById(R.id.btn_ok));
        AcceptPushActivity push = waitForStart(AcceptPushActivity.class).get();
        JSONObject sent = BackendStandIn.lastRequest("ConnectionAccount");
        // The first ConnectionAccount goes out with deviceId 0, and the id stored in
        // AccountParameters afterwards must be above DEVICE_ID, so the stored id came from the
        // answer.
        assertEquals(0, sent.optLong("deviceId"));
        long deviceId = AccountParameters.getInstance().getDeviceId();
        assertTrue(deviceId > DEVICE_ID);

        tap(push.findViewById(R.id.btn_ok));
        // The login screen comes back before the menu and the test types nothing again, so the
        // login goes on by itself after the push answer.
        waitForStart(PasswordActivity.class);
        assertEquals(1, BackendStandIn.device(deviceId).optInt("accept"));
        assertEquals(ShadowFirebaseInstanceId.token(), BackendStandIn.device(deviceId).optString("pushToken"));
        assertNotNull(waitForStart(MainMenuActivity.class).get());
        // GetDeviceAccount must use the id the server issued, and no password may stay stored once
        // the menu is up.
        assertEquals(deviceId, BackendStandIn.lastRequest("GetDeviceAccount").optLong("deviceId"));
        assertEquals(null, AccountParameters.getInstance().getPassword());
    }

    @Test
    public void aNewAccountIsCheckedCreatedAndRefusesPush() {
        PasswordActivity login = launch(false).get();
        tap(login.findViewById(R.id.btn_cannot_connect));
        tap(shownDialog().findViewById(R.id.btn_no_code));
        CreateAccountActivity create = waitForStart(CreateAccountActivity.class).get();
        // Each submit returns the first check that fails, and each step fills one more field, so
        // the asserts fix the order of the checks: e-mail, confirmation, contract, confidential
        // code, device name, then the six-digit code.
        assertEquals("E-mail invalide.", submit(create, R.id.ok_btn));
        type(create, R.id.email_edit, "lea.petit@exemple.fr");
        assertEquals("L'e-mail de confirmation n'est pas valide.", submit(create, R.id.ok_btn));
        type(create, R.id.email_confirm_edit, "lea.petit@exemple.fr");
        assertEquals("Contrat inexistant.", submit(create, R.id.ok_btn));
        type(create, R.id.contract_code_edit, "30040001");
        assertEquals("Code confidentiel incorrect.", submit(create, R.id.ok_btn));
        type(create, R.id.exchange_code_edit, "R5T8WZ");
        type(create, R.id.phone_name_edit, "");
        assertEquals("Nom obligatoire.", submit(create, R.id.ok_btn));
        type(create, R.id.phone_name_edit, "Téléphone de Léa");
        typeDigits(create, "12121");
        assertEquals("6 chiffres obligatoires.", submit(create, R.id.ok_btn));
        // The keypad now holds 121211: six digits, so the length check passes and the code is
        // refused only as not secure.
        typeDigits(create, "1");
        assertTrue(submit(create, R.id.ok_btn).startsWith("Code secret non sécurisé"));
        // Every refusal so far came before the account request, so none reached the backend.
        assertEquals(0, BackendStandIn.calls("CreateWebAccount"));
        for (int i = 0; i < 6; i++) {
            tap(create.findViewById(R.id.backspace_btn));
        }
        typeDigits(create, "120120");
        tap(create.findViewById(R.id.ok_btn));

        AcceptPushActivity push = waitForStart(AcceptPushActivity.class).get();
        JSONObject account = BackendStandIn.account("lea.petit@exemple.fr");
        // The account keeps the code exactly as typed, and the device carries the name entered in
        // the form.
        assertEquals("120120", account.optString("pin"));
        long deviceId = AccountParameters.getInstance().getDeviceId();
        assertEquals("Téléphone de Léa", BackendStandIn.device(deviceId).optString("deviceLabel"));
        // Cancel on the push screen stores accept 0 and returns to the login screen with the new
        // e-mail already in the id field.
        tap(push.findViewById(R.id.btn_cancel));
        PasswordActivity next = waitForStart(PasswordActivity.class).get();
        assertEquals(0, BackendStandIn.device(deviceId).optInt("accept"));
        assertEquals("lea.petit@exemple.fr", ((EditText) next.findViewById(R.id.user_name_edt)).getText().toString());
    }

    @Test
    public void theCannotConnectMenuMailsAForgottenIdAndOpensTheCodeUnlock() {
        PasswordActivity login = launch(false).get();
        tap(login.findViewById(R.id.btn_cannot_connect));
        tap(shownDialog().findViewById(R.id.btn_lost_ids));
        ForgotActivity forgot = waitForStart(ForgotActivity.class).get();
        // The lost-id entry shows the contract hint in the contract field; the lost-code entry
        // further down reuses the same field with the id hint.
        assertEquals(text(R.string.layout_forgot_contract_hint), ((EditText) forgot.findViewById(R.id.contract_code_edit)).getHint());
        type(forgot, R.id.email_edit, "jean.dupont@");
        assertEquals(text(R.string.layout_forgot_email_error), submit(forgot, R.id.ok_btn));
        type(forgot, R.id.email_edit, "jean.dupont@exemple.fr");
        assertEquals(text(R.string.layout_forgot_contract_error), submit(forgot, R.id.ok_btn));
        type(forgot, R.id.contract_code_edit, "30010002");
        assertEquals(text(R.string.layout_forgot_code_error), submit(forgot, R.id.ok_btn));
        type(forgot, R.id.exchange_code_edit, "B4N6RY");
        // A complete form can still be refused by the server: its message shows and the screen
        // stays open, so the code can be corrected in place.
        assertEquals(text(R.string.Authentication_RetrieveLogin_1), submit(forgot, R.id.ok_btn));
        assertFalse(forgot.isFinishing());
        type(forgot, R.id.exchange_code_edit, "M3X9TB");
        assertEquals(text(R.string.wait_ForgottenLogin), submit(forgot, R.id.ok_btn));
        assertTrue(forgot.isFinishing());
        // The identifier is sent by mail to the address entered, as the first mail recorded for
        // it.
        assertEquals("Votre identifiant : " + LOGIN, BackendStandIn.mails("jean.dupont@exemple.fr").get(0));

        tap(login.findViewById(R.id.btn_cannot_connect));
        tap(shownDialog().findViewById(R.id.btn_lost_code));
        ForgotActivity lostCode = waitForStart(ForgotActivity.class).get();
        assertEquals(text(R.string.layout_forgot_id_hint), ((EditText) lostCode.findViewById(R.id.contract_code_edit)).getHint());
    }

    @Test
    public void theContactScreenDialsTheServiceNumber() {
        PasswordActivity login = launch(false).get();
        tap(login.findViewById(R.id.btn_contact_us));
        ContactActivity contact = waitForStart(ContactActivity.class).get();
        tap(contact.findViewById(R.id.image_phone_contact));
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only opens the dialer with the number filled in, prefixed by tel:.
        assertEquals("tel:" + text(R.string.layout_contact_phone), dial.getDataString());
    }
}
