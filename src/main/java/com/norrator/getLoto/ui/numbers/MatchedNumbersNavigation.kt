/*
 * Builds the navigation action that leaves the matched-numbers screen for the viewer screen. The
 * action class is private, so the companion factory is the only way to get one. Its arguments
 * bundle is rebuilt on each read and carries the URL under "_url".
 */
package com.norrator.getLoto.ui.numbers

import android.os.Bundle
import androidx.navigation.NavDirections
import com.norrator.getLoto.R

class MatchedNumbersNavigation {
    
    companion object MatchedNumbersActionFactory {
        fun createToViewer(url: String, param2: String? = null): NavDirections = 
            ToViewerWithParamAction(url, param2)
    }
    
    private data class ToViewerWithParamAction(
        private val url: String,
        private val param2: String?
    ) : NavDirections {
        override val actionId: Int = R.id.action_nav_MatchedNumbers_Fragment_to_nav_Viewer_Fragment
        override val arguments: Bundle
            get() {
                val bundle = Bundle()
                bundle.putString("_url", url)
                // A null param2, the factory default, is still stored under its key rather than
                // left out.
                bundle.putString("param2", param2)
                return bundle
            }

        override fun toString(): String =
            "ActionNavMatchedNumbersToNavViewerFragment(Url=$url, param2=$param2)"
    }
}
