package com.taltatix.eclients;

import static com.taltatix.eclients.testing.AppDriver.*;
import static com.taltatix.eclients.testing.CameraSteps.*;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.fragments.CameraListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera list of a video-only site. */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest {

    @Before
    public void servers() {
        resetServers();
    }

    @Test
    public void theSitesCamerasAreListedInTheirOrder() {
        MainMenuActivity menu = openAtelier(R.id.quick_launch_configure_camera_layout);
        CameraListFragment list = waitForSection(menu, CameraListFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.camera_list_view);
        waitFor("the cameras", () -> rows.getAdapter().getItemCount() == 3);
        assertEquals("Entrée", text(row(rows, 0), R.id.camera_name));
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.peripheral_btn).getVisibility());
        assertEquals("Jardin", text(row(rows, 1), R.id.camera_name));
        assertEquals(View.GONE, row(rows, 1).findViewById(R.id.peripheral_btn).getVisibility());
        assertEquals("Garage", text(row(rows, 2), R.id.camera_name));
    }
}
