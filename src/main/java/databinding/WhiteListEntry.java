/*
 * Holds typed references to one white-list row's views. The inflate methods build the row from its
 * layout and hand the root to bind. bind looks up the six number fields, the special field and the
 * summary once, so callers avoid repeated findViewById lookups.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.norrator.getLoto.R;

/**
 * View binding for the layout white_list_entry: its root and the views the code reads.
 */
public final class WhiteListEntry {
    private final LinearLayout rootView;
    public final TextView number1;
    public final TextView number2;
    public final TextView number3;
    public final TextView number4;
    public final TextView number5;
    public final TextView number6;
    public final TextView special;
    public final TextView summary;

    private WhiteListEntry(LinearLayout rootView, TextView number1, TextView number2, TextView number3, TextView number4, TextView number5, TextView number6, TextView special, TextView summary) {
        this.rootView = rootView;
        this.number1 = number1;
        this.number2 = number2;
        this.number3 = number3;
        this.number4 = number4;
        this.number5 = number5;
        this.number6 = number6;
        this.special = special;
        this.summary = summary;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static WhiteListEntry inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WhiteListEntry inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false and adds the root afterwards. Inflating attached would
        // return the parent instead of the row, and bind needs the row itself as its root.
        View root = inflater.inflate(R.layout.white_list_entry, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WhiteListEntry bind(View rootView) {
        // The root must be a LinearLayout or the cast throws. Each lookup searches below that
        // root, and an id absent from the layout leaves its field null.
        return new WhiteListEntry((LinearLayout) rootView, rootView.findViewById(R.id.number1), rootView.findViewById(R.id.number2), rootView.findViewById(R.id.number3), rootView.findViewById(R.id.number4), rootView.findViewById(R.id.number5), rootView.findViewById(R.id.number6), rootView.findViewById(R.id.special), rootView.findViewById(R.id.summary));
    }
}
