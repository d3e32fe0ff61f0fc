/*
 * Reads a camera's id and serial number as text from one element of the camera list.
 */
package com.taltatix.eclients.model.parser;

public class Camera extends BaseResponse {

    public String idCamera() {
        return getString("idCamera");
    }

    public String serialCamera() {
        return getString("serialCamera");
    }

}
