/*
 * Binds a RelativeLayout row holding an image view, two text views and a ShapeableImageView. The
 * one-argument inflate delegates with no parent and no attach. The three-argument form inflates
 * and passes the root to bind, which finds the four children in order and throws naming the first
 * id not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

public final class ShapeImageTextBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView delete;

    @NonNull
    public final TextView text1;

    @NonNull
    public final TextView text2;

    @NonNull
    public final ShapeableImageView shapeImageView;

    /**
     * Parameter names differ from the fields they fill: imageView becomes delete, titleView
     * becomes text1 and subtitleView becomes text2. The two TextViews share a type, so swapping
     * them still compiles.
     */
    private ShapeImageTextBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imageView,
                                  @NonNull TextView titleView, @NonNull TextView subtitleView,
                                  @NonNull ShapeableImageView shapeImageView) {
        this.rootView = rootView;
        this.delete = imageView;
        this.text1 = titleView;
        this.text2 = subtitleView;
        this.shapeImageView = shapeImageView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ShapeImageTextBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater has no parent to take layout params from. Passing false
        // keeps the addView branch from running on null.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ShapeImageTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(2131558583, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ShapeImageTextBinding bind(@NonNull View rootView) {
        int id = 2131362181;
        ImageView imageView = ViewBindings.findChildViewById(rootView, id);
        if (imageView != null) {
            id = 2131363310;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView != null) {
                id = 2131363311;
                TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
                if (subtitleView != null) {
                    id = 2131363436;
                    // The assignment casts to the Material Components ShapeableImageView, so a
                    // view of another class under this id throws ClassCastException.
                    ShapeableImageView shapeImageView = ViewBindings.findChildViewById(rootView, id);
                    if (shapeImageView != null) {
                        return new ShapeImageTextBinding((RelativeLayout)rootView, imageView,
                            titleView, subtitleView, shapeImageView);
                    }
                }
            }
        }
        // id is the value assigned just before the failed lookup. For example, it is the last id
        // when the first three views are present.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
