/*
 * Handles geofence transition broadcasts. It drops events that carry errors, have a transition
 * other than enter or exit, or report too imprecise a location. For the rest it holds the
 * broadcast open with goAsync while it fetches contract details from the server. requestDidFinish
 * matches each triggering fence's request id to a contract code and decides whether the system is
 * detected and activated. It rate-limits per contract and direction with timestamps kept in
 * preferences, then posts a notification whose Yes/No actions open ByPassActivity. The fields
 * geofences, transition, context and pendingResult carry state from onReceive into the callbacks,
 * so those callbacks rely on onReceive having set them first.
 */
package com.taltatix.eclients.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.taltatix.eclients.R;
import com.taltatix.eclients.activities.ByPassActivity;
import com.taltatix.eclients.activities.SplashScreenActivity;
import com.taltatix.eclients.helpers.FirebaseLogEvent;
import com.taltatix.eclients.helpers.NotificationHelper;
import com.taltatix.eclients.helpers.ServerError;
import com.taltatix.eclients.helpers.api.ContractApi;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.GeofenceErrorMessages;
import com.taltatix.eclients.model.NotificationTypeEnum;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.Contract;
import com.taltatix.eclients.model.parser.ContractsResponse;
import com.taltatix.eclients.model.parser.Request;

import java.util.Date;
import java.util.List;

public class GeofenceTransitionsIntentService extends BroadcastReceiver implements Request.RequestListener
{
	List<Geofence> geofences;
	int transition;
	public static final int NOTIFICATION_ID = 2;
	Context context;
	private Location location;
	private PendingResult pendingResult;
	
	@Override
	public void onReceive (Context c, Intent intent)
	{
		// Kept in a field because the request callbacks and showGeofenceNotification get no
		// context of their own.
		context = c;
		GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent (intent);
		
		if (geofencingEvent.hasError ())
		{
			// On an error event the method returns before goAsync, so the broadcast ends at once
			// and pendingResult stays unset.
			String errorMessage = GeofenceErrorMessages.getErrorString (context, geofencingEvent.getErrorCode ());
			Log.e ("GeofenceTransitionsIS", errorMessage);
			return;
		}
		// Get the transition type.
		transition = geofencingEvent.getGeofenceTransition ();
		
		// Test that the reported transition was of interest.
		if (transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_EXIT)
		{
			// Get the geofences that were triggered. A single event can trigger multiple geofences.
			geofences = geofencingEvent.getTriggeringGeofences ();
			// The location is used only for the accuracy check. getAccuracy is a radius in meters,
			// compared with the integer resource. A reading above it returns before goAsync, so no
			// server request is made.
			location = geofencingEvent.getTriggeringLocation ();
			
			// Rejection des notifications si la position est trop imprécise
			if (location.getAccuracy () > context.getResources ().getInteger (R.integer.geofence_accuracy_threshold))
				return;
			
			// Set before ContractApi is given the AccountParameters instance.
			AccountParameters.getInstance ().setApplicationContext (context);
			// This object is the listener, so the answer comes back through requestDidFinish or
			// requestDidFail, which end the broadcast kept open until then.
			pendingResult = goAsync ();
			new ContractApi ().getContractDetails (AccountParameters.getInstance (), null, this);
		} else
			// Log the error.
			Log.e ("GeofenceTransitionsIS", context.getString (R.string.geofence_transition_invalid_type, transition));
	}
	
	/**
	 * Builds one notification for one contract. Enter gives a Yes action with action
	 * "alarmDeactivate", and exit gives "alarmActivateFull". In both cases No sends the "dismiss"
	 * intent. Any other transition returns without posting or logging.
	 */
	private void showGeofenceNotification (String contractId, int transition)
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder notificationBuilder;
		NotificationTypeEnum notificationType = NotificationTypeEnum.GEOFENCE;
		
