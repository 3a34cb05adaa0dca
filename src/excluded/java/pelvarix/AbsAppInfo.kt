/*
 * Gives code holding a weak Context reference a PermissionHelper built from that context at
 * construction, and the app's target SDK version, read from PackageManager on every access.
 */
package pelvarix

import android.content.Context
import android.content.pm.PackageManager
import java.lang.ref.WeakReference

abstract class AbsAppInfo internal constructor(val contextWeakReference: WeakReference<Context?>) {

    var sdkInfo: PermissionHelper = PermissionHelper(contextWeakReference.get())
        private set
    val targetSdkVersion: Int
        get() {
            // -1 is returned only when getPackageInfo throws NameNotFoundException; other
            // exceptions propagate, including the one from a cleared context.
            var targetSdkVersion = -1

            try {
                val info = contextWeakReference.get()!!.packageManager.getPackageInfo(
                    contextWeakReference.get()!!.packageName,
                    0
                )
                val applicationInfo = info.applicationInfo
                targetSdkVersion = applicationInfo!!.targetSdkVersion
            } catch (ignored: PackageManager.NameNotFoundException) {
            }
            return targetSdkVersion
        }
}
