/*
 * Sends Firebase Analytics events. The instance methods turn a function click or a chosen game
 * into parameters and log them through the context given to the constructor. The companion helpers
 * take any map or bundle together with a nullable context.
 */
package com.norrator.base

import android.content.Context
import android.os.Bundle
import com.norrator.room.LotteryData
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Firebase Analytics tracking for user behavior monitoring.
 *
 * Tracks custom events and user interactions.
 */
class AnalyticsTracker(private val context: Context) {

    /**
     * The eventType argument becomes a parameter key holding con, next to the URL key. The logged
     * event name is always FUNCTION_CLICK.
     */
    fun logFunctionClick(eventType: String, con: String, url: String) {
        val mMap = HashMap<String, String>().apply {
            put(eventType, con)
            put("URL", url)
        }
        logMapEvent("FUNCTION_CLICK", mMap, context)
    }

    fun logGameSelected(lotteryData: LotteryData) {
        val mURL = lotteryData.url

        val bundle = Bundle()
        // Firebase predefined parameter for content type
        val mContentType =
            when {
                mURL.contains("http://xl649") -> "LOTO_CLICK_L649"
                mURL.contains("http://xsl638") -> "LOTO_CLICK_SL638"
                mURL.contains("http://xd539") -> "LOTO_CLICK_D539"
                mURL.contains("http://xl4d/") -> "LOTO_CLICK_L4D"
                mURL.contains("http://xl3d/") -> "LOTO_CLICK_L3D"
                else -> "LOTO_CLICK_L649"
            }
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, mContentType)
        FirebaseAnalytics.getInstance(context).logEvent("SELECT_GAME", bundle)
    }

    companion object {
        fun logMapEvent(eventType: String, map: Map<String, String?>, context: Context?) {
            val bundle = Bundle()
            map.keys.forEach { key ->
                bundle.putString(key, map[key])
            }
            // A null context throws NullPointerException here, before any event is logged.
            FirebaseAnalytics.getInstance(context!!).logEvent(eventType, bundle)
        }

        fun logBundleEvent(eventType: String, event: Bundle, context: Context?) {
            Logger.logInfo("FirebaseAnalyticsUtility", "reportFirebaseEvents.event : $eventType")
            FirebaseAnalytics.getInstance(context!!).logEvent(eventType, event)
        }
    }
}
