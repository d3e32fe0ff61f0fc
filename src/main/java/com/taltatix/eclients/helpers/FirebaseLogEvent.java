/*
 * Maps app actions to Firebase Analytics event names and sends each event only after the
 * OTPublishersHeadlessSDK reports consent for the configured SDK id. Each constant holds an event
 * name, and some also hold a server command name so that a command string can be turned into an
 * event. The logEvent overloads do the consent check and the send. The logEventX helpers below
 * them build a Bundle with the parameter keys declared here and pass it on with the matching
 * constant. Consent is read again on every call.
 */
package com.taltatix.eclients.helpers;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;

public enum FirebaseLogEvent {

    /**
     * Constants built with one argument have no command name, so they can only be logged by
     * constant and never through the string logEvent.
     */
    ACTIVATE_WIDGET("activate_widget"),
    ADD_CONTRACT("add_contract", "AddContract"),
    CONFIGURE_WIFI("configure_wifi", "SetWIFI"),
    CONNECT("connect", "ConnectionAccount"),
    CREATE_INSTRUCTION("create_instruction", "SetTemporaryInstruction"),
    DELETE_RECORD("delete_record"),
    DISCONNECT("disconnect"),
    ALARMS_DETECTED("alarms_detected"),
    GEOFENCE_NOTIFICATION("geofence_notification"),
    RECEIVE_PUSH("receive_push"),
    SET_ALARM("set_alarm"),
    SET_CAMERA_PARAMETERS("set_camera_parameters"),
    SET_CAMERA_PERIPHERAL_PARAMETERS("set_camera_peripheral_parameters"),
    SET_PARAMETERS("set_parameters"),
    SET_SITE_COORDINATES("set_site_coordinates", "SetSiteCoordinates"),
    SET_SITE_LABEL("set_site_label", "SetSiteLabel"),
    SET_SITE_PICTURE("set_site_picture", "SetSitePicture"),
    VIEW_CONTACT_US("view_contact_us"),
    VIEW_INFORMATION("view_information"),
    VIEW_SPONSORSHIP("view_sponsorship");


    /**
     * These are the keys and fixed values put into the Bundles built by the helpers below;
     * renaming any of them changes the data sent.
     */
    public static final String DISCONNECT_BTN = "disconnect_used_button";
    public static final String DISCONNECT_BTN_DRAWER = "drawer_menu";
    public static final String DISCONNECT_BTN_TOPICON = "top_icon";
    public static final String DISCONNECT_BTN_BACK = "back";

    public static final String PARAMETER_TYPE = "parameter_type";
    public static final String PARAMETER_TYPE_PUSH = "set_push";
    public static final String PARAMETER_TYPE_GEOFENCE_ACTIVATION = "set_geofence";
    public static final String PARAMETER_VALUE_GEOFENCE_RADIUS = "geofence_radius";
    public static final String PARAMETER_TYPE_GEOFENCE_RADIUS = "set_geofence_radius";
    public static final String PARAMETER_TYPE_SOUND = "set_sound";
    public static final String PARAMETER_VALUE_SOUND = "sound_value";
    public static final String PARAMETER_TYPE_DEVICE_NAME = "set_device_name";
    public static final String PARAMETER_TYPE_FINGERPRINT_ACTIVATION = "set_fingerprint";
    public static final String PARAMETER_TYPE_RESET = "reset_app";

    public static final String INSTRUCTION_TYPE = "instruction_type";
    public static final String INSTRUCTION_TYPE_VACATION = "vacation";
    public static final String INSTRUCTION_TYPE_OTHER = "other";

    // OneTrust SDK id used to check the analytics consent status
    public static final String GOOGLE_TAG_MANAGER_ONE_TRUST_ID = "YOUR_ONETRUST_SDK_ID";

