/*
 * Feeds push payloads and token updates to the app as broadcasts, then checks the resulting
 * notifications and backend calls. push turns key/value pairs into a receive intent. DeviceSteps
 * reads back the notifications shown, and assertIntervention checks the pending intent behind each
 * action button. setUp and tearDown turn real-service binding on and off around each test, so it
 * is already on when a test's first broadcast is sent.
 */
package com.taltatix.eclients;

import static com.taltatix.eclients.testing.AppDriver.waitFor;
import static com.taltatix.eclients.testing.DeviceSteps.waitForNotifications;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdReceiver;
import com.taltatix.eclients.activities.ByPassActivity;
import com.taltatix.eclients.activities.SplashScreenActivity;
import com.taltatix.eclients.host.BackendStandIn;
import com.taltatix.eclients.host.ShadowFirebaseInstanceId;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.testing.AppDriver;
import com.taltatix.eclients.testing.AppRule;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push messages and push tokens, delivered as on a device: Play services' broadcast to Firebase's receiver, which
 * binds the app's MESSAGING_EVENT service (Robolectric binds the real service when robolectric.bindRealServices is
 * set) and hands it the message or the token.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public final AppRule rule = new AppRule();

    /**
     * This system property is read by Robolectric; it is set per test and cleared afterwards, so
     * other test classes keep the default binding.
     */
    private static final String BIND_REAL_SERVICES = "robolectric.bindRealServices";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        System.setProperty(BIND_REAL_SERVICES, "true");
        // Play services, the sender, hold the receiver's permission; Robolectric checks the app's own grants
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so the property never leaks out of a failed test.
        System.clearProperty(BIND_REAL_SERVICES);
    }

    @Test
    public void anInterventionPushShowsItsPictureAndTheConfirmAndCancelButtons() {
        // An intervention payload with a contract and a picture must yield one notification on the
        // alarms channel. It carries the title, the text, a big picture, the message as summary, a
        // tap that opens the splash, and two actions.
        push("notification_type", "alarme_en_cours", "title", "Alarme en cours", "message", "Intrusion à Maison",
                "action_type", "confirmer_intervention", "contract", "30010001",
                "picture", "https://localhost:18443/media/alarme-30010001.jpg");
        Notification shown = waitForNotifications(1).get(0);
        assertEquals("alarms_channel_id", shown.getChannelId());
        assertEquals("Alarme en cours", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Intrusion à Maison", shown.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(shown.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals("Intrusion à Maison", shown.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // There are exactly two actions: confirm first, cancel second, both bound to the pushed
        // contract.
        assertEquals(2, shown.actions.length);
        assertIntervention(shown.actions[0], R.string.btn_common_confirm, true, "30010001");
        assertIntervention(shown.actions[1], R.string.btn_common_cancel, false, "30010001");

        // A second intervention, for another contract and without a picture. Its confirm action
        // names the new contract, while the first notification's actions still name 30010001, so
        // the second push does not overwrite the first one's pending intents.
        push("notification_type", "alarme_en_cours", "title", "Alarme en cours", "message", "Intrusion à Boutique",
                "action_type", "confirmer_intervention", "contract", "30010003");
        assertIntervention(waitForNotifications(2).get(1).actions[0], R.string.btn_common_confirm, true, "30010003");
        assertIntervention(shown.actions[0], R.string.btn_common_confirm, true, "30010001");
        assertIntervention(shown.actions[1], R.string.btn_common_cancel, false, "30010001");
    }

    @Test
    public void aPushWithoutPictureOrInterventionShowsItsTextOnItsTypesChannel() {
        // Two payloads are sent: one of type MES, and one of an unlisted type that carries an
        // intervention action with an empty contract and a picture link.
        push("notification_type", "MES", "title", "Mise en service", "message", "Maison est en service.");
        push("notification_type", "inconnu", "title", "Information", "message", "Message du centre.",
                "action_type", "confirmer_intervention", "contract", "",
                "picture", "https://localhost:18443/introuvable.jpg");
        List<Notification> shown = waitForNotifications(2);
        // The MES type goes to the activation channel and the unlisted type to the other channel.
        // Both show their message as big text, and neither gets actions or, for the second, a
        // picture.
        assertEquals("activation_channel_id", shown.get(0).getChannelId());
        assertEquals("other_channel_id", shown.get(1).getChannelId());
        assertEquals("Maison est en service.", shown.get(0).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("Message du centre.", shown.get(1).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNull(shown.get(1).extras.getParcelable(Notification.EXTRA_PICTURE));
        assertNull(shown.get(0).actions);
        assertNull(shown.get(1).actions);
    }

    @Test
    public void aNewTokenIsSentToTheBackend() throws Exception {
        // The account singleton gets the app context, login and device id before the broadcast;
        // the test then finds the token by that device id and the request by that login.
        AccountParameters.getInstance().setApplicationContext(app);
        AccountParameters.getInstance().setAccountId(AppDriver.LOGIN);
        AccountParameters.getInstance().setDeviceId(AppDriver.DEVICE_ID);
        String token = ShadowFirebaseInstanceId.issueNewToken();
        // what firebase-iid broadcasts when it gets a new token
        app.sendBroadcast(new Intent(app, FirebaseInstanceIdReceiver.class).setAction("com.google.firebase.MESSAGING_EVENT")
                .putExtra("wrapped_intent", new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token)));
        // The expected value comes from the shadow's issueNewToken, and the wait ends once the
        // backend holds that token for this device.
        waitFor("the token at the backend", () -> token.equals(BackendStandIn.device(AppDriver.DEVICE_ID).optString("pushToken")));
        JSONObject sent = BackendStandIn.lastRequest("setPushReceipt");
        assertEquals(AppDriver.LOGIN, sent.getString("loginAccount"));
        assertEquals(1, sent.getInt("accept"));
    }

    /**
     * Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key. setPackage limits the broadcast to this app's receivers, and the c2dm permission
     * granted in setUp lets it through.
     */
    private void push(String... data) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        app.sendBroadcast(message);
    }

    /**
     * Checks one action: its label from the string id, ByPassActivity as target with the
     * confirmIntervention action, the contract extra, and the confirm flag. The flag is read with
     * !confirm as its default, so a missing extra fails instead of matching.
     */
    private void assertIntervention(Notification.Action action, int title, boolean confirm, String contract) {
        Intent intent = shadowOf(action.actionIntent).getSavedIntent();
        assertEquals(app.getString(title), action.title.toString());
        assertEquals(ByPassActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("confirmIntervention", intent.getAction());
        assertEquals(contract, intent.getStringExtra("contractId"));
        assertEquals(confirm, intent.getBooleanExtra("confirm_intervention", !confirm));
    }
}
