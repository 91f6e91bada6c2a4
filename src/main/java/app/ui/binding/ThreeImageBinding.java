/*
 * Binds three_image_view: the FrameLayout root plus three ImageViews found by id in the order
 * imageOne, imageTwo, imageThree. The first missing one is reported as a NullPointerException
 * naming its resource. inflate builds the tree and defers to bind.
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

public final class ThreeImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout frameRoot;

  /**
   * Set from the same cast of rootView as frameRoot, so this field and getRoot return one view
   * object.
   */
  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final ImageView imageOne;

  @NonNull
  public final ImageView imageTwo;

  @NonNull
  public final ImageView imageThree;

  private ThreeImageBinding(@NonNull FrameLayout frameRoot, @NonNull FrameLayout frameContainer,
      @NonNull ImageView imageOne, @NonNull ImageView imageTwo, @NonNull ImageView imageThree) {
    this.frameRoot = frameRoot;
    this.frameContainer = frameContainer;
    this.imageOne = imageOne;
    this.imageTwo = imageTwo;
    this.imageThree = imageThree;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return frameRoot;
  }

  @NonNull
  public static ThreeImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only supplies layout params; when attachToParent is true,
    // addView attaches the root and parent must not be null.
    View root = inflater.inflate(R.layout.three_image_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThreeImageBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id still set.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root of another class throws ClassCastException
      // before any child id is checked; this step never breaks out of the block.
      FrameLayout frameContainer = (FrameLayout) rootView;

      id = R.id.imageOne;
      ImageView imageOne = ViewBindings.findChildViewById(rootView, id);
      if (imageOne == null) {
        break missingId;
      }

      id = R.id.imageTwo;
      ImageView imageTwo = ViewBindings.findChildViewById(rootView, id);
      if (imageTwo == null) {
        break missingId;
      }

      id = R.id.imageThree;
      ImageView imageThree = ViewBindings.findChildViewById(rootView, id);
      if (imageThree == null) {
        break missingId;
      }

      return new ThreeImageBinding((FrameLayout) rootView, frameContainer, imageOne, imageTwo,
          imageThree);
    }
    // Example: with imageOne present and imageTwo absent, id is imageTwo here and imageThree is
    // never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
