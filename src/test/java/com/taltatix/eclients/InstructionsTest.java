/*
 * Exercises InstructionsActivity, opened for one contract through openNewInstruction. Tab 0 is the
 * holiday form (extra numbers, optional trusted contact, dates and times), submitted by
 * conges_ok_btn. Tab 1 is a free message with its own period, submitted by other_ok_btn. Each tap
 * on a submit button yields one refusal, read with refusal(), so a test fixes one cause before the
 * next tap. A valid form opens a confirmation dialog whose OK sends SetTemporaryInstruction, and
 * the sent JSON is then checked field by field.
 */
package com.taltatix.eclients;

import static com.taltatix.eclients.testing.AppDriver.*;
import static com.taltatix.eclients.testing.HistorySteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.taltatix.eclients.activities.InstructionsActivity;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.host.BackendStandIn;
import com.taltatix.eclients.testing.AppRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The new temporary instruction: its two tabs, the checks it makes, the confirmation and the call. */
@RunWith(RobolectricTestRunner.class)
public class InstructionsTest {

    @Rule
    public final AppRule rule = new AppRule();

    /**
     * Ending shared by every required-field refusal; the field's label comes before the slash.
     */
    private static final String REQUIRED = "Information obligatoire.";

    @Test
    public void aMessageIsConfirmedSentAndListed() throws Exception {
        MainMenuActivity menu = loginToMainMenu().get();
        InstructionsActivity screen = openNewInstruction(menu, "30010001");
        showTab(screen, 1);
        String[] period = writeMessage(screen, "Livraison de meubles le matin.");
        tap(screen.findViewById(R.id.other_ok_btn));
        waitForMessage();
        // The dialog title words the period with the same strings later sent as startDate and
        // endDate.
        assertEquals("Pour la période du " + period[0] + " au " + period[1], dialogTitle());
        // cancel: the form starts again
        tap(shownDialog().findViewById(R.id.btn_cancel));
        assertEquals("", field(screen, R.id.other_message_edit));
        assertEquals(0, BackendStandIn.calls("SetTemporaryInstruction"));

        period = writeMessage(screen, "Livraison de meubles le matin.");
        tap(screen.findViewById(R.id.other_ok_btn));
        waitForMessage();
        tap(shownDialog().findViewById(R.id.btn_ok));
        assertTrue(waitForMessage().startsWith("Votre consigne temporaire est enregistrée."));
        JSONObject sent = BackendStandIn.lastRequest("SetTemporaryInstruction");
        // A new instruction goes out with id -1; type 1 is the message tab, where the holiday tab
        // sends 0.
        assertEquals(-1, sent.getInt("instructionId"));
        assertEquals(1, sent.getInt("instructionType"));
        assertEquals(period[0], sent.getString("startDate"));
        assertEquals(period[1], sent.getString("endDate"));
        assertEquals("Livraison de meubles le matin.", sent.getString("instruction"));
        tapDialogOk();
        // Confirming the result message closes the activity.
        assertTrue(screen.isFinishing());

        // The refresh menu item reloads the history. The new instruction sits at index 1, between
        // the two existing ones.
        shadowOf(menu).clickMenuItem(R.id.action_refresh);
        View history = section(menu).getView();
        waitFor("three instructions", () -> titles(history, R.id.instructions_recycler_view, 3).size() == 3);
        assertEquals("Livraison de meubles le matin.", text(row(history, R.id.instructions_recycler_view, 1), R.id.tv_description));
    }

    /** Four days from now, for a day (between the two instructions of the site): the period as the app words it. */
    private static String[] writeMessage(InstructionsActivity screen, String message) {
        pickDay(screen, R.id.message_date_from_edit, 4);
        pickDay(screen, R.id.message_date_to_edit, 5);
        ((EditText) screen.findViewById(R.id.other_message_edit)).setText(message);
        // The sent dates carry seconds, so :00 is appended to each date and time field to build
        // the expected strings.
        return new String[] {field(screen, R.id.message_date_from_edit) + " " + field(screen, R.id.message_time_from_edit) + ":00",
                field(screen, R.id.message_date_to_edit) + " " + field(screen, R.id.message_time_to_edit) + ":00"};
    }

