/*
 * Feeds a RecyclerView with cards, optionally framed by a header row at position 0 and a footer
 * row at the end, so card indices shift by one while a header exists. Each card's type picks its
 * row. Lottery draws get a per-game view type and layout, bound with a formatted title, issue
 * number, prize text and numbers. News and function-group cards go to an object card view. The
 * header holds a ViewPager2 whose arrows, page callback and timer-driven auto-scroll all read one
 * page count kept in the companion, updated by an observer on the pager's adapter. setHeaderView
 * must run before startAutoScroll or any arrow click, since it assigns the pager.
 */
package app.lottery

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.norrator.base.BaseCardFragment
import com.norrator.base.Logger
import com.norrator.room.FunctionGroup
import com.norrator.room.LotteryData
import com.norrator.room.NewsItem
import com.norrator.view.ItemObjectCard
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

class LotteryCardAdapter(
    lotteryCards: List<BaseCardFragment.LotteryCard>,
    private val onClickListener: View.OnClickListener,
    private val footerView: View?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * Current card list, replaced wholesale by updateCards.
     */
    private var cards: List<BaseCardFragment.LotteryCard>
    /**
     * Null until setHeaderView; while set, every card sits one position later than its index.
     */
    private var headerView: View? = null
    /**
     * Set by startAutoScroll; stopAutoScroll cancels and clears it together with the task.
     */
    private var pageTimer: Timer? = null
    private var pageTimerTask: TimerTask? = null
    /**
     * Assigned in setupHeader; as a lateinit property it throws if the timer task or an arrow
     * handler reads it first.
     */
    private lateinit var mediaViewPager: ViewPager2

    init{
        cards = lotteryCards
        Logger.logDebug("LotteryCardAdapter", "lotteryCards.size : ${lotteryCards.size}")

        if (footerView != null) {
            notifyItemChanged(itemCount - 1)
        }
    }

    /**
     * Appends the 新 marker only when isToday accepts the date; other dates and null pass through
     * unchanged.
     */
    private fun formatTitle(date: String?): String? {
        var title: String? = date
        if (isToday(title)) {
            title = String.format("%1s 新", title)
        }

        return title
    }

    /**
     * L3D, L4D and D539 ignore the prize and show only the 頭獎 label. L649 and SL638 prefix the
     * prize with it, and trim cuts the trailing space when the prize is null. Any other type shows
     * the prize, or an empty string.
     */
    private fun formatPrizeLabel(type: String?, prize: String?): String? {
        var result: String? = prize
        when (type) {
            "L3D", "L4D", "D539" -> result = "頭獎"
            "L649", "SL638" -> result = String.format("頭獎 %1s", prize ?: "").trim()
            else -> result = prize ?: ""
        }

        return result
    }

    /**
     * Appends a unit by game type: L3D with "5" gives "5千", and L649 with "3" gives "3億". Unknown
     * types get 萬, and a null prize yields the bare unit.
     */
    private fun formatPrizeAmount(type: String?, prize: String?): String {
        var result: String =
            prize ?: ""

        when (type) {
            "L3D" -> result = String.format("%1s千", result)
            "L4D", "D539" -> result = String.format("%1s萬", result)
            "L649", "SL638" -> result = String.format("%1s億", result)
            else -> result = String.format("%1s萬", result)
        }

        return result
    }

    /**
     * Drops the first three characters, so "123456" gives "第456期". Null or strings of three
     * characters or fewer give an empty string.
     */
    private fun formatIssueNumber(terms: String?): String {
        var result: String = ""
        if (terms != null && terms.length > 3) {
            result = String.format("第%1s期", terms.drop(3))
        }

        return result
    }

    /**
     * Fills one lottery row. The draw is stored as the row's tag, which puts it on the view that
     * the click listener receives.
     */
    private fun bindLotteryCard(holder: LotteryCardViewHolder, data: LotteryData) {
        holder.itemView.tag = data
        // trailing empty entries are dropped
        val numbers: List<String> = Regex(",")
            .split(data.numbers, 0)
            .dropLastWhile { it.isEmpty() }
        val special = data.special

        holder.titleView.text = formatTitle(data.date)
        holder.blinkTitle(isToday(data.date))
        holder.subtitleView.text = formatIssueNumber(data.terms)
        holder.periodView.text = formatPrizeLabel(data.type, data.miss)
        holder.drawDateView.text = formatPrizeAmount(data.type, data.prize)

        // Numbers fill the slots in order; a slot is null when the game's layout lacks that id,
        // and the safe call skips it.
        numbers.indices.forEach { i ->
            holder.numberViews[i]?.text = numbers[i]
        }

        // When the layout has no special view or the draw has no special number, the view keeps
        // its earlier text.
        if (holder.specialNumberView != null && special != null) {
            holder.specialNumberView.text = special
        }
    }

    // Only a well-formed "y/m/d" date equal to today counts as today.
    private fun isToday(dateString: String?): Boolean {
        return dateString?.let {
            val parts = it.split("/")
            if (parts.size == 3) {
                val (rocYear, month, day) = parts
                val today = Calendar.getInstance()
                val currentYear = today.get(Calendar.YEAR) - 1911  // 轉民國年
                val currentMonth = today.get(Calendar.MONTH) + 1
                val currentDay = today.get(Calendar.DAY_OF_MONTH)

                // Parts are compared as strings against unpadded numbers, so a month written "07"
                // never matches 7.
                rocYear == currentYear.toString() && month == currentMonth.toString() && day == currentDay.toString()
            } else {
                false
            }
        } ?: false
    }

    /**
     * Handlers are wired only when the pager already has a MediaPagerAdapter. Otherwise just the
     * pager reference is stored and the buttons stay without handlers.
     */
    private fun setupHeader(view: View) {
        val TAG = "LotteryCardAdapter"
        Logger.logInfo(TAG, "onHeaderViewCreated invoked!!")

        mediaViewPager = view.findViewById(R.id.mediaViewPager)
        val prevButton = view.findViewById<ImageButton>(R.id.btn_prev)
        val nextButton = view.findViewById<ImageButton>(R.id.btn_next)

        val adapter = mediaViewPager.adapter
        if (adapter is MediaPagerAdapter) {
            // The observer keeps the shared page count current, so the arrows, the timer and the
            // page callback all use the same value.
            adapter.registerAdapterDataObserver(HeaderPagerObserver(
                adapter,
                prevButton,
                nextButton))

            prevButton?.setOnClickListener { showPreviousPage(this, it) }
            nextButton?.setOnClickListener { showNextPage(this, it) }

            mediaViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    val TAG = "LotteryCardAdapter"
                    Logger.logInfo(TAG, "onPageSelected($position)")
                    updateArrowVisibility(position, pageCount, prevButton, nextButton)
                }
            })
        }
    }

    /**
     * Hides the arrow that would step past either end. With pageCount 3, index 2 hides only the
     * right arrow; with one page both hide, since index 0 is first and last.
     */
    private fun updateArrowVisibility(
        selectedPageIndex: Int,
        pageCount: Int,
        leftButton: ImageButton?,
        rightButton: ImageButton?
    ) {
        leftButton?.visibility = if (selectedPageIndex == 0) View.INVISIBLE else View.VISIBLE
        rightButton?.visibility = if (selectedPageIndex == pageCount - 1) View.INVISIBLE else View.VISIBLE
    }

    fun setHeaderView(headerView: View) {
        val TAG = "LotteryCardAdapter"
        Logger.logInfo(TAG, "setHeaderView invoked!!")

        val headInitted = (this.headerView == null)
        this.headerView =headerView

        // The row is inserted only the first time a header is set. Later calls rebind the new
        // view's pager controls without notifying.
        if(headInitted)
            notifyItemInserted(0)

        setupHeader(headerView)
    }

    /**
     * The first advance comes after 10 s, then one every 10 s. The timer thread posts each step to
     * the main looper so the pager is only touched there. The index wraps: with 3 pages, page 2
     * goes to 0. Nothing moves while pageCount is 0.
     */
    fun startAutoScroll() {
        pageTimerTask = object : TimerTask() {
            override fun run() {
                Handler(Looper.getMainLooper()).post {
                    val currentItem = mediaViewPager.currentItem
                    if (pageCount > 0) {
                        mediaViewPager.setCurrentItem((currentItem + 1) % pageCount, true)
                    }
                }
            }
        }
        pageTimer = Timer().apply {
            schedule(pageTimerTask, 10000L, 10000L)
        }
    }

    /**
     * Cancels and drops both the timer and its task, so the next startAutoScroll builds fresh
     * ones.
     */
    fun stopAutoScroll() {
        pageTimer?.cancel()
        pageTimer = null
        pageTimerTask?.cancel()
        pageTimerTask = null
    }

    /**
     * On a full data change of the pager's adapter, copies its item count into the companion's
     * pageCount and shows both arrows when there is at least one page. Only onChanged is
     * overridden, so item-range notifications leave the count as it was.
     */
    class HeaderPagerObserver(
        private val adapter: RecyclerView.Adapter<*>,
        private val button: ImageButton?,
        private val button1: ImageButton?,
    ): RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            pageCount = (adapter as MediaPagerAdapter).itemCount
            button?.visibility =  if (pageCount > 0) View.VISIBLE else View.INVISIBLE
            button1?.visibility =  if (pageCount > 0) View.VISIBLE else View.INVISIBLE
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateCards(newCards: List<BaseCardFragment.LotteryCard>) {
        cards = newCards
        notifyDataSetChanged()
    }

    /**
     * With 5 cards plus a header and a footer, this returns 7.
     */
    override fun getItemCount(): Int {
        var itemCount: Int = cards.size

        if(headerView != null)
            itemCount+=1

        if (footerView != null)
            itemCount+=1

        return itemCount
    }

    override fun getItemViewType(position: Int): Int {
        val TAG = "LotteryCardAdapter"

        // 0 is the header, -1 the footer
        if (headerView != null && position == 0) return 0
        if (footerView != null && position == itemCount - 1) return -1

        Logger.logInfo(TAG, "getItemViewType($position)")

        // Removing the header row turns the adapter position into a card index, e.g. position 3
        // with a header reads cards[2].
        val newPosition: Int = if (headerView != null) {
            position-1
        } else {
            position
        }

        Logger.logInfo(TAG, "newPosition : ($newPosition)")

        val card = cards[newPosition]
        val cardType = card.type
        Logger.logInfo(TAG, "cardType : $cardType")

        when(cardType) {
            // lottery cards get a view type per game
            1 -> {
                val lotteryData: LotteryData = card.item as LotteryData
                val lotteryType: String = lotteryData.type
                Logger.logInfo(TAG, "lotteryType : $lotteryType")

                // A game outside these five falls back to 1, the card type itself.
                return when(lotteryType) {
                    "L649" -> 10
                    "SL638" -> 11
                    "L3D" -> 13
                    "L4D" -> 14
                    "D539" -> 20
                    else -> cardType
                }
            }
            else -> return cardType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val TAG: String = "LotteryCardAdapter"

        Logger.logInfo(TAG, "onBindViewHolder($position) invoked!!")
        // The view type picks the branch. Header, footer and type 1 rows have no branch and are
        // left unbound here.
        val itemType: Int = getItemViewType(position)
        Logger.logInfo(TAG, "itemType : $itemType")

        val newPosition: Int = if (headerView != null) {
            position-1
        } else {
            position
        }

        when (itemType)
        {
            2 -> {
                if(holder is ObjectCardViewHolder) {
                    // Type 2 cards carry a list of news items. The generic cast checks only that
                    // the item is a List.
                    val newsItems: List<NewsItem> = cards[newPosition].item as List<NewsItem>
                    holder.cardView.setNewsItems(newsItems, onClickListener)
                }
            }

            3 -> {
                if(holder is ObjectCardViewHolder) {
                    // Type 3 cards carry a FunctionGroup.
                    val newsItems: FunctionGroup = cards[newPosition].item as FunctionGroup
                    holder.cardView.setFunctionGroup(newsItems, onClickListener)
                }
            }

            10,
            11,
            13,
            14,
            20 -> {
                // This cast holds because onCreateViewHolder builds a LotteryCardViewHolder for
                // each of these five types.
                val lotteryHolder = holder as LotteryCardViewHolder
                val lotteryData: LotteryData = cards[newPosition].item
                        as LotteryData
                bindLotteryCard(lotteryHolder, lotteryData)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val TAG: String = "LotteryCardAdapter"
        Logger.logInfo(TAG, "onCreateViewHolder invoked!!")

        // Header and footer rows reuse the single views handed in instead of inflating, each
        // wrapped in the plain holder.
        if (viewType == 0) {
            if (headerView != null)
                return HeaderViewHolder(headerView!!)
        }

        if (viewType == -1) {
            if (footerView != null)
                return HeaderViewHolder(footerView)
        }

        val inflater = LayoutInflater.from(parent.context)
        // Each game type has its own layout; types 2 and 3 share the object card layout.
        val layoutId: Int = when (viewType) {
            10 -> R.layout.fragment_lottery_item
            11 -> R.layout.fragment_lottery_item_plus
            13 -> R.layout.fragment_lottery_item_3d
            14 -> R.layout.fragment_lottery_item_4d
            20 -> R.layout.fragment_lottery_item_539
            2,
            3 -> R.layout.fragment_card_object

            else -> {
                // Any other view type, such as 1 for an unlisted game, gets a holder around the
                // header view.
                return HeaderViewHolder(headerView!!)
            }
        }

        val view = inflater.inflate(layoutId, parent, false)
        return when(viewType){
            2,
            3 ->
            { ObjectCardViewHolder(view) }
            else -> {
                LotteryCardViewHolder(view, onClickListener)
            }
        }
    }

    companion object {
        /**
         * Because it lives in the companion, this is one value shared by every adapter instance;
         * HeaderPagerObserver writes it.
         */
        private var pageCount: Int = 0

        /**
         * Steps back one page, stopping at 0.
         */
        private fun showPreviousPage(
            adapter: LotteryCardAdapter,
            view: View,
        ){
            adapter.mediaViewPager.apply {
                currentItem = (currentItem - 1).coerceAtLeast(0)
            }
        }

        /**
         * Steps forward, clamped to the last page: with 4 pages, index 3 stays 3.
         */
        private fun showNextPage(
            adapter: LotteryCardAdapter,
            view: View,
        ){
            adapter.mediaViewPager.apply {
                currentItem = (currentItem + 1).coerceAtMost(pageCount - 1)
            }
        }
    }

    /**
     * Base holder that finds the title and subtitle, sends item clicks to the listener and can
     * pulse the title colour.
     */
    open class AnimatedTextHolder(
        itemView: View,
         listener: View.OnClickListener
    ) : RecyclerView.ViewHolder(itemView){

        val titleView = itemView.findViewById<TextView>(R.id.tv_title)
        val subtitleView = itemView.findViewById<TextView>(R.id.tv_subtitle)
        // The title's own colours, restored when a rebound holder stops pulsing.
        private val titleColors = titleView.textColors
        private var blinkAnimator: ObjectAnimator? = null

        init{
            itemView.setOnClickListener(listener)
        }

        fun blinkTitle(blink: Boolean) {
            // Each bind first stops the pulse of the holder's previous draw.
            blinkAnimator?.cancel()
            titleView.setTextColor(titleColors)
            if(blink){
                // Pulses between red and white, 3 s each way, until the holder is bound again.
                blinkAnimator = ObjectAnimator.ofInt(titleView, "textColor", Color.RED, Color.WHITE)
                    .apply {
                        duration = 3000
                        setEvaluator(ArgbEvaluator())
                        repeatCount = ValueAnimator.INFINITE
                        repeatMode = ValueAnimator.REVERSE
                        start()
                    }
            }
        }
    }

    /**
     * Holds the views for one lottery draw. The number slots and the special view are nullable
     * because findViewById returns null when a layout lacks the id.
     */
    class LotteryCardViewHolder(
        itemView: View,
        listener: View.OnClickListener
    ) : AnimatedTextHolder(itemView, listener) {
        val periodView: TextView = itemView.findViewById(R.id.tv_period)
        val drawDateView: TextView = itemView.findViewById(R.id.tv_draw_date)
        val numberViews: Array<TextView?> = arrayOf(
            itemView.findViewById(R.id.tv_number1),
            itemView.findViewById(R.id.tv_number2),
            itemView.findViewById(R.id.tv_number3),
            itemView.findViewById(R.id.tv_number4),
            itemView.findViewById(R.id.tv_number5),
            itemView.findViewById(R.id.tv_number6)
        )
        val specialNumberView: TextView? = itemView.findViewById(R.id.tv_special_number)
    }

    /**
     * Wraps the inflated object card, which receives either news items or a function group.
     */
    class ObjectCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardView: ItemObjectCard = itemView.findViewById(R.id.cardView)
    }

    /**
     * Plain holder for the header and footer views, which the adapter never binds.
     */
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
