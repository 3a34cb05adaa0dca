/*
 * Sets up the app process at start: it initializes two ad SDKs with muted volume, loads Firebase
 * Remote Config, picks push topics, and records the advertising id. Remote Config work is
 * asynchronous: fetchFirebaseConfig applies the settings, then activateFetchedConfig fetches, and
 * applyConfigParams copies the values into fields, the interstitial interval, shared preferences,
 * an app-index entry and the notification channels. Until that completes, the fields keep their
 * built-in defaults, so shouldShowRatingPrompt may run on defaults early in the process. The
 * advertising id is read on an IO coroutine, and either the id or a generated device id is stored
 * in the "lotodata" preferences.
 */
package com.norrator.getLoto

import android.content.Context
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.norrator.base.AppUtils
import com.norrator.base.FullScreenAdManager
import com.norrator.base.FullScreenAdManager.AdType
import com.norrator.base.NotificationHelper
import com.norrator.base.PushTopics
import com.norrator.base.Logger.logDebug
import com.norrator.base.Logger.logError
import com.norrator.base.Logger.logErrorWithThrowable
import com.norrator.base.Logger.logInfo
import com.norrator.base.Logger.logWarning
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.evrerio.ads.VponMobileAds
import app.BaseApplication
import appindex.AppIndexClient
import indexbuilder.ActionBuilder
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class LotteryApplication : BaseApplication() {

    companion object {
        private const val TAG = "LotteryApplication"
    }

    override fun onCreate() {
        super.onCreate()

        // Obtain WeakReference to Context
        val contextReference = WeakReference<Context>(baseContext)

        // Initialize the AdMob Client SDK.
        MobileAds.initialize(contextReference.get()!!)
        // Set the global app volume.
        MobileAds.setAppVolume(0.0F)

        // initial vpon SDK
        VponMobileAds.initialize(contextReference.get())

        // This returns at once; config values arrive later through task listeners, after onCreate
        // has finished.
        fetchFirebaseConfig()

        updateInstallationTopics()

        fetchAdvertisingId()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    /**
     * The value is in seconds; the default 7200 equals 2 hours once applyConfigParams divides by
     * 3600.
     */
    private var updateAdDuration: Long = 2L * 60L * 60L

    /**
     * The built-in list is a JSON object whose "channel" array holds id, name and importance
     * entries; applyConfigParams replaces it with the remote string before registering channels.
     */
    private var notificationChannelsJson =
        """{"channel":[{"id":"getloto_ch_important","name":"重要樂透資訊通知","importance":4},{"id":"getloto_ch_normal","name":"一般樂透資訊通知","importance":3},{"id":"getloto_ch_others","name":"其它資訊通知","importance":2}]}"""

    /**
     * fetch firebase remoteconfig
     */
    private fun fetchFirebaseConfig() {

        logInfo(TAG, "fetchFirebaseConfig invoked!!")

        val remoteConfig = FirebaseRemoteConfig.getInstance()

        // With a 3600-second minimum interval, fetches less than an hour apart are answered from
        // the cached values.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .build()

        // Both listeners hang off the same settings task: success starts the fetch, while
        // completion loads XML defaults, and nothing makes one wait for the other.
        remoteConfig.setConfigSettingsAsync(configSettings).addOnSuccessListener {
            logDebug(TAG, "setConfigSettingsAsync successfully....")

            activateFetchedConfig(remoteConfig)

        }.addOnCompleteListener {

            logDebug(TAG, "setConfigSettingsAsync completely....")

            // set firebase remote config defaults
            remoteConfig.setDefaultsAsync(R.xml.firebase_settings)
        }
    }

    /**
     * A single index entry with a fixed URL is updated each time config is applied; failures are
     * only logged.
     */
    private fun addAppIndexNote(aTitle: String, aMessage: String) {
        val noteIndexAction = ActionBuilder.newBuilder()
            .setName(aTitle)
            .setDescription(aMessage)
            .setUrl("getLoto://app-host.example/loto/main")
            .build()

        AppIndexClient.getInstance(applicationContext).update(noteIndexAction)
            .addOnSuccessListener {
                logInfo(TAG, "App Indexing API: Successfully added note to index")
            }
            .addOnFailureListener { e ->
                logError(
                    TAG,
                    "App Indexing API: Failed to add note to index. " + e.message
                )
            }
    }

    /**
     * fetch and activate remote config
     */
    private fun activateFetchedConfig(remoteConfig: FirebaseRemoteConfig) {
        // The task result is true only when newly fetched values were activated; on a failed fetch
        // the current values are still applied, with false passed for logging.
        remoteConfig.fetchAndActivate().addOnCompleteListener { fetchJob ->
            if (fetchJob.isSuccessful) {
                val configUpdated = fetchJob.result
                applyConfigParams(remoteConfig, configUpdated)
            } else {
                logWarning(TAG, "Fetch failed")
                // The defaults, or the values activated before, still apply.
                applyConfigParams(remoteConfig, false)
            }
        }
    }

    /**
     * The defaults are an enabled prompt and a 30-day gap: 30 × 24 × 60 × 60 × 1000 =
     * 2,592,000,000 ms.
     */
    private var ratingEnabled: Boolean = true
    private var ratingInterval: Long = 30L * 24L * 60L * 60L * 1000L

    /**
     * Runs on every completed fetch, whether it succeeded or not, so each step must tolerate being
     * repeated with unchanged values.
     */
    private fun applyConfigParams(remoteConfig: FirebaseRemoteConfig, aUpdated: Boolean) {

        logInfo(TAG, "Config params updated: $aUpdated")

        // AppIndexing
        val indexAction = remoteConfig.getString("appindex_loto_title")
        val indexDescription = remoteConfig.getString("appindex_loto_message")
        addAppIndexNote(indexAction, indexDescription)

        // AdUpdateDuration
        updateAdDuration = remoteConfig.getLong("update_ad_duration")
        // Integer division truncates: 7200 gives 2 hours, 5400 gives 1, and anything under 3600
        // gives 0.
        FullScreenAdManager.getInstance(AdType.INTERSTITIAL)
            .setIntervalHours((updateAdDuration / 3600).toInt())

        // channel list for notifications
        notificationChannelsJson = remoteConfig.getString("getloto_notification_channels")
        logDebug(TAG, "notifications-remote : $notificationChannelsJson")

        ratingEnabled = remoteConfig.getBoolean("getloto_rating_enabled")
        logDebug(TAG, "ratingEnabled: $ratingEnabled")

        ratingInterval = remoteConfig.getLong("rating_interval")
        logDebug(TAG, "ratingInterval: $ratingInterval")

        // The remote long is stored as an Int under "rating_count", overwriting any earlier value
        // on each apply.
        val rateUsedTimes = remoteConfig.getLong("rating_used_times")
        PreferenceManager.getDefaultSharedPreferences(applicationContext).edit {
            putInt("rating_count", rateUsedTimes.toInt())
        }

        // create notification channels
        createNotificationChannels(notificationChannelsJson)

    }

    /**
     * Updates the installation topics based on the installation status of specific packages.
     * Subscribes to the appropriate Firebase Cloud Messaging topics based on whether
     * the "getWeather" or "getInvoice" applications are installed on the device.
     */
    private fun updateInstallationTopics() {

        // Obtain ContextReference
        val contextReference = WeakReference<Context>(baseContext)

        // Any exception from the package checks, topic calls or the non-null assertion is logged,
        // so onCreate still continues.
        try {

            // If getWeather App Installed
            if (AppUtils.isPackageInstalled(contextReference.get(), "com.norrator.getweatherAPP")) { // 安裝了
                // For each package the device subscribes to one topic and unsubscribes from its
                // opposite, leaving it in exactly one of the pair; the returned tasks are not
                // awaited.
                FirebaseMessaging.getInstance()
                    .subscribeToTopic("LOTO_GETWEATHER_INSTALLED")

                FirebaseMessaging.getInstance()
                    .unsubscribeFromTopic("LOTO_GETWEATHER_NOT_INSTALL")
            } else {  // 沒有安裝
                FirebaseMessaging.getInstance()
                    .subscribeToTopic("LOTO_GETWEATHER_NOT_INSTALL")

                FirebaseMessaging.getInstance()
                    .unsubscribeFromTopic("LOTO_GETWEATHER_INSTALLED")
            }

            // If getInvoice App Installed
            if (AppUtils.isPackageInstalled(contextReference.get(), "com.norrator.tonii")) { // 安裝了
                FirebaseMessaging.getInstance()
                    .subscribeToTopic("LOTO_GETINVOICE_INSTALLED")

                FirebaseMessaging.getInstance()
                    .unsubscribeFromTopic("LOTO_GETINVOICE_NOT_INSTALL")
            } else {  // 沒有安裝
                FirebaseMessaging.getInstance()
                    .subscribeToTopic("LOTO_GETINVOICE_NOT_INSTALL")

                FirebaseMessaging.getInstance()
                    .unsubscribeFromTopic("LOTO_GETINVOICE_INSTALLED")
            }

            // sync sharedpreferences <--> firebase topic
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(contextReference.get()!!)
            // This runs after the installed-app topics have been issued and relies on the default
            // preferences being readable.
            PushTopics.syncPushTopics(sharedPreferences)

        } catch (ex: Exception) {
            logErrorWithThrowable(TAG, ex.message, ex)
        }
    }

    private fun createNotificationChannels(notificationsJson: String) {

        logDebug(TAG, "notifications-current : $notificationsJson")

        try {
            // The JSON must be an object with a "channel" array; on a JSONException, no channels
            // are registered in this call.
            val jsonObject = JSONObject(notificationsJson)
            val channelsArray = jsonObject.getJSONArray("channel")
            NotificationHelper.registerNotificationChannels(baseContext, channelsArray)
        } catch (e: JSONException) {
            logErrorWithThrowable(TAG, "Failed to parse notifications JSON", e)
        }
    }

    /**
     * With the prompt enabled and a 30-day interval, a last review 10 days ago returns false and
     * one 40 days ago returns true; when disabled, it always returns false.
     */
    fun shouldShowRatingPrompt(): Boolean {

        val contextReference = WeakReference<Context>(baseContext)

        if (ratingEnabled) {
            val lastReviewTime = AppUtils.getLastReviewTime(contextReference.get())
            if (System.currentTimeMillis() - lastReviewTime < ratingInterval) {
                return false
            }
        }
        return ratingEnabled
    }

    // 在AdMob廣告識別碼(adid)）和DID（裝置識別碼）
    private fun fetchAdvertisingId() {

        logInfo(TAG, "getAdid invoked!!")

        // getAdvertisingIdInfo blocks, so it runs on the IO dispatcher in a scope not tied to any
        // component lifecycle.
        CoroutineScope(Dispatchers.IO).launch {

            // 定義用於儲存廣告識別碼(adid)的變數
            val adInfo = try {
                AdvertisingIdClient.getAdvertisingIdInfo(baseContext).also {
                    logInfo(TAG, "adid : ${it.id}")
                }

            } catch (ex: Exception) {
                // When the lookup fails, adInfo becomes null and nothing is written to
                // preferences.
                FirebaseCrashlytics.getInstance().recordException(ex)
                null
            }

            adInfo?.let { info ->
                // 取得sharedpreferences
                val sharedPreferences = getSharedPreferences("lotodata", Context.MODE_PRIVATE)

                // 讀取上次儲存的廣告識別碼adid
                val lastAdid = sharedPreferences.getString("_adid", "")
                logInfo(TAG, "lastAdid : $lastAdid")

                // 讀取DID（裝置識別碼）
                var gdid = sharedPreferences.getString("_gdid", "")
                logInfo(TAG, "gdid : $gdid")

                // 儲存最新時間
                sharedPreferences.edit {
                    // The timestamp is written whenever id info was obtained, even if the id
                    // inside it turns out to be null.
                    putFloat("_period_adid", System.currentTimeMillis().toFloat())
                }

                // A null id stops here, so neither "_adid" nor "_gdid" changes.
                info.id?.let { aAdid ->

                    // 若adid值為"00..."的時候，DID自動產生一組，否則就以adid為主
                    if (aAdid == "00000000-0000-0000-0000-000000000000" || aAdid.startsWith("00000000")) {

                        // 有did就不要在產生了
                        if (gdid!!.isNotEmpty()) {
                            // In the branch for ids starting with eight zeros, an existing
                            // generated id is kept and no new one is made.
                            return@let
                        }

                        // 若都沒有did，就產生一組具有識別性的DID
                        // format：[vendorDID-vendorand- + 當下日期 + - + 亂數8碼]
                        val sdf = SimpleDateFormat("yyyyMMdd", Locale.TAIWAN)
                        // nextInt(90000000) returns 0..89999999; adding 10000000 gives
                        // 10000000..99999999, so the suffix always has eight digits after the
                        // yyyyMMdd date.
                        gdid = "vendorDID-vendorand-${sdf.format(Calendar.getInstance().time)}-${
                            Random().nextInt(90000000) + 10000000
                        }"

                        logInfo(TAG, "generate a new gdid : $gdid")

                        sharedPreferences.edit {
                            putString("_gdid", gdid)
                        }

                    } else if (lastAdid != aAdid) {
                        // Any other id is written only when it differs from the stored "_adid",
                        // which avoids a redundant write on every start.
                        sharedPreferences.edit {
                            putString("_adid", aAdid)
                        }
                    }
                }
            }
        }
    }


}
