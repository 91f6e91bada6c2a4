/*
 * Binds a layout made of a FrameLayout root and one required TextView child. inflate builds the
 * tree and passes it to bind, which finds the text view by id and throws if it is absent. A
 * returned binding therefore always has both views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FrameTitleBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView titleView;

    private FrameTitleBinding(@NonNull FrameLayout rootView, @NonNull TextView titleView) {
        this.rootView = rootView;
        this.titleView = titleView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FrameTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(2131558589, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrameTitleBinding bind(@NonNull View rootView) {
        // The lookup's type comes from the assignment, so a child with this id that is not a
        // TextView throws ClassCastException rather than returning null.
        TextView titleView = ViewBindings.findChildViewById(rootView, 2131363500);
        if (titleView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(2131363500)));
        }

        // The root is cast only after the child is found, so a missing child is reported before a
        // wrong root class.
        return new FrameTitleBinding((FrameLayout)rootView, titleView);
    }
}