    /**
     * The only consent status that counts as given; any other value blocks all logging.
     */
    public static final Integer CONSENT_GIVEN = 1;
    public static final String ACTIVATION_PARAMETER = "activation_type";
    public static final String ACTIVATION_PARAMETER_FULL = "full";
    public static final String ACTIVATION_PARAMETER_PARTIAL = "partial";
    public static final String ACTIVATION_PARAMETER_DEACTIVATE = "deactivation";

    public static final String ALARMS_DETECTED_NUMBER = "number_alarms";
    public static final String CAMERA_PARAMETER_TYPE = "camera_parameter_type";
    public static final String CAMERA_PARAMETER_TYPE_NAME = "set_camera_name";
    public static final String CAMERA_PARAMETER_TYPE_PET = "set_camera_pet";
    public static final String CAMERA_PARAMETER_TYPE_TEMPO = "set_camera_tempo";
    public static final String CAMERA_PARAMETER_TYPE_ZONE = "set_camera_zone";

    public static final String CAMERA_PARAMETER_PET_MODE = "pet_mode";
    public static final String CAMERA_PARAMETER_INVERTED_IMAGE = "inverted_image";
    public static final String CAMERA_PARAMETER_VIDEO_QUALITY = "video_quality";
    public static final String CAMERA_PARAMETER_TEMPO_VALUE = "tempo_value";
    public static final String CAMERA_PARAMETER_ZONE_MODE = "zone_mode";

    public static final String CAMERA_PERIPHERAL_PARAMETER_TYPE = "camera_peripheral_parameter_type";
    public static final String CAMERA_PERIPHERAL_PARAMETER_TYPE_NAME = "set_camera_peripheral_name";
    public static final String CAMERA_PERIPHERAL_PARAMETER_TYPE_TEMPO = "set_camera_peripheral_tempo";
    public static final String CAMERA_PERIPHERAL_PARAMETER_TYPE_ZONE = "set_camera_peripheral_zone";

    /**
     * The name sent to Firebase Analytics.
     */
    private final String eventName;
    /**
     * The server command name used for lookup; it is null for constants built with one argument.
     */
    private final String apiCommandName;

    FirebaseLogEvent(String eventName, String apiCommandName) {
        this.eventName = eventName;
        this.apiCommandName = apiCommandName;
    }

    FirebaseLogEvent(String eventName) {
        this.eventName = eventName;
        this.apiCommandName = null;
    }

    /**
     * Sends only when the command string matches a constant's command name and consent is given.
     * For example, "SetWIFI" logs configure_wifi, while an unknown or null command logs nothing.
     */
    public static void logEvent(Context context, String eventName, Bundle bundle) {
        FirebaseLogEvent firebaseEventEnum = findByApiCommandName(eventName);
        if (isConsentGiven(context) && firebaseEventEnum != null){
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent(firebaseEventEnum.eventName, bundle);
        }
    }

    /**
     * The caller's bundle is passed through unchanged. eventName must be non-null, because its
     * field is read only when consent is given.
     */
    public static void logEvent(Context context, FirebaseLogEvent eventName, Bundle bundle) {
        if (isConsentGiven(context)){
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent(eventName.eventName, bundle);
        }
    }

    /**
     * Same as the overload above, but with no parameters, sent as a null bundle.
     */
    public static void logEvent(Context context, FirebaseLogEvent eventName) {
        if (isConsentGiven(context)){
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent(eventName.eventName, null);
        }
    }

    /**
     * Scans the constants in declaration order and returns the first match. Entries without a
     * command name are skipped.
     */
    private static FirebaseLogEvent findByApiCommandName(String eventNameParam) {
        FirebaseLogEvent[] enumArray = values();
        for (FirebaseLogEvent event : enumArray) {
            if (event.apiCommandName != null && event.apiCommandName.equals(eventNameParam)) {
                return event;
            }
        }
        return null;
    }

