/*
 * Turns each FCM data message into a local notification. The payload map supplies the type, title
 * and message, plus an optional action type, contract code and picture URL. A
 * "confirmer_intervention" message with a non-empty contract gets confirm and cancel actions that
 * open ByPassActivity. A picture URL is downloaded synchronously through Picasso for a big-picture
 * style; any other case, or a failed download, falls back to big text. Token refresh handling is
 * inherited from MyInstanceIDListenerService.
 */
package com.taltatix.eclients.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.taltatix.eclients.R;
import com.taltatix.eclients.activities.ByPassActivity;
import com.taltatix.eclients.activities.SplashScreenActivity;
import com.taltatix.eclients.helpers.FirebaseLogEvent;
import com.taltatix.eclients.helpers.NotificationHelper;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.NotificationTypeEnum;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Map;

public class MyFcmListenerService extends MyInstanceIDListenerService
{
	/**
	 * Fetched again for every message in showNotification.
	 */
	private NotificationManager notificationManager;
	
	@Override
	public void onMessageReceived (RemoteMessage fcmMessage)
	{
		Map<String, String> data = fcmMessage.getData ();
		
		// The whole payload is logged at info level.
		Log.i ("PushNotificationPayload", data.toString ());
		
		showNotification (data);
	}
	
	private void showNotification (Map data)
	{
		notificationManager = (NotificationManager) getSystemService (Context.NOTIFICATION_SERVICE);
		// Tapping the notification body opens SplashScreenActivity.
		PendingIntent resultPendingIntent = PendingIntent.getActivity (this, 0, new Intent (this, SplashScreenActivity.class), 0);
		// The raw Map forces casts on every value read; the "notification_type" value picks the
		// channel and appearance through NotificationHelper.
		NotificationTypeEnum notificationType = NotificationTypeEnum.getNotificationType ((String) data.get ("notification_type"));
		NotificationCompat.Builder notificationBuilder = NotificationHelper.getNotificationBuilder (this, notificationManager, notificationType, (String) data.get ("title"), (String) data.get ("message"));
		
		// A missing key gives null here, which later skips the action buttons.
		String actionType = data.containsKey ("action_type") ? (String) data.get ("action_type") : null;
		String codeContrat = data.containsKey ("contract") ? (String) data.get ("contract") : null;
		
		AccountParameters.getInstance ().setApplicationContext (getApplicationContext ());
		// A fresh id per message keeps earlier push notifications visible. The action intents
		// carry it, so ByPassActivity cancels this notification once it is answered.
		int notificationId = AccountParameters.getInstance ().getNextNotifId ();
		
		// All four checks must pass: both keys present, an exact and case-sensitive action match,
		// and a non-empty contract code. Otherwise the notification has no actions.
		if (actionType != null && codeContrat != null && actionType.equals ("confirmer_intervention") && codeContrat.length () > 0)
		{
			// Confirm Intervention
			Intent dismissIntent = new Intent (this, ByPassActivity.class);
			dismissIntent.setAction ("confirmIntervention");
			// This boolean extra is all that tells confirm from cancel, since both intents use the
			// "confirmIntervention" action.
			dismissIntent.putExtra ("confirm_intervention", true);
			dismissIntent.putExtra ("contractId", codeContrat);
			dismissIntent.putExtra (ByPassActivity.NOTIFICATION_ID_EXTRA, notificationId);
			// Both action intents share the same component and action and differ only in extras.
			// The request codes 0 and 1 keep them as two PendingIntents, or FLAG_UPDATE_CURRENT
			// would give both the later extras; the notification id in the data keeps another
			// notification from taking them over.
			dismissIntent.setData (Uri.fromParts ("notification", String.valueOf (notificationId), null));
			PendingIntent dismissPendingIntent = PendingIntent.getActivity (this, 0, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// The button labels come from string resources: confirm here, cancel for the second
			// action.
			notificationBuilder.addAction (R.drawable.ic_notification_action_check, getBaseContext ().getString (R.string.btn_common_confirm), dismissPendingIntent);
			
			// Cancel Intervention
			Intent cancelIntent = new Intent (this, ByPassActivity.class);
			cancelIntent.setAction ("confirmIntervention");
			cancelIntent.putExtra ("confirm_intervention", false);
			cancelIntent.putExtra ("contractId", codeContrat);
			cancelIntent.putExtra (ByPassActivity.NOTIFICATION_ID_EXTRA, notificationId);
			cancelIntent.setData (Uri.fromParts ("notification", String.valueOf (notificationId), null));
			PendingIntent cancelPendingIntent = PendingIntent.getActivity (this, 1, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			notificationBuilder.addAction (R.drawable.ic_notification_action_cancel, getBaseContext ().getString (R.string.btn_common_cancel), cancelPendingIntent);
		}
		
		try
		{
			// Si une image est présente ...
			if (data.containsKey ("picture") && !((String) data.get ("picture")).isEmpty ())
			{
				NotificationCompat.BigPictureStyle picStyle = new NotificationCompat.BigPictureStyle ();
				// Picasso's get() loads the bitmap on the calling thread and blocks until it
				// finishes. A failed download throws IOException, and a call from the main thread
				// throws IllegalStateException; both are caught below.
				picStyle.bigPicture (Picasso.with (getApplicationContext ()).load ((String) data.get ("picture")).get ());
				picStyle.setSummaryText ((String) data.get ("message"));
				notificationBuilder.setStyle (picStyle);
			} else
				notificationBuilder.setStyle (new NotificationCompat.BigTextStyle ().bigText ((String) data.get ("message")));
		} catch (IOException | IllegalStateException e)
		{
			// The fallback shows only the message text, so a failed picture still posts the
			// notification.
			notificationBuilder.setStyle (new NotificationCompat.BigTextStyle ().bigText ((String) data.get ("message")));
		}
		notificationBuilder.setContentIntent (resultPendingIntent);
		
		// Posted under the fresh id, so it stacks beside earlier push notifications instead of
		// replacing them.
		notificationManager.notify (notificationId, notificationBuilder.build ());
		
		// Logged only after notify, once per received message.
		FirebaseLogEvent.logEvent (getApplicationContext (), FirebaseLogEvent.RECEIVE_PUSH);
	}
}
