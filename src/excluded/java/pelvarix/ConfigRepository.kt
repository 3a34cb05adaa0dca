/*
 * Keeps a downloaded ad configuration JSON in shared preferences and turns it into a PostConfig
 * when asked. Callers run init once, then read config. The synchronized getter checks a stored
 * next-update time; when that time has passed, it stores the next slot and starts a background
 * download. Whatever JSON is currently stored is then parsed, and any parse failure, including an
 * empty store, yields a fixed fallback config.
 */
package pelvarix

import android.content.Context
import android.content.SharedPreferences
import java.lang.ref.WeakReference
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

internal class ConfigRepository(context: Context) {
    private val contextRef: WeakReference<Context> = WeakReference(context)
    private val preferences: SharedPreferences? = contextRef.get()
        ?.getSharedPreferences("_vpon_post_config", Context.MODE_PRIVATE)

    /**
     * Returns the first of today 08:00, today 16:00 or tomorrow 08:00 (local time) that is
     * strictly after now. At 10:30 it gives today 16:00; at 17:00 it gives tomorrow 08:00; at
     * exactly 08:00:00.000 the zero difference moves it on to 16:00.
     */
    fun computeNextUpdateTime(): Long {
        val calendar = Calendar.getInstance()
       val now = calendar.timeInMillis

        // 現在小時是否小於 8?
        calendar.set(Calendar.HOUR_OF_DAY, 8)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val time1 = calendar.timeInMillis
        if (time1 - now > 0) {
            return time1
        }

        // 現在小時是否小於 16?
        calendar.set(Calendar.HOUR_OF_DAY, 16)
        val time2 = calendar.timeInMillis
        if (time2 - now > 0) {
            return time2
        }

        // 回傳 明天 8 點
        calendar.set(Calendar.HOUR_OF_DAY, 8)
        calendar.add(Calendar.DATE, 1)
        return calendar.timeInMillis
    }

    fun fetchConfigAsync() {
        Thread(Runnable {
            fetchConfigFromServer(this, CONFIG_SERVER_URL)
        }).start()
    }

    fun saveNextUpdateMark() {
        val nextUpdateTime = computeNextUpdateTime()
        val sharedPreferences = preferences
        if (sharedPreferences != null) {
            sharedPreferences.edit()
                .putLong(NEXT_UPDATE_TIME_MARK_KEY, nextUpdateTime)
                .apply()
        }
    }

    /**
     * A zero mark means not yet loaded or just reset, so it is read from preferences. If nothing
     * is stored, the mark stays zero and the update counts as due. Returning true clears the mark,
     * so the next call rereads whatever saveNextUpdateMark stored.
     */
    fun isUpdateDue(): Boolean {
        if (nextUpdateTimeMark == 0L) {
            nextUpdateTimeMark = preferences?.getLong(NEXT_UPDATE_TIME_MARK_KEY, 0) ?: 0
        }
        val isDue: Boolean
        val currentDate = Date(System.currentTimeMillis())
        val nextUpdateDate = Date(nextUpdateTimeMark)

        // The locale only affects this log line; the due check compares raw milliseconds.
        val dateFormat: DateFormat = SimpleDateFormat("yyyy MM dd HH:mm:ss", Locale.TAIWAN)
        SdkLog.verbose(
            TAG, "currentDate:${dateFormat.format(currentDate)}, " +
                    "nextUpdateDate:${dateFormat.format(nextUpdateDate)}"
        )

        isDue = if (System.currentTimeMillis() > nextUpdateTimeMark) {
            // reset mark time
            nextUpdateTimeMark = 0
            true
        } else {
            false
        }
        return isDue
    }

