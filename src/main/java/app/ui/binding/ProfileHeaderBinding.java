/*
 * Binds a ConstraintLayout-rooted header that holds an image, three shapeable avatars, an info row
 * and a caption. inflate builds the tree and hands its root to bind. bind fills each field by id
 * lookup in a fixed order and reaches the private constructor only when every lookup succeeds. The
 * first missing view raises a NullPointerException carrying its resource name. contentLayout is
 * the root view itself, so getRoot() and contentLayout return the same object.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

public final class ProfileHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ShapeableImageView avatar1;

  @NonNull
  public final ShapeableImageView avatar2;

  @NonNull
  public final ShapeableImageView avatar3;

  @NonNull
  public final LinearLayout infoRow;

  @NonNull
  public final TextView captionText;

  private ProfileHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView,
      @NonNull ConstraintLayout contentLayout, @NonNull ShapeableImageView avatar1,
      @NonNull ShapeableImageView avatar2, @NonNull ShapeableImageView avatar3,
      @NonNull LinearLayout infoRow, @NonNull TextView captionText) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.contentLayout = contentLayout;
    this.avatar1 = avatar1;
    this.avatar2 = avatar2;
    this.avatar3 = avatar3;
    this.infoRow = infoRow;
    this.captionText = captionText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching keeps parent's layout params on the result, and
    // the call returns the header view rather than parent.
    View root = inflater.inflate(2131558678, parent, false);
    // addView is called on parent directly, so parent must be non-null when attachToParent is
    // true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileHeaderBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the view that could not be found.
    int id;
    missingId: {
      id = 2131362926;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // contentLayout is taken from the root by cast rather than looked up, because the lookup
      // helper covers only views below rootView. A root that is not a ConstraintLayout fails here
      // with ClassCastException, before any avatar is checked.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = 2131362928;
      // The three avatars are checked one after another. A missing avatar2, for example, stops
      // bind before avatar3 is looked up, so only avatar2 is reported.
      ShapeableImageView avatar1 = ViewBindings.findChildViewById(rootView, id);
      if (avatar1 == null) {
        break missingId;
      }

      id = 2131362929;
      ShapeableImageView avatar2 = ViewBindings.findChildViewById(rootView, id);
      if (avatar2 == null) {
        break missingId;
      }

      id = 2131362930;
      ShapeableImageView avatar3 = ViewBindings.findChildViewById(rootView, id);
      if (avatar3 == null) {
        break missingId;
      }

      id = 2131362931;
      LinearLayout infoRow = ViewBindings.findChildViewById(rootView, id);
      if (infoRow == null) {
        break missingId;
      }

      id = 2131362932;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      return new ProfileHeaderBinding((ConstraintLayout) rootView, imageView, contentLayout,
          avatar1, avatar2, avatar3, infoRow, captionText);
    }
    // This line is reached only after a break, with id left at the failing lookup's value.
    // getResourceName turns that value into the name used in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
