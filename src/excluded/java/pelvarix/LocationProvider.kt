/*
 * Gives one shared LocationProvider that returns the device's last known location, choosing the
 * provider from a location score. obtain builds the instance on its first call and returns that
 * same instance afterwards, ignoring any later context.
 */
package pelvarix

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import java.lang.ref.WeakReference

class LocationProvider(context: Context?) : AbsAppInfo(WeakReference(context)) {

    /**
     * The as? cast turns a null context or a non-LocationManager service into null, which
     * getLocation treats as no location.
     */
    private val locationManager: LocationManager? =
        context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

    @SuppressLint("MissingPermission")
    fun getLocation(): Location? {
        if (locationManager != null) {
            // A score of 0 or less returns null; a score of 1 reads the network provider, and 2 or
            // more reads the passive provider.
            val score = sdkInfo.getLocationScore()
            if (score > 0) {
                VponLog.verbose("VponLocation", "getLastKnownLocation.score-1 : $score")
                return locationManager.getLastKnownLocation(if (score >= 2) LocationManager.PASSIVE_PROVIDER else LocationManager.NETWORK_PROVIDER)
            }
        }
        VponLog.verbose("VponLocation", "getLastKnownLocation.score-0 : 0")
        return null
    }

    companion object {
        @Volatile
        private lateinit var singletonInstance: LocationProvider

        fun obtain(context: Context?): LocationProvider {
            synchronized(this) {
                if (!::singletonInstance.isInitialized) {
                    singletonInstance = LocationProvider(context)
                }
                return singletonInstance
            }
        }
    }
}
