package com.taltatix.eclients.testing;

import static com.taltatix.eclients.testing.AppDriver.*;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.taltatix.eclients.R;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.activities.PasswordActivity;
import com.taltatix.eclients.fragments.HomeFragment;
import com.taltatix.eclients.fragments.HomePageFragment;
import com.taltatix.eclients.model.AccountParameters;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The main menu as a user reaches it: login, the drawer, the home pages of the contracts. */
public final class MenuSteps {

    private MenuSteps() { }

    /**
     * What a new process starts with but a test's sandbox keeps from the test before: no reply of its requests
     * (they would reach this test's main looper, with that test's listeners), the home page shown first, the
     * FileProvider's roots unread (its cache holds paths under the previous test's storage). And a device's storage,
     * whose public folders (Download, ...) lie in the external storage, where Robolectric puts them elsewhere.
     */
    public static void freshProcess() throws Exception {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int wait = 0; wait < 2000 && (requests.getActiveCount() > 0 || !requests.getQueue().isEmpty()); wait++) {
            Thread.sleep(10);
        }
        Method replies = AsyncTask.class.getDeclaredMethod("getMainHandler");
        replies.setAccessible(true);
        ((Handler) replies.invoke(null)).removeCallbacksAndMessages(null);
        HomeFragment.lastPage = 0;
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /**
     * Lets the requests under way end and their replies reach the app: a reply that comes after the test would reach
     * the next test's main looper with this test's listeners, on the new test's singletons.
     */
    public static void settle() {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor("the requests under way", () -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Logs in as DUPONT75 and waits for the home page of the first contract. */
    public static MainMenuActivity home() {
        MainMenuActivity menu = loginToMainMenu().get();
        waitFor("the home page", () -> page(menu) != null);
        return menu;
    }

    /** Logs in with another account of the stand-in, from a device it registered before. */
    public static MainMenuActivity loginAs(String login, long deviceId, String code) {
        AccountParameters.getInstance().setApplicationContext(RuntimeEnvironment.getApplication());
        AccountParameters.getInstance().setAccountId(login);
        AccountParameters.getInstance().setDeviceId(deviceId);
        ActivityController<PasswordActivity> screen = openLogin();
        typeDigits(screen.get(), code);
        tap(screen.get().findViewById(R.id.btn_ok));
        return waitForStart(MainMenuActivity.class).get();
    }

    /** Refuses the consent banner of the login screen if it shows, as AppDriver.openLogin does. */
    public static void refuseConsentBanner() {
        run(100);
        if (shownDialog() instanceof android.app.AlertDialog) {
            tap(((android.app.AlertDialog) shownDialog()).getButton(android.app.AlertDialog.BUTTON_NEGATIVE));
        }
    }

    /** Opens the drawer and taps the row at that position, as a finger does. */
    public static void drawer(MainMenuActivity menu, int position) {
        openDrawer(menu);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        RecyclerView list = menu.findViewById(R.id.drawer_navigation_list);
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("drawer row " + position, row);
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the drawer, as a swipe from the edge does. */
    public static DrawerLayout openDrawer(MainMenuActivity menu) {
        DrawerLayout layout = menu.findViewById(R.id.drawer_layout);
        layout.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        return layout;
    }

    /** Lets slides and scrolls run to their end: the frames a device draws meanwhile call computeScroll. */
    public static void frames(Activity activity) {
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            computeScroll(activity.getWindow().getDecorView());
        }
    }

    private static void computeScroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                computeScroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The section shown in the content frame. */
    public static Fragment section(MainMenuActivity menu) {
        return menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The toolbar's title. */
    public static String title(MainMenuActivity menu) {
        return ((TextView) menu.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /** The view of the home page shown, or null while home is not shown. */
    public static View page(MainMenuActivity menu) {
        if (!(section(menu) instanceof HomeFragment) || section(menu).getView() == null) {
            return null;
        }
        int current = ((ViewPager) section(menu).getView().findViewById(R.id.pager)).getCurrentItem();
        for (Fragment f : section(menu).getChildFragmentManager().getFragments()) {
            if (f instanceof HomePageFragment && f.getView() != null
                    && f.getArguments().getInt(HomePageFragment.PROPERTY_CONTRACT_INDEX) == current) {
                return f.getView();
            }
        }
        return null;
    }

    /** Goes through the home pages with the previous and next buttons to the one of that contract and returns it. */
    public static View pageOf(MainMenuActivity menu, String contract) {
        ViewPager pager = section(menu).getView().findViewById(R.id.pager);
        int target = 0;
        while (!AccountParameters.getInstance().getContracts().contracts().get(target).codeContrat().equals(contract)) {
            target++;
        }
        while (pager.getCurrentItem() != target) {
            tap(section(menu).getView().findViewById(pager.getCurrentItem() < target ? R.id.next_btn : R.id.prev_btn));
            frames(menu);
        }
        waitFor("the page of " + contract, () -> page(menu) != null);
        return page(menu);
    }

    /**
     * Waits for a message of the app's own (helpers/DialogUtil) among the dialogs showing and returns its text: a
     * progress dialog of a request that follows may show over it, where AppDriver.waitForMessage looks.
     */
    public static String message() {
        waitFor("a message", () -> messageDialog() != null);
        return ((TextView) messageDialog().findViewById(R.id.message)).getText().toString();
    }

    /** Taps OK on that message. */
    public static void tapMessageOk() {
        tap(messageDialog().findViewById(R.id.btn_ok));
    }

    private static Dialog messageDialog() {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.message) != null) {
                found = dialog;
            }
        }
        return found;
    }

    /** The text of a TextView. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
