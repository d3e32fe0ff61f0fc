/*
 * Keeps the user's session in one private SharedPreferences file: login details, session ids,
 * language and the camera chosen for viewing. Each put method writes through the single editor
 * made in the constructor and commits at once, so the value is on disk before the method returns.
 * Each get reads back with null as the default for a key never written. createLoginSession sets
 * the logged-in flag that isLoggedIn reads, and logoutUserhh wipes the whole file.
 */
package com.valdatix.camera.data.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdatix.camera.constants.Constant;
import com.valdatix.camera.entity.CameraPar;

import java.util.HashMap;

public class SessionManager {

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Context context;
    /**
     * 0 is Context.MODE_PRIVATE, so only this app can open the file.
     */
    int mode = 0;
    public static final String KEY_ID_SESSION = "idSession";
    public static final String KEY_ID_PLAY_SESSION = "sessionPlayId";
    public static final String KEY_LANGUAGE = "language";


    public SessionManager(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences("P24Data", mode);
        // This one editor is shared by every method, so a commit from any method writes whatever
        // edits are pending on it.
        editor = preferences.edit();
    }

    public void createLoginSession(String email, String pwd, String prom, String idSession, String language) {
        // Storing login value as TRUE
        editor.putBoolean("IsLoggedIn", true);

        editor.putString(Constant.KEY_EMAIL, email);
        // The password is not kept: nothing reads it back, and a plain preference file is readable
        // from backups. One stored by an earlier login is removed.
        editor.remove(Constant.KEY_PWD);
        editor.putString(Constant.KEY_PROM, prom);
        editor.putString(KEY_LANGUAGE, language);
        // Stored under this class's own key, not Constant.KEY_ID_SESSION, so getSessionId and
        // putSessionId must keep using the same constant.
        editor.putString(KEY_ID_SESSION, idSession);


        // commit changes
        editor.commit();
    }

    /**
     * Get stored session data
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(Constant.KEY_EMAIL, preferences.getString(Constant.KEY_EMAIL, null));
        user.put(Constant.KEY_PWD, preferences.getString(Constant.KEY_PWD, null));
        user.put(Constant.KEY_PROM, preferences.getString(Constant.KEY_PROM, null));
        user.put(KEY_ID_SESSION, preferences.getString(KEY_ID_SESSION, null));
        user.put(KEY_LANGUAGE, preferences.getString(KEY_LANGUAGE, null));

        return user;
    }

    /**
     * Clear session details
     */
    public void logoutUserhh() {
        // Clearing all data from Shared Preferences
        editor.clear();
        // Because clear ran first, this commit empties the whole file, so the selected camera and
        // play session id are dropped along with the login data.
        editor.commit();

    }

    public void ClearValues() {
        editor.commit();

    }


    /**
     * Quick check for login
     */
    // Get Login State
    public boolean isLoggedIn() {
        // ClearValues only commits the shared editor, so pending edits are written before the flag
        // is read; false comes back when no login was stored or after logout.
        ClearValues();
        return preferences.getBoolean("IsLoggedIn", false);
    }

    public String getSessionId() {
        // Get session Id from shared preferences
        String idSession = preferences.getString(KEY_ID_SESSION, null);
        // return session Id
        return idSession;
    }

    public String getEmail() {
        // Get email from shared preferences
        String mail = preferences.getString(Constant.KEY_EMAIL, null);
        return mail;
    }

    public void putEmail(String email) {
        editor.putString(Constant.KEY_EMAIL, email);
        editor.commit();
    }

    public String getPassword() {
        // Get password from shared preferences
        String pass = preferences.getString(Constant.KEY_PWD, null);
        return pass;
    }

    public void putPassword(String password) {
        editor.putString(Constant.KEY_PWD, password);
        editor.commit();
    }

    public String getProm() {
        // Get prom from shared preferences
        String prom = preferences.getString(Constant.KEY_PROM, null);
        return prom;
    }

    public void putProm(String prom) {
        editor.putString(Constant.KEY_PROM, prom);
        editor.commit();
    }


    public void putSessionId(String sessionId) {
        editor.putString(KEY_ID_SESSION, sessionId);
        editor.commit();

    }


    public String getSessionPlayId() {
        // Get playSession Id from shared preferences
        String idSession = preferences.getString(KEY_ID_PLAY_SESSION, null);
        // return session Id
        return idSession;
    }

    public void putSessionPlayId(String sessionPlayId) {
        editor.putString(KEY_ID_PLAY_SESSION, sessionPlayId);
        editor.commit();
    }


    public void selectVideo(CameraPar camera) {
        // Camera fields share the file with login data under the generic id and label key names,
        // so any other value written under those keys replaces them.
        editor.putString(Constant.KEY_ID_CAMERA, camera.getCameraId());
        editor.putString(Constant.KEY_LABEL, camera.getName());
        editor.putString(Constant.KEY_STATUS_CAMERA_CONNECT, camera.getCameraStatus());
        editor.commit();
    }

    public CameraPar getSelectedVideoDetails() {
        // Always returns a new object; with no camera selected, or after logout, its id, name and
        // status are null rather than the result itself being null.
        CameraPar camera = new CameraPar();
        camera.setCameraId(preferences.getString(Constant.KEY_ID_CAMERA, null));
        camera.setName(preferences.getString(Constant.KEY_LABEL, null));
        camera.setCameraStatus(preferences.getString(Constant.KEY_STATUS_CAMERA_CONNECT, null));
        return camera;
    }


}
