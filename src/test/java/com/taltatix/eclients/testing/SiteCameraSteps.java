package com.taltatix.eclients.testing;

import static com.taltatix.eclients.testing.AppDriver.*;

import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.host.BackendStandIn;

/** The camera sections as a user reaches them: login, the home page of the video-only site, its shortcuts. */
public final class SiteCameraSteps {

    /** The video-only contract "Atelier" of the backend stand-in: cameras CAM0001 (master, PTZ), CAM0002 (C6T, Wi-Fi), CAM0003 (offline). */
    public static final String ATELIER = "30010005";

    private SiteCameraSteps() { }

    /** Logs in, pages the home to the Atelier site and taps one of its shortcuts (quick_launch_videos or quick_launch_configure_camera_layout). */
    public static MainMenuActivity openAtelier(int shortcut) {
        MainMenuActivity activity = atelierHome();
        tapOnAtelierPage(activity, shortcut);
        return activity;
    }

    /** Logs in and pages the home to the Atelier site. */
    public static MainMenuActivity atelierHome() {
        MainMenuActivity activity = loginToMainMenu().get();
        pageOf(activity, ATELIER);
        return activity;
    }

    /** Taps a view of the Atelier home page. */
    public static void tapOnAtelierPage(MainMenuActivity activity, int id) {
        tap(pageOf(activity, ATELIER).findViewById(id));
        run(100);
    }

    /** Waits until the backend stand-in has had that many calls of the function. */
    public static void waitForCalls(String function, int count) {
        waitFor(count + " x " + function, () -> BackendStandIn.calls(function) >= count);
        run(200);
    }
}
