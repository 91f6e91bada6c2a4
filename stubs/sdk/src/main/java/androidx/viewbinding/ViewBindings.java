// Stand-in for androidx.viewbinding (androidx.databinding:viewbinding), not the real library.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

/** Helpers used by binding classes. */
public final class ViewBindings {
    private ViewBindings() {
    }

    /**
     * Looks for a view with the given id among the children of {@code rootView} (and their
     * descendants), not the root itself. Returns null when there is none.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return (T) found;
            }
        }
        return null;
    }
}
