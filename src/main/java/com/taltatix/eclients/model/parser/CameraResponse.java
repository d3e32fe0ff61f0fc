/*
 * Reads the Result object of a camera response. It gives a session id and a lazily built, cached
 * list of Camera wrappers taken from the "cameras" array.
 */
package com.taltatix.eclients.model.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraResponse extends BaseResponse {

    private ArrayList<Camera> cameras = null;

    public CameraResponse() {

    }

    /**
     * getResultAsObject is called twice. Both a missing Result and a missing sessionId return
     * null.
     */
    public String sessionId() {
        try {
            if (getResultAsObject() == null)
                return null;
            return getResultAsObject().getString("sessionId");
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A missing Result or a missing "cameras" key gives an empty list. An element that is not an
     * object stops the loop: the stack trace is printed, and the wrappers built so far stay
     * cached.
     */
    public ArrayList<Camera> cameras() {
        if(cameras != null)
            return cameras;

        BaseResponse response = new BaseResponse();
        response.setJsonObject(getResultAsObject());

        try {
            cameras = new ArrayList<Camera>();
            if (response.hasEntry("cameras")) {
                JSONArray elements = response.getArray("cameras");

                if(elements==null)
                    return cameras;

                for (int i = 0; i < elements.length() ; i++) {
                    JSONObject obj = elements.getJSONObject(i);
                    Camera c = new Camera();
                    c.setJsonObject(obj);

                    cameras.add(c);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cameras;
    }
}
