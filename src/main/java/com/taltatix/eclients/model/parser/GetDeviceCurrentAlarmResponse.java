/*
 * Reads the top-level integer alarm count. It is 0 when the field or the whole object is absent.
 */
package com.taltatix.eclients.model.parser;

import org.json.JSONObject;

public class GetDeviceCurrentAlarmResponse extends BaseResponse{

    public GetDeviceCurrentAlarmResponse(JSONObject jsonObject) {
        if(jsonObject != null)
            setJsonObject(jsonObject);
    }

    public int getDeviceAlarms() {
        return getInt("alarms");
    }
}
