/*
 * Drives the alarm buttons of the home page for one contract at a time and checks the confirmation
 * dialog, the label shown and the state BackendStandIn keeps. Total and partial arming send zone 0
 * and 1, and cancelling sends nothing. The last test checks the gates: a contract without the
 * alarm option opens option screens, and battery-only or an activation under way leaves the button
 * without a dialog.
 */
package com.taltatix.eclients;

import static com.taltatix.eclients.testing.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.taltatix.eclients.activities.ActivateOptionActivity;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.activities.SubscribeOptionActivity;
import com.taltatix.eclients.host.BackendStandIn;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.testing.AppRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Arming and disarming from the home page, and the option and state gates of its alarm buttons. */
@RunWith(RobolectricTestRunner.class)
public class AlarmControlTest {

    @Rule
    public final AppRule rule = new AppRule();

    @Test
    public void armTotalThenDisarmFromTheHomePageShowsEachNewState() throws Exception {
        MainMenuActivity menu = home();
        // pageOf moves to the contract's page; later lookups go through page(menu), the page
        // currently shown.
        pageOf(menu, "30010002");
        tap(page(menu).findViewById(R.id.alarm_btn));
        assertEquals(menu.getString(R.string.dialog_system_activation_total), waitForMessage());
        tapDialogOk();
        // The label is polled with waitFor rather than read once, as it changes only after the
        // dialog's OK and the request.
        waitFor("armed", () -> "Protection totale activée".equals(text(page(menu), R.id.alarm_btn_text)));
        assertEquals(0, BackendStandIn.lastRequest("SystemActivation").getInt("zone"));
        assertEquals(1, BackendStandIn.contract("30010002").getInt("systemState"));

        tap(page(menu).findViewById(R.id.alarm_btn));
        assertEquals(menu.getString(R.string.dialog_system_deactivation), waitForMessage());
        tapDialogOk();
        // Disarming needs no code from this screen: OK on the dialog sends SystemDeactivation with
        // the test device id.
        waitFor("disarmed", () -> "Protection totale désactivée".equals(text(page(menu), R.id.alarm_btn_text)));
        assertEquals(2, BackendStandIn.contract("30010002").getInt("systemState"));
        assertEquals(DEVICE_ID, BackendStandIn.lastRequest("SystemDeactivation").getLong("deviceId"));
    }

    @Test
    public void armPartialWhereItIsAvailableAndNoLeavesTheSiteAsItWas() throws Exception {
        MainMenuActivity menu = home();
        pageOf(menu, "30010005");
        tap(page(menu).findViewById(R.id.alarm_partial_btn));
        assertEquals(menu.getString(R.string.dialog_system_activation_partial), waitForMessage());
        tap(shownDialog().findViewById(R.id.btn_cancel));
        // run(500) lets any pending work run before checking that cancel sent no request.
        run(500);
        assertEquals(0, BackendStandIn.calls("SystemActivation"));

        tap(page(menu).findViewById(R.id.alarm_partial_btn));
        waitForMessage();
        tapDialogOk();
        waitFor("armed", () -> "Protection partielle activée".equals(text(page(menu), R.id.alarm_partial_btn_text)));
        // Partial arming sends zone 1 and leaves state 6, against zone 0 and state 1 for total.
        assertEquals(1, BackendStandIn.lastRequest("SystemActivation").getInt("zone"));
        assertEquals(6, BackendStandIn.contract("30010005").getInt("systemState"));
    }

    @Test
    public void theAlarmButtonsFollowTheOptionStateBatteryOnlyAndTheSystemState() throws Exception {
        MainMenuActivity menu = home();
        View garage = pageOf(menu, "30010004");
        // 30010004 has no partial button; its alarm button opens the subscription screen for AIS
        // and its power button the activation screen for ACS.
        assertEquals(View.GONE, garage.findViewById(R.id.alarm_partial_btn).getVisibility());
        tap(garage.findViewById(R.id.alarm_btn));
        Intent subscribe = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SubscribeOptionActivity.class.getName(), subscribe.getComponent().getClassName());
        assertEquals("AIS", subscribe.getStringExtra("option"));
        tap(garage.findViewById(R.id.alimentation_btn));
        Intent activate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivateOptionActivity.class.getName(), activate.getComponent().getClassName());
        assertEquals("ACS", activate.getStringExtra("option"));

        // the site states a refresh can bring: battery only, then an activation under way
        View second = pageOf(menu, "30010002");
        // Edited in memory: with batteryOnly set to 1, a tap on the alarm button brings no dialog.
        AccountParameters.getInstance().getContracts().getContract("30010002").getJsonObject().put("batteryOnly", 1);
        tap(second.findViewById(R.id.alarm_btn));
        run(300);
        assertNull(shownDialog());
        AccountParameters.getInstance().getContracts().getContract("30010002").getJsonObject()
                .put("batteryOnly", 0).put("systemState", 3);
        // Writing lastUpdate is what lets the page redraw from the edited JSON, showing the label
        // the test pairs with state 3.
        AccountParameters.getInstance().getPreferences().edit().putLong("lastUpdate", System.currentTimeMillis()).commit();
        run(300);
        assertEquals("Activation totale en cours", text(second, R.id.alarm_btn_text));
        tap(second.findViewById(R.id.alarm_btn));
        run(300);
        assertNull(shownDialog());
        // Neither blocked tap reached the backend.
        assertEquals(0, BackendStandIn.calls("SystemActivation") + BackendStandIn.calls("SystemDeactivation"));
    }
}
