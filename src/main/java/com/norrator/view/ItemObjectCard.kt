/*
 * Fills a card with one row per function item or news item, each row showing an icon and a text.
 * initView sets the container, title, inflater and navigator once, outside edit mode only, and
 * both setFunctionGroup and setNewsItems rely on them. Each set call first drops rows left by a
 * previous call, then inflates new ones; a row's icon comes from Picasso for http addresses or
 * from getFunctionIcon otherwise. Row clicks go to the caller's listener when one is given,
 * otherwise to the companion handlers, which log an analytics event and ask the hosting
 * NavigationCallbacks to open the item's address.
 */
package com.norrator.view

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import app.navigation.NavigationCallbacks
import com.norrator.R
import com.norrator.base.AnalyticsTracker
import com.norrator.base.Logger
import com.norrator.room.FunctionGroup
import com.norrator.room.FunctionItem
import com.norrator.room.NewsItem
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference

class ItemObjectCard(
    context: Context,
    attrs: AttributeSet?
) : CardView(context, attrs) {

    /**
     * Null when the context does not implement NavigationCallbacks; the default click handlers
     * then do nothing.
     */
    private var navigator: NavigationCallbacks? = null
    private var container: LinearLayout? = null
    private lateinit var inflater: LayoutInflater
    private var titleView: TextView? = null

    init {
        // Skipped in the layout editor, so inflater stays uninitialized there and the set methods
        // cannot be used.
        if (!isInEditMode) {
            initView()
        }
    }

    @SuppressLint("InflateParams")
    private fun initView() {

        inflater = LayoutInflater.from(WeakReference(context).get())
        // Inflated without a parent and attached to the card by addView at the end of initView.
        container = inflater.inflate(R.layout.view_l_container, null) as LinearLayout
        titleView = container!!.findViewById(R.id.v_title_text)
        // The hosting activity routes clicks that no external listener takes.
        navigator = context as? NavigationCallbacks

        addView(container)
    }

    private fun clearItems() {
        val container = container
        // Keeps the child at index 0 and removes every later one, so calling a set method again
        // replaces the rows rather than adding to them; with one child or fewer nothing happens.
        if (container != null && container.childCount > 1) {
            container.removeViews(1, container.childCount - 1)
        }
    }

    //ItemObject 별 아이콘 link
    private fun getFunctionIcon(file: String): Int {
        Logger.logDebug("ItemObjectCard", "file : $file")
        return if (file.startsWith("local://")) {
            when (file.substring(8)) {
                "menu_d539.png" -> R.drawable.menu_d539
                "menu_heart.png" -> R.drawable.menu_heart
                "menu_l3d.png" -> R.drawable.menu_l3d
                "menu_l4d.png" -> R.drawable.menu_l4d
                "menu_l649.png" -> R.drawable.menu_l649
                "menu_map.png" -> R.drawable.menu_map
                "menu_sl638.png" -> R.drawable.menu_sl638
                "newsdownload.png" -> R.drawable.newsdownload
                "newsfb.png" -> R.drawable.newsfb
                "ml38logo.png" -> R.drawable.ml38logo
                "ml39logo.png" -> R.drawable.ml39logo
                "ml49logo.png" -> R.drawable.ml49logo
                "newsgetloto.png" -> R.drawable.newsitonii
                "newsgetweather.png" -> R.drawable.newsitonii
                "newsgift.png" -> R.drawable.newsgift
                "newsgreat.png" -> R.drawable.newsgreat
                "newsitonii.png" -> R.drawable.newsitonii
                "newsrepoter.png" -> R.drawable.newsrepoter
                "newsstart.png" -> R.drawable.newsstart
                "toniilogo.png" -> R.drawable.toniilogo
                "tv.png" -> R.drawable.tv
                "bingologo.png" -> R.drawable.bingologo
                "happylogo.png" -> R.drawable.happylogo
                "bigredpack.png" -> R.drawable.bigredpack
                else -> {
                    R.drawable.ic_bingo
                }
            }
        } else {
            R.drawable.ic_bingo
        }
    }

    companion object {

        /**
         * With no navigator nothing is logged or opened. Otherwise con is replaced by browser when
         * the url contains ?brw=brw, a FUNCTION_CLICK event records con and the url, and the url
         * is opened: with browser for the marker, with the item's con for the three listed http
         * prefixes, and for any other url also with the item's con, using Uri.EMPTY for an empty
         * string.
         */
        private fun onFunctionItemClick(itemObjectCard: ItemObjectCard, item: FunctionItem, view: View) {
            val navigator = itemObjectCard.navigator
            if (navigator != null) {
                val urlStr = item.url
                var con = item.con
                Logger.logInfo("ItemObjectCard", "urlStr : $urlStr")

                Logger.logInfo("ItemObjectCard", "con : $con")
                if (urlStr!!.contains("?brw=brw")) {
                    con = "browser"
                }
                val params = HashMap<String, String>()
                params["FUNCTION_CON"] = con
                params["URL"] = urlStr
                AnalyticsTracker.logMapEvent("FUNCTION_CLICK", params, itemObjectCard.context)
                if (urlStr.contains("?brw=brw")) {
                    navigator.onUriOpened(Uri.parse(urlStr), "browser")
                    return
                } else if (urlStr.startsWith("http://xja") || urlStr.startsWith("http://toniiwebsnap") || urlStr.startsWith(
                        "http://xbigpack"
                    )
                ) {
                    // con can only still hold the item's own value here, because the marker case
                    // returned above.
                    navigator.onUriOpened(Uri.parse(urlStr), con)
                    return
                }
                Logger.logInfo("ItemObjectCard", "item.getUrl : " + item.url)
                Logger.logInfo("ItemObjectCard", "item.getCon : " + item.con)
                navigator.onUriOpened(if (urlStr.isEmpty()) Uri.EMPTY else Uri.parse(urlStr), item.con)
            }
        }

        /**
         * Same routing as onFunctionItemClick but for news rows: the event is NEWS_CLICK with key
         * NEWS_CON, and con is never reassigned, the browser value being used only for the event
         * and the marker branch.
         */
        private fun onNewsItemClick(itemObjectCard: ItemObjectCard, item: NewsItem, view: View) {
            val navigator = itemObjectCard.navigator
            if (navigator != null) {
                val urlStr = item.url
                val con = item.con

                Logger.logInfo("ItemObjectCard", "urlStr : $urlStr")
                Logger.logInfo("ItemObjectCard", "con : $con")

                val param = if (urlStr.contains("?brw=brw")) "browser" else con
                val params = hashMapOf<String, String>()
                params["NEWS_CON"] = param
                params["URL"] = urlStr
                AnalyticsTracker.logMapEvent("NEWS_CLICK", params, itemObjectCard.context)

                // Branches are checked in order, so a url with the marker and one of the prefixes
                // opens with browser.
                when {
                    urlStr.contains("?brw=brw") -> navigator.onUriOpened(Uri.parse(urlStr), "browser")
                    urlStr.startsWith("http://xja") || urlStr.startsWith("http://toniiwebsnap") || urlStr.startsWith("http://xbigpack") -> navigator.onUriOpened(Uri.parse(urlStr), con)
                    else -> {
                        Logger.logInfo("ItemObjectCard", "item.getUrl : ${item.url}")
                        Logger.logInfo("ItemObjectCard", "item.getCon : ${item.con}")
                        navigator.onUriOpened(
                            if (item.url.isEmpty()) Uri.EMPTY else Uri.parse(item.url),
                            item.con
                        )
                    }
                }
            }
        }
    }

    /**
     * Sets the title, dot divider and card colour, then adds one row per function in list order.
     */
    fun setFunctionGroup(functionGroup: FunctionGroup, onClickListener: View.OnClickListener?){
        Logger.logInfo("ItemObjectCard", "setFunctionGroup invoked")
        clearItems()

        val resources = resources
        titleView!!.text = functionGroup.title
        container!!.dividerDrawable =
                ResourcesCompat.getDrawable(resources, R.drawable.bingo_dot_divider, null)
        setCardBackgroundColor(
            ResourcesCompat.getColor(
                resources,
                R.color.card_background,
                null
            )
        )

        val functionList: List<FunctionItem> = functionGroup.functions
        Logger.logInfo("ItemObjectCard", "itemList.size : " + functionList.size)
        // 36dp in pixels: 480 dpi gives 108 px and 420 dpi gives 94 px.
        val size = (36 * resources.displayMetrics.density).toInt()

        for (functionItem in functionList)    {
            val v: View = inflater.inflate(R.layout.item_l_item, this, false)
            val desc = v.findViewById<TextView>(R.id.v_desc)

            // shrink the description for large font scales
            val fontSize: Double = resources.configuration.fontScale.toDouble()
            // Example: font scale 1.15 gives 16sp, 1.25 gives 15sp, 1.3 or more gives 14sp, and
            // below 1.1 the layout's own size stays.
            if (fontSize >= 1.1 && fontSize < 1.2){
                desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
            } else if (fontSize >= 1.2 && fontSize < 1.3) {
                desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
            } else if (1.3 <= fontSize) {
                desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
            }

            val iconWeb = v.findViewById<ImageView>(R.id.v_l_icon_web)
            val iconLocal = v.findViewById<ImageView>(R.id.v_l_icon_local)

            val functionImageFile = functionItem.image
            // Any image string starting with http is loaded into the web icon at size by size
            // pixels and the local icon is hidden; other strings pick a bundled drawable and hide
            // the web icon.
            if (functionImageFile.startsWith("http")) {

                Picasso.get().load(functionImageFile).into(iconWeb)
                iconWeb.layoutParams = LinearLayout.LayoutParams(size, size)
                iconLocal.visibility = View.GONE
            } else {
                iconLocal.setImageResource(getFunctionIcon(functionItem.image))
                iconWeb.visibility = View.GONE
            }

            desc.text = functionItem.text
            // With a listener the FunctionItem is stored as the row's tag so the listener can tell
            // rows apart, since it receives only the view; without one, the default handler gets
            // the item directly through the closure.
            if (onClickListener != null) {
                v.tag = functionItem
                v.setOnClickListener(onClickListener)
            } else {
                v.setOnClickListener { view ->
                    onFunctionItemClick(this /* ItemObjectCard */,functionItem,view)
                }
            }
            container!!.addView(v)
        }
    }

    /**
     * Hides the title and uses the news card colour; rows are built like function rows except that
     * their text is forced to black.
     */
    fun setNewsItems(newsList: List<NewsItem>, onClickListener: View.OnClickListener?) {
        Logger.logInfo("ItemObjectCard", "setNewsItem invoked")
        clearItems()

        val resources = resources
        titleView!!.visibility = View.GONE
        setCardBackgroundColor(
            ResourcesCompat.getColor(
                resources,
                R.color.news_card_background,
                null
            )
        )

        Logger.logInfo("ItemObjectCard", "itemList.size : " + newsList.size)

        // Same 36dp size as for function rows.
        val size = (36 * resources.displayMetrics.density).toInt()
        for (newsItem in newsList) {
            val v = inflater.inflate(R.layout.item_l_item, this, false)
            val desc = v.findViewById<TextView>(R.id.v_desc)

            // shrink the description for large font scales
            val fontSize: Double = resources.configuration.fontScale.toDouble()
            if (fontSize >= 1.1 && fontSize < 1.2){
                desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
            } else if (fontSize >= 1.2 && fontSize < 1.3) {
                desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
            } else if (1.3 <= fontSize) {
                desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
            }

            desc.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    android.R.color.black,
                    null
                )
            )

            val iconWeb = v.findViewById<ImageView>(R.id.v_l_icon_web)
            val iconLocal = v.findViewById<ImageView>(R.id.v_l_icon_local)

            val newsImageFile = newsItem.image
            // Same icon choice as for function rows; local names go through getFunctionIcon too.
            if (newsImageFile.startsWith("http")) {

                Picasso.get().load(newsImageFile).into(iconWeb)
                iconWeb.layoutParams = LinearLayout.LayoutParams(size, size)
                iconLocal.visibility = View.GONE
            } else {
                iconLocal.setImageResource(getFunctionIcon(newsItem.image))
                iconWeb.visibility = View.GONE
            }

            desc.text = newsItem.text
            // The listener receives the NewsItem through the row's tag, as with function rows.
            if (onClickListener != null) {
                v.tag = newsItem
                v.setOnClickListener(onClickListener)
            } else {
                v.setOnClickListener { view ->
                    onNewsItemClick(this /* ItemObjectCard */,newsItem,view)
                }
            }
            // Rows are appended after the kept first child of the container, in list order.
            container!!.addView(v)
        }
    }
}