    /** What a tap on a tab does (Robolectric's TabHost keeps no tab views to tap). */
    private static void showTab(InstructionsActivity screen, int tab) {
        ((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
    }

    private static String field(InstructionsActivity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void eachRefusalThenADayOffWithATrustedContact() throws Exception {
        MainMenuActivity menu = loginToMainMenu().get();
        InstructionsActivity screen = openNewInstruction(menu, "30010001");
        tap(screen.findViewById(R.id.conges_ok_btn));
        // An empty holiday form is refused first for lacking any additional number.
        assertEquals("Numéros additionnels / Au moins une information obligatoire.", refusal());
        ((EditText) screen.findViewById(R.id.other_phone_edit1)).setText("0611111111");
        // The switch brings in the trusted contact, whose first name, last name and phone are then
        // required, one refusal each.
        tap(screen.findViewById(R.id.other_contact_switch));
        tap(screen.findViewById(R.id.conges_ok_btn));
        assertEquals("Prénom / " + REQUIRED, refusal());
        ((EditText) screen.findViewById(R.id.other_contact_firstname_edit)).setText("Marie");
        tap(screen.findViewById(R.id.conges_ok_btn));
        assertEquals("Nom / " + REQUIRED, refusal());
        ((EditText) screen.findViewById(R.id.other_contact_name_edit)).setText("Durand");
        tap(screen.findViewById(R.id.conges_ok_btn));
        assertEquals("Personne prioritaire / Au moins un numéro de téléphone obligatoire.", refusal());
        ((EditText) screen.findViewById(R.id.other_contact_tel_edit2)).setText("0622222222");
        // from in a quarter of an hour: instruction 11 runs until three days from now
        tap(screen.findViewById(R.id.conges_ok_btn));
        assertTrue(refusal().contains("Une consigne temporaire est déjà positionnée sur cette période."));
        // a start after the end: the end takes the start's date and time
        pickDay(screen, R.id.date_from_edit, 4);
        assertEquals(field(screen, R.id.date_from_edit), field(screen, R.id.date_to_edit));
        tap(screen.findViewById(R.id.conges_ok_btn));
        assertTrue(refusal().contains("Incohérence des dates et/ou heures."));
        // An end 70 days out exceeds the 60-day limit.
        pickDay(screen, R.id.date_to_edit, 70);
        tap(screen.findViewById(R.id.conges_ok_btn));
        assertTrue(refusal().contains("Votre consigne temporaire ne peut excéder 60 jours."));
        ((EditText) screen.findViewById(R.id.date_to_edit)).setText("");
        tap(screen.findViewById(R.id.conges_ok_btn));
        assertEquals("Date de fin / " + REQUIRED, refusal());
        ((EditText) screen.findViewById(R.id.time_from_edit)).setText("");
        tap(screen.findViewById(R.id.conges_ok_btn));
        assertEquals("Date de début / " + REQUIRED, refusal());

        showTab(screen, 1);
        tap(screen.findViewById(R.id.other_ok_btn));
        assertEquals("Message / " + REQUIRED, refusal());

        // Restoring the start time and ending a day after the chosen start gives a period that
        // passes every check.
        showTab(screen, 0);
        ((EditText) screen.findViewById(R.id.time_from_edit)).setText("10:30");
        pickDay(screen, R.id.date_to_edit, 5);
        tap(screen.findViewById(R.id.conges_ok_btn));
        // The first message is the confirmation and the second the result, after which the last
        // request is read.
        waitForMessage();
        tap(shownDialog().findViewById(R.id.btn_ok));
        waitForMessage();
        JSONObject sent = BackendStandIn.lastRequest("SetTemporaryInstruction");
        assertEquals(0, sent.getInt("instructionType"));
        // The sent text merges the extra number with the contact's names upper-cased and phone.
        assertEquals("En cas d'alarme, je ne suis pas joignable sur les numéros habituels mais au 0611111111. "
                + "MARIE DURAND peut se déplacer sur mon site (tel : 0622222222)", sent.getString("instruction"));
    }
}
