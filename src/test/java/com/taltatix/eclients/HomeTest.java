/*
 * Checks the home screen, which has one page per contract, through AppDriver's home, page, pageOf
 * and section helpers. The first test reads each contract's labels and which controls are VISIBLE
 * or GONE, and checks that the arrows are INVISIBLE at the first and last pages. It then
 * round-trips a Contract through Java serialization. The second test taps every shortcut on the
 * video contract's page, checks the fragment opened and its arguments, and goes back home between
 * taps.
 */
package com.taltatix.eclients;

import static com.taltatix.eclients.testing.AppDriver.*;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.fragments.CameraListFragment;
import com.taltatix.eclients.fragments.HistoryFragment;
import com.taltatix.eclients.fragments.VideoLiveListFragment;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.parser.Contract;
import com.taltatix.eclients.testing.AppRule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen: one page per contract with its states, and the quick-launch shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Rule
    public final AppRule rule = new AppRule();

    @Test
    public void eachContractHasAPageWithItsSiteStatesAndOptions() throws Exception {
        MainMenuActivity menu = home();
        View first = page(menu);
        assertEquals("Maison, 69002, Lyon", text(first, R.id.name_txt));
        assertEquals("Contrat n°30010001", text(first, R.id.contract_txt));
        assertEquals("Protection totale activée", text(first, R.id.alarm_btn_text));
        assertEquals("Protection partielle inactive", text(first, R.id.alarm_partial_btn_text));
        assertEquals("Alimentation secteur", text(first, R.id.alimentation_btn_text));
        assertShown(first, R.id.alarm_partial_btn, R.id.alimentation_btn);
        assertHidden(first, R.id.watch_center_btn, R.id.alarm_ongoing_txt, R.id.quick_launch_videos_layout);
        // On the first page the previous arrow is INVISIBLE, so it still takes its place, whereas
        // the controls checked by assertHidden are GONE.
        assertEquals(View.INVISIBLE, section(menu).getView().findViewById(R.id.prev_btn).getVisibility());

        // Pages are reached by contract code; this contract has the partial protection on and no
        // power-supply control.
        View shop = pageOf(menu, "30010003");
        assertEquals("Protection totale inactive", text(shop, R.id.alarm_btn_text));
        assertEquals("Protection partielle activée", text(shop, R.id.alarm_partial_btn_text));
        assertHidden(shop, R.id.alimentation_btn);

        View garage = pageOf(menu, "30010004");
        // This contract shows alert labels in place of protection states and has no
        // partial-protection control.
        assertEquals("Alerte Info Service", text(garage, R.id.alarm_btn_text));
        assertEquals("Alerte Coupure Secteur", text(garage, R.id.alimentation_btn_text));
        assertHidden(garage, R.id.alarm_partial_btn);

        // Only the video contract shows the videos and camera-configuration shortcuts, and as the
        // last page it hides the next arrow.
        View workshop = pageOf(menu, "30010005");
        assertShown(workshop, R.id.quick_launch_videos_layout, R.id.quick_launch_configure_camera_layout);
        assertEquals(View.INVISIBLE, section(menu).getView().findViewById(R.id.next_btn).getVisibility());

        // a contract passed on serialized keeps its data
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Writes the first loaded Contract with standard Java serialization and reads it back.
        // This throws NotSerializableException if the Contract or anything it holds is not
        // Serializable.
        new ObjectOutputStream(bytes).writeObject(AccountParameters.getInstance().getContracts().contracts().get(0));
        Contract copy = (Contract) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("30010001", copy.codeContrat());
    }

    @Test
    public void theShortcutsOpenTheInnerSectionsOfTheirContract() throws Exception {
        MainMenuActivity menu = home();
        // Moves to the video contract's page, since only there do all five shortcuts exist.
        pageOf(menu, "30010005");
        int[] shortcuts = {R.id.quick_launch_alerts, R.id.quick_launch_message, R.id.quick_launch_instruction};
        for (int i = 0; i < shortcuts.length; i++) {
            tap(page(menu).findViewById(shortcuts[i]));
            run(200);
            assertEquals(HistoryFragment.class, section(menu).getClass());
            // The HISTORY_TYPE argument follows the shortcut order: alerts 1, messages 2,
            // instructions 3.
            assertEquals(i + 1, section(menu).getArguments().getInt(HistoryFragment.HISTORY_TYPE));
            assertEquals("30010005", contractOf(section(menu)));
            menu.onBackPressed();
            // After back, the page is looked up again, because the home screen's views are
            // recreated.
            waitFor("home", () -> page(menu) != null);
        }
        tap(page(menu).findViewById(R.id.quick_launch_configure_camera_layout));
        run(200);
        assertEquals(CameraListFragment.class, section(menu).getClass());
        assertEquals("30010005", contractOf(section(menu)));
        menu.onBackPressed();
        waitFor("home", () -> page(menu) != null);
        tap(page(menu).findViewById(R.id.quick_launch_videos));
        run(200);
        assertEquals(VideoLiveListFragment.class, section(menu).getClass());
        assertEquals("30010005", contractOf(section(menu)));
    }

    private static String contractOf(Fragment section) throws Exception {
        // The contract argument is a JSON string; its contract field holds the code.
        return new JSONObject(section.getArguments().getString("contract")).getString("contract");
    }

    private static void assertShown(View root, int... ids) {
        for (int id : ids) {
            // The resource entry name is the assertion message, so a failure names the view. A
            // GONE or INVISIBLE control fails here.
            assertEquals(root.getResources().getResourceEntryName(id), View.VISIBLE, root.findViewById(id).getVisibility());
        }
    }

    private static void assertHidden(View root, int... ids) {
        for (int id : ids) {
            // Only GONE passes; an INVISIBLE control fails.
            assertEquals(root.getResources().getResourceEntryName(id), View.GONE, root.findViewById(id).getVisibility());
        }
    }
}
