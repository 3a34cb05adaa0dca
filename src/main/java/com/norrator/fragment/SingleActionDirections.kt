/*
 * Supplies one argument-free navigation request whose action id leads from the lottery-cards
 * screen to the checker.
 */
package com.norrator.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class SingleActionDirections private constructor() {
  companion object {
    fun toDefaultAction(): NavDirections =
        ActionOnlyNavDirections(R.id.action_lotteryCardsFragment_to_checkerFragment)
  }
}
