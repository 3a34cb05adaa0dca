/*
 * Keeps the device's Firebase Cloud Messaging topic subscriptions in line with boolean
 * preferences. When the master switch is on, syncPushTopics subscribes to the overall topic and
 * then subscribes or unsubscribes each lottery topic according to its own checkbox. When the
 * switch is off, it unsubscribes from every topic in a fixed list. Any missing preference key
 * reads as true, so a fresh install is subscribed to all six topics.
 */
package com.norrator.base

import android.content.SharedPreferences
import com.google.firebase.messaging.FirebaseMessaging

class PushTopics {
    companion object PushTopicSubscriber {
        // Subscribes to or unsubscribes from each lottery push topic according to the preferences.
        fun syncPushTopics(sharedPreferences: SharedPreferences) {
            val fm = FirebaseMessaging.getInstance()

            val configurePushes = sharedPreferences.getBoolean("checkbox_preference_pushes", true)
            if (configurePushes) {
                fm.subscribeToTopic("LOTO_PUSH_OVERALL")
                applyTopicPreference(fm, sharedPreferences, "checkbox_preference_lottery649", "LOTO_PUSH_L649")
                applyTopicPreference(fm, sharedPreferences, "checkbox_preference_super_lottery", "LOTO_PUSH_SL638")
                applyTopicPreference(fm, sharedPreferences, "checkbox_preference_5_star", "LOTO_PUSH_D539")
                applyTopicPreference(fm, sharedPreferences, "checkbox_preference_4_star", "LOTO_PUSH_L4D")
                applyTopicPreference(fm, sharedPreferences, "checkbox_preference_3_star", "LOTO_PUSH_L3D")
            } else {
                // The per-lottery checkboxes are not read on this path, so their stored values
                // stay as they are and apply again once pushes are re-enabled.
                unsubscribeAllTopics(fm)
            }
        }

        private fun applyTopicPreference(
            messaging: FirebaseMessaging,
            sharedPreferences: SharedPreferences,
            preferenceName: String, topic: String) {
            if (sharedPreferences.getBoolean(preferenceName, true)) {
                messaging.subscribeToTopic(topic)
            } else {
                messaging.unsubscribeFromTopic(topic)
            }
        }

        private fun unsubscribeAllTopics(fm: FirebaseMessaging) {
            // This list has to match the topics used in syncPushTopics; a topic missing here stays
            // subscribed after pushes are turned off.
            val allTopics = listOf("LOTO_PUSH_OVERALL", "LOTO_PUSH_L649", "LOTO_PUSH_SL638", "LOTO_PUSH_D539", "LOTO_PUSH_L4D", "LOTO_PUSH_L3D")
            allTopics.forEach { topicName ->
                fm.unsubscribeFromTopic(topicName)
            }
        }
    }
}
