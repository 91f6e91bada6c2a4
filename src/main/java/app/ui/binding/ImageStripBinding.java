/*
 * Inflates or binds the furniture_image_strip layout, a FrameLayout holding five ImageViews found
 * by the ids im1 to im5. inflate never lets the inflater attach; it adds the root to parent itself
 * when asked and then calls bind. bind looks the ids up in the order im5, im1, im4, im2, im3 and
 * throws naming the first one missing. With several absent, the message names only the earliest in
 * that order.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvalio.R;

public final class ImageStripBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final ImageView fifthImage;

  @NonNull
  public final ImageView firstImage;

  @NonNull
  public final ImageView fourthImage;

  @NonNull
  public final ImageView secondImage;

  @NonNull
  public final ImageView thirdImage;

  /**
   * Fields are filled by position, and bind passes im5, im1, im4, im2, im3 in that order. So
   * fifthImage is im5, firstImage im1, fourthImage im4, secondImage im2 and thirdImage im3.
   */
  private ImageStripBinding(@NonNull FrameLayout rootView, @NonNull ImageView fifthImage,
      @NonNull ImageView firstImage, @NonNull ImageView fourthImage,
      @NonNull ImageView secondImage, @NonNull ImageView thirdImage) {
    this.root = rootView;
    this.fifthImage = fifthImage;
    this.firstImage = firstImage;
    this.fourthImage = fourthImage;
    this.secondImage = secondImage;
    this.thirdImage = thirdImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static ImageStripBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Precondition: parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.furniture_image_strip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageStripBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.im5;
      ImageView im5 = ViewBindings.findChildViewById(rootView, id);
      if (im5 == null) {
        break missingId;
      }

      id = R.id.im1;
      ImageView im1 = ViewBindings.findChildViewById(rootView, id);
      if (im1 == null) {
        break missingId;
      }

      id = R.id.im4;
      ImageView im4 = ViewBindings.findChildViewById(rootView, id);
      if (im4 == null) {
        break missingId;
      }

      id = R.id.im2;
      ImageView im2 = ViewBindings.findChildViewById(rootView, id);
      if (im2 == null) {
        break missingId;
      }

      id = R.id.im3;
      ImageView im3 = ViewBindings.findChildViewById(rootView, id);
      if (im3 == null) {
        break missingId;
      }

      // The FrameLayout cast happens only after all five lookups pass.
      return new ImageStripBinding((FrameLayout) rootView, im5, im1, im4, im2, im3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
