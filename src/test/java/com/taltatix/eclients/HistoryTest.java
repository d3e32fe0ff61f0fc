/*
 * Covers the history sections of a contract (alerts, messages, instructions). Each is opened by
 * openHistory with a quick-launch id, and its rows are read through HistorySteps: from the history
 * list (LIST) and, on the instructions screen, from a second list (INSTRUCTIONS). Assertions
 * compare what rows show with what BackendStandIn recorded: last requests, call counts,
 * intervention answers. Back presses between openHistory calls return to the home page before the
 * next shortcut. The accept and refuse tests share one helper, parameterised by button, expected
 * accept flag and expected message.
 */
package com.taltatix.eclients;

import static com.taltatix.eclients.testing.AppDriver.*;
import static com.taltatix.eclients.testing.HistorySteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.fragments.HistoryFragment;
import com.taltatix.eclients.host.BackendStandIn;
import com.taltatix.eclients.testing.AppRule;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The history sections of a contract, reached from its home page: alerts, messages, instructions, interventions. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Rule
    public final AppRule rule = new AppRule();

    /**
     * Both ids are lists on the same screen; the instructions list only shows up in the
     * instruction section.
     */
    private static final int LIST = R.id.history_recycler_view;
    private static final int INSTRUCTIONS = R.id.instructions_recycler_view;

    @Test
    public void alertsAndIrPictureSetsNewestFirst() throws Exception {
        MainMenuActivity menu = loginToMainMenu().get();
        View screen = openHistory(menu, "30010001", R.id.quick_launch_alerts).getView();
        String ir = menu.getString(R.string.layout_history_sensors_image_title);
        // Newest first: two alerts, then two infrared picture sets, both titled with the same
        // resource string. titles is given the number of rows expected.
        assertEquals(Arrays.asList("Ouverture détectée", "Intrusion détectée", ir, ir), titles(screen, LIST, 4));
        // The sensor pictures are requested with firstMode 1, and a contract without video makes
        // no GetVideoEvents call.
        assertEquals(1, BackendStandIn.lastRequest("GetSensorsPictures").getInt("firstMode"));
        assertEquals(0, BackendStandIn.calls("GetVideoEvents"));
        View first = row(screen, LIST, 0);
        // Details read as site, postcode and city, then a dd/mm date and an hh'h'mm time.
        assertTrue(text(first, R.id.tv_details).matches("Maison, 69002 Lyon - \\d\\d/\\d\\d à \\d\\dh\\d\\d"));
        // it called for an intervention a day ago: too late to answer
        assertFalse(first.findViewById(R.id.layout_actions).isShown());
        // Index 3 is the second picture set; its row shows a bitmap and the sensors description.
        View irRow = row(screen, LIST, 3);
        assertTrue(((ImageView) irRow.findViewById(R.id.iv_picture)).getDrawable() instanceof BitmapDrawable);
        assertEquals(menu.getString(R.string.layout_history_sensors_description), text(irRow, R.id.tv_picture));
    }

    @Test
    public void videoEventsOfAVideoContract() throws Exception {
        MainMenuActivity menu = loginToMainMenu().get();
        View screen = openHistory(menu, "30010005", R.id.quick_launch_alerts).getView();
        // Row titles take camera names from GetPeripherals, so the test waits for that call and
        // for a name in row 1 before comparing all three titles.
        waitFor("the cameras' names", () -> BackendStandIn.calls("GetPeripherals") == 1 && text(row(screen, LIST, 1), R.id.tv_title).contains("Entrée"));
        assertEquals(Arrays.asList("Mouvement détecté", "Vidéo de détection - Entrée", "Vidéo de détection - Jardin"), titles(screen, LIST, 3));
        // The prom value sent with GetVideoEvents is checked as it stands.
        assertEquals("vq5Zt8Rk", BackendStandIn.lastRequest("GetVideoEvents").getString("prom"));
        View video = row(screen, LIST, 1);
        assertEquals(menu.getString(R.string.layout_history_video_event_description), text(video, R.id.tv_picture));
        waitFor("the event's picture", () -> ((ImageView) row(screen, LIST, 1).findViewById(R.id.iv_picture)).getDrawable() != null);
        // Tapping a video event's picture starts an ACTION_VIEW intent on an .mp4 address.
        tap(video.findViewById(R.id.iv_picture));
        Intent play = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getDataString().endsWith(".mp4"));
    }

    @Test
    public void messagesInstructionsAnEmptySectionAndAFailure() {
        MainMenuActivity menu = loginToMainMenu().get();
        View screen = openHistory(menu, "30010001", R.id.quick_launch_message).getView();
        assertEquals(Arrays.asList("Mise en service", "Pile faible"), titles(screen, LIST, 2));
        // The new-instruction button stays hidden in the messages section and is shown in the
        // instructions section.
        assertFalse(screen.findViewById(R.id.b_instructions_new).isShown());

        menu.onBackPressed();
        screen = openHistory(menu, "30010001", R.id.quick_launch_instruction).getView();
        assertEquals(Arrays.asList("Visite de maintenance"), titles(screen, LIST, 1));
        assertEquals("Un technicien passera vérifier votre installation entre 9 h et 12 h.",
                text(row(screen, LIST, 0), R.id.tv_description));
        // The instruction section holds one history row plus two temporary instructions in their
        // own list.
        assertEquals(2, titles(screen, INSTRUCTIONS, 2).size());
        assertTrue(text(row(screen, INSTRUCTIONS, 0), R.id.tv_description).startsWith("Congés"));
        assertTrue(text(row(screen, INSTRUCTIONS, 1), R.id.tv_description).startsWith("Travaux dans le salon"));
        assertTrue(screen.findViewById(R.id.b_instructions_new).isShown());

        menu.onBackPressed();
        View empty = openHistory(menu, "30010004", R.id.quick_launch_message).getView();
        // An account contract with no messages: the empty layout is shown and the list hidden.
        waitFor("the empty text", () -> BackendStandIn.calls("GetAlertHistory") == 2 && empty.findViewById(R.id.layout_empty).isShown());
        assertEquals(menu.getString(R.string.layout_history_page_empty_messages), text(empty, R.id.tv_history_empty));
        assertFalse(empty.findViewById(LIST).isShown());

        menu.onBackPressed();
        // The next GetAlertHistory call for Contract fails with code -2. The app then shows the
        // matching message, and the empty text is the alerts string even though the messages
        // shortcut was used.
        BackendStandIn.failNext("Contract", "GetAlertHistory", -2);
        View failed = openHistory(menu, "30010002", R.id.quick_launch_message).getView();
        assertEquals("Ce contrat n'est pas rattaché à votre compte.", waitForMessage());
        assertEquals(menu.getString(R.string.layout_history_page_empty_alerts), text(failed, R.id.tv_history_empty));
    }

    @Test
    public void anInterventionIsAcceptedFromItsRow() throws Exception {
        // Accept sends accept 1 and shows the confirmation message; refuse sends 0 and the
        // cancellation message.
        answerTheIntervention(R.id.btn_accept, 1, R.string.message_display_secu_inter_confirm);
    }

    @Test
    public void anInterventionIsRefusedFromItsRow() throws Exception {
        answerTheIntervention(R.id.btn_refuse, 0, R.string.message_display_secu_inter_cancel);
    }

    /** MARTIN69's site had an intrusion three minutes ago; the row offers the answer (ten minutes' window). */
    private void answerTheIntervention(int button, int accept, int message) throws Exception {
        // The second account lands on the history section, so drawer entry 0 is needed to reach
        // home before the shortcut.
        MainMenuActivity menu = loginAs("MARTIN69", 502, "135790").get();
        waitForSection(menu, HistoryFragment.class);
        drawer(menu, 0);
        View screen = openHistory(menu, "30020001", R.id.quick_launch_alerts).getView();
        assertEquals("Intrusion détectée", titles(screen, LIST, 2).get(0));
        View row = row(screen, LIST, 0);
        // Within the answer window the row shows its accept and refuse buttons.
        assertTrue(row.findViewById(R.id.layout_actions).isShown());
        tap(row.findViewById(button));
        assertEquals(menu.getString(message), waitForMessage());
        JSONObject answer = BackendStandIn.lastInterventionAnswer();
        assertEquals("30020001", answer.getString("contract"));
        assertEquals(accept, answer.getInt("accept"));
        // The count taken before OK shows that confirming the message reloads the history. After
        // run(500) the answered row no longer offers actions.
        int before = BackendStandIn.calls("GetAlertHistory");
        tapDialogOk();
        waitFor("the history again", () -> BackendStandIn.calls("GetAlertHistory") > before);
        run(500);
        assertFalse(row(screen, LIST, 0).findViewById(R.id.layout_actions).isShown());
    }

    @Test
    public void anInstructionIsEndedFromItsRow() throws Exception {
        MainMenuActivity menu = loginToMainMenu().get();
        View screen = openHistory(menu, "30010001", R.id.quick_launch_instruction).getView();
        // Waits for both instructions before the first one's delete button is tapped.
        titles(screen, INSTRUCTIONS, 2);
        tap(row(screen, INSTRUCTIONS, 0).findViewById(R.id.btn_delete));
        assertEquals("Votre consigne temporaire est supprimée.", waitForMessage());
        JSONObject sent = BackendStandIn.lastRequest("SetTemporaryInstruction");
        // Ending an instruction sends its id, 11, with type 0 and a start date as dd/mm/yyyy
        // hh:mm:ss. After OK, only the second instruction is left.
        assertEquals(11, sent.getInt("instructionId"));
        assertEquals(0, sent.getInt("instructionType"));
        assertTrue(sent.getString("startDate").matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        tapDialogOk();
        waitFor("one instruction left", () -> titles(screen, INSTRUCTIONS, 1).size() == 1);
        assertTrue(text(row(screen, INSTRUCTIONS, 0), R.id.tv_description).startsWith("Travaux dans le salon"));
    }
}
