/*
 * Opens the video-only site's camera list and waits until its rows and pictures have loaded. It
 * then checks each row's name, serial, accessories button and picture frame.
 */
package com.taltatix.eclients;

import static com.taltatix.eclients.testing.AppDriver.*;
import static com.taltatix.eclients.testing.SiteCameraSteps.*;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.fragments.CameraListFragment;
import com.taltatix.eclients.host.BackendStandIn;
import com.taltatix.eclients.testing.AppRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera list of a video-only site. */
@RunWith(RobolectricTestRunner.class)
public class CameraListFragmentTest {

    @Rule
    public final AppRule rule = new AppRule();

    @Test
    public void theSitesCamerasAreListedInTheirOrderWithTheirLastPicture() {
        MainMenuActivity menu = openAtelier(R.id.quick_launch_configure_camera_layout);
        CameraListFragment list = waitForSection(menu, CameraListFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.camera_list_view);
        // Waits for three rows and one picture fetch. run(200) then lets queued work go on, so the
        // later count of one shows the pictures are fetched once for the whole list, not once per
        // row.
        waitFor("the cameras", () -> rows.getAdapter().getItemCount() == 3 && BackendStandIn.calls("GetActivationPictures") == 1);
        run(200);
        assertEquals("Entrée", text(row(rows, 0), R.id.camera_name));
        // Only the first row shows the accessories button.
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.peripheral_btn).getVisibility());
        assertEquals("Jardin", text(row(rows, 1), R.id.camera_name));
        assertEquals(View.GONE, row(rows, 1).findViewById(R.id.peripheral_btn).getVisibility());
        assertEquals("Garage", text(row(rows, 2), R.id.camera_name));
        assertEquals("N° de série : CAM0003", text(row(rows, 2), R.id.serial_number));
        assertEquals(1, BackendStandIn.calls("GetActivationPictures"));
        // Jardin shows its preview frame, while Garage shows the empty-picture frame instead.
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.preview_frame).getVisibility());
        assertEquals(View.VISIBLE, row(rows, 2).findViewById(R.id.empty_picture_frame).getVisibility());
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.b_camera_new).getVisibility());
    }
}
