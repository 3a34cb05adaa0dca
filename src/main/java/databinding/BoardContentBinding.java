/*
 * Binds board_content, a LinearLayout holding an embedded game board, two lists and a divider.
 * bind resolves the children and wraps the view with id game_board in its own GameBoardBinding, so
 * the six balls and the special view are reached through gameBoard rather than directly.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.norrator.getLoto.R;

/**
 * View binding for the layout board_content: its root and the views the code reads.
 */
public final class BoardContentBinding {
    private final LinearLayout rootView;
    /**
     * Built by GameBoardBinding.bind from the game_board view; that view must exist and be a
     * LinearLayout, otherwise bind throws instead of storing anything.
     */
    public final GameBoardBinding gameBoard;
    public final RecyclerView gridView;
    public final View divider;
    public final RecyclerView gridView2;

    private BoardContentBinding(LinearLayout rootView, GameBoardBinding gameBoard, RecyclerView gridView, View divider, RecyclerView gridView2) {
        this.rootView = rootView;
        this.gameBoard = gameBoard;
        this.gridView = gridView;
        this.divider = divider;
        this.gridView2 = gridView2;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static BoardContentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static BoardContentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.board_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static BoardContentBinding bind(View rootView) {
        // A missing grid_view, divider or grid_view2 only leaves that field null, while a missing
        // game_board throws, because the nested bind calls findViewById on the null it receives.
        return new BoardContentBinding((LinearLayout) rootView, GameBoardBinding.bind(rootView.findViewById(R.id.game_board)), rootView.findViewById(R.id.grid_view), rootView.findViewById(R.id.divider), rootView.findViewById(R.id.grid_view2));
    }
}
