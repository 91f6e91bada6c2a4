// Stand-in for androidx.viewbinding (androidx.databinding:viewbinding), not the real library.
package androidx.viewbinding;

import android.view.View;

/** A binding of views: gives the root view of the layout it was made from. */
public interface ViewBinding {
    /** The outermost view of the bound layout. */
    View getRoot();
}
