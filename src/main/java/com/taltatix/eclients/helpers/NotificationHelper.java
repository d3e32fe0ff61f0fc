/*
 * Builds a NotificationCompat.Builder for a notification type and picks its sound, which is the
 * type's default for DEFAUT and otherwise the user's choice from AccountParameters. The sound name
 * is resolved to a raw resource URI. On Android O and later the type's channel is created with
 * that sound and a vibration pattern. Below O, where channels do not exist, the sound or vibration
 * is set on the builder itself. The caller still builds and posts the notification.
 */
package com.taltatix.eclients.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.taltatix.eclients.R;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.NotificationTypeEnum;

public class NotificationHelper {

    public static NotificationCompat.Builder getNotificationBuilder(Context context, NotificationManager notificationManager, NotificationTypeEnum type, String title, String content) {

        String sound;
        if (type.equals(NotificationTypeEnum.DEFAUT))
            sound = type.getDefaultSound();
        else
            sound = AccountParameters.getInstance().getNotificationSound(type);

        // getIdentifier returns 0 when no raw resource has that name, which gives a URI ending in
        // /0.
        Uri defaultSoundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" +
                context.getResources().getIdentifier(sound, "raw", context.getPackageName()));

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, type.getChannel().getId())
                .setContentTitle(title)
                .setAutoCancel(true)
                .setLights(Color.RED, 3000, 3000)
                .setContentText(content);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            // Once a channel with this ID exists, creating it again does not change its sound or
            // vibration, so a later sound choice for this type does not reach an existing channel.
            NotificationChannel channel = new NotificationChannel(type.getChannel().getId(), context.getString(type.getChannel().getDescription()), NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(0xFF00FF00);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{400, 200, 400});

            channel.setSound(defaultSoundUri, attributes);

            notificationManager.createNotificationChannel(channel);
        } else {
            // The vibrate and silence choices are recognised by comparing the sound name with the
            // default sounds of those types.
            if (sound.equals(NotificationTypeEnum.VIBRATE.getDefaultSound())) {
                notificationBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
            } else if (sound.equals(NotificationTypeEnum.SILENCE.getDefaultSound())) {
                notificationBuilder.setSound(null);
            } else {
                notificationBuilder.setSound(defaultSoundUri);
            }
        }

        // From Lollipop on, the app colour and a white notification icon are used; older versions
        // fall back to the launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(ContextCompat.getColor(context, R.color.grossGreen));
            notificationBuilder.setSmallIcon(R.drawable.ic_notification_white);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        }
        return notificationBuilder;
    }
}
