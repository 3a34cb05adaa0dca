/*
 * Reads and refreshes the Google advertising id, the limit-ad-tracking flag, the app set id and
 * its scope. Each value is cached in a private SharedPreferences file together with the time of
 * its last successful fetch. Getters serve a cached value while it is under a day old. Otherwise
 * getAdId blocks on a worker thread that calls AdvertisingIdClient, while getSimCountry starts an
 * AppSet lookup without waiting and returns null. Both workers reach the context through a weak
 * reference and use the prefs of the enclosing instance. getNetworkType separately creates and
 * stores a random id once.
 */
package pelvarix

import android.content.Context
import android.os.Looper
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.appset.AppSet
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * Obtains the Google advertising id, the app set id and its scope, and caches
 * them in SharedPreferences.
 */
class AdIdRepository(adIdContext: Context?) : PrefsContextBase() {

    /**
     * The context is held weakly, so once it is collected the ad id updater skips its work and the
     * app set listener is never registered; a null context leaves prefs null and every cached read
     * falls back to its default.
     */
    init {
        setContextRef(WeakReference(adIdContext))
        setPrefs(adIdContext?.getSharedPreferences("_vpon_advertisingId", Context.MODE_PRIVATE))
    }

    override fun isWifiEnabled(): Boolean {
        var isWifiEnabled: Boolean = true
        if (getPrefs() != null) {
            // A missing key reads as 0, so with prefs present a never-fetched ad id is treated as
            // stale; a check one hour ago gives a diff of 3,600,000, below 86,400,000, so the
            // result is false and the cache is used.
            val lastCheck = getPrefs()!!.getLong("_vpon_last_check_time", 0)
            VponLog.verbose(TAG, "getAdidThread.lastTimeMark : $lastCheck")
            val lastDiff = System.currentTimeMillis() - lastCheck
            // one day
            if (lastDiff < 86400000L) {
                isWifiEnabled = false
            }
        }
        return isWifiEnabled
    }

    override fun getSessionId(): String? {
        val scope = getAppScopeFromPrefs()
        VponLog.verbose(TAG, "app scope : ${scope?: "null"}")
        return scope
    }

    override fun isDebugMode(): Boolean {
        var isDebug = true
        if (getPrefs() != null) {
            // Same one-day window, but timed from the last successful app set id fetch, which
            // AppScopeUpdater writes.
            val lastCheck = getPrefs()!!.getLong("_vpon_app_set_id_last_check_time", 0)

            VponLog.verbose(TAG, "getAdidThread.lastTimeMark : $lastCheck")
            val lastDiffTime = System.currentTimeMillis() - lastCheck
            // one day
            if (lastDiffTime < 86400000L) {
                isDebug = false
            }
        }
        return isDebug
    }

    override fun isReady(): Boolean {
        if (getPrefs() != null) {
            // An empty stored id counts as absent, matching the "" default used here.
            if ("" != getPrefs()!!.getString("_vpon_advertisingId", "")) {
                VponLog.verbose(
                    TAG,
                    "Ad Id Available"
                )
                return true
            }
        }
        VponLog.verbose(
            TAG,
            "Ad Id not Available"
        )
        return false
    }

    override fun hasLocationPermission(): Boolean {
        if (getPrefs() != null) {
            if ("" != getPrefs()!!.getString("_vpon_app_set_id", "")) {
                VponLog.verbose(
                    TAG,
                    "App set id Available"
                )
                return true
            }
        }
        return false
    }

    /**
     * True only when an app scope string has been stored; getSimCountry relies on this to decide
     * whether the cache can be served.
     */
    override fun hasWifiPermission(): Boolean {
        if (getPrefs() != null) {
            if ("" != getPrefs()!!.getString("_vpon_app_scope", "")) {
                VponLog.verbose(
                    TAG,
                    "App scope Available"
                )
                return true
            }
        }
        return false
    }

