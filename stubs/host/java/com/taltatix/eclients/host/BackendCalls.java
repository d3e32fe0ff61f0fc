/*
 * Answers the app's API calls from an in-memory JSON copy of backend-standin.json. call first
 * checks for a refusal queued by failNext, then dispatch sends "Class/Function" to its handler.
 * Most handlers check that the session's account owns the contract or camera named, change the
 * JSON in place and return the Result; a Refusal becomes the envelope's Code and Message instead.
 * The state carries over from call to call until load rereads the file, which also clears the
 * recorded requests, counts, queued failures, mails and live sessions. Nothing leaves the process:
 * mails go into a map that tests read.
 */
package com.taltatix.eclients.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend stand-in's state and its 39 API calls (part of BackendStandIn, which is the stand-in for the service's
 * backend; see there). The state is the data file backend-standin.json, held as JSON in memory: relative dates of
 * the file ("now-3m", "now+2d-4h") become dates when it is loaded, all dates are kept as yyyy-MM-dd'T'HH:mm:ss in the
 * JVM's time zone, the app's. Each call checks what it was sent against the state, changes the state and answers
 * the fields the app's parsers read, in the formats they read; refusals carry the codes of ERRORS, whose texts the
 * app shows from src/main/res/values/strings_api_errors.xml (<Class>_<Function>_<-Code>).
 */
final class BackendCalls {

    static final String DATA_FILE = "/backend-standin.json";

    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
    /** getDayFirstDate of the app's BaseResponse: video events and records. */
    static final DateTimeFormatter DAY_FIRST = DateTimeFormatter.ofPattern("dd-MM-uuuu HH:mm:ss", Locale.ENGLISH);
    /** What the app sends (AccountParameters.DATE_FORMATER). */
    static final DateTimeFormatter SENT = DateTimeFormatter.ofPattern("dd/MM/uuuu HH:mm:ss", Locale.ENGLISH)
            .withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("uuuuMMddHHmmss", Locale.ENGLISH);
    private static final Pattern RELATIVE = Pattern.compile("now((?:[+-]\\d+[smhd])*)");
    private static final Pattern RELATIVE_TERM = Pattern.compile("([+-]\\d+)([smhd])");

    /** Codes with a behaviour of their own in the app (res/values/config.xml, SystemApi). */
    static final int DEVICE_ID_NOT_FOUND = -10;
    static final int ACCESS_BLOCKED = -11;
    static final int RECORD_ALREADY_FINISHED = 20510;

    /** Every refusal the stand-in sends, by <Class>_<Function>_<-Code>, with the French text the app shows. */
    static final Map<String, String> ERRORS = new LinkedHashMap<>();

    private static final String NOT_YOUR_CONTRACT = "Ce contrat n'est pas rattaché à votre compte.";
    private static final String UNKNOWN_CAMERA = "Cette caméra est inconnue sur ce site.";
    private static final String CAMERA_OFFLINE = "La caméra ne répond pas. Vérifiez qu'elle est allumée et connectée.";
    private static final String UNKNOWN_DEVICE = "Cet appareil n'est plus reconnu. Reconnectez-vous avec votre identifiant et votre code.";
    private static final String NO_ACCOUNT_MATCH = "Ces informations ne correspondent à aucun compte.";
    private static final String NO_AIS = "Souscrivez et activez l'option Alerte Info Service pour commander votre système à distance.";

    static {
        error("Authentication", "ConnectionAccount", -1, "Identifiant ou code incorrect.");
        error("Authentication", "ConnectionAccount", ACCESS_BLOCKED, "Votre compte est bloqué après plusieurs codes erronés. Débloquez-le pour recevoir un nouveau code.");
        error("Authentication", "GetDeviceAccount", -1, "Identifiant inconnu.");
        error("Authentication", "GetDeviceAccount", DEVICE_ID_NOT_FOUND, "Cet appareil n'est pas encore reconnu.");
        error("Authentication", "CreateWebAccount", -1, "Le code contrat ou le code confidentiel d'échange est incorrect.");
        error("Authentication", "CreateWebAccount", -2, "Un compte existe déjà pour cette adresse e-mail.");
        error("Authentication", "CreateWebAccount", -3, "Le code doit comporter 6 chiffres.");
        error("Authentication", "CreateWebAccount", -4, "L'adresse e-mail n'est pas valide.");
        error("Authentication", "RetrieveLogin", -1, NO_ACCOUNT_MATCH);
        error("Authentication", "UnlockAccount", -1, NO_ACCOUNT_MATCH);
        error("Device", "GetDeviceCurrentAlarms", DEVICE_ID_NOT_FOUND, UNKNOWN_DEVICE);
        error("Device", "setPushReceipt", -1, "Cet appareil n'est pas rattaché à ce compte.");
        error("Device", "setPushReceipt", DEVICE_ID_NOT_FOUND, UNKNOWN_DEVICE);
        error("Device", "SetDeviceLabel", -1, "Cet appareil n'est pas rattaché à ce compte.");
        error("Device", "SetDeviceLabel", -2, "Le nom de l'appareil est obligatoire.");
        error("Device", "SetDeviceLabel", DEVICE_ID_NOT_FOUND, UNKNOWN_DEVICE);
        error("Device", "SetActivationByGeolocation", -1, "Compte inconnu.");
        error("Device", "SetActivationByGeolocation", DEVICE_ID_NOT_FOUND, UNKNOWN_DEVICE);
        error("Contract", "GetContractDetails", -1, "Compte inconnu.");
        error("Contract", "AcceptIntervention", -1, "Aucune intervention n'est en attente sur ce site.");
        error("Contract", "AcceptIntervention", -2, NOT_YOUR_CONTRACT);
        error("Contract", "SetSiteCoordinates", -1, "Les coordonnées du site ne sont pas valides.");
        error("Contract", "SetSiteCoordinates", -2, NOT_YOUR_CONTRACT);
        error("Contract", "SetSiteLabel", -1, "Le nom du site ne doit pas dépasser 32 caractères.");
        error("Contract", "SetSiteLabel", -2, NOT_YOUR_CONTRACT);
        error("Contract", "SetSitePicture", -1, "La photo envoyée n'est pas lisible.");
        error("Contract", "SetSitePicture", -2, NOT_YOUR_CONTRACT);
        error("Contract", "GetSitePicture", -1, "Aucune photo n'est enregistrée pour ce site.");
        error("Contract", "GetSitePicture", -2, NOT_YOUR_CONTRACT);
        error("Contract", "SetOption", -1, "Cette option n'est pas disponible sur votre contrat.");
        error("Contract", "SetOption", -2, NOT_YOUR_CONTRACT);
        error("Contract", "SetOption", -3, "Cette option est déjà souscrite.");
        error("Contract", "SetOption", -4, "Cette option doit être souscrite avant d'être activée.");
        error("Contract", "SetOption", -5, "Cette option est déjà active.");
        error("Contract", "GetAlertHistory", -2, NOT_YOUR_CONTRACT);
        error("Instruction", "SetTemporaryInstruction", -1, "Les dates de la consigne ne sont pas valides.");
        error("Instruction", "SetTemporaryInstruction", -2, NOT_YOUR_CONTRACT);
        error("Instruction", "SetTemporaryInstruction", -3, "Cette consigne n'existe plus.");
        error("Instruction", "SetTemporaryInstruction", -4, "Le texte de la consigne est obligatoire.");
        error("Instruction", "GetTemporaryInstructions", -2, NOT_YOUR_CONTRACT);
        error("WebAccount", "AddContract", -1, "Le code contrat ou le code confidentiel d'échange est incorrect.");
        error("WebAccount", "AddContract", -3, "Ce contrat est déjà rattaché à votre compte.");
        error("WebAccount", "AddContract", -4, "Compte inconnu.");
        error("System", "SystemActivation", -2, NOT_YOUR_CONTRACT);
        error("System", "SystemActivation", -3, "La mise en service partielle n'est pas disponible sur ce site.");
        error("System", "SystemActivation", -4, "Le système est déjà en service.");
        error("System", "SystemActivation", -5, NO_AIS);
        error("System", "SystemDeactivation", -2, NOT_YOUR_CONTRACT);
        error("System", "SystemDeactivation", -4, "Le système est déjà hors service.");
        error("System", "SystemDeactivation", -5, NO_AIS);
        error("System", "GetSensorsPictures", -1, "Aucune photo n'est disponible pour ce déclenchement.");
        error("System", "GetSensorsPictures", -2, NOT_YOUR_CONTRACT);
        error("System", "GetPeripherals", -2, NOT_YOUR_CONTRACT);
        error("System", "GetCameraPeripherals", -2, NOT_YOUR_CONTRACT);
        error("System", "GetCameraPeripherals", -4, UNKNOWN_CAMERA);
        error("System", "SetCameraPeripheralSettings", -1, "Le nom de l'accessoire est obligatoire.");
        error("System", "SetCameraPeripheralSettings", -2, NOT_YOUR_CONTRACT);
        error("System", "SetCameraPeripheralSettings", -4, UNKNOWN_CAMERA);
        error("System", "SetCameraPeripheralSettings", -5, "Cet accessoire n'est plus associé à la caméra.");
        error("System", "DeleteCameraPeripheral", -2, NOT_YOUR_CONTRACT);
        error("System", "DeleteCameraPeripheral", -4, UNKNOWN_CAMERA);
        error("System", "DeleteCameraPeripheral", -5, "Cet accessoire n'est plus associé à la caméra.");
        error("System", "SetCameraPeripheralProcess", -1, "Action d'appairage inconnue.");
        error("System", "SetCameraPeripheralProcess", -2, NOT_YOUR_CONTRACT);
        error("System", "SetCameraPeripheralProcess", -3, CAMERA_OFFLINE);
        error("System", "SetCameraPeripheralProcess", -4, UNKNOWN_CAMERA);
        error("System", "SetPrivacyMode", -2, NOT_YOUR_CONTRACT);
        error("System", "SetPrivacyMode", -4, UNKNOWN_CAMERA);
        error("System", "ConnectCamera", -1, "Ce numéro de série ne correspond à aucune caméra de votre contrat.");
        error("System", "ConnectCamera", -2, NOT_YOUR_CONTRACT);
        error("System", "ConnectCamera", -3, "Cette caméra est déjà installée.");
        error("System", "SetCameraSettings", -1, "Le nom de la caméra est obligatoire.");
        error("System", "SetCameraSettings", -2, NOT_YOUR_CONTRACT);
        error("System", "SetCameraSettings", -4, UNKNOWN_CAMERA);
        error("System", "GetListWIFI", -2, NOT_YOUR_CONTRACT);
        error("System", "GetListWIFI", -3, CAMERA_OFFLINE);
        error("System", "GetListWIFI", -4, UNKNOWN_CAMERA);
        error("System", "SetWIFI", -1, "Ce réseau Wi-Fi n'est plus visible par la caméra.");
        error("System", "SetWIFI", -2, NOT_YOUR_CONTRACT);
        error("System", "SetWIFI", -3, CAMERA_OFFLINE);
        error("System", "SetWIFI", -4, UNKNOWN_CAMERA);
        error("System", "SetWIFI", -5, "Le mot de passe du réseau Wi-Fi est incorrect.");
        error("System", "GetVideoEvents", -2, NOT_YOUR_CONTRACT);
        error("System", "GetVideoEvents", -4, UNKNOWN_CAMERA);
        error("System", "GetActivationPictures", -2, NOT_YOUR_CONTRACT);
        error("System", "GetActivationPictures", -4, UNKNOWN_CAMERA);
        error("System", "GetRecords", -2, NOT_YOUR_CONTRACT);
        error("System", "GetRecords", -4, UNKNOWN_CAMERA);
        error("System", "SetRecordState", -2, NOT_YOUR_CONTRACT);
        error("System", "SetRecordState", -3, CAMERA_OFFLINE);
        error("System", "SetRecordState", -4, UNKNOWN_CAMERA);
        error("System", "SetRecordState", -6, "Un enregistrement est déjà en cours sur cette caméra.");
        error("System", "GetRecordState", -2, NOT_YOUR_CONTRACT);
        error("System", "GetRecordState", -4, UNKNOWN_CAMERA);
        error("System", "GetLiveSession", -2, NOT_YOUR_CONTRACT);
        error("System", "GetLiveSession", -3, "Aucune caméra de ce site n'est connectée.");
        error("System", "DeleteRecord", -2, NOT_YOUR_CONTRACT);
        error("System", "DeleteRecord", -4, UNKNOWN_CAMERA);
        error("System", "DeleteRecord", -5, "Cet enregistrement n'existe plus.");
    }

