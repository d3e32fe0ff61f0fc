/*
 * Drives an alert's picture slideshow from start to finish: login, the alert history of contract
 * 30010001, a tap on a row's picture, then the IrImageActivity that this tap starts. The started
 * intent's extras feed the screen, and its GetSensorsPictures request must carry the same trigger
 * date. The pager that request fills is then checked against elapsed time, and it moves only while
 * the control button is in its playing state.
 */
package com.taltatix.eclients;

import static com.taltatix.eclients.testing.AppDriver.*;
import static com.taltatix.eclients.testing.HistorySteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.taltatix.eclients.activities.IrImageActivity;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.adapter.InfinitePagerAdapter;
import com.taltatix.eclients.adapter.InfiniteViewPager;
import com.taltatix.eclients.host.BackendStandIn;
import com.taltatix.eclients.testing.AppRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The IR pictures of an alert, from its history row: fetched by trigger date, a page every 5 s, pause and play. */
@RunWith(RobolectricTestRunner.class)
public class IrImageTest {

    @Rule
    public final AppRule rule = new AppRule();

    @Test
    public void theSlideshowOfAnAlertsPictures() throws Exception {
        MainMenuActivity menu = loginToMainMenu().get();
        View history = openHistory(menu, "30010001", R.id.quick_launch_alerts).getView();
        // Four rows must be listed before row 3 can be tapped.
        titles(history, R.id.history_recycler_view, 4);
        // the set of six days ago: two pictures
        tap(row(history, R.id.history_recycler_view, 3).findViewById(R.id.iv_picture));
        // The intent is peeked rather than taken, so it stays queued while the activity it names
        // is awaited on the next line.
        Intent start = shadowOf(menu).peekNextStartedActivity();
        IrImageActivity screen = waitForStart(IrImageActivity.class).get();
        String trigger = start.getStringExtra("declenchement");
        // The trigger date travels as text in day/month/year hour:minute:second form, and the
        // request below must echo it unchanged.
        assertTrue(trigger.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("30010001", start.getStringExtra("codeContract"));
        assertEquals("Maison, 69002 Lyon", text(screen.findViewById(android.R.id.content), R.id.tv_contract_name));

        InfiniteViewPager pager = screen.findViewById(R.id.pager);
        waitFor("the pictures", () -> pager.getAdapter() != null);
        JSONObject asked = BackendStandIn.lastRequest("GetSensorsPictures");
        assertEquals(trigger, asked.getString("triggerDate"));
        assertEquals(0, asked.getInt("firstMode"));
        assertEquals(2, ((InfinitePagerAdapter) pager.getAdapter()).getRealCount());
        // Timeline from the pictures' load, with a 5 s period: at 3 s page 0 shows, at 6 s page 1
        // (it moved at 5 s), and at 11 s page 0 shows again, because the move at 10 s wraps past
        // the last of the two pictures.
        run(3000);
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertTrue(((ImageView) pager.getChildAt(i).findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);
        }
        assertEquals(0, pager.getRealCurrentItem());
        run(3000);
        assertEquals(1, pager.getRealCurrentItem());
        // from the last picture on to the first
        run(5000);
        assertEquals(0, pager.getRealCurrentItem());

        ImageButton control = screen.findViewById(R.id.btn_control);
        // Pausing swaps the button to its play icon and holds page 0 through 6 s, more than one
        // period. Tapping again resumes, and page 1 follows within the next 6 s.
        tap(control);
        assertEquals(R.drawable.ic_image_control_play, shadowOf(control.getDrawable()).getCreatedFromResId());
        run(6000);
        assertEquals(0, pager.getRealCurrentItem());
        tap(control);
        assertEquals(R.drawable.ic_image_control_pause, shadowOf(control.getDrawable()).getCreatedFromResId());
        run(6000);
        assertEquals(1, pager.getRealCurrentItem());
        tap(control);
    }
}
