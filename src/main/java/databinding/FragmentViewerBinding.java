/*
 * Binds fragment_viewer, a LinearLayout whose one child the code reads is the WebView with id
 * browser; bind resolves it once and the binding hands it out as a field.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import com.norrator.getLoto.R;

/**
 * View binding for the layout fragment_viewer: its root and the views the code reads.
 */
public final class FragmentViewerBinding {
    private final LinearLayout rootView;
    public final WebView browser;

    private FragmentViewerBinding(LinearLayout rootView, WebView browser) {
        this.rootView = rootView;
        this.browser = browser;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root's layout_ attributes are not converted to LayoutParams at inflation
     * time.
     */
    public static FragmentViewerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentViewerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_viewer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentViewerBinding bind(View rootView) {
        // Without a browser id in the layout, the browser field is left null.
        return new FragmentViewerBinding((LinearLayout) rootView, rootView.findViewById(R.id.browser));
    }
}
