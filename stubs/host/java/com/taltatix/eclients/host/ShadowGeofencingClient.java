package com.taltatix.eclients.host;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for Google Play services' geofencing, part of a device and absent on Robolectric: it keeps the
 * fences the app registers, with the PendingIntent of each, removes them as asked, and sends a transition the way
 * Play services do (the extras GeofencingEvent.fromIntent reads) to the PendingIntent of the fence, or the error
 * they send when location is turned off. Set for every test in robolectric.properties.
 */
@Implements(GeofencingClient.class)
public class ShadowGeofencingClient {

    private static final Map<String, Geofence> FENCES = new LinkedHashMap<>();
    private static final Map<String, PendingIntent> INTENTS = new LinkedHashMap<>();

    public static synchronized void reset() {
        FENCES.clear();
        INTENTS.clear();
    }

    /** The fences registered now, by request id. */
    public static synchronized Map<String, Geofence> registered() {
        return new LinkedHashMap<>(FENCES);
    }

    /** A transition (Geofence.GEOFENCE_TRANSITION_ENTER or _EXIT) of a registered fence at a location. */
    public static void trigger(Context context, String requestId, int transition, Location location)
            throws PendingIntent.CanceledException {
        trigger(context, transition, location, requestId);
    }

    /**
     * One transition of several registered fences at once: Play services put the fences crossed together in one
     * event, sent to their PendingIntent (the fences must share it).
     */
    public static void trigger(Context context, int transition, Location location, String... requestIds)
            throws PendingIntent.CanceledException {
        ArrayList<byte[]> fences = new ArrayList<>();
        PendingIntent target = null;
        synchronized (ShadowGeofencingClient.class) {
            for (String requestId : requestIds) {
                Geofence fence = FENCES.get(requestId);
                if (fence == null || (target != null && !target.equals(INTENTS.get(requestId)))) {
                    throw new IllegalArgumentException("no fence " + requestId + " with the PendingIntent of the others");
                }
                target = INTENTS.get(requestId);
                fences.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) fence));
            }
        }
        target.send(context, 0, new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", location));
    }

    /**
     * Location turned off on the device: Play services drop every fence and tell each PendingIntent with the error
     * GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE (the app registers them again when a provider is back on).
     */
    public static void locationTurnedOff(Context context) throws PendingIntent.CanceledException {
        LinkedHashSet<PendingIntent> targets;
        synchronized (ShadowGeofencingClient.class) {
            targets = new LinkedHashSet<>(INTENTS.values());
            FENCES.clear();
            INTENTS.clear();
        }
        for (PendingIntent target : targets) {
            target.send(context, 0, new Intent().putExtra("gms_error_code", GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
        }
    }

    @Implementation
    protected Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        synchronized (ShadowGeofencingClient.class) {
            for (Geofence fence : request.getGeofences()) {
                FENCES.put(fence.getRequestId(), fence);
                INTENTS.put(fence.getRequestId(), pendingIntent);
            }
        }
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeGeofences(PendingIntent pendingIntent) {
        synchronized (ShadowGeofencingClient.class) {
            INTENTS.entrySet().removeIf(e -> {
                boolean same = e.getValue().equals(pendingIntent);
                if (same) {
                    FENCES.remove(e.getKey());
                }
                return same;
            });
        }
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeGeofences(java.util.List<String> requestIds) {
        synchronized (ShadowGeofencingClient.class) {
            for (String id : requestIds) {
                FENCES.remove(id);
                INTENTS.remove(id);
            }
        }
        return Tasks.forResult(null);
    }
}
