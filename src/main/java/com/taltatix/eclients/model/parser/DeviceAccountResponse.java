/*
 * Reads device account fields from the top level of the given object. The boolean fields locked,
 * enabled, lostPassword and pushEnabled are returned as 1 or 0, and a missing field gives 0.
 * systemActivationGeolocation stays a boolean.
 */
package com.taltatix.eclients.model.parser;

import org.json.JSONObject;

public class DeviceAccountResponse extends BaseResponse{

    public DeviceAccountResponse(JSONObject jsonObject) {
        if(jsonObject != null)
            setJsonObject(jsonObject);
    }

    public int getWebAccountId() {
        return getInt("webAccountId");
    }

    public int getAttempts() {
        return getInt("attempts");
    }

    public String getLastAccess() {
        return getString("lastAccess");
    }

    /**
     * true maps to 1; false, a missing field or a non-boolean value maps to 0.
     */
    public int getLocked() {
        return getBool("locked") ? 1:0;
    }

    public int getEnabled() {
        return getBool("enabled") ? 1:0;
    }

    public int getLostPassword() {
        return getBool("lostPassword") ? 1:0;
    }

    public String getEmail() {
        return getString("email");
    }

    public String getDeviceLabel() {
        return getString("deviceLabel");
    }

    public int getPushEnabled() {
        return getBool("pushEnabled") ? 1:0;
    }

    public boolean getSystemActivationGeolocation() {
        return getBool("systemActivationGeolocation");
    }

}
