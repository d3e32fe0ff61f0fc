/*
 * Ties one camera chosen for display to the views that show it. It holds identity and playback
 * data (name, serial number, id, play session id, server address, two index numbers, captor and
 * PTZ values as text) alongside its TextureView, label, play and add buttons, ZoomLayout and
 * parent FrameLayout. It is a plain holder: setters make no checks and nothing handles the Android
 * lifecycle. Because it keeps view references, those views stay reachable as long as this object
 * does.
 */
package com.valdatix.camera.entity;

import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valdatix.camera.view.ZoomLayout;

public class SelectedCameraPar {
    private String name;
    private String serialNumber;
    /**
     * Both index fields are ints that default to 0 when never set, so 0 cannot be told apart from
     * unset.
     */
    private int cameraIndex;
    private String cameraId;
    private int cameraIndexLive;
    /**
     * Kept per camera, apart from the single play session id that SessionManager stores in
     * preferences.
     */
    private String cameraSessionPlayId;
    private String cameraServerIp;
    /**
     * The view fields are not created here; whoever builds the object must set them, or their
     * getters return null.
     */
    private TextureView cameraTexture;
    private TextView cameraText;
    private ImageButton cameraPlayBtn;
    private ImageButton cameraAddBtn;
    private ZoomLayout cameraLayout;
    private FrameLayout parentLayout;
    /**
     * These two names start with a capital letter, so their setters assign without this; renaming
     * the parameter to match would shadow the field and the assignment would do nothing.
     */
    private String CameraCaptorEnable;
    private String CameraPTZEnable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getCameraIndex() {
        return cameraIndex;
    }

    public void setCameraIndex(int cameraIndex) {
        this.cameraIndex = cameraIndex;
    }


    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public TextureView getCameraTexture() {
        return cameraTexture;
    }

    public void setCameraText(TextView cameraText) {
        this.cameraText = cameraText;
    }

    public TextView getCameraText() {
        return cameraText;
    }

    public void setCameraTexture(TextureView cameraTexture) {
        this.cameraTexture = cameraTexture;
    }

    public ZoomLayout getCameraLayout() {
        return cameraLayout;
    }

    public void setCameraLayout(ZoomLayout cameraLayout) {
        this.cameraLayout = cameraLayout;
    }

    public FrameLayout getParentLayout() {
        return parentLayout;
    }

    public void setParentLayout(FrameLayout parentLayout) {
        this.parentLayout = parentLayout;
    }

    public void setCameraIndexLive(int cameraIndexLive) {
        this.cameraIndexLive = cameraIndexLive;
    }

    public int getCameraIndexLive() {
        return cameraIndexLive;
    }

    public void setCameraSessionPlayId(String cameraSessionPlayId) {
        this.cameraSessionPlayId = cameraSessionPlayId;
    }

    public String getCameraSessionPlayId() {
        return cameraSessionPlayId;
    }

    public void setCameraServerIp(String cameraServerIp) {
        this.cameraServerIp = cameraServerIp;
    }

    public String getCameraServerIp() {
        return cameraServerIp;
    }

    public void setCameraPlayBtn(ImageButton cameraPlayBtn) {
        this.cameraPlayBtn = cameraPlayBtn;
    }

    public ImageButton getCameraPlayBtn() {
        return cameraPlayBtn;
    }

    public void setCameraAddBtn(ImageButton cameraAddBtn) {
        this.cameraAddBtn = cameraAddBtn;
    }

    public ImageButton getCameraAddBtn() {
        return cameraAddBtn;
    }

    public String getCameraCaptorEnable() {
        return CameraCaptorEnable;
    }

    public void setCameraCaptorEnable(String cameraCaptorEnable) {
        CameraCaptorEnable = cameraCaptorEnable;
    }

    public String getCameraPTZEnable() {
        return CameraPTZEnable;
    }

    public void setCameraPTZEnable(String cameraPTZEnable) {
        CameraPTZEnable = cameraPTZEnable;
    }
}
