package com.taltatix.eclients.testing;

import static com.taltatix.eclients.testing.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.taltatix.eclients.R;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.fragments.HomeFragment;
import com.taltatix.eclients.fragments.HomePageFragment;
import com.taltatix.eclients.host.BackendStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The camera sections as a user reaches them: login, the home page of the video-only site, its shortcuts. */
public final class SiteCameraSteps {

    /** The video-only contract "Atelier" of the backend stand-in: cameras CAM0001 (master, PTZ), CAM0002 (C6T, Wi-Fi), CAM0003 (offline). */
    public static final String ATELIER = "30010005";

    private static ActivityController<MainMenuActivity> menu;

    private SiteCameraSteps() { }

    /** The user leaves the main menu (its activity destroyed), so replies still on their way reach no screen of the next test. */
    public static void leave() {
        if (menu != null) {
            menu.pause().stop().destroy();
            menu = null;
        }
    }

    /** Logs in, pages the home to the Atelier site and taps one of its shortcuts (quick_launch_videos or quick_launch_configure_camera_layout). */
    public static MainMenuActivity openAtelier(int shortcut) {
        MainMenuActivity activity = atelierHome();
        tapOnAtelierPage(activity, shortcut);
        return activity;
    }

    /** Logs in and pages the home to the Atelier site. */
    public static MainMenuActivity atelierHome() {
        menu = loginToMainMenu();
        MainMenuActivity activity = menu.get();
        waitFor("the home pages", () -> section(activity) instanceof HomeFragment);
        HomeFragment home = (HomeFragment) section(activity);
        while (page(home) == null || !page(home).getArguments().getString("contract").contains("\"contract\":\"" + ATELIER + "\"")) {
            tap(home.getView().findViewById(R.id.next_btn));
            run(400);
        }
        return activity;
    }

    /** Taps a view of the Atelier home page. */
    public static void tapOnAtelierPage(MainMenuActivity activity, int id) {
        waitFor("the Atelier page", () -> section(activity) instanceof HomeFragment && page((HomeFragment) section(activity)) != null
                && page((HomeFragment) section(activity)).getView() != null);
        tap(page((HomeFragment) section(activity)).getView().findViewById(id));
        run(100);
    }

    private static HomePageFragment page(HomeFragment home) {
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof HomePageFragment && f.getArguments().getInt(HomePageFragment.PROPERTY_CONTRACT_INDEX) == home.getCurrentPageIndex()) {
                return (HomePageFragment) f;
            }
        }
        return null;
    }

    /** The section shown in the main menu's content frame. */
    public static Fragment section(MainMenuActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Waits for the section of that class and returns it. */
    public static <T extends Fragment> T waitForSection(MainMenuActivity activity, Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(section(activity)) && section(activity).getView() != null);
        return type.cast(section(activity));
    }

    /** Waits until the backend stand-in has had that many calls of the function. */
    public static void waitForCalls(String function, int count) {
        waitFor(count + " x " + function, () -> BackendStandIn.calls(function) >= count);
        run(200);
    }

    /** The row view at that position of a list, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertTrue("no row " + position, holder != null);
        return holder.itemView;
    }

    /** The list of that id in a section, once it shows that many rows. */
    public static RecyclerView rows(Fragment section, int id, int count) {
        RecyclerView list = section.getView().findViewById(id);
        waitFor(count + " rows", () -> list.getAdapter().getItemCount() == count && list.isShown());
        run(100);
        return list;
    }

    /** Waits for the app's message, taps OK on it and returns its text. */
    public static String answer() {
        String message = waitForMessage();
        tapDialogOk();
        return message;
    }

    /** The text of a TextView inside a view. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The activity the app started last, checked for its class. */
    public static Intent started(Class<? extends Activity> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("nothing started", next != null);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }
}
