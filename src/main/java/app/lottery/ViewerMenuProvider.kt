/*
 * Builds the viewer's toolbar menu from the bundle's "key" and "_term" values. Delete shows only
 * for the three refreshable sources and only when the term is not blank. Share shows for those
 * three and for the two local sources. Share passes the whole bundle with "share" to the activity
 * callbacks. Update sends "local_update" and delete sends the key and term to the message
 * listener.
 */
package app.lottery

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider
import app.navigation.NavigationCallbacks
import com.norrator.base.BaseAdFragment.MessageDialogListener
import com.norrator.base.Logger.logInfo
import com.norrator.getLoto.R

class ViewerMenuProvider(
    private val bundle: Bundle,
    private val navigationHandler: MessageDialogListener,
    private val onActivityInteractionListener: NavigationCallbacks
) : MenuProvider {

    /**
     * A missing key becomes "", which matches no source, so both share and delete stay hidden.
     */
    private val key = bundle.getString(KEY, "")
    /**
     * The term may be null. Only delete uses it.
     */
    private val term = bundle.getString(_TERM)

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_viewer, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // findItem returns null when the inflated menu has no such item, and ?.let then does
        // nothing.
        menu.findItem(R.id.action_del)?.let { it.isVisible = (isLinkAvailable(key, term)) }
        menu.findItem(R.id.action_share)?.let { it.isVisible = (key.isShareable()) }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        var result = true
        when(menuItem.itemId) {
            R.id.action_share -> {
                logInfo(TAG, "action_share invoked!!")
                onActivityInteractionListener.onResultBundle(bundle, "share")
            }
            R.id.action_update -> navigationHandler.onMessage("local_update", "")
            // Delete is visible only when isLinkAvailable found a non-blank term, which is what
            // keeps the !! from meeting null.
            R.id.action_del -> navigationHandler.onMessage(key, term!!)
            else -> { result = false }
        }
        // Returning false lets other providers or the host handle items this menu does not know.
        return result
    }

    // Only the refreshable sources with a non-blank term offer this action.
    private fun isLinkAvailable(source: String, url: String?): Boolean {
        var result = false
        when(source) {
            XD539, XL649, XSL638-> result = (url?.isNotBlank() == true)
        }
        return result
    }
    private fun String.isShareable(): Boolean {
        var result = false
        when(this) {
            XD539, XL649, XSL638,
            LOCAL3D, LOCAL4D-> result = true
        }
        return result
    }
    companion object {
        private const val TAG = "ViewerMenuProvider"

        // Keys for the Bundle parameters.
        private const val KEY = "key" //For the bundle parameter keys
        private const val _TERM = "_term" //For the bundle parameter keys

        // Sources whose data could be refreshed.
        private const val XD539   = "http://xd539"
        private const val XL649   = "http://xl649"
        private const val XSL638  = "http://xsl638"
        private const val LOCAL3D = "http://xl3d/"
        /**
         * Unlike the three remote keys, both local keys end with "/", and bundles must use that
         * exact form to match.
         */
        private const val LOCAL4D = "http://xl4d/"
    }
}
