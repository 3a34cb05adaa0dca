/*
 * Inflates the big pack menu and routes its items. The description item opens a URI through the
 * navigation callbacks, and the arrow items ask the board switcher to resize the two screen areas.
 * Handled items return true; any other item returns false, so it can be handled elsewhere.
 */
package com.norrator.getLoto.ui.bigpack

import android.net.Uri
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider
import com.norrator.getLoto.R
import app.navigation.NavigationCallbacks

class BigPackMenuProvider(
    private val gameBoardSwitcher: BigPackFragment.GameBoardSwitcher,
    private val navigationCallbacks: NavigationCallbacks
) : MenuProvider {
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.bigpack_menu, menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        val res = when (menuItem.itemId) {
            R.id.desc -> {
                val uri = Uri.EMPTY
                navigationCallbacks.onUriOpened(uri, "big_pack_desc")
                true
            }
            R.id.arrow_up -> {
                // -1 gives the grid the larger share of the height, and +1 gives it to the web
                // view.
                gameBoardSwitcher.onBoardSwitchRequested(-1)
                true
            }
            R.id.arrow_down -> {
                gameBoardSwitcher.onBoardSwitchRequested(1)
                true
            }
            else -> false
        }
        return res
    }
}
