/*
 * Declares the four callbacks a host implements to receive an opened Uri with its type, a confirm
 * listener, a changed Fragment, or a keyed result Bundle.
 */
package app.navigation

import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.norrator.base.BaseAdFragment

interface NavigationCallbacks {
    fun onUriOpened(
        uri: Uri,
        type: String,
    )

    fun onSelection(listener: BaseAdFragment.MessageDialogListener.ConfirmListener)

    fun onFragmentChanged(fragment: Fragment)

    fun onResultBundle(
        resultBundle: Bundle,
        requestKey: String,
    )
}
