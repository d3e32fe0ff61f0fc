/*
 * Builds the POST request for the authentication server. The URL is the auth server URL string
 * resource followed by the function name. The params map becomes a form-encoded body, sent with a
 * JSON Accept header.
 */
package com.taltatix.eclients.model.parser;

import android.app.Activity;

import com.taltatix.eclients.R;
import com.taltatix.eclients.application.Application;

import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class AuthRequest extends Request {


    public AuthRequest(String namespace, String functionName, HashMap<String, Object> params, Activity activity) {
        super(namespace, functionName, params, activity);
        // par defaut, la requete n'est pas cryptee
        setEncrypted(false);
    }

    @Override
    protected String buildUrl(String namespace, String functionName) {
        return Application.getInstance().getString(R.string.auth_server_url) + functionName;
    }

    @Override
    protected okhttp3.Request buildHttpRequest() {
        return new okhttp3.Request.Builder()
                .url(url)
                .post(buildRequestBody(params))
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();
    }


    @Override
    protected RequestBody buildRequestBody(HashMap<String, Object> params) {
        if(params == null)
            return null;

        FormBody.Builder builder = new FormBody.Builder();

        for (String key: params.keySet()) {
            builder.addEncoded(key, (String) params.get(key));
        }

        return builder.build();
    }



}
