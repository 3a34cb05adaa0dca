/*
 * Wraps item_cards_footer, a layout whose root is itself a TextView, so the binding's only
 * reference is that root and bind does no lookups.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.norrator.getLoto.R;

/**
 * View binding for the layout item_cards_footer: its root and the views the code reads.
 */
public final class ItemBinding {
    private final TextView rootView;

    private ItemBinding(TextView rootView) {
        this.rootView = rootView;
    }

    public TextView getRoot() {
        return rootView;
    }

    public static ItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates detached and then adds the root to parent only on request, which keeps the returned
     * view the TextView itself rather than parent.
     */
    public static ItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_cards_footer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemBinding bind(View rootView) {
        return new ItemBinding((TextView) rootView);
    }
}
