/*
 * Turns incoming push messages into system notifications. Only the JSON string under the
 * "lotopush" data key is read. It is parsed into a NotificationData, then shown through
 * NotificationHelper with a tap action chosen from its "con" value. Five known "con" values
 * deep-link into a navigation-graph destination; any other value opens MainActivity with the
 * message fields as extras. Any exception while parsing or building the notification goes to
 * Crashlytics, so a bad message is dropped rather than crashing the service.
 */
package com.norrator.getLoto

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.TaskStackBuilder
import com.norrator.base.NotificationHelper
import com.norrator.base.Logger.logDebug
import com.norrator.base.Logger.logInfo
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

class CustomFirebaseMessagingService : FirebaseMessagingService() {

    companion object {

        private const val TAG = "CusFirebaseMessagingService"

    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        // Obtain ContextReference
        val contextReference = WeakReference<Context>(baseContext)

        // Check if message contains a data payload
        val dataMap = remoteMessage.data
        // Other data keys are ignored; when "lotopush" is absent, "null" is logged and nothing is
        // shown.
        val dataPayload = dataMap["lotopush"]
        logDebug(TAG, dataPayload ?: "null")

        dataPayload?.let {
            try {
                val jsonObject = JSONObject(it)
                val notificationData = parseNotificationData(jsonObject)

                showNotification(contextReference, notificationData)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

    }

    @Throws(JSONException::class)
    private fun parseNotificationData(json: JSONObject): NotificationData {
        // "title", "msg" and "con" are required: getString throws JSONException when one is
        // missing, which reaches the catch in onMessageReceived.
        val title = json.getString("title")
        val message = json.getString("msg")
        val con = json.getString("con")

        // A missing "channelId" falls back to "getloto_ch_normal", one of the channel ids in
        // LotteryApplication's built-in channel list.
        val channelId = try {
            json.getString("channelId")
        } catch (e: Exception) {
            "getloto_ch_normal"
        }

        // A missing "url" becomes null; the deep-link path passes that null through, while the
        // MainActivity path leaves the extra out.
        val url = try {
            json.getString("url")
        } catch (e: Exception) {
            null
        }

        val icon = try {
            json.getString("icon")
        } catch (e: Exception) {
            ""
        }

        return NotificationData(title, message, channelId, url, icon, con)
    }

    private fun showNotification(contextReference: WeakReference<Context>, data: NotificationData) {
        // If the context has already been cleared, the message is silently dropped.
        val context = contextReference.get() ?: return

        val contentIntent = createContentIntent(context, data)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = NotificationHelper.buildNotification(
            context.applicationContext,
            data.channelId,
            data.title,
            data.message,
            contentIntent
        )
        // The fixed id 0 makes each new push replace the previous one instead of stacking.
        notificationManager.notify(0, notification)
    }

    private fun getDestinationId(con: String): Int {
        // These five cases match webConList in createContentIntent, so a message routed here
        // always gets a real destination and the 0 fallback is not reached from createWebIntent.
        return when (con) {
            "viewer" -> R.id.viewer_fragment
            "opentool" -> R.id.nav_tools
            "tonii" -> R.id.tonii_fragment
            "openinfo" -> R.id.nav_update_desc
            "list" -> R.id.list_fragment
            else -> 0 // Default to 0 if con value is not recognized
        }
    }

    private fun createContentIntent(context: Context, data: NotificationData): PendingIntent {
        // From API 31 (S) a PendingIntent must state its mutability, so FLAG_MUTABLE is added
        // there; older versions take FLAG_UPDATE_CURRENT alone.
        val pendingIntentFlag = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }

        val webConList = listOf("viewer", "list", "tonii", "opentool", "openinfo")
        // For example, con "list" deep-links to list_fragment, while an unknown value such as
        // "promo" opens MainActivity.
        return if (data.con in webConList) {
            createWebIntent(context, data, pendingIntentFlag)
        } else {
            createMainActivityIntent(context, data, pendingIntentFlag)
        }
    }

    private fun createWebIntent(context: Context, data: NotificationData, pendingIntentFlag: Int): PendingIntent {
        val destinationId = getDestinationId(data.con)
        return androidx.navigation.NavDeepLinkBuilder(context)
            .setGraph(R.navigation.nav_graph)
            .setDestination(destinationId)
            .setArguments(Bundle().apply {
                // The page address travels as the "_url" argument of the destination and may be
                // null.
                putString("_url", data.url)
            })
            .createTaskStackBuilder()
            .getPendingIntent(0, pendingIntentFlag)!!
    }

    private fun createMainActivityIntent(context: Context, data: NotificationData, pendingIntentFlag: Int): PendingIntent {
        val intent = Intent(context, MainActivity::class.java).apply {
            putExtra("title", data.title)
            putExtra("message", data.message)
            putExtra("con", data.con)
            data.url?.let { putExtra("url", it) }
            putExtra("icon", data.icon)
            // The "flag_push" extra lets MainActivity tell a launch from a notification apart from
            // a normal launch.
            putExtra("flag_push", true)
        }

        // Every PendingIntent here uses request code 0 with FLAG_UPDATE_CURRENT, so a newer
        // notification's extras overwrite those held by an older matching intent.
        return TaskStackBuilder.create(context).run {
            addParentStack(MainActivity::class.java)
            addNextIntent(intent)
            getPendingIntent(0, pendingIntentFlag)!!
        }
    }

    override fun onNewToken(newToken: String) {
        super.onNewToken(newToken)
        // Only the refresh event is logged; the token itself is neither logged nor stored.
        logInfo(TAG, "Refreshed token")
    }

    // 資料類別用於儲存解析後的通知資料
    private data class NotificationData(
        val title: String,
        val message: String,
        val channelId: String,
        val url: String?,
        val icon: String,
        val con: String
    )
}
