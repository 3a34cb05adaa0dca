/*
 * Binds fragment_selected_numbers, a RelativeLayout with a list, a scroll-to-top button and an add
 * button. Both inflate overloads end in bind, which resolves the three views once so callers reuse
 * the references.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.norrator.getLoto.R;

/**
 * View binding for the layout fragment_selected_numbers: its root and the views the code reads.
 */
public final class FragmentSelectedNumbersBinding {
    /**
     * Exposed only through getRoot; the cast in bind fixes its type to RelativeLayout, and a
     * layout with another root class throws ClassCastException there.
     */
    private final RelativeLayout rootView;
    public final RecyclerView recyclerView;
    public final ImageButton scrollTopButton;
    public final Button addButton;

    private FragmentSelectedNumbersBinding(RelativeLayout rootView, RecyclerView recyclerView, ImageButton scrollTopButton, Button addButton) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.scrollTopButton = scrollTopButton;
        this.addButton = addButton;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static FragmentSelectedNumbersBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Attaching is done with parent.addView after inflation rather than by the inflater, so parent
     * must be non-null whenever attachToParent is true.
     */
    public static FragmentSelectedNumbersBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_selected_numbers, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentSelectedNumbersBinding bind(View rootView) {
        return new FragmentSelectedNumbersBinding((RelativeLayout) rootView, rootView.findViewById(R.id.recycler_view), rootView.findViewById(R.id.scroll_top_button), rootView.findViewById(R.id.add_button));
    }
}
