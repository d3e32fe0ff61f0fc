/*
 * Starts ByPassActivity with the action intents that notifications and the widget send, then
 * checks what BackendStandIn holds for the contract or the intervention answer. Disarming asks for
 * the code, arming and dismissing need no input, and a notification's confirm action sends an
 * acceptance and removes only its own notification. A late answer draws the server's refusal, and
 * a refusal made with no session is held until the user logs in.
 */
package com.taltatix.eclients;

import static com.taltatix.eclients.testing.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.taltatix.eclients.activities.ByPassActivity;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.activities.PasswordActivity;
import com.taltatix.eclients.activities.SplashScreenActivity;
import com.taltatix.eclients.host.BackendStandIn;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.services.MyFcmListenerService;
import com.taltatix.eclients.testing.AppRule;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The alarm commands of the notifications and the widget (ByPassActivity), and the answers to an intervention. */
@RunWith(RobolectricTestRunner.class)
public class AlarmCommandsFromOutsideTest {

    @Rule
    public final AppRule rule = new AppRule();

    /**
     * Builds an explicit intent carrying the action and the contract extra and runs it through
     * setup(), so an activity that finishes during its start is already finishing on the returned
     * instance.
     */
    private static ByPassActivity byPass(String action, String contract) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ByPassActivity.class)
                .setAction(action).putExtra(ByPassActivity.CONTRACT_ID_EXTRA, contract);
        return Robolectric.buildActivity(ByPassActivity.class, intent).setup().get();
    }

    @Test
    public void disarmAsksForTheCodeAgainThenDisarms() throws Exception {
        home();
        ByPassActivity screen = byPass(ByPassActivity.ALARM_DEACTIVATE, "30010001");
        typeDigits(screen, "111111");
        tap(screen.findViewById(R.id.ok_btn));
        // A wrong code draws the login error and leaves the contract's state at 1; the same screen
        // then takes the right code.
        assertEquals(screen.getString(R.string.Authentication_ConnectionAccount_1), waitForMessage());
        tapDialogOk();
        assertEquals(1, BackendStandIn.contract("30010001").getInt("systemState"));

        typeDigits(screen, CODE);
        tap(screen.findViewById(R.id.ok_btn));
        waitFor("the end of the screen", screen::isFinishing);
        assertEquals(2, BackendStandIn.contract("30010001").getInt("systemState"));
        // The deactivation is sent with the id of the logged-in device.
        assertEquals(DEVICE_ID, BackendStandIn.lastRequest("SystemDeactivation").getLong("deviceId"));
    }

    @Test
    public void armTotalAndPartialRunWithoutAScreenAndDismissSendsNothing() throws Exception {
        home();
        // Partial arming on 30010005 and total arming on 30010002 run without any input; total
        // sends zone 0.
        ByPassActivity partial = byPass(ByPassActivity.ALARM_ACTIVATE_PARTIAL, "30010005");
        waitFor("the end of the partial arming", partial::isFinishing);
        assertEquals(6, BackendStandIn.contract("30010005").getInt("systemState"));
        ByPassActivity total = byPass(ByPassActivity.ALARM_ACTIVATE_FULL, "30010002");
        waitFor("the end of the total arming", total::isFinishing);
        assertEquals(1, BackendStandIn.contract("30010002").getInt("systemState"));
        assertEquals(0, BackendStandIn.lastRequest("SystemActivation").getInt("zone"));
        // Dismiss is already finishing at the end of setup, and the SystemActivation count stays
        // at the two arming calls.
        assertTrue(byPass(ByPassActivity.DISMISS_ACTION, "30010004").isFinishing());
        assertEquals(2, BackendStandIn.calls("SystemActivation"));
    }

    @Test
    public void anInterventionConfirmedFromItsNotificationIsSentAndTheNotificationGoes() throws Exception {
        MainMenuActivity menu = loginAs("MARTIN69", 502, "135790").get();
        waitForContracts();
        // an install that has shown notifications before, one of them still up
        AccountParameters.getInstance().getPreferences().edit().putInt("lastNotifId", 41).commit();
        MyFcmListenerService push = Robolectric.setupService(MyFcmListenerService.class);
        // Only the second message carries an action and a contract, so only its notification gets
        // the confirm action read below.
        push.onMessageReceived(message("Coupure secteur", null));
        push.onMessageReceived(message("Intrusion détectée", "confirmer_intervention"));
        NotificationManager notifications = (NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        Notification posted = shadowOf(notifications).getAllNotifications().get(1);
        assertEquals("Intrusion détectée", posted.extras.getString(Notification.EXTRA_TITLE));

        // The saved intent of the first action's PendingIntent is the one the notification would
        // launch when tapped.
        Intent confirm = shadowOf(posted.actions[0].actionIntent).getSavedIntent();
        ByPassActivity screen = Robolectric.buildActivity(ByPassActivity.class, confirm).setup().get();
        assertEquals(screen.getString(R.string.message_display_secu_inter_confirm), waitForMessage());
        // Opening the confirm screen cancels the intrusion notification and leaves the mains-cut
        // one, so the cancel targets the id that notification was posted with.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("Coupure secteur", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        tapDialogOk();
        assertTrue(screen.isFinishing());
        JSONObject answer = BackendStandIn.lastInterventionAnswer();
        // The answer carries the contract from the message data, accept 1 for a confirm, and the
        // id of the device logged in above.
        assertEquals("30020001", answer.getString("contract"));
        assertEquals(1, answer.getInt("accept"));
        assertEquals(502, answer.getLong("deviceId"));
    }

    /**
     * Builds a data-only message with the title also used as body; an action adds action_type and
     * the fixed contract 30020001.
     */
    private static RemoteMessage message(String title, String action) {
        Map<String, String> data = new HashMap<>();
        data.put("notification_type", "ALARME");
        data.put("title", title);
        data.put("message", title);
        if (action != null) {
            data.put("action_type", action);
            data.put("contract", "30020001");
        }
        return new RemoteMessage.Builder("standin").setData(data).build();
    }

    @Test
    public void anAnswerAfterTheTenMinuteWindowGetsTheServersRefusal() {
        home();
        ByPassActivity screen = byPass(ByPassActivity.CONFIRM_INTERVENTION, "30010001");
        // For this contract the server refuses the answer: its message shows, the screen closes on
        // OK and no answer is recorded.
        assertEquals(screen.getString(R.string.Contract_AcceptIntervention_1), waitForMessage());
        tapDialogOk();
        assertTrue(screen.isFinishing());
        assertNull(BackendStandIn.lastInterventionAnswer());
    }

    @Test
    public void withNoSessionTheAnswerWaitsForTheLoginThenIsSent() throws Exception {
        // The device is registered but nobody is logged in; the intent carries
        // confirm_intervention false, which the last asserts read as accept 0.
        registeredDevice("MARTIN69", 502);
        Intent refuse = new Intent(RuntimeEnvironment.getApplication(), ByPassActivity.class)
                .setAction(ByPassActivity.CONFIRM_INTERVENTION).putExtra("confirm_intervention", false)
                .putExtra(ByPassActivity.CONTRACT_ID_EXTRA, "30020001");
        // The bypass screen finishes at once and hands over to the splash and login screens.
        assertTrue(Robolectric.buildActivity(ByPassActivity.class, refuse).setup().get().isFinishing());
        waitForStart(SplashScreenActivity.class);
        PasswordActivity login = waitForStart(PasswordActivity.class).get();
        refuseConsentBanner();
        typeDigits(login, "135790");
        tap(login.findViewById(R.id.btn_ok));
        // After the code, the login sends the held refusal and shows its message instead of
        // opening the menu.
        assertEquals(login.getString(R.string.message_display_secu_inter_cancel), waitForMessage());
        tapDialogOk();
        assertTrue(login.isFinishing());
        assertEquals(0, BackendStandIn.lastInterventionAnswer().getInt("accept"));
        assertEquals(0, BackendStandIn.calls("GetDeviceAccount"));
        // No GetDeviceAccount call and no further started activity: the login screen closes
        // without reaching the menu.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
    }
}
