/*
 * Builds Play Services geofences from client contracts and keeps a JSON copy of their coordinates
 * so the geofences can be rebuilt later. populateGeofenceList filters the contracts, fills the
 * caller's list through buildGeofence and stores the coordinates in AccountParameters.
 * reloadGeofence reads that stored array back and rebuilds each geofence through the same builder.
 * getGeofencingRequest wraps a list into a request, and getGeofencePendingIntent supplies the
 * PendingIntent that receives the transitions.
 */
package com.taltatix.eclients.helpers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.parser.Contract;
import com.taltatix.eclients.receivers.GeofenceTransitionsIntentService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GeofenceHelper {
    public static final String CONTRACT_KEY = "contract";
    public static final String LATITUDE_KEY = "latitude";
    public static final String LONGITUDE_KEY = "longitude";

    public static void populateGeofenceList(final ArrayList<Geofence> list, final ArrayList<Contract> clientContracts) {
        // The list is cleared first, so it ends up holding only the contracts that pass the filter
        // below. The stored JSON array is likewise replaced as a whole at the end.
        list.clear();

        JSONArray allGeofences = new JSONArray();

        // A coordinate of exactly 0 on either axis counts as unset, so a contract lying on the
        // equator or on the prime meridian is skipped.
        for (Contract clientContract : clientContracts) {
            // option AIS 2, hors mode batterie, et coordonnées renseignées
            if (clientContract.optionAIS() == 2 && !clientContract.isBatteryOnly() && !(clientContract.latitude() == 0 || clientContract.longitude() == 0)) {
                final String codeContrat = clientContract.codeContrat();
                list.add(GeofenceHelper.buildGeofence(
                    codeContrat,
                    clientContract.latitude(),
                    clientContract.longitude(),
                    AccountParameters.getInstance().getGeofenceRadius()
                ));
                // A JSONException here drops only the JSON entry, while the geofence was already
                // added above, so the list and the stored array can then differ.
                try {
                    JSONObject geofence = new JSONObject();

                    geofence.put(GeofenceHelper.CONTRACT_KEY, codeContrat);
                    geofence.put(GeofenceHelper.LATITUDE_KEY, clientContract.latitude());
                    geofence.put(GeofenceHelper.LONGITUDE_KEY, clientContract.longitude());

                    allGeofences.put(geofence);
                } catch (JSONException ignored) {}
            }
        }
        // The radius is not stored; reloadGeofence calls getGeofenceRadius again, so a radius
        // change is applied on reload.
        AccountParameters.getInstance().setGeofenceList(allGeofences);
    }

    public static Geofence buildGeofence(final String requestID,
            final double latitude, final double longitude, final int radius) {
        // The circle never expires and fires on both entry and exit, and its request ID is the
        // contract code.
        return new Geofence.Builder().setRequestId(requestID)
            .setCircularRegion(latitude, longitude, radius)
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                Geofence.GEOFENCE_TRANSITION_EXIT)
            .build();
    }

    public static GeofencingRequest getGeofencingRequest(List<Geofence> mGeofenceList) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With INITIAL_TRIGGER_ENTER, an enter transition fires at once for any geofence the
        // device is already inside when the request is added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(mGeofenceList);
        return builder.build();
    }

    /**
     * Callers pass their cached PendingIntent, or null to create one. Request code 0 with
     * FLAG_UPDATE_CURRENT makes repeated creations resolve to the same PendingIntent, with its
     * extras refreshed.
     */
    public static PendingIntent getGeofencePendingIntent(final Context context,
            final PendingIntent mGeofencePendingIntent) {
        // Reuse the PendingIntent if we already have it.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(context, GeofenceTransitionsIntentService.class);
        // We use FLAG_UPDATE_CURRENT so that we get the same pending intent back.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static ArrayList<Geofence> reloadGeofence() {
        final JSONArray geofenceList = AccountParameters.getInstance().getGeofenceList();
        final ArrayList<Geofence> geofences = new ArrayList<>();

        // The try wraps the whole loop, so one malformed entry stops the rebuild and only the
        // geofences built before it are returned. An empty stored array gives an empty list.
        try {
            for (int i = 0; i < geofenceList.length(); i++) {
                final JSONObject geofence = geofenceList.getJSONObject(i);

                geofences.add(GeofenceHelper.buildGeofence(
                    geofence.getString(GeofenceHelper.CONTRACT_KEY),
                    geofence.getDouble(GeofenceHelper.LATITUDE_KEY),
                    geofence.getDouble(GeofenceHelper.LONGITUDE_KEY),
                    AccountParameters.getInstance().getGeofenceRadius()
                ));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return geofences;
    }
}
