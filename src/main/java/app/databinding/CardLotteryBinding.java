/*
 * Inflates or wraps the card_lottery view tree and keeps direct references to its title, date,
 * detail, six number views and special view. Both inflate overloads end in bind, which runs every
 * findViewById once and hands the results to the private constructor, so callers read fields
 * instead of searching the tree again. The binding holds no other state.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.norrator.getLoto.R;

/**
 * View binding for the layout card_lottery: its root and the views the code reads.
 */
public final class CardLotteryBinding {
    /**
     * Exposed only through getRoot; bind casts the root to LinearLayout, so a layout with another
     * root class throws ClassCastException there.
     */
    private final LinearLayout rootView;
    public final TextView title;
    public final TextView date;
    public final TextView detail;
    public final TextView number1;
    public final TextView number2;
    public final TextView number3;
    public final TextView number4;
    public final TextView number5;
    public final TextView number6;
    public final TextView special;

    private CardLotteryBinding(LinearLayout rootView, TextView title, TextView date, TextView detail, TextView number1, TextView number2, TextView number3, TextView number4, TextView number5, TextView number6, TextView special) {
        this.rootView = rootView;
        this.title = title;
        this.date = date;
        this.detail = detail;
        this.number1 = number1;
        this.number2 = number2;
        this.number3 = number3;
        this.number4 = number4;
        this.number5 = number5;
        this.number6 = number6;
        this.special = special;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static CardLotteryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater is always told not to attach, so it returns the layout root rather than parent;
     * when attachToParent is true the root is added by hand, which needs a non-null parent.
     */
    public static CardLotteryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.card_lottery, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CardLotteryBinding bind(View rootView) {
        // An id missing from the layout makes findViewById return null, and that null is stored in
        // its field unchecked.
        return new CardLotteryBinding((LinearLayout) rootView, rootView.findViewById(R.id.title), rootView.findViewById(R.id.date), rootView.findViewById(R.id.detail), rootView.findViewById(R.id.number1), rootView.findViewById(R.id.number2), rootView.findViewById(R.id.number3), rootView.findViewById(R.id.number4), rootView.findViewById(R.id.number5), rootView.findViewById(R.id.number6), rootView.findViewById(R.id.special));
    }
}
