package com.norrator.base;

import android.app.NotificationChannel;

/**
 * Factory class for creating notification channels.
 */
public final class NotificationChannelFactory {

    /**
     * Creates a new NotificationChannel.
     *
     * @param id         The channel's unique ID.
     * @param name       The user visible name of the channel.
     * @param importance The importance level for this channel.
     * @return A new instance of NotificationChannel.
     */
    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        // Arguments pass to the constructor unchanged; the channel is not registered until the
        // caller hands it to NotificationManager.
        return new NotificationChannel(id, name, importance);
    }
}
