package com.taltatix.eclients;

import static com.taltatix.eclients.testing.AppDriver.*;
import static com.taltatix.eclients.testing.SiteCameraSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.fragments.VideoArchivesListFragment;
import com.taltatix.eclients.fragments.VideoLiveListFragment;
import com.taltatix.eclients.host.BackendStandIn;
import com.taltatix.eclients.testing.AppRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recordings of one camera, reached from the live list. */
@RunWith(RobolectricTestRunner.class)
public class VideoArchivesTest {

    @Rule
    public final AppRule rule = new AppRule();

    /** A finger swipes the row from right to left across most of the list. */
    private static void swipeLeft(RecyclerView list, View row) {
        long start = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() * 0.9f;
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 16, MotionEvent.ACTION_MOVE, x - i * list.getWidth() * 0.08f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 176, MotionEvent.ACTION_UP, x - list.getWidth() * 0.8f, y, 0));
    }

    @Test
    public void aCamerasRecordsShowNewestFirstATapPlaysOneAndASwipeDeletesOne() throws Exception {
        MainMenuActivity menu = openAtelier(R.id.quick_launch_videos);
        RecyclerView cameras = rows(waitForSection(menu, VideoLiveListFragment.class).getView(), R.id.camera_list_view, 3);
        tap(row(cameras, 0).findViewById(R.id.archive_btn));
        RecyclerView records = rows(waitForSection(menu, VideoArchivesListFragment.class).getView(), R.id.camera_list_view, 2);
        JSONObject asked = BackendStandIn.lastRequest("GetRecords");
        assertEquals("CAM0001", asked.getString("serialCamera"));
        assertEquals("", asked.getString("startDate"));
        assertEquals("Durée : 00:01:35", text(row(records, 0), R.id.record_duration));
        assertTrue(text(row(records, 0), R.id.record_date).matches("Enregistrement du \\d\\d/\\d\\d à \\d\\dh\\d\\d"));
        assertEquals("Durée : 00:00:42", text(row(records, 1), R.id.record_duration));
        tap(row(records, 1));
        Intent play = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertTrue(play.getDataString().endsWith("/media/records/5001.mp4"));
        swipeLeft(records, row(records, 0));
        waitForCalls("DeleteRecord", 1);
        assertEquals("5002", BackendStandIn.lastRequest("DeleteRecord").getString("recordId"));
        waitFor("one record left", () -> records.getAdapter().getItemCount() == 1);
        assertEquals("Durée : 00:00:42", text(row(records, 0), R.id.record_duration));
    }
}
