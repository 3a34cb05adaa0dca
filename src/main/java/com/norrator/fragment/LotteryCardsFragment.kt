/*
 * Shows the lottery card list and sends card actions through the hosting activity before it
 * navigates. onCreate installs a LotteryMenuProvider whose listener refreshes the cards when it
 * gets a "local_update" message. onCreateView inflates the layouts and assigns
 * navigationController, which the view model factory path does not need but actionHandler does.
 * LotteryNavigator.onMessage logs the request and hands a NavigationReasonListener to the
 * activity's NavigationCallbacks. Navigation happens only when that listener's onConfirm is
 * called: it then opens the big-pack checker, runs onToniiAction or opens the viewer.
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
import binding.ItemBinding
import com.norrator.R
import com.norrator.base.AnalyticsTracker
import com.norrator.base.BaseAdFragment
import com.norrator.base.BaseCardFragment
import com.norrator.base.CardViewModel
import com.norrator.room.LotteryDatabase
import com.norrator.room.LotteryRepository
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.lottery.LotteryCardsViewModel
import app.lottery.LotteryMenuProvider
import app.lottery.ViewModelFactory
import app.navigation.NavigationCallbacks

class LotteryCardsFragment : BaseCardFragment() {
    private lateinit var binding: FragmentBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The menu provider gets a title and a URL from string resources, under the "_title" and
        // "_url" keys.
        val headerArgs = Bundle().apply {
            putString("_title", getString(R.string.informationTabTitle))
            putString("_url", getString(R.string.default_ad_url))
        }
        // onActivityInteractionListener is passed by value when onCreate runs, so it must already
        // be available at that point.
        menuProvider = LotteryMenuProvider(headerArgs, object : BaseAdFragment.MessageDialogListener {
            override fun onMessage(type: String, destination: String) {
                if (type == "local_update") {
                    // This listener ignores every other message type.
                    update(true)
                }
            }
        }, onActivityInteractionListener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        navigationController = findNavController()

        binding = FragmentBinding.inflate(inflater, container, false)
        val headerContainerBinding = ContentBinding.inflate(inflater, container, false)
        this.headerContainerBinding = headerContainerBinding
        lotteryCardsListHeader = this.headerContainerBinding.root
        recyclerView = binding.recyclerView
        val itemContainerBinding = ItemBinding.inflate(inflater, container, false)
        cardsContainerView = itemContainerBinding.root

        return binding.root
    }

    override val screenName: String = "Android_Getloto_RAFFLELIST"

    override val logTag = "LotteryCardsFragment"

    override fun createGenericCardsViewModel(): CardViewModel {
        val context = requireContext()
        val database = LotteryDatabase.getDatabase(context)
        val repository = LotteryRepository(database.getFunctionDao())
        return ViewModelProvider(this, ViewModelFactory(repository)).get(LotteryCardsViewModel::class.java)
    }

    override val actionHandler: BaseAdFragment.MessageDialogListener
        get() = LotteryNavigator(onActivityInteractionListener, navigationController)

    override val hasLotteryCards: Boolean = true

    private class LotteryNavigator(private val listener: NavigationCallbacks, navController: NavController) : ActionHandler(navController) {
        override fun onMessage(type: String, destination: String) {
            FirebaseCrashlytics.getInstance().log("navigate($type/$destination)")

            // Nothing is opened here. The activity decides whether and when to call onConfirm, and
            // onConfirm then chooses the destination from type.
            listener.onSelection(NavigationReasonListener(type, this, destination))
        }

        override fun onToniiAction() {
            navCtrl.navigateTo(LotteryCardsFragmentDirections.toDefaultAction())
        }

        override fun openUrl(url: String) {
            // Records an OPEN_CHECKER analytics event tagged LOTO_CHECK_BIGPACK, using the
            // controller's context, before it moves to the big-pack destination with the URL.
            val categoryBundle = Bundle().apply { putString("content_type", "LOTO_CHECK_BIGPACK") }
            AnalyticsTracker.logBundleEvent("OPEN_CHECKER", categoryBundle, navCtrl.context)

            navCtrl.navigateTo(LotteryCardsFragmentDirections.toBigPack(url))
        }

        override fun openViewer(url: String) {
            navCtrl.navigateTo(LotteryCardsFragmentDirections.toViewer(url))
        }

        // Runs the navigation for the given type once the selection is confirmed.
        private class NavigationReasonListener(
            private val type: String,
            private val navigator: LotteryNavigator,
            private val destination: String
        ) : BaseAdFragment.MessageDialogListener.ConfirmListener {
            /**
             * The reason argument is not used, and a type other than the three listed does
             * nothing. For example, type "viewer" with destination u calls openViewer(u), while
             * "tonii" ignores destination.
             */
            override fun onConfirm(reason: String) {
                when (type) {
                    "bigpack" -> navigator.openUrl(destination)
                    "tonii" -> navigator.onToniiAction()
                    "viewer" -> navigator.openViewer(destination)
                }
            }
        }
    }
}
