/*
 * Binds big_pack, a ConstraintLayout root holding a web view and a list; inflate produces the
 * tree, bind looks up both children once and the binding keeps them for callers.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.norrator.getLoto.R;

/**
 * View binding for the layout big_pack: its root and the views the code reads.
 */
public final class BigPackBinding {
    private final ConstraintLayout rootView;
    public final WebView webView;
    /**
     * If the grid_view id ever names a view of another class, bind fails with ClassCastException
     * when passing it to the constructor.
     */
    public final RecyclerView gridView;

    private BigPackBinding(ConstraintLayout rootView, WebView webView, RecyclerView gridView) {
        this.rootView = rootView;
        this.webView = webView;
        this.gridView = gridView;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static BigPackBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching so the returned view is big_pack's own root; with attachToParent
     * true, parent must be non-null.
     */
    public static BigPackBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.big_pack, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static BigPackBinding bind(View rootView) {
        return new BigPackBinding((ConstraintLayout) rootView, rootView.findViewById(R.id.webView), rootView.findViewById(R.id.grid_view));
    }
}
