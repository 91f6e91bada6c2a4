/*
 * Binds a list row whose root LinearLayout holds a title text, a subtitle text and an icon image.
 * bind casts the root, then finds the three children by id in order and throws naming the first
 * one missing. The root is stored twice, as rootView and as content.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ListItemBinding2 implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout content;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final TextView subtitleView;

    @NonNull
    public final ImageView iconView;

    private ListItemBinding2(@NonNull LinearLayout rootView, @NonNull LinearLayout content,
                             @NonNull TextView titleView, @NonNull TextView subtitleView,
                             @NonNull ImageView iconView) {
        this.rootView = rootView;
        this.content = content;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.iconView = iconView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(2131558585, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemBinding2 bind(@NonNull View rootView) {
        // content is the root itself, not a child, so it needs no lookup and cannot be missing. A
        // root that is not a LinearLayout throws ClassCastException here, before any child is
        // checked.
        LinearLayout content = (LinearLayout)rootView;
        int id = 2131363234;
        TextView titleView = ViewBindings.findChildViewById(rootView, id);
        if (titleView != null) {
            id = 2131363236;
            TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
            if (subtitleView != null) {
                id = 2131363245;
                ImageView iconView = ViewBindings.findChildViewById(rootView, id);
                if (iconView != null) {
                    // The same object is passed for both root and content, so getRoot() and
                    // content always refer to one view.
                    return new ListItemBinding2(content, content, titleView,
                        subtitleView, iconView);
                }
            }
        }
        // id ends as the id of the first null lookup. For example, it holds the icon's id when
        // title and subtitle were found but the icon was not.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
