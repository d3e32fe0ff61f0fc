/*
 * Builds the server calls for account login, device lookup, web-account creation, login retrieval
 * and unlocking, and the OAuth token fetch. Each method packs its arguments into a HashMap, wraps
 * them in a Request (or an AuthRequest for the token) and executes it, so results reach the caller
 * later through the RequestListener. connectionAccount and firstConnectionAccount read the token
 * state held in the shared AccountParameters. When that token is missing or expired, they first
 * fetch one, write the token fields back into the same AccountParameters, and only then send the
 * ConnectionAccount command.
 */
package com.taltatix.eclients.helpers.api;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.taltatix.eclients.R;
import com.taltatix.eclients.application.Application;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.parser.AuthRequest;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.JWTUtils;
import com.taltatix.eclients.model.parser.Request;
import com.taltatix.eclients.model.parser.Request.RequestListener;

import java.util.HashMap;

import org.json.JSONException;

public class AuthenticationApi {

    // Class name
    public static final String CLASS_AUTHENTIFICATION = "Authentication";
    // Command name
    public static final String COMMAND_CONNECTIONACCOUNT = "ConnectionAccount";
    public static final String COMMAND_GETDEVICEACCOUNT = "GetDeviceAccount";
    public static final String COMMAND_CREATEWEBACCOUNT = "CreateWebAccount";
    public static final String COMMAND_RETRIEVELOGIN = "RetrieveLogin";
    public static final String COMMAND_UNLOCKACCOUNT = "UnlockAccount";
    /**
     * Unlike the other commands, this one is a path rather than a command word, and getAccessToken
     * sends it through AuthRequest instead of Request.
     */
    public static final String COMMAND_GET_ACCESS_TOKEN = "customers/oauth/token";

    /**
     * The password grant is why getAccessToken sends the user's own username and password next to
     * the client fields.
     */
    public static final String GRANT_TYPE = "password";
    public static final String CLIENT_ID = "APPLICATION_MOBILE_P24";
    /**
     * These four keys are read from the token response in fetchTokenAndConnect.
     * TRANSACTION_ID_PARAM is read from the decoded access token, not from the response itself.
     */
    public static final String ACCESS_TOKEN_PARAM = "access_token";
    public static final String TOKEN_TYPE_PARAM = "token_type";
    public static final String TRANSACTION_ID_PARAM = "transactionId";
    public static final String TOKEN_EXP = "expires_in";


    /**
     * Sends the device id stored in parameters. The current token is reused only while it exists
     * and is not expired; otherwise a token fetch runs first and the connection request is chained
     * after it.
     */
    public void connectionAccount(final String email, final String password, final AccountParameters parameters, final Activity activity,
                                  RequestListener listener) {

        if (!parameters.hasOauthToken() || parameters.isTokenExpired()) {
            fetchTokenAndConnect(parameters.getDeviceId(), email, password, parameters, activity, listener);
        } else {
            sendConnectionRequest(parameters.getDeviceId(), email, password, parameters, activity, listener);
        }
    }

    /**
     * Same flow as connectionAccount, but it always sends 0L as the device id instead of the
     * stored one.
     */
    public void firstConnectionAccount(final String email, final String password, final AccountParameters parameters, final Activity activity,
                                       RequestListener listener) {

        if (!parameters.hasOauthToken() || parameters.isTokenExpired()) {
            fetchTokenAndConnect(0L, email, password, parameters, activity, listener);
        } else {
            sendConnectionRequest(0L, email, password, parameters, activity, listener);
        }
    }


    /**
     * Chains two requests. The ConnectionAccount request starts only inside the success callback
     * of the token request, so a failed token fetch never reaches the server login.
     */
    private void fetchTokenAndConnect(final Long deviceId, final String email, final String password, final AccountParameters parameters, final Activity activity,
                                      final RequestListener listener) {

        getAccessToken(email, password, activity, new RequestListener() {
            @Override
            public void requestDidFinish(BaseResponse responseObject, String commandName, String className) {
                try {
                    // The token fields are stored on parameters before the connection request is
                    // sent, so later calls to connectionAccount can see them in their token
                    // checks.
                    parameters.setOauthToken(responseObject.getString(ACCESS_TOKEN_PARAM));
                    parameters.setTokenType(responseObject.getString(TOKEN_TYPE_PARAM));
                    // The transaction id is not a separate response field. It comes from decoding
                    // the access token with JWTUtils and reading transactionId from the result.
                    parameters.setTransactionId(JWTUtils.decoded(responseObject.getString(ACCESS_TOKEN_PARAM)).getString(TRANSACTION_ID_PARAM));
                    parameters.setTokenExpiration(responseObject.getString(TOKEN_EXP));
                    // Because this call sits inside the try, a NullPointerException thrown while
                    // building the connection request is also turned into the token format error
                    // below.
                    sendConnectionRequest(deviceId, email, password, parameters, activity, listener);

                } catch (NullPointerException | JSONException e) {
                    // The log tag is built from the class and command names, for example
                    // "Authentication-customers/oauth/token".
                    Log.e(String.format("%s-%s", CLASS_AUTHENTIFICATION, COMMAND_GET_ACCESS_TOKEN), activity.getString(R.string.oauth_token_format_error));
                    // The caller gets a new JSONException carrying the localized format-error
                    // message rather than the original exception. commandName and className are
                    // those of the token request.
                    listener.requestDidFail(new JSONException(activity.getString(R.string.oauth_token_format_error)), commandName, className);
                }
            }

            @Override
            public void requestDidFail(Exception e, String commandName, String className) {
                // Token-request failures are passed on unchanged, and no connection request is
                // sent.
                listener.requestDidFail(e, commandName, className);
            }

        });
    }