    /**
     * Creates a new SDK instance on each call, so every event checks the current consent rather
     * than a stored answer.
     */
    private static Boolean isConsentGiven(Context context){
        OTPublishersHeadlessSDK otPublishersHeadlessSDK = new OTPublishersHeadlessSDK(context);
        return otPublishersHeadlessSDK.getConsentStatusForSDKId(GOOGLE_TAG_MANAGER_ONE_TRUST_ID) == CONSENT_GIVEN;
    }

    /**
     * Records the source passed in under the disconnect_used_button key, for example
     * DISCONNECT_BTN_DRAWER.
     */
    public static void logEventDisconnect(Context context, String disconnectEvent) {
        Bundle bundle = new Bundle();
        bundle.putString(DISCONNECT_BTN, disconnectEvent);
       logEvent(context, FirebaseLogEvent.DISCONNECT, bundle);
    }

    public static void logEventAlarmsDetected(Context context, int numberOfAlarmsDetected){
        Bundle bundle = new Bundle();
        // The count is stored as a double, so 3 alarms are sent as 3.0.
        bundle.putDouble(FirebaseLogEvent.ALARMS_DETECTED_NUMBER, numberOfAlarmsDetected);
        logEvent(context, FirebaseLogEvent.ALARMS_DETECTED, bundle);
    }

    public static void logEventSetAlarm(Context context, String apiCommandName, boolean isPartial){
        Bundle bundle = new Bundle();
        // apiCommandName must be non-null because equals is called on it. SystemActivation yields
        // partial or full depending on isPartial, SystemDeactivation yields deactivation, and any
        // other command sends set_alarm with an empty bundle.
        if(apiCommandName.equals("SystemDeactivation")){
            bundle.putString(FirebaseLogEvent.ACTIVATION_PARAMETER, FirebaseLogEvent.ACTIVATION_PARAMETER_DEACTIVATE);
        } else if(apiCommandName.equals("SystemActivation")){
            bundle.putString(FirebaseLogEvent.ACTIVATION_PARAMETER, isPartial ? FirebaseLogEvent.ACTIVATION_PARAMETER_PARTIAL : FirebaseLogEvent.ACTIVATION_PARAMETER_FULL);
        }
        logEvent(context, FirebaseLogEvent.SET_ALARM, bundle);
    }

    public static void logEventSetParameter(Context context, String parameterType){
        Bundle bundle = new Bundle();
        // The caller picks the type, for example PARAMETER_TYPE_PUSH, and no value is attached.
        bundle.putString(FirebaseLogEvent.PARAMETER_TYPE, parameterType);
        logEvent(context, FirebaseLogEvent.SET_PARAMETERS, bundle);
    }

