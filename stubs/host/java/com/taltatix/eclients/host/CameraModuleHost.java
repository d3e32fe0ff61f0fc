package com.taltatix.eclients.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sytatix.MyCamerasActivity;
import com.taltatix.eclients.R;
import com.valdatix.camera.entity.CameraPar;
import com.valdatix.camera.requests.InitParams;

import java.util.ArrayList;

/**
 * Host stand-in: what a host app does to open the camera module at its camera list (the README's example). Nothing
 * in the app starts MyCamerasActivity; a host keeps its user and its camera-server session in the module's
 * SessionManager through InitParams, as the app does, and sends the list of its cameras (here those of the camera
 * servers' stand-in, as ArcFct/getListCamera gives them), the class names of its camera-install and camera-settings
 * screens and the environment. Used by the tests and by the start (-Dstart.screen=cameras).
 */
public final class CameraModuleHost {

    public static final String SESSION_ID = "HOST-SESSION";
    /** The host's user of those cameras, as the app's contract prom is (the video contract's, in the backend stand-in's data). */
    public static final String USER = "vq5Zt8Rk";
    public static final String INSTALL_SCREEN = "com.taltatix.eclients.activities.CameraInstallationActivity";
    public static final String SETTINGS_SCREEN = "com.dorrodor.detector.MyDetectorsActivity";

    private CameraModuleHost() {
    }

    /** The host's camera list, as CameraPar objects. */
    public static ArrayList<CameraPar> cameras() {
        ArrayList<CameraPar> cameras = new ArrayList<>();
        for (CameraServers.Camera c : CameraServers.cameras()) {
            CameraPar camera = new CameraPar();
            camera.setName(c.getName());
            camera.setCameraId(c.getId());
            camera.setCameraStatus(c.getStatus());
            camera.setCameraAlarmMode(c.getAlarmMode());
            camera.setCameraSerialNumber(c.getSerialNumber());
            camera.setCameraSubscriptionId(c.getSubscriptionId());
            camera.setCameraCaptorEnable(c.getCaptorEnable());
            camera.setCameraPTZEnable(c.getPtzEnable());
            camera.setCameraModel(c.getModel());
            cameras.add(camera);
        }
        return cameras;
    }

    /** The intent a host's screen sends to MyCamerasActivity, after storing its user and session. */
    public static Intent intent(Activity host) {
        InitParams params = new InitParams(host, SESSION_ID, USER);
        params.updateProm(USER);
        params.updateSessionId(SESSION_ID);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("listcameras", cameras());
        bundle.putString("myInstallCameraClassName", INSTALL_SCREEN);
        bundle.putString("mySettingsCameraClassName", SETTINGS_SCREEN);
        bundle.putString("currentEnvironement", host.getString(R.string.acoba_api_env));
        Intent intent = new Intent(host, MyCamerasActivity.class);
        intent.putExtra("bundle", bundle);
        return intent;
    }
}
