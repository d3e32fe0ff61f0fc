/*
 * Sends contract-related commands to the server, such as accepting interventions, setting site
 * coordinates, labels, pictures and options, and reading contract details and alert history. Each
 * method copies its inputs into a HashMap and builds a Request with CLASS_CONTRACT and one command
 * name. Some methods also pass a response object (EventsResponse, ImageResponse or
 * ContractsResponse) for the Request to fill. Then each method sets the listener and executes the
 * request, and results arrive asynchronously through the RequestListener. Most calls send the
 * device id from AccountParameters, while getContractDetails identifies the caller by web account
 * id instead.
 */
package com.taltatix.eclients.helpers.api;

import android.app.Activity;
import android.location.Location;
import android.util.Base64;

import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.parser.ContractsResponse;
import com.taltatix.eclients.model.parser.EventsResponse;
import com.taltatix.eclients.model.parser.ImageResponse;
import com.taltatix.eclients.model.parser.Request;
import com.taltatix.eclients.model.parser.Request.RequestListener;

import java.util.HashMap;

public class ContractApi {
    public static final String CLASS_CONTRACT = "Contract";
    // Command name
    public static final String COMMAND_ACCEPTINTERVENTION = "AcceptIntervention";
    public static final String COMMAND_SETSITECOORDINATES = "SetSiteCoordinates";
    public static final String COMMAND_SETSITELABEL = "SetSiteLabel";
    public static final String COMMAND_SETSITEPICTURE = "SetSitePicture";
    public static final String COMMAND_GETSITEPICTURE = "GetSitePicture";
    public static final String COMMAND_SETOPTION = "SetOption";
    public static final String COMMAND_GETCONTRACTDETAILS = "GetContractDetails";
    public static final String COMMAND_GETALERTHISTORY = "GetAlertHistory";

    public void acceptIntervention(boolean accept, String contract, AccountParameters parameters, Activity activity, RequestListener listener) {

        HashMap<String, Object> args = new HashMap<>();
        args.put("contract", contract);
        args.put("deviceId", parameters.getDeviceId());
        // The boolean is sent as an integer, 1 for true and 0 for false.
        args.put("accept", (accept) ? 1 : 0);

        Request request = new Request(CLASS_CONTRACT, COMMAND_ACCEPTINTERVENTION, args, activity);
        request.setListener(listener);

        request.execute(null, null, null);
    }

    public void setSiteCoordinates(String contract, Location location, AccountParameters parameters, Activity activity, RequestListener listener) {

        HashMap<String, Object> args = new HashMap<>();
        args.put("contract", contract);
        // location must be non-null, since its latitude and longitude are read directly as
        // doubles.
        args.put("latitude", location.getLatitude());
        args.put("longitude", location.getLongitude());
        args.put("deviceId", parameters.getDeviceId());

        Request request = new Request(CLASS_CONTRACT, COMMAND_SETSITECOORDINATES, args, activity, new EventsResponse());
        request.setListener(listener);

        request.execute(null, null, null);
    }

    public void setSiteLabel(String contract, String siteLabel, int idx, AccountParameters parameters, Activity activity, RequestListener listener) {

        HashMap<String, Object> args = new HashMap<>();
        args.put("contract", contract);
        args.put("siteLabel", siteLabel);
        // The idx parameter is sent under the key "order", not "idx".
        args.put("order", idx);
        args.put("deviceId", parameters.getDeviceId());

        Request request = new Request(CLASS_CONTRACT, COMMAND_SETSITELABEL, args, activity, new EventsResponse());
        request.setListener(listener);

        request.execute(null, null, null);
    }

    public void setSitePicture(byte[] byteArray, String contract, AccountParameters parameters, Activity activity, RequestListener listener) {

        HashMap<String, Object> args = new HashMap<>();
        args.put("contract", contract);
        // Android's Base64.DEFAULT flag inserts line breaks into the encoded text. The server
        // therefore receives a multi-line string for any large picture.
        args.put("picture", Base64.encodeToString(byteArray, Base64.DEFAULT));
        args.put("deviceId", parameters.getDeviceId());

        Request request = new Request(CLASS_CONTRACT, COMMAND_SETSITEPICTURE, args, activity);
        request.setListener(listener);

        request.execute(null, null, null);
    }

    /**
     * This is the only method here that returns its Request, already executed, which lets the
     * caller keep a reference to the running request.
     */
    public Request getSitePicture(String contractId, AccountParameters parameters, Activity activity, RequestListener listener) {

        HashMap<String, Object> args = new HashMap<>();
        args.put("contract", contractId);
        args.put("deviceId", parameters.getDeviceId());

        Request request = new Request(CLASS_CONTRACT, COMMAND_GETSITEPICTURE, args, activity, new ImageResponse(contractId)); //pass contract to the response
        request.setListener(listener);
        request.execute(null, null, null);
        return request;
    }

    public void setOption(String option, String contract, String isFeatureActive, AccountParameters parameters, Activity activity, RequestListener listener) {

        HashMap<String, Object> args = new HashMap<>();
        args.put("contract", contract);
        // The state is sent as the string the caller passes, with no conversion to 1/0 like
        // acceptIntervention does.
        args.put("state", isFeatureActive);
        args.put("deviceId", parameters.getDeviceId());
        args.put("optionType", option);

        Request request = new Request(CLASS_CONTRACT, COMMAND_SETOPTION, args, activity);
        request.setListener(listener);

        request.execute(null, null, null);
    }

    /**
     * Both overloads send only webAccountID and use a ContractsResponse built with null. This one
     * passes the caller's activity to the Request.
     */
    public void getContractDetails(AccountParameters parameters, Activity activity, RequestListener listener) {

        HashMap<String, Object> args = new HashMap<>();
        args.put("webAccountID", parameters.getWebAccountId());

        Request request = new Request(CLASS_CONTRACT, COMMAND_GETCONTRACTDETAILS, args, activity, new ContractsResponse(null));
        request.setListener(listener);
        request.execute(null, null, null);
    }


    /**
     * This overload passes a null activity to the Request, for callers that have no Activity at
     * hand.
     */
    public void getContractDetails(AccountParameters parameters, RequestListener listener) {

        HashMap<String, Object> args = new HashMap<>();
        args.put("webAccountID", parameters.getWebAccountId());

        Request request = new Request(CLASS_CONTRACT, COMMAND_GETCONTRACTDETAILS, args, null, new ContractsResponse(null));
        request.setListener(listener);
        request.execute(null, null, null);
    }

    public void getAlertHistory(String contract, AccountParameters parameters, Activity activity, RequestListener listener) {

        HashMap<String, Object> args = new HashMap<>();
        args.put("deviceId", parameters.getDeviceId());
        args.put("contract", contract);
        // Alert history is parsed into an EventsResponse, the same response type used by
        // setSiteCoordinates and setSiteLabel.
        Request request = new Request(CLASS_CONTRACT, COMMAND_GETALERTHISTORY, args, activity, new EventsResponse());
        request.setListener(listener);
        request.execute(null, null, null);
    }


}
