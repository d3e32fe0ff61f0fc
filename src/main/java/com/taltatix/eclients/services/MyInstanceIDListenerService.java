package com.taltatix.eclients.services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.taltatix.eclients.interfaces.ApiInterface;
import com.taltatix.eclients.model.AccountParameters;

public class MyInstanceIDListenerService extends FirebaseMessagingService
{
	/**
	 * A new FCM token triggers sending the push registration again, through the application
	 * object's ApiInterface.
	 */
	@Override
	public void onNewToken (String token)
	{
		super.onNewToken (token);
		((ApiInterface) getApplicationContext ()).getDeviceApi ().setPushReceipt (AccountParameters.getInstance (), null, null);
	}
}
