/*
 * Wraps one peripheral entry of a JSON response: getters read fields by key through BaseResponse,
 * and setters put new values into the object returned by getJsonObject(). Derived checks build on
 * these getters, such as isPartial on zone, isMaster on captorEnable and isC6T on code. compareTo
 * orders peripherals by cameraOrder.
 */
package com.taltatix.eclients.model.parser;

import org.json.JSONException;

public class Peripheral extends BaseResponse implements Comparable<Peripheral> {

    public static final int MASTER = 1;

    /**
     * Values compared against connection() and written through setConnection().
     */
    public static final int CONNECTION_NONE = 0;
    public static final int CONNECTION_ETHERNET = 1;
    public static final int CONNECTION_WIFI = 2;

    /**
     * Values used with videoQuality() and setVideoQuality().
     */
    public static final String QUALITY_HD = "HD";
    public static final String QUALITY_FULLHD = "FHD";

    public static final String CAMERA_TYPE = "CAMERA";
    public static final String ZONE_PARTIAL = "partielle";

    public static final String C6T = "CS-CV248";


    public Peripheral() {
        super();
    }

    /**
     * Drops the first three characters of the stored serial, so "ABC1234" gives "1234". A stored
     * value shorter than three characters makes substring throw StringIndexOutOfBoundsException.
     */
    public String serial() {
        String rawSerial = getString("serial");
        return rawSerial.substring(3);
    }

    public int istType() {
        return getInt("istType");
    }

    public String code() {
        return getString("code");
    }

    public String type() {
        return getString("type");
    }

    public String group() {
        return getString("group");
    }

    public String range() {
        return getString("range");
    }

    /**
     * The value is lower-cased so that isPartial matches ZONE_PARTIAL whatever the stored case;
     * for example, "Partielle" counts as partial.
     */
    public String zone() {
        return getString("zone").toLowerCase();
    }

    public boolean isPartial() {
        return zone().equals(ZONE_PARTIAL);
    }

    public void setZone(String zone) {
        try {
            getJsonObject().put("zone", zone);
        } catch (JSONException e) {

        }
    }

    public boolean privacyMode() {
        return getBool("privacyMode");
    }

    public void setPrivacyMode(Boolean privacy) {
        try {
            getJsonObject().put("privacyMode", privacy);
        } catch (JSONException e) {

        }
    }

    public void setRecordState(Boolean privacy) {
        try {
            getJsonObject().put("recordState", privacy);
        } catch (JSONException e) {

        }
    }

    public boolean recordState() {
        return getBool("recordState");
    }

    public int cameraMode() {
        return getInt("cameraMode");
    }

    public void setCameraMode(int cameraMode) {
        try {
            getJsonObject().put("cameraMode", cameraMode);
        } catch (JSONException e) {

        }
    }

    public int quantity() {
        return getInt("quantity");
    }

    public String comment() {
        return getString("comment");
    }

    public void setComment(String comment) {
        try {
            getJsonObject().put("comment", comment);
        } catch (JSONException e) {

        }
    }

    public int cameraOrder() {
        return getInt("cameraOrder");
    }

    public boolean connectionState() {
        return getBool("connectionState");
    }

    public int connection() {
        return getInt("connection");
    }

    public void setConnection(int connection) {
        try {
            getJsonObject().put("connection", connection);
        } catch (JSONException e) {

        }
    }

    public int entryDelay() {
        return getInt("entryDelay");
    }

    public void setEntryDelay(int entryDelay) {
        try {
            getJsonObject().put("entryDelay", entryDelay);
        } catch (JSONException e) {

        }
    }

    public int exitDelay() {
        return getInt("exitDelay");
    }

    public int ptzEnable() {
        return getInt("ptzEnable");
    }

    /**
     * True only when code() equals the C6T constant exactly, including case.
     */
    public Boolean isC6T() {
        return code().equals(C6T);
    }

    public int captorEnable() {
        return getInt("captorEnable");
    }

    /**
     * A captorEnable value of MASTER (1) makes this peripheral the master; every other value,
     * including 0, does not.
     */
    public Boolean isMaster() {
        return captorEnable() == MASTER;
    }

    public int invertedImage() {
        return getInt("invertedImage");
    }

    public void setInvertedImage(int invertedImage) {
        try {
            getJsonObject().put("invertedImage", invertedImage);
        } catch (JSONException e) {

        }
    }

    public String videoQuality() {
        return getString("videoQuality");
    }

    public void setVideoQuality(String videoQuality) {
        try {
            getJsonObject().put("videoQuality", videoQuality);
        } catch (JSONException e) {

        }
    }

    public String idCamera() {
        return getString("idCamera");
    }

    public void setIdCamera(String idCamera) {
        try {
            getJsonObject().put("idCamera", idCamera);
        } catch (JSONException e) {
        }
    }

    /**
     * Sorts ascending by cameraOrder, so orders 3, 1, 2 come out as 1, 2, 3. Equal orders compare
     * as 0, and a stable sort such as Collections.sort keeps them in their incoming order.
     */
    @Override
    public int compareTo(Peripheral peripheral) {
        if (cameraOrder() > peripheral.cameraOrder()) {
            return 1;
        } else if (cameraOrder() < peripheral.cameraOrder()) {
            return -1;
        }
        return 0;
    }
}
