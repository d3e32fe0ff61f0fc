/*
 * Keeps the app's session state and settings in one singleton that is created when the class
 * loads. It caches server data in memory, keyed by contract code: contracts, events, instructions,
 * peripherals, camera data, records and pictures. It also offers typed accessors over a
 * SharedPreferences store for persisted settings. That store is opened lazily on the first
 * getPreferences call, encrypted when a master key can be built and a plain private file
 * otherwise. setApplicationContext must run before anything that reads appContext, such as the
 * camera asset loader or the contract refresh callback. updateInfoContrat clears the contract
 * caches and asks the activity's contract API for fresh details, and the response comes back
 * through requestDidFinish or requestDidFail.
 */
package com.taltatix.eclients.model;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.Toast;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.instabug.library.Instabug;
import com.valdatix.camera.requests.InitParams;
import com.taltatix.eclients.R;
import com.taltatix.eclients.activities.MainMenuActivity;
import com.taltatix.eclients.activities.PasswordActivity;
import com.taltatix.eclients.application.Application;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.helpers.Utilities;
import com.taltatix.eclients.interfaces.ApiInterface;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.Camera;
import com.taltatix.eclients.model.parser.CameraPeripheral;
import com.taltatix.eclients.model.parser.Contract;
import com.taltatix.eclients.model.parser.ContractsResponse;
import com.taltatix.eclients.model.parser.Event;
import com.taltatix.eclients.model.parser.Instruction;
import com.taltatix.eclients.model.parser.Peripheral;
import com.taltatix.eclients.model.parser.PictureSet;
import com.taltatix.eclients.model.parser.Record;
import com.taltatix.eclients.model.parser.Request;
import com.taltatix.eclients.model.parser.VideoEvent;
import com.taltatix.eclients.model.parser.VideoPicture;
import com.taltatix.eclients.providers.AlarmStateAppWidgetProvider;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Request.RequestListener so that updateInfoContrat can pass this singleton as the
 * callback for the contract details request; both callbacks then use the activity stored by that
 * call.
 */
