/*
 * Builds the navigation requests that leave the lottery-cards screen. Each companion factory
 * returns a NavDirections object that pairs a fixed action resource id with a Bundle of string
 * arguments, ready to hand to a navigation controller. Each private action class keeps its
 * arguments in immutable fields and builds a fresh Bundle whenever arguments is read, so changing
 * one returned bundle does not affect later reads. Equality and hashing use only the argument
 * fields, because each class has a single fixed action id.
 */
package com.norrator.fragment

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class LotteryCardsFragmentDirections private constructor() {
  companion object {
    fun toBigPack(url: String): NavDirections = ToBigPackAction(url)

    fun toLotteryNumbers(url: String): NavDirections = ToLotteryNumbersAction(url)

    /**
     * param2 defaults to null, but it is still written under the "param2" key, so the destination
     * gets that key mapped to null rather than no key at all.
     */
    fun toViewer(url: String, param2: String? = null): NavDirections = ToViewerAction(url,
        param2)

    /**
     * ActionOnlyNavDirections carries no arguments, so this destination receives an empty argument
     * bundle.
     */
    fun toDefaultAction(): NavDirections =
        ActionOnlyNavDirections(R.id.action_lotteryCardsFragment_to_defaultFragment)
  }

  private class ToBigPackAction(
    private val url: String
  ) : NavDirections {
    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The value can be found only under this exact "_url" key, so any reader of the argument
        // must use the same spelling.
        result.putString("_url", this.url)
        return result
      }

    override val actionId: Int = R.id.action_lotteryCardsFragment_to_bigPackFragment

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other == null || other::class != this::class) return false

      other as ToBigPackAction

      if (url != other.url) return false

      return true
    }

    override fun hashCode(): Int = url.hashCode()

    override fun toString(): String = "ActionLotteryCardsFragmentToBigPackFragment(Url=${url})"
  }

  private class ToLotteryNumbersAction(
    private val url: String
  ) : NavDirections {
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("_url", this.url)
        return result
      }

    override val actionId: Int = R.id.action_lotteryCardsFragment_to_lotteryNumbersFragment

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other == null || other::class != this::class) return false

      other as ToLotteryNumbersAction

      if (url != other.url) return false

      return true
    }

    override fun hashCode(): Int = url.hashCode()

    override fun toString(): String = "ActionLotteryCardsFragmentToLotteryNumbersFragment(Url=${url})"
  }

  private class ToViewerAction(
    private val url: String,
    private val param2: String?
  ) : NavDirections {
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("_url", this.url)
        result.putString("param2", this.param2)
        return result
      }

    override val actionId: Int = R.id.action_lotteryCardsFragment_to_viewerFragment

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
      // This is the usual 31-multiplier combination, and a null param2 adds 0. For example, url
      // "a" with a null param2 gives 31 * "a".hashCode(), which is 31 * 97 = 3007.
      result = 31 * result + (param2?.hashCode() ?: 0)
      return result
    }

    override fun toString():
        String = "ActionLotteryCardsFragmentToViewerFragment(Url=${url}," +
        " param2=${param2})"
  }
}
