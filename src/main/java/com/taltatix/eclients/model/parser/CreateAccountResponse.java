/*
 * Reads the integer deviceId from the top level of the given object. It is 0 when the field is
 * missing or no object was given.
 */
package com.taltatix.eclients.model.parser;

import org.json.JSONObject;

public class CreateAccountResponse extends BaseResponse{

    public CreateAccountResponse(JSONObject jsonObject) {
        if(jsonObject != null)
            setJsonObject(jsonObject);
    }

    public int getDeviceId() {
        return getInt("deviceId");
    }
}
