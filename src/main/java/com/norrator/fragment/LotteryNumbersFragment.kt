/*
 * Shows the drawn numbers of one lottery game in a scrolling list of cards. The game key comes
 * from the "_url" argument in onCreate and is passed to the view model, whose two live values
 * drive the screen: the selected game installs an empty adapter, then each loaded list fills it.
 * Every onStart shows the loading dialog and fetches again, and the dialog is closed when a list
 * whose size is not 100 arrives. Card taps, the details button and menu messages lead to other
 * destinations through navController, which is only set in onViewCreated.
 */
package com.norrator.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.lottery.LotteryCardsAdapter
import app.lottery.LotteryNumbersMenuProvider
import app.lottery.LotteryNumbersViewModel
import app.lottery.ViewModelFactory
import com.norrator.base.AnalyticsTracker
import com.norrator.base.BaseAdFragment
import com.norrator.base.LocalAssetWebViewClient
import com.norrator.base.Logger
import databinding.LotteryNumbersBinding
import com.norrator.room.LotteryDatabase
import com.norrator.room.LotteryNumbers
import com.norrator.room.LotteryNumbersRepository

class LotteryNumbersFragment : BaseAdFragment() {
  private lateinit var binding: LotteryNumbersBinding

  private lateinit var navController: NavController

  private lateinit var gameType: String

  /**
   * Built lazily, so createViewModelFactory first runs at the first access, which is
   * viewModel.selectGame in onCreate; the fragment itself is the owner, so the model outlives its
   * views.
   */
  private val viewModel: LotteryNumbersViewModel by viewModels(ownerProducer = { this }, factoryProducer = { createViewModelFactory() })

  /**
   * Calls getDatabase twice and wraps the lottery DAO and the media DAO, in that order, in one
   * repository for the factory.
   */
  private fun createViewModelFactory(): ViewModelProvider.Factory {
    val dao = LotteryDatabase.getDatabase(requireContext()).getLotteryDao()
    val historyDao = LotteryDatabase.getDatabase(requireContext()).getMediaDao()
    val repository = LotteryNumbersRepository(dao, historyDao)
    return ViewModelFactory(repository)
  }

  /**
   * "key" always holds the game key; "_title" and "_url" come from string resources for the five
   * listed keys, are left out for any other key, and get fixed text only when the fragment has no
   * activity.
   */
  private fun buildWebArguments(key: String) =
      Bundle().apply {
        putString("key", key)
        val context = activity
        if (context != null) {
          // title and page address string resources of each game
          val (titleResId, urlResId) = when (key) {
            "http://xd539" -> R.string.share_title_d539 to R.string.share_url_d539
            "http://xl3d/" -> R.string.share_title_l3d to R.string.share_url_l3d
            "http://xl4d/" -> R.string.share_title_l4d to R.string.share_url_l4d
            "http://xl649" -> R.string.share_title_l649 to R.string.share_url_l649
            "http://xsl638" -> R.string.share_title_sl638 to R.string.share_url_sl638
            else -> null to null
          }
          if (titleResId != null && urlResId != null) {
            putString("_title", ContextCompat.getString(context, titleResId))
            putString("_url", ContextCompat.getString(context, urlResId))
          }
        } else {
          putString("_title", "大樂透獎號 祝你中獎")
          putString("_url", "https://www.results.example/bl?c=list")
        }
      }

  /**
   * Each change of the selected game replaces the adapter with an empty one; the cards arrive
   * later through onNumbersLoaded.
   */
  private fun showNumbers(recyclerView: RecyclerView, game: String) {
    recyclerView.adapter = LotteryCardsAdapter(game, emptyList<LotteryNumbers>(), itemClickListener)
  }

  private fun onNumbersLoaded(numbersList: List<LotteryNumbers>) {
    Logger.logInfo(logTag, "numbersList: $numbersList")
    (binding.recyclerView.adapter as LotteryCardsAdapter).updateLotteries(numbersList)
    // A list of exactly 100 loads the local page into the web view and leaves the loading dialog
    // open; any other size, an empty list included, closes the dialog if it is showing.
    if (numbersList.size == 100) {
      binding.webView.loadUrl("https://assets-host.example/local_assets/data_show.html")
    } else {
      loadingDialog?.let { if (it.isShowing) it.dismiss() }
    }
  }

