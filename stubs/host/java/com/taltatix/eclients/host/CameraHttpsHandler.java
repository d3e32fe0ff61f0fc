package com.taltatix.eclients.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import com.taltatix.eclients.host.CameraServers.Camera;
import com.taltatix.eclients.host.CameraServers.Detector;
import com.taltatix.eclients.host.CameraServers.DetectorType;
import com.taltatix.eclients.host.CameraServers.IntercomSession;
import com.taltatix.eclients.host.CameraServers.PlaySession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host stand-in, part of the camera servers' stand-in (see CameraServers): answers the camera module's HTTPS
 * requests from CameraServers' state. A path is one service segment (PanelService, PanelApi, DbServiceP,
 * ServiceSgbdP, ServiceApi, VideoPlay, service) then the operation "Dir/Name", as the servers serve them (any other
 * path is answered 404); parameters come from the
 * query and, for a POST, from its JSON body (whatever the content type says). Every JSON value is a string; the
 * plain-text answers have no trailing newline.
 */
final class CameraHttpsHandler implements HttpHandler {

    private static final Set<String> SERVICES = new HashSet<>(Arrays.asList(
            "PanelService", "PanelApi", "DbServiceP", "ServiceSgbdP", "ServiceApi", "VideoPlay", "service"));

    static final String NO_CAMERA = "No such camera for this ID";
    static final String NO_CAPTOR = "No such captor for this ID";
    static final String NO_ZONE = "No such zone for this ID";

