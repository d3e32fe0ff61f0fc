/*
 * Sends the AddContract command of the WebAccount class, linking a contract to the account
 * identified in AccountParameters, with the private key sent only in hashed form.
 */
package com.taltatix.eclients.helpers.api;

import android.app.Activity;

import com.taltatix.eclients.helpers.Crypto;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.parser.Request;
import com.taltatix.eclients.model.parser.Request.RequestListener;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class WebAccountApi {

	public static final String CLASS_WEBACCOUNT = "WebAccount";
	public static final String COMMAND_ADDCONTRACT = "AddContract";

	/**
	 * The checked exceptions declared here are passed on to the caller rather than caught, so no
	 * request is sent if building the hash fails.
	 */
	public void addContract (String contractId, String privatKey, AccountParameters accountParameters, Activity activity, RequestListener listener) 
	throws NoSuchAlgorithmException, UnsupportedEncodingException {
		
		HashMap <String, Object> map = new HashMap<String, Object>();

		map.put("webAccountId", accountParameters.getWebAccountId());
		map.put("contract", contractId);
		// The value returned by Crypto.hash256 for privatKey, not the key itself, is put into the
		// map as privateCode.
		map.put("privateCode", Crypto.hash256(privatKey));
		map.put("deviceId", accountParameters.getDeviceId());
		
		Request request = new Request(CLASS_WEBACCOUNT, COMMAND_ADDCONTRACT, map, activity);
		request.setListener(listener);
		request.execute(null, null, null);
	}

}
