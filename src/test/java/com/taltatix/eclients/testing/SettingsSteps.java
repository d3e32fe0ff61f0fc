package com.taltatix.eclients.testing;

import static com.taltatix.eclients.testing.AppDriver.run;
import static com.taltatix.eclients.testing.AppDriver.tap;
import static com.taltatix.eclients.testing.AppDriver.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.taltatix.eclients.R;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.model.AccountParameters;

import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The steps of the settings and geolocation tests: the drawer, touches on lists, the section in front. */
public final class SettingsSteps {

    private SettingsSteps() { }

    /** Once the contracts are loaded, opens the drawer with the toolbar's button and taps the row of that section. */
    public static void openSection(MainMenuActivity menu, int position) {
        waitFor("the contracts", () -> AccountParameters.getInstance().getContracts() != null);
        ViewGroup toolbar = menu.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                tap(toolbar.getChildAt(i));
            }
        }
        run(500);
        RecyclerView drawer = menu.findViewById(R.id.drawer_navigation_list);
        View row = drawer.getLayoutManager().findViewByPosition(position);
        assertNotNull("drawer row " + position, row);
        touch(drawer, centre(drawer, row), MotionEvent.ACTION_DOWN, 0);
        touch(drawer, centre(drawer, row), MotionEvent.ACTION_UP, 0);
        run(500);
    }

    /** The user's answer to the system's request for the location permission the app made last. */
    public static void answerLocationRequest(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("no permission asked", request);
        if (grant) {
            assertTrue("the system grants only a permission the manifest asks for", requested(activity));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        activity.onRequestPermissionsResult(request.requestCode, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        run(200);
    }

    /** The centre of a view inside the list, in the list's coordinates. */
    public static float[] centre(RecyclerView list, View inside) {
        int[] at = new int[2];
        int[] of = new int[2];
        inside.getLocationInWindow(at);
        list.getLocationInWindow(of);
        return new float[]{at[0] - of[0] + inside.getWidth() / 2f, at[1] - of[1] + inside.getHeight() / 2f};
    }

    private static boolean requested(Activity activity) {
        try {
            String[] asked = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            return asked != null && Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A touch dispatched to the list at that point, moved down by dy pixels. */
    public static void touch(RecyclerView list, float[] point, int action, float dy) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, point[0], point[1] + dy, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Waits until a dialog of the app's own shows this message, even with a request's progress dialog opened after it. */
    public static void waitForMessageShown(String message) {
        waitFor("the message " + message, () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d.findViewById(R.id.message) != null
                && message.contentEquals(((TextView) d.findViewById(R.id.message)).getText())));
    }

    /** Lets the app's requests still running finish and answer here, so that none answers into the next test's app. */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor("the requests still running", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        run(100);
    }

    /** The section shown in the main menu's content frame. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T section(MainMenuActivity menu, Class<T> type) {
        Fragment shown = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertNotNull("no section shown", shown);
        if (!type.isInstance(shown)) {
            throw new AssertionError("shown: " + shown.getClass().getName());
        }
        return (T) shown;
    }
}