    /** One answer. */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = answer(ex);
        } catch (Exception e) {
            e.printStackTrace();
            reply = text(500, "Erreur du serveur");
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply answer(HttpExchange ex) throws IOException, JSONException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        String body = readAll(ex.getRequestBody());
        String[] segments = path.replaceAll("^/+", "").split("/");
        int n = segments.length;

        if (n >= 2 && segments[n - 2].equals("images")) {
            byte[] png = CameraServers.resource("/camera-servers/" + segments[n - 1]);
            // not image/png: for that type the host JVM's URLConnection.getContent() gives an AWT image source,
            // where Android gives the stream that LoadImage decodes
            return png == null ? text(404, "Introuvable") : new Reply(200, "application/octet-stream", png);
        }
        String op = n >= 2 ? segments[n - 2] + "/" + segments[n - 1] : path;
        boolean known = n == 3 && SERVICES.contains(segments[0]);

        Map<String, String> p = params(query);
        String trimmed = body.trim();
        if (trimmed.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(trimmed);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String k = it.next();
                    p.put(k, json.optString(k));
                }
            } catch (JSONException notJson) {
                // a raw body (SendAudio), kept as it came
            }
        }

        String closedPlay = null;
        Reply reply;
        synchronized (CameraServers.class) {
            CameraServers.requestLog.add(method + " " + ex.getRequestHeaders().getFirst("Host") + path
                    + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body));
            if (!known) {
                return text(404, "Introuvable");
            }
            int failure = CameraServers.takeFailure(op);
            if (failure != 0) {
                return text(failure, "Erreur du serveur");
            }
            String canned = CameraServers.takeReply(op);
            if (canned != null) {
                return new Reply(200, "text/plain; charset=utf-8", canned.getBytes(StandardCharsets.UTF_8));
            }
            switch (op) {
                // ---------------------------------------------------------------- sessions and cameras
                case "ArcFct/OpenSession": {
                    String sid = "CS" + CameraServers.newNumber();
                    CameraServers.loginSessions.add(sid);
                    JSONObject o = new JSONObject();
                    o.put("idSession", sid);
                    o.put("sessionId", sid);
                    o.put("status", "1");
                    reply = json(o);
                    break;
                }
                case "ArcFct/getListCamera": {
                    JSONArray a = new JSONArray();
                    for (Camera c : CameraServers.cameras) {
                        a.put(c.json());
                    }
                    reply = json(a);
                    break;
                }
                case "ArcFct/CameraGetSettings": {
                    Camera c = CameraServers.camera(p.get("cameraId"));
                    reply = c == null ? error(NO_CAMERA) : json(c.settingsJson());
                    break;
                }
                case "play/openPlaySession": {
                    Camera c = CameraServers.camera(p.get("cameraId"));
                    if (c == null || c.status.equals("0")) {
                        reply = text(200, "KO");
                    } else {
                        String playId = CameraServers.newNumber();
                        PlaySession s = new PlaySession(playId, c.id, "cam" + c.id + "_play" + playId);
                        CameraServers.playSessions.put(playId, s);
                        reply = text(200, s.getReply());
                    }
                    break;
                }
                case "play/Live": {
                    PlaySession s = CameraServers.playSessions.get(p.get("sessionPlayId"));
                    if (s == null || !s.open) {
                        reply = text(200, "KO");
                    } else {
                        s.live = true;
                        reply = text(200, "ok");
                    }
                    break;
                }
                case "play/KeepSession": {
                    PlaySession s = CameraServers.playSessions.get(p.get("sessionPlayId"));
                    if (s == null || !s.open) {
                        reply = text(200, "KO");
                    } else {
                        s.keepAlives++;
                        reply = text(200, "OK");
                    }
                    break;
                }
                case "play/ClosePlaySession": {
                    PlaySession s = CameraServers.playSessions.get(p.get("sessionPlayId"));
                    if (s == null || !s.open) {
                        reply = text(200, "KO");
                    } else {
                        s.open = false;
                        closedPlay = s.playId;
                        reply = text(200, "OK");
                    }
                    break;
                }
                // ---------------------------------------------------------------- PTZ, recording, intercom
                case "Panel/PTZCommand":
                    reply = ptz(p);
                    break;
                case "CameraRegister/StartManualRecord": {
                    Camera c = CameraServers.camera(p.get("serialNumber"));
                    String code;
                    if (c == null) {
                        code = "-4";
                    } else if (c.status.equals("0")) {
                        code = "-2";
                    } else if (c.subscriptionId.isEmpty()) {
                        code = "-3";
                    } else if (c.isRecording()) {
                        code = "-1";
                    } else {
                        long seconds = 120;
                        try {
                            seconds = Long.parseLong(p.getOrDefault("recordPeriod", "120"));
                        } catch (NumberFormatException ignored) {
                            // the default period
                        }
                        c.recordingUntil = System.currentTimeMillis() + seconds * 1000;
                        code = "0";
                    }
                    JSONObject o = new JSONObject();
                    o.put("code", code);
                    reply = json(o);
                    break;
                }
                case "CameraRegister/StopManualRecord": {
                    Camera c = CameraServers.camera(p.get("serialNumber"));
                    if (c != null) {
                        c.recordingUntil = 0;
                    }
                    JSONObject o = new JSONObject();
                    o.put("success", c != null ? "1" : "0");
                    reply = json(o);
                    break;
                }
                case "CameraRegister/OpenSessionAudioToCamera": {
                    Camera c = CameraServers.camera(p.get("idAbtObject"));
                    if (c == null) {
                        reply = error(NO_CAMERA);
                    } else {
                        String id = "AUD" + CameraServers.newNumber();
                        CameraServers.intercomSessions.put(id, new IntercomSession(id, c.id));
                        JSONObject o = new JSONObject();
                        o.put("audio_sessionId", id);
                        o.put("WebSocketServerIP", CameraServers.SOCKET_HOST);
                        o.put("WebSocketServerPort", String.valueOf(CameraServers.INTERCOM_PORT));
                        reply = json(o);
                    }
                    break;
                }
                case "CameraRegister/SendAudioMessage": {
                    CameraServers.audioMessages.add(body);
                    JSONObject o = new JSONObject();
                    o.put("success", "1");
                    reply = json(o);
                    break;
                }
                // ---------------------------------------------------------------- detectors
                case "Panel/GetListCaptorInstalled": {
                    Camera c = CameraServers.camera(p.get("serialNumber"));
                    if (c == null) {
                        reply = error(NO_CAMERA);
                    } else {
                        JSONArray a = new JSONArray();
                        for (Detector d : c.detectors) {
                            a.put(d.json());
                        }
                        reply = data(a);
                    }
                    break;
                }
                case "Panel/GetListCaptorCanBeInstalled": {
                    JSONArray a = new JSONArray();
                    for (DetectorType t : CameraServers.detectorTypes) {
                        if (!p.containsKey("typePanel") || t.typePanel.equalsIgnoreCase(p.get("typePanel"))) {
                            a.put(t.json());
                        }
                    }
                    reply = data(a);
                    break;
                }
                case "Panel/GetCaptorPropertie": {
                    Camera c = CameraServers.camera(p.get("serialNumber"));
                    Detector d = c == null ? null : c.detector(p.get("captorId"));
                    reply = c == null ? error(NO_CAMERA) : d == null ? error(NO_CAPTOR) : data(d.json());
                    break;
                }
                case "Panel/SetCaptorPropertie":
                    reply = setProperties(p);
                    break;
                case "Panel/FinishAddCaptorProcess": {
                    Camera c = CameraServers.camera(p.get("serialNumber"));
                    reply = c == null ? error(NO_CAMERA) : message("1");
                    break;
                }
                case "Panel/DeleteCaptor": {
                    Camera c = CameraServers.camera(p.get("serialNumber"));
                    Detector d = c == null ? null : c.detector(p.get("captorId"));
                    if (c == null) {
                        reply = error(NO_CAMERA);
                    } else if (d == null) {
                        reply = error(NO_CAPTOR);
                    } else {
                        c.detectors.remove(d);
                        reply = message("1");
                    }
                    break;
                }
                case "Panel/GetListZoneFromCamera": {
                    Camera c = CameraServers.camera(p.get("serialNumber"));
                    Detector d = c == null ? null : c.detector(p.get("captorId"));
                    if (c == null) {
                        reply = error(NO_CAMERA);
                    } else if (d == null) {
                        reply = error(NO_CAPTOR);
                    } else {
                        JSONArray a = new JSONArray();
                        for (Map.Entry<String, Boolean> z : d.zones.entrySet()) {
                            JSONObject o = new JSONObject();
                            o.put("id", z.getKey());
                            o.put("name", CameraServers.zoneNames.get(z.getKey()));
                            o.put("bActive", z.getValue() ? "1" : "0");
                            a.put(o);
                        }
                        reply = data(a);
                    }
                    break;
                }
                case "Panel/SetListZoneFromCamera": {
                    Camera c = CameraServers.camera(p.get("serialNumber"));
                    Detector d = c == null ? null : c.detector(p.get("captorId"));
                    String zone = p.get("zoneId");
                    if (c == null) {
                        reply = error(NO_CAMERA);
                    } else if (d == null) {
                        reply = error(NO_CAPTOR);
                    } else if (zone == null || !d.zones.containsKey(zone)) {
                        reply = error(NO_ZONE);
                    } else {
                        String active = p.getOrDefault("bActive", "");
                        d.zones.put(zone, active.equalsIgnoreCase("TRUE") || active.equals("1"));
                        reply = message("1");
                    }
                    break;
                }
                default:
                    reply = text(404, "Introuvable");
            }
        }
        if (closedPlay != null) {
            CameraServers.closeVideo(closedPlay);
        }
        return reply;
    }

    /** PTZ: left/right/up/down move one step, CallHomePreset and SaveHomePreset (or a numbered preset). */
    private Reply ptz(Map<String, String> p) throws JSONException {
        Camera c = CameraServers.camera(p.get("camera_id"));
        String cmd = p.getOrDefault("cmd_name", "");
        String preset = p.containsKey("numpreset") ? p.get("numpreset") : "home";
        boolean ok = c != null && c.ptzEnable.equals("1") && !c.status.equals("0") && !c.alarmMode.equals("0");
        if (c != null) {
            c.ptzCommands.add(p.containsKey("numpreset") ? cmd + "#" + preset : cmd);
        }
        if (ok) {
            switch (cmd) {
                case "left": c.pan--; break;
                case "right": c.pan++; break;
                case "up": c.tilt++; break;
                case "down": c.tilt--; break;
                case "stop": break;
                case "SaveHomePreset":
                    c.presets.put(preset, c.pan + "," + c.tilt);
                    break;
                case "CallHomePreset": {
                    String at = c.presets.get(preset);
                    ok = at != null;
                    if (ok) {
                        String[] xy = at.split(",");
                        c.pan = Integer.parseInt(xy[0]);
                        c.tilt = Integer.parseInt(xy[1]);
                    }
                    break;
                }
                default:
                    ok = false;
            }
        }
        String success = ok ? "1" : "0";
        JSONObject data = new JSONObject();
        data.put("success", success);
        JSONObject o = new JSONObject();
        o.put("success", success);
        o.put("data", data);
        if (!ok) {
            o.put("error", c == null ? NO_CAMERA : "PTZ refusé");
        }
        return json(o);
    }

    /**
     * SetCaptorPropertie: with "name" a rename, with "EntryTime"/"ExitTime" the delay (seconds), with
     * "IsInverseImage" the camera's inverted image; with none of them (only serialNumber and captorId, the id of a
     * detector type) it adds a detector of that type to the camera.
     */
    private Reply setProperties(Map<String, String> p) throws JSONException {
        Camera c = CameraServers.camera(p.get("serialNumber"));
        if (c == null) {
            return error(NO_CAMERA);
        }
        String captorId = p.getOrDefault("captorId", "");
        if (p.containsKey("IsInverseImage")) {
            c.inverseImage = Boolean.parseBoolean(p.get("IsInverseImage")) || p.get("IsInverseImage").equals("1");
            return message("1");
        }
        boolean change = p.containsKey("name") || p.containsKey("EntryTime") || p.containsKey("ExitTime");
        if (!change) {
            for (DetectorType t : CameraServers.detectorTypes) {
                if (t.id.equals(captorId)) {
                    Detector d = new Detector(String.valueOf(CameraServers.nextDetectorId++), t);
                    c.detectors.add(d);
                    return message("1");
                }
            }
            return error(NO_CAPTOR);
        }
        Detector d = c.detector(captorId);
        if (d == null) {
            return error(NO_CAPTOR);
        }
        if (p.containsKey("name")) {
            d.name = p.get("name");
        }
        if (p.containsKey("EntryTime")) {
            d.entryTime = p.get("EntryTime").replace("s", "") + "s";
        }
        if (p.containsKey("ExitTime")) {
            d.exitTime = p.get("ExitTime").replace("s", "") + "s";
        }
        return message("1");
    }

    private static Map<String, String> params(String query) {
        Map<String, String> m = new HashMap<>();
        if (query == null) {
            return m;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                v = URLDecoder.decode(v, "UTF-8");
            } catch (IllegalArgumentException | IOException raw) {
                // kept as sent: the module does not encode its parameters
            }
            m.put(k, v);
        }
        return m;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Reply text(int status, String s) {
        return new Reply(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply json(Object o) {
        return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply data(Object value) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("data", value);
        return json(o);
    }

    private static Reply message(String m) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("message", m);
        return json(o);
    }

    private static Reply error(String e) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("error", e);
        return json(o);
    }
}