    /**
     * deviceId is a boxed Long and goes into the map as given, for example 0L when called from
     * firstConnectionAccount. The device and application fields are read from parameters at call
     * time.
     */
    private void sendConnectionRequest(Long deviceId, String email, String password, AccountParameters parameters, Activity activity, RequestListener listener) {

        HashMap<String, Object> args = new HashMap<>();
        args.put("loginAccount", email);

        args.put("passwordAccount", password);

        args.put("deviceId", deviceId);
        args.put("deviceBrand", parameters.getDeviceBrand());
        args.put("deviceLabel", parameters.getDeviceName());
        args.put("deviceType", parameters.getDeviceType());
        args.put("deviceOs", parameters.getOsType());
        args.put("deviceOsVersion", parameters.getSystemVersion());
        args.put("applicationLabel", parameters.getApplicationLabel());
        args.put("applicationVersion", parameters.getApplicationVersion());

        Request request = new Request(CLASS_AUTHENTIFICATION, COMMAND_CONNECTIONACCOUNT, args, activity);
        request.setListener(listener);

        // Execution is started here, and the outcome comes back only through the listener set
        // above. This method itself returns nothing.
        request.execute(null, null, null);

    }

    /**
     * Sends the stored device id together with the given login. delayProgressDialog is passed
     * through to the request unchanged.
     */
    public void getDeviceAccount(String login, AccountParameters parameters, boolean forceProgressDialog, long delayProgressDialog, Activity activity, RequestListener listener) {

        HashMap<String, Object> args = new HashMap<>();
        args.put("deviceId", parameters.getDeviceId());
        args.put("loginAccount", login);
        //If connected through webaccount do not block the screen
        if (!forceProgressDialog && parameters.getWebAccountId() != 0L)
            activity = null;
        // Setting forceProgressDialog to true keeps the activity whatever the web account id is.
        // With no web account (id 0L), the activity is also kept.
        Request request = new Request(CLASS_AUTHENTIFICATION, COMMAND_GETDEVICEACCOUNT, args, activity);
        request.setListener(listener);
        request.setDelay(delayProgressDialog);
        request.execute(null, null, null);

    }

    /**
     * No deviceId is sent here. The device label comes from the deviceLabel argument instead of
     * parameters.getDeviceName(), which sendConnectionRequest uses.
     */
    public void createWebAccount(String contract, String privateCode, String email, String deviceLabel, String password, AccountParameters parameters, Activity activity, RequestListener listener) {

        HashMap<String, Object> args = new HashMap<>();
        args.put("contract", contract);
        args.put("privateCode", privateCode);
        args.put("email", email);
        args.put("passwordAccount", password);
        args.put("deviceBrand", parameters.getDeviceBrand());
        args.put("deviceLabel", deviceLabel);
        args.put("deviceType", parameters.getDeviceType());
        args.put("deviceOs", parameters.getOsType());
        args.put("deviceOsVersion", parameters.getSystemVersion());
        args.put("applicationLabel", parameters.getApplicationLabel());
        args.put("applicationVersion", parameters.getApplicationVersion());
        Request request = new Request(CLASS_AUTHENTIFICATION, COMMAND_CREATEWEBACCOUNT, args, activity);
        request.setListener(listener);

        request.execute(null, null, null);

    }

    public void retrieveLogin(String contract, String privateCode, String email, AccountParameters parameters, Activity activity, RequestListener listener) {

        HashMap<String, Object> args = new HashMap<>();
        args.put("contract", contract);
        args.put("privateCode", privateCode);
        args.put("email", email);
        // A stored device id of -1 leaves the deviceId key out of the map entirely, rather than
        // sending -1.
        if (parameters.getDeviceId() != -1L)
            args.put("deviceId", parameters.getDeviceId());
        Request request = new Request(CLASS_AUTHENTIFICATION, COMMAND_RETRIEVELOGIN, args, activity);
        request.setListener(listener);
        request.execute(null, null, null);
    }

    public void unlockAccount(String login, String privateCode, String email, AccountParameters parameters, Activity activity, RequestListener listener) {

        HashMap<String, Object> args = new HashMap<>();
        args.put("loginAccount", login);
        args.put("privateCode", privateCode);
        args.put("email", email);
        // Same rule as in retrieveLogin: a device id of -1 leaves the key out of the map.
        if (parameters.getDeviceId() != -1L)
            args.put("deviceId", parameters.getDeviceId());
        Request request = new Request(CLASS_AUTHENTIFICATION, COMMAND_UNLOCKACCOUNT, args, activity);
        request.setListener(listener);
        request.execute(null, null, null);
    }

    /**
     * Builds the password-grant token request for the given credentials. It is called by
     * fetchTokenAndConnect, but callers may also use it directly with their own listener.
     */
    public void getAccessToken(String username, String password, Activity activity, RequestListener listener) {

        // The client_secret value is decoded from Base64 on each call, from the value Application
        // provides. The bytes become a String using the platform default charset.
        String clientSecret = new String(Base64.decode(Application.getInstance().getNativeKey4(),
                Base64.DEFAULT));

        HashMap<String, Object> args = new HashMap<>();
        args.put("grant_type", GRANT_TYPE);
        args.put("client_id", CLIENT_ID);
        args.put("client_secret", clientSecret);
        args.put("username", username);
        args.put("password", password);

        // Unlike every other call in this class, this goes through AuthRequest, so the token
        // response handling differs from that of Request.
        AuthRequest request = new AuthRequest(CLASS_AUTHENTIFICATION, COMMAND_GET_ACCESS_TOKEN, args, activity);

        request.setListener(listener);
        request.execute(null, null, null);
    }

}
