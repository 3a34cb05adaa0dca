/*
 * Renders one section of information items as a card of tappable rows and routes taps to a
 * fragment listener. The constructor inflates a container layout that holds a title view.
 * setInformation then strips rows left by an earlier section and picks function or news styling
 * from whether the section has a title. It adds one row per item, with a description and an icon
 * loaded from the network through Picasso or taken from a bundled mipmap. Each row's click goes to
 * onItemClicked, which logs an analytics event and forwards a Uri plus the item's con value to the
 * listener set through setOnFragmentInteractionListener.
 */
package com.norrator.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;

import com.norrator.base.Analytics;
import com.norrator.base.DebugLog;
import com.norrator.getLoto.R;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import model.InformationSection;
import model.InformationSection.InformationItem;

import listener.FragmentInteractionListener;

public class FunctionItemCard extends CardView {
    /**
     * Receives row taps; while it is null, taps do nothing, not even the analytics event.
     */
    private FragmentInteractionListener interactionListener = null;
    private TextView titleView = null;
    private LinearLayout container = null;
    private LayoutInflater inflater = null;
    /**
     * Set by setInformation from whether the section has a title, and read for black row text and
     * for the analytics event name, so it always reflects the latest section shown.
     */
    private boolean isNewsCard = false;

    public FunctionItemCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor nothing is inflated, so container and titleView stay null there.
        if (!this.isInEditMode()) {
            initViews();
        }
    }

    public static int getLocalIconResource(String file) {
        DebugLog.d("FunctionItemCard", "file : " + file);
        if (file.startsWith("local://")) {
            String tmp = file.substring(8);
            DebugLog.d("FunctionItemCard", "tmp : " + tmp);
            int iconResId;
            switch (tmp) {
                case "ml38logo.png":
                    iconResId = R.mipmap.ml38logo;
                    break;
                case "ml39logo.png":
                    iconResId = R.mipmap.ml39logo;
                    break;
                case "ml49logo.png":
                    iconResId = R.mipmap.ml49logo;
                    break;
                case "toniilogo.png":
                    iconResId = R.mipmap.toniilogo;
                    break;
                case "happylogo.png":
                    iconResId = R.mipmap.happylogo;
                    break;
                case "bingologo.png":
                    iconResId = R.mipmap.bingologo;
                    break;
                case "bigredpack.png":
                    iconResId = R.mipmap.bigredpack;
                    break;
                case "menu_l649.png":
                    iconResId = R.mipmap.menu_l649;
                    break;
                case "menu_sl638.png":
                    iconResId = R.mipmap.menu_sl638;
                    break;
                case "menu_d539.png":
                    iconResId = R.mipmap.menu_d539;
                    break;
                case "menu_l3d.png":
                    iconResId = R.mipmap.menu_l3d;
                    break;
                case "menu_l4d.png":
                    iconResId = R.mipmap.menu_l4d;
                    break;
                case "menu_map.png":
                    iconResId = R.mipmap.menu_map;
                    break;
                case "menu_heart.png":
                    iconResId = R.mipmap.menu_heart;
                    break;
                case "newsrepoter.png":
                    iconResId = R.mipmap.newsrepoter;
                    break;
                case "newsgreat.png":
                    iconResId = R.mipmap.newsgreat;
                    break;
                case "newsdownload.png":
                    iconResId = R.mipmap.newsdownload;
                    break;
                case "newsgift.png":
                    iconResId = R.mipmap.newsgift;
                    break;
                case "tv.png":
                    iconResId = R.mipmap.tv;
                    break;
                case "newsfb.png":
                    iconResId = R.mipmap.newsfb;
                    break;
                case "newsstart.png":
                    iconResId = R.mipmap.newsstart;
                    break;
                default:
                    iconResId = R.mipmap.ic_function;
                    break;
            }
            return iconResId;
        } else {
            return R.mipmap.ic_function;
        }
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        inflater = LayoutInflater.from(new WeakReference<>(this.getContext()).get());
        // Inflated without a parent, so the root's XML layout parameters are not applied;
        // setInformation keeps this container's first child and treats every later child as an
        // item row.
        container = (LinearLayout) inflater.inflate(R.layout.card_item_container, null);
        titleView = container.findViewById(R.id.title_info);
        addView(container);
    }

    /**
     * The analytics con becomes "browser" for URLs containing "?brw=brw". The dispatch branches
     * below re-check the URL: such links go out with "browser", the listed http prefixes go with
     * the item's con, and anything else goes with the parsed URL, or with Uri.EMPTY when the URL
     * is null or empty.
     */
    private void onItemClicked(InformationItem item, View v) {
        if (interactionListener != null) {
            // A null URL is read as empty, and opens as Uri.EMPTY below.
            String urlStr = item.getUrl() == null ? "" : item.getUrl();
            String con = item.getCon();
            DebugLog.log("FunctionItemCard", "urlStr : " + urlStr);
            DebugLog.log("FunctionItemCard", "con : " + con);
            if (urlStr.contains("?brw=brw")) {
                con = "browser";
            }
            if (isNewsCard) {
                HashMap<String, String> params = new HashMap<>();
                params.put("NEWS_CON", con);
                params.put("URL", urlStr);
                Analytics.logEvent("NEWS_CLICK", params, getContext());
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("FUNCTION_CON", con);
                params.put("URL", urlStr);
                Analytics.logEvent("FUNCTION_CLICK", params, getContext());
            }
            if (urlStr.contains("?brw=brw")) {
                Uri uri = Uri.parse(urlStr);
                interactionListener.onFragmentInteraction(uri, "browser");
            } else if (urlStr.startsWith("http://xja") || urlStr.startsWith("http://toniiwebsnap") || urlStr.startsWith("http://xbigpack")) {
                Uri uri = Uri.parse(urlStr);
                interactionListener.onFragmentInteraction(uri, item.getCon());
            } else {
                DebugLog.log("FunctionItemCard", "item.getUrl : " + item.getUrl());
                DebugLog.log("FunctionItemCard", "item.getCon : " + item.getCon());
                Uri uri = (item.getUrl() != null && !item.getUrl().equals("")) ? Uri.parse(item.getUrl()) : Uri.EMPTY;
                interactionListener.onFragmentInteraction(uri, item.getCon());
            }
        }
    }

    public void setInformation(InformationSection section) {
        DebugLog.log("FunctionItemCard", "setInformation invoked !!!!!!!!!!!");
        // Removes rows from a previous section so a reused card does not pile them up; only index
        // 0 is kept.
        if (container.getChildCount() > 1) {
            container.removeViews(1, container.getChildCount() - 1);
        }
        if (section.getTitle() != null && !section.getTitle().equals("")) {
            titleView.setText(section.getTitle());
            // A reused card may have shown a news section before.
            titleView.setVisibility(View.VISIBLE);
            // Function style: a divider between rows and the function background colour.
            isNewsCard = false;
            container.setDividerDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.custom_divider, null));
            setCardBackgroundColor(getResources().getColor(R.color.bg_function_card));
        } else {
            // A null or empty title marks a news section: the title is hidden, the card gets the
            // news background, and the row text is black.
            titleView.setVisibility(View.GONE);
            setCardBackgroundColor(getResources().getColor(R.color.bg_news_card));
            isNewsCard = true;
        }

        List<InformationItem> itemList = section.getItems();
        // getItems must not return null; an empty list leaves only the kept first child.
        DebugLog.log("FunctionItemCard", "itemList.size : " + itemList.size());
        for (final InformationItem item : itemList) {
            View layout = inflater.inflate(R.layout.information_card_item, this, false);
            TextView description = layout.findViewById(R.id.label_information_description);
            //modify the textSize when font scale changed
            final double SCALE = getResources().getConfiguration().fontScale;
            // Larger system font scales get smaller sp sizes, which the scale multiplies back up:
            // 16 at 1.15 shows as about 18.4, and 14 at 1.3 as about 18.2. Below 1.1 the size from
            // the row layout is kept.
            if (1.1 <= SCALE && SCALE < 1.2) {
                description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else if (1.2 <= SCALE && SCALE < 1.3) {
                description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else if (SCALE >= 1.3) {
                description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
            // when news category, set the text color is black
            if (isNewsCard) {
                description.setTextColor(getResources().getColor(android.R.color.black));
            }

            ImageView netFunctionIcon = layout.findViewById(R.id.ic_net_function_item);
            ImageView localFunctionIcon = layout.findViewById(R.id.ic_local_function_item);
            String itemIcon = item.getIcon();
            String itemIconSize = item.getIconSize();
            // The size is parsed for every item, local icons included, so it must be "WxH" with
            // two integers such as "52x52"; any other form throws here and stops the remaining
            // rows.
            String[] wh = itemIconSize.split("x");
            int width = Integer.parseInt(wh[0]);
            int height = Integer.parseInt(wh[1]);
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            // Despite the Dp names these are pixels: 4 is taken off and the value is scaled from
            // 160 dpi, so 52 on a 480 dpi screen gives (52 - 4) * 480 / 160 = 144, with integer
            // division truncating.
            int widthDp = (width - 4) * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
            int heightDp = (height - 4) * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
            DebugLog.log("FunctionItemCard", "width/height : " + widthDp + "/" + heightDp);
            DebugLog.log("FunctionItemCard", "_width/_height : " + width + "/" + height);
            // An icon starting with "http" is fetched asynchronously by Picasso and sized from the
            // computed pixels; other icons go through getLocalIconResource and keep the row
            // layout's size.
            if (itemIcon.startsWith("http")) {
                Picasso.get().load(itemIcon)
                        .into(netFunctionIcon);
                ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(widthDp, heightDp);
                netFunctionIcon.setLayoutParams(params);
                localFunctionIcon.setVisibility(View.GONE);
            } else {
                int iconResId = getLocalIconResource(item.getIcon());
                localFunctionIcon.setImageResource(iconResId);
                netFunctionIcon.setVisibility(View.GONE);
            }
            description.setText(item.getDescription());
            // The lambda captures this row's item, so each row reports its own entry.
            layout.setOnClickListener(v -> onItemClicked(item, v));
            container.addView(layout);
        }

        DebugLog.log("FunctionItemCard", "container.getChildCount : " + container.getChildCount());
    }

    /**
     * Can be called before or after setInformation, since the listener is only read when a row is
     * clicked.
     */
    public void setOnFragmentInteractionListener(FragmentInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }
}
