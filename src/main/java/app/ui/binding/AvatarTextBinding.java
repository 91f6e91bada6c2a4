/*
 * Wraps an already-inflated row with a LinearLayout root, finding its avatar image and label text
 * by id and keeping them in final fields. bind is the only way to get an instance, and it fails
 * with a NullPointerException naming the first id it could not find. The root itself also serves
 * as contentLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvalio.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class AvatarTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ShapeableImageView avatarImage;

  @NonNull
  public final TextView labelText;

  private AvatarTextBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout contentLayout,
      @NonNull ShapeableImageView avatarImage, @NonNull TextView labelText) {
    this.root = rootView;
    this.contentLayout = contentLayout;
    this.avatarImage = avatarImage;
    this.labelText = labelText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static AvatarTextBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      // The root cast runs before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException rather than with the missing-view message.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.cAvatar;
      ShapeableImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.cText;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      return new AvatarTextBinding((LinearLayout) rootView, contentLayout, avatarImage, labelText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
