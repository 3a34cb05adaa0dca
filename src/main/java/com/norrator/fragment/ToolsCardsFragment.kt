/*
 * Shows a list of tool cards with the card list behaviour of BaseCardFragment, filled from the
 * function DAO through a ToolsCardsViewModel. onCreateView supplies the base class with the
 * navigation controller, the header view and the recycler view, and card actions reach the viewer
 * through UrlNavigator.
 */
package com.norrator.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import app.lottery.ToolsCardsViewModel
import app.lottery.ViewModelFactory
import com.norrator.base.BaseAdFragment
import com.norrator.base.BaseCardFragment
import com.norrator.base.CardViewModel
import databinding.ContentBinding
import databinding.ToolsCardsBinding
import com.norrator.room.LotteryDatabase
import com.norrator.room.LotteryRepository

class ToolsCardsFragment : BaseCardFragment() {
  private lateinit var binding: ToolsCardsBinding

  override val screenName: String = "Android_Getloto_tool"

  override val logTag = "ToolsCardsFragment"

  /**
   * Overrides only openViewer, sending the given url to the viewer destination through the
   * controller handed to the base handler.
   */
  private class UrlNavigator(navController: NavController) :
    BaseCardFragment.ActionHandler(navController) {
    override fun openViewer(url: String) {
      val action = ToolsCardsFragmentDirections.toViewer(url)
      navCtrl.navigateTo(action)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // actionHandler hands this controller to UrlNavigator, so it must be assigned first.
    navigationController = findNavController()

    binding = ToolsCardsBinding.inflate(inflater, container, false)

    // headers
    headerContainerBinding = ContentBinding.inflate(inflater, container, false)
    // The root of the separately inflated ContentBinding serves as the list header.
    lotteryCardsListHeader = headerContainerBinding.root

    recyclerView = binding.recyclerView
    return binding.root
  }

  /**
   * The model is scoped to this fragment, and its repository wraps the function DAO.
   */
  override fun createGenericCardsViewModel(): CardViewModel =
    ViewModelProvider(
      this,
      ViewModelFactory(
        LotteryDatabase.getDatabase(requireContext()).getFunctionDao()
          .run(::LotteryRepository)
      )
    )[ToolsCardsViewModel::class.java]

  /**
   * A new UrlNavigator is made on every read, each using the controller set in onCreateView.
   */
  override val actionHandler: BaseAdFragment.MessageDialogListener
    get() = UrlNavigator(navigationController)

  /**
   * Tells the base class that this list has no lottery cards.
   */
  override val hasLotteryCards: Boolean = false
}
