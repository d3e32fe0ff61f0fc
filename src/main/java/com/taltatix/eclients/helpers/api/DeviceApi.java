/*
 * Sends device-level commands: current alarms, the device label, push receipt registration and
 * geolocation activation. Each call builds a HashMap of arguments, wraps it in a Request under
 * CLASS_DEVICE, and executes it, so results come back through the optional RequestListener.
 * setPushReceipt first waits for the Firebase instance id token and sends its request from that
 * callback.
 */
package com.taltatix.eclients.helpers.api;

import android.app.Activity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.parser.Request;
import com.taltatix.eclients.model.parser.Request.RequestListener;

import java.util.HashMap;

public class DeviceApi {
    // Class name
    public static final String CLASS_DEVICE = "Device";
    // Command name
    public static final String COMMAND_GETDEVICECURRENTALARMS = "GetDeviceCurrentAlarms";
    public static final String COMMAND_SETDEVICELABEL = "SetDeviceLabel";
    public static final String COMMAND_SETPUSHRECEIPT = "setPushReceipt";
    public static final String COMMAND_SETACTIVATIONBYGEOLOCATION = "SetActivationByGeolocation";

    /**
     * Sends only the stored device id, and the request is executed immediately.
     */
    public void getDeviceCurrentAlarms(AccountParameters parameters, Activity activity, RequestListener listener) {

        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("deviceId", parameters.getDeviceId());

        Request alarmsReq = new Request(CLASS_DEVICE, COMMAND_GETDEVICECURRENTALARMS, args, activity);
        alarmsReq.setListener(listener);
        alarmsReq.execute(null, null, null);
    }

    /**
     * The request is sent only after Firebase returns the instance id token, so this method
     * returns before anything is sent. The success listener is scoped to the activity when there
     * is one. If that task fails, no request is made and listener is never called.
     */
    public void setPushReceipt(AccountParameters parameters, Activity activity, RequestListener listener) {
        Task<InstanceIdResult> instanceIdTask = FirebaseInstanceId.getInstance().getInstanceId();
        OnSuccessListener<InstanceIdResult> onInstanceId = new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {

                        HashMap<String, Object> args = new HashMap<String, Object>();
                        // The loginAccount value comes from parameters.getAccountId(), not from a
                        // login string passed by the caller.
                        args.put("loginAccount", parameters.getAccountId());
                        args.put("token", instanceIdResult.getToken());
                        args.put("deviceId", parameters.getDeviceId());
                        // The push-acceptance flag is read when the Firebase callback runs, not
                        // when setPushReceipt is called. A change made to parameters in between is
                        // therefore sent.
                        args.put("accept", parameters.getAcceptPush());

                        Request request = new Request(CLASS_DEVICE, COMMAND_SETPUSHRECEIPT, args, activity);
                        // With a null listener, the request is still executed but no listener is
                        // attached.
                        if (listener != null)
                            request.setListener(listener);

                        request.execute(null, null, null);
                    }
                };
        // Without an activity, the success listener is registered with no scope and stays attached
        // until the task completes.
        if (activity != null)
            instanceIdTask.addOnSuccessListener(activity, onInstanceId);
        else
            instanceIdTask.addOnSuccessListener(onInstanceId);
    }

    public void setDeviceLabel(String deviceLabel, AccountParameters parameters, Activity activity, RequestListener listener) {

        HashMap<String, Object> args = new HashMap<String, Object>();
        // Sends the account id, the stored device id and the new label, which is taken from the
        // argument rather than from parameters.
        args.put("loginAccount", parameters.getAccountId());
        args.put("deviceId", parameters.getDeviceId());
        args.put("deviceLabel", deviceLabel);

        Request request = new Request(CLASS_DEVICE, COMMAND_SETDEVICELABEL, args, activity);
        request.setListener(listener);

        request.execute(null, null, null);
    }

    public void setActivationByGeolocation(AccountParameters parameters, Boolean activate, Activity activity, RequestListener listener) {

        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("webAccountId", parameters.getWebAccountId());
        args.put("deviceId", parameters.getDeviceId());
        // activate is a boxed Boolean that is unboxed here, so a null value throws a
        // NullPointerException before any request is built.
        args.put("activate", (activate) ? 1 : 0);

        Request request = new Request(CLASS_DEVICE, COMMAND_SETACTIVATIONBYGEOLOCATION, args, activity);
        if (listener != null)
            request.setListener(listener);

        request.execute(null, null, null);
    }

}
