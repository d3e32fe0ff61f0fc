/*
 * Reads connection settings for an account as integers from the top level of the given object:
 * attempts, interventions, device id, disconnection, refresh and several timers. Each getter
 * returns 0 when its field is missing or not numeric.
 */
package com.taltatix.eclients.model.parser;

import org.json.JSONObject;

public class ConnectionAccountResponse extends BaseResponse{

    /**
     * With a null argument no object is held. getInt still returns 0 for every field because it
     * catches the NullPointerException.
     */
    public ConnectionAccountResponse(JSONObject jsonObject) {
        if(jsonObject != null)
            setJsonObject(jsonObject);
    }

    public int getAttempts() {
        return getInt("attempts");
    }

    public int getInterventions() {
        return getInt("interventions");
    }

    public int getDeviceId() {
        return getInt("deviceId");
    }

    public int getDisconnection() {
        return getInt("disconnection");
    }

    public int getRefresh() {
        return getInt("refresh");
    }

    public int getTimerRequest() {
        return getInt("timerRequest");
    }

    public int getTimerRequestLimit() {
        return getInt("timerRequestLimit");
    }

    public int getTimerWCB() {
        return getInt("timerWCB");
    }

    public int getTimerWCBLimit() {
        return getInt("timerWCBLimit");
    }

    public int getTimerGetSitePicture() {
        return getInt("timerGetSitePicture");
    }

    public int getTimerIntervention() {
        return getInt("timerIntervention");
    }
}
