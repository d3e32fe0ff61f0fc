package com.valdatix.camera.entity;

import org.json.JSONArray;
import org.json.JSONObject;
import com.valdatix.camera.requests.ResponseServer;

/**
 * Wraps one web service reply for the ResponseServer type: a response code plus the parsed body.
 * The body is held as a JSONObject or a JSONArray depending on which constructor built it. The
 * field the other constructor fills stays null, so callers must check which one is set.
 */
public class CameraInfos implements ResponseServer {
    //Parcel From Web Service

    String codeResponse;
    String message;
    JSONObject objectJson;
    JSONArray jsonArray;

    public JSONArray getJsonArray() {
        return jsonArray;
    }

    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    public CameraInfos() {
    }

    public CameraInfos(JSONObject objectJson, String codeResponse) {
        this.objectJson = objectJson;
        this.codeResponse = codeResponse;
    }

    public CameraInfos(JSONArray objectJson, String codeResponse) {
        this.codeResponse = codeResponse;
        this.jsonArray = objectJson;
    }

    public JSONObject getObjectJson() {
        return objectJson;
    }

    public void setObjectJson(JSONObject objectJson) {
        this.objectJson = objectJson;
    }

    public String getCodeResponse() {
        return codeResponse;
    }

    /**
     * Nothing in this class assigns message, so it stays null unless code elsewhere in the package
     * sets the field.
     */
    public String getMessage() {
        return message;
    }

    public void setCodeResponse(String codeResponse) {
        this.codeResponse = codeResponse;
    }

}
