/*
 * Adds the picking-numbers menu to a host and runs the supplied action when the settings item is
 * chosen.
 */
package app.numbers

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider
import com.norrator.getLoto.R

class ActionMenuProvider(private val action: () -> Unit) : MenuProvider {
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.picking_numbers_menu, menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean =
        when (menuItem.itemId) {
            // Returning true marks the settings item as handled, and false lets any other item
            // fall through to other providers.
            R.id.action_settings -> {
                action()
                true
            }
            else -> false
        }
}
