/*
 * Shows the notification settings screen by placing a new NotificationSettingsFragment into the
 * content_fragment container of setting_activity each time the activity is created.
 */
package com.norrator.getLoto

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.lottery.NotificationSettingsFragment

class NotificationSettingActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.setting_activity)
        val notificationSettingsFragment = NotificationSettingsFragment()
        supportFragmentManager.beginTransaction().replace(R.id.content_fragment, notificationSettingsFragment).commit()
    }
}
