package com.taltatix.eclients.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.service.notification.StatusBarNotification;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** What the device does around the app's parts that run without a screen: its receivers and its notifications. */
public final class DeviceSteps {

    private DeviceSteps() { }

    /**
     * A device makes a new object of a manifest receiver for each broadcast, where Robolectric keeps the one it made
     * at the start: the next broadcasts to that receiver go to a new object (the one before keeps its requests).
     */
    public static void newReceiver(Class<? extends BroadcastReceiver> type) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver.getClass() == type) {
                try {
                    wrapper.broadcastReceiver = type.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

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
