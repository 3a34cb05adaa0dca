/*
 * Builds the single navigation request that leaves the tools-cards screen for the viewer, carrying
 * a url and an optional second string.
 */
package com.norrator.fragment

import android.os.Bundle
import androidx.navigation.NavDirections

class ToolsCardsFragmentDirections private constructor() {
  companion object {
    fun toViewer(url: String, term: String? = null): NavDirections = ToViewerAction(url, term)
  }

  private class ToViewerAction(
    private val url: String,
    private val term: String?
  ) : NavDirections {
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("_url", this.url)
        // The term parameter is stored under "param2", the key the other viewer actions in this
        // package also write, rather than under "_term".
        result.putString("param2", this.term)
        return result
      }

    override val actionId: Int = R.id.action_toolsCardsFragment_to_viewerFragment

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other == null || other::class != this::class) return false

      other as ToViewerAction

      if (url != other.url) return false
      if (term != other.term) return false

      return true
    }

    override fun hashCode(): Int {
      var result = url.hashCode()
      // A null term adds 0, so for url "a" the hash is 31 * 97 = 3007.
      result = 31 * result + (term?.hashCode() ?: 0)
      return result
    }

    override fun toString():
        String = "ActionToolsCardsFragmentToViewerFragment(Url=${url}, param2=${term})"
  }
}
