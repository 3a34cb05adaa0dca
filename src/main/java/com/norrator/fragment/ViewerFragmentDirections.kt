/*
 * Builds the navigation requests that leave the viewer screen: one goes to the big-pack screen
 * with a url, and one goes to the checker with a url and a term. Both are private NavDirections
 * implementations whose arguments getter creates a new Bundle on each read. Their equality and
 * hash depend only on the strings they carry.
 */
package com.norrator.fragment

import android.os.Bundle
import androidx.navigation.NavDirections

class ViewerFragmentDirections private constructor() {
  companion object {
    fun toBigPack(url: String): NavDirections = ToBigPackAction(url)

    /**
     * Unlike the checker factory on the lottery-numbers screen, term has no default here, so every
     * caller must pass it explicitly, even if the value is null.
     */
    fun toChecker(url: String, term: String?): NavDirections = ToCheckerAction(url, term)
  }

  private class ToBigPackAction(
    private val url: String
  ) : NavDirections {
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("_url", this.url)
        return result
      }

    override val actionId: Int = R.id.action_viewerFragment_to_bigPackFragment

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other == null || other::class != this::class) return false

      other as ToBigPackAction

      if (url != other.url) return false

      return true
    }

    override fun hashCode(): Int = url.hashCode()

    override fun toString(): String = "ActionViewerFragmentToBigPackFragment(Url=${url})"
  }

  private class ToCheckerAction(
    private val url: String,
    private val term: String?
  ) : NavDirections {
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("_url", this.url)
        // A null term is still stored, so the checker always receives the "_term" key.
        result.putString("_term", this.term)
        return result
      }

    override val actionId: Int = R.id.action_viewerFragment_to_checkerFragment

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other == null || other::class != this::class) return false

      other as ToCheckerAction

      if (url != other.url) return false
      if (term != other.term) return false

      return true
    }

    override fun hashCode(): Int {
      var result = url.hashCode()
      // Example: url "a" with term "b" gives 31 * 97 + 98 = 3105.
      result = 31 * result + (term?.hashCode() ?: 0)
      return result
    }

    override fun toString():
        String = "ActionViewerFragmentToCheckerFragment(Url=${url}, Term=${term})"
  }
}
