/*
 * Binds fragment_matched_numbers, rooted in a RelativeLayout: a title, an embedded number row, a
 * count, a list and a scroll-to-top button. bind looks up each child once and wraps the number_row
 * view in a MatchedNumberRowBinding, so its five numbers and bonus views are read through
 * numberRow.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.norrator.getLoto.R;

/**
 * View binding for the layout fragment_matched_numbers: its root and the views the code reads.
 */
public final class FragmentMatchedNumbersBinding {
    private final RelativeLayout rootView;
    public final TextView titleText;
    /**
     * Created by MatchedNumberRowBinding.bind on the number_row view, which must exist and be a
     * LinearLayout; otherwise bind throws instead of storing null.
     */
    public final MatchedNumberRowBinding numberRow;
    public final TextView countText;
    public final RecyclerView containerMatchedNumbers;
    public final ImageButton scrollToTopButton;

    private FragmentMatchedNumbersBinding(RelativeLayout rootView, TextView titleText, MatchedNumberRowBinding numberRow, TextView countText, RecyclerView containerMatchedNumbers, ImageButton scrollToTopButton) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.numberRow = numberRow;
        this.countText = countText;
        this.containerMatchedNumbers = containerMatchedNumbers;
        this.scrollToTopButton = scrollToTopButton;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * A null parent means the root's layout_ attributes are not applied until it is added
     * somewhere.
     */
    public static FragmentMatchedNumbersBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Always inflates detached so bind receives the RelativeLayout root; a true attachToParent
     * with a null parent throws on addView.
     */
    public static FragmentMatchedNumbersBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_matched_numbers, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentMatchedNumbersBinding bind(View rootView) {
        return new FragmentMatchedNumbersBinding((RelativeLayout) rootView, rootView.findViewById(R.id.title_text), MatchedNumberRowBinding.bind(rootView.findViewById(R.id.number_row)), rootView.findViewById(R.id.count_text), rootView.findViewById(R.id.container_matched_numbers), rootView.findViewById(R.id.scroll_to_top_button));
    }
}
