/*
 * Turns the "alerts" array inside the Result object into Event wrappers. The list is built on the
 * first call and cached.
 */
package com.taltatix.eclients.model.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsResponse extends BaseResponse {

    private ArrayList<Event> events = null;

    public EventsResponse() {

    }

    /**
     * A missing Result or a missing "alerts" key gives an empty cached list. An element that is
     * not an object prints the exception and leaves the events built so far in the cache.
     */
    public ArrayList<Event> events() {
        if(events != null)
            return events;

        BaseResponse response = new BaseResponse();
        response.setJsonObject(getResultAsObject());

        try {
            events = new ArrayList<Event>();
            if (response.hasEntry("alerts")) {
                JSONArray alerts = response.getArray("alerts");

                if(alerts==null)
                    return events;

                for (int i = 0; i < alerts.length() ; i++) {
                    JSONObject obj = alerts.getJSONObject(i);
                    Event event = new Event();
                    event.setJsonObject(obj);

                    events.add(event);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return events;
    }
}
