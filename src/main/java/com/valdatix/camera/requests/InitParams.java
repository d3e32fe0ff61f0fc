/*
 * Holds a session id and a prom value given at construction, and writes new values of either
 * through SessionManager.
 */
package com.valdatix.camera.requests;

import android.app.Activity;

import com.valdatix.camera.data.manager.SessionManager;

public class InitParams {

    Activity activity;
    public String m_sessionId;
    String prom;
    private SessionManager sessionManager;



    public InitParams(Activity activity, String sessionId,String prom) {

        this.activity = activity;
        this.m_sessionId = sessionId;
        this.prom= prom;
        sessionManager = new SessionManager(activity);
    }

    public void updateSessionId(String sessionId) {
        // Only the SessionManager copy changes; m_sessionId keeps the value the constructor gave
        // it.
        sessionManager.putSessionId(sessionId);
    }

    public void updateProm(String prom) {
        sessionManager.putProm(prom);
    }


}
