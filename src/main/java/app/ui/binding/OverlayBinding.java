/*
 * Binds five views that a layout adds straight into a caller-supplied parent, so the binding's
 * root is that parent rather than a view of its own. inflate requires a parent, inflates into it
 * and binds the parent. bind finds each of the five views by id in order and throws naming the
 * first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class OverlayBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final View firstView;

    @NonNull
    public final View secondView;

    @NonNull
    public final FrameLayout overlayFrame;

    @NonNull
    public final TextView overlayText;

    @NonNull
    public final ImageView overlayIcon;

    private OverlayBinding(@NonNull View rootView, @NonNull View firstView,
                           @NonNull View secondView, @NonNull FrameLayout overlayFrame,
                           @NonNull TextView overlayText, @NonNull ImageView overlayIcon) {
        this.rootView = rootView;
        this.firstView = firstView;
        this.secondView = secondView;
        this.overlayFrame = overlayFrame;
        this.overlayText = overlayText;
        this.overlayIcon = overlayIcon;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * Unlike the other inflate variants there is no attach flag. The two-argument
     * LayoutInflater.inflate attaches to the non-null parent, so the views are always added.
     */
    @NonNull
    public static OverlayBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }

        // The return value is not used because bind searches from parent, which now contains the
        // inflated views.
        inflater.inflate(2131558747, parent);
        return bind(parent);
    }

    @NonNull
    public static OverlayBinding bind(@NonNull View rootView) {
        int id = 2131363451;
        View firstView = ViewBindings.findChildViewById(rootView, id);
        if (firstView != null) {
            id = 2131363452;
            View secondView = ViewBindings.findChildViewById(rootView, id);
            if (secondView != null) {
                id = 2131363453;
                FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
                if (overlayFrame != null) {
                    id = 2131363454;
                    TextView overlayText = ViewBindings.findChildViewById(rootView, id);
                    if (overlayText != null) {
                        id = 2131363455;
                        ImageView overlayIcon = ViewBindings.findChildViewById(rootView, id);
                        if (overlayIcon != null) {
                            // rootView here is whatever was passed to bind; after inflate it is
                            // the parent, so getRoot() returns the parent.
                            return new OverlayBinding(rootView, firstView, secondView,
                                overlayFrame, overlayText, overlayIcon);
                        }
                    }
                }
            }
        }
        // id holds the id of the first lookup that returned null, and its resource name completes
        // the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
