package com.taltatix.eclients.host;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host stand-in for the camera servers, which command devices: one HTTPS server on port 443 of the loopback address for every
 * host name the camera module names (the test JVM's hosts file sends them here, the build's certificate covers
 * them), the video websocket (wss, port 8070, path /play2) and the intercom websocket (wss, port 8071, path /).
 * They answer from the state kept here: cameras, their detectors with properties and zones, the detector types
 * that can be installed, login and play sessions, recordings, PTZ positions and presets, intercom audio received.
 * The initial state is camera-servers.json (test resources); reset() goes back to it.
 *
 * Tests and the start harness use the static API: start() (once per JVM; a second class loader's start() stops
 * the first one's servers), reset(), the read accessors, and failNext/replyNext to make the next requests of one
 * path fail or answer something else. Paths are named by their last two segments, e.g. "Panel/DeleteCaptor".
 */
public final class CameraServers {

    public static final int HTTPS_PORT = 443;
    public static final int VIDEO_PORT = 8070;
    public static final int INTERCOM_PORT = 8071;
    /** The websocket host the HTTP answers give (live URLs and the intercom); it has no '-', as the player splits on it. */
    public static final String SOCKET_HOST = BackendStandIn.LOOPBACK;
    /** Detector pictures are served under /<service>/images/ of any of the hosts. */
    public static final String PICTURE_BASE = "https://api.camera-service.example/PanelService/images/";

    private static final String STOPPER_KEY = "eclients.host.CameraServers.stop";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private static boolean started;
    private static HttpsServer https;
    private static ExecutorService httpsThreads;
    private static CameraVideoSocketServer video;
    private static CameraIntercomSocketServer intercom;
    private static Runnable stopper;

    static final List<Camera> cameras = new ArrayList<>();
    static final List<DetectorType> detectorTypes = new ArrayList<>();
    static final Map<String, String> zoneNames = new LinkedHashMap<>();
    static final List<String> loginSessions = new ArrayList<>();
    static final Map<String, PlaySession> playSessions = new LinkedHashMap<>();
    static final Map<String, IntercomSession> intercomSessions = new LinkedHashMap<>();
    static final List<String> requestLog = new ArrayList<>();
    static final List<String> audioMessages = new ArrayList<>();
    private static final Map<String, Integer> failures = new HashMap<>();
    private static final Map<String, Integer> failureStatus = new HashMap<>();
    private static final Map<String, Deque<String>> cannedReplies = new HashMap<>();
    static int nextNumber;
    static int nextDetectorId;
    static volatile boolean fullHd;

    private CameraServers() {
    }

    // ------------------------------------------------------------------------------------------------ lifecycle

    /** Starts the three servers with the initial state; does nothing if they run already. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        Object other = System.getProperties().get(STOPPER_KEY);
        if (other instanceof Runnable) {
            ((Runnable) other).run();
        }
        load();
        try {
            SSLContext ssl = serverContext();
            httpsThreads = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "camera-https");
                t.setDaemon(true);
                return t;
            });
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(SOCKET_HOST), HTTPS_PORT), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", new CameraHttpsHandler());
            https.setExecutor(httpsThreads);
            https.start();
            video = new CameraVideoSocketServer(new InetSocketAddress(InetAddress.getByName(SOCKET_HOST), VIDEO_PORT), ssl);
            video.startAndWait();
            intercom = new CameraIntercomSocketServer(new InetSocketAddress(InetAddress.getByName(SOCKET_HOST), INTERCOM_PORT), ssl);
            intercom.startAndWait();
        } catch (Exception e) {
            stopServers();
            throw new IllegalStateException("camera servers' stand-in did not start", e);
        }
        stopper = CameraServers::stop;
        System.getProperties().put(STOPPER_KEY, stopper);
        started = true;
    }

    /** Back to the initial state: data file reloaded, sessions, logs and injected faults cleared, sockets closed. */
    public static void reset() {
        CameraVideoSocketServer v;
        CameraIntercomSocketServer a;
        synchronized (CameraServers.class) {
            v = video;
            a = intercom;
        }
        if (v != null) {
            v.closeAll();
        }
        if (a != null) {
            a.closeAll();
        }
        synchronized (CameraServers.class) {
            load();
        }
    }

    private static synchronized void stop() {
        stopServers();
        if (System.getProperties().get(STOPPER_KEY) == stopper) {
            System.getProperties().remove(STOPPER_KEY);
        }
        started = false;
    }

    private static void stopServers() {
        if (https != null) {
            https.stop(0);
            https = null;
        }
        if (httpsThreads != null) {
            httpsThreads.shutdownNow();
            httpsThreads = null;
        }
        if (video != null) {
            video.stopQuietly();
            video = null;
        }
        if (intercom != null) {
            intercom.stopQuietly();
            intercom = null;
        }
    }

    private static SSLContext serverContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("test.tls.dir", "target/test-tls") + "/server.p12")) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void load() {
        cameras.clear();
        detectorTypes.clear();
        zoneNames.clear();
        loginSessions.clear();
        playSessions.clear();
        intercomSessions.clear();
        requestLog.clear();
        audioMessages.clear();
        failures.clear();
        failureStatus.clear();
        cannedReplies.clear();
        nextNumber = 1000;
        nextDetectorId = 301;
        fullHd = false;
        try {
            JSONObject data = new JSONObject(new String(resource("/camera-servers.json"), StandardCharsets.UTF_8));
            JSONArray types = data.getJSONArray("detectorTypes");
            for (int i = 0; i < types.length(); i++) {
                detectorTypes.add(new DetectorType(types.getJSONObject(i)));
            }
            JSONArray zones = data.getJSONArray("zones");
            for (int i = 0; i < zones.length(); i++) {
                zoneNames.put(zones.getJSONObject(i).getString("id"), zones.getJSONObject(i).getString("name"));
            }
            JSONArray cams = data.getJSONArray("cameras");
            for (int i = 0; i < cams.length(); i++) {
                cameras.add(new Camera(cams.getJSONObject(i)));
            }
        } catch (JSONException | IOException e) {
            throw new IllegalStateException("camera-servers.json", e);
        }
    }

    static byte[] resource(String name) throws IOException {
        try (InputStream in = CameraServers.class.getResourceAsStream(name)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    static String newNumber() {
        return String.valueOf(nextNumber++);
    }

    /** Closes the video websockets of a play session; called without holding the state's lock. */
    static void closeVideo(String playId) {
        CameraVideoSocketServer v;
        synchronized (CameraServers.class) {
            v = video;
        }
        if (v != null) {
            v.close(playId);
        }
    }

    // ------------------------------------------------------------------------------------------------ faults

    /** The next {@code times} requests of this path (e.g. "Panel/GetListCaptorInstalled") answer HTTP 500. */
    public static synchronized void failNext(String path, int times) {
        failNext(path, times, 500);
    }

    /** The next {@code times} requests of this path answer this HTTP status (e.g. 408) with an error text. */
    public static synchronized void failNext(String path, int times, int status) {
        failures.put(path, times);
        failureStatus.put(path, status);
    }

    /** The next request of this path answers {@code body} (status 200) instead of what the state gives. */
    public static synchronized void replyNext(String path, String body) {
        cannedReplies.computeIfAbsent(path, k -> new ArrayDeque<>()).add(body);
    }

    /** For the handler: the HTTP status this request must fail with, or 0. */
    static int takeFailure(String op) {
        for (Iterator<Map.Entry<String, Integer>> it = failures.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Integer> e = it.next();
            if (matches(op, e.getKey())) {
                int status = failureStatus.get(e.getKey());
                if (e.getValue() <= 1) {
                    it.remove();
                } else {
                    e.setValue(e.getValue() - 1);
                }
                return status;
            }
        }
        return 0;
    }

    /** For the handler: the canned reply of this request, or null. */
    static String takeReply(String op) {
        for (Map.Entry<String, Deque<String>> e : cannedReplies.entrySet()) {
            if (matches(op, e.getKey()) && !e.getValue().isEmpty()) {
                return e.getValue().poll();
            }
        }
        return null;
    }

    private static boolean matches(String op, String path) {
        return op.equals(path) || op.endsWith("/" + path);
    }

    // ------------------------------------------------------------------------------------------------ reads

    /** Every request received, as "METHOD host/path?query[ body]", in order. */
    public static synchronized List<String> requests() {
        return new ArrayList<>(requestLog);
    }

    public static synchronized List<Camera> cameras() {
        return new ArrayList<>(cameras);
    }

    /** The camera with this serial number or id, or null. */
    public static synchronized Camera camera(String serialOrId) {
        for (Camera c : cameras) {
            if (c.serialNumber.equals(serialOrId) || c.id.equals(serialOrId)) {
                return c;
            }
        }
        return null;
    }

    /** The detectors installed on this camera (serial number or id), in order. */
    public static synchronized List<Detector> detectors(String cameraSerial) {
        Camera c = camera(cameraSerial);
        return c == null ? Collections.<Detector>emptyList() : new ArrayList<>(c.detectors);
    }

    /** The detector of this camera with this serial number or id, or null. */
    public static synchronized Detector detector(String cameraSerial, String detectorSerialOrId) {
        Camera c = camera(cameraSerial);
        return c == null ? null : c.detector(detectorSerialOrId);
    }

    public static synchronized List<DetectorType> detectorTypes() {
        return new ArrayList<>(detectorTypes);
    }

    /** Zone ids and names, in order. */
    public static synchronized Map<String, String> zones() {
        return new LinkedHashMap<>(zoneNames);
    }

    /** Session ids issued by ArcFct/OpenSession. */
    public static synchronized List<String> loginSessions() {
        return new ArrayList<>(loginSessions);
    }

    public static synchronized List<PlaySession> playSessions() {
        return new ArrayList<>(playSessions.values());
    }

    public static synchronized List<IntercomSession> intercomSessions() {
        return new ArrayList<>(intercomSessions.values());
    }

    /** Raw bodies posted to CameraRegister/SendAudioMessage. */
    public static synchronized List<String> audioMessages() {
        return new ArrayList<>(audioMessages);
    }

    /** Streams opened from now on (and open ones at their next picture) are 1920x1080 instead of 1280x720. */
    public static void setFullHd(boolean on) {
        fullHd = on;
    }

    // ------------------------------------------------------------------------------------------------ state

    static String str(JSONObject o, String key, String fallback) {
        return o.has(key) ? o.optString(key) : fallback;
    }

    /** A camera, as getListCamera and CameraGetSettings give it. */
    public static final class Camera {
        final String id;
        final String serialNumber;
        String name;
        String status;
        String alarmMode;
        String subscriptionId;
        String captorEnable;
        String ptzEnable;
        String model;
        String timeZone;
        String homePositionDelay;
        String macAddress;
        boolean inverseImage;
        final List<Detector> detectors = new ArrayList<>();
        int pan;
        int tilt;
        final Map<String, String> presets = new LinkedHashMap<>();
        long recordingUntil;
        final List<String> ptzCommands = new ArrayList<>();

        Camera(JSONObject o) throws JSONException {
            id = o.getString("id");
            serialNumber = o.getString("SerialNumber");
            name = o.getString("cameraName");
            status = o.getString("statusConnected");
            alarmMode = o.getString("alarmMode");
            subscriptionId = o.getString("subscriptionId");
            captorEnable = o.getString("CaptorEnable");
            ptzEnable = o.getString("PTZEnable");
            model = o.getString("CameraModel");
            timeZone = str(o, "TimeZone", "");
            homePositionDelay = str(o, "homePositionDelay", "0");
            macAddress = str(o, "MacAdress", "");
            inverseImage = Boolean.parseBoolean(str(o, "IsInverseImage", "false"));
            presets.put("home", "0,0");
            JSONArray ds = o.optJSONArray("detectors");
            for (int i = 0; ds != null && i < ds.length(); i++) {
                detectors.add(new Detector(ds.getJSONObject(i)));
            }
        }

        Detector detector(String serialOrId) {
            for (Detector d : detectors) {
                if (d.serialNumber.equals(serialOrId) || d.id.equals(serialOrId)) {
                    return d;
                }
            }
            return null;
        }

        JSONObject json() throws JSONException {
            JSONObject o = new JSONObject();
            o.put("cameraName", name);
            o.put("id", id);
            o.put("statusConnected", status);
            o.put("alarmMode", alarmMode);
            o.put("SerialNumber", serialNumber);
            o.put("subscriptionId", subscriptionId);
            o.put("CaptorEnable", captorEnable);
            o.put("PTZEnable", ptzEnable);
            o.put("CameraModel", model);
            return o;
        }

        JSONObject settingsJson() throws JSONException {
            JSONObject o = json();
            o.put("TimeZone", timeZone);
            o.put("homePositionDelay", homePositionDelay);
            o.put("MacAdress", macAddress);
            o.put("IsInverseImage", String.valueOf(inverseImage));
            return o;
        }

        public String getId() { return id; }
        public String getSerialNumber() { return serialNumber; }
        public String getName() { return name; }
        /** statusConnected: "1" connected, "0" not. */
        public String getStatus() { return status; }
        /** "0": PTZ locked. */
        public String getAlarmMode() { return alarmMode; }
        public String getSubscriptionId() { return subscriptionId; }
        public String getCaptorEnable() { return captorEnable; }
        public String getPtzEnable() { return ptzEnable; }
        public String getModel() { return model; }

        public boolean isInverseImage() {
            synchronized (CameraServers.class) {
                return inverseImage;
            }
        }

        /** Current PTZ position "pan,tilt" (one step per left/right/up/down command). */
        public String getPosition() {
            synchronized (CameraServers.class) {
                return pan + "," + tilt;
            }
        }

        /** The home preset's position "pan,tilt" (SaveHomePreset stores the current one); "0,0" at first. */
        public String getHomePreset() {
            synchronized (CameraServers.class) {
                return presets.get("home");
            }
        }

        /** PTZ commands received for this camera, in order ("cmd", or "cmd#numpreset"), refused ones too. */
        public List<String> getPtzCommands() {
            synchronized (CameraServers.class) {
                return new ArrayList<>(ptzCommands);
            }
        }

        public boolean isRecording() {
            synchronized (CameraServers.class) {
                return System.currentTimeMillis() < recordingUntil;
            }
        }

        public List<Detector> getDetectors() {
            synchronized (CameraServers.class) {
                return new ArrayList<>(detectors);
            }
        }
    }

    /** A detector type that can be installed (GetListCaptorCanBeInstalled). */
    public static final class DetectorType {
        final String id;
        final String name;
        final String type;
        final String typePanel;
        final String description;
        final String picture;
        final String descriptionPicture;
        final String showArmedConfiguration;
        final String sirenAlarm;
        final String entryTime;

        DetectorType(JSONObject o) throws JSONException {
            id = o.getString("id");
            name = o.getString("name");
            type = o.getString("type");
            typePanel = o.getString("typePanel");
            description = o.getString("description");
            picture = o.getString("picture");
            descriptionPicture = o.getString("descriptionPicture");
            showArmedConfiguration = o.getString("bShowArmedConfiguration");
            sirenAlarm = o.getString("bSirenAlarm");
            entryTime = o.getString("defautEntryTime");
        }

        JSONObject json() throws JSONException {
            JSONObject o = new JSONObject();
            o.put("name", name);
            o.put("id", id);
            o.put("typePanel", typePanel);
            o.put("description", description);
            o.put("urlPicture", PICTURE_BASE + picture);
            o.put("descriptionURL", PICTURE_BASE + descriptionPicture);
            return o;
        }

        public String getId() { return id; }
        public String getName() { return name; }
        public String getType() { return type; }
        public String getDescription() { return description; }
        public String getPictureUrl() { return PICTURE_BASE + picture; }
        public String getDescriptionUrl() { return PICTURE_BASE + descriptionPicture; }
    }

    /** A detector installed on a camera, with its properties and zones. */
    public static final class Detector {
        final String id;
        final String serialNumber;
        final DetectorType detectorType;
        String name;
        String status;
        String entryTime;
        String exitTime;
        String online;
        String alarm;
        /** zone id -> active */
        final Map<String, Boolean> zones = new LinkedHashMap<>();

        Detector(JSONObject o) throws JSONException {
            id = o.getString("id");
            serialNumber = o.getString("serialNumber");
            detectorType = typeById(o.getString("typeId"));
            name = o.getString("name");
            status = o.getString("status");
            entryTime = o.getString("defautEntryTime");
            exitTime = entryTime;
            online = o.getString("online");
            alarm = o.getString("alarm");
            JSONArray active = o.getJSONArray("activeZones");
            List<String> on = new ArrayList<>();
            for (int i = 0; i < active.length(); i++) {
                on.add(active.getString(i));
            }
            for (String z : zoneNames.keySet()) {
                zones.put(z, on.contains(z));
            }
        }

        /** A new detector of this type, as SetCaptorPropertie adds it. */
        Detector(String id, DetectorType type) {
            this.id = id;
            this.serialNumber = "DET0" + id;
            this.detectorType = type;
            this.name = type.name;
            this.status = "Opérationnel";
            this.entryTime = type.entryTime;
            this.exitTime = type.entryTime;
            this.online = "1";
            this.alarm = "0";
            for (String z : zoneNames.keySet()) {
                zones.put(z, false);
            }
        }

        static DetectorType typeById(String id) {
            for (DetectorType t : detectorTypes) {
                if (t.id.equals(id)) {
                    return t;
                }
            }
            throw new IllegalStateException("no detector type " + id);
        }

        JSONObject json() throws JSONException {
            JSONObject properties = new JSONObject();
            properties.put("name", name);
            properties.put("type", detectorType.type);
            properties.put("defautEntryTime", entryTime);
            properties.put("bShowArmedConfiguration", detectorType.showArmedConfiguration);
            properties.put("bSirenAlarm", detectorType.sirenAlarm);
            properties.put("serialNumber", serialNumber);
            JSONObject state = new JSONObject();
            state.put("online", online);
            state.put("alarm", alarm);
            JSONObject o = new JSONObject();
            o.put("id", id);
            o.put("urlPicture", PICTURE_BASE + detectorType.picture);
            o.put("status", status);
            o.put("properties", properties);
            o.put("state", state);
            return o;
        }

        public String getId() { return id; }
        public String getSerialNumber() { return serialNumber; }
        /** The type string (PIR, MAGNETIC, SMOKE, REMOTE). */
        public String getType() { return detectorType.type; }
        /** The id of its detector type (the id GetListCaptorCanBeInstalled gives). */
        public String getTypeId() { return detectorType.id; }
        public String getPictureUrl() { return PICTURE_BASE + detectorType.picture; }
        public String getShowArmedConfiguration() { return detectorType.showArmedConfiguration; }
        public String getSirenAlarm() { return detectorType.sirenAlarm; }

        public String getName() {
            synchronized (CameraServers.class) {
                return name;
            }
        }

        public String getStatus() {
            synchronized (CameraServers.class) {
                return status;
            }
        }

        /** defautEntryTime, e.g. "30s". */
        public String getEntryTime() {
            synchronized (CameraServers.class) {
                return entryTime;
            }
        }

        public String getExitTime() {
            synchronized (CameraServers.class) {
                return exitTime;
            }
        }

        public boolean isZoneActive(String zoneId) {
            synchronized (CameraServers.class) {
                return Boolean.TRUE.equals(zones.get(zoneId));
            }
        }

        /** Zone id -> "1" active / "0" not, in order. */
        public Map<String, String> getZones() {
            synchronized (CameraServers.class) {
                Map<String, String> m = new LinkedHashMap<>();
                for (Map.Entry<String, Boolean> e : zones.entrySet()) {
                    m.put(e.getKey(), e.getValue() ? "1" : "0");
                }
                return m;
            }
        }
    }

    /** A play session (play/openPlaySession) and its live URL, streamed on the video websocket. */
    public static final class PlaySession {
        final String playId;
        final String cameraId;
        final String sessionUrl;
        boolean open = true;
        boolean live;
        int keepAlives;
        int sockets;
        final AtomicLong packetsSent = new AtomicLong();

        PlaySession(String playId, String cameraId, String sessionUrl) {
            this.playId = playId;
            this.cameraId = cameraId;
            this.sessionUrl = sessionUrl;
        }

        public String getPlayId() { return playId; }
        public String getCameraId() { return cameraId; }
        /** The SessionURL the player sends on the video websocket. */
        public String getSessionUrl() { return sessionUrl; }
        /** The text openPlaySession answered: "playId,sessionURL-host". */
        public String getReply() { return playId + "," + sessionUrl + "-" + SOCKET_HOST; }

        /** False once ClosePlaySession came. */
        public boolean isOpen() {
            synchronized (CameraServers.class) {
                return open;
            }
        }

        /** True once play/Live came. */
        public boolean isLive() {
            synchronized (CameraServers.class) {
                return live;
            }
        }

        public int getKeepAlives() {
            synchronized (CameraServers.class) {
                return keepAlives;
            }
        }

        /** Video websockets streaming this session now. */
        public int getSockets() {
            synchronized (CameraServers.class) {
                return sockets;
            }
        }

        public long getPacketsSent() {
            return packetsSent.get();
        }
    }

    /** An intercom session (OpenSessionAudioToCamera) and the microphone PCM received for it. */
    public static final class IntercomSession {
        /** PCM kept per session, at most (counts go on). */
        static final int MAX_PCM = 4 << 20;
        final String audioSessionId;
        final String cameraId;
        int frames;
        long bytes;
        long lastSequence = -1;
        final ByteArrayOutputStream pcm = new ByteArrayOutputStream();

        IntercomSession(String audioSessionId, String cameraId) {
            this.audioSessionId = audioSessionId;
            this.cameraId = cameraId;
        }

        public String getAudioSessionId() { return audioSessionId; }
        public String getCameraId() { return cameraId; }

        /** Text frames received. */
        public int getFrames() {
            synchronized (CameraServers.class) {
                return frames;
            }
        }

        /** PCM bytes received (decoded from Base64). */
        public long getBytes() {
            synchronized (CameraServers.class) {
                return bytes;
            }
        }

        /** The sequence number of the last frame, -1 before any. */
        public long getLastSequence() {
            synchronized (CameraServers.class) {
                return lastSequence;
            }
        }

        /** The PCM received (16-bit little-endian, 8000 Hz mono, as the player records it), up to 4 MiB. */
        public byte[] getPcm() {
            synchronized (CameraServers.class) {
                return pcm.toByteArray();
            }
        }
    }
}
