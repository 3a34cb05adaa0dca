/*
 * Binds lottery_numbers, a RelativeLayout holding a WebView, a list, a scroll-to-top button and a
 * details button. inflate builds the tree, bind resolves all four views once and the binding keeps
 * them, so callers reach each view without searching again.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.norrator.getLoto.R;

/**
 * View binding for the layout lottery_numbers: its root and the views the code reads.
 */
public final class LotteryNumbersBinding {
    private final RelativeLayout rootView;
    /**
     * Fetched by the webView id, the same id big_pack uses; each binding searches only below its
     * own root, so the two do not collide.
     */
    public final WebView webView;
    public final RecyclerView recyclerView;
    public final ImageButton scrollTopButton;
    public final Button detailsButton;

    private LotteryNumbersBinding(RelativeLayout rootView, WebView webView, RecyclerView recyclerView, ImageButton scrollTopButton, Button detailsButton) {
        this.rootView = rootView;
        this.webView = webView;
        this.recyclerView = recyclerView;
        this.scrollTopButton = scrollTopButton;
        this.detailsButton = detailsButton;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static LotteryNumbersBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation never attaches, so bind always gets the RelativeLayout root; parent.addView runs
     * afterwards only when attachToParent is true.
     */
    public static LotteryNumbersBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.lottery_numbers, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LotteryNumbersBinding bind(View rootView) {
        return new LotteryNumbersBinding((RelativeLayout) rootView, rootView.findViewById(R.id.webView), rootView.findViewById(R.id.recycler_view), rootView.findViewById(R.id.scroll_top_button), rootView.findViewById(R.id.details_button));
    }
}
