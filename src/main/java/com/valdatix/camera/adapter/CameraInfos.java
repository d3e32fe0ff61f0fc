/*
 * Holds a camera's sequence and name as strings; both start empty rather than null until they are
 * set.
 */
package com.valdatix.camera.adapter;

public class CameraInfos {

    private String sequence = "";
    private String name = "";

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
