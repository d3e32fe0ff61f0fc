/*
 * Calls the camera module's request tasks directly, on the activity openCameras opens, each
 * through result. It checks their answers and the state CameraServers keeps. The login steps
 * replace the session id held in SessionManager, so the host's id is put back before the
 * play-session step.
 */
package com.taltatix.eclients;

import static com.taltatix.eclients.testing.CameraSteps.openCameras;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.taltatix.eclients.host.CameraModuleHost;
import com.taltatix.eclients.host.CameraServers;
import com.taltatix.eclients.testing.AppRule;
import com.valdatix.camera.data.manager.SessionManager;
import com.valdatix.camera.entity.JSONfunctions;
import com.valdatix.camera.requests.GetSession;
import com.valdatix.camera.requests.LoginRequestServerTimerEvent;
import com.valdatix.camera.requests.PTZCommand2RequestServer;
import com.valdatix.camera.requests.SendAudioMessageToCameraRequestServer;
import com.valdatix.camera.requests.SessionRequestsServer;
import com.valdatix.camera.requests.SetInverseImageRequestServer;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera module's requests that nothing in the app calls yet (preset PTZ, inverse image, audio message, session fetchers, JSONfunctions). */
@RunWith(RobolectricTestRunner.class)
public class CameraModuleRequestsTest {

    @Rule
    public final AppRule rule = new AppRule();

    private static final String VIDEO = "https://api.video-service.example/ServiceSgbdP/";
    private static final String SESSION = "sessionId=" + CameraModuleHost.SESSION_ID;

    /**
     * Runs the task with the URL as its only parameter and blocks on its result for up to 20
     * seconds. A task that never finishes therefore fails the test with a timeout instead of
     * hanging.
     */
    private static <R> R result(AsyncTask<String, ?, R> task, String url) throws Exception {
        return task.execute(url).get(20, TimeUnit.SECONDS);
    }

    @Test
    public void eachRequestWorksWhenCalled() throws Exception {
        Activity activity = openCameras().get();

        String ptz = VIDEO + "Panel/PTZCommand?" + SESSION;
        // Saving the home preset, moving right and calling the preset back are each answered "1".
        // Afterwards CAM0001 stands at position 0,0.
        assertEquals("1", result(new PTZCommand2RequestServer("101", "SaveHomePreset", "3"), ptz));
        assertEquals("1", result(new PTZCommand2RequestServer("101", "right", "3"), ptz));
        assertEquals("1", result(new PTZCommand2RequestServer("101", "CallHomePreset", "3"), ptz));
        assertEquals("0,0", CameraServers.camera("CAM0001").getPosition());

        @SuppressWarnings("unchecked")
        String inverse = (String) result(new SetInverseImageRequestServer(activity, "CAM0002", "", false, new ProgressDialog(activity)),
                "https://api.video-panel.example/PanelService/Panel/SetCaptorPropertie?" + SESSION);
        // Sending false for the inverse image is answered with message 1 and leaves the camera's
        // flag false.
        assertEquals("{\"message\":\"1\"}", inverse.trim());
        assertFalse(CameraServers.camera("CAM0002").isInverseImage());

        result(new SendAudioMessageToCameraRequestServer("101|1|AAEC"), VIDEO + "CameraRegister/SendAudioMessage");
        assertEquals("101|1|AAEC", CameraServers.audioMessages().get(0));

        String openSession = VIDEO + "ArcFct/OpenSession?IdArcUser=P24&nbMinuteExpire=20";
        // GetSession returns an id that CameraServers lists among its login sessions. The timer
        // login then reports success and stores its session id in SessionManager, and the password
        // must not be among the values in the P24Data preferences.
        String id = result(new GetSession(activity, "dupont", "secret", new ProgressDialog(activity)), openSession);
        assertTrue(CameraServers.loginSessions().contains(id));
        HashMap<String, String> login = result(
                new LoginRequestServerTimerEvent(activity, "dupont", "secret", "P24", "501", true, "fr", "user"), openSession);
        assertEquals("success", login.get("result"));
        assertEquals(login.get("sessionId"), new SessionManager(activity).getSessionId());
        assertFalse(activity.getSharedPreferences("P24Data", 0).getAll().containsValue("secret"));
        assertTrue(JSONfunctions.getJSONfromURL(openSession).has("idSession"));

        // The host's session id is put back so the Live request built by the play session carries
        // it.
        new SessionManager(activity).putSessionId(CameraModuleHost.SESSION_ID);
        result(new SessionRequestsServer(activity, "open", VIDEO), VIDEO + "play/openPlaySession?" + SESSION + "&cameraId=101&stream_type=sdkv2");
        assertTrue(CameraServers.requests().stream().anyMatch(r -> r.contains("play/Live?" + SESSION + "&")));
    }
}
