/*
 * Binds game_piece, a layout whose root is a GamePiece view, and keeps only that root; bind casts
 * it and looks up nothing, so the binding is just a typed handle on the inflated view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.norrator.getLoto.R;
import com.norrator.view.GamePiece;

/**
 * View binding for the layout game_piece: its root and the views the code reads.
 */
public final class GamePieceBinding {
    private final GamePiece rootView;

    private GamePieceBinding(GamePiece rootView) {
        this.rootView = rootView;
    }

    public GamePiece getRoot() {
        return rootView;
    }

    public static GamePieceBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching so the result is the GamePiece root; a root of another class
     * makes bind throw ClassCastException.
     */
    public static GamePieceBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.game_piece, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static GamePieceBinding bind(View rootView) {
        return new GamePieceBinding((GamePiece) rootView);
    }
}
