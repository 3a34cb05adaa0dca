/*
 * Builds the navigation requests that leave the lottery-numbers screen, toward the checker, viewer
 * and selected-numbers destinations. Each companion factory wraps its strings in a private
 * NavDirections class with a fixed actionId and an arguments getter that builds a new Bundle on
 * every read. Equality, hashing and toString depend only on the url and the optional second
 * string, so two requests built from the same values compare equal and hash alike.
 */
package com.norrator.fragment

import android.os.Bundle
import androidx.navigation.NavDirections

class LotteryNumbersFragmentDirections private constructor() {
  companion object {
    /**
     * term defaults to null and is stored under "_term". The viewer action here stores its second
     * value under "param2" instead.
     */
    fun toChecker(url: String, term: String? = null): NavDirections = ToCheckerAction(url,
        term)

    fun toViewer(url: String, param2: String? = null): NavDirections = ToViewerAction(url,
        param2)

    /**
     * This action id is named for a navLotteryNumbersFragment source, while the other two actions
     * in this class are named for lotteryNumbersFragment.
     */
    fun toNavSelectedNumbers(url: String): NavDirections = ToNavSelectedNumbersAction(url)
  }

  private class ToCheckerAction(
    private val url: String,
    private val term: String?
  ) : NavDirections {
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("_url", this.url)
        // A null term is still written, so the bundle always contains the "_term" key.
        result.putString("_term", this.term)
        return result
      }

    override val actionId: Int = R.id.action_lotteryNumbersFragment_to_checkerFragment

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
      // Example: url "ab" has hashCode 97 * 31 + 98 = 3105, so with a null term the result is 31 *
      // 3105 = 96255.
      result = 31 * result + (term?.hashCode() ?: 0)
      return result
    }

    override fun toString():
        String = "ActionLotteryNumbersFragmentToCheckerFragment(Url=${url}, Term=${term})"
  }

  private class ToViewerAction(
    private val url: String,
    private val param2: String?
  ) : NavDirections {
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("_url", this.url)
        // This uses the same "_url" and "param2" keys as the viewer actions from the lottery-cards
        // and tools-cards screens, so every route to the viewer fills the same argument names.
        result.putString("param2", this.param2)
        return result
      }

    override val actionId: Int = R.id.action_lotteryNumbersFragment_to_viewerFragment

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other == null || other::class != this::class) return false

      other as ToViewerAction

      if (url != other.url) return false
      if (param2 != other.param2) return false

      return true
    }

    override fun hashCode(): Int {
      var result = url.hashCode()
      result = 31 * result + (param2?.hashCode() ?: 0)
      return result
    }

    override fun toString():
        String = "ActionLotteryNumbersFragmentToViewerFragment(Url=${url}, param2=${param2})"
  }

  private class ToNavSelectedNumbersAction(
    private val url: String
  ) : NavDirections {
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("_url", this.url)
        return result
      }

    override val actionId: Int = R.id.action_navLotteryNumbersFragment_to_navSelectedNumbersFragment

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other == null || other::class != this::class) return false

      other as ToNavSelectedNumbersAction

      if (url != other.url) return false

      return true
    }

    override fun hashCode(): Int = url.hashCode()

    override fun toString(): String =
        "ActionNavLotteryNumbersFragmentToNavSelectedNumbersFragment(Url=${url})"
  }
}
