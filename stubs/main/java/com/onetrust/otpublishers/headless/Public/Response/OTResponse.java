package com.onetrust.otpublishers.headless.Public.Response;

/**
 * Stand-in for the consent SDK's start result (the SDK is not served by any registry here). Written from the app's
 * callers, which read its code and message and log it.
 */
public class OTResponse {

    private final int responseCode;
    private final String responseMessage;

    public OTResponse(int responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    @Override
    public String toString() {
        return "OTResponse{responseCode=" + responseCode + ", responseMessage='" + responseMessage + "'}";
    }
}
