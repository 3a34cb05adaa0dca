/*
 * Binds game_board, a LinearLayout with six ball views and a special view. It is used alone or
 * nested: BoardContentBinding calls bind on its game_board child, which works because bind only
 * casts the given view and searches below it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.norrator.getLoto.R;

/**
 * View binding for the layout game_board: its root and the views the code reads.
 */
public final class GameBoardBinding {
    private final LinearLayout rootView;
    public final TextView ball1;
    public final TextView ball2;
    public final TextView ball3;
    public final TextView ball4;
    public final TextView ball5;
    public final TextView ball6;
    /**
     * Looked up by the special id; findViewById searches only below this board's root, so the same
     * id in a surrounding layout does not clash.
     */
    public final TextView special;

    private GameBoardBinding(LinearLayout rootView, TextView ball1, TextView ball2, TextView ball3, TextView ball4, TextView ball5, TextView ball6, TextView special) {
        this.rootView = rootView;
        this.ball1 = ball1;
        this.ball2 = ball2;
        this.ball3 = ball3;
        this.ball4 = ball4;
        this.ball5 = ball5;
        this.ball6 = ball6;
        this.special = special;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static GameBoardBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static GameBoardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.game_board, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must not be null: the cast lets null through, but the first findViewById call then
     * throws NullPointerException.
     */
    public static GameBoardBinding bind(View rootView) {
        return new GameBoardBinding((LinearLayout) rootView, rootView.findViewById(R.id.ball1), rootView.findViewById(R.id.ball2), rootView.findViewById(R.id.ball3), rootView.findViewById(R.id.ball4), rootView.findViewById(R.id.ball5), rootView.findViewById(R.id.ball6), rootView.findViewById(R.id.special));
    }
}
