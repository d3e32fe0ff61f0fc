/*
 * Turns the "records" array in the response result into Record wrappers, builds them once and
 * caches them.
 */
package com.taltatix.eclients.model.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordResponse extends BaseResponse {
    private ArrayList<Record> records;

    public RecordResponse() {
        super();
        records = null;
    }

    /**
     * Later calls return the cached list. A missing key or a null array gives an empty list, and a
     * JSONException partway through keeps the records read before it. Collections.sort on this
     * list uses Record.compareTo, newest first.
     */
    public ArrayList<Record> records() {
        if (records != null) {
            return records;
        }
        BaseResponse tmpResponse = new BaseResponse();
        tmpResponse.setJsonObject(getResultAsObject());

        try {
            records = new ArrayList<Record>();
            if (tmpResponse.hasEntry("records")) {
                JSONArray recordsArray = tmpResponse.getArray("records");
                if (recordsArray == null) {
                    return records;
                }
                for (int i = 0; i < recordsArray.length(); i++) {
                    JSONObject tmpRecord = recordsArray.getJSONObject(i);
                    Record tmp = new Record();
                    tmp.setJsonObject(tmpRecord);
                    records.add(tmp);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }
}
