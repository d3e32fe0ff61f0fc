/*
 * Maps each notification type name to a default sound name and the channel it is posted on;
 * several types share one sound and channel.
 */
package com.taltatix.eclients.model;

public enum NotificationTypeEnum {

    MES("sound_notif_activation_totale", NotificationChannelEnum.ACTIVATION),
    MES_PARTIELLE("sound_notif_activation_totale",NotificationChannelEnum.ACTIVATION),
    MHS("sound_notif_activation_totale",NotificationChannelEnum.ACTIVATION),
    ECHEC_MES_MHS("sound_notif_activation_totale",NotificationChannelEnum.ACTIVATION),
    ALARME_EN_COURS("sound_notif_activation_totale",NotificationChannelEnum.ALARMS),
    COUPURE_SECTEUR("sound_notif_activation_totale",NotificationChannelEnum.POWER),
    VISIO("sound_notif_activation_totale",NotificationChannelEnum.ALERTS),
    VIDEO("sound_notif_activation_totale",NotificationChannelEnum.ALERTS),
    GEOFENCE("pop",NotificationChannelEnum.GEOFENCE),
    DEFAUT("pop",NotificationChannelEnum.OTHER),
    SILENCE("silence",NotificationChannelEnum.OTHER),
    VIBRATE("vibrate",NotificationChannelEnum.OTHER);

    private String defaultSound;
    private NotificationChannelEnum channel;

    NotificationTypeEnum(String soundDefault,NotificationChannelEnum channel) {
        this.defaultSound = soundDefault;
        this.channel = channel;
    }

    public String getDefaultSound() {
        return this.defaultSound;
    }

    public NotificationChannelEnum getChannel() {
        return this.channel;
    }

    public static NotificationTypeEnum getNotificationType(String sound) {
        try {
            // Matches the whole upper-cased string against the constant names, so "vibrate" gives
            // VIBRATE. Locale.ROOT keeps the case mapping the same whatever the device locale. An
            // unknown name, or null, lands in the catch and yields DEFAUT.
            return NotificationTypeEnum.valueOf(sound.toUpperCase(java.util.Locale.ROOT));
        } catch (Exception e) {
            return NotificationTypeEnum.DEFAUT;
        }
    }
}
