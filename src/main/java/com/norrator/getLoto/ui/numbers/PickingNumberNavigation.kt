/*
 * Builds the navigation action from the number-picking screen to the selected-numbers screen.
 * Callers can reach it only through the companion factory because the action class is private.
 */
package com.norrator.getLoto.ui.numbers

import android.os.Bundle
import androidx.navigation.NavDirections
import com.norrator.getLoto.R

class PickingNumberNavigation {
    
    companion object PickingNumberActionFactory {
        fun createToSelectedNumbers(url: String): NavDirections = ToSelectedNumbersAction(url)
    }
    
    private data class ToSelectedNumbersAction(
        private val url: String
    ) : NavDirections {
        override val actionId: Int = R.id.action_nav_PickingNumber_Fragment_to_nav_SelectedNumbers_fragment
        override val arguments: Bundle
            get() {
                val bundle = Bundle()
                // "_url" is the key SelectedNumbersFragment.onCreate reads for its game type, so
                // the two must stay in step.
                bundle.putString("_url", url)
                return bundle
            }

        override fun toString(): String =
            "ActionNavPickingNumberFragmentToNavSelectedNumbersFragment(Url=$url)"
    }
}
