/*
 * Supplies the checker's menu. It inflates the items and sets the sound item's check from the
 * stored flag before each showing. On a tap it either calls the term-picker callback or flips the
 * flag.
 */
package viewmodel

import android.content.SharedPreferences
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.content.edit
import androidx.core.view.MenuProvider
import com.norrator.getLoto.R

/**
 * The checker's menu: the term picker, and the sound switch kept under "soundenable".
 */
class LotteryMenuProvider(
    private val preferences: SharedPreferences,
    private val onTermPicker: () -> Unit
) : MenuProvider {

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.checker_menu, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        menu.findItem(R.id.action_sound)?.isChecked = preferences.getBoolean("soundenable", true)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean = when (menuItem.itemId) {
        R.id.action_terms -> {
            onTermPicker()
            true
        }
        R.id.action_sound -> {
            // The new value is the opposite of the shown check, so the menu and the stored flag
            // change together. The flag reads as true until it is first written.
            val enabled = !menuItem.isChecked
            menuItem.isChecked = enabled
            preferences.edit { putBoolean("soundenable", enabled) }
            true
        }
        else -> false
    }
}