		// Tapping the notification body opens SplashScreenActivity; this intent uses request code
		// 0 and no flags.
		PendingIntent resultPendingIntent = PendingIntent.getActivity (context, 0, new Intent (context, SplashScreenActivity.class), 0);
		NotificationCompat.Action action;
		AccountParameters.getInstance ().setApplicationContext (context);
		// Each notification takes a fresh id, so earlier geofence notifications are not replaced.
		// The action intents carry it (and it makes their data unique), so ByPassActivity cancels
		// this notification once an action is tapped.
		int notificationId = AccountParameters.getInstance ().getNextNotifId ();
		Uri notificationData = Uri.fromParts ("notification", String.valueOf (notificationId), null);
		
		Intent byPassIntent = new Intent (context, ByPassActivity.class);
		// The dismiss intent is built once, before the switch, and serves as the No action in both
		// branches.
		byPassIntent.setAction ("dismiss");
		byPassIntent.putExtra ("contractId", contractId);
		byPassIntent.putExtra (ByPassActivity.NOTIFICATION_ID_EXTRA, notificationId);
		byPassIntent.setData (notificationData);
		
		String title;
		String message;
		PendingIntent activatePendingIntent;
		Intent activateIntent;
		switch (transition)
		{
			case Geofence.GEOFENCE_TRANSITION_ENTER:
				title = context.getString (R.string.geofence_transition_title_entered);
				message = context.getString (R.string.geofence_transition_entered);
				activateIntent = new Intent (context, ByPassActivity.class);
				activateIntent.setAction ("alarmDeactivate");
				activateIntent.putExtra ("contractId", contractId);
				activateIntent.putExtra (ByPassActivity.NOTIFICATION_ID_EXTRA, notificationId);
				activateIntent.setData (notificationData);
				
				notificationBuilder = NotificationHelper.getNotificationBuilder (context, notificationManager, notificationType, title, message);
				// Yes uses request code 0 and No uses 1. With FLAG_UPDATE_CURRENT, an existing
				// PendingIntent with the same action and data would get these extras.
				activatePendingIntent = PendingIntent.getActivity (context, 0, activateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notificationBuilder.addAction (R.drawable.ic_notification_action_check, context.getString (R.string.btn_common_yes), activatePendingIntent);
				// Request code 1 keeps the No PendingIntent separate from the Yes one, which uses
				// code 0.
				action = new NotificationCompat.Action (R.drawable.ic_notification_action_cancel, context.getString (R.string.btn_common_no), PendingIntent.getActivity (context, 1, byPassIntent, PendingIntent.FLAG_UPDATE_CURRENT));
				notificationBuilder.addAction (action);
				break;
			case Geofence.GEOFENCE_TRANSITION_EXIT:
				title = context.getString (R.string.geofence_transition_title_exited);
				message = context.getString (R.string.geofence_transition_exited);
				activateIntent = new Intent (context, ByPassActivity.class);
				activateIntent.setAction ("alarmActivateFull");
				activateIntent.putExtra ("contractId", contractId);
				activateIntent.putExtra (ByPassActivity.NOTIFICATION_ID_EXTRA, notificationId);
				activateIntent.setData (notificationData);
				
				notificationBuilder = NotificationHelper.getNotificationBuilder (context, notificationManager, notificationType, title, message);
				activatePendingIntent = PendingIntent.getActivity (context, 0, activateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notificationBuilder.addAction (R.drawable.ic_notification_action_check, context.getString (R.string.btn_common_yes), activatePendingIntent);
				action = new NotificationCompat.Action (R.drawable.ic_notification_action_cancel, context.getString (R.string.btn_common_no), PendingIntent.getActivity (context, 1, byPassIntent, PendingIntent.FLAG_UPDATE_CURRENT));
				notificationBuilder.addAction (action);
				break;
			// Returning here skips notify and the analytics event below.
			default:
				return;
		}
		// Auto-cancel removes the notification when its body is tapped.
		notificationBuilder.setAutoCancel (true);
		notificationBuilder.setContentIntent (resultPendingIntent);
		notificationManager.notify (notificationId, notificationBuilder.build ());
		// Logged once per posted notification, so suppressed transitions are never counted.
		FirebaseLogEvent.logEvent (context, FirebaseLogEvent.GEOFENCE_NOTIFICATION);
	}
	
	//  ////////////////
	//    CALLBACK    //
	//  ////////////////
	
	@Override
	public void requestDidFail (Exception e, String function, String response)
	{
		Log.e ("GeofenceTransitionsIS", e.toString ());
		// Ends the broadcast opened with goAsync. Without it the broadcast stays pending until the
		// system gives up on it.
		pendingResult.finish ();
	}
	
	@Override
	public void requestDidFinish (BaseResponse baseResponse, String function, String response)
	{
		if (baseResponse.isSuccess ())
		{
			// Taken once, so every fence stamped in this response gets the same time.
			Long currentTime = new Date ().getTime ();
			SharedPreferences pref = AccountParameters.getInstance ().getPreferences ();
			// il peut y avoir plusieurs géofences
			for (Geofence g : geofences)
			{ // On parcourt les géofences sur lesquelles l'utilisateur se déplace (entrée ou sortie)
				String codeContrat = g.getRequestId ();
				// On vérifie si le système est activé ou non
				Boolean isSystemDetected;
				Boolean isSystemActivated = false;
				isSystemDetected = false;
				// The contract list is rebuilt from the response for each triggering fence.
				List<Contract> contracts = new ContractsResponse (baseResponse.getResultAsObject ()).contracts ();
				// On parcourt les contrats
				for (Contract c : contracts)
				{
					// A later contract with the same code overwrites the flags, so the last match
					// wins. A match with etatSystem 2 counts as detected but not activated, and
					// would let an exit notify. A match that is neither 2 nor activated breaks the
					// scan and keeps whatever flags earlier matches set.
					if (c.codeContrat ().equals (codeContrat))
					{
						if (c.etatSystem () == 2)
						{
							isSystemDetected = true;
							isSystemActivated = false;
						} else if (c.systemActivated ())
						{
							isSystemDetected = true;
							isSystemActivated = true;
						} else
							break;
					}
				}
				// A fence without a detected system is skipped; the later ones are still checked.
				if (isSystemDetected == false)
					continue;
				Long lastNotifTimestamp;
				if (transition == Geofence.GEOFENCE_TRANSITION_ENTER)
					lastNotifTimestamp = AccountParameters.getGeofenceLastEnterNotificationTime (pref, codeContrat);
				else
					lastNotifTimestamp = AccountParameters.getGeofenceLastExitNotificationTime (pref, codeContrat);
				// getTime is in milliseconds, so the delay resource is read as milliseconds. If it
				// held 600000, an enter 300000 ms after the last enter notification would be
				// skipped. The inner test lets enter notify only when the system is activated, and
				// exit only when it is not. The other pairings post nothing.
				if (((new Date ()).getTime () - lastNotifTimestamp) >= context.getResources ().getInteger (R.integer.geofence_notification_timer_delay))
					if ((transition == Geofence.GEOFENCE_TRANSITION_ENTER && isSystemActivated == true) || (transition == Geofence.GEOFENCE_TRANSITION_EXIT && isSystemActivated == false))
					{
						// The timestamp is saved only after a notification is posted, so skipped
						// events do not restart the delay for that contract and direction.
						showGeofenceNotification (codeContrat, transition);
						if (transition == Geofence.GEOFENCE_TRANSITION_ENTER)
							AccountParameters.setGeofenceLastEnterNotificationTime (pref, codeContrat, currentTime);
						else
							AccountParameters.setGeofenceLastExitNotificationTime (pref, codeContrat, currentTime);
					}
			}
		} else
			Log.e ("GeofenceTransitionsIS", ServerError.getErrorMessage (context, function, response, baseResponse.getErrorCode ()));
		// Reached for both success and error responses, so the broadcast is always finished once
		// the answer comes back.
		pendingResult.finish ();
	}
}
