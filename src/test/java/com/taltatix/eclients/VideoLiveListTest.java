package com.taltatix.eclients;

import static com.taltatix.eclients.testing.AppDriver.*;
import static com.taltatix.eclients.testing.SiteCameraSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytatix.VideoPlayerActivity;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.fragments.VideoLiveListFragment;
import com.taltatix.eclients.host.BackendStandIn;
import com.taltatix.eclients.testing.AppRule;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The live list of the video-only site: the cameras, play, privacy and recording. */
@RunWith(RobolectricTestRunner.class)
public class VideoLiveListTest {

    @Rule
    public final AppRule rule = new AppRule();

    private static RecyclerView cameras(MainMenuActivity menu) {
        RecyclerView list = rows(waitForSection(menu, VideoLiveListFragment.class).getView(), R.id.camera_list_view, 3);
        waitForCalls("GetLiveSession", 1);
        return list;
    }

    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void playOpensThePlayerOnTheTappedCameraThenTheOthersInOrder() {
        RecyclerView list = cameras(openAtelier(R.id.quick_launch_videos));
        assertEquals(3, BackendStandIn.calls("GetRecordState"));
        assertEquals("Entrée", text(row(list, 0), R.id.camera_name));
        assertEquals("Atelier, 69003 Lyon", text(row(list, 0), R.id.site_name));
        View offline = row(list, 2);
        assertEquals(View.GONE, shown(offline, R.id.play_btn));
        assertEquals(View.GONE, shown(offline, R.id.record_btn));
        assertEquals(View.GONE, shown(offline, R.id.intimacy_off_btn));
        assertEquals(View.VISIBLE, shown(offline, R.id.archive_btn));
        tap(row(list, 1).findViewById(R.id.play_btn));
        Intent play = started(VideoPlayerActivity.class);
        assertTrue((play.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Bundle bundle = play.getBundleExtra("bundle");
        assertEquals(Arrays.asList("CAM0002", "CAM0003", "CAM0001"), bundle.getStringArrayList("mySerialNumber"));
        assertEquals("PROD", bundle.getString("currentEnvironement"));
    }

    @Test
    public void privacyModeIsSwitchedOnAndOff() throws Exception {
        RecyclerView list = cameras(openAtelier(R.id.quick_launch_videos));
        tap(row(list, 0).findViewById(R.id.intimacy_on_btn));
        waitForCalls("SetPrivacyMode", 1);
        JSONObject sent = BackendStandIn.lastRequest("SetPrivacyMode");
        assertEquals("CAM0001", sent.getString("serial"));
        assertEquals(1, sent.getInt("privacyMode"));
        assertEquals(0, sent.getInt("allCameras"));
        assertEquals(View.GONE, shown(row(list, 0), R.id.play_btn));
        tap(row(list, 0).findViewById(R.id.intimacy_off_btn));
        waitForCalls("SetPrivacyMode", 2);
        assertEquals(0, BackendStandIn.lastRequest("SetPrivacyMode").getInt("privacyMode"));
        assertEquals(View.VISIBLE, shown(row(list, 0), R.id.play_btn));
    }

    /** Taps an alarm button of the site's home page, confirms, and opens the live list once the contracts are fresh. */
    private static RecyclerView afterAlarmButton(MainMenuActivity menu, int button, String command) {
        int refreshes = BackendStandIn.calls("GetContractDetails");
        int commands = BackendStandIn.calls(command);
        tapOnAtelierPage(menu, button);
        answer();
        waitForCalls(command, commands + 1);
        waitForCalls("GetContractDetails", refreshes + 1);
        tapOnAtelierPage(menu, R.id.quick_launch_videos);
        return cameras(menu);
    }

    @Test
    public void privacyIsHiddenForTheCamerasOfTheArmedZone() {
        MainMenuActivity menu = atelierHome();
        RecyclerView list = afterAlarmButton(menu, R.id.alarm_partial_btn, "SystemActivation");
        assertEquals(View.VISIBLE, shown(row(list, 0), R.id.intimacy_on_btn));
        assertEquals(View.GONE, shown(row(list, 1), R.id.intimacy_on_btn));
        assertEquals(View.GONE, shown(row(list, 1), R.id.intimacy_off_btn));
        menu.onBackPressed();
        afterAlarmButton(menu, R.id.alarm_partial_btn, "SystemDeactivation");
        menu.onBackPressed();
        list = afterAlarmButton(menu, R.id.alarm_btn, "SystemActivation");
        assertEquals(View.GONE, shown(row(list, 0), R.id.intimacy_on_btn));
        assertEquals(View.VISIBLE, shown(row(list, 0), R.id.play_btn));
    }

    @Test
    public void aRecordingStartedThreeMinutesAgoIsStillOnUntilTheAppsLimitAndIsStopped() throws Exception {
        // Jardin has recorded for three minutes (the stand-in's data); the app's limit is five
        RecyclerView list = cameras(openAtelier(R.id.quick_launch_videos));
        waitFor("Jardin's state", () -> shadowOf(((ImageView) row(list, 1).findViewById(R.id.record_btn_icon)).getDrawable())
                .getCreatedFromResId() == R.drawable.ic_rec_stop);
        tap(row(list, 1).findViewById(R.id.record_btn));
        waitForCalls("SetRecordState", 1);
        assertEquals(0, BackendStandIn.lastRequest("SetRecordState").getInt("state"));
        assertEquals("CAM0002", BackendStandIn.lastRequest("SetRecordState").getString("serialCamera"));
    }

    @Test
    public void recordingStartsAndStopsAfterReadingTheCamerasState() throws Exception {
        RecyclerView list = cameras(openAtelier(R.id.quick_launch_videos));
        tap(row(list, 0).findViewById(R.id.record_btn));
        waitForCalls("SetRecordState", 1);
        assertEquals("L'enregistrement a commencé.", answer());
        assertEquals(1, BackendStandIn.lastRequest("SetRecordState").getInt("state"));
        assertEquals(4, BackendStandIn.calls("GetRecordState"));
        assertTrue(text(row(list, 0), R.id.record_btn_text).matches("\\d:\\d\\d"));
        tap(row(list, 0).findViewById(R.id.record_btn));
        waitForCalls("SetRecordState", 2);
        assertEquals(0, BackendStandIn.lastRequest("SetRecordState").getInt("state"));
        assertEquals("Enregistrer", text(row(list, 0), R.id.record_btn_text));

        tap(row(list, 0).findViewById(R.id.record_btn));
        waitForCalls("SetRecordState", 3);
        answer();
        BackendStandIn.failNext("System", "SetRecordState", 20510);
        tap(row(list, 0).findViewById(R.id.record_btn));
        waitForCalls("SetRecordState", 4);
        waitForMessage();
        assertEquals("Enregistrer", text(row(list, 0), R.id.record_btn_text));
    }
}
