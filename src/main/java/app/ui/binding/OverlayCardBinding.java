/*
 * Inflates or binds the overlay_image_card layout, a FrameLayout card with a caption, a title, two
 * images, a badge frame and an overlay view. inflate inflates without attaching, adds the root to
 * parent on request, and calls bind. bind looks up six ids in order and throws a
 * NullPointerException naming the first one missing. The root is exposed both through getRoot and
 * as contentFrame.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvalio.R;

public final class OverlayCardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final FrameLayout badgeFrame;

  @NonNull
  public final ImageView badgeImage;

  @NonNull
  public final View activatedIndicator;

  @NonNull
  public final TextView titleText;

  /**
   * The parameter named overlay fills activatedIndicator; every other parameter goes to the field
   * of the same name.
   */
  private OverlayCardBinding(@NonNull FrameLayout rootView, @NonNull TextView captionText,
      @NonNull FrameLayout contentFrame, @NonNull ImageView iconImage,
      @NonNull FrameLayout badgeFrame, @NonNull ImageView badgeImage, @NonNull View overlay,
      @NonNull TextView titleText) {
    this.root = rootView;
    this.captionText = captionText;
    this.contentFrame = contentFrame;
    this.iconImage = iconImage;
    this.badgeFrame = badgeFrame;
    this.badgeImage = badgeImage;
    this.activatedIndicator = overlay;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static OverlayCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.overlay_image_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlayCardBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.vOverlay;
      View vOverlay = ViewBindings.findChildViewById(rootView, id);
      if (vOverlay == null) {
        break missingId;
      }

      id = R.id.iv_img;
      ImageView ivImg = ViewBindings.findChildViewById(rootView, id);
      if (ivImg == null) {
        break missingId;
      }

      id = R.id.fl1;
      FrameLayout fl1 = ViewBindings.findChildViewById(rootView, id);
      if (fl1 == null) {
        break missingId;
      }

      // contentFrame is the root itself, not a child. Casting here means a root that is not a
      // FrameLayout fails before tv_title and the later ids are checked.
      FrameLayout contentFrame = (FrameLayout) rootView;

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.iv_arrow_right;
      ImageView ivArrowRight = ViewBindings.findChildViewById(rootView, id);
      if (ivArrowRight == null) {
        break missingId;
      }

      // text1 is looked up by the platform id android.R.id.text1, so the layout must give its
      // caption that framework id rather than an app one.
      id = android.R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      // Argument positions set the mapping: text1 to captionText, iv_arrow_right to iconImage, fl1
      // to badgeFrame, iv_img to badgeImage, vOverlay to activatedIndicator and tv_title to titleText.
      // Same-type swaps compile silently.
      return new OverlayCardBinding((FrameLayout) rootView, text1, contentFrame, ivArrowRight, fl1,
          ivImg, vOverlay, tvTitle);
    }
    // Only a break reaches this line; id is the lookup that just returned null, and for text1 its
    // name resolves under the android package.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
