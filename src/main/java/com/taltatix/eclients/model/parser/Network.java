/*
 * Wraps one network entry of a JSON response and reads each field by key through the inherited
 * BaseResponse getters. connected() counts only the integer 1 as connected, so any other value,
 * such as 0 or 2, means not connected.
 */
package com.taltatix.eclients.model.parser;

public class Network extends BaseResponse {

    public static final int LOW_SIGNAL_LIMIT = 33;
    public static final int MEDIUM_SIGNAL_LIMIT = 66;
    public static final String SECURITY_DISABLE = "disable";

    public Network() {
        super();
    }

    public String SSID() {
        return getString("SSID");
    }

    public boolean connected() {
        return (getInt("connected") == 1);
    }

    public int signalStrength() {
        return getInt("signalStrength");
    }

    public String securityMode() {
        return getString("securityMode");
    }

    public String algorithmType() {
        return getString("algorithmType");
    }
}
