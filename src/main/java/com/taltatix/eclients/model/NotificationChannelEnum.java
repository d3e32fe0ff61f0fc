/*
 * Lists the notification channels, pairing each with a string resource for its name and a fixed id
 * string. The constructor takes the resource first and the id second. getDescription returns the
 * resource id, not the text.
 */
package com.taltatix.eclients.model;

import com.taltatix.eclients.R;

public enum NotificationChannelEnum {

    OTHER(R.string.notification_channel_other,"other_channel_id"),
    ACTIVATION(R.string.notification_channel_activations,"activation_channel_id"),
    ALARMS(R.string.notification_channel_alarms,"alarms_channel_id"),
    POWER(R.string.notification_channel_power,"power_channel_id"),
    ALERTS(R.string.notification_channel_alerts,"alerts_channel_id"),
    GEOFENCE(R.string.notification_channel_geofence,"geofence_channel_id");

    private String id;
    private int description;

    NotificationChannelEnum(int description,String id) {
        this.id = id;
        this.description = description;
    }

    public String getId() {
        return this.id;
    }

    public int getDescription() {
        return this.description;
    }
}
