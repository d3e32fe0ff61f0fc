/*
 * Walks the option screens opened from a home page whose contract lacks the alert options,
 * checking the requests BackendStandIn receives and the option states it keeps. AIS goes through
 * subscribe and confirm, then after a refresh through activate; ACS is subscribed straight from
 * its activation screen. The conditions link asks for storage, saves a PDF into Downloads and
 * opens it through the app's provider.
 */
package com.taltatix.eclients;

import static com.taltatix.eclients.testing.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.appcompat.widget.SwitchCompat;

import com.taltatix.eclients.activities.ActivateOptionActivity;
import com.taltatix.eclients.activities.ConfirmOptionActivity;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.activities.SubscribeOptionActivity;
import com.taltatix.eclients.host.BackendStandIn;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.testing.AppRule;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The alert options: subscribe and confirm, activate, the acceptance switch, the conditions PDF. */
@RunWith(RobolectricTestRunner.class)
public class AlertOptionTest {

    @Rule
    public final AppRule rule = new AppRule();

    /**
     * Start of the message shown when OK is tapped before the acceptance switch is on; only the
     * prefix is compared.
     */
    private static final String READ_FIRST = "Merci de prendre connaissance";

    @Test
    public void subscribeThenActivateTheAlertInfoServiceOnceTheConditionsAreAccepted() throws Exception {
        MainMenuActivity menu = home();
        tap(pageOf(menu, "30010004").findViewById(R.id.alarm_btn));
        SubscribeOptionActivity subscribe = waitForStart(SubscribeOptionActivity.class).get();
        assertEquals("2.99 € TTC", text(subscribe.findViewById(android.R.id.content), R.id.price_txt));
        tap(subscribe.findViewById(R.id.btn_ok));
        // OK without accepting only shows the reminder; the confirm screen opens once accept_chk
        // is ticked.
        assertTrue(waitForMessage().startsWith(READ_FIRST));
        tapDialogOk();
        tap(subscribe.findViewById(R.id.accept_chk));
        tap(subscribe.findViewById(R.id.btn_ok));
        ConfirmOptionActivity confirm = waitForStart(ConfirmOptionActivity.class).get();
        assertTrue(text(confirm.findViewById(android.R.id.content), R.id.message_txt).contains("2.99 € TTC par mois"));
        tap(confirm.findViewById(R.id.btn_ok));
        assertTrue(waitForMessage().startsWith("Votre demande est prise en compte."));
        tapDialogOk();
        assertTrue(confirm.isFinishing());
        // The subscription is sent as state S for option AIS, and the backend then holds AISState
        // 1.
        assertEquals("S", BackendStandIn.lastRequest("SetOption").getString("state"));
        assertEquals("AIS", BackendStandIn.lastRequest("SetOption").getString("optionType"));
        assertEquals(1, BackendStandIn.contract("30010004").getInt("AISState"));

        shadowOf(menu).clickMenuItem(R.id.action_refresh);
        // Two GetContractDetails calls, the home page's and the refresh's, plus loaded contracts
        // mean the page now reflects the subscription, so the alarm button opens the activation
        // screen.
        waitFor("the subscribed option", () -> BackendStandIn.calls("GetContractDetails") == 2
                && AccountParameters.getInstance().getContracts() != null);
        tap(pageOf(menu, "30010004").findViewById(R.id.alarm_btn));
        ActivateOptionActivity activate = waitForStart(ActivateOptionActivity.class).get();
        tap(activate.findViewById(R.id.accept_chk));
        tap(activate.findViewById(R.id.btn_ok));
        // The activation message is the option name followed by a fixed string, and the screen
        // stays open until it is dismissed.
        assertEquals("Alerte Info Service" + menu.getString(R.string.layout_ais_activation_dialog), waitForMessage());
        assertFalse(activate.isFinishing());
        tapDialogOk();
        assertTrue(activate.isFinishing());
        assertEquals("A", BackendStandIn.lastRequest("SetOption").getString("state"));
        // Activation is sent as state A and moves AISState to 2.
        assertEquals(2, BackendStandIn.contract("30010004").getInt("AISState"));
    }

    @Test
    public void theMainsCutAlertNotSubscribedIsSubscribedFromItsActivationScreen() throws Exception {
        MainMenuActivity menu = home();
        tap(pageOf(menu, "30010004").findViewById(R.id.alimentation_btn));
        ActivateOptionActivity activate = waitForStart(ActivateOptionActivity.class).get();
        tap(activate.findViewById(R.id.btn_ok));
        assertTrue(waitForMessage().startsWith(READ_FIRST));
        tapDialogOk();
        // Without acceptance nothing is sent, not even a subscription.
        assertEquals(0, BackendStandIn.calls("SetOption"));
        tap(activate.findViewById(R.id.accept_chk));
        assertTrue(((SwitchCompat) activate.findViewById(R.id.accept_chk)).isChecked());
        tap(activate.findViewById(R.id.btn_ok));
        waitFor("the end of the screen", activate::isFinishing);
        // With ACS not yet subscribed, OK on the activation screen sends a subscription, state S,
        // and closes without a dialog.
        assertEquals("S", BackendStandIn.lastRequest("SetOption").getString("state"));
        assertEquals("ACS", BackendStandIn.lastRequest("SetOption").getString("optionType"));
        assertEquals(1, BackendStandIn.contract("30010004").getInt("ACSState"));
    }

    @Test
    public void theConditionsLinkDownloadsThePdfOnceStorageIsAllowedAndOpensIt() throws Exception {
        MainMenuActivity menu = home();
        tap(pageOf(menu, "30010004").findViewById(R.id.alarm_btn));
        Activity subscribe = waitForStart(SubscribeOptionActivity.class).get();
        tap(subscribe.findViewById(R.id.link_btn));
        // The link asks for write access to external storage.
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(subscribe).getLastRequestedPermission().requestedPermissions);
        // The grant and the callback are both done by the test, the callback with the activity's
        // own PERMISSION_STORAGE request code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        subscribe.onRequestPermissionsResult(SubscribeOptionActivity.PERMISSION_STORAGE,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // A one-element array lets the lambda keep the intent; each poll consumes one started
        // intent, skipping any that is not ACTION_VIEW.
        Intent[] viewer = new Intent[1];
        waitFor("the viewer", () -> (viewer[0] = shadowOf(subscribe).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(viewer[0].getAction()));
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        assertEquals("application/pdf", viewer[0].getType());
        assertEquals("com.taltatix.eclients.provider", viewer[0].getData().getAuthority());
        // The viewer gets a content URI of the app's provider, while the file itself lands in the
        // public Downloads folder and starts with the PDF signature.
        assertEquals("/download/conditions.pdf", viewer[0].getData().getPath());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "conditions.pdf");
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.US_ASCII).startsWith("%PDF"));
    }
}
