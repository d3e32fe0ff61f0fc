package com.taltatix.eclients.host;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sytatix.MyCamerasActivity;
import com.taltatix.eclients.R;
import com.valdatix.camera.data.manager.SessionManager;
import com.valdatix.camera.entity.CameraPar;

import java.util.ArrayList;

/**
 * Host stand-in: what a host app does to open the camera module at its camera list (the README's example). Nothing
 * in the app starts MyCamerasActivity; a host keeps its camera-server session in the module's SessionManager, as
 * InitParams does, and sends the list of its cameras (here those of the camera servers' stand-in, as
 * ArcFct/getListCamera gives them), the class names of its camera-install and camera-settings screens and the
 * environment. Used by the tests and by the start (-Dstart.screen=cameras).
 */
public final class CameraModuleHost {

    public static final String SESSION_ID = "HOST-SESSION";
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

    /** The intent a host sends to MyCamerasActivity, after storing its session. */
    public static Intent intent(Context context) {
        new SessionManager(context).putSessionId(SESSION_ID);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("listcameras", cameras());
        bundle.putString("myInstallCameraClassName", INSTALL_SCREEN);
        bundle.putString("mySettingsCameraClassName", SETTINGS_SCREEN);
        bundle.putString("currentEnvironement", context.getString(R.string.acoba_api_env));
        Intent intent = new Intent(context, MyCamerasActivity.class);
        intent.putExtra("bundle", bundle);
        return intent;
    }
}
