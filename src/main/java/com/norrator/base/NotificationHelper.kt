/*
 * Builds high-priority, auto-cancelling notifications and registers notification channels
 * described by a JSON array. registerNotificationChannels reads an id, name and importance from
 * each entry and creates only the channels the system does not already have. buildNotification
 * takes a channel id that is expected to be one of those ids. Lights, priority and visibility are
 * set both on the builder and on each channel.
 */
package com.norrator.base

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import org.json.JSONArray
import org.json.JSONException
import com.norrator.base.Logger.logErrorWithThrowable
import com.norrator.base.Logger.logInfo

object NotificationHelper {

    /**
     * channelId must not be null, or the !! below throws NullPointerException; a null intent
     * leaves the notification with no content intent.
     */
    fun buildNotification(context: Context, channelId: String?, title: String?, text: String?, intent: PendingIntent?): Notification {

        val builder = NotificationCompat.Builder(context.applicationContext, channelId!!)
        // small notification icon resource
        builder.setSmallIcon(R.mipmap.ic_notify)
            .setContentTitle(title)
            .setContentText(text)
            .setLights(Color.GREEN, 5000, 5000)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)
            .also { builder -> intent?.let { builder.setContentIntent(it) } }
        // The large icon is decoded and attached only on API 31 (S) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.ic_launcher_notification))
        }
        return builder.build()
    }

    fun registerNotificationChannels(context: Context, notifications: JSONArray) {
        // Create the NotificationChannels, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        logInfo("NotificationHelper", "registerNotificationChannels invoked!!")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Each entry is expected as {"id": string, "name": string, "importance": int}.
            for (index in 0 until notifications.length()) {
                try {
                    val jsonObject = notifications.getJSONObject(index)
                    val channelId = jsonObject.getString("id")
                    val channelName = jsonObject.getString("name")
                    val importance = jsonObject.getInt("importance")
                    logInfo("NotificationHelper", ">>>$channelId/$channelName/$importance<<<")
                    // Channels that already exist are left untouched, so a changed name or
                    // importance in the JSON is not applied here.
                    if (nm.getNotificationChannel(channelId) == null) {
                        val mChannel = NotificationChannel(channelId, channelName, importance)
                        mChannel.enableLights(true)
                        mChannel.lightColor = Color.BLUE
                        mChannel.enableVibration(true)
                        mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                        // 0 ms delay, 250 ms vibrate, 100 ms pause, 250 ms vibrate.
                        mChannel.vibrationPattern = longArrayOf(0, 250, 100, 250)
                        nm.createNotificationChannel(mChannel)
                    } else {
                        logInfo("NotificationHelper", "channel($channelId) had been created!!")
                    }
                } catch (e: JSONException) {
                    // A malformed entry, such as a missing key or a non-integer importance, is
                    // logged and skipped while the loop goes on with the rest.
                    logErrorWithThrowable("NotificationHelper", e.message, e)
                }
            }
        }
    }
}
