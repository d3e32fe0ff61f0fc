/*
 * Robolectric tests of geofences. The main menu adds or removes fences according to the consent
 * kept in AccountParameters. A boot broadcast registers the stored fences again. Transitions fired
 * through ShadowGeofencingClient reach a new GeofenceTransitionsIntentService receiver. Outcomes
 * are read from the posted notifications and their ByPassActivity actions, BackendStandIn's
 * GetContractDetails count, and the log lines under TAG. AccountParameters is a singleton shared
 * by the test and the app, so consent and the stored fence list are set on it before the steps
 * that read them.
 */
package com.taltatix.eclients;

import static com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_DWELL;
import static com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER;
import static com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT;
import static com.taltatix.eclients.testing.AppDriver.loginToMainMenu;
import static com.taltatix.eclients.testing.AppDriver.run;
import static com.taltatix.eclients.testing.AppDriver.waitFor;
import static com.taltatix.eclients.testing.DeviceSteps.newReceiver;
import static com.taltatix.eclients.testing.DeviceSteps.notifications;
import static com.taltatix.eclients.testing.DeviceSteps.waitForNotifications;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.LocationServices;
import com.taltatix.eclients.activities.ByPassActivity;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.activities.SplashScreenActivity;
import com.taltatix.eclients.helpers.GeofenceHelper;
import com.taltatix.eclients.host.BackendStandIn;
import com.taltatix.eclients.host.ShadowGeofencingClient;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.receivers.GeofenceTransitionsIntentService;
import com.taltatix.eclients.testing.AppRule;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowLog;

