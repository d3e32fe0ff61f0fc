package com.valdatix.camera.entity;

/**
 * Holds one zone's name, id and active value as Strings, with plain getters and setters and no
 * checks, so an unset field reads as null.
 */
public class ZonePar {
    private String name;
    private String zoneId;
    private String zoneBActive;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneBActibe() {
        return zoneBActive;
    }

    public void setZoneBActibe(String zoneBActive) {
        this.zoneBActive = zoneBActive;
    }

}
