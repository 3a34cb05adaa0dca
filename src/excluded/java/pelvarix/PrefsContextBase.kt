/*
 * Abstract DeviceState base holding a nullable weak context reference and a nullable preferences
 * handle.
 */
package pelvarix

import android.content.Context
import android.content.SharedPreferences
import java.lang.ref.WeakReference

abstract class PrefsContextBase: DeviceState {
    var contextRef: WeakReference<Context>? = null
    var prefs: SharedPreferences? = null
}
