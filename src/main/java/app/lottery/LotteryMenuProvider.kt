/*
 * Supplies the lottery options menu: it inflates the menu resource, sends the update item to the
 * message listener as "local_update", and passes the stored bundle with "share" to the navigation
 * callbacks.
 */
package app.lottery

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider
import app.navigation.NavigationCallbacks
import com.norrator.base.BaseAdFragment
import com.norrator.base.Logger

class LotteryMenuProvider(
    private val bundle: Bundle,
    private val navigationHandler: BaseAdFragment.MessageDialogListener,
    private val onActivityInteractionListener: NavigationCallbacks
): MenuProvider {
    /**
     * Returns true for the two handled items so the selection is consumed; any other id returns
     * false and is left to other handlers.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean =
        when (menuItem.itemId) {
            R.id.action_update -> {
                navigationHandler.onMessage("local_update", "")
                true
            }
            R.id.action_share -> {
                Logger.logInfo("LotteryCardsMenuProvider", "action_share invoked!!")
                onActivityInteractionListener.onResultBundle(bundle, "share")
                true
            }
            else -> false
        }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.lottery_card_menu, menu)
    }

}
