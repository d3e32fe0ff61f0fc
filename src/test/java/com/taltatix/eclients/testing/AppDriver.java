package com.taltatix.eclients.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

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
import com.taltatix.eclients.host.BackendStandIn;
import com.taltatix.eclients.host.CameraServers;
import com.taltatix.eclients.model.AccountParameters;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app as a user on a device: the stand-in servers, the main looper run in real time (the app's requests
 * run on background threads), the activities the app starts, the login and the main menu, taps and touches on its
 * views, its dialogs.
 */
public final class AppDriver {

    /** An account of the backend stand-in's data (stubs/host/resources/backend-standin.json) and its device. */
    public static final String LOGIN = "DUPONT75";
    public static final String CODE = "246810";
    public static final long DEVICE_ID = 501;

    private static final long TIMEOUT_MS = 20000;

    private AppDriver() { }

    /** Starts the stand-in servers once per JVM and puts their data back to its first state. */
    public static void resetServers() {
        BackendStandIn.reset();
        CameraServers.start();
        CameraServers.reset();
    }

    /** Runs the main looper for that long, in step with real time. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            step();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Lets the requests under way end and their replies reach the app, until its main looper is idle. */
    public static void settle() {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor("the requests under way", () -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
        run(100);
    }

    /** Waits for the app to start an activity and returns its intent, taken from the queue of starts. */
    public static Intent started() {
        Intent[] next = new Intent[1];
        waitFor("an activity start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the app to start an activity, checked for its class, and returns its intent. */
    public static Intent started(Class<? extends Activity> type) {
        Intent next = started();
        assertEquals("the activity started", type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Waits for the app to start an activity of that class and starts it; fails if it starts another. */
    public static <T extends Activity> ActivityController<T> waitForStart(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup();
    }

    /** Taps a view as a user does (it must be shown and enabled). */
    public static void tap(View view) {
        assertNotNull(view);
        assertTrue("not shown: " + view, view.isShown());
        assertTrue("not enabled: " + view, view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One touch event on a view at that point of it, as the screen delivers it, then what it posts now is run. */
    public static void touch(View view, int action, float x, float y) {
        touchEvent(view, action, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One touch event on a view, and nothing run after it: a list being dragged posts a frame for every frame. */
    public static void touchEvent(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps the keypad buttons that show these digits, wherever the screen shuffled them. */
    public static void typeDigits(Activity activity, String digits) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        for (char digit : digits.toCharArray()) {
            tap(findButton(root, String.valueOf(digit)));
        }
    }

    private static Button findButton(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText()) && child.isShown()) {
                return (Button) child;
            }
            if (child instanceof ViewGroup) {
                Button found = findButton((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The string of the app's resources. */
    public static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The text of a TextView inside a view. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of a TextView of an activity. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** A row of a list, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A row of the list of that id inside a view (a RecyclerView or an AdapterView), once the list shows it. */
    public static View row(View root, int listId, int position) {
        View list = root.findViewById(listId);
        if (list instanceof RecyclerView) {
            return row((RecyclerView) list, position);
        }
        AdapterView<?> items = (AdapterView<?>) list;
        waitFor("row " + position + " of the list", () -> items.getAdapter() != null && items.getChildCount() > position);
        return items.getChildAt(position);
    }

    /** A row of the list of that id of an activity, once the list shows it. */
    public static View row(Activity activity, int listId, int position) {
        return row(activity.getWindow().getDecorView(), listId, position);
    }

    /** The list of that id inside a view, once it shows that many rows. */
    public static RecyclerView rows(View root, int listId, int count) {
        RecyclerView list = root.findViewById(listId);
        waitFor(count + " rows", () -> list.isShown() && list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        run(100);
        return list;
    }

    /** The dialog shown last, if it is still showing. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Waits for a dialog of the app's own (helpers/DialogUtil) and returns its message. */
    public static String waitForMessage() {
        waitFor("a message", () -> shownDialog() != null && shownDialog().findViewById(R.id.message) != null);
        return ((TextView) shownDialog().findViewById(R.id.message)).getText().toString();
    }

    /** The title of the app's own dialog shown last. */
    public static String dialogTitle() {
        return text(shownDialog().getWindow().getDecorView(), R.id.dialog_title);
    }

    /** Taps OK on the app's own dialog shown last. */
    public static void tapDialogOk() {
        tap(shownDialog().findViewById(R.id.btn_ok));
    }

    /** Waits for the app's message, taps OK on it and returns its text. */
    public static String answer() {
        String message = waitForMessage();
        tapDialogOk();
        return message;
    }

    /**
     * The text of the app's own message (helpers/DialogUtil) shown last among the dialogs showing, or null: a
     * progress dialog of a request that follows may show over it, where waitForMessage looks.
     */
    public static String shownMessage() {
        Dialog dialog = messageDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    /** Waits for a message of the app's own among the dialogs showing (see shownMessage) and returns its text. */
    public static String message() {
        waitFor("a message", () -> messageDialog() != null);
        return shownMessage();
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

    /** Taps "take a photo" in the app's photo dialog and answers as the camera does: a picture in the file it was given. */
    public static void takePhoto(Activity activity) throws IOException {
        tap(shownDialog().findViewById(R.id.take_photo_btn));
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/dcim/", "DCIM/"));
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(1280, 854, BufferedImage.TYPE_INT_RGB), "jpg", file);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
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

    /** A device on which this account and device id were stored by an earlier login. */
    public static void registeredDevice(String login, long deviceId) {
        AccountParameters.getInstance().setApplicationContext(RuntimeEnvironment.getApplication());
        AccountParameters.getInstance().setAccountId(login);
        AccountParameters.getInstance().setDeviceId(deviceId);
    }

    /** The login screen, with the consent banner answered (refused) if it shows. */
    public static ActivityController<PasswordActivity> openLogin() {
        ActivityController<PasswordActivity> login = Robolectric.buildActivity(PasswordActivity.class).setup();
        refuseConsentBanner();
        return login;
    }

    /** Refuses the consent banner of the login screen if it shows. */
    public static void refuseConsentBanner() {
        run(100);
        if (shownDialog() instanceof android.app.AlertDialog) {
            tap(((android.app.AlertDialog) shownDialog()).getButton(android.app.AlertDialog.BUTTON_NEGATIVE));
        }
    }

    /** The login screen of a device that has logged in before (LOGIN, DEVICE_ID), with the consent banner answered. */
    public static ActivityController<PasswordActivity> openLoginAsRegisteredDevice() {
        registeredDevice(LOGIN, DEVICE_ID);
        return openLogin();
    }

    /**
     * A device that has logged in before with that account, at the login screen: types the code on the keypad, taps
     * OK and follows the app to the main menu.
     */
    public static ActivityController<MainMenuActivity> loginAs(String login, long deviceId, String code) {
        registeredDevice(login, deviceId);
        ActivityController<PasswordActivity> screen = openLogin();
        typeDigits(screen.get(), code);
        tap(screen.get().findViewById(R.id.btn_ok));
        return waitForStart(MainMenuActivity.class);
    }

    /** The login of LOGIN on its device, to the main menu. */
    public static ActivityController<MainMenuActivity> loginToMainMenu() {
        return loginAs(LOGIN, DEVICE_ID, CODE);
    }

    /** Logs in as LOGIN and waits for the home page of the first contract. */
    public static MainMenuActivity home() {
        MainMenuActivity menu = loginToMainMenu().get();
        waitFor("the home page", () -> page(menu) != null);
        return menu;
    }

    /** Waits for the contracts of the account, loaded at the login. */
    public static void waitForContracts() {
        waitFor("the contracts", () -> AccountParameters.getInstance().getContracts() != null);
    }

    /** The section shown in the main menu's content frame. */
    public static Fragment section(MainMenuActivity menu) {
        return menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Waits for the section of that class and returns it. */
    public static <T extends Fragment> T waitForSection(MainMenuActivity menu, Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(section(menu)) && section(menu).getView() != null);
        return type.cast(section(menu));
    }

    /** The toolbar's title. */
    public static String title(MainMenuActivity menu) {
        return text(menu, R.id.toolbar_title);
    }

    /** Opens the drawer, as a swipe from the edge does. */
    public static DrawerLayout openDrawer(MainMenuActivity menu) {
        DrawerLayout layout = menu.findViewById(R.id.drawer_layout);
        layout.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        return layout;
    }

    /** Opens the drawer and taps the row at that position, as a finger does. */
    public static void drawer(MainMenuActivity menu, int position) {
        openDrawer(menu);
        run(500);
        RecyclerView list = menu.findViewById(R.id.drawer_navigation_list);
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("drawer row " + position, row);
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        run(500);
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

    /** Once home shows, goes through its pages with the previous and next buttons to the one of that contract. */
    public static View pageOf(MainMenuActivity menu, String contract) {
        waitFor("the home page", () -> page(menu) != null);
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
}
