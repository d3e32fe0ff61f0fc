/*
 * Turns the "cameraPeripherals" array inside the Result object into CameraPeripheral wrappers. The
 * list is built on the first call and cached.
 */
package com.taltatix.eclients.model.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraPeripheralResponse extends BaseResponse {

    /**
     * Null means the list has not been built yet. Once built, later changes to the JSON are not
     * reflected.
     */
    private ArrayList<CameraPeripheral> cameraPeripherals = null;

    public CameraPeripheralResponse() {

    }

    /**
     * If Result is missing, the temporary wrapper holds no object, hasEntry returns false, and an
     * empty list is cached. If an element is not an object, the exception is printed and the
     * elements added before it stay in the cached list.
     */
    public ArrayList<CameraPeripheral> peripherals() {
        if(cameraPeripherals != null)
            return cameraPeripherals;

        BaseResponse response = new BaseResponse();
        response.setJsonObject(getResultAsObject());

        try {
            cameraPeripherals = new ArrayList<CameraPeripheral>();
            if (response.hasEntry("cameraPeripherals")) {
                JSONArray elements = response.getArray("cameraPeripherals");

                if(elements==null)
                    return cameraPeripherals;

                for (int i = 0; i < elements.length() ; i++) {
                    JSONObject obj = elements.getJSONObject(i);
                    CameraPeripheral p = new CameraPeripheral();
                    p.setJsonObject(obj);

                    cameraPeripherals.add(p);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cameraPeripherals;
    }
}
