/*
 * Binds the numbers layout, a LinearLayout with six number views, a special view and ten
 * prize-count views. The two inflate overloads both end in bind, which performs seventeen lookups
 * once and passes them in constructor order, so callers read the views as fields instead of
 * searching the tree on each use.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.norrator.getLoto.R;

/**
 * View binding for the layout numbers: its root and the views the code reads.
 */
public final class NumbersBinding {
    private final LinearLayout rootView;
    public final TextView number1;
    public final TextView number2;
    public final TextView number3;
    public final TextView number4;
    public final TextView number5;
    public final TextView number6;
    public final TextView special;
    /**
     * countsPrize1 to countsPrize10 map in order to ids counts_prize1 to counts_prize10; adding
     * another one means a new field, constructor parameter and lookup together.
     */
    public final TextView countsPrize1;
    public final TextView countsPrize2;
    public final TextView countsPrize3;
    public final TextView countsPrize4;
    public final TextView countsPrize5;
    public final TextView countsPrize6;
    public final TextView countsPrize7;
    public final TextView countsPrize8;
    public final TextView countsPrize9;
    public final TextView countsPrize10;

    /**
     * Parameter order must match the argument order in bind, since every argument after rootView
     * has the same TextView type and a swap would compile but bind the wrong view.
     */
    private NumbersBinding(LinearLayout rootView, TextView number1, TextView number2, TextView number3, TextView number4, TextView number5, TextView number6, TextView special, TextView countsPrize1, TextView countsPrize2, TextView countsPrize3, TextView countsPrize4, TextView countsPrize5, TextView countsPrize6, TextView countsPrize7, TextView countsPrize8, TextView countsPrize9, TextView countsPrize10) {
        this.rootView = rootView;
        this.number1 = number1;
        this.number2 = number2;
        this.number3 = number3;
        this.number4 = number4;
        this.number5 = number5;
        this.number6 = number6;
        this.special = special;
        this.countsPrize1 = countsPrize1;
        this.countsPrize2 = countsPrize2;
        this.countsPrize3 = countsPrize3;
        this.countsPrize4 = countsPrize4;
        this.countsPrize5 = countsPrize5;
        this.countsPrize6 = countsPrize6;
        this.countsPrize7 = countsPrize7;
        this.countsPrize8 = countsPrize8;
        this.countsPrize9 = countsPrize9;
        this.countsPrize10 = countsPrize10;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static NumbersBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates detached, so the returned view is the numbers root and not parent; when
     * attachToParent is true, parent must be non-null for addView.
     */
    public static NumbersBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.numbers, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static NumbersBinding bind(View rootView) {
        // Each id is looked up only below rootView; an id missing from the layout leaves its field
        // null without any error here.
        return new NumbersBinding((LinearLayout) rootView, rootView.findViewById(R.id.number1), rootView.findViewById(R.id.number2), rootView.findViewById(R.id.number3), rootView.findViewById(R.id.number4), rootView.findViewById(R.id.number5), rootView.findViewById(R.id.number6), rootView.findViewById(R.id.special), rootView.findViewById(R.id.counts_prize1), rootView.findViewById(R.id.counts_prize2), rootView.findViewById(R.id.counts_prize3), rootView.findViewById(R.id.counts_prize4), rootView.findViewById(R.id.counts_prize5), rootView.findViewById(R.id.counts_prize6), rootView.findViewById(R.id.counts_prize7), rootView.findViewById(R.id.counts_prize8), rootView.findViewById(R.id.counts_prize9), rootView.findViewById(R.id.counts_prize10));
    }
}
