/*
 * Typed view of one camera-peripheral element. Getters read fields of the wrapped JSON object, and
 * the setters write name, entry delay, exit delay and zone back into that same object. Because
 * CameraPeripheralResponse hands each wrapper the element inside its array, edits show through
 * that array too.
 */
package com.taltatix.eclients.model.parser;

import androidx.annotation.NonNull;

import org.json.JSONException;

public class CameraPeripheral extends BaseResponse implements Comparable<Peripheral> {

    public static final int TOTAL = 0;
    public static final int PARTIAL = 1;
    public static final int H24 = 2;

    public String serialNumber() {
        return getString("serialPeripheral");
    }

    public String name() {
        return getString("name");
    }

    /**
     * The setters call put on getJsonObject directly, so an object must have been set first. A
     * JSONException from put is dropped, leaving the old value.
     */
    public void setName(String newName) {
        try {
            this.getJsonObject().put("name", newName);
        } catch (JSONException e) {
        }
    }

    public String type() {
        return getString("type");
    }

    public int defaultEntryTime() {
        return getInt("entryDelay");
    }

    public void setEntryTime(int newtEntryTime) {
        try {
            this.getJsonObject().put("entryDelay", newtEntryTime);
        } catch (JSONException e) {
        }
    }

    public int defaultExitTime() {
        return getInt("exitDelay");
    }

    public void setExitTime(int newtExitTime) {
        try {
            this.getJsonObject().put("exitDelay", newtExitTime);
        } catch (JSONException e) {
        }
    }

    public String lastTimeGotEventUTC() {
        return getString("lastTimeGotEventUTC");
    }

    public String lastTypeOfEvent() {
        return getString("lastTypeOfEvent");
    }

    /**
     * True only when the field equals 1; a missing field reads 0, which gives false.
     */
    public Boolean online() {
        return getInt("online") == 1 ? true : false;
    }

    public Boolean lowPower() {
        return getBool("lowPower");
    }

    public String status() {
        return getString("status");
    }

    public int zone() {
        return getInt("zone");
    }

    public void setZone(int newZone) {
        try {
            this.getJsonObject().put("zone", newZone);
        } catch (JSONException e) {
        }
    }

    /**
     * Returns 0 for every peripheral, so it imposes no order.
     */
    @Override
    public int compareTo(@NonNull Peripheral other) {
        return 0;
    }
}
