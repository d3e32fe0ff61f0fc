/*
 * Reads two arrays from the response result. "peripherals" is wrapped into cached Peripheral
 * objects, and from "cameraPeripherals" only the "peripheral" string of each entry is collected.
 */
package com.taltatix.eclients.model.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeripheralResponse extends BaseResponse {

    private ArrayList<Peripheral> peripherals;

    public PeripheralResponse() {
        super();
        peripherals = null;
    }

    /**
     * Follows the same build-once pattern as the other list responses: the first call fills and
     * caches the list, and later calls return it. A missing key or a null array yields an empty
     * list, and a JSONException stops the loop and keeps the entries read so far.
     */
    public ArrayList<Peripheral> peripherals() {
        if (peripherals != null) {
            return peripherals;
        }
        BaseResponse tmpResponse = new BaseResponse();
        tmpResponse.setJsonObject(getResultAsObject());

        try {
            peripherals = new ArrayList<Peripheral>();
            if (tmpResponse.hasEntry("peripherals")) {
                JSONArray peripheralsArray = tmpResponse.getArray("peripherals");
                if (peripheralsArray == null) {
                    return peripherals;
                }
                for (int i = 0; i < peripheralsArray.length(); i++) {
                    JSONObject peripheral = peripheralsArray.getJSONObject(i);
                    Peripheral tmp = new Peripheral();
                    tmp.setJsonObject(peripheral);
                    peripherals.add(tmp);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return peripherals;
    }

    /**
     * Get only cameras who client is authorized to watch
     */
    public ArrayList<String> authorizedCameraPeripherals() {
        // Rebuilt on every call, unlike peripherals(). An entry with no "peripheral" key makes
        // getString throw, which ends the loop and returns the strings gathered before it.
        BaseResponse tmpResponse = new BaseResponse();
        tmpResponse.setJsonObject(getResultAsObject());
        ArrayList<String> devices = new ArrayList<>();
        try {
            if (tmpResponse.hasEntry("cameraPeripherals")) {
                JSONArray peripheralsArray = tmpResponse.getArray("cameraPeripherals");
                if (peripheralsArray == null) {
                    return devices;
                }
                for (int i = 0; i < peripheralsArray.length(); i++) {
                    JSONObject cameraPeripheral = peripheralsArray.getJSONObject(i);
                    // Takes the raw value as stored, without the three-character trim that
                    // Peripheral.serial() applies.
                    String peripheralSerial = cameraPeripheral.getString("peripheral");
                    devices.add(peripheralSerial);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return devices;
    }
}