    companion object {
        private const val TAG = "ConfigRepository"
        private const val NEXT_UPDATE_TIME_MARK_KEY = "_vpon_post_config_next_update_time_mark"
        private const val JSON_CONFIG_KEY = "_vpon_post_config_json"
        private const val CONFIG_SERVER_URL = "https://m.adnetwork.example/sdk/android/config.json"
        private const val AllowPercentage = "allowPercentage"
        private const val DetectionTimes = "times"
        private const val DetectionInterval = "interval"
        private const val BID = "bid"
        private const val Position = "position"
        private const val Link = "link"
        private const val White_List = "white_list"
        private const val Ad_Choices = "ad_choices"
        private const val Viewability_Detection = "viewability_detection"
        /**
         * Shared in-memory copy of the stored next-update time; 0 when unloaded.
         */
        private var nextUpdateTimeMark: Long = 0
        private var instance: ConfigRepository? = null
        private var cachedConfig: PostConfig? = null

        /**
         * The first context wins; later calls keep the existing repository.
         */
        internal fun init(context: Context) {
            if (instance == null) {
                instance = ConfigRepository(context)
                SdkLog.verbose(TAG, "init ConfigRepository")
            } else {
                SdkLog.verbose(TAG, "ConfigRepository already init")
            }
        }

        internal val config: PostConfig?
            get() {
                // Locking makes the due check, the mark save and the download start one step. A
                // second reader in the same slot then sees the new mark and starts no second
                // download.
                synchronized(this) {
                    SdkLog.verbose(TAG, "config getter triggered")
                    if (instance == null) {
                        SdkLog.verbose(TAG, "call ConfigRepository.init first")
                        return null
                    }

                    val isUpdate = instance!!.isUpdateDue()
                    // The mark is saved before downloading, so a failed download is not retried
                    // until the next slot.
                    if (isUpdate) {
                        instance!!.saveNextUpdateMark()
                        SdkLog.verbose(TAG, "try update config from server")
                        instance!!.fetchConfigAsync()
                    }

                    if (cachedConfig != null) {
                        SdkLog.verbose(TAG, "parse config exist, return old")
                        return cachedConfig
                    }

                    // This reads the same key that fetchConfigFromServer writes. A missing value
                    // becomes an empty string, which JSONObject rejects, so the fallback is
                    // returned. The download is asynchronous, so this read still sees the previous
                    // JSON.
                    val jsonConfig: String = getPreferences(instance!!)?.getString(
                        "_vpon_post_config_json",
                        ""
                    ) ?: ""
                    return parseConfig(jsonConfig)
                }
            }

        /**
         * Any JSONException, such as a white_list entry without allowPercentage, discards
         * everything parsed so far and returns the fallback. The fallback has an empty white list
         * and one ad choices entry.
         */
        fun parseConfig(jsonConfig: String): PostConfig {
            try {
                val json = JSONObject(jsonConfig)
                SdkLog.verbose(TAG, "jsonConfig : $json")
                val whiteListMap: MutableList<BidWeight> = ArrayList()
                val adChoicesList: MutableList<AdChoicesInfo> = ArrayList()

                if (json.has(White_List)) {
                    val whiteListJArray = json.getJSONArray(White_List)
                    val count = whiteListJArray.length()
                    for (i in 0 until count) {
                        val key = whiteListJArray.getJSONObject(i).getString(BID)
                        val value = whiteListJArray.getJSONObject(i).getDouble(AllowPercentage)
                        whiteListMap.add(BidWeight(key, value))
                    }
                }

                var viewabilityDetection: ViewabilityDetection?
                if (json.has(Viewability_Detection)) {
                    val detectionJson = json.getJSONObject(Viewability_Detection)
                    // The interval is read as seconds and truncated to milliseconds, so 1.25
                    // becomes 1250.
                    val interval =
                        (detectionJson.getDouble(DetectionInterval) * 1000).toLong()
                    val times = detectionJson.getInt(DetectionTimes)
                    viewabilityDetection = ViewabilityDetection(interval, times)
                } else {
                    viewabilityDetection = ViewabilityDetection(76, 13)
                }
                SdkLog.verbose(TAG, "viewabilityDetection:$viewabilityDetection")

                if (json.has(Ad_Choices)) {
                    val adChoicesJArray = json.getJSONArray(Ad_Choices)
                    val count = adChoicesJArray.length()

                    for (i in 0 until count) {
                        var bid: String? = null
                        // bid is optional and stays null when absent; position and link are
                        // required.
                        if (adChoicesJArray.getJSONObject(i).has(BID)) {
                            bid = adChoicesJArray.getJSONObject(i).getString(BID)
                        }
                        val position = adChoicesJArray.getJSONObject(i).getString(Position)
                        val link = adChoicesJArray.getJSONObject(i).getString(Link)
                        adChoicesList.add(AdChoicesInfo(bid, position, link))
                    }
                }


                SdkLog.verbose(TAG, "parse config from json success")
                return PostConfig(whiteListMap, adChoicesList, viewabilityDetection)
            } catch (e: JSONException) {
                SdkLog.verbose(TAG, "parse config from json fail", e)
                val adChoicesList: MutableList<AdChoicesInfo> = ArrayList()
                adChoicesList.add(AdChoicesInfo(null, "ur", "https://www.adnetwork.example/zh-hant/privacy-policy/"))

                val whiteListMap: MutableList<BidWeight> = ArrayList()
                return PostConfig(whiteListMap, adChoicesList)
            }
        }

        /**
         * Runs on the thread started by fetchConfigAsync. Any exception is logged and swallowed,
         * leaving the stored JSON unchanged. The response is stored without being parsed, so
         * invalid JSON only shows up later as the fallback config.
         */
        private fun fetchConfigFromServer(repo: ConfigRepository, url: String) {
            try {
                val jsonConfig =
                    AdUtils.fetch(repo.contextRef.get(), url)
                val sharedPreferences = getPreferences(repo)
                if (sharedPreferences != null) {
                    sharedPreferences.edit()
                        .putString(JSON_CONFIG_KEY, jsonConfig)
                        .apply()
                }
                // Clearing the cache makes the next read parse the newly stored JSON.
                cachedConfig = null
                SdkLog.verbose(
                    TAG, "saveConfigFromServer json:$jsonConfig"
                )
            } catch (e: Exception) {
                SdkLog.verbose(
                    TAG, "saveConfigFromServer fail, exception:$e"
                )
            }
        }

        private fun getPreferences(repo: ConfigRepository): SharedPreferences? {
            return repo.preferences
        }
    }
}
