package com.taltatix.eclients.testing;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.service.notification.StatusBarNotification;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.RuntimeEnvironment;

/** The notifications the app posts (push, geofence), as the status bar holds them. */
public final class NotificationSteps {

    private NotificationSteps() { }

    /** The notifications shown, oldest first (the app gives each a new, higher id). */
    public static List<Notification> notifications() {
        return Arrays.stream(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).getActiveNotifications())
                .sorted(Comparator.comparingInt(StatusBarNotification::getId))
                .map(StatusBarNotification::getNotification).collect(Collectors.toList());
    }

    /** Waits until that many notifications are shown, checks that no more follow at once, and returns them. */
    public static List<Notification> waitForNotifications(int count) {
        AppDriver.waitFor(count + " notifications", () -> notifications().size() >= count);
        AppDriver.run(200);
        assertEquals(count, notifications().size());
        return notifications();
    }
}
