/*
 * Lets the user switch push notifications on or off for each lottery and mirrors those choices
 * onto Firebase Cloud Messaging topic subscriptions. The activity shows the checkboxes from the
 * pref_push resource and listens to their shared preferences while it is visible, but a change
 * only raises a dirty flag. When the screen pauses with the flag set, the eight checkbox values
 * are read and each matching topic is subscribed or unsubscribed. Topic traffic therefore happens
 * once per visit, not on every tap. The listener is registered in onCreate and onResume and
 * removed in onPause.
 */
package com.norrator.getLoto;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.norrator.base.DebugLog;
import com.google.firebase.messaging.FirebaseMessaging;

public class PushSettingActivity extends PreferenceActivity
                                implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Dirty flag shared by the listener and onPause: true means some preference key changed since
     * the last sync, so onPause must push the current values to the topics.
     */
    private boolean preferencesChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys read in onPause must match the keys declared in this resource, or getBoolean
        // silently falls back to its default.
        addPreferencesFromResource(R.xml.pref_push);

        PreferenceScreen preferenceScreen = getPreferenceScreen();
        SharedPreferences sharedPreferences = preferenceScreen.getSharedPreferences();
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        DebugLog.log("PushSettingActivity", "isPreferencesChanged : " + preferencesChanged);
    }

    // onPause unregisters the listener, so each return to the screen registers it again.
    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        SharedPreferences sharedPreferences = preferenceScreen.getSharedPreferences();
        if (preferencesChanged) {

            // Every key defaults to true, so a checkbox the user never touched counts as enabled
            // and its topic gets subscribed.
            Boolean overallPush = sharedPreferences.getBoolean("checkbox_preference_pushes", true);
            Boolean notify649 = sharedPreferences.getBoolean("checkbox_preference_lottery649", true);
            Boolean notify740 = sharedPreferences.getBoolean("checkbox_preference_lotto740", true);
            Boolean notify1224 = sharedPreferences.getBoolean("checkbox_preference_lotto1224", true);
            Boolean notifySL638 = sharedPreferences.getBoolean("checkbox_preference_super_lottery", true);
            Boolean notifyD539 = sharedPreferences.getBoolean("checkbox_preference_5_star", true);
            Boolean notifyL4D = sharedPreferences.getBoolean("checkbox_preference_4_star", true);
            Boolean notifyL3D = sharedPreferences.getBoolean("checkbox_preference_3_star", true);
            // Cleared before the topic calls, so the next pause does no topic work unless
            // something changes again.
            preferencesChanged = false;
            // With the master switch on, OVERALL is subscribed and each lottery topic follows its
            // own checkbox; for example, 649 off and the rest on unsubscribes L649 and subscribes
            // OVERALL plus the six other lottery topics.
            if (overallPush) {
                FirebaseMessaging.getInstance().subscribeToTopic("LOTO_PUSH_OVERALL");
                if (notify649) {
                    FirebaseMessaging.getInstance().subscribeToTopic("LOTO_PUSH_L649");
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("LOTO_PUSH_L649");
                }
                if (notify740) {
                    FirebaseMessaging.getInstance().subscribeToTopic("LOTO_PUSH_L740");
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("LOTO_PUSH_L740");
                }
                if (notify1224) {
                    FirebaseMessaging.getInstance().subscribeToTopic("LOTO_PUSH_L1224");
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("LOTO_PUSH_L1224");
                }
                if (notifySL638) {
                    FirebaseMessaging.getInstance().subscribeToTopic("LOTO_PUSH_SL638");
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("LOTO_PUSH_SL638");
                }
                if (notifyD539) {
                    FirebaseMessaging.getInstance().subscribeToTopic("LOTO_PUSH_D539");
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("LOTO_PUSH_D539");
                }
                if (notifyL4D) {
                    FirebaseMessaging.getInstance().subscribeToTopic("LOTO_PUSH_L4D");
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("LOTO_PUSH_L4D");
                }
                if (notifyL3D) {
                    FirebaseMessaging.getInstance().subscribeToTopic("LOTO_PUSH_L3D");
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("LOTO_PUSH_L3D");
                }
            } else {
                // The master switch off drops all eight topics whatever the per-lottery values
                // say; those values stay stored, so turning the switch back on restores the
                // earlier per-lottery choices at the next pause.
                FirebaseMessaging.getInstance().unsubscribeFromTopic("LOTO_PUSH_OVERALL");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("LOTO_PUSH_L649");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("LOTO_PUSH_L740");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("LOTO_PUSH_L1224");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("LOTO_PUSH_SL638");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("LOTO_PUSH_D539");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("LOTO_PUSH_L4D");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("LOTO_PUSH_L3D");
            }
        }
        // Removed on every pause, flag set or not, so preference edits made while this screen is
        // not shown never set the flag; onResume adds the listener back.
        preferenceScreen.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        DebugLog.log("PushSettingActivity", "key : " + key);
        // Any key sets the flag, including keys onPause never reads; the key itself only goes to
        // the log.
        if (!preferencesChanged) {
            preferencesChanged = true;
        }
    }
}