public class AccountParameters
        implements
        Request.RequestListener {

    /**
     * Shared formatter that turns a picture set's trigger date into the key of sensorsPictures, so
     * sets triggered within the same second share one key; the pattern has no milliseconds.
     */
    public static final SimpleDateFormat DATE_FORMATER = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRANCE);

    /**
     * Preference key under which requestDidFinish writes the time of the last successful contract
     * load, in epoch milliseconds.
     */
    public static final String PROPERTY_LAST_UPDATE = "lastUpdate";
    /**
     * Name of the encrypted preferences file opened by initPreferences.
     */
    public static final String SHARED_PREFS_FILE = "spref";

    private static AccountParameters instance;

    static {
        // Built in a static initializer, so getInstance returns the same non-null object every
        // time without any locking.
        instance = new AccountParameters();
    }

    /**
     * Static and null until setApplicationContext runs; the camera asset loader and the widget
     * broadcast in requestDidFinish both depend on it.
     */
    private static Context appContext = null;
    /**
     * Cached store returned by getPreferences; initPreferences fills it on first use and it is
     * never replaced afterwards.
     */
    private SharedPreferences preferences;
    private String oauthToken;
    private String tokenType;
    public String eventContractFilter = "";

    private String transactionId;
    private String deviceType;
    /**
     * Set by updateInfoContrat and read once by requestDidFinish, which clears it so a later
     * refresh shows no toast unless one is asked for again.
     */
    private boolean showUpToDateToast;

    /**
     * Null means no contract data is loaded; canRefresh and shouldDisplayRefresh both treat null
     * as a reason to refresh.
     */
    private ContractsResponse contracts;

    private HashMap<String, ArrayList<Event>> events;
    private HashMap<String, ArrayList<Instruction>> instructions;
    private HashMap<String, ArrayList<Peripheral>> peripherals;
    private HashMap<String, ArrayList<CameraPeripheral>> cameraPeripherals;
    private HashMap<String, ArrayList<VideoPicture>> videoPictures;
    private HashMap<String, ArrayList<Record>> records;
    /**
     * Contract code mapped to the camera peripheral serials the account may use; read by
     * isAuthorizedCameraPeripheral.
     */
    private HashMap<String, ArrayList<String>> authorizedCameraPeripherals;
    /**
     * Loaded from an app asset the first time either camera data getter needs it, then kept for
     * the life of the process.
     */
    private JSONArray camPeripheralData;
    /**
     * Replaced on each setVideoLiveSessionId call with parameters built from the calling activity,
     * session id and prom value.
     */
    private InitParams initParams;

    private HashMap<String, ArrayList<Camera>> cameraSessions;
    private String videoLiveSessionId;

    /**
     * Last activity passed to updateInfoContrat; the request callbacks use it for dialogs, the
     * toast and the geofence update.
     */
    private Activity activity;
    private String password;
    /**
     * Absolute expiry time in epoch milliseconds; it stays 0 until setTokenExpiration runs.
     */
    private long tokenExpiration;
    private boolean interEnCours;
    private boolean goToHomePage;

    /**
     * Contract code mapped to a map from formatted trigger time to picture set; unlike the other
     * caches it starts non-null.
     */
    private HashMap<String, HashMap<String, PictureSet>> sensorsPictures = new HashMap<String, HashMap<String, PictureSet>>();
    private HashMap<String, ArrayList<VideoEvent>> videoEvents;

    private AccountParameters() {
    }

    public static AccountParameters getInstance() {
        return instance;
    }

    /**
     * Takes the store as an argument, so it can be used without the singleton; the key is suffixed
     * with the code, and 0 is returned when nothing has been recorded yet.
     */
    public static long getGeofenceLastExitNotificationTime(SharedPreferences prefs, String code) {
        return prefs.getLong("geofenceLastExitNotificationTime" + code, 0);
    }

    public static void setGeofenceLastExitNotificationTime(SharedPreferences prefs, String code, Long value) {
        SharedPreferences.Editor e = prefs.edit();
        e.putLong("geofenceLastExitNotificationTime" + code, value);
        // commit writes synchronously, so the time is on disk before the method returns.
        e.commit();
    }

    public static long getGeofenceLastEnterNotificationTime(SharedPreferences prefs, String code) {
        return prefs.getLong("geofenceLastEnterNotificationTime" + code, 0);
    }

    public static void setGeofenceLastEnterNotificationTime(SharedPreferences prefs, String code, Long value) {
        SharedPreferences.Editor e = prefs.edit();
        e.putLong("geofenceLastEnterNotificationTime" + code, value);
        e.commit();
    }

    /**
     * Upper-cases only the first character and leaves the rest unchanged, so "acme" becomes
     * "Acme"; null and empty input both give "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public boolean isInterEnCours() {
        return interEnCours;
    }

    public void setInterEnCours(boolean interEnCours) {
        this.interEnCours = interEnCours;
    }

    public boolean isGoToHomePage() {
        return goToHomePage;
    }

    public void setGoToHomePage(boolean goToHomePage) {
        this.goToHomePage = goToHomePage;
    }

    /**
     * Clears only contracts, events and instructions; the peripheral, camera, record and picture
     * caches keep their contents.
     */
    public void resetInfoContracts() {
        this.contracts = null;
        this.events = null;
        this.instructions = null;
    }


    //region Account
    public ContractsResponse getContracts() {
        return this.contracts;
    }

    /**
     * Stores the response and starts an image download for each contract whose isImageSite is
     * true; the argument must not be null because its list is iterated.
     */
    public void setContracts(ContractsResponse contracts) {
        this.contracts = contracts;

        for (Contract contract : contracts.contracts()) {
            if (contract.isImageSite()) {
                ContractImageManager.getInstance().downloadImageForContract(contract.codeContrat());
            }
        }
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Passwords are saved per account under "password-" plus the current account id, and this
     * returns null when none is saved for that account.
     */
    public String getSavedPassword() {
        return getPreferences().getString("password-" + getAccountId(), null);
    }

    public void savePassword(String password) {
        SharedPreferences.Editor e = getPreferences().edit();
        e.putString("password-" + getAccountId(), password);
        // apply writes asynchronously, unlike the commit calls used by most setters here.
        e.apply();
    }

    public void resetSavedPassword() {
        SharedPreferences.Editor e = getPreferences().edit();
        e.remove("password-" + getAccountId());
        e.apply();
    }

    public void resetPassword() {
        this.password = null;
    }

    public boolean hasOauthToken() {
        return oauthToken != null;
    }

    public String getOauthToken() {
        return oauthToken;
    }

    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    /**
     * Reports expired as soon as the current time passes tokenExpiration; before
     * setTokenExpiration is called the expiry is 0, so the token counts as expired.
     */
    public boolean isTokenExpired() {
        return new Date().getTime() - tokenExpiration > 0;
    }

    public void setTokenExpiration(String expiresIn) {
        // expiresIn is a number of seconds as text: "3600" puts the expiry 3,600,000 ms from now.
        // Input that is not an integer throws NumberFormatException.
        tokenExpiration = new Date().getTime() + Integer.parseInt(expiresIn) * 1000;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
    //endregion

    //region Events
    public ArrayList<Event> getEvents(String codeContrat) {
        // Returns null both when no events have ever been stored and when this contract has none.
        if (this.events == null || this.events.get(codeContrat) == null) {
            return null;
        } else {
            return this.events.get(codeContrat);
        }
    }

    public void setEvents(String codeContrat, ArrayList<Event> events) {
        if (this.events == null) {
            this.events = new HashMap<String, ArrayList<Event>>();
        }
        this.events.put(codeContrat, events);
    }

    /**
     * Merges the new sets into those already stored rather than replacing them.
     */
    public void setSensorsPictures(String codeContrat, ArrayList<PictureSet> pictures) {
        if (sensorsPictures == null) {
            sensorsPictures = new HashMap<String, HashMap<String, PictureSet>>();
        }
        if (sensorsPictures.get(codeContrat) == null) {
            sensorsPictures.put(codeContrat, new HashMap<String, PictureSet>());
        }
        for (PictureSet pict : pictures) {
            String date = DATE_FORMATER.format(pict.triggerDate());
            // For each trigger second, the set with more pictures wins. If 3 pictures are stored
            // and 5 arrive for the same second, the new set replaces it; if 2 arrive, the stored
            // set stays. When the counts are equal, the stored set is kept.
            if (sensorsPictures.get(codeContrat).get(date) == null || pict.picturesNumber() > sensorsPictures.get(codeContrat).get(date).picturesNumber()) {
                sensorsPictures.get(codeContrat).put(date, pict);
            }
        }
    }

    public ArrayList<PictureSet> getAllSensorsPictures(String codeContrat) {
        if (sensorsPictures == null || sensorsPictures.get(codeContrat) == null) {
            return null;
        }
        // Returns a new list, so callers may change it freely; its order follows HashMap
        // iteration, not trigger time.
        return new ArrayList<PictureSet>(sensorsPictures.get(codeContrat).values());
    }

    public PictureSet getSensorsPictures(String codeContrat, String date) {
        if (sensorsPictures == null || sensorsPictures.get(codeContrat) == null) {
            return null;
        }
        // A null date gives null rather than a lookup under a null key.
        if (date != null) {
            return sensorsPictures.get(codeContrat).get(date);
        } else {
            return null;
        }
    }

    public void setVideoEvents(String codeContrat, ArrayList<VideoEvent> events) {
        if (this.videoEvents == null) {
            this.videoEvents = new HashMap<>();
        }
        this.videoEvents.put(codeContrat, events);
    }

    public ArrayList<VideoEvent> getVideoEvents(String codeContrat) {
        if (this.videoEvents == null || this.videoEvents.get(codeContrat) == null) {
            return null;
        } else {
            return this.videoEvents.get(codeContrat);
        }
    }

    public ArrayList<Instruction> getInstructions(String codeContrat) {
        if (this.instructions == null || this.instructions.get(codeContrat) == null) {
            return null;
        } else {
            return this.instructions.get(codeContrat);
        }
    }

    public void setInstructions(String codeContrat, ArrayList<Instruction> instructions) {
        if (this.instructions == null) {
            this.instructions = new HashMap<String, ArrayList<Instruction>>();
        }
        this.instructions.put(codeContrat, instructions);
    }
    //endregion

    //region Peripherals
    public ArrayList<Peripheral> getPeripherals(String codeContrat, Boolean forCamera) {
        if (peripherals == null) {
            return null;
        } else if (forCamera && peripherals.get(codeContrat) != null) {
            ArrayList<Peripheral> cameras = new ArrayList<Peripheral>();
            for (Peripheral p : peripherals.get(codeContrat)) {
                if (p.group().equals(Peripheral.CAMERA_TYPE)) {
                    cameras.add(p);
                }
            }

            return cameras;
        } else {
            return peripherals.get(codeContrat);
        }
    }

    /**
     * Collects each camera's comment as its display name: null for an unknown contract, and an
     * empty list when the contract has no cameras.
     */
    public ArrayList<String> getCameraNames(String codeContrat) {
        if (peripherals == null) {
            return null;
        } else if (peripherals.get(codeContrat) != null) {
            ArrayList<String> cameras = new ArrayList<String>();
            for (Peripheral p : peripherals.get(codeContrat)) {
                if (p.group().equals(Peripheral.CAMERA_TYPE)) {
                    cameras.add(p.comment());
                }
            }

            return cameras;
        } else {
            return null;
        }
    }

    /**
     * Same filter as getCameraNames, but it collects serials, in the order of the stored list.
     */
    public ArrayList<String> getCameraSerials(String codeContrat) {
        if (peripherals == null) {
            return null;
        } else if (peripherals.get(codeContrat) != null) {
            ArrayList<String> cameras = new ArrayList<String>();
            for (Peripheral p : peripherals.get(codeContrat)) {
                if (p.group().equals(Peripheral.CAMERA_TYPE)) {
                    cameras.add(p.serial());
                }
            }

            return cameras;
        } else {
            return null;
        }
    }

    /**
     * Returns camera serials in rotated order, starting from startingSerial and wrapping around
     * the sorted list. With sorted cameras A, B, C, D and a start of C, the result is [C, D, A,
     * B]. If the start is not found, done never becomes true and the result is [start, A, B, C,
     * D].
     */
    public ArrayList<String> getCameraSerialsOrdered(String codeContrat, String startingSerial) {
        ArrayList<Peripheral> source = getPeripherals(codeContrat, true);
        // Sorts the new list returned by getPeripherals, so the cached order is not changed; this
        // relies on Peripheral's natural ordering.
        Collections.sort(source);

        ArrayList<String> serials = new ArrayList<String>();
        ArrayList<String> serialsStart = new ArrayList<String>();

        serials.add(startingSerial);

        boolean done = false;
        for (int i = 0; i < source.size(); i++) {
            Peripheral p = source.get(i);

            if (p.serial().equals(startingSerial)) {
                done = true;
            } else if (!done) {
                serialsStart.add(p.serial());
            } else if (done) {
                serials.add(p.serial());
            }
        }
        // Cameras that came before the start go at the end, which completes the wrap-around.
        serials.addAll(serialsStart);

        return serials;
    }

    /**
     * Returns a new list of camera-group peripherals for the contract, or null when no peripherals
     * are loaded for it.
     */
    public ArrayList<Peripheral> getCameras(String codeContrat) {
        if (peripherals == null) {
            return null;
        } else if (peripherals.get(codeContrat) != null) {
            ArrayList<Peripheral> cameras = new ArrayList<Peripheral>();
            for (Peripheral p : peripherals.get(codeContrat)) {
                if (p.group().equals(Peripheral.CAMERA_TYPE)) {
                    cameras.add(p);
                }
            }

            return cameras;
        } else {
            return null;
        }
    }

    /**
     * Linear search that returns the first peripheral with an equal serial, or null when there is
     * no match or no list.
     */
    public Peripheral getPeripheral(String codeContrat, String serial) {
        if (peripherals != null && peripherals.get(codeContrat) != null) {
            for (Peripheral p : peripherals.get(codeContrat)) {
                if (p.serial().equals(serial)) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Loads the camera data from the asset on first use through appContext, then returns the first
     * entry whose "type" field equals type. It returns null when nothing matches or an entry
     * cannot be read as JSON.
     */
    public JSONObject getCamPeripheralDataByType(String type) {
        if (camPeripheralData == null) {
            camPeripheralData = Utilities.loadCameraPeripheralsJsonFromAsset(appContext);
        }

        try {
            for (int i = 0; i < camPeripheralData.length(); i++) {
                JSONObject data = camPeripheralData.getJSONObject(i);

                if (type.equals(data.getString("type"))) {
                    return data;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return null;
    }

    public JSONArray getAllCamPeripheralData() {
        if (camPeripheralData == null) {
            camPeripheralData = Utilities.loadCameraPeripheralsJsonFromAsset(appContext);
        }

        return camPeripheralData;
    }

    /**
     * Camera peripherals are keyed by contract and type joined with a hyphen: code "123" and type
     * "cam" give "123-cam". The getters below build the key the same way.
     */
    public void setCameraPeripherals(String codeContrat, String type, ArrayList<CameraPeripheral> peripherals) {
        if (this.cameraPeripherals == null) {
            this.cameraPeripherals = new HashMap<String, ArrayList<CameraPeripheral>>();
        }
        cameraPeripherals.put(String.format("%s-%s", codeContrat, type), peripherals);
    }

    public ArrayList<CameraPeripheral> getCameraPeripherals(String codeContrat, String type) {
        if (cameraPeripherals == null) {
            return null;
        } else {
            return cameraPeripherals.get(String.format("%s-%s", codeContrat, type));
        }
    }

    /**
     * Returns the first peripheral under the contract and type key whose serialNumber equals
     * serial, or null.
     */
    public CameraPeripheral getCameraPeripheral(String codeContrat, String type, String serial) {
        if (cameraPeripherals == null || cameraPeripherals.get(String.format("%s-%s", codeContrat, type)) == null) {
            return null;
        } else {
            for (CameraPeripheral p : cameraPeripherals.get(String.format("%s-%s", codeContrat, type))) {
                if (p.serialNumber().equals(serial)) {
                    return p;
                }
            }
        }

        return null;
    }

    /**
     * Edits the cached list in place; the put then stores that same list object again under the
     * same key.
     */
    public void deleteCameraPeripheral(String codeContrat, String type, String serial) {
        if (cameraPeripherals != null && cameraPeripherals.get(String.format("%s-%s", codeContrat, type)) != null) {
            ArrayList<CameraPeripheral> peripherals = cameraPeripherals.get(String.format("%s-%s", codeContrat, type));

            for (int i = 0; i < peripherals.size(); i++) {
                if (peripherals.get(i).serialNumber().equals(serial)) {
                    peripherals.remove(i);
                }
            }

            cameraPeripherals.put(String.format("%s-%s", codeContrat, type), peripherals);
        }
    }

    public void setAuthorizedCameraPeripherals(String codeContrat, ArrayList<String> serials) {
        if (this.authorizedCameraPeripherals == null) {
            this.authorizedCameraPeripherals = new HashMap<String, ArrayList<String>>();
        }
        authorizedCameraPeripherals.put(codeContrat, serials);
    }

    /**
     * Returns false rather than throwing when no list was stored for the contract.
     */
    public boolean isAuthorizedCameraPeripheral(String codeContrat, String serial) {
        if (this.authorizedCameraPeripherals == null || this.authorizedCameraPeripherals.get(codeContrat) == null) {
            return false;
        }

        return this.authorizedCameraPeripherals.get(codeContrat).contains(serial);
    }

    /**
     * Replaces the whole picture list for the contract; getVideoPicture searches it by camera
     * serial.
     */
    public void setVideoActivationPictures(String codeContrat, ArrayList<VideoPicture> pictures) {
        if (this.videoPictures == null) {
            this.videoPictures = new HashMap<>();
        }
        this.videoPictures.put(codeContrat, pictures);
    }

    public VideoPicture getVideoPicture(String codeContrat, String serial) {
        if (this.videoPictures == null || this.videoPictures.get(codeContrat) == null) {
            return null;
        } else {
            for (VideoPicture p : this.videoPictures.get(codeContrat)) {
                // Pictures without a camera serial are skipped rather than compared.
                if (p.serialCamera() != null && p.serialCamera().equals(serial)) {
                    return p;
                }
            }
        }

        return null;
    }

    public void setPeripherals(String codeContrat, ArrayList<Peripheral> peripherals) {
        if (this.peripherals == null) {
            this.peripherals = new HashMap<String, ArrayList<Peripheral>>();
        }
        this.peripherals.put(codeContrat, peripherals);
    }
    //endregion

    //region Cameras
    public String getVideoLiveSessionId() {
        return this.videoLiveSessionId;
    }

    /**
     * Builds new InitParams from the activity, session id and prom value, then passes the same
     * prom and id again through the update methods on the new object.
     */
    public void setVideoLiveSessionId(Activity from, String videoLiveSessionId, String prom) {
        this.initParams = new InitParams(from, videoLiveSessionId, prom);
        this.initParams.updateProm(prom);
        this.initParams.updateSessionId(videoLiveSessionId);
    }

    public ArrayList<Camera> getCameraSessions(String codeContrat) {
        return cameraSessions == null ? null : cameraSessions.get(codeContrat);
    }

    /**
     * Linear search by camera serial through the sessions stored for the code.
     */
    public Camera getCameraSession(String code, String serial) {
        if (cameraSessions == null) {
            return null;
        } else {
            for (Camera c : cameraSessions.get(code)) {
                if (c.serialCamera().equals(serial)) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Returns the previous camera serial in session order, wrapping from the first to the last:
     * for [X, Y, Z], the previous of X is Z and the previous of Y is X. It gives null when the
     * code has a single session or the serial is absent.
     */
    public String getPrevCameraSerial(String code, String serial) {
        if (cameraSessions == null || cameraSessions.get(code).size() == 1) {
            return null;
        } else {
            ArrayList<Camera> c = cameraSessions.get(code);
            for (int i = 0; i < c.size(); i++) {
                if (c.get(i).serialCamera().equals(serial)) {
                    if (i == 0) {
                        return c.get(c.size() - 1).serialCamera();
                    } else {
                        return c.get(i - 1).serialCamera();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Mirror of getPrevCameraSerial that wraps from the last to the first: for [X, Y, Z], the next
     * of Z is X and the next of X is Y.
     */
    public String getNextCameraSerial(String code, String serial) {
        if (cameraSessions == null || cameraSessions.get(code).size() == 1) {
            return null;
        } else {
            ArrayList<Camera> c = cameraSessions.get(code);
            for (int i = 0; i < c.size(); i++) {
                if (c.get(i).serialCamera().equals(serial)) {
                    if (i == c.size() - 1) {
                        return c.get(0).serialCamera();
                    } else {
                        return c.get(i + 1).serialCamera();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Does not store the sessions. It copies each camera's idCamera onto the cached peripheral
     * with the same serial, so setPeripherals must run first; cameras with no matching peripheral
     * are ignored.
     */
    public void setCameraSessions(String codeContrat, ArrayList<Camera> cameras) {
        for (Camera c : cameras) {
            Peripheral p = getPeripheral(codeContrat, c.serialCamera());
            if (p != null) {
                p.setIdCamera(c.idCamera());
            }
        }
    }
    //endregion

    public void setRecords(String code, String groupCode, ArrayList<Record> records) {
        if (this.records == null) {
            this.records = new HashMap<String, ArrayList<Record>>();
        }
        // The key is the plain concatenation of the two codes, so code "12" with group "34" is
        // stored under "1234"; getRecords and deleteRecord build it the same way.
        String key = code + groupCode;
        this.records.put(key, records);
    }

    public ArrayList<Record> getRecords(String code, String groupCode) {
        if (records == null) {
            return null;
        } else {
            String key = code + groupCode;
            return records.get(key);
        }
    }

    /**
     * Removes every record with the given id from the cached list and does nothing when that list
     * is absent.
     */
    public void deleteRecord(String code, String groupCode, String recordId) {
        String key = code + groupCode;
        if (records == null || records.get(key) == null) {
            return;
        }

        ListIterator<Record> iterator = records.get(key).listIterator();
        while (iterator.hasNext()) {
            Record item = iterator.next();
            if (item.recordId().equals(recordId)) {
                // Removing through the ListIterator keeps the iteration valid; removing from the
                // list directly inside this loop would throw ConcurrentModificationException.
                iterator.remove();
            }
        }
    }

    //region User parameters
    public void setApplicationContext(Context context) {

        appContext = context;
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor e = preferences.edit();
        if (preferences.getInt("acceptPush", -1) == -1) {
            e.putInt("acceptPush", 1);
        }

        if (preferences.getString("deviceName", "").isEmpty()) {
            e.putString("deviceName", defaultDeviceName());
        }

        // A pending reset request clears the device id to -1, restores the default device name,
        // empties the account id and sets the web account id to 0. Each setter commits its own
        // editor.
        if (mustResetApp()) {
            setDeviceId(-1L);
            setDeviceName(defaultDeviceName());
            setAccountId("");
            setWebAccountId(0);
        }

        // Clears the reset flag so that the next call does not reset again.
        setResetApp(false);

        // Commits only the defaults queued on e above; the reset values were already committed by
        // their setters.
        e.commit();
    }

    public long getLastRefresh() {
        return getPreferences().getLong("lastRefresh", 0);
    }

    public void setLastRefresh(long timestamp) {
        SharedPreferences.Editor e = getPreferences().edit();
        e.putLong("lastRefresh", timestamp);
        e.commit();
    }

    /**
     * Always true while no contracts are loaded. Otherwise the elapsed time is truncated to whole
     * minutes and compared with the refresh interval, which disables refresh when it is 0. With an
     * interval of 5, a refresh 7.5 minutes ago gives 7 and allows it, while 4.9 minutes gives 4
     * and does not.
     */
    public boolean canRefresh() {
        if (contracts == null) {
            return true;
        }

        long refreshTimeLimit = (new Date().getTime() - getLastRefresh()) / 60000;
        int minutes = getRefreshTime();

        return minutes > 0 && refreshTimeLimit >= minutes;
    }

    public boolean shouldDisplayRefresh() {
        return contracts == null || getRefreshTime() > 0;
    }

    public void updateLastCnx() {
        SharedPreferences.Editor e = getPreferences().edit();
        e.putLong("lastCnx", new Date().getTime());
        e.commit();
    }

    public long getLastCnx() {
        return getPreferences().getLong("lastCnx", 0);
    }

    /**
     * Uses the same whole-minute comparison against the disconnection setting, where 0 disables
     * it. With no recorded connection the last time is 0, so a positive setting gives true.
     */
    public boolean shouldDisconnect() {
        long disconnetTimeLimit = (new Date().getTime() - getLastCnx()) / 60000;
        int minutes = getDisconnectionTime();

        return minutes > 0 && disconnetTimeLimit >= minutes;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public void setDeviceType(boolean value) {
        // true maps to "SMARTPHONE" and false to "TABLETTE"; isPhoneType compares against the
        // first value, so it needs this to have been called.
        this.deviceType = (value ? "SMARTPHONE" : "TABLETTE");
    }

    public boolean isPhoneType() {
        return deviceType.equals("SMARTPHONE");
    }

    public String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public long getDeviceId() {
        return getPreferences().getLong("deviceId", -1);
    }

    public void setDeviceId(long value) {
        SharedPreferences.Editor e = getPreferences().edit();
        e.putLong("deviceId", value);
        e.commit();
    }

    /**
     * -1 is the stored value meaning no device id, which setApplicationContext also writes on
     * reset.
     */
    public boolean hasDeviceId() {
        return getDeviceId() != -1;
    }

    public String getAccountId() {
        return getPreferences().getString("accountId", "");
    }

    public void setAccountId(String value) {
        SharedPreferences.Editor e = getPreferences().edit();
        e.putString("accountId", value);
        e.commit();
    }

    public boolean acceptPush() {
        return getAcceptPush() == 1;
    }

    public int getAcceptPush() {
        return getPreferences().getInt("acceptPush", -1);
    }

    public void setAcceptPush(int value) {
        SharedPreferences.Editor e = getPreferences().edit();
        e.putInt("acceptPush", value);
        e.commit();
    }

    public boolean acceptGeofence() {
        return getPreferences().getBoolean("acceptGeofence", false);
    }

    public void setAcceptGeofence(boolean accept) {
        SharedPreferences.Editor e = getPreferences().edit();
        e.putBoolean("acceptGeofence", accept);
        e.commit();
    }

    public int getGeofenceRadius() {
        // A radius of 200 is returned when none has been saved.
        return getPreferences().getInt("geofenceRadius", 200);
    }

    public void setGeofenceRadius(int radius) {
        SharedPreferences.Editor e = getPreferences().edit();
        e.putInt("geofenceRadius", radius);
        e.commit();
    }

    public boolean geofenceAdded() {
        return getPreferences().getBoolean("geofenceAdded", false);
    }

    public void setGeofenceAdded(boolean added) {
        SharedPreferences.Editor e = getPreferences().edit();
        e.putBoolean("geofenceAdded", added);
        e.commit();
    }

    /**
     * Parses the stored list, and a missing key yields "", which fails to parse, so the result is
     * an empty array rather than null.
     */
    public JSONArray getGeofenceList() {
        SharedPreferences prefs = getPreferences();
        try {
            return new JSONArray(prefs.getString("geofenceList", ""));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public void setGeofenceList(JSONArray a) {
        SharedPreferences.Editor e = getPreferences().edit();
        e.putString("geofenceList", a.toString());
        e.commit();
    }

    /**
     * Fingerprint acceptance is stored per account under "acceptFingerprint-" plus the account id,
     * with 1 meaning accepted.
     */
    public boolean acceptFingerprint() {
        return getAcceptFingerprint(getAccountId()) == 1;
    }

    public int getAcceptFingerprint(String accountId) {
        return getPreferences().getInt("acceptFingerprint-" + accountId, -1);
    }

    /**
     * Fingerprint activation belongs to one account: it is allowed when no account has recorded it
     * yet, or when the recorded account is the current one.
     */
    public boolean canActivateFingerprint() {
        String activationAccountId = getPreferences().getString("acceptFingerprint-accountId", "");
        return activationAccountId.isEmpty() || getAccountId().equals(activationAccountId);
    }

    /**
     * Writes the value for the current account and records that account as the owner that
     * canActivateFingerprint checks.
     */
    public void setAcceptFingerprint(int value) {
        SharedPreferences.Editor e = getPreferences().edit();
        e.putInt("acceptFingerprint-" + getAccountId(), value);
        e.putString("acceptFingerprint-accountId", getAccountId());
        e.commit();
    }

    public boolean fingerPrintDialogDisplayed() {
        return getFingerPrintDialogDisplayed() == 1;
    }

    public int getFingerPrintDialogDisplayed() {
        return getPreferences().getInt("fingerprintDialogDisplayed", 0);
    }

    /**
     * One-way flag; no method shown here sets it back to 0.
     */
    public void setFingerPrintDialogDisplayed() {
        SharedPreferences.Editor e = getPreferences().edit();
        e.putInt("fingerprintDialogDisplayed", 1);
        e.apply();
    }

    public String getDeviceName() {
        return getPreferences().getString("deviceName", "");
    }

    public void setDeviceName(String value) {
        SharedPreferences.Editor e = getPreferences().edit();
        // The literal text "null" is stored as an empty name.
        if (value.equals("null")) {
            e.putString("deviceName", "");
        } else {
            e.putString("deviceName", value);
        }

        e.commit();
    }

    /**
     * Stored under the key "webCountId"; changing that string would make existing saved values
     * unreadable.
     */
    public long getWebAccountId() {
        return getPreferences().getLong("webCountId", 0);
    }

    public void setWebAccountId(long value) {
        SharedPreferences.Editor e = getPreferences().edit();
        e.putLong("webCountId", value);
        e.commit();
    }

    public int getAccountLocked() {
        return getPreferences().getInt("accountLocked", 0);
    }

    public void setAccountLocked(int value) {
        SharedPreferences.Editor e = getPreferences().edit();
        e.putInt("accountLocked", value);
        e.commit();
    }

    public int getAccountActive() {
        return getPreferences().getInt("accountActive", 0);
    }

    public void setAccountActive(int value) {
        SharedPreferences.Editor e = getPreferences().edit();
        e.putInt("accountActive", value);
        e.commit();
    }

    public int getPasswordLost() {
        return getPreferences().getInt("passwordLost", 0);
    }

    public void setPasswordLost(int value) {
        SharedPreferences.Editor e = getPreferences().edit();
        e.putInt("passwordLost", value);
        e.commit();
    }

    public String getWebAccountEmail() {
        return getPreferences().getString("webAccountEmail", "");
    }

    public void setWebAccountEmail(String value) {
        SharedPreferences.Editor e = getPreferences().edit();
        e.putString("webAccountEmail", value);
        e.commit();
    }

    public String getDeviceBrand() {
        return Build.MANUFACTURER;
    }

    /**
     * Returns the cached store and opens it on first use; the store does not depend on appContext,
     * so it works before setApplicationContext.
     */
    public SharedPreferences getPreferences() {
        if (this.preferences != null) {
            return this.preferences;
        } else {
            initPreferences();
            return this.preferences;
        }
    }

    /**
     * Builds an AES256-GCM master key and opens the encrypted file. On success, it clears the
     * plain preferences file named after PasswordActivity, so values there are discarded rather
     * than copied. If the key or file raises GeneralSecurityException or IOException, that plain
     * file is used as the store instead.
     */
    private void initPreferences() {
        try {
            MasterKey mainKey = new MasterKey.Builder(Instabug.getApplicationContext())
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();
            preferences = EncryptedSharedPreferences.create(
                    Instabug.getApplicationContext(),
                    SHARED_PREFS_FILE,
                    mainKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
            Application.getInstance().getApplicationContext()
                    .getSharedPreferences(PasswordActivity.class.getSimpleName(), Context.MODE_PRIVATE)
                    .edit()
                    .clear()
                    .apply();
        } catch (GeneralSecurityException | IOException e) {
            preferences = Application.getInstance().getApplicationContext()
                    .getSharedPreferences(PasswordActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        }
    }

    /**
     * Avoids repeating the brand: manufacturer "acme" with model "acme X1" gives "Acme X1", and
     * with model "X1" gives "Acme X1". The startsWith check is case-sensitive.
     */
    private String defaultDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public boolean mustResetApp() {
        return getPreferences().getBoolean("resetApp", false);
    }

    public void setResetApp(boolean reset) {
        SharedPreferences.Editor e = getPreferences().edit();
        e.putBoolean("resetApp", reset);
        e.commit();
    }

    /**
     * Clears the contract caches before the request is sent, so readers see null until
     * requestDidFinish stores the new data. The activity must implement ApiInterface because of
     * the cast; with a null activity the caches are cleared and no request is made.
     */
    public void updateInfoContrat(Activity activity, boolean displayToast) {
        getInstance().resetInfoContracts();
        showUpToDateToast = displayToast;

        this.activity = activity;
        if (this.activity != null) {
            ((ApiInterface) this.activity).getContractApi().getContractDetails(getInstance(), this.activity, this);
        }
    }

    /**
     * Requires contracts to be loaded; the codes come out in the same order as the contract list.
     */
    public ArrayList<String> contractCodes() {
        ArrayList<String> codes = new ArrayList<String>();
        for (int i = 0; i < contracts.contracts().size(); i++) {
            codes.add(contracts.contracts().get(i).codeContrat());
        }

        return codes;
    }

    /**
     * Lists entries in the same order as contractCodes, so the two lists line up by index; a
     * contract without a site label gets "Contrat n°" followed by its code.
     */
    public ArrayList<String> contractNames() {
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < contracts.contracts().size(); i++) {
            Contract c = contracts.contracts().get(i);
            if (c.intituleSite() != null && c.intituleSite().length() > 0) {
                names.add(c.intituleSite());
            } else {
                names.add("Contrat n°" + c.codeContrat());
            }
        }

        return names;
    }

    /**
     * 0 minutes, the default, turns off automatic disconnection in shouldDisconnect.
     */
    public int getDisconnectionTime() {
        return getPreferences().getInt("disconnection", 0);
    }

    public void setDisconnectionTime(int value) {
        SharedPreferences.Editor e = getPreferences().edit();
        e.putInt("disconnection", value);
        e.commit();
    }

    /**
     * 0 minutes, the default, turns off periodic refresh in canRefresh and hides it in
     * shouldDisplayRefresh when contracts are loaded.
     */
    public int getRefreshTime() {
        return getPreferences().getInt("refresh", 0);
    }

    public void setRefreshTime(int value) {
        SharedPreferences.Editor e = getPreferences().edit();
        e.putInt("refresh", value);
        e.commit();
    }

    public int getTimerRequest() {
        return getPreferences().getInt("timerRequest", 0);
    }

    public void setTimerRequest(int value) {
        SharedPreferences.Editor e = getPreferences().edit();
        e.putInt("timerRequest", value);
        e.commit();
    }

    public int getTimerRequestLimit() {
        return getPreferences().getInt("timerRequestLimit", 0);
    }

    public void setTimerRequestLimit(int value) {
        SharedPreferences.Editor e = getPreferences().edit();
        e.putInt("timerRequestLimit", value);
        e.commit();
    }

    public int getTimerWCB() {
        return getPreferences().getInt("timerWCB", 0);
    }

    public void setTimerWCB(int value) {
        SharedPreferences.Editor e = getPreferences().edit();
        e.putInt("timerWCB", value);
        e.commit();
    }

    public int getTimerWCBLimit() {
        return getPreferences().getInt("timerWCBLimit", 0);
    }

    public void setTimerWCBLimit(int value) {
        SharedPreferences.Editor e = getPreferences().edit();
        e.putInt("timerWCBLimit", value);
        e.commit();
    }

    public int getTimerGetSitePicture() {
        return getPreferences().getInt("timerGetSitePicture", 0);
    }

    public void setTimerGetSitePicture(int value) {
        SharedPreferences.Editor e = getPreferences().edit();
        e.putInt("timerGetSitePicture", value);
        e.commit();
    }

    public int getTimerIntervention() {
        return getPreferences().getInt("timerIntervention", 0);
    }

    public void setTimerIntervention(int value) {
        SharedPreferences.Editor e = getPreferences().edit();
        e.putInt("timerIntervention", value);
        e.commit();
    }

    /**
     * Sounds are keyed by the enum's toString, and the enum supplies the default when none has
     * been chosen.
     */
    public String getNotificationSound(NotificationTypeEnum notification) {
        return getPreferences().getString(notification.toString(), notification.getDefaultSound());
    }

    public void setNotificationSound(NotificationTypeEnum notification, String sound) {
        SharedPreferences.Editor e = getPreferences().edit();
        e.putString(notification.toString(), sound);
        e.apply();
    }

    /**
     * Increments a persisted counter, so the first call returns 1; when the counter reaches
     * Integer.MAX_VALUE it wraps to 0. The new value is written asynchronously with apply.
     */
    public int getNextNotifId() {
        SharedPreferences prefs = getPreferences();

        int currentId = prefs.getInt("lastNotifId", 0) + 1;
        if (currentId == Integer.MAX_VALUE) {
            currentId = 0;
        }

        prefs.edit().putInt("lastNotifId", currentId).apply();
        return currentId;
    }

    /**
     * The key is "recordStartDate_" plus the record id, built with Locale.US; a stored 0 means no
     * start date, so null is returned.
     */
    public Date getRecordStartDate(String recordId) {
        String key = String.format(Locale.US, "recordStartDate_%1$s", recordId);
        Long ts = getPreferences().getLong(key, 0);
        if (ts == 0) {
            return null;
        }

        return new Date(ts);
    }

    public void setRecordStartDate(String recordId, Date date) {
        SharedPreferences.Editor e = getPreferences().edit();
        long ts = date.getTime();
        String key = String.format(Locale.US, "recordStartDate_%1$s", recordId);
        e.putLong(key, ts);
        e.apply();
    }

    /**
     * Writes 0 instead of removing the key, which getRecordStartDate reads as no date.
     */
    public void resetRecordStartDate(String recordId) {
        SharedPreferences.Editor e = getPreferences().edit();
        String key = String.format(Locale.US, "recordStartDate_%1$s", recordId);
        e.putLong(key, 0);
        e.apply();
    }
    //endregion

    //region Request Listener
    @Override
    public void requestDidFail(Exception e, String requestName, String host) {
        if (!isActivityUnusable()) {
            DialogUtil.showMessage(activity, null, activity.getString(R.string.dialog_request_timeout), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            });
        }
    }

    @Override
    public void requestDidFinish(BaseResponse response, String requestName, String host) {
        // Only a successful response with a result object is treated as a contract load; anything
        // else leads to the same dialog as requestDidFail.
        if (response.isSuccess() && response.getResultAsObject() != null) {
            ContractsResponse contracts = new ContractsResponse(response.getResultAsObject());
            setContracts(contracts);

            SharedPreferences.Editor e = getPreferences().edit();
            // Records the load time under PROPERTY_LAST_UPDATE.
            e.putLong(PROPERTY_LAST_UPDATE, new Date().getTime());
            e.commit();

            // Passes the contracts to the widget provider and broadcasts a widget update that
            // makes no API call; this needs appContext to be set.
            AlarmStateAppWidgetProvider.setContracts(appContext, contracts);
            appContext.sendBroadcast(AlarmStateAppWidgetProvider.getUpdateWidgetNoApiCallIntent(appContext));

            if (showUpToDateToast) {
                // Shown only when updateInfoContrat asked for it; it tells the user the data is up
                // to date.
                Toast.makeText(activity, "Vos données sont à jour", Toast.LENGTH_SHORT).show();
            }
            showUpToDateToast = false;

            // The geofence update runs only when the activity's class is exactly MainMenuActivity,
            // so subclasses do not trigger it.
            if (!isActivityUnusable() && activity.getClass() == MainMenuActivity.class) {
                ((MainMenuActivity) activity).manageGeofence(false);
            }
        } else if (!isActivityUnusable()) {
            DialogUtil.showMessage(activity, null, activity.getString(R.string.dialog_request_timeout), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            });
        }
    }
    //endregion

    private boolean isActivityUnusable() {
        if (activity == null) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= 17) {
            return activity.isFinishing() || activity.isDestroyed();
        } else {
            return activity.isFinishing();
        }
    }

    /**
     * These three identifiers are fixed strings that do not depend on the device or on any stored
     * setting.
     */
    public String getApplicationLabel() {
        return "ECLIENTSMOBILE";
    }

    public String getApplicationVersion() {
        return "2.9.1";
    }

    public String getOsType() {
        return "ANDROID";
    }
}