    public static void logEventSetParameterGeofenceRadius(Context context, int radiusSelected){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseLogEvent.PARAMETER_TYPE, FirebaseLogEvent.PARAMETER_TYPE_GEOFENCE_RADIUS);
        // The radius is sent as a double, so 500 becomes 500.0.
        bundle.putDouble(FirebaseLogEvent.PARAMETER_VALUE_GEOFENCE_RADIUS, radiusSelected);
        logEvent(context, FirebaseLogEvent.SET_PARAMETERS, bundle);
    }

    public static void logEventSetParameterSound(Context context, String soundSource){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseLogEvent.PARAMETER_TYPE, FirebaseLogEvent.PARAMETER_TYPE_SOUND);
        // The sound source is sent under sound_value, next to the fixed set_sound type.
        bundle.putString(FirebaseLogEvent.PARAMETER_VALUE_SOUND, soundSource);
        logEvent(context, FirebaseLogEvent.SET_PARAMETERS, bundle);
    }

    public static void logEventCreateInstruction(Context context, String instructionType){
        Bundle bundle = new Bundle();
        // instructionType is stored as given, for example INSTRUCTION_TYPE_VACATION.
        bundle.putString(FirebaseLogEvent.INSTRUCTION_TYPE, instructionType);
        logEvent(context, FirebaseLogEvent.CREATE_INSTRUCTION, bundle);
    }

    public static void logEventSetCameraParameter(Context context, String cameraParameterType){
        Bundle bundle = new Bundle();
        // The caller picks the camera type, for example CAMERA_PARAMETER_TYPE_NAME, and no value
        // is attached.
        bundle.putString(FirebaseLogEvent.CAMERA_PARAMETER_TYPE, cameraParameterType);
        logEvent(context, FirebaseLogEvent.SET_CAMERA_PARAMETERS, bundle);
    }

    public static void logEventSetCameraParameterPet(Context context, boolean isPetActive){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseLogEvent.CAMERA_PARAMETER_TYPE, FirebaseLogEvent.CAMERA_PARAMETER_TYPE_PET);
        // The boolean is sent as the text "true" or "false", not as a number.
        bundle.putString(FirebaseLogEvent.CAMERA_PARAMETER_PET_MODE, String.valueOf(isPetActive));
        logEvent(context, FirebaseLogEvent.SET_CAMERA_PARAMETERS, bundle);
    }

    public static void logEventSetCameraParameterTempo(Context context, int tempo){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseLogEvent.CAMERA_PARAMETER_TYPE, FirebaseLogEvent.CAMERA_PARAMETER_TYPE_TEMPO);
        // The tempo is stored as an int, unlike the alarm count and the radius, which are sent as
        // doubles.
        bundle.putInt(FirebaseLogEvent.CAMERA_PARAMETER_TEMPO_VALUE, tempo);
        logEvent(context, FirebaseLogEvent.SET_CAMERA_PARAMETERS, bundle);
    }

    public static void logEventSetCameraParameterZone(Context context, String zoneMode){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseLogEvent.CAMERA_PARAMETER_TYPE, FirebaseLogEvent.CAMERA_PARAMETER_TYPE_ZONE);
        // The zone mode string is stored as given under zone_mode.
        bundle.putString(FirebaseLogEvent.CAMERA_PARAMETER_ZONE_MODE, zoneMode);
        logEvent(context, FirebaseLogEvent.SET_CAMERA_PARAMETERS, bundle);
    }

    public static void logEventSetCameraPeripheralParameter(Context context, String cameraPeripheralParameterType){
        Bundle bundle = new Bundle();
        // The caller picks the peripheral type, for example CAMERA_PERIPHERAL_PARAMETER_TYPE_NAME,
        // and no value is attached.
        bundle.putString(FirebaseLogEvent.CAMERA_PERIPHERAL_PARAMETER_TYPE, cameraPeripheralParameterType);
        logEvent(context, FirebaseLogEvent.SET_CAMERA_PERIPHERAL_PARAMETERS, bundle);
    }

    public static void logEventSetCameraPeripheralParameterTempo(Context context, int tempo){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseLogEvent.CAMERA_PERIPHERAL_PARAMETER_TYPE, FirebaseLogEvent.CAMERA_PERIPHERAL_PARAMETER_TYPE_TEMPO);
        // Reuses the camera tempo_value key, so camera and peripheral tempo share one parameter
        // name and differ only by event and type.
        bundle.putInt(FirebaseLogEvent.CAMERA_PARAMETER_TEMPO_VALUE, tempo);
        logEvent(context, FirebaseLogEvent.SET_CAMERA_PERIPHERAL_PARAMETERS, bundle);
    }

    public static void logEventSetCameraPeripheralParameterZone(Context context, String zoneMode){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseLogEvent.CAMERA_PERIPHERAL_PARAMETER_TYPE, FirebaseLogEvent.CAMERA_PERIPHERAL_PARAMETER_TYPE_ZONE);
        // Also reuses the camera zone_mode key, with the peripheral event and type telling the two
        // apart.
        bundle.putString(FirebaseLogEvent.CAMERA_PARAMETER_ZONE_MODE, zoneMode);
        logEvent(context, FirebaseLogEvent.SET_CAMERA_PERIPHERAL_PARAMETERS, bundle);
    }
}
