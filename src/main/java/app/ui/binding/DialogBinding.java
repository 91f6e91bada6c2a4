/*
 * Holds typed references to the views of one dialog layout: a CoordinatorLayout root, three
 * required TextViews and a Button. inflate builds the view tree and hands it to bind. bind looks
 * up each child by id in a fixed order. It returns a binding holding all of them, or throws naming
 * the first id it did not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogBinding implements ViewBinding {

    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final CoordinatorLayout coordinator;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final TextView messageView;

    @NonNull
    public final Button confirmButton;

    @NonNull
    public final TextView footerView;

    private DialogBinding(@NonNull CoordinatorLayout rootView, @NonNull CoordinatorLayout coordinator,
                          @NonNull TextView titleView, @NonNull TextView messageView,
                          @NonNull Button confirmButton, @NonNull TextView footerView) {
        this.rootView = rootView;
        this.coordinator = coordinator;
        this.titleView = titleView;
        this.messageView = messageView;
        this.confirmButton = confirmButton;
        this.footerView = footerView;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets the inflater take layout params from the
        // parent without adding the view. The add happens below only on request, so parent must be
        // non-null whenever attachToParent is true.
        View root = inflater.inflate(2131558456, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogBinding bind(@NonNull View rootView) {
        // The root itself serves as coordinator, so coordinator and getRoot() return the same
        // object. A root that is not a CoordinatorLayout fails here with ClassCastException.
        CoordinatorLayout coordinator = (CoordinatorLayout)rootView;
        int id = 2131362189;
        TextView titleView = ViewBindings.findChildViewById(rootView, id);
        if (titleView != null) {
            id = 2131362971;
            TextView messageView = ViewBindings.findChildViewById(rootView, id);
            if (messageView != null) {
                id = 2131363079;
                Button confirmButton = ViewBindings.findChildViewById(rootView, id);
                if (confirmButton != null) {
                    id = 2131363080;
                    TextView footerView = ViewBindings.findChildViewById(rootView, id);
                    if (footerView != null) {
                        return new DialogBinding((CoordinatorLayout)rootView, coordinator, titleView,
                            messageView, confirmButton, footerView);
                    }
                }
            }
        }
        // id still holds the last id tried, which is the first lookup that came back null. For
        // example, if the title is found but the message is not, the message's id is named.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
