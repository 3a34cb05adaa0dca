/*
 * Reports whether the app holds given Android permissions by asking the package manager about the
 * package of a weakly held context. Every query goes through isPermissionGranted. The two score
 * methods weight permissions so that one number shows which of them are held. A null or collected
 * context makes every check false and every score 0.
 */
package pelvarix

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import java.lang.ref.WeakReference

class PermissionHelper(context : Context?) {
    companion object {
        private const val TAG = "PermissionHelper"
    }

    private var contextRef: WeakReference<Context?>

    init {
        contextRef = WeakReference(context)
    }

    /**
     * Read counts 1 and write counts 2, so the score runs 0 to 3 and 2 or more means write is
     * held: read only gives 1, write only 2, both 3.
     */
    fun getStorageScore(): Int {
        var score = 0
        if (isPermissionGranted(true, Manifest.permission.READ_EXTERNAL_STORAGE))
            score++
        if (isPermissionGranted(true, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            score += 2
        return score
    }

    /**
     * Same weighting as storage: coarse alone gives 1, fine alone 2, both 3.
     */
    fun getLocationScore(): Int {
        var score = 0
        val canAccessCoarseLocation = isPermissionGranted(true, Manifest.permission.ACCESS_COARSE_LOCATION)
        val canAccessFineLocation = isPermissionGranted(true, Manifest.permission.ACCESS_FINE_LOCATION)
        if (canAccessCoarseLocation)
            score += 1
        if (canAccessFineLocation)
            score += 2
        return score
    }

    fun hasChangeWifiStatePermission(): Boolean {
        return isPermissionGranted(true, Manifest.permission.CHANGE_WIFI_STATE)
    }

    fun hasAccessNetworkStatePermission(): Boolean {
        return isPermissionGranted(true, Manifest.permission.ACCESS_NETWORK_STATE)
    }

    fun hasReadBasicPhoneStatePermission(): Boolean {
        return isPermissionGranted(true, Manifest.permission.READ_BASIC_PHONE_STATE)
    }

    fun hasReadPhoneStatePermission(): Boolean {
        return isPermissionGranted(true, Manifest.permission.READ_PHONE_STATE)
    }

    fun hasAccessWifiStatePermission(): Boolean {
        return isPermissionGranted(true, Manifest.permission.ACCESS_WIFI_STATE)
    }

    // With onlyOne set to false a single granted permission is enough, otherwise all of them must be granted.
    fun isPermissionGranted(onlyOne: Boolean, vararg permissions: String): Boolean {
        try {
            // A null context or package manager skips the counting and leaves granted false.
            val packageManager = contextRef.get()?.packageManager
            val packageName = contextRef.get()?.packageName
            var granted = false
            packageManager?.let {
                packageName?.let { pkgName ->
                    var grantedCounts = 0
                    var permissionLength = 0
                    permissions.forEach {
                        VponLog.verbose(TAG, "packageManager.checkPermission($it, $pkgName) : " + packageManager.checkPermission(it, pkgName))
                        if (packageManager.checkPermission(it, pkgName) == PackageManager.PERMISSION_GRANTED) {
                            grantedCounts++
                        }
                    }
                    permissionLength = permissions.size
                    VponLog.verbose(TAG, "grantedCounts : " + grantedCounts)
                    VponLog.verbose(TAG, "permissionLength : " + permissionLength)
                    // Two permissions with one granted give grantedCounts 1, so onlyOne false
                    // returns true and onlyOne true returns false; an empty list with onlyOne true
                    // returns true because 0 equals 0.
                    granted = when { !onlyOne && grantedCounts > 0 -> true
                        grantedCounts == permissionLength -> true
                        else -> false
                    }
                }
            }
            return granted
        } catch (e: Exception) {
            VponLog.verbose(TAG, "isPermissionGranted exception, return false")
            return false
        }
    }
}
