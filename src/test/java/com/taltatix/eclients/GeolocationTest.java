/*
 * Drives the geolocation section under Robolectric. openSites logs in, sets the GPS provider on
 * the shadow LocationManager, opens drawer entry 1, grants the location request and stores the
 * section's RecyclerView, which row, text and map then read by adapter position. Tests feed fixes
 * through the shared gps shadow. They check what BackendStandIn recorded, through its call counts
 * and stored contracts. Every test calls openSites first, because menu, list and gps are only
 * assigned there.
 */
package com.taltatix.eclients;

import static com.taltatix.eclients.testing.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.fragments.GeolocationFragment;
import com.taltatix.eclients.host.BackendStandIn;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.ContractImageManager;
import com.taltatix.eclients.model.StaticMapView;
import com.taltatix.eclients.model.parser.Contract;
import com.taltatix.eclients.testing.AppRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** The geolocation section (drawer 1): sites with photo and static map, geolocation from a GPS fix, reorder. */
@RunWith(RobolectricTestRunner.class)
public class GeolocationTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own AppRule.
     */
    @Rule
    public final AppRule rule = new AppRule();

    /**
     * Set by openSites; null until it runs, like list and gps.
     */
    private MainMenuActivity menu;
    private RecyclerView list;
    private ShadowLocationManager gps;

    /** The section from the drawer, after the user grants the location permission. */
    private void openSites(boolean gpsOn) {
        menu = loginToMainMenu().get();
        // The shadow of the activity's own LocationManager controls both the provider state and
        // the locations the app receives later through simulateLocation.
        gps = shadowOf((LocationManager) menu.getSystemService(Context.LOCATION_SERVICE));
        // Set before the section opens, so the provider state is already in place when the
        // geolocation button is tapped; the GPS-off test passes false.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        waitForContracts();
        drawer(menu, 1);
        answerLocationRequest(menu, true);
        list = waitForSection(menu, GeolocationFragment.class).getView().findViewById(R.id.recyclerView);
        // findViewByPosition returns null for a position with no attached view, so rows must be
        // laid out before row() is used.
        run(300);
    }

    private View row(int position) {
        // Null when the position has no attached view, which makes the calling assertion fail with
        // a NullPointerException.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private StaticMapView map(int position) {
        return row(position).findViewById(R.id.map_web);
    }

    private void waitForMap(int position) {
        // The map counts as loaded once its drawable is a BitmapDrawable. The bitmap must then
        // match the view's width and height, so the static map is drawn at the view's own size.
        waitFor("the map of row " + position, () -> map(position).getDrawable() instanceof BitmapDrawable);
        StaticMapView map = map(position);
        assertTrue(map.isShown());
        assertEquals(map.getWidth(), ((BitmapDrawable) map.getDrawable()).getBitmap().getWidth());
        assertEquals(map.getHeight(), ((BitmapDrawable) map.getDrawable()).getBitmap().getHeight());
    }

    /** The centre of a view inside the list, in the list's coordinates. */
    private static float[] centre(RecyclerView list, View inside) {
        int[] at = new int[2];
        int[] of = new int[2];
        // Both positions are window coordinates, so subtracting the list's origin gives
        // coordinates relative to the list. For example, a 48x48 handle at (40, 250) in a list at
        // (0, 200) has its centre at (64, 74).
        inside.getLocationInWindow(at);
        list.getLocationInWindow(of);
        return new float[]{at[0] - of[0] + inside.getWidth() / 2f, at[1] - of[1] + inside.getHeight() / 2f};
    }

    private static Location fix(float accuracy) {
        // The position is the same for every fix and only the accuracy varies. Location accuracy
        // is in metres, so fix(25) and fix(4) differ only in precision.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(43.61);
        location.setLongitude(3.877);
        location.setAccuracy(accuracy);
        // Stamps the fix with the current time.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void aSiteIsGeolocatedFromAnAccurateFixAndItsMapShown() throws Exception {
        openSites(true);
        assertEquals("Maison", text(0, R.id.name_txt));
        assertEquals("Contrat n°30010001", text(0, R.id.contract_txt));
        waitForMap(0);
        assertEquals("Résidence secondaire", text(1, R.id.name_txt));
        // The second site starts with its map invisible.
        assertEquals(View.INVISIBLE, map(1).getVisibility());

        tap(row(1).findViewById(R.id.geoloc_btn));
        waitForMessage();
        tapDialogOk();
        // After the message is confirmed, a ProgressDialog is shown while a fix is awaited.
        assertTrue(shownDialog() instanceof android.app.ProgressDialog);
        // A fix accurate to 25 m brings no SetSiteCoordinates call within run(500); one accurate
        // to 4 m brings exactly one. The accuracy threshold therefore lies between 4 and 25 m.
        gps.simulateLocation(fix(25));
        run(500);
        assertEquals(0, BackendStandIn.calls("SetSiteCoordinates"));
        gps.simulateLocation(fix(4));
        waitFor("the coordinates on the server", () -> BackendStandIn.calls("SetSiteCoordinates") == 1);
        // 30010002 is the contract behind row 1; the stored site must hold the latitude and
        // longitude of fix(4).
        JSONObject site = BackendStandIn.contract("30010002");
        assertEquals(43.61, site.getDouble("latitude"), 1e-6);
        assertEquals(3.877, site.getDouble("longitude"), 1e-6);
        // Once the coordinates are stored, row 1 shows a map sized like its view.
        waitForMap(1);
    }

    @Test
    public void aSiteKeepsTheFixThatWasSentWhenANewerOneArrivesMeanwhile() throws Exception {
        openSites(true);
        // This fix arrives before the tap.
        gps.simulateLocation(fix(4));
        tap(row(1).findViewById(R.id.geoloc_btn));
        waitForMessage();
        tapDialogOk();
        // A second fix, at another latitude, comes after the confirmation. The server must still
        // receive 43.61, and the local contract must keep it after a further run(500).
        Location later = fix(4);
        later.setLatitude(48.85);
        gps.simulateLocation(later);
        waitFor("the coordinates on the server", () -> BackendStandIn.calls("SetSiteCoordinates") == 1);
        assertEquals(43.61, BackendStandIn.contract("30010002").getDouble("latitude"), 1e-6);
        run(500);
        Contract site = AccountParameters.getInstance().getContracts().contracts().get(1);
        assertEquals("30010002", site.codeContrat());
        assertEquals(43.61, site.latitude(), 1e-6);
    }

    @Test
    public void aPhotoTakenForASiteIsShownOnItsRowOnceTheServerHasIt() throws Exception {
        // Both permissions are granted before the section opens, so the photo button can go
        // straight to the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openSites(true);
        // Baseline for GetContractDetails calls, used to show that the photo appears without
        // reloading the contracts.
        int loads = BackendStandIn.calls("GetContractDetails");
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.site_img).getVisibility());
        tap(row(1).findViewById(R.id.photo_btn));
        takePhoto(menu);
        waitFor("the photo sent", () -> BackendStandIn.calls("SetSitePicture") == 1
                && ContractImageManager.getInstance().imageForContract("30010002") != null);
        assertTrue(BackendStandIn.contract("30010002").has("sitePicture"));
        Bitmap sent = ContractImageManager.getInstance().imageForContract("30010002");
        // The row must show the very Bitmap instance the image manager holds (==, not equals).
        waitFor("the photo on its row", () -> row(1).findViewById(R.id.site_img).isShown()
                && ((BitmapDrawable) ((ImageView) row(1).findViewById(R.id.site_img)).getDrawable()).getBitmap() == sent);
        assertEquals(loads, BackendStandIn.calls("GetContractDetails"));
    }

    @Test
    public void withTheGpsOffTheLocationSettingsAreOffered() {
        openSites(false);
        tap(row(1).findViewById(R.id.geoloc_btn));
        assertTrue(waitForMessage().startsWith("Avant de procéder à la géolocalisation de votre site"));
        tapDialogOk();
        // With GPS off, confirming the message opens the system location settings and no
        // coordinates are sent.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());
        assertEquals(0, BackendStandIn.calls("SetSiteCoordinates"));
    }

    @Test
    public void draggingASiteByItsHandleSendsEveryOrderThenRefreshes() throws Exception {
        openSites(true);
        int loads = BackendStandIn.calls("GetContractDetails");
        // The handle's centre is taken in list coordinates because the touch events below are
        // dispatched to the list.
        float[] handle = centre(list, row(0).findViewById(R.id.edit_order_btn));
        float rowHeight = row(0).getHeight();
        touchEvent(list, MotionEvent.ACTION_DOWN, handle[0], handle[1]);
        // Three moves of 0.4 row heights each, then release at 1.2 row heights. With a 100 px row:
        // +40, +80, +120, which takes the first row past the second.
        for (int step = 1; step <= 3; step++) {
            touchEvent(list, MotionEvent.ACTION_MOVE, handle[0], handle[1] + rowHeight * 0.4f * step);
        }
        touchEvent(list, MotionEvent.ACTION_UP, handle[0], handle[1] + rowHeight * 1.2f);
        String updated = "Le libellé et/ou l'ordre d'affichage de votre(vos) contrat(s) sont à jour.";
        waitFor("the message " + updated, () -> updated.equals(shownMessage()));
        // One SetSiteLabel call per site, all five. Each stored order is then checked; only the
        // first two contracts swap places.
        assertEquals(5, BackendStandIn.calls("SetSiteLabel"));
        String[] order = {"30010002", "30010001", "30010003", "30010004", "30010005"};
        for (int i = 0; i < order.length; i++) {
            assertEquals(i + 1, BackendStandIn.contract(order[i]).getInt("order"));
        }
        // After the success message the contracts are loaded again, and the moved site now comes
        // first.
        waitFor("the refresh", () -> BackendStandIn.calls("GetContractDetails") > loads);
        assertEquals("Résidence secondaire", text(0, R.id.name_txt));
    }
}
