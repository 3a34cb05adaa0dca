/*
 * Serves three ad web resources (a native video HTML template, an open measurement script and an
 * MRAID script), each cached in private SharedPreferences with the time of its last successful
 * download. Each getter first asks a needs…Update check whether that time is 24 hours old or more.
 * If it is, the getter starts a background runnable to download and store a fresh copy, then
 * returns the cached copy or a fallback. A refresh therefore reaches callers only on a later call.
 */
package pelvarix

import android.content.Context
import android.content.SharedPreferences
import java.io.IOException
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ResourcesHelper(context: Context) {
    /**
     * Held weakly so the helper does not keep the Context alive; once it is collected the
     * preference lookups yield null, which the update checks treat as stale.
     */
    private val contextRef: WeakReference<Context> = WeakReference<Context>(context)

    fun getNativeVideoHtmlResource(): String? {
        VponLog.verbose("ResourcesHelper", "getNativeVideoHtmlResource invoked!!")

        val sharedPreferences: SharedPreferences? = contextRef.get()?.getSharedPreferences("_vpon_0pen_measurement", Context.MODE_PRIVATE)

        // The download runs on its own thread, so this call does not wait for it; the value
        // returned below is the one stored earlier, or the bundled asset.
        if(needsNativeVideoHtmlUpdate(sharedPreferences)) {
            val runnable = UpdateNativeVideoHtmlRunnable(sharedPreferences, "https://m.adsdk.example/tpl/nativead-video-tpl-v2.html")
            Thread(runnable).start()
        } else {
            VponLog.warn("ResourcesHelper", "getNativeVideoHtmlResource.doesn't need update this time")
        }

        val lastTimeMark = sharedPreferences?.getLong("_vpon_native_video_html_last_check_time", 0L) ?: 0L
        VponLog.verbose("ResourcesHelper", "getNativeVideoHtmlResource.lastTimeMark : $lastTimeMark")

        var htmlResource = sharedPreferences?.getString("_vpon_native_video_html", "") ?: ""
        VponLog.verbose("ResourcesHelper", "getNativeVideoHtmlResource.htmlResource : $htmlResource")

        // Both a nonzero timestamp and nonempty text are required; the runnables write the two
        // together, so either one missing means nothing was ever stored.
        htmlResource = if (0L != lastTimeMark && htmlResource.isNotEmpty()) {
            VponLog.verbose("ResourcesHelper", "------> getNativeVideoHtmlResource from sharedPreference")
            htmlResource
        } else {
            AdUtils.readAsset(contextRef.get(), "vpon_native_video.html")
        }

        return htmlResource
    }

    fun getOpenMeasurementServiceResource(): String? {
        VponLog.verbose("ResourcesHelper", "getOpenMeasurementServiceResource invoked!!")
        // Shares this preferences file with the native video template but uses other keys, so the
        // two refreshes are timed separately.
        val sharedPreferences: SharedPreferences? = contextRef.get()?.getSharedPreferences("_vpon_0pen_measurement", Context.MODE_PRIVATE)

        if (needsJsUpdate(sharedPreferences)) {
            val runnable = UpdateServiceJsRunnable(sharedPreferences, "https://m.adnetwork.example/om/omsdk-latest.js")
            Thread(runnable).start()
        } else {
            VponLog.warn("ResourcesHelper", "getOpenMeasurementServiceResource.doesn't need update this time")
        }

        val lastTimeMark = sharedPreferences?.getLong("_vpon_JS_last_check_time", 0L) ?: 0L
        VponLog.verbose("ResourcesHelper", "getOpenMeasurementServiceResource.lastTimeMark : $lastTimeMark")

        var serviceJs = sharedPreferences?.getString("_vpon_Js", "") ?: ""
        VponLog.verbose("ResourcesHelper", "getOpenMeasurementServiceResource.serviceJs : $serviceJs")

        serviceJs = if (0L != lastTimeMark && serviceJs.isNotEmpty()) {
            VponLog.verbose("ResourcesHelper", "------> getOpenMeasurementServiceResource from sharedPreference")
            serviceJs
        } else {
            AdUtils.readAsset(contextRef.get(), "vpon_omsdk-v1.js")
        }

        return serviceJs
    }

    fun getMraidJsResource(): String? {
        VponLog.verbose("ResourcesHelper", "getMraidJsResource invoked!!")

        // A separate file from the open measurement script, so the same key names here do not mix
        // the two cached scripts.
        val sharedPreferences = contextRef.get()?.getSharedPreferences("_vp0n_mraid", Context.MODE_PRIVATE)

        var serviceJs: String?

        if (needsJsUpdate(sharedPreferences)) {
            // The day stamp makes each day's background request use a distinct URL.
            val datePattern = "yyyyMMdd"
            val formatter = SimpleDateFormat(datePattern, Locale.TAIWAN)
            val date = Calendar.getInstance().getTime()
            val today = formatter.format(date)
            val runnable =
                UpdateServiceJsRunnable(sharedPreferences, "https://m.adsdk.example/sdk/a-mraid3.js?$today")
            Thread(runnable).start()

            // When stale, this call also fetches the script itself on the calling thread and
            // returns that result without looking at the cache, so it blocks for the download
            // while the background copy is stored for later calls.
            return AdUtils.fetchResource(
                contextRef.get(),
                "https://m.adsdk.example/sdk/a-mraid3.js"
            )
        } else {
            VponLog.warn("ResourcesHelper", "getMraidJsResource.doesn't need update this time")
        }

        val lastTimeMark = sharedPreferences?.getLong("_vpon_JS_last_check_time", 0L) ?: 0L
        VponLog.verbose("ResourcesHelper", "getMraidJsResource.lastTimeMark : $lastTimeMark")

        var sp = sharedPreferences?.getString("_vpon_Js", "") ?: ""
        VponLog.verbose("ResourcesHelper", "getMraidJsResource.serviceJs : $sp")

        // With nothing cached, the script is fetched on the calling thread instead of read from a
        // bundled asset.
        serviceJs = if (0L != lastTimeMark && sp.isNotEmpty()) {
            VponLog.verbose("ResourcesHelper", "------> getMraidJsResource from sharedPreference")
            sp
        } else {
            AdUtils.fetchResource(contextRef.get(), "https://m.adsdk.example/sdk/a-mraid3.js")
        }

        return serviceJs
    }

    fun needsNativeVideoHtmlUpdate(preferences: SharedPreferences?): Boolean {
        if (preferences == null)
            return true

        val lastTimeMark = preferences.getLong("_vpon_native_video_html_last_check_time", 0L)
        VponLog.verbose("ResourcesHelper", "native-video-html-lastTimeMark : $lastTimeMark")
        // 24 × 3600 × 1000 = 86,400,000 ms; a check 25 hours ago gives 90,000,000, not below it,
        // so true; a timestamp ahead of the clock gives a negative difference and false.
        val needUpdate = if ((System.currentTimeMillis() - lastTimeMark) < (24L * 3600L * 1000L)) false else true
        return needUpdate
    }

    /**
     * Same rule on the script key, which exists in both script files; the file passed in decides
     * which cache is judged.
     */
    fun needsJsUpdate(preferences: SharedPreferences?): Boolean {
        if (preferences == null)
            return true

        val lastTimeMark = preferences.getLong("_vpon_JS_last_check_time", 0L)
        VponLog.verbose("ResourcesHelper", "js-lastTimeMark : $lastTimeMark")
        val needUpdate = when {
            (System.currentTimeMillis() - lastTimeMark) < (24L * 3600L * 1000L) -> false
            else -> true
        }
        return needUpdate
    }

    inner class UpdateNativeVideoHtmlRunnable internal constructor(
        private val preferences: SharedPreferences?,
        private val htmUrl: String
    ) : Runnable {
        private val logTag: String = "UpdateNativeVideoHtmlRunnable"

        override fun run() {
            try {
                val htmlContent = AdUtils.fetchResource(contextRef.get(), htmUrl)
                VponLog.verbose(logTag, "bodyResponse.body.string : $htmlContent")

                // A null or empty body stores nothing and leaves the timestamp unchanged, so the
                // next getter call still sees the resource as stale and retries.
                if (htmlContent.isNullOrEmpty())
                    return

                // Timestamp and text go into one edit so they are committed together; apply writes
                // to disk asynchronously, and with null preferences nothing is stored.
                preferences?.edit()
                    ?.putLong(
                        "_vpon_native_video_html_last_check_time",
                        System.currentTimeMillis()
                    )?.putString("_vpon_native_video_html", htmlContent)?.apply()

                VponLog.verbose(logTag, "------> htmlContent updated!!")

            } catch (e:IOException) { }
        }
    }

    /**
     * Same pattern for scripts; the preferences passed in decide whether it refreshes the open
     * measurement or the MRAID cache, and an IOException ends the run without storing.
     */
    inner class UpdateServiceJsRunnable internal constructor(
        private val preferences: SharedPreferences?,
        private val jsUrl: String
    ) : Runnable {
        private val logTag: String = "UpdateServiceJsRunnable"

        override fun run() {
            try {
                val serviceJs = AdUtils.fetchResource(contextRef.get(), jsUrl)
                VponLog.verbose(logTag, "bodyResponse.body.string : $serviceJs")

                if(serviceJs.isNullOrEmpty())
                    return

                preferences?.edit()
                    ?.putLong("_vpon_JS_last_check_time", System.currentTimeMillis())
                    ?.putString("_vpon_Js", serviceJs)
                    ?.apply()

                VponLog.verbose(logTag, "------> serviceJs updated!!")
            } catch (e:IOException) { }
        }

    }
}