    private static void error(String className, String functionName, int code, String text) {
        ERRORS.put(className + "_" + functionName + "_" + (-code), text);
    }

    /** The text sent with a refusal (the app shows its own copy of it, by resource name). */
    static String errorText(String className, String functionName, int code) {
        if (code == RECORD_ALREADY_FINISHED) {
            return "L'enregistrement est déjà terminé.";
        }
        String text = ERRORS.get(className + "_" + functionName + "_" + (-code));
        return text != null ? text : "Erreur " + code + ".";
    }

    /** A refusal: the envelope's Code, its text, and a Result when the app may read one. */
    static final class Refusal extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;
        final JSONObject result;

        Refusal(int code) {
            this(code, null);
        }

        Refusal(int code, JSONObject result) {
            super(null, null, false, false);
            this.code = code;
            this.result = result;
        }
    }

    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    private JSONObject data;
    private final Map<String, JSONObject> lastRequests = new HashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();
    /**
     * Queued refusal codes, keyed "Class/Function". Each call of that function takes the oldest
     * code and refuses with it before the handler runs, so the call changes no state.
     */
    private final Map<String, Deque<Integer>> failures = new HashMap<>();
    /**
     * The texts the calls would mail, keyed by the lower-cased address; mails(email) returns them
     * and nothing is actually sent.
     */
    private final Map<String, List<String>> mails = new HashMap<>();
    /**
     * Live sessions by random UUID; only load removes them.
     */
    private final Map<String, JSONObject> liveSessions = new LinkedHashMap<>();
    private JSONObject lastIntervention;

    BackendCalls(String baseUrl) {
        this.baseUrl = baseUrl;
        load();
    }

    // ------------------------------------------------------------------------------------------------ state

    /** (Re)loads the data file, resolving its relative dates against now, and clears what the calls recorded. */
    void load() {
        try (InputStream in = BackendCalls.class.getResourceAsStream(DATA_FILE)) {
            if (in == null) {
                throw new IllegalStateException(DATA_FILE + " is not on the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            JSONObject fresh = new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
            // The dates are resolved on the fresh object before it replaces data, so a file that
            // fails to parse leaves the previous state in place.
            resolveDates(fresh, now());
            data = fresh;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + DATA_FILE, e);
        }
        lastRequests.clear();
        counts.clear();
        failures.clear();
        mails.clear();
        liveSessions.clear();
        lastIntervention = null;
    }

    private static void resolveDates(Object node, LocalDateTime now) throws JSONException {
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String key = it.next();
                Object v = o.get(key);
                if (v instanceof String && RELATIVE.matcher((String) v).matches()) {
                    o.put(key, relative((String) v, now));
                } else {
                    resolveDates(v, now);
                }
            }
        } else if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.length(); i++) {
                Object v = a.get(i);
                if (v instanceof String && RELATIVE.matcher((String) v).matches()) {
                    a.put(i, relative((String) v, now));
                } else {
                    resolveDates(v, now);
                }
            }
        }
    }

    private static String relative(String text, LocalDateTime now) {
        LocalDateTime t = now;
        Matcher m = RELATIVE_TERM.matcher(text);
        while (m.find()) {
            long n = Long.parseLong(m.group(1));
            switch (m.group(2)) {
                case "s": t = t.plusSeconds(n); break;
                case "m": t = t.plusMinutes(n); break;
                case "h": t = t.plusHours(n); break;
                default: t = t.plusDays(n); break;
            }
        }
        return ISO.format(t);
    }

    JSONObject settings() {
        return data.optJSONObject("settings") != null ? data.optJSONObject("settings") : new JSONObject();
    }

    static JSONObject copy(JSONObject o) {
        try {
            return o == null ? null : new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONArray copy(JSONArray a) {
        try {
            return a == null ? null : new JSONArray(a.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<JSONObject> list(JSONObject owner, String name) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = owner.optJSONArray(name);
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                if (o != null) {
                    out.add(o);
                }
            }
        }
        return out;
    }

    private static JSONArray array(JSONObject owner, String name) throws JSONException {
        JSONArray a = owner.optJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            owner.put(name, a);
        }
        return a;
    }

    private static void removeFrom(JSONObject owner, String name, JSONObject element) throws JSONException {
        JSONArray a = owner.optJSONArray(name);
        if (a == null) {
            return;
        }
        JSONArray kept = new JSONArray();
        for (int i = 0; i < a.length(); i++) {
            if (a.get(i) != element) {
                kept.put(a.get(i));
            }
        }
        owner.put(name, kept);
    }

    /** A string value, or null when absent or JSON null (org.json would give "null"). */
    private static String str(JSONObject o, String name) {
        return o == null || o.isNull(name) ? null : o.optString(name);
    }

    static LocalDateTime now() {
        return LocalDateTime.now(ZoneId.systemDefault()).withNano(0);
    }

    private static LocalDateTime date(JSONObject o, String name) {
        String s = str(o, name);
        if (s == null) {
            return null;
        }
        try {
            return LocalDateTime.parse(s, ISO);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static LocalDateTime sentDate(String text) {
        if (text == null) {
            return null;
        }
        try {
            return LocalDateTime.parse(text.trim(), SENT);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private long nextId(String listName, String idName, long first) {
        long max = first - 1;
        for (JSONObject c : list(data, "contracts")) {
            for (JSONObject o : list(c, listName)) {
                String digits = o.optString(idName).replaceAll("\\D", "");
                max = Math.max(max, digits.isEmpty() ? 0 : Long.parseLong(digits));
            }
        }
        return max + 1;
    }

    JSONObject contract(String code) {
        for (JSONObject c : list(data, "contracts")) {
            if (c.optString("contract").equals(code)) {
                return c;
            }
        }
        return null;
    }

    JSONObject account(long webAccountId) {
        for (JSONObject a : list(data, "accounts")) {
            if (a.optLong("webAccountId") == webAccountId) {
                return a;
            }
        }
        return null;
    }

    /** The account whose login or e-mail this is (spaces and case ignored). */
    JSONObject accountByLogin(String login) {
        if (login == null) {
            return null;
        }
        String l = login.trim();
        for (JSONObject a : list(data, "accounts")) {
            if (a.optString("login").equalsIgnoreCase(l) || a.optString("email").equalsIgnoreCase(l)) {
                return a;
            }
        }
        return null;
    }

    JSONObject device(long deviceId) {
        for (JSONObject d : list(data, "devices")) {
            if (d.optLong("deviceId") == deviceId) {
                return d;
            }
        }
        return null;
    }

    JSONArray devices() {
        return data.optJSONArray("devices");
    }

    JSONObject lastInterventionAnswer() {
        return lastIntervention;
    }

    JSONObject lastRequest(String functionName) {
        return lastRequests.get(functionName);
    }

    int count(String functionName) {
        return counts.getOrDefault(functionName, 0);
    }

    List<String> mails(String email) {
        return mails.getOrDefault(email == null ? "" : email.toLowerCase(Locale.ROOT), Collections.emptyList());
    }

    /**
     * A copy is stored, so a caller that changes params afterwards does not change what
     * lastRequest returns.
     */
    void record(String functionName, JSONObject params) {
        lastRequests.put(functionName, copy(params));
        counts.merge(functionName, 1, Integer::sum);
    }

    void failNext(String className, String functionName, int code) {
        failures.computeIfAbsent(className + "/" + functionName, k -> new ArrayDeque<>()).add(code);
    }

    private void mail(String email, String text) {
        mails.computeIfAbsent(email.toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add(text);
    }

    private static List<String> contractsOf(JSONObject account) {
        List<String> codes = new ArrayList<>();
        JSONArray a = account.optJSONArray("contracts");
        for (int i = 0; a != null && i < a.length(); i++) {
            codes.add(a.optString(i));
        }
        return codes;
    }

    private JSONObject ownContract(BackendStandIn.Session session, String code) throws Refusal {
        JSONObject account = account(session.webAccountId);
        if (code == null || account == null || !contractsOf(account).contains(code) || contract(code) == null) {
            throw new Refusal(-2);
        }
        return contract(code);
    }

    /** The calls that name the site by its video credential (prom) only. */
    private JSONObject ownContractByProm(BackendStandIn.Session session, String prom) throws Refusal {
        JSONObject account = account(session.webAccountId);
        if (prom != null && account != null) {
            for (String code : contractsOf(account)) {
                JSONObject c = contract(code);
                if (c != null && prom.equals(str(c, "prom"))) {
                    return c;
                }
            }
        }
        throw new Refusal(-2);
    }

    private static List<JSONObject> cameras(JSONObject contract) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : list(contract, "peripherals")) {
            if ("CAMERA".equals(p.optString("group"))) {
                out.add(p);
            }
        }
        return out;
    }

    /** The app names a peripheral by its serial without the 3 prefix characters (Peripheral.serial()). */
    private static String shortSerial(JSONObject peripheral) {
        String s = peripheral.optString("serial");
        return s.length() >= 3 ? s.substring(3) : s;
    }

    private static JSONObject camera(JSONObject contract, String serial) throws Refusal {
        for (JSONObject p : cameras(contract)) {
            if (shortSerial(p).equals(serial)) {
                return p;
            }
        }
        throw new Refusal(-4);
    }

    private static void requireOnline(JSONObject camera) throws Refusal {
        if (!camera.optBoolean("connectionState")) {
            throw new Refusal(-3);
        }
    }

    // ------------------------------------------------------------------------------------------------ dispatch

    /** Answers one API call: the whole envelope. */
    JSONObject call(String className, String functionName, JSONObject p, BackendStandIn.Session session) throws JSONException {
        JSONObject reply = new JSONObject();
        Deque<Integer> queued = failures.get(className + "/" + functionName);
        try {
            // A queued code wins over the handler: the reply carries that code, its text and an
            // empty Result, even when the call would have succeeded.
            if (queued != null && !queued.isEmpty()) {
                throw new Refusal(queued.poll());
            }
            JSONObject result = dispatch(className + "/" + functionName, p, session);
            reply.put("Code", 0).put("Message", "").put("Result", result);
        } catch (Refusal r) {
            reply.put("Code", r.code).put("Message", errorText(className, functionName, r.code))
                    .put("Result", r.result != null ? r.result : new JSONObject());
        } catch (UnknownFunction e) {
            // A function that dispatch does not know still gets a normal envelope, with Code 404
            // and no exception.
            reply.put("Code", 404).put("Message", "Fonction inconnue.").put("Result", new JSONObject());
        }
        return reply;
    }

    private static final class UnknownFunction extends Exception {
        private static final long serialVersionUID = 1L;

        UnknownFunction() {
            super(null, null, false, false);
        }
    }

    private JSONObject dispatch(String call, JSONObject p, BackendStandIn.Session s) throws Refusal, UnknownFunction, JSONException {
        switch (call) {
            case "Authentication/ConnectionAccount": return connectionAccount(p, s);
            case "Authentication/GetDeviceAccount": return getDeviceAccount(p, s);
            case "Authentication/CreateWebAccount": return createWebAccount(p);
            case "Authentication/RetrieveLogin": return retrieveLogin(p);
            case "Authentication/UnlockAccount": return unlockAccount(p);
            case "Device/GetDeviceCurrentAlarms": return getDeviceCurrentAlarms(p);
            case "Device/setPushReceipt": return setPushReceipt(p);
            case "Device/SetDeviceLabel": return setDeviceLabel(p, s);
            case "Device/SetActivationByGeolocation": return setActivationByGeolocation(p, s);
            case "Contract/GetContractDetails": return getContractDetails(p, s);
            case "Contract/AcceptIntervention": return acceptIntervention(p, s);
            case "Contract/SetSiteCoordinates": return setSiteCoordinates(p, s);
            case "Contract/SetSiteLabel": return setSiteLabel(p, s);
            case "Contract/SetSitePicture": return setSitePicture(p, s);
            case "Contract/GetSitePicture": return getSitePicture(p, s);
            case "Contract/SetOption": return setOption(p, s);
            case "Contract/GetAlertHistory": return getAlertHistory(p, s);
            case "Instruction/SetTemporaryInstruction": return setTemporaryInstruction(p, s);
            case "Instruction/GetTemporaryInstructions": return getTemporaryInstructions(p, s);
            case "WebAccount/AddContract": return addContract(p, s);
            case "System/SystemActivation": return systemActivation(p, s);
            case "System/SystemDeactivation": return systemDeactivation(p, s);
            case "System/GetSensorsPictures": return getSensorsPictures(p, s);
            case "System/GetPeripherals": return getPeripherals(p, s);
            case "System/GetCameraPeripherals": return getCameraPeripherals(p, s);
            case "System/SetCameraPeripheralSettings": return setCameraPeripheralSettings(p, s);
            case "System/DeleteCameraPeripheral": return deleteCameraPeripheral(p, s);
            case "System/SetCameraPeripheralProcess": return setCameraPeripheralProcess(p, s);
            case "System/SetPrivacyMode": return setPrivacyMode(p, s);
            case "System/ConnectCamera": return connectCamera(p, s);
            case "System/SetCameraSettings": return setCameraSettings(p, s);
            case "System/GetListWIFI": return getListWifi(p, s);
            case "System/SetWIFI": return setWifi(p, s);
            case "System/GetVideoEvents": return getVideoEvents(p, s);
            case "System/GetActivationPictures": return getActivationPictures(p, s);
            case "System/GetRecords": return getRecords(p, s);
            case "System/SetRecordState": return setRecordState(p, s);
            case "System/GetRecordState": return getRecordState(p, s);
            case "System/GetLiveSession": return getLiveSession(p, s);
            case "System/DeleteRecord": return deleteRecord(p, s);
            default: throw new UnknownFunction();
        }
    }

    // ------------------------------------------------------------------------------------------------ Authentication

    private JSONObject connectionAccount(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject account = accountByLogin(str(p, "loginAccount"));
        if (account == null) {
            throw new Refusal(-1);
        }
        if (account.optBoolean("locked")) {
            throw new Refusal(ACCESS_BLOCKED, new JSONObject().put("attempts", account.optInt("failedAttempts")));
        }
        if (!account.optString("pin").equals(str(p, "passwordAccount"))) {
            int failed = account.optInt("failedAttempts") + 1;
            account.put("failedAttempts", failed);
            if (failed >= settings().optInt("maxFailedAttempts", 3)) {
                account.put("locked", true);
                throw new Refusal(ACCESS_BLOCKED, new JSONObject().put("attempts", failed));
            }
            throw new Refusal(-1, new JSONObject().put("attempts", failed));
        }
        account.put("failedAttempts", 0).put("lostPassword", false).put("lastAccess", ISO.format(now()));
        long deviceId = p.optLong("deviceId", -1);
        JSONObject device;
        // Device id 0 stands for a phone connecting for the first time; it gets one more than the
        // highest known id, so with devices 1 and 4 it gets 5. Any other id that is not known
        // gives a null device, and only the session is set.
        if (deviceId == 0) {
            // first connection of this phone: it gets its id here
            long next = 1;
            for (JSONObject d : list(data, "devices")) {
                next = Math.max(next, d.optLong("deviceId") + 1);
            }
            device = new JSONObject().put("deviceId", next).put("accept", -1).put("systemActivationGeolocation", false);
            array(data, "devices").put(device);
            deviceId = next;
        } else {
            // an id the stand-in does not know is left so: GetDeviceAccount tells the app
            device = device(deviceId);
        }
        if (device != null) {
            device.put("webAccountId", account.getLong("webAccountId")).put("lastAccess", ISO.format(now()));
            for (String field : new String[]{"deviceBrand", "deviceLabel", "deviceType", "deviceOs", "deviceOsVersion",
                    "applicationLabel", "applicationVersion"}) {
                if (str(p, field) != null) {
                    device.put(field, str(p, field));
                }
            }
        }
        s.webAccountId = account.getLong("webAccountId");
        s.authenticated = true;

        JSONObject timers = settings().optJSONObject("connection");
        JSONObject result = new JSONObject()
                .put("deviceId", deviceId)
                .put("interventions", pendingInterventions(account))
                .put("attempts", 0);
        for (Iterator<String> it = timers != null ? timers.keys() : Collections.<String>emptyIterator(); it.hasNext(); ) {
            String key = it.next();
            result.put(key, timers.getInt(key));
        }
        return result;
    }

    private JSONObject getDeviceAccount(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject account = accountByLogin(str(p, "loginAccount"));
        if (account == null || account.getLong("webAccountId") != s.webAccountId) {
            throw new Refusal(-1);
        }
        JSONObject device = device(p.optLong("deviceId", -1));
        if (device == null || device.optLong("webAccountId") != s.webAccountId) {
            throw new Refusal(DEVICE_ID_NOT_FOUND);
        }
        return new JSONObject()
                .put("webAccountId", account.getLong("webAccountId"))
                .put("enabled", account.optBoolean("enabled", true))
                .put("locked", account.optBoolean("locked"))
                .put("lostPassword", account.optBoolean("lostPassword"))
                .put("email", account.optString("email"))
                .put("deviceLabel", device.optString("deviceLabel"))
                .put("pushEnabled", device.optInt("accept") == 1)
                .put("attempts", account.optInt("failedAttempts"))
                .put("lastAccess", account.optString("lastAccess"))
                .put("systemActivationGeolocation", device.optBoolean("systemActivationGeolocation"));
    }

    private JSONObject createWebAccount(JSONObject p) throws Refusal, JSONException {
        JSONObject contract = contract(str(p, "contract") == null ? null : str(p, "contract").trim());
        String code = str(p, "privateCode");
        if (contract == null || code == null || !code.trim().equals(contract.optString("exchangeCode"))) {
            throw new Refusal(-1);
        }
        String email = str(p, "email") == null ? "" : str(p, "email").trim();
        if (!email.matches("(?i)^[\\w.+-]+@([\\w-]+\\.)+[a-z]{2,}$")) {
            throw new Refusal(-4);
        }
        if (accountByLogin(email) != null) {
            throw new Refusal(-2);
        }
        String pin = str(p, "passwordAccount");
        if (pin == null || !pin.matches("\\d{6}")) {
            throw new Refusal(-3);
        }
        long accountId = 1;
        for (JSONObject a : list(data, "accounts")) {
            accountId = Math.max(accountId, a.optLong("webAccountId") + 1);
        }
        JSONObject account = new JSONObject()
                .put("webAccountId", accountId).put("login", email).put("pin", pin).put("email", email)
                .put("enabled", true).put("locked", false).put("lostPassword", false).put("failedAttempts", 0)
                .put("lastAccess", ISO.format(now()))
                .put("contracts", new JSONArray().put(contract.getString("contract")));
        array(data, "accounts").put(account);
        long deviceId = 1;
        for (JSONObject d : list(data, "devices")) {
            deviceId = Math.max(deviceId, d.optLong("deviceId") + 1);
        }
        JSONObject device = new JSONObject().put("deviceId", deviceId).put("webAccountId", accountId)
                .put("accept", -1).put("systemActivationGeolocation", false);
        for (String field : new String[]{"deviceBrand", "deviceLabel", "deviceType", "deviceOs", "deviceOsVersion",
                "applicationLabel", "applicationVersion"}) {
            if (str(p, field) != null) {
                device.put(field, str(p, field));
            }
        }
        array(data, "devices").put(device);
        mail(email, "Bienvenue. Votre compte est créé : votre identifiant est " + email + ".");
        return new JSONObject().put("deviceId", deviceId);
    }

    private JSONObject retrieveLogin(JSONObject p) throws Refusal, JSONException {
        JSONObject contract = contract(str(p, "contract") == null ? null : str(p, "contract").trim());
        String code = str(p, "privateCode");
        String email = str(p, "email") == null ? "" : str(p, "email").trim();
        if (contract != null && code != null && code.trim().equals(contract.optString("exchangeCode"))) {
            for (JSONObject a : list(data, "accounts")) {
                if (a.optString("email").equalsIgnoreCase(email) && contractsOf(a).contains(contract.getString("contract"))) {
                    mail(a.optString("email"), "Votre identifiant : " + a.optString("login"));
                    return new JSONObject();
                }
            }
        }
        throw new Refusal(-1);
    }

    /** Forgotten or blocked code: the account is unlocked and a new code is mailed to it. */
    private JSONObject unlockAccount(JSONObject p) throws Refusal, JSONException {
        JSONObject account = accountByLogin(str(p, "loginAccount"));
        String email = str(p, "email") == null ? "" : str(p, "email").trim();
        String code = str(p, "privateCode") == null ? "" : str(p, "privateCode").trim();
        if (account == null || !account.optString("email").equalsIgnoreCase(email)) {
            throw new Refusal(-1);
        }
        boolean codeMatches = false;
        for (String c : contractsOf(account)) {
            JSONObject contract = contract(c);
            codeMatches |= contract != null && code.equals(contract.optString("exchangeCode"));
        }
        if (!codeMatches) {
            throw new Refusal(-1);
        }
        String pin = newPin();
        account.put("pin", pin).put("locked", false).put("failedAttempts", 0).put("lostPassword", true);
        mail(account.optString("email"), "Votre compte " + account.optString("login") + " est débloqué. Votre nouveau code : " + pin);
        return new JSONObject();
    }

    /** Six digits, none of them four times or more (the rule of the account-creation screen). */
    private String newPin() {
        while (true) {
            // Draws six digits until no digit occurs four or more times; for example 112111 has
            // five 1s and is drawn again.
            String pin = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
            boolean ok = true;
            for (char c = '0'; c <= '9'; c++) {
                int n = 0;
                for (char d : pin.toCharArray()) {
                    n += d == c ? 1 : 0;
                }
                ok &= n < 4;
            }
            if (ok) {
                return pin;
            }
        }
    }

    // ------------------------------------------------------------------------------------------------ Device

    private JSONObject getDeviceCurrentAlarms(JSONObject p) throws Refusal, JSONException {
        JSONObject device = device(p.optLong("deviceId", -1));
        JSONObject account = device == null ? null : account(device.optLong("webAccountId"));
        if (account == null) {
            throw new Refusal(DEVICE_ID_NOT_FOUND);
        }
        int alarms = 0;
        for (String code : contractsOf(account)) {
            JSONObject c = contract(code);
            alarms += c == null ? 0 : c.optInt("alarms");
        }
        return new JSONObject().put("alarms", alarms);
    }

    private JSONObject setPushReceipt(JSONObject p) throws Refusal, JSONException {
        JSONObject device = device(p.optLong("deviceId", -1));
        if (device == null) {
            throw new Refusal(DEVICE_ID_NOT_FOUND);
        }
        JSONObject account = accountByLogin(str(p, "loginAccount"));
        if (account == null || account.getLong("webAccountId") != device.optLong("webAccountId")) {
            throw new Refusal(-1);
        }
        device.put("accept", p.optInt("accept", -1));
        device.put("pushToken", str(p, "token") != null ? str(p, "token") : JSONObject.NULL);
        return new JSONObject();
    }

    private JSONObject setDeviceLabel(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject device = device(p.optLong("deviceId", -1));
        if (device == null) {
            throw new Refusal(DEVICE_ID_NOT_FOUND);
        }
        JSONObject account = accountByLogin(str(p, "loginAccount"));
        if (account == null || account.getLong("webAccountId") != s.webAccountId
                || device.optLong("webAccountId") != s.webAccountId) {
            throw new Refusal(-1);
        }
        String label = str(p, "deviceLabel") == null ? "" : str(p, "deviceLabel").trim();
        if (label.isEmpty()) {
            throw new Refusal(-2);
        }
        device.put("deviceLabel", label);
        return new JSONObject();
    }

    private JSONObject setActivationByGeolocation(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        if (p.optLong("webAccountId", -1) != s.webAccountId) {
            throw new Refusal(-1);
        }
        JSONObject device = device(p.optLong("deviceId", -1));
        if (device == null || device.optLong("webAccountId") != s.webAccountId) {
            throw new Refusal(DEVICE_ID_NOT_FOUND);
        }
        device.put("systemActivationGeolocation", p.optInt("activate") == 1);
        return new JSONObject();
    }

    // ------------------------------------------------------------------------------------------------ Contract

    private static final String[] CONTRACT_FIELDS = {"contract", "contractState", "prom", "label", "postalCode", "city",
            "latitude", "longitude", "pro", "visioAvailable", "visioPicturesAvailable", "AISPrice", "ACSPrice",
            "AISState", "ACSState", "systemState", "systemStateDate", "electricState", "electricStateDate",
            "partialAvailable", "alarms", "firstAlarmDate", "phone1", "phone2", "phone3", "phone4", "order",
            "batteryOnly", "videoState", "videoOnly"};

    private JSONObject getContractDetails(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject account = account(s.webAccountId);
        if (p.optLong("webAccountID", -1) != s.webAccountId || account == null) {
            throw new Refusal(-1);
        }
        JSONArray contracts = new JSONArray();
        for (String code : contractsOf(account)) {
            JSONObject c = contract(code);
            if (c == null) {
                continue;
            }
            JSONObject out = new JSONObject();
            for (String field : CONTRACT_FIELDS) {
                if (c.has(field)) {
                    out.put(field, c.get(field));
                }
            }
            if (!out.has("label")) {
                out.put("label", JSONObject.NULL);
            }
            out.put("sitePictureAvailable", c.optJSONObject("sitePicture") != null ? 1 : 0);
            contracts.put(out);
        }
        return new JSONObject().put("contracts", contracts);
    }

    /** Alerts with action 1 not yet answered, within the intervention window (timerIntervention minutes). */
    private List<JSONObject> pendingInterventions(JSONObject contract, LocalDateTime now) {
        int minutes = settings().optJSONObject("connection") != null
                ? settings().optJSONObject("connection").optInt("timerIntervention", 10) : 10;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject alert : list(contract, "alerts")) {
            LocalDateTime at = date(alert, "alertDate");
            if (alert.optInt("action") == 1 && !alert.has("answer") && at != null
                    && at.isAfter(now.minusMinutes(minutes))) {
                out.add(alert);
            }
        }
        out.sort(Comparator.comparing((JSONObject a) -> date(a, "alertDate")).reversed());
        return out;
    }

    private int pendingInterventions(JSONObject account) {
        int n = 0;
        for (String code : contractsOf(account)) {
            JSONObject c = contract(code);
            n += c == null ? 0 : pendingInterventions(c, now()).size();
        }
        return n;
    }

    private JSONObject acceptIntervention(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject contract = ownContract(s, str(p, "contract"));
        List<JSONObject> pending = pendingInterventions(contract, now());
        if (pending.isEmpty()) {
            throw new Refusal(-1);
        }
        JSONObject alert = pending.get(0);
        int accept = p.optInt("accept") == 1 ? 1 : 0;
        String at = ISO.format(now());
        // answered: the alert no longer offers the buttons
        alert.put("answer", accept).put("answerDate", at).put("answerDeviceId", p.optLong("deviceId", -1)).put("action", 0);
        lastIntervention = new JSONObject().put("contract", contract.getString("contract"))
                .put("deviceId", p.optLong("deviceId", -1)).put("accept", accept)
                .put("alertId", alert.opt("id")).put("date", at);
        return new JSONObject();
    }

    private JSONObject setSiteCoordinates(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject contract = ownContract(s, str(p, "contract"));
        double lat = p.optDouble("latitude", Double.NaN);
        double lng = p.optDouble("longitude", Double.NaN);
        if (!(lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180) || (lat == 0 && lng == 0)) {
            throw new Refusal(-1);
        }
        contract.put("latitude", lat).put("longitude", lng);
        return new JSONObject();
    }

    private JSONObject setSiteLabel(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject contract = ownContract(s, str(p, "contract"));
        String label = str(p, "siteLabel") == null ? "" : str(p, "siteLabel").trim();
        if (label.length() > 32) {
            throw new Refusal(-1);
        }
        // the reorder resends every site with its label as the app holds it: "" for a site without one
        contract.put("label", label.isEmpty() ? JSONObject.NULL : label);
        if (p.has("order")) {
            contract.put("order", p.optInt("order"));
        }
        return new JSONObject();
    }

    private JSONObject setSitePicture(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject contract = ownContract(s, str(p, "contract"));
        byte[] picture;
        try {
            picture = Base64.getMimeDecoder().decode(str(p, "picture") == null ? "" : str(p, "picture"));
        } catch (IllegalArgumentException e) {
            throw new Refusal(-1);
        }
        if (picture.length == 0) {
            throw new Refusal(-1);
        }
        contract.put("sitePicture", new JSONObject()
                .put("base64", Base64.getEncoder().encodeToString(picture))
                .put("mime", BackendMedia.mimeOf(picture)));
        return new JSONObject();
    }

    private JSONObject getSitePicture(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject contract = ownContract(s, str(p, "contract"));
        JSONObject picture = contract.optJSONObject("sitePicture");
        if (picture == null) {
            throw new Refusal(-1);
        }
        if (picture.has("base64")) {
            return new JSONObject().put("picture", picture.getString("base64")).put("MIMEType", picture.optString("mime"));
        }
        byte[] generated = BackendMedia.jpeg(640, 427, BackendMedia.colour(picture.optString("color"), contract.getString("contract")));
        return new JSONObject().put("picture", Base64.getEncoder().encodeToString(generated)).put("MIMEType", "image/jpeg");
    }

    /**
     * AISState / ACSState: -1 unavailable, 0 not subscribed, 1 subscribed (not active), 2 active, 3 being activated.
     * "S" subscribes (0 to 1), "A" activates (1 to 2).
     */
    private JSONObject setOption(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject contract = ownContract(s, str(p, "contract"));
        String option = str(p, "optionType");
        String field = "AIS".equals(option) ? "AISState" : "ACS".equals(option) ? "ACSState" : null;
        if (field == null || contract.optInt(field, -1) < 0) {
            throw new Refusal(-1);
        }
        int state = contract.optInt(field);
        String wanted = str(p, "state");
        if ("S".equals(wanted)) {
            if (state >= 1) {
                throw new Refusal(-3);
            }
            contract.put(field, 1);
        } else if ("A".equals(wanted)) {
            if (state == 0) {
                throw new Refusal(-4);
            }
            if (state >= 2) {
                throw new Refusal(-5);
            }
            contract.put(field, 2);
        } else {
            throw new Refusal(-1);
        }
        contract.put(field + "Date", ISO.format(now()));
        return new JSONObject();
    }

    private JSONObject getAlertHistory(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject contract = ownContract(s, str(p, "contract"));
        List<JSONObject> alerts = list(contract, "alerts");
        alerts.sort(Comparator.comparing((JSONObject a) -> str(a, "alertDate"), Comparator.nullsLast(Comparator.naturalOrder())).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject a : alerts) {
            LocalDateTime at = date(a, "alertDate");
            LocalDateTime sent = date(a, "sendingDate");
            out.put(new JSONObject()
                    .put("alertType", a.optString("alertType"))
                    .put("message", a.optString("message"))
                    .put("details", a.optString("details"))
                    .put("alertDate", at == null ? "" : ISO.format(at))
                    .put("sendingDate", sent != null ? ISO.format(sent) : at == null ? "" : ISO.format(at.plusSeconds(30)))
                    .put("category", a.optInt("category", 1))
                    .put("action", a.optInt("action")));
        }
        return new JSONObject().put("alerts", out);
    }

    // ------------------------------------------------------------------------------------------------ Instruction

    private JSONObject setTemporaryInstruction(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject contract = ownContract(s, str(p, "contract"));
        LocalDateTime start = sentDate(str(p, "startDate"));
        LocalDateTime end = sentDate(str(p, "endDate"));
        String text = str(p, "instruction") == null ? "" : str(p, "instruction").trim();
        if (start == null || end == null) {
            throw new Refusal(-1);
        }
        if (text.isEmpty()) {
            throw new Refusal(-4);
        }
        int id = p.optInt("instructionId", -1);
        JSONObject instruction = null;
        if (id == -1) {
            if (!end.isAfter(start)) {
                throw new Refusal(-1);
            }
            instruction = new JSONObject().put("id", nextId("instructions", "id", 1))
                    .put("createdDate", ISO.format(now())).put("deviceId", p.optLong("deviceId", -1));
            array(contract, "instructions").put(instruction);
        } else {
            for (JSONObject i : list(contract, "instructions")) {
                if (i.optInt("id") == id) {
                    instruction = i;
                }
            }
            if (instruction == null) {
                throw new Refusal(-3);
            }
            // an existing one is changed; the app ends one by sending it back with the end set to now
        }
        instruction.put("instructionType", p.optInt("instructionType")).put("startDate", ISO.format(start))
                .put("endDate", ISO.format(end)).put("instruction", text);
        return new JSONObject();
    }

    /** The instructions not ended yet (current and future), by start. */
    private JSONObject getTemporaryInstructions(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject contract = ownContract(s, str(p, "contract"));
        LocalDateTime now = now();
        List<JSONObject> current = new ArrayList<>();
        for (JSONObject i : list(contract, "instructions")) {
            LocalDateTime end = date(i, "endDate");
            if (end != null && end.isAfter(now) && date(i, "startDate") != null) {
                current.add(i);
            }
        }
        current.sort(Comparator.comparing((JSONObject i) -> date(i, "startDate")));
        JSONArray out = new JSONArray();
        for (JSONObject i : current) {
            out.put(new JSONObject().put("id", i.optInt("id")).put("startDate", i.optString("startDate"))
                    .put("endDate", i.optString("endDate")).put("instruction", i.optString("instruction")));
        }
        return new JSONObject().put("instructions", out);
    }

    // ------------------------------------------------------------------------------------------------ WebAccount

    private JSONObject addContract(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject account = account(s.webAccountId);
        if (account == null || p.optLong("webAccountId", -1) != s.webAccountId) {
            throw new Refusal(-4);
        }
        JSONObject contract = contract(str(p, "contract") == null ? null : str(p, "contract").trim());
        String hash = str(p, "privateCode");
        // Unlike CreateWebAccount, which compares the exchange code as typed, AddContract expects
        // the lowercase hex SHA-256 of that code, with case ignored.
        if (contract == null || hash == null || !hash.equalsIgnoreCase(sha256(contract.optString("exchangeCode")))) {
            throw new Refusal(-1);
        }
        if (contractsOf(account).contains(contract.getString("contract"))) {
            throw new Refusal(-3);
        }
        array(account, "contracts").put(contract.getString("contract"));
        return new JSONObject();
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------------------------------------ System: alarm

    /** Remote arming needs the Alerte Info Service option active (AISState 2), as the app's buttons do. */
    private static void requireAis(JSONObject contract) throws Refusal {
        if (contract.optInt("AISState") != 2) {
            throw new Refusal(-5);
        }
    }

    private JSONObject systemActivation(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject contract = ownContract(s, str(p, "contract"));
        requireAis(contract);
        boolean partial = p.optInt("zone") == 1;
        if (partial && contract.optInt("partialAvailable") != 1) {
            throw new Refusal(-3);
        }
        int target = partial ? 6 : 1;
        if (contract.optInt("systemState") == target) {
            throw new Refusal(-4);
        }
        LocalDateTime now = now();
        contract.put("systemState", target).put("systemStateDate", ISO.format(now));
        // the cameras of the armed zone leave privacy mode and take their activation picture
        for (JSONObject camera : cameras(contract)) {
            if (partial && !"partielle".equalsIgnoreCase(camera.optString("zone"))) {
                continue;
            }
            camera.put("privacyMode", false);
            if (camera.optBoolean("connectionState")) {
                array(contract, "activations").put(new JSONObject().put("serial", shortSerial(camera)).put("date", ISO.format(now)));
            }
        }
        return new JSONObject();
    }

    private JSONObject systemDeactivation(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject contract = ownContract(s, str(p, "contract"));
        requireAis(contract);
        if (contract.optInt("systemState") == 2) {
            throw new Refusal(-4);
        }
        contract.put("systemState", 2).put("systemStateDate", ISO.format(now()));
        return new JSONObject();
    }

    /**
     * Infrared picture sets of the detectors. firstMode 1 (history list): every set with its first picture only,
     * picturesNumber counting what is sent; with a triggerDate (dd/MM/yyyy HH:mm:ss): that set, whole.
     */
    private JSONObject getSensorsPictures(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject contract = ownContract(s, str(p, "contract"));
        boolean first = p.optInt("firstMode") == 1;
        String trigger = str(p, "triggerDate");
        LocalDateTime wanted = null;
        if (trigger != null) {
            wanted = sentDate(trigger);
            if (wanted == null) {
                throw new Refusal(-1);
            }
        }
        List<JSONObject> sets = list(contract, "picturesSets");
        sets.sort(Comparator.comparing((JSONObject o) -> str(o, "triggerDate"), Comparator.nullsLast(Comparator.naturalOrder())).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject set : sets) {
            LocalDateTime at = date(set, "triggerDate");
            if (at == null || (wanted != null && !wanted.equals(at))) {
                continue;
            }
            int total = Math.max(1, set.optInt("picturesNumber", 1));
            int sent = first ? 1 : total;
            JSONArray pictures = new JSONArray();
            for (int order = 1; order <= sent; order++) {
                byte[] jpeg = BackendMedia.jpeg(320, 240, BackendMedia.colour(null,
                        contract.getString("contract") + "/" + ISO.format(at) + "/" + order));
                pictures.put(new JSONObject().put("order", order).put("picture", Base64.getEncoder().encodeToString(jpeg)));
            }
            out.put(new JSONObject().put("triggerDate", ISO.format(at)).put("picturesNumber", sent).put("picturesList", pictures));
        }
        if (wanted != null && out.length() == 0) {
            throw new Refusal(-1);
        }
        return new JSONObject().put("picturesSets", out);
    }

    // ------------------------------------------------------------------------------------------------ System: peripherals

    private static final String[] PERIPHERAL_FIELDS = {"serial", "istType", "code", "type", "group", "range", "zone",
            "privacyMode", "cameraMode", "quantity", "comment", "cameraOrder", "connectionState", "connection",
            "entryDelay", "exitDelay", "ptzEnable", "captorEnable", "invertedImage", "videoQuality", "idCamera"};
    private static final String[] ACCESSORY_FIELDS = {"serialPeripheral", "name", "type", "entryDelay", "exitDelay",
            "zone", "online", "lowPower", "status", "lastTypeOfEvent"};

    private JSONObject getPeripherals(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject contract = ownContract(s, str(p, "contract"));
        finishRecordings(contract);
        JSONArray peripherals = new JSONArray();
        for (JSONObject peripheral : list(contract, "peripherals")) {
            JSONObject out = new JSONObject();
            for (String field : PERIPHERAL_FIELDS) {
                if (peripheral.has(field)) {
                    out.put(field, peripheral.get(field));
                }
            }
            if ("CAMERA".equals(peripheral.optString("group"))) {
                out.put("recordState", recording(contract, shortSerial(peripheral)) != null);
            }
            peripherals.put(out);
        }
        JSONArray types = new JSONArray();
        JSONArray authorised = contract.optJSONArray("authorizedCameraPeripherals");
        for (int i = 0; authorised != null && i < authorised.length(); i++) {
            types.put(new JSONObject().put("peripheral", authorised.getString(i)));
        }
        return new JSONObject().put("peripherals", peripherals).put("cameraPeripherals", types);
    }

    private static JSONObject accessory(JSONObject camera, String serial) throws Refusal {
        for (JSONObject a : list(camera, "accessories")) {
            if (a.optString("serialPeripheral").equals(serial)) {
                return a;
            }
        }
        throw new Refusal(-5);
    }

    private JSONObject getCameraPeripherals(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject camera = camera(ownContract(s, str(p, "contract")), str(p, "serialCamera"));
        JSONArray out = new JSONArray();
        for (JSONObject a : list(camera, "accessories")) {
            JSONObject o = new JSONObject();
            for (String field : ACCESSORY_FIELDS) {
                if (a.has(field)) {
                    o.put(field, a.get(field));
                }
            }
            LocalDateTime last = date(a, "lastEventDate");
            o.put("lastTimeGotEventUTC", last == null ? "" : DateTimeFormatter.ISO_INSTANT.format(
                    last.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC)));
            out.put(o);
        }
        return new JSONObject().put("cameraPeripherals", out);
    }

    private JSONObject setCameraPeripheralSettings(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject camera = camera(ownContract(s, str(p, "contract")), str(p, "serialCamera"));
        JSONObject accessory = accessory(camera, str(p, "serialPeripheral"));
        String label = str(p, "labelPeripheral") == null ? "" : str(p, "labelPeripheral").trim();
        if (label.isEmpty()) {
            throw new Refusal(-1);
        }
        accessory.put("name", label).put("entryDelay", p.optInt("entryDelay", accessory.optInt("entryDelay")))
                .put("exitDelay", p.optInt("exitDelay", accessory.optInt("exitDelay")))
                .put("zone", p.optInt("zone", accessory.optInt("zone")));
        return new JSONObject();
    }

    private JSONObject deleteCameraPeripheral(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject camera = camera(ownContract(s, str(p, "contract")), str(p, "serialCamera"));
        removeFrom(camera, "accessories", accessory(camera, str(p, "serialPeripheral")));
        return new JSONObject();
    }

    /**
     * Pairing mode of a camera: "start" opens it, "stop" closes it; an accessory waiting near the camera (its
     * "pairable" list, as if its pairing button had been pressed meanwhile) is then paired to it.
     */
    private JSONObject setCameraPeripheralProcess(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject contract = ownContract(s, str(p, "contract"));
        JSONObject camera = camera(contract, str(p, "serialCamera"));
        String action = str(p, "action");
        if (!"start".equals(action) && !"stop".equals(action)) {
            throw new Refusal(-1);
        }
        requireOnline(camera);
        if ("start".equals(action)) {
            camera.put("pairing", true);
            return new JSONObject();
        }
        if (camera.optBoolean("pairing")) {
            List<JSONObject> waiting = list(camera, "pairable");
            if (!waiting.isEmpty()) {
                JSONObject paired = waiting.get(0);
                removeFrom(camera, "pairable", paired);
                paired.put("online", 1).put("lowPower", false).put("status", "OK")
                        .put("lastEventDate", ISO.format(now())).put("lastTypeOfEvent", "Appairage");
                array(camera, "accessories").put(paired);
            }
        }
        camera.put("pairing", false);
        return new JSONObject();
    }

    private JSONObject setPrivacyMode(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject contract = ownContract(s, str(p, "contract"));
        boolean on = p.optInt("privacyMode") == 1;
        if (p.optInt("allCameras") == 1) {
            for (JSONObject camera : cameras(contract)) {
                camera.put("privacyMode", on);
            }
        } else {
            camera(contract, str(p, "serial")).put("privacyMode", on);
        }
        return new JSONObject();
    }

    /** Installation of a camera delivered for the contract (its "availableCameras"), named by the user. */
    private JSONObject connectCamera(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject contract = ownContract(s, str(p, "contract"));
        if (!contract.optString("prom").equals(str(p, "prom"))) {
            throw new Refusal(-2);
        }
        String serial = str(p, "serialCamera") == null ? "" : str(p, "serialCamera").trim();
        for (JSONObject camera : cameras(contract)) {
            if (shortSerial(camera).equalsIgnoreCase(serial)) {
                throw new Refusal(-3);
            }
        }
        JSONObject delivered = null;
        for (JSONObject a : list(contract, "availableCameras")) {
            if (a.optString("serial").equalsIgnoreCase(serial)) {
                delivered = a;
            }
        }
        if (delivered == null) {
            throw new Refusal(-1);
        }
        List<JSONObject> cameras = cameras(contract);
        int order = 0;
        for (JSONObject c : cameras) {
            order = Math.max(order, c.optInt("cameraOrder"));
        }
        String label = str(p, "labelCamera") == null ? "" : str(p, "labelCamera").trim();
        JSONObject camera = new JSONObject()
                .put("serial", "VID" + delivered.getString("serial"))
                .put("istType", 20).put("code", delivered.optString("code")).put("type", "CAMERA").put("group", "CAMERA")
                .put("range", "VIDEO").put("zone", "Totale").put("privacyMode", false).put("cameraMode", 0)
                .put("quantity", 1).put("comment", label.isEmpty() ? "Caméra " + (order + 1) : label)
                .put("cameraOrder", order + 1).put("connectionState", true).put("connection", 1)
                .put("entryDelay", 30).put("exitDelay", 30).put("ptzEnable", delivered.optInt("ptzEnable"))
                .put("captorEnable", cameras.isEmpty() ? 1 : 0).put("invertedImage", 0)
                .put("videoQuality", "HD").put("idCamera", delivered.getString("serial"));
        array(contract, "peripherals").put(camera);
        removeFrom(contract, "availableCameras", delivered);
        return new JSONObject().put("ptzEnable", camera.getInt("ptzEnable"));
    }

    /** Name, pet mode, delays, zone (1 partial, 0 total) and the C6T settings; movability (ptzEnable) is the camera's. */
    private JSONObject setCameraSettings(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject camera = camera(ownContract(s, str(p, "contract")), str(p, "serialCamera"));
        String label = str(p, "labelCamera") == null ? "" : str(p, "labelCamera").trim();
        if (label.isEmpty()) {
            throw new Refusal(-1);
        }
        camera.put("comment", label);
        if (camera.optInt("cameraMode") != 2 && p.has("pet")) {
            camera.put("cameraMode", p.optInt("pet") == 1 ? 1 : 0);
        }
        camera.put("entryDelay", p.optInt("entryDelay", camera.optInt("entryDelay")))
                .put("exitDelay", p.optInt("exitDelay", camera.optInt("exitDelay")))
                .put("zone", p.optInt("zone") == 1 ? "Partielle" : "Totale");
        JSONArray other = p.optJSONArray("otherSettings");
        JSONObject settings = other != null ? other.optJSONObject(0) : null;
        if (settings != null) {
            if (settings.has("invertedImage")) {
                camera.put("invertedImage", settings.optInt("invertedImage") == 1 ? 1 : 0);
            }
            if (str(settings, "videoQuality") != null && !str(settings, "videoQuality").isEmpty()) {
                camera.put("videoQuality", str(settings, "videoQuality"));
            }
        }
        return new JSONObject();
    }

    // ------------------------------------------------------------------------------------------------ System: Wi-Fi

    /** The networks the site's cameras see (the contract's "wifiNetworks"), strongest first. */
    private JSONObject getListWifi(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject contract = ownContractByProm(s, str(p, "prom"));
        JSONObject camera = camera(contract, str(p, "serialCamera"));
        requireOnline(camera);
        List<JSONObject> networks = list(contract, "wifiNetworks");
        networks.sort(Comparator.comparingInt((JSONObject n) -> n.optInt("signalStrength")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject n : networks) {
            out.put(new JSONObject().put("SSID", n.optString("SSID"))
                    .put("connected", n.optString("SSID").equals(str(camera, "wifiSSID")) && camera.optInt("connection") == 2 ? 1 : 0)
                    .put("signalStrength", n.optInt("signalStrength"))
                    .put("securityMode", n.optString("securityMode"))
                    .put("algorithmType", n.optString("algorithmType")));
        }
        return new JSONObject().put("networks", out);
    }

    private JSONObject setWifi(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject contract = ownContractByProm(s, str(p, "prom"));
        if (str(p, "contract") != null && !contract.optString("contract").equals(str(p, "contract"))) {
            throw new Refusal(-2);
        }
        JSONObject camera = camera(contract, str(p, "serialCamera"));
        requireOnline(camera);
        JSONObject network = null;
        for (JSONObject n : list(contract, "wifiNetworks")) {
            if (n.optString("SSID").equals(str(p, "WIFIId"))) {
                network = n;
            }
        }
        if (network == null) {
            throw new Refusal(-1);
        }
        String security = network.optString("securityMode");
        boolean open = security.isEmpty() || security.equalsIgnoreCase("disable");
        if (!open && !network.optString("password").equals(str(p, "password"))) {
            throw new Refusal(-5);
        }
        camera.put("wifiSSID", network.optString("SSID")).put("connection", 2).put("connectionState", true);
        return new JSONObject();
    }

    // ------------------------------------------------------------------------------------------------ System: video

    private String mediaUrl(String kind, String serial, LocalDateTime at, String extension) {
        return baseUrl + "/media/" + kind + "/" + serial + "/" + STAMP.format(at) + extension;
    }

    /** "" or absent: every camera; else the camera of that serial (which must exist). */
    private static String cameraFilter(JSONObject contract, String serial) throws Refusal {
        if (serial == null || serial.isEmpty()) {
            return null;
        }
        camera(contract, serial);
        return serial;
    }

    private static LocalDateTime filterDate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        LocalDateTime d = sentDate(text);
        if (d == null) {
            try {
                d = LocalDateTime.parse(text.trim(), DAY_FIRST);
            } catch (DateTimeParseException e) {
                d = null;
            }
        }
        return d;
    }

    private JSONObject getVideoEvents(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject contract = ownContractByProm(s, str(p, "prom"));
        String serial = cameraFilter(contract, str(p, "serialCamera"));
        LocalDateTime from = filterDate(str(p, "startDate"));
        LocalDateTime to = filterDate(str(p, "endDate"));
        List<JSONObject> events = list(contract, "videoEvents");
        events.sort(Comparator.comparing((JSONObject e) -> str(e, "eventDate"), Comparator.nullsLast(Comparator.naturalOrder())).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject e : events) {
            LocalDateTime at = date(e, "eventDate");
            LocalDateTime armed = date(e, "activationDate");
            if (at == null || (serial != null && !serial.equals(e.optString("serial")))
                    || (from != null && at.isBefore(from)) || (to != null && at.isAfter(to))) {
                continue;
            }
            if (armed == null) {
                armed = at;
            }
            out.put(new JSONObject().put("serialCamera", e.optString("serial"))
                    .put("eventDate", DAY_FIRST.format(at))
                    .put("activationDate", DAY_FIRST.format(armed))
                    .put("activationPictureURL", mediaUrl("activation", e.optString("serial"), armed, ".jpg"))
                    .put("eventPictureURL", mediaUrl("events", e.optString("serial"), at, ".jpg"))
                    .put("videoURL", mediaUrl("events", e.optString("serial"), at, ".mp4")));
        }
        return new JSONObject().put("events", out);
    }

    /** The pictures the cameras take when the system is armed; allPictures 0: the last one of each camera. */
    private JSONObject getActivationPictures(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject contract = ownContractByProm(s, str(p, "prom"));
        String serial = cameraFilter(contract, str(p, "serialCamera"));
        boolean all = p.optInt("allPictures") == 1;
        List<JSONObject> activations = list(contract, "activations");
        activations.sort(Comparator.comparing((JSONObject a) -> str(a, "date"), Comparator.nullsLast(Comparator.naturalOrder())).reversed());
        List<String> seen = new ArrayList<>();
        JSONArray out = new JSONArray();
        for (JSONObject a : activations) {
            LocalDateTime at = date(a, "date");
            String cam = a.optString("serial");
            if (at == null || (serial != null && !serial.equals(cam)) || (!all && seen.contains(cam))) {
                continue;
            }
            seen.add(cam);
            out.put(new JSONObject().put("serialCamera", cam).put("eventDate", DAY_FIRST.format(at))
                    .put("pictureURL", mediaUrl("activation", cam, at, ".jpg")));
        }
        return new JSONObject().put("pictures", out);
    }

    /** The recording in progress on that camera, or null; one that ran past recordMaxSeconds is finished first. */
    private JSONObject recording(JSONObject contract, String serial) {
        for (JSONObject r : list(contract, "records")) {
            if (serial.equals(r.optString("serial")) && date(r, "end") == null) {
                return r;
            }
        }
        return null;
    }

    private void finishRecordings(JSONObject contract) throws JSONException {
        int max = settings().optInt("recordMaxSeconds", 300);
        LocalDateTime now = now();
        for (JSONObject r : list(contract, "records")) {
            LocalDateTime start = date(r, "start");
            // A recording that has run its full length is closed at start plus the maximum, not at
            // the current time. With recordMaxSeconds 300, a recording started 400 s ago gets an
            // end 300 s after its start.
            if (start != null && date(r, "end") == null && !start.plusSeconds(max).isAfter(now)) {
                r.put("end", ISO.format(start.plusSeconds(max)));
            }
        }
    }

    private JSONObject getRecords(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject contract = ownContractByProm(s, str(p, "prom"));
        String serial = cameraFilter(contract, str(p, "serialCamera"));
        finishRecordings(contract);
        LocalDateTime from = filterDate(str(p, "startDate"));
        LocalDateTime to = filterDate(str(p, "endDate"));
        List<JSONObject> records = list(contract, "records");
        records.sort(Comparator.comparing((JSONObject r) -> str(r, "start"), Comparator.nullsLast(Comparator.naturalOrder())).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject r : records) {
            LocalDateTime start = date(r, "start");
            LocalDateTime end = date(r, "end");
            if (start == null || end == null || (serial != null && !serial.equals(r.optString("serial")))
                    || (from != null && start.isBefore(from)) || (to != null && start.isAfter(to))) {
                continue;
            }
            // The duration is written as hours, minutes and seconds; 3725 s gives 01:02:05.
            long seconds = java.time.Duration.between(start, end).getSeconds();
            String id = r.optString("recordId");
            out.put(new JSONObject().put("recordId", id)
                    .put("pictureURL", baseUrl + "/media/records/" + id + ".jpg")
                    .put("videoURL", baseUrl + "/media/records/" + id + ".mp4")
                    .put("recordStartDate", DAY_FIRST.format(start))
                    .put("recordEndDate", DAY_FIRST.format(end))
                    .put("duration", String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)));
        }
        return new JSONObject().put("records", out);
    }

    /** state 1 starts a recording, 0 stops it; stopping one already finished answers 20510, as the app expects. */
    private JSONObject setRecordState(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject contract = ownContractByProm(s, str(p, "prom"));
        JSONObject camera = camera(contract, str(p, "serialCamera"));
        String serial = shortSerial(camera);
        finishRecordings(contract);
        JSONObject current = recording(contract, serial);
        if (p.optInt("state") == 1) {
            requireOnline(camera);
            if (current != null) {
                throw new Refusal(-6);
            }
            array(contract, "records").put(new JSONObject().put("recordId", String.valueOf(nextId("records", "recordId", 5001)))
                    .put("serial", serial).put("start", ISO.format(now())).put("deviceId", p.optLong("deviceId", -1)));
        } else {
            if (current == null) {
                // Stopping when no recording is in progress, including one just closed by
                // finishRecordings, refuses with 20510 rather than a negative code.
                throw new Refusal(RECORD_ALREADY_FINISHED);
            }
            current.put("end", ISO.format(now()));
        }
        return new JSONObject();
    }

    private JSONObject getRecordState(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject contract = ownContractByProm(s, str(p, "prom"));
        JSONObject camera = camera(contract, str(p, "serialCamera"));
        finishRecordings(contract);
        return new JSONObject().put("recordState", recording(contract, shortSerial(camera)) != null ? 1 : 0);
    }

    private JSONObject getLiveSession(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject contract = ownContractByProm(s, str(p, "prom"));
        JSONArray cameras = new JSONArray();
        for (JSONObject camera : cameras(contract)) {
            if (camera.optBoolean("connectionState")) {
                cameras.put(new JSONObject().put("idCamera", camera.optString("idCamera")).put("serialCamera", shortSerial(camera)));
            }
        }
        if (cameras.length() == 0) {
            throw new Refusal(-3);
        }
        // Only the connected cameras are listed; the session id is not checked by any other call
        // here.
        String sessionId = UUID.randomUUID().toString();
        liveSessions.put(sessionId, new JSONObject().put("contract", contract.getString("contract"))
                .put("deviceId", p.optLong("deviceId", -1)).put("date", ISO.format(now())));
        return new JSONObject().put("sessionId", sessionId).put("cameras", cameras);
    }

    private JSONObject deleteRecord(JSONObject p, BackendStandIn.Session s) throws Refusal, JSONException {
        JSONObject contract = ownContractByProm(s, str(p, "prom"));
        String serial = shortSerial(camera(contract, str(p, "serialCamera")));
        for (JSONObject r : list(contract, "records")) {
            if (r.optString("recordId").equals(str(p, "recordId")) && serial.equals(r.optString("serial"))) {
                removeFrom(contract, "records", r);
                return new JSONObject();
            }
        }
        throw new Refusal(-5);
    }

    // ------------------------------------------------------------------------------------------------ web pages

    /** Why the sponsorship page of that contract and device can't be shown, or null when it can. */
    String sponsorshipRefusal(String code, String deviceId) {
        JSONObject contract = contract(code);
        if (contract == null) {
            return "Ce contrat est inconnu.";
        }
        if (!"N".equals(contract.optString("contractState")) || contract.optInt("videoOnly") == 1) {
            return "Ce contrat ne permet pas le parrainage.";
        }
        JSONObject device;
        try {
            device = device(Long.parseLong(deviceId == null ? "" : deviceId.trim()));
        } catch (NumberFormatException e) {
            device = null;
        }
        JSONObject account = device == null ? null : account(device.optLong("webAccountId"));
        if (account == null || !contractsOf(account).contains(code)) {
            return "Ce lien de parrainage n'est pas valide.";
        }
        return null;
    }
}
