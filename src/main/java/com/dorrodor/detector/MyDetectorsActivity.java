/*
 * Shows the detectors installed on one camera. onCreate unpacks the camera, settings class name,
 * delete flag and environment from a nested bundle. It maps the environment to a base URL and, if
 * online, sends one GetListCaptorInstalled request. When the delete flag is set, refreshCaptorList
 * polls the same request through a static Handler, which the back button and onDestroy clear. The
 * add-detector link forwards the camera, class name and environment to
 * ListDetectorsCanBeInstalledActivity and closes this screen.
 */
package com.dorrodor.detector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrodor.R;
import com.valdatix.camera.data.manager.SessionManager;
import com.valdatix.camera.entity.CameraPar;
import com.valdatix.camera.requests.GetListInstalledDetectorsRequestServer;
import com.valdatix.camera.utils.ConnectionDetector;

public class MyDetectorsActivity extends Activity {

    Activity activity;
    private Button backButton;
    private TextView addDetectorText;

    ConnectionDetector connectionDetector;
    Boolean connected = false;

    private CameraPar camera;
    private String settingsCameraClassName;
    /**
     * Read as text and treated as set only when it equals "true", ignoring case.
     */
    private String deleteCaptorFlag;

    private SessionManager sessionManager;
    String logTag = "MyDetectorsActivity";
    /**
     * Stays empty when no bundle arrives; an empty or unknown environment leaves baseUrl empty, so
     * request URLs then begin with "Panel/".
     */
    String environment = "";
    String baseUrl = "";

    /**
     * Static, so every instance shares it: clearing its callbacks cancels pending refresh runs,
     * whichever instance posted them.
     */
    private static Handler handler = new Handler();
    private static Runnable runnable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_detectors_layout);

        activity = this;
        backButton = (Button) findViewById(R.id.back_btn);
        addDetectorText = (TextView) findViewById(R.id.add_detector_tv);

        sessionManager = new SessionManager(activity);

        Intent intent = getIntent();
        // All extras travel inside one bundle stored under the "bundle" key; the add-detector link
        // builds the same shape.
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle != null) {
            camera = bundle.getParcelable("myCamera");
            settingsCameraClassName = bundle.getString("mySettingsCameraClassName");
            deleteCaptorFlag = bundle.getString("isFromDeleteCaptor");
            environment = bundle.getString("currentEnvironement");
        }

        // Matching ignores case, so "prod" also selects the first host.
        if(environment.equalsIgnoreCase("PROD")) {
            Log.e(logTag, "PROD="+environment);
            baseUrl = "https://api.camera-service.example/PanelService/";
        }else if(environment.equalsIgnoreCase("PREPROD")){
            Log.e(logTag, "PREPROD="+environment);
            baseUrl = "https://api-prod1.camera-service.example/PanelService/";
        }

        Log.e(logTag, "isFromDeleteCaptor:: "+deleteCaptorFlag);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the refresh loop before closing, since the loop reposts itself and would
                // otherwise keep running after finish.
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                finish();
            }
        });

        addDetectorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete flag is not forwarded, and finish removes this screen so going back
                // from the next one skips it.
                Intent intent = new Intent(activity, ListDetectorsCanBeInstalledActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("mySettingsCameraClassName", settingsCameraClassName);
                bundle.putParcelable("myCamera", camera);
                bundle.putString("currentEnvironement", environment);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                finish();
            }
        });

        connectionDetector = new ConnectionDetector(getApplicationContext());
        // Checked once; refresh runs reuse this value, so a connection that drops or returns later
        // is not noticed.
        connected = connectionDetector.isConnectingToInternet();
        if (connected) {

            String IPCAMERA_GetListInstalledDetectors_URL;
            GetListInstalledDetectorsRequestServer getListInstalledDetectorsRequestServer = new GetListInstalledDetectorsRequestServer(activity, camera, environment);
            // Needs the camera from the bundle; the session id is read from SessionManager at this
            // moment.
            IPCAMERA_GetListInstalledDetectors_URL = baseUrl + "Panel/GetListCaptorInstalled?" + "sessionId=" + sessionManager.getSessionId()
                                                    + "&serialNumber=" + camera.getCameraSerialNumber();
            // The session id is left out of the logged URL
            Log.e(logTag, "MyDetectorURL: " + baseUrl + "Panel/GetListCaptorInstalled?serialNumber=" + camera.getCameraSerialNumber());
            getListInstalledDetectorsRequestServer.execute(IPCAMERA_GetListInstalledDetectors_URL);
        }

        // If DeletedCaptor
        if(deleteCaptorFlag != null && deleteCaptorFlag.equalsIgnoreCase("true")){
            refreshCaptorList();
        }

        // Large and extra-large screens are locked to landscape, all others to portrait.
        if (isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Posts the runnable at once and then every 5000 ms. A request is sent only on the first two
     * runs, at about 0 s and 5 s. Later runs only reschedule until the back button or onDestroy
     * clears the handler.
     */
    public void refreshCaptorList() {
        // Clears the previous handler's queue so a second call does not leave two loops posting.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = new Handler();
        // One-element array because the anonymous Runnable cannot reassign a captured local; it
        // counts requests sent by this loop.
        final int[] count = {0};
        int timerValue = 5000;

        runnable = new Runnable() {
            @Override
            public void run() {
                // With the flag set, onCreate sends one request, the first run at about 0 s sends
                // a second and sets count to 1, the run at 5 s sends a third and sets 2, and every
                // later run skips this block.
                if (connected && count[0] < 2) {

                    new SessionManager(MyDetectorsActivity.this);

                    Log.e(logTag, "isFromDeleteCaptor count[0]:: "+count[0]);

                    String IPCAMERA_GetListInstalledDetectors_URL;
                    GetListInstalledDetectorsRequestServer getListInstalledDetectorsRequestServer = new GetListInstalledDetectorsRequestServer(activity, camera, environment);
                    IPCAMERA_GetListInstalledDetectors_URL = baseUrl + "Panel/GetListCaptorInstalled?" + "sessionId=" + sessionManager.getSessionId()
                                                            + "&serialNumber=" + camera.getCameraSerialNumber();
                    // The session id is left out of the logged URL
                    Log.e(logTag, "MyDetectorURLFromRefresh: " + baseUrl + "Panel/GetListCaptorInstalled?serialNumber=" + camera.getCameraSerialNumber());

                    getListInstalledDetectorsRequestServer.execute(IPCAMERA_GetListInstalledDetectors_URL);

                    count[0] ++;
                }

                // Reposts on every run, even when nothing is sent, so the loop ends only when the
                // handler's callbacks are removed.
                handler.postDelayed(this, timerValue);
            }

        };

        handler.post(runnable);

    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Masks the screen-size bits and compares them, e.g. a normal screen (2) is below large (3)
     * and returns false.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
