/*
 * Shows the notification preferences from XML and keeps a flag that is set when any shared
 * preference changes. On pause, if the flag is set, it syncs push topics from the shared
 * preferences. The listener is registered in onCreate and removed in onDestroy, so a change made
 * while the fragment is paused still sets the flag. Nothing resets the flag, so once it is set
 * every later pause syncs again.
 */
package app.lottery

import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.norrator.base.PushTopics
import com.norrator.base.Logger.logInfo
import com.norrator.getLoto.R

class NotificationSettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    private var isPreferencesChanged: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferenceManager.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onDestroy() {
        preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroy()
    }

    override fun onPause() {
        logInfo(TAG, "onPause.isPreferencesChanged : $isPreferencesChanged")
        if(isPreferencesChanged) {
            // The sync reads the current shared preferences as a whole rather than only the keys
            // that changed.
            PushTopics.syncPushTopics(preferenceManager.sharedPreferences!!)
        }
        super.onPause()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.notification_preferences, rootKey)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        logInfo(TAG, "key : $key")
        // Any key counts, even one this screen does not show, and the key itself is only logged.
        if(!isPreferencesChanged) { isPreferencesChanged = true }
    }

    companion object {
        private const val TAG = "NotificationSettingFragment"
    }
}
