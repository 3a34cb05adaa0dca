/*
 * Base fragment that shows a list of lottery cards and, when hasLotteryCards is true, a media
 * pager header, both fed by a view model the subclass creates. onCreate builds the view model.
 * onViewCreated builds empty adapters, wires the list and pager, and observes the view model's
 * LiveData. onStart calls update, which shows the loading dialog and asks for a refresh. Arriving
 * cards refill the adapter and dismiss the dialog, while an arriving message shows an error. A
 * list click does not act at once: it hands a TagClickHandler to the activity, whose confirmation
 * routes the clicked view's tag to navigation or to the action handler.
 */
package com.norrator.base

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.lottery.LotteryCardAdapter
import app.lottery.MediaPagerAdapter
import com.norrator.fragment.LotteryCardsFragmentDirections
import com.norrator.room.FunctionItem
import com.norrator.room.LotteryData
import com.norrator.room.MediaItem
import com.norrator.room.NewsItem
import databinding.ContentBinding
import java.lang.ref.WeakReference

abstract class BaseCardFragment : BaseAdFragment() {

    protected lateinit var headerContainerBinding: ContentBinding
    protected var cardsContainerView : View? = null
    protected lateinit var lotteryCardsListHeader: View
    protected lateinit var recyclerView: RecyclerView
    protected lateinit var navigationController : NavController

    /**
     * Maps a message type to a handler and ignores unknown types. Only openViewer must be
     * implemented; openUrl and onToniiAction do nothing unless overridden.
     */
    abstract class ActionHandler(protected val navCtrl: NavController) :
        MessageDialogListener {

        override fun onMessage(type: String, destination: String) {
            when (type) {
                "viewer" -> openViewer(destination)
                "bigpack" -> openUrl(destination)
                "tonii" -> onToniiAction()
            }
        }

        // Navigates only when the current destination knows the action
        protected fun NavController.navigateTo(direction: NavDirections) {
            // If there is no current destination, or it does not define this action, nothing
            // happens. Without this check, navigate would throw, for example on a second tap after
            // the first one already left the screen.
            currentDestination?.getAction(direction.actionId)
                ?.let { navigate(direction) }
        }

        abstract fun openViewer(url: String)
        open fun openUrl(url: String) {}
        open  fun onToniiAction() {}
    }

    /**
     * Decides how a load error is shown: true gives a dialog, false gives a toast. The value
     * persists between update calls.
     */
    private var forceRefresh: Boolean = false
    abstract val actionHandler: MessageDialogListener