/** Geofences: added and removed by the main menu, registered again at boot, and the transitions Play services send. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

    @Rule
    public final AppRule rule = new AppRule();

    private static final String HOME = "30010001";      // armed (systemState 1)
    private static final String WORKSHOP = "30010005";  // disarmed (systemState 2)
    /**
     * The log tag the transition receiver writes its reasons under; tests read ShadowLog by it.
     */
    private static final String TAG = "GeofenceTransitionsIS";

    private final Application app = RuntimeEnvironment.getApplication();
    private final AccountParameters account = AccountParameters.getInstance();

    @Before
    public void setUp() {
        // Gives the shared AccountParameters the test application as its context before any step.
        account.setApplicationContext(app);
    }

    @Test
    public void theMainMenuAddsTheSitesFencesWithConsentAndRemovesThemWhenWithdrawn() {
        MainMenuActivity menu = loginToMainMenu().get();
        // Contracts load after the login, and no fence exists before consent is given.
        waitFor("the contracts", () -> account.getContracts() != null);
        assertTrue(ShadowGeofencingClient.registered().isEmpty());

        // the consent given and withdrawn, as the settings screen records it once the server has it
        account.setAcceptGeofence(true);
        menu.manageGeofence(false);
        waitFor("the fences", () -> account.geofenceAdded());
        // One fence per site: both armed sites and the disarmed one, with three entries kept in
        // the stored list.
        assertEquals(Set.of(HOME, "30010003", WORKSHOP), ShadowGeofencingClient.registered().keySet());
        assertEquals(3, account.getGeofenceList().length());

        account.setAcceptGeofence(false);
        // With consent withdrawn, the same call removes every fence and clears the geofenceAdded
        // flag.
        menu.manageGeofence(false);
        waitFor("the removal", () -> !account.geofenceAdded());
        assertTrue(ShadowGeofencingClient.registered().isEmpty());
    }

    @Test
    public void enteringWhileArmedOffersToDisarmAndLeavingWhileDisarmedOffersToArm() throws Exception {
        loginWithFences();
        // Leaving HOME while armed and entering WORKSHOP while disarmed post nothing, so the first
        // notification is HOME's entry.
        trigger(GEOFENCE_TRANSITION_EXIT, 10, HOME);
        trigger(GEOFENCE_TRANSITION_ENTER, 10, WORKSHOP);
        trigger(GEOFENCE_TRANSITION_ENTER, 10, HOME);
        Notification entered = waitForNotification(1);
        // The receiver went async and finished its broadcast only after its request had answered.
        assertTrue(theLastBroadcastWasKeptUntilTheReply());
        assertEquals(app.getString(R.string.geofence_transition_title_entered), entered.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("geofence_channel_id", entered.getChannelId());
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(entered.contentIntent).getSavedIntent().getComponent().getClassName());
        assertAction(entered.actions[0], R.string.btn_common_yes, "alarmDeactivate", HOME);
        assertAction(entered.actions[1], R.string.btn_common_no, "dismiss", HOME);

        // the shop, armed in part: its notification keeps its own contract, and the home's keeps the home's
        trigger(GEOFENCE_TRANSITION_ENTER, 10, "30010003");
        assertAction(waitForNotification(2).actions[0], R.string.btn_common_yes, "alarmDeactivate", "30010003");
        // Checked again after the second notification: each one's pending intent keeps its own
        // contractId.
        assertAction(entered.actions[0], R.string.btn_common_yes, "alarmDeactivate", HOME);

        trigger(GEOFENCE_TRANSITION_EXIT, 10, WORKSHOP);
        Notification exited = waitForNotification(3);
        assertEquals(app.getString(R.string.geofence_transition_title_exited), exited.extras.getString(Notification.EXTRA_TITLE));
        // Leaving the disarmed WORKSHOP offers full arming with "alarmActivateFull".
        assertAction(exited.actions[0], R.string.btn_common_yes, "alarmActivateFull", WORKSHOP);
        assertAction(exited.actions[1], R.string.btn_common_no, "dismiss", WORKSHOP);
    }

    @Test
    public void throttleAccuracyAndFencesCrossedTogether() throws Exception {
        loginWithFences();
        trigger(GEOFENCE_TRANSITION_ENTER, 10, HOME);
        waitForNotification(1);
        // A second entry into HOME right after the first posts nothing, so notification 2 is
        // WORKSHOP's exit.
        trigger(GEOFENCE_TRANSITION_ENTER, 10, HOME);
        trigger(GEOFENCE_TRANSITION_EXIT, 10, WORKSHOP);
        assertEquals(app.getString(R.string.geofence_transition_title_exited),
                waitForNotification(2).extras.getString(Notification.EXTRA_TITLE));

        int delay = app.getResources().getInteger(R.integer.geofence_notification_timer_delay);
        // Moves HOME's last entry notification back by the full delay, so that the next entry is
        // outside the throttle window.
        AccountParameters.setGeofenceLastEnterNotificationTime(account.getPreferences(), HOME, System.currentTimeMillis() - delay);
        int requests = BackendStandIn.calls("GetContractDetails");
        int threshold = app.getResources().getInteger(R.integer.geofence_accuracy_threshold);
        // An accuracy one above the threshold is dropped, while one equal to it is accepted.
        trigger(GEOFENCE_TRANSITION_ENTER, threshold + 1, HOME);
        trigger(GEOFENCE_TRANSITION_ENTER, threshold, HOME);
        waitForNotification(3);
        // Exactly one more GetContractDetails call: the dropped reading sent no request.
        assertEquals(requests + 1, BackendStandIn.calls("GetContractDetails"));

        // a fence of a site no longer on the account, crossed with the home's
        LocationServices.getGeofencingClient(app).addGeofences(GeofenceHelper.getGeofencingRequest(
                List.of(GeofenceHelper.buildGeofence("30099999", 45.76, 4.83, 200))), GeofenceHelper.getGeofencePendingIntent(app, null));
        AccountParameters.setGeofenceLastEnterNotificationTime(account.getPreferences(), HOME, System.currentTimeMillis() - delay);
        // Both fences are crossed in one transition. Only HOME gets a notification, and the
        // unknown site is skipped.
        trigger(GEOFENCE_TRANSITION_ENTER, 10, "30099999", HOME);
        assertAction(waitForNotification(4).actions[0], R.string.btn_common_yes, "alarmDeactivate", HOME);
    }

    @Test
    public void bootAndLocationBackOnRegisterTheStoredFencesAgain() throws Exception {
        bootWithStoredFences(HOME, WORKSHOP);
        assertEquals(Set.of(HOME, WORKSHOP), ShadowGeofencingClient.registered().keySet());
        assertTrue(account.geofenceAdded());

        LocationManager locations = app.getSystemService(LocationManager.class);
        // Both providers are turned off before locationTurnedOff, so that the app sees location as
        // unavailable.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ShadowGeofencingClient.locationTurnedOff(app);
        waitFor("the error in the log", () -> !ShadowLog.getLogsForTag(TAG).isEmpty());
        // The first log line is the not-available error.
        assertEquals(app.getString(R.string.geofence_error_not_available), ShadowLog.getLogsForTag(TAG).get(0).msg);
        run(100);
        // After the error, the registered fences are gone.
        assertTrue(ShadowGeofencingClient.registered().isEmpty());

        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Turning the network provider back on registers both stored fences again.
        waitFor("the fences again", () -> ShadowGeofencingClient.registered().size() == 2);
    }

    @Test
    public void withoutASessionOrWithAnotherTransitionNothingIsShownAndTheLogSaysWhy() throws Exception {
        bootWithStoredFences(HOME);

        trigger(GEOFENCE_TRANSITION_DWELL, 10, HOME);
        trigger(GEOFENCE_TRANSITION_ENTER, 10, HOME);
        waitFor("two lines in the log", () -> ShadowLog.getLogsForTag(TAG).size() == 2);
        // DWELL is not handled; its log line includes the transition number.
        assertEquals(app.getString(R.string.geofence_transition_invalid_type, GEOFENCE_TRANSITION_DWELL), ShadowLog.getLogsForTag(TAG).get(0).msg);
        // Without a logged-in session the ENTER transition fails, and the NullPointerException is
        // logged instead of a request being sent.
        assertTrue(ShadowLog.getLogsForTag(TAG).get(1).msg.startsWith(NullPointerException.class.getName()));
        assertEquals(0, BackendStandIn.calls("GetContractDetails"));
        assertTrue(notifications().isEmpty());
        // The receiver still went async and ended its broadcast.
        assertTrue(theLastBroadcastWasKeptUntilTheReply());
    }

    /** A device where the consent was given and the fences stored by an earlier run, started again. */
    private void bootWithStoredFences(String... codes) throws Exception {
        account.setAcceptGeofence(true);
        // Each stored entry holds a contract and one shared latitude and longitude, in the form
        // the boot receiver reads back.
        JSONArray stored = new JSONArray();
        for (String code : codes) {
            stored.put(new JSONObject().put("contract", code).put("latitude", 45.76).put("longitude", 4.83));
        }
        account.setGeofenceList(stored);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Waits until the boot broadcast has registered one fence per code.
        waitFor("the stored fences", () -> ShadowGeofencingClient.registered().size() == codes.length);
    }

    private void loginWithFences() {
        // Consent is set before login, so that the main menu adds fences for all three sites.
        account.setAcceptGeofence(true);
        loginToMainMenu();
        waitFor("the fences of the sites", () -> ShadowGeofencingClient.registered().size() == 3);
    }

    private void trigger(int transition, float accuracy, String... fences) throws Exception {
        // The location sits near the fence coordinates used above; only the accuracy varies
        // between calls.
        Location location = new Location("fused");
        location.setLatitude(45.764);
        location.setLongitude(4.8357);
        location.setAccuracy(accuracy);
        // A new receiver is registered before each trigger, so that the check on the last
        // broadcast looks at this transition's receiver.
        newReceiver(GeofenceTransitionsIntentService.class);
        ShadowGeofencingClient.trigger(app, transition, location, fences);
    }

    /** The receiver object of the last transition went async and ended its broadcast once its request had answered. */
    private boolean theLastBroadcastWasKeptUntilTheReply() {
        // Answers for the first GeofenceTransitionsIntentService receiver found, and returns false
        // when none is registered.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof GeofenceTransitionsIntentService) {
                ShadowBroadcastReceiver receiver = shadowOf(wrapper.broadcastReceiver);
                return receiver.wentAsync()
                        && ((ShadowBroadcastPendingResult) Shadow.extract(receiver.getOriginalPendingResult())).getFuture().isDone();
            }
        }
        return false;
    }

    private Notification waitForNotification(int count) {
        // waitForNotifications lists the posted notifications in order; for example, count 3
        // returns the third, at index 2.
        return waitForNotifications(count).get(count - 1);
    }

    private void assertAction(Notification.Action action, int title, String byPassAction, String contract) {
        // Checks the action's label, that its pending intent targets ByPassActivity, its action
        // string, and its contractId extra.
        Intent intent = shadowOf(action.actionIntent).getSavedIntent();
        assertEquals(app.getString(title), action.title.toString());
        assertEquals(ByPassActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(byPassAction, intent.getAction());
        assertEquals(contract, intent.getStringExtra("contractId"));
    }
}
