/*
 * Binds tools_cards, a LinearLayout holding one RecyclerView; inflate builds the tree and bind
 * finds the list once, so callers reuse the reference.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.norrator.getLoto.R;

/**
 * View binding for the layout tools_cards: its root and the views the code reads.
 */
public final class ToolsCardsBinding {
    private final LinearLayout rootView;
    public final RecyclerView recyclerView;

    private ToolsCardsBinding(LinearLayout rootView, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Gives the inflater no parent, so the root's layout_ attributes are not applied until it is
     * attached.
     */
    public static ToolsCardsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ToolsCardsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.tools_cards, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ToolsCardsBinding bind(View rootView) {
        // The recycler_view id is also used in fragment_cards; this lookup searches only below
        // this root, so it returns the list inside tools_cards.
        return new ToolsCardsBinding((LinearLayout) rootView, rootView.findViewById(R.id.recycler_view));
    }
}
