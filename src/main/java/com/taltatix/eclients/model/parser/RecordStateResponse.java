/*
 * Wraps a JSON object given directly, skipping setJsonObject when it is null, and reports the
 * record state as true only when recordState is 1.
 */
package com.taltatix.eclients.model.parser;

import org.json.JSONObject;

public class RecordStateResponse extends BaseResponse {

    public RecordStateResponse(JSONObject response) {
        if (response != null) {
            setJsonObject(response);
        }
    }

    public boolean getRecordState() {
        return getInt("recordState") == 1;
    }

}
