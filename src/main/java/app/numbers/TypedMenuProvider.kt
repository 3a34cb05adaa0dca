/*
 * Adds a menu with an auto-pick item and, when that item is chosen, passes the type fixed at
 * construction to the supplied action.
 */
package app.numbers

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider
import com.norrator.getLoto.R

class TypedMenuProvider(
    private val type: String,
    private val action: (String) -> Unit,
) : MenuProvider {
    override fun onCreateMenu(
        menu: Menu,
        menuInflater: MenuInflater,
    ) {
        menuInflater.inflate(R.menu.typed_menu, menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean =
        when (menuItem.itemId) {
            // Any other item returns false so other providers can handle it.
            R.id.auto_pick -> {
                action(type)
                true
            }
            else -> {
                false
            }
        }
}
