/*
 * Binds the content layout, a FrameLayout holding a ViewPager2 and previous and next buttons;
 * inflate builds the tree and bind resolves the three children once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import androidx.viewpager2.widget.ViewPager2;
import com.norrator.getLoto.R;

/**
 * View binding for the layout content: its root and the views the code reads.
 */
public final class ContentBinding {
    private final FrameLayout rootView;
    /**
     * Looked up by the mediaViewPager id, not an id matching the field name, so renaming that id
     * in the layout means changing bind too.
     */
    public final ViewPager2 viewPager;
    public final ImageButton btnPrev;
    public final ImageButton btnNext;

    private ContentBinding(FrameLayout rootView, ViewPager2 viewPager, ImageButton btnPrev, ImageButton btnNext) {
        this.rootView = rootView;
        this.viewPager = viewPager;
        this.btnPrev = btnPrev;
        this.btnNext = btnNext;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ContentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater never attaches, which keeps its return value the FrameLayout root; attaching is
     * done afterwards by parent.addView only when asked.
     */
    public static ContentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ContentBinding bind(View rootView) {
        return new ContentBinding((FrameLayout) rootView, rootView.findViewById(R.id.mediaViewPager), rootView.findViewById(R.id.btn_prev), rootView.findViewById(R.id.btn_next));
    }
}
