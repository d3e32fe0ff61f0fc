/*
 * Covers MainMenuActivity after login: how often contract details are fetched, which fragment each
 * drawer row and each back press leaves shown, the landing on alarm history after a recent
 * intervention, and session expiry on touch. Tests reach the menu through shared login steps, then
 * drive the activity through its public callbacks or through views found by id. The backend
 * records each request, so the tests count calls and read the last payload for each request name.
 */
package com.taltatix.eclients;

import static com.taltatix.eclients.testing.AppDriver.*;
import static com.taltatix.eclients.testing.HistorySteps.titles;
import static com.taltatix.eclients.testing.SiteCameraSteps.openAtelier;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.viewpager.widget.ViewPager;

import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.fragments.AddContractFragment;
import com.taltatix.eclients.fragments.AssistanceFragment;
import com.taltatix.eclients.fragments.EulaFragment;
import com.taltatix.eclients.fragments.GeolocationFragment;
import com.taltatix.eclients.fragments.HistoryFragment;
import com.taltatix.eclients.fragments.HomeFragment;
import com.taltatix.eclients.fragments.SettingsFragment;
import com.taltatix.eclients.fragments.SponsorshipFragment;
import com.taltatix.eclients.fragments.VideoArchivesListFragment;
import com.taltatix.eclients.fragments.VideoLiveListFragment;
import com.taltatix.eclients.host.BackendStandIn;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.testing.AppRule;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main menu: contracts loaded and refreshed, the drawer's sections, back, disconnect, session timeout. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Rule
    public final AppRule rule = new AppRule();

    @Test
    public void loginLoadsTheContractsAndTheRefreshActionLoadsThemAgainOncePerMinute() throws Exception {
        MainMenuActivity menu = home();
        // The first load is made for the logged-in web account, id 1001, and fills the home pager
        // with five contract pages.
        assertEquals(1001, BackendStandIn.lastRequest("GetContractDetails").getLong("webAccountID"));
        assertEquals("ACCUEIL", title(menu));
        assertEquals(5, ((ViewPager) section(menu).getView().findViewById(R.id.pager)).getAdapter().getCount());

        shadowOf(menu).clickMenuItem(R.id.action_refresh);
        // One refresh must mean exactly a second GetContractDetails call and a home page rebuilt
        // afterwards.
        waitFor("the refresh", () -> BackendStandIn.calls("GetContractDetails") == 2 && page(menu) != null);
        waitFor("the toast", () -> "Vos données sont à jour".equals(ShadowToast.getTextOfLatestToast()));
        // The toast record is cleared so the next assertion sees a toast raised by the second
        // refresh, not the first.
        ShadowToast.reset();
        shadowOf(menu).clickMenuItem(R.id.action_refresh);
        // A second refresh within the minute still reports the data as current, yet the count
        // staying at 2 shows that it sends no request.
        run(500);
        assertEquals("Vos données sont à jour", ShadowToast.getTextOfLatestToast());
        assertEquals(2, BackendStandIn.calls("GetContractDetails"));
    }

    @Test
    public void whileASiteIsBeingArmedTheContractsAreReloadedEveryMinuteAndOtherwiseNot() throws Exception {
        home();
        // Three idle minutes with no site being armed bring no reload: the count stays at the
        // login's single call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(1, BackendStandIn.calls("GetContractDetails"));
        // a load that brings a total activation under way (systemState 3)
        AccountParameters.getInstance().getContracts().getContract("30010002").getJsonObject().put("systemState", 3);
        // lastUpdate is set to now so the minute is counted from here: at 59 s the count is still
        // 1, and at 60 s the reload is due.
        AccountParameters.getInstance().getPreferences().edit().putLong("lastUpdate", System.currentTimeMillis()).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(1, BackendStandIn.calls("GetContractDetails"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("the reload", () -> BackendStandIn.calls("GetContractDetails") == 2);
    }

    @Test
    public void theDrawerOpensEachSectionAndItsLastRowAsksBeforeDisconnecting() {
        MainMenuActivity menu = home();
        // The array is indexed by drawer position, parallel to sections_titles. Position 1 is null
        // because it goes through a location permission request, which is checked after the loop.
        Class<?>[] sections = {HomeFragment.class, null, AddContractFragment.class, AssistanceFragment.class,
                SponsorshipFragment.class, SettingsFragment.class, EulaFragment.class};
        String[] titles = menu.getResources().getStringArray(R.array.sections_titles);
        // Row 4 is checked for both its label and a non-null icon drawable.
        View row = ((RecyclerView) menu.findViewById(R.id.drawer_navigation_list)).getLayoutManager().findViewByPosition(4);
        assertEquals("Parrainer un ami", text(row, R.id.title));
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
        for (int position = 0; position <= 6; position++) {
            if (sections[position] == null) {
                continue;
            }
            drawer(menu, position);
            run(200);
            assertEquals(sections[position], section(menu).getClass());
            // The title bar shows each section's title upper-cased.
            assertEquals(titles[position].toUpperCase(), title(menu));
        }
        // Position 1 at first only requests fine location. The section opened last, the legal one
        // at position 6, stays shown until the grant result arrives.
        drawer(menu, 1);
        assertEquals(EulaFragment.class, section(menu).getClass());
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        assertArrayEquals(location, shadowOf(menu).getLastRequestedPermission().requestedPermissions);
        shadowOf(menu.getApplication()).grantPermissions(location);
        // The result is fed straight to the activity, with the request code the activity defines,
        // as the system would after the user answers.
        menu.onRequestPermissionsResult(MainMenuActivity.PERMISSION_ACCESS_LOCATION, location, new int[] {PackageManager.PERMISSION_GRANTED});
        run(200);
        assertEquals(GeolocationFragment.class, section(menu).getClass());
        // Position 7, one past the last section, is the disconnect row; only the dialog's OK
        // finishes the activity.
        drawer(menu, 7);
        assertEquals("Souhaitez-vous réellement vous déconnecter ?", waitForMessage());
        assertFalse(menu.isFinishing());
        tapDialogOk();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void backClosesTheDrawerThenLeavesAnInnerSectionForHomeThenAsksBeforeDisconnecting() {
        MainMenuActivity menu = home();
        tap(page(menu).findViewById(R.id.quick_launch_alerts));
        run(300);
        assertTrue(section(menu) instanceof HistoryFragment);
        // The test waits for the four history rows so that back is pressed on a loaded section.
        rows(section(menu).getView(), R.id.history_recycler_view, 4);
        openDrawer(menu);
        // With the drawer open, back only closes the drawer, and the history section stays shown.
        menu.onBackPressed();
        frames(menu);
        assertTrue(section(menu) instanceof HistoryFragment);
        // Back from an inner section returns to home without any dialog.
        menu.onBackPressed();
        waitFor("home", () -> page(menu) != null);
        assertNull(shownDialog());
        menu.onBackPressed();
        assertEquals("Souhaitez-vous réellement vous déconnecter ?", waitForMessage());
        // Cancelling the disconnect question keeps the menu open.
        tap(shownDialog().findViewById(R.id.btn_cancel));
        assertFalse(menu.isFinishing());
    }

    @Test
    public void anInterventionLessThanTenMinutesOldTakesTheLoginToTheAlarmHistoryPathInsteadOfHome() throws Exception {
        // MARTIN69's intrusion is 3 minutes old: its contract's alarm history opens on the row that answers it
        MainMenuActivity menu = loginAs("MARTIN69", 502, "135790").get();
        // The login lands on HistoryFragment instead of home, and its history request names the
        // intervention's contract.
        View screen = waitForSection(menu, HistoryFragment.class).getView();
        assertEquals("Intrusion détectée", titles(screen, R.id.history_recycler_view, 2).get(0));
        // The first row's action block is visible, so the intervention can be answered from the
        // list.
        assertTrue(row(screen, R.id.history_recycler_view, 0).findViewById(R.id.layout_actions).isShown());
        assertEquals("30020001", BackendStandIn.lastRequest("GetAlertHistory").getString("contract"));
        assertNull(shownDialog());
        drawer(menu, 0);
        waitFor("home", () -> page(menu) != null);
        assertEquals(View.VISIBLE, page(menu).findViewById(R.id.watch_center_btn).getVisibility());
        assertEquals(View.VISIBLE, page(menu).findViewById(R.id.alarm_ongoing_txt).getVisibility());
        // Telephony is declared present before the tap, and the dial intent must carry the number
        // kept in resources.
        shadowOf(menu.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        tap(page(menu).findViewById(R.id.watch_center_btn));
        Intent dial = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(menu.getString(R.string.dialog_contact_number_tel_act), dial.getDataString());
    }

    @Test
    public void backGoesUpTheCameraSectionsOneLevelAtATime() {
        MainMenuActivity menu = home();
        // The contract, camera and peripheral are set directly, so the camera sections can be
        // entered by index without tapping through lists.
        menu.setCurrentContract(AccountParameters.getInstance().getContracts().getContract("30010005"));
        menu.setCurrentCameraSerial("CAM0004");
        menu.setCurrentCameraPeripheralSerial("PER0001");
        // Each pair is the section index opened, then the sections_titles index whose title back
        // must show. Index 16 goes back to 15, 15 and 14 both go back to 13, and 13 goes back to
        // index 0.
        int[][] steps = {{12, 11}, {16, 15}, {15, 13}, {14, 13}, {13, 0}};
        for (int[] step : steps) {
            menu.onNavigationItemSelected(step[0]);
            run(300);
            menu.onBackPressed();
            run(300);
            // The message names the starting index, so a failing step can be identified.
            assertEquals(step[0] + " back", menu.getResources().getStringArray(R.array.sections_titles)[step[1]].toUpperCase(), title(menu));
            // the live list's replies are let in before it is left (VideoLiveListFragment's record-state listener
            // does not check that it is still shown)
            waitFor("the live list", () -> BackendStandIn.calls("GetRecordState") > 0
                    && BackendStandIn.calls("GetLiveSession") == BackendStandIn.calls("GetRecordState"));
        }
    }

    @Test
    public void backOnHomeReachedThroughTheDrawerFromTheArchivesAsksBeforeDisconnecting() {
        MainMenuActivity menu = openAtelier(R.id.quick_launch_videos);
        // Three cameras are listed; the first one's archive button opens the archive list, which
        // must show two rows before the drawer is used.
        RecyclerView cameras = rows(waitForSection(menu, VideoLiveListFragment.class).getView(), R.id.camera_list_view, 3);
        tap(row(cameras, 0).findViewById(R.id.archive_btn));
        rows(waitForSection(menu, VideoArchivesListFragment.class).getView(), R.id.camera_list_view, 2);
        // Home reached through the drawer must act as the root: back on it asks to disconnect
        // instead of returning to the archives.
        drawer(menu, 0);
        waitFor("home", () -> page(menu) != null);
        frames(menu);
        menu.onBackPressed();
        assertEquals("Souhaitez-vous réellement vous déconnecter ?", waitForMessage());
    }

    @Test
    public void aTouchAfterTheIdleTimeoutClosesTheMenu() {
        MainMenuActivity menu = home();
        long t = SystemClock.uptimeMillis();
        // A touch right after login keeps the session.
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(menu.isFinishing());
        // Moving lastCnx 16 minutes into the past puts the next touch beyond the idle timeout, and
        // that touch closes the menu.
        AccountParameters.getInstance().getPreferences().edit()
                .putLong("lastCnx", System.currentTimeMillis() - 16 * 60000).commit();
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void withNoContractsLoadedEverySectionShowsTheNoContractMessage() {
        // The login's contract load is made to fail, so the menu is left with no contracts once
        // back dismisses the timeout dialog.
        BackendStandIn.failNext("Contract", "GetContractDetails", -1);
        MainMenuActivity menu = loginToMainMenu().get();
        assertEquals(menu.getString(R.string.dialog_request_timeout), waitForMessage());
        shownDialog().onBackPressed();
        // The home, add-contract and sponsorship positions each refuse with the no-contract
        // message, and no section stays attached.
        for (int position : new int[] {0, 2, 4}) {
            drawer(menu, position);
            assertEquals(menu.getString(R.string.dialog_error_contract), waitForMessage());
            shownDialog().dismiss();
            assertNull(section(menu));
        }
    }
}