    override fun requestMissingPermissions() {
        VponLog.verbose(TAG, "updateAppScopeAndSetId invoked!!")
        // The thread only registers an AppSet listener and prefs are updated later when it
        // succeeds, so callers see new values only on a later call.
        Thread(AppScopeUpdater()).start()
    }

    override fun getCarrierName(): String? {
        VponLog.verbose(TAG, "updateGoogleAdId invoked!!")
        val updateAdidRunnable = AdIdUpdater()
        val updateAdidThread = Thread(updateAdidRunnable)
        updateAdidThread.start()
        try {
            // Blocks the caller until the fetch ends; adId stays null if the fetch threw or the
            // context was collected.
            updateAdidThread.join()
            return updateAdidRunnable.adId
        } catch (e: InterruptedException) {
            // The caller's thread keeps its interrupt status.
            Thread.currentThread().interrupt()
        }
        return null
    }

    override fun getSimCountry(): String? {
        // The cached id is served only when a scope is stored and the app set check is under a day
        // old; otherwise a refresh starts and null is returned, so the first call on an empty
        // cache yields null.
        if (hasWifiPermission() && !isDebugMode()) {
            val appSetId = getAppSetIdFromPrefs()
            VponLog.verbose(TAG, "app set id : ${appSetId ?: "null"}")
            return appSetId
        } else {
            requestMissingPermissions()
            return null
        }
    }

    override fun getNetworkType(): String? {
        var ctid = getPrefs()?.getString("_vpon_ctid", null)

        if (ctid == null) {
            val uuid = UUID.randomUUID()
            val timestamp = System.currentTimeMillis()
            val ver = "v1"
            // Produces "v1_" plus a random UUID, a dot and the current millis, stored so later
            // calls return the same value; without prefs a new one is made on every call.
            ctid = ("" + ver + "_" + uuid + "." + timestamp)
            getPrefs()?.edit()?.putString("_vpon_ctid", ctid)?.apply()
        }
        return ctid
    }

    override fun getAdInfo(): VponAdInfo {
        return VponAdInfo(getAdId(), isLimitAdTracking())
    }

    /**
     * Returns the Google advertising id, taken from SharedPreferences while the
     * cached value is fresh, otherwise fetched anew.
     */
    fun getAdId(): String {
        var adId: String? = null
        // The cached id is used only if it is non-empty and was fetched under a day ago; otherwise
        // a blocking fetch runs, and null from either path becomes "".
        if (isReady() && !isWifiEnabled()) {
            adId = getAdIdFromPrefs()
        } else {
            adId = getCarrierName()
        }
        VponLog.verbose(TAG, "google ad id : ${adId ?: ""}")
        return adId ?: ""
    }

    fun getAdIdFromPrefs(): String? {
        VponLog.verbose(TAG, "getAdIdFromSP invoked!!")
        var id: String? = null
        if (getPrefs() != null) {
            // With prefs present, a missing id reads as "" rather than null.
            id = getPrefs()!!.getString("_vpon_advertisingId", "")
        }
        return id
    }

    fun getAppScopeFromPrefs(): String? {
        VponLog.verbose(TAG, "getAppScopeFromSP invoked!!")
        var id: String? = null
        if (getPrefs() != null) {
            id = getPrefs()!!.getString("_vpon_app_scope", null)
        }
        return id
    }

    fun getAppSetIdFromPrefs(): String? {
        VponLog.verbose(TAG, "getAppSetIdFromSP invoked!!")

        var id: String? = null
        if (getPrefs() != null) {
            id = getPrefs()!!.getString("_vpon_app_set_id", null)
        }
        return id
    }

    fun isLimitAdTracking(): Boolean {
        var isLimit: Boolean = true
        if (getPrefs() != null) {
            // Defaults to true both when prefs are absent and when no fetch has stored the flag
            // yet.
            isLimit = getPrefs()!!.getBoolean("_vpon_limit_ad_tracking", true)
        }
        return isLimit
    }

