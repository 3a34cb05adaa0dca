/*
 * Binds fragment_welcome and keeps only its LinearLayout root, since the code reads no child
 * views; inflate builds the tree and bind just casts it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.norrator.getLoto.R;

/**
 * View binding for the layout fragment_welcome: its root and the views the code reads.
 */
public final class FragmentWelcomeBinding {
    private final LinearLayout rootView;

    private FragmentWelcomeBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentWelcomeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates detached so the returned view is the welcome root, then adds it to parent only when
     * attachToParent is true; that case needs a non-null parent.
     */
    public static FragmentWelcomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_welcome, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentWelcomeBinding bind(View rootView) {
        return new FragmentWelcomeBinding((LinearLayout) rootView);
    }
}
