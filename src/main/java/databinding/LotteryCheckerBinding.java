/*
 * Binds lottery_checker: a term label and the nested board_content block under a LinearLayout.
 * bind wraps the content view in a BoardContentBinding, which itself binds the game board, so the
 * label, balls and lists all resolve in one call.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.norrator.getLoto.R;

/**
 * View binding for the layout lottery_checker: its root and the views the code reads.
 */
public final class LotteryCheckerBinding {
    private final LinearLayout rootView;
    public final TextView termLabel;
    /**
     * Built from the view with id content; if that id is absent, BoardContentBinding.bind receives
     * null and throws rather than storing it.
     */
    public final BoardContentBinding content;

    private LotteryCheckerBinding(LinearLayout rootView, TextView termLabel, BoardContentBinding content) {
        this.rootView = rootView;
        this.termLabel = termLabel;
        this.content = content;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static LotteryCheckerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LotteryCheckerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.lottery_checker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LotteryCheckerBinding bind(View rootView) {
        return new LotteryCheckerBinding((LinearLayout) rootView, rootView.findViewById(R.id.term_label), BoardContentBinding.bind(rootView.findViewById(R.id.content)));
    }
}
