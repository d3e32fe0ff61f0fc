/*
 * Runs one API call as an AsyncTask. The constructor builds the URL from a class and function
 * name, and onPreExecute shows the activity's dialog. doInBackground sends a PUT whose JSON body
 * is optionally encrypted and Base64-encoded, and onPostExecute dismisses the dialog and calls the
 * listener. The result is parsed into the BaseResponse passed in, or a fresh one, and any failure
 * is kept in the error field for onPostExecute to report. The listener, encryption flag and delay
 * are read only when the task runs, so set them before execute(); the weakly held activity must be
 * a BaseActivity.
 */
package com.taltatix.eclients.model.parser;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Base64;

import com.instabug.library.logging.InstabugNetworkLog;
import com.taltatix.eclients.R;
import com.taltatix.eclients.application.Application;
import com.taltatix.eclients.helpers.Crypto;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.helpers.ServerError;
import com.taltatix.eclients.helpers.Utilities;
import com.taltatix.eclients.interfaces.BaseActivity;
import com.taltatix.eclients.model.AccountParameters;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Request extends AsyncTask<Void, Void, Void> {
    public static final String OAUTH_TOKEN_HEADER = "Authorization";
    public static final String TRANSACTION_ID_HEADER = "X-Gravitee-Transaction-Id";

    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain; charset=utf-8");

    /**
     * In membershipUrl(), $1 takes the contract code and $2 the device id.
     */
    public static final String MEMBERSHIP_URL = "mobile/parrainage.php?codecontrat=$1&deviceidp24=$2";
    public static final String MEMBERSHIP_URL_DEFAULT = "mobile/contact.php";

    protected String url;
    private String className;
    protected String functionName;
    protected HashMap<String, Object> params;
    /**
     * Controls both directions: the request body is encrypted, and a 200 response decrypted, only
     * while this is true.
     */
    public boolean encrypted_data = true;
    private String response = null;
    private Exception error = null;
    /**
     * Held weakly so a running task does not keep the activity alive. It is null when no activity
     * was given or after activityDestroyed().
     */
    private WeakReference<Activity> activityRef;
    /**
     * Filled in place by doInBackground, so the caller's jsonClass object receives the parsed
     * response.
     */
    private BaseResponse response_instance;
    private RequestListener listener;
    private long delayMillis=0;

    public Request(String className, String functionName, HashMap<String, Object> params, Activity activity, BaseResponse jsonClass) {
        this.className = className;
        this.functionName = functionName;
        this.params = params;

        this.url = buildUrl(className, functionName);

        if (activity != null) {
            this.activityRef = new WeakReference<Activity>(activity);
        }
        if (jsonClass != null) {
            this.response_instance = jsonClass;
        } else {
            this.response_instance = new BaseResponse();
        }
    }

    public void setDelay(long delayMillis){
        this.delayMillis=delayMillis;
    }

    public void setEncrypted(boolean value) {
        this.encrypted_data = value;
    }

    public String getClassName() {
        return className;
    }

    public String getFunctionName() {
        return functionName;
    }

    public static String membershipUrl(String codecontrat) {
        String tmpUrl;
        if (codecontrat == null) {
            tmpUrl = MEMBERSHIP_URL_DEFAULT;
        } else {
            // $2 is replaced before $1 so that a contract code containing "$2" is not itself
            // rewritten. For example, code "ABC" and device id 42 give
            // parrainage.php?codecontrat=ABC&deviceidp24=42, appended after the web domain.
            tmpUrl = MEMBERSHIP_URL.replace("$2", Long.toString(AccountParameters.getInstance().getDeviceId()));
            tmpUrl = tmpUrl.replace("$1", codecontrat);
        }
        return ((Application) Application.getInstance()).getString(R.string.web_domain_server_url) + tmpUrl;
    }

    public Request(String className, String functionName, HashMap<String, Object> params, Activity activity) {
        this(className, functionName, params, activity, null);
    }

    protected String buildUrl(String className, String functionName) {
        // The path segment is decoded from a Base64 value held by Application. The URL is the API
        // domain, then this segment, then /className/functionName.
        String prefix = new String(android.util.Base64.decode(((Application) Application.getInstance()).getNativeKey1(),
                android.util.Base64.DEFAULT));
        return ((Application) Application.getInstance()).getString(R.string.api_domain_server_url) + prefix + "/" + className + "/" + functionName;
    }

    /**
     * A null map yields no body. OkHttp rejects a PUT without a body with
     * IllegalArgumentException, which doInBackground catches and reports as the error.
     */
    protected RequestBody buildRequestBody(HashMap<String, Object> params) {
        if (params == null) {
            return null;
        }
        JSONObject postData = new JSONObject();

        Set<String> keys = params.keySet();
        for (String key : keys) {
            try {
                // A value that JSONObject refuses, such as a non-finite double, is logged and left
                // out, while the other keys are still sent.
                postData.put(key, params.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // If encryption or encoding throws, the code falls through and sends the unencrypted JSON
        // body with the JSON media type.
        if (encrypted_data) {
            try {
                byte[] encrypted = Crypto.transform(true,
                        postData.toString().getBytes(StandardCharsets.UTF_8));
                String encrypted_request = new String(Base64.encode(encrypted, Base64.DEFAULT), StandardCharsets.UTF_8);
                return RequestBody.create(MEDIA_TYPE_PLAIN, encrypted_request);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return RequestBody.create(MEDIA_TYPE_JSON, postData.toString());
    }

    /**
     * After this call, no dialog is shown or dismissed. onPostExecute still notifies the listener,
     * because its early return only stops delivery when a held activity has been collected.
     */
    public void activityDestroyed() {
        this.activityRef = null;
    }

    /**
     * Called on the UI thread from onPostExecute. The class and function names let one listener
     * tell several requests apart.
     */
    public interface RequestListener {
        void requestDidFinish(BaseResponse response, String className, String functionName);

        void requestDidFail(Exception e, String className, String functionName);
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (activityRef != null && activityRef.get() != null && !DialogUtil.isActivityFinished(activityRef.get())) {
            ((BaseActivity) activityRef.get()).showDialog();
        }
    }

    @Override
    protected Void doInBackground(Void... param) {


        // The offline check runs only when an activity is attached. It records a SocketException
        // and skips the call, so the listener receives requestDidFail.
        if (activityRef != null && activityRef.get() != null && !Utilities.isOnline(activityRef.get())) {
            this.error = new SocketException();
            return null;
        }

        try {

            // Sleeps on the background thread before sending. An interrupt is logged and the
            // request still goes out.
            if(this.delayMillis>0){
                try {
                    Thread.sleep(this.delayMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Create HttpClient
            OkHttpClient httpClient;
            // Picks read and write timeouts by function: the WiFi and video-event calls get the
            // long value, the activation calls get their own, and all others get the default.
            // Values are in seconds.
            switch (functionName) {
                case "GetListWIFI":
                case "SetWIFI":
                case "GetVideoEvents":
                    httpClient = createHttpClient(((Application) Application.getInstance()).getResources().getInteger(R.integer.long_socket_timeout));
                    break;
                case "SystemActivation":
                case "SystemDeactivation":
                    httpClient = createHttpClient(((Application) Application.getInstance()).getResources().getInteger(R.integer.act_socket_timeout));
                    break;
                default:
                    httpClient = createHttpClient(((Application) Application.getInstance()).getResources().getInteger(R.integer.socket_timeout));
                    break;
            }

            okhttp3.Request httpPut = buildHttpRequest();

            // Execute HTTP request
            Response response = httpClient.newCall(httpPut).execute();

            this.response = response.body().string();
            //Instabug report
            InstabugNetworkLog log = new InstabugNetworkLog();
            // The logged request body is the parameter map before any encryption.
            String request_body = this.params.toString();
            log.log(url,httpPut.method(),request_body,this.response,response.code());

            // On a 401 with a live activity, a dialog whose button finishes the activity is posted
            // to the UI thread, and the listener is cleared so nothing is notified. With no live
            // activity, the timeout message becomes the error. In both cases the response is not
            // parsed.
            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {

                if (activityRef != null && activityRef.get() != null && !DialogUtil.isActivityFinished(activityRef.get())) {
                    activityRef.get().runOnUiThread(() -> showTimeoutDialog());
                    listener = null;
                    return null;
                }
                this.error = new Exception(((Application) Application.getInstance()).getString(R.string.dialog_request_timeout));

            } else {
                // Only a 200 reply is decrypted; replies with other codes are parsed as received.
                // A failed decryption leaves the raw body to be parsed.
                if (encrypted_data && response.code() == HttpURLConnection.HTTP_OK) {
                    try {
                        byte[] response_bytes = android.util.Base64.decode(this.response, android.util.Base64.DEFAULT);
                        byte[] decrypted = Crypto.transform(false, response_bytes);
                        this.response = new String(decrypted, StandardCharsets.UTF_8);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                this.response_instance.setJsonResponse(this.response);

            }
        } catch (IOException | JSONException | NullPointerException | IllegalArgumentException e) {
            e.printStackTrace();
            this.error = e;
        }
        return null;
    }

    private void showTimeoutDialog() {
        DialogUtil.showMessage(activityRef.get(), null, ((Application) Application.getInstance()).getString(R.string.dialog_request_timeout), (dialog, which) -> finishActivity(dialog, which));
    }

    private void finishActivity(DialogInterface dialog, int which) {
        activityRef.get().finish();
    }

    @Override
    protected void onPostExecute(Void param) {
        super.onPostExecute(param);

        // An activity was attached but has since been collected, so return without notifying
        // anyone.
        if (activityRef != null && activityRef.get() == null) {
            return;
        }
        if (activityRef != null && activityRef.get() != null && !DialogUtil.isActivityFinished(activityRef.get())) {
            ((BaseActivity) activityRef.get()).dismissDialog(false);
        }
        if (listener != null) {
            if (error != null) {
                listener.requestDidFail(error, className, functionName);
            } else {
                // With a live activity and a successful response, ServerError may supply a
                // message; the listener is then told only after the user presses the dialog's
                // button. Failed responses, and runs without an activity, notify at once.
                if (activityRef != null && activityRef.get() != null &&
                        response_instance.isSuccess()) {
                    String dialogMsg = ServerError.getWaitMessage(activityRef.get(), this);
                    if (dialogMsg != null) {
                        DialogUtil.showMessage(activityRef.get(), null, dialogMsg, (dialog, which) -> notifyFinished(dialog, which));
                    } else {
                        listener.requestDidFinish(response_instance, className, functionName);
                    }
                }
                else {
                    listener.requestDidFinish(response_instance, className, functionName);
                }
            }
        }
    }

    private void notifyFinished(DialogInterface dialog, int which) {
        listener.requestDidFinish(response_instance, className, functionName);
    }

    protected okhttp3.Request buildHttpRequest() {
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder().
                url(url).put(buildRequestBody(params));

        // These five functions are sent without the Authorization and transaction id headers. All
        // others get "<tokenType> <token>", for example "Bearer " followed by the token.
        switch (functionName) {
            case "CreateWebAccount":
            case "RetrieveLogin":
            case "UnlockAccount":
            case "setPushReceipt":
            case "GetDeviceCurrentAlarms":
                break;
            default:
                requestBuilder.addHeader(OAUTH_TOKEN_HEADER,
                        String.format("%s %s", AccountParameters.getInstance().getTokenType(),
                        AccountParameters.getInstance().getOauthToken()));
                requestBuilder.addHeader(TRANSACTION_ID_HEADER,
                        AccountParameters.getInstance().getTransactionId());
                break;
        }
        return requestBuilder.build();
    }

    protected OkHttpClient createHttpClient(Integer SOCKET_OPERATION_TIMEOUT) {
        // Uses the platform's default certificate and hostname verification
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The connect timeout comes from the connection_timeout resource, while read and write use
        // the argument. Both are in seconds.
        builder.connectTimeout(((Application) Application.getInstance()).getResources().getInteger(R.integer.connection_timeout), TimeUnit.SECONDS);
        builder.writeTimeout(SOCKET_OPERATION_TIMEOUT, TimeUnit.SECONDS);
        builder.readTimeout(SOCKET_OPERATION_TIMEOUT, TimeUnit.SECONDS);

        return builder.build();
    }
}
