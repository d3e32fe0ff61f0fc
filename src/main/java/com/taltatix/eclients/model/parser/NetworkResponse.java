/*
 * Turns the "networks" array inside the response result into Network wrappers, builds them once
 * and caches them, and picks out the one marked connected.
 */
package com.taltatix.eclients.model.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkResponse extends BaseResponse {
    private ArrayList<Network> networks;

    public NetworkResponse() {
        super();
        networks = null;
    }

    /**
     * Builds the list on the first call and returns that same list afterwards, so later edits to
     * the JSON are not seen. A missing key or a null array gives an empty list, and a
     * JSONException partway through keeps the entries read before it.
     */
    public ArrayList<Network> networks() {
        if (networks != null) {
            return networks;
        }
        BaseResponse tmpResponse = new BaseResponse();
        tmpResponse.setJsonObject(getResultAsObject());

        try {
            networks = new ArrayList<Network>();
            if (tmpResponse.hasEntry("networks")) {
                JSONArray networksArray = tmpResponse.getArray("networks");
                if (networksArray == null) {
                    return networks;
                }
                for (int i = 0; i < networksArray.length(); i++) {
                    JSONObject network = networksArray.getJSONObject(i);
                    Network tmp = new Network();
                    tmp.setJsonObject(network);
                    networks.add(tmp);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return networks;
    }

    /**
     * Returns the first connected network in list order, or null if none is connected.
     */
    public Network getActualNetwork() {
        if (networks == null) {
            networks();
        }
        for (Network network : networks) {
            if (network.connected()) {
                return network;
            }
        }
        return null;
    }
}
