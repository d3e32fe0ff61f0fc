/*
 * Mutable holder for one camera picked for viewing: its name and id, the TextureView and
 * ZoomLayout that show it, its play button, a live index and a play session id. Every member is a
 * plain getter or setter with no checks, so references that are never set stay null and
 * cameraIndexLive stays 0.
 */
package com.valdatix.camera.adapter;

import android.view.TextureView;
import android.widget.ImageButton;

import com.valdatix.camera.view.ZoomLayout;

public class SelectedCameraPar {
    private String name;
    private String cameraId;
    /**
     * Holds view references, so an instance keeps those views reachable for as long as the
     * instance itself is held.
     */
    private TextureView cameraTexture;
    private ZoomLayout cameraLayout;
    private int cameraIndexLive;
    private String cameraSessionPlayId;
    private ImageButton cameraPlayBtn;

    public SelectedCameraPar(){}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setCameraTexture(TextureView cameraTexture) {
        this.cameraTexture = cameraTexture;
    }

    public ZoomLayout getCameraLayout() {
        return cameraLayout;
    }

    public void setCameraLayout(ZoomLayout cameraLayout) {
        this.cameraLayout = cameraLayout;
    }

    public void setCameraIndexLive(int index) {
        this.cameraIndexLive = index;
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

    public void setCameraPlayBtn(ImageButton cameraPlayBtn) {
        this.cameraPlayBtn = cameraPlayBtn;
    }

    public ImageButton getCameraPlayBtn() {
        return cameraPlayBtn;
    }
}