    /**
     * This class retrieves the AdId from GoogleplayService.
     */
    inner class AdIdUpdater : Runnable {
        /**
         * Written by the worker thread and read by getCarrierName after join.
         */
        @Volatile
        var adId: String? = null
            private set
        private val TAG: String = "UpdateAdIdRunnable"

        override fun run() {
            VponLog.verbose(TAG, "updateAdIdThread invoked!!")
            VponLog.verbose(TAG, "getAdidThread.sp is null ? " + (getPrefs() == null))
            VponLog.verbose(TAG, "getAdidThread:enter update AdInfo process...")
            if (getContextRef() != null && getContextRef()!!.get() != null) {
                // Skips the fetch when run on the main looper; getCarrierName always runs this on
                // a new thread, so there the check passes.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    val adInfo: AdvertisingIdClient.Info
                    var isLimitAdTracking = true
                    try {
                        val context: Context = getContextRef()!!.get()!!

                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                        adId = adInfo.id
                        VponLog.verbose(TAG, ">>>> getAdidThread.adid : $adId")
                        isLimitAdTracking = adInfo.isLimitAdTrackingEnabled
                        VponLog.verbose(TAG, ">>>> getAdidThread.isLimitTracking ? $isLimitAdTracking")
                        // The id, flag and timestamp go in one edit, so the one-day window starts
                        // only from a complete record.
                        if (getPrefs() != null && adId != null) {
                            getPrefs()!!.edit()
                                .putString("_vpon_advertisingId", adId)
                                .putBoolean("_vpon_limit_ad_tracking", isLimitAdTracking)
                                .putLong("_vpon_last_check_time", System.currentTimeMillis())
                                .apply()
                            VponLog.verbose(TAG, "UpdateAdIdRunnable done")
                        } else {
                            VponLog.verbose(TAG, "UpdateAdIdRunnable fail")
                            VponLog.verbose(
                                TAG,
                                "SP == null :" + (getPrefs() == null) + " adId ==" + (adId == null)
                            )
                        }
                    } catch (e: IOException) {
                        VponLog.error(TAG, e.toString())
                    } catch (e: s1.i_2) {
                        VponLog.error(TAG, e.toString())
                    } catch (e: IllegalStateException) {
                        VponLog.error(TAG, e.toString())
                    }
                }
            }
        }
    }

    inner class AppScopeUpdater : Runnable {
        @Volatile
        private var appScope: String? = null
        @Volatile
        private var appSetId: String? = null
        private val TAG: String = "UpdateAppScopeAndSetIdRunnable"

        override fun run() {
            VponLog.verbose(TAG, "UpdateAppScopeAndSetIdRunnable invoked!!")
            VponLog.verbose(TAG, "getAppSetIdThread.sp is null ? " + (getPrefs() == null))
            VponLog.verbose(TAG, "getAppSetIdThread:enter update id process...")
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    // If the context has been collected nothing is registered; the listener runs
                    // after run() has returned.
                    getContextRef()?.get()?.let { context ->
                        AppSet.getClient(context)
                            .appSetIdInfo
                            .addOnSuccessListener { task ->
                                appScope = task.scope.toString()
                                appSetId = task.id

                                // The scope is the string form of an Int, so it is never null
                                // here; the write then depends on prefs and the id.
                                if (getPrefs() != null && appScope != null && appSetId != null) {
                                    getPrefs()!!.edit()
                                        .putString("_vpon_app_scope", appScope)
                                        .putString("_vpon_app_set_id", appSetId)
                                        .putLong("_vpon_app_set_id_last_check_time", System.currentTimeMillis())
                                        .apply()
                                    VponLog.verbose(TAG, "UpdateAppScopeAndSetIdRunnable done")
                                } else {
                                    VponLog.verbose(TAG, "UpdateAppScopeAndSetIdRunnable fail")
                                    VponLog.verbose(
                                        TAG,
                                        ("SP == null :" + (getPrefs() == null) + " appSetId ==" + (appSetId == null))
                                    )
                                }
                            }
                    }
                } catch (ignored: Exception) {

                }
            }
        }
    }

    companion object {
        private val TAG: String = "AdIdRepository"
    }
}
