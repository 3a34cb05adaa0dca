/*
 * Holds a View only weakly, so it can still be collected, together with an integer area.
 */
package pelvarix

import android.view.View
import java.lang.ref.WeakReference

internal data class CoverInfo(
    val weakReference: WeakReference<View>,
    val area: Int)
