/*
 * Shows a card list of information cards and opens links in an in-app viewer. onCreateView
 * inflates the fragment layout and a separate header, then assigns the header root and the
 * RecyclerView to properties of BaseCardFragment. The view model comes from a LotteryRepository
 * over the Room database, built through ViewModelFactory. Every read of actionHandler wraps the
 * stored navigationController in a new UrlNavigator, so that read depends on onCreateView having
 * run first.
 */
package com.norrator.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import databinding.ContentBinding
import binding.FragmentBinding
import com.norrator.base.BaseAdFragment
import com.norrator.base.BaseCardFragment
import com.norrator.base.CardViewModel
import com.norrator.room.LotteryDatabase
import com.norrator.room.LotteryRepository
import app.lottery.InformationCardsViewModel
import app.lottery.ViewModelFactory

class InformationCardsFragment : BaseCardFragment() {
    private lateinit var binding: FragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // UrlNavigator is built from navigationController, so the controller is stored here
        // before any action can be handled.
        navigationController = findNavController()

        binding = FragmentBinding.inflate(inflater, container, false)
        // The header is inflated with attachToParent false, so it is not added to container here;
        // only its root is stored, in lotteryCardsListHeader.
        val headerContainerBinding = ContentBinding.inflate(inflater, container, false)
        this.headerContainerBinding = headerContainerBinding
        lotteryCardsListHeader = this.headerContainerBinding.root
        recyclerView = binding.recyclerView

        return binding.root
    }

    override val screenName: String = "Android_Getloto_info"

    override val logTag = "InformationCardsFragment"

    override fun createGenericCardsViewModel(): CardViewModel {
        val context = requireContext()
        val database = LotteryDatabase.getDatabase(context)
        val repository = LotteryRepository(database.getFunctionDao())
        // Because the provider is scoped to this fragment, an existing InformationCardsViewModel
        // is returned across configuration changes, and the factory and repository are only used
        // when none exists yet.
        return ViewModelProvider(this, ViewModelFactory(repository)).get(InformationCardsViewModel::class.java)
    }

    override val actionHandler: BaseAdFragment.MessageDialogListener
        get() = UrlNavigator(navigationController)

    override val hasLotteryCards: Boolean = true

    /**
     * Overrides only openViewer; every other action keeps the behaviour ActionHandler gives it.
     */
    private class UrlNavigator(navController: NavController) : ActionHandler(navController) {
        override fun openViewer(url: String) {
            navCtrl.navigateTo(ActionInformationCardsFragmentDirections.actionToViewerFragment(url))
        }
    }
}
