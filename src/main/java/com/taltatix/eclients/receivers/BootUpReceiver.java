/*
 * Re-registers the app's geofences with Google Play services after the device boots or its
 * location providers change, as long as GPS or network location is on. onReceive filters the
 * broadcast. registerGeofences then checks geofence consent in AccountParameters, rebuilds the
 * fence list through GeofenceHelper, gets the PendingIntent and calls addGeofences. Only a
 * successful registration marks the geofences as added in AccountParameters.
 */
package com.taltatix.eclients.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.taltatix.eclients.R;
import com.taltatix.eclients.helpers.GeofenceHelper;
import com.taltatix.eclients.model.AccountParameters;

import java.util.ArrayList;

public class BootUpReceiver extends BroadcastReceiver
{
	/**
	 * Passed back into GeofenceHelper.getGeofencePendingIntent and replaced by its result, so this
	 * receiver instance reuses the intent it already has.
	 */
	private PendingIntent geofencePendingIntent;

	@Override
	public void onReceive (Context context, Intent intent)
	{
		LocationManager lm = (LocationManager) context.getSystemService (Context.LOCATION_SERVICE);
		// Either enabled provider is enough. A boot while location is off registers nothing until
		// a later providers-changed broadcast finds a provider on. Any other action is ignored.
		if (intent.getAction ().equals (Intent.ACTION_BOOT_COMPLETED) && (lm.isProviderEnabled (LocationManager.GPS_PROVIDER) || lm.isProviderEnabled (LocationManager.NETWORK_PROVIDER)))
			registerGeofences (context);
		if (intent.getAction ().equals (LocationManager.PROVIDERS_CHANGED_ACTION) && (lm.isProviderEnabled (LocationManager.GPS_PROVIDER) || lm.isProviderEnabled (LocationManager.NETWORK_PROVIDER)))
			registerGeofences (context);
	}

	private void registerGeofences (Context context)
	{
		// The context is set first because the AccountParameters calls below run on the same
		// singleton.
		AccountParameters.getInstance ().setApplicationContext (context);
		if (AccountParameters.getInstance ().acceptGeofence ())
		{
			ArrayList<Geofence> aGeofenceList = GeofenceHelper.reloadGeofence ();
			// An empty list registers nothing and leaves the geofence-added flag as it was.
			if (aGeofenceList.size () > 0)
			{
				try
				{
					geofencePendingIntent = GeofenceHelper.getGeofencePendingIntent (context, geofencePendingIntent);
					// Register Geofence.
					LocationServices.getGeofencingClient (context).addGeofences (GeofenceHelper.getGeofencingRequest (aGeofenceList), geofencePendingIntent).addOnSuccessListener (new OnSuccessListener<Void> ()
					{
						@Override
						public void onSuccess (Void aVoid)
						{
							// Only this success path sets the flag; the failure listener just
							// logs.
							AccountParameters.getInstance ().setGeofenceAdded (true);
						}
					}).addOnFailureListener (new OnFailureListener ()
					{
						@Override
						public void onFailure (@NonNull Exception e)
						{
							Log.e ("ContentValues", e.toString ());
						}
					});
				} catch (SecurityException e)
				{
					// addGeofences throws SecurityException when location permission is missing;
					// registration is skipped and only logged.
					Log.e ("ContentValues", context.getString (R.string.geofence_security_exception), e);
				}
			}
		}
	}
}
