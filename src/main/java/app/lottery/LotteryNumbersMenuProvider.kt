/*
 * Supplies the options menu for the lottery numbers screen. onCreateMenu inflates it, and
 * onPrepareMenu shows the refresh item for only three game codes. onMenuItemSelected forwards
 * share to the activity callbacks and sends update or refresh to the dialog listener as message
 * strings.
 */
package app.lottery

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider
import app.navigation.NavigationCallbacks
import com.norrator.R
import com.norrator.base.BaseAdFragment
import com.norrator.base.Logger

/**
 * [LotteryNumbersMenuProvider] provides menu resource and onClickListener mapping.
 *
 * @property args Passed along when sharing
 * @property navigator Receives the update requests
 * @property interactionListener Notified when sharing
 */
class LotteryNumbersMenuProvider(
    bundle: Bundle,
    navigationHandler: BaseAdFragment.MessageDialogListener,
    onActivityInteractionListener: NavigationCallbacks
) : MenuProvider {

    private val args: Bundle = bundle
    private val navigator: BaseAdFragment.MessageDialogListener = navigationHandler
    private val interactionListener: NavigationCallbacks = onActivityInteractionListener
    /**
     * The game code comes from the bundle's key entry; a missing entry gives a code that matches
     * no supported game, so refresh stays hidden.
     */
    private val gameCode: String = bundle.getString("key", "")
    /**
     * Returning true marks the item as handled, and unknown ids return false so other providers
     * can handle them.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean = when(menuItem.itemId) {
        R.id.action_share -> {
            Logger.logInfo("LotteryNumbersMenuProvider", "action_share invoked!!")
            interactionListener.onResultBundle(args, "share")
            true
        }
        R.id.action_update -> {
            // Update sends a fixed message name while refresh sends the game code itself, which
            // lets the listener tell the two apart.
            navigator.onMessage("local_update", "")
            true
        }
        R.id.menu_refresh -> {
            navigator.onMessage(gameCode, "")
            true
        }
        else -> false
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.lottery_numbers_menu, menu)
    }

    private fun isUpdateSupported(game: String): Boolean = when (game) {
        "http://xd539", "http://xl649", "http://xsl638" -> true
        else -> false
    }

    override fun onPrepareMenu(menu: Menu) {
        menu.findItem(R.id.menu_refresh)?.isVisible = isUpdateSupported(gameCode)
    }
}