  private fun buildGoHomeClickListener() =
      View.OnClickListener {
        // Jumps straight to the first card and hides the button at once instead of waiting for the
        // scroll listener.
        binding.recyclerView.scrollToPosition(0)
        binding.scrollTopButton.visibility = View.INVISIBLE
      }

  private fun buildGameDetailClickListener() = View.OnClickListener {
    // Opens the selected-numbers screen for the current game key; the button that triggers this is
    // visible for only three keys.
    val action = LotteryNumbersFragmentDirections.toNavSelectedNumbers(gameType)
    navController.navigateSafely(action)
  }

  private fun refresh() {
    // Shown before fetching; onNumbersLoaded closes it when a result arrives.
    loadingDialog?.show()
    viewModel.fetchLotteryNumbers()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    gameType = arguments?.getString("_url")
      ?: "http://xl649"

    val dialogListener = object : BaseAdFragment.MessageDialogListener {
      override fun onMessage(type: String, destination: String) {
        // "local_update" only reloads; every other type is taken as a game key and opens the
        // checker for it.
        if (type == "local_update") {
          refresh()
        } else {
          val contentType = when(type) {
            "http://xd539" -> "LOTO_CHECK_D539"
            "http://xsl638" -> "LOTO_CHECK_SL638"
            else -> "LOTO_CHECK_L649"
          }
          val bundle = Bundle().apply { putString("content_type", contentType) }
          AnalyticsTracker.logBundleEvent("OPEN_CHECKER", bundle, navController.context)
          val action = LotteryNumbersFragmentDirections.toChecker(type)
          navController.navigateSafely(action)
        }
      }
    }

    menuProvider =
      LotteryNumbersMenuProvider(buildWebArguments(gameType), dialogListener, onActivityInteractionListener)
    // Runs before any view exists, so this is also where the view model and its repository are
    // created.
    viewModel.selectGame(gameType)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    binding = LotteryNumbersBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onStart() {
    super.onStart()
    // Refetching here reloads the numbers each time the fragment starts again, such as on return
    // from the checker or viewer.
    refresh()
    supportActionBar?.setTitle(getGameTitle(gameType))
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Until this runs, the click listeners and menu messages that use navController must not fire.
    navController = Navigation.findNavController(view)

    binding.webView.webViewClient = LocalAssetWebViewClient(requireContext())

    val recyclerView = binding.recyclerView
    recyclerView.setHasFixedSize(true)
    recyclerView.layoutManager = LinearLayoutManager(view.context)
    // Both observers are tied to viewLifecycleOwner, so they stop with the view and are added
    // again when it is recreated.
    viewModel.getSelectedGame().observe(viewLifecycleOwner) { showNumbers(recyclerView, it) }
    recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // An offset of 0 means the list is at its top; any scroll away from it shows the button.
        if (recyclerView.computeVerticalScrollOffset() == 0) {
          binding.scrollTopButton.visibility = View.INVISIBLE
        } else {
          binding.scrollTopButton.visibility = View.VISIBLE
        }
      }
    })

    viewModel.getLotteryNumbers().observe(viewLifecycleOwner) { onNumbersLoaded(it) }

    binding.scrollTopButton.setOnClickListener(buildGoHomeClickListener())
    val detailsButton = binding.detailsButton
    // Shown for three game keys; the other two known keys and any unknown key hide it without
    // taking space.
    detailsButton.visibility = when (gameType) {
      "http://xl649" -> View.VISIBLE
      "http://xsl638" -> View.VISIBLE
      "http://xd539" -> View.VISIBLE
      else -> View.GONE
    }
    detailsButton.setOnClickListener(buildGameDetailClickListener())
  }

  override val logTag = "LotteryNumbersFragment"

  private val itemClickListener = View.OnClickListener {
    // Each card view's tag must hold a String, which is passed as is to the viewer.
    val action = LotteryNumbersFragmentDirections.toViewer(it.tag as String)
    navController.navigateSafely(action)
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The action bar is only taken from an AppCompatActivity host; with any other host nothing is
    // assigned here.
    if (context is AppCompatActivity) {
      supportActionBar = context.supportActionBar
    }
  }
}
