/*
 * Binds fragment_picking_number: a label, the shared board_content block and pick and confirm
 * buttons under a LinearLayout. bind wraps the content view in a BoardContentBinding, which in
 * turn wraps its game board, so one bind call resolves the whole nested tree.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.norrator.getLoto.R;

/**
 * View binding for the layout fragment_picking_number: its root and the views the code reads.
 */
public final class FragmentPickingNumberBinding {
    private final LinearLayout rootView;
    public final TextView label;
    /**
     * Reached through content.gameBoard for the balls and content.gridView or content.gridView2
     * for the lists; the content view must exist and be a LinearLayout.
     */
    public final BoardContentBinding content;
    public final Button pickButton;
    public final Button confirmButton;

    private FragmentPickingNumberBinding(LinearLayout rootView, TextView label, BoardContentBinding content, Button pickButton, Button confirmButton) {
        this.rootView = rootView;
        this.label = label;
        this.content = content;
        this.pickButton = pickButton;
        this.confirmButton = confirmButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentPickingNumberBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Returns the binding for the fragment root even when attached, since the inflater is told not
     * to attach and addView does it afterwards.
     */
    public static FragmentPickingNumberBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_picking_number, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentPickingNumberBinding bind(View rootView) {
        return new FragmentPickingNumberBinding((LinearLayout) rootView, rootView.findViewById(R.id.label), BoardContentBinding.bind(rootView.findViewById(R.id.content)), rootView.findViewById(R.id.pick_button), rootView.findViewById(R.id.confirm_button));
    }
}
