/*
 * Builds the three navigation actions that leave the selected-numbers screen. The matched-numbers
 * action takes no arguments, the picking action takes the game type, and the viewer action takes a
 * URL plus an optional second value. Both argument-carrying action classes are private, so callers
 * go through the companion factory. Each arguments bundle is built fresh on every read.
 */
package com.norrator.getLoto.ui.numbers

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.norrator.getLoto.R

class SelectedNumbersNavigation {
    
    companion object SelectedNumbersActionFactory {
        fun createSimple(): NavDirections = 
            ActionOnlyNavDirections(R.id.action_nav_SelectedNumbers_fragment_to_nav_MatchedNumbers_Fragment)
        
        /**
         * SelectedNumbersFragment passes its game type here, so on this route "_url" carries a
         * game type rather than a page address.
         */
        fun createToPickingNumber(url: String): NavDirections = 
            ToPickingNumberAction(url)
        
        fun createToViewer(url: String, param2: String? = null): NavDirections = 
            SelectedToViewerAction(url, param2)
    }
    
    private data class ToPickingNumberAction(
        private val url: String
    ) : NavDirections {
        override val actionId: Int = R.id.action_nav_SelectedNumbers_fragment_to_nav_PickingNumber_Fragment
        override val arguments: Bundle
            get() {
                val bundle = Bundle()
                bundle.putString("_url", url)
                return bundle
            }

        override fun toString(): String =
            "ActionNavSelectedNumbersFragmentToNavPickingNumberFragment(Url=$url)"
    }
    
    private data class SelectedToViewerAction(
        private val url: String,
        private val param2: String?
    ) : NavDirections {
        override val actionId: Int = R.id.action_nav_SelectedNumbers_fragment_to_nav_Viewer_fragment
        override val arguments: Bundle
            get() {
                val bundle = Bundle()
                bundle.putString("_url", url)
                // A null param2, the factory default, is still written under the "param2" key.
                bundle.putString("param2", param2)
                return bundle
            }

        override fun toString(): String =
            "ActionNavSelectedNumbersFragmentToNavViewerFragment(Url=$url, param2=$param2)"
    }
}
