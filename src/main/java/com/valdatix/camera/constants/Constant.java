/*
 * Holds the app's shared settings: the service base address, the key names for session, camera,
 * zone, detector and zone-1 fields, and two timing periods. Every member is static, so code reads
 * them from the class without making an instance. The base address and all string keys are
 * non-final, so an assignment anywhere changes the value for every later reader. Only the two int
 * periods are final.
 */
package com.valdatix.camera.constants;

public class Constant {


    //*******  CHANGE BASE URL HERE *********

    public static String BaseUrl="https://api.camera-cloud.example/service/";

    public static String KEY_RESULT="result";
    public static String KEY_ERROR="error";
    public static String KEY_SUCCESS="success";

    public static String KEY_EMAIL="email";
    public static String KEY_PWD="pwd";
    public static String KEY_PROM="prom";
    public static String KEY_STATUS="status";
    /**
     * Differs from SessionManager.KEY_ID_SESSION, which is the key that class actually stores the
     * session id under.
     */
    public static String KEY_ID_SESSION ="sessionId";

    //cameraPar details
    public static String KEY_ID_CAMERA="id";
    public static String KEY_LABEL="label";
    public static String KEY_STATUS_CAMERA_CONNECT ="statusConnected";
    public static String KEY_CAMERA_MODEL="CameraModel";
    public static String KEY_CAMERA_NAME="cameraName";
    public static String KEY_CAMERA_TIME_ZONE="TimeZone";
    public static String KEY_CAMERA_SUBSCRIPTION_ID="subscriptionId";
    public static String KEY_CAMERA_CAPTOR_ENABLED="CaptorEnable";
    public static String KEY_CAMERA_PTZ_ENABLE="PTZEnable";
    public static String KEY_CAMERA_HOME_POSITION_DELAY="homePositionDelay";
    public static String KEY_CAMERA_ALARM_MODE="alarmMode";
    public static String KEY_CAMERA_SERIAL_NUMBER="SerialNumber";
    public static String KEY_MAC_ADDRESS="MacAdress";

    /**
     * These are static final ints, so they are compile-time constants and are copied into the code
     * that uses them, unlike the string keys.
     */
    public static final int KEEP_SESSION_PERIOD = 9000;

    //period to get audio data
    public static final int GET_AUDIO_PERIOD = 500;

    /**
     * Same value as KEY_LABEL, and the camera, zone and detector id keys all equal one another
     * too, so one JSON object or preference file cannot keep two of these apart.
     */
    public static String KEY_CAMERA_LABEL="label";

    public static String KEY_STATUS_LIVE="Live";

    //zone detail

    public static String KEY_ZONE_ID="id";
    public static String KEY_ZONE_NAME="name";
    public static String KEY_ZONE_BACTIVE="bActive";


    //detector details

    public static String KEY_DETECTOR_ID="id";
    public static String KEY_DETECTOR_NAME="name";
    public static String KEY_DETECTOR_SERIAL_NUMBER="serialNumber";
    public static String KEY_DETECTOR_TYPE="type";
    public static String KEY_DETECTOR_DEBOUNCE_TIME="defautEntryTime";
    public static String KEY_DETECTOR_LAST_TIME_GOT_EVENT_UTC="lastTimeGotEventUTC";
    public static String KEY_DETECTOR_LAST_TYPE_OF_EVENT="lastTypeOfEvent";
    public static String KEY_DETECTOR_ONLINE="online";
    public static String KEY_DETECTOR_ALARM="alarm";
    public static String KEY_DETECTOR_STATUS="status";
    public static String KEY_DETECTOR_LOW_POWER="lowPower";
    public static String KEY_DETECTOR_BE_SHOW_ARMED_CONFIGURATION="bShowArmedConfiguration";
    public static String KEY_DETECTOR_BE_SIREN_ALARM="bSirenAlarm";
    public static String KEY_DETECTOR_BE_DELETED="bDeleted";

    public static String KEY_DETECTOR_TYPE_PANEL="typePanel";
    public static String KEY_DETECTOR_DESCRIPTION="description";
    public static String KEY_DETECTOR_URL_PICTURE="urlPicture";
    public static String KEY_DETECTOR_URL_DESCRIPTION_PICTURE="descriptionURL";

    //zone1
    public static String KEY_Zone1_URLLink="Zone1_URLLink";
    public static String KEY_Zone1_BtnTxt="Zone1_BtnTxt";
    public static String KEY_Zone1_bDisplay="zone1_bDisplay";

}
