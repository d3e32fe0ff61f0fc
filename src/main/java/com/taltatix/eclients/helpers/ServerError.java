/*
 * Looks up user-facing texts in string resources whose names are built at run time, falling back
 * to a fixed message or to null when no resource matches.
 */
package com.taltatix.eclients.helpers;

import android.content.Context;
import android.content.res.Resources;

import com.taltatix.eclients.model.parser.Request;

public class ServerError {

	public static final String DEFAULT_ERROR_MESSAGE = "Une erreur est survenue. Veuillez réessayer dans quelques instants.";

	public static final String getErrorMessage(final Context context, final String intentName, final String requestName, final int errorCode) {
		// errorCode is negated: intent login, request auth and code -3 give key login_auth_3. A
		// positive code yields a minus sign, which no resource name contains, so the default
		// message is returned.
		String key = intentName + "_" + requestName + "_" + -errorCode;
		final String message = getStringByName(context, key);
		return message == null ? DEFAULT_ERROR_MESSAGE : message;
	}

	public static final String getWaitMessage(final Context context, final Request request) {
		// Returns null when no wait_ string exists for the request's function name.
		return getStringByName(context, "wait_" + request.getFunctionName());
	}

	private static final String getStringByName(Context context, String aString) { 
		Resources res = context.getResources();
		final int id = res.getIdentifier(aString, "string", context.getPackageName());
		// getIdentifier returns 0 for an unknown name, which is mapped to null here.
		return id == 0 ? null : res.getString(id);
	}

}
