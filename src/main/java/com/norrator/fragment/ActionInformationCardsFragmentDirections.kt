/*
 * Builds navigation directions from the information cards screen to the viewer. The companion
 * factory wraps a URL and an optional second string in a private NavDirections whose bundle
 * carries them under fixed keys.
 */
package com.norrator.fragment

import android.os.Bundle
import androidx.navigation.NavDirections

class ActionInformationCardsFragmentDirections {

    private data class ActionInformationCardsFragmentToViewerFragment(
        val Url: String,
        val param2: String?,
    ) : NavDirections {
        override val actionId: Int = R.id.action_InformationCardsFragment_to_viewerFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // The "_url" key must match the key ViewerFragment reads in onCreate.
                result.putString("_url", this.Url)
                result.putString("param2", this.param2)
                return result
            }

    }
    companion object {
        fun actionToViewerFragment(Url: String, param2: String? = null): NavDirections =
            ActionInformationCardsFragmentToViewerFragment(Url, param2)
    }
}