    private lateinit var genericCardsViewModel: CardViewModel
    private lateinit var lotteryCardAdapter: LotteryCardAdapter
    private lateinit var mediaPagerAdapter: MediaPagerAdapter

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            Log.v(logTag,"dy : $dy")
            if (recyclerView.layoutManager !is LinearLayoutManager) return
            // The list's own offset already counts the rows above the first visible one.
            val totalScroll = recyclerView.computeVerticalScrollOffset()
            // Reports the absolute vertical offset, not the per-event dy that is logged above.
            callbacks?.onPageSelected(totalScroll)
        }
    }

    abstract val hasLotteryCards: Boolean

    protected fun update(forceRefresh: Boolean? = false) {
        // Passing null keeps the previous flag, while the default false resets it. For example,
        // update(true) followed by a failed load shows a dialog; the next onStart calls update(),
        // so a later failure shows only a toast.
        forceRefresh?.let { this.forceRefresh = it }
        loadingDialog?.show()
        genericCardsViewModel.refresh()
    }

    data class LotteryCard(val type: Int, val item: Any?)

    private fun updateLotteryCards(cards: List<LotteryCard>) {
        lotteryCardAdapter.updateCards(cards)
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
    }

    /**
     * The incoming text is only logged. The user always sees the same fixed string resource.
     */
    private fun onMessageReceived(msg: String) {
        Log.d("BaseCardFragment", "message : $msg")
        val errmsg = getString(R.string.msg_failed_to_load_contents)
        if (forceRefresh) {
            showMessageDialog(errmsg)
        } else {
            showToast(errmsg)
        }
    }

    private fun showToast(msg: String) {
        Log.d("BaseCardFragment", "showToast invoked!!")
        // Only show the toast while the fragment is attached
        if (isAdded) {
            Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Both adapters start empty and are filled by the observers. This must run before
     * setupRecyclerView and setupMediaPager, which assign these lateinit adapters.
     */
    private fun initAdapters() {
        mediaPagerAdapter = MediaPagerAdapter(this,emptyList(),actionHandler)
        lotteryCardAdapter = LotteryCardAdapter(emptyList(),itemClickListener,cardsContainerView)
    }

    private fun setupMediaPager() {
        headerContainerBinding.viewPager.apply {
            adapter = mediaPagerAdapter
        }
        genericCardsViewModel.mediaItems.observe(viewLifecycleOwner) { mediaItems ->
            updateMediaPager(mediaItems)
        }
    }

    private fun updateMediaPager(items: List<MediaItem>) {
        mediaPagerAdapter.updateMediaViews(items)
    }

    /**
     * recyclerView is lateinit, so it must be assigned before onViewCreated reaches this point, or
     * the access throws.
     */
    private fun setupRecyclerView(view: View) {
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        recyclerView.addItemDecoration(
            SpacingItemDecoration(
                recyclerView.resources.getDimensionPixelSize(R.dimen.vertical_spacing),
                hasLotteryCards
            )
        )
        recyclerView.adapter = lotteryCardAdapter
        recyclerView.addOnScrollListener(scrollListener)
    }

    abstract fun createGenericCardsViewModel(): CardViewModel

    private val itemClickListener = View.OnClickListener {
        onListItemClick(it)
    }

    private fun handleCardClick(gameData: LotteryData, tracker: AnalyticsTracker,nav: NavController) {
        tracker.logGameSelected(gameData)
        nav.navigateSafely(LotteryCardsFragmentDirections.toLotteryNumbers(gameData.url))
    }

    private fun handleItemClick(
        item: Any?,
        tracker: AnalyticsTracker
    ) {
        val banner = item as? FunctionItem
        val news = item as? NewsItem

        // Takes the URL from whichever type matched and falls back to an empty string. Any URL
        // containing "?brw=brw" forces the browser action. For example, a NewsItem with url
        // "page?brw=brw" and con "viewer" dispatches "browser".
        val url = banner?.url ?: news?.url ?: ""
        val action = if (url.contains("?brw=brw")) {
            "browser"
        } else {
            banner?.con ?: news?.con ?: ""
        }

        val analyticsEvent = when (item) {
            is FunctionItem -> "FUNCTION_CON"
            is NewsItem -> "NEWS_CON"
            else -> return
        }

        tracker.logFunctionClick(analyticsEvent, action, url)
        dispatchAction(action, url)
    }

    private fun dispatchAction(action: String, url: String) {
        Log.d(logTag, "handleItemObject $action/$url invoked!!")
        // Three types go to actionHandler with the raw URL. Four types go to the activity as a
        // parsed Uri. Anything else is only logged.
        when (action) {
            "viewer",
            "bigpack",
            "tonii" -> actionHandler.onMessage(action, url)
            "youtube",
            "store",
            "browser",
            "lotoshopmap" -> onActivityInteractionListener.onUriOpened(Uri.parse(url), action)
            else -> Log.e(logTag, "Unknown action type: $action")
        }
    }

    /**
     * Holds the clicked view until the activity confirms. The confirmation reason is not used.
     */
    class TagClickHandler(
        private val view: View,
        private val fragment: BaseCardFragment,
    ) : MessageDialogListener.ConfirmListener {

        fun doAction() {
            val tag = view.tag
            val ctx = WeakReference(view.context).get()!!
            val tracker = AnalyticsTracker(ctx)
            val nav = Navigation.findNavController(view)
            // The tag set on the card view picks the route: LotteryData opens the numbers screen
            // with its url; FunctionItem and NewsItem go through handleItemClick.
            if (tag is LotteryData) {
                fragment.handleCardClick(tag, tracker,nav)
            } else if (tag is FunctionItem || tag is NewsItem) {
                fragment.handleItemClick(tag, tracker)
            } else {
                Log.e(fragment.logTag, "Unknown tag type: $tag")
            }
        }

        override fun onConfirm(reason: String) {
            doAction()
        }
    }

    private fun onListItemClick(view: View) {
        Log.d(logTag, "listItemClickHandler invoked!!")
        // The activity decides whether and when to call onConfirm, so a click may never lead to an
        // action.
        onActivityInteractionListener.onSelection(TagClickHandler(view,this))
    }

    private fun observeViewModel() {
        genericCardsViewModel.cards.observe(viewLifecycleOwner) { cards ->
            updateLotteryCards(cards)
        }

        genericCardsViewModel.message.observe(viewLifecycleOwner) { message ->
            onMessageReceived(message)
        }
    }

    override fun onPause() {
        // Auto-scroll is stopped before super.onPause. It is paired with the start in onResume.
        if (hasLotteryCards) {
            lotteryCardAdapter.stopAutoScroll()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (hasLotteryCards) {
            // The header is attached again on every resume, before auto-scroll restarts.
            lotteryCardAdapter.setHeaderView(lotteryCardsListHeader)
            lotteryCardAdapter.startAutoScroll()
        }
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate so it already exists when onViewCreated registers its observers.
        genericCardsViewModel = createGenericCardsViewModel()
    }

    /*
     * set up adaptors after fragment is created
     */
    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAdapters()
        setupRecyclerView(view)
        if (hasLotteryCards) setupMediaPager()
        observeViewModel()
    }

    /*
     *load data in fragment after it's attached and viewCreated
     */
    override fun onStart() {
        super.onStart()
        // Runs on every start with the default false, so the data reloads whenever the fragment
        // becomes visible again, and forceRefresh is reset.
        update()
    }
}
