package com.taltatix.eclients.model.parser;

import android.util.Base64;
import android.util.Log;

import com.taltatix.eclients.R;
import com.taltatix.eclients.application.Application;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the claims of a JWT into JSON.
 */
public class JWTUtils {

    /**
     * Decodes the given JWT token and return a JSONObject
     * @param jwtEncoded The token to decode
     * @return A JSONObject representing the token if no error occured, otherwise null.
     */
    public static JSONObject decoded(String jwtEncoded) {

        try {
            // The payload is the second dot-separated part: URL-safe Base64 text decoded as UTF-8
            // JSON. A null token or a non-JSON payload is logged and gives null.
            String[] split = jwtEncoded.split("\\.");
            return new JSONObject(decodeBase64(split[1]));
        }catch(NullPointerException | ArrayIndexOutOfBoundsException | IllegalArgumentException | UnsupportedEncodingException | JSONException e) {
            Log.e("Oauth", Application.getInstance().getString(R.string.oauth_token_format_error));
        }

        return null;
    }

    private static String decodeBase64(String str) throws UnsupportedEncodingException {

        byte[] data = Base64.decode(str, Base64.URL_SAFE);
        return new String(data, "UTF-8");
    }
}
