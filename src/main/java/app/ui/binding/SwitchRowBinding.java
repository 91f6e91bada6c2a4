/*
 * Binds a layout whose root is a LinearLayout to its header, an icon, a SwitchCompat and two
 * frames. Both inflate overloads lead into bind. bind wraps the found header in a
 * SearchAppBarBinding and reuses the root as contentLayout. It then looks up the remaining views
 * in ascending id order and throws with the first missing view's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SwitchRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SearchAppBarBinding headerBinding;

  /**
   * Same object as the root: bind casts rootView instead of searching for a child.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final SwitchCompat toggleSwitch;

  @NonNull
  public final FrameLayout leadingFrame;

  @NonNull
  public final FrameLayout trailingFrame;

  private SwitchRowBinding(@NonNull LinearLayout rootView,
      @NonNull SearchAppBarBinding headerBinding, @NonNull LinearLayout contentLayout,
      @NonNull ImageView iconImage, @NonNull SwitchCompat toggleSwitch,
      @NonNull FrameLayout leadingFrame, @NonNull FrameLayout trailingFrame) {
    this.rootView = rootView;
    this.headerBinding = headerBinding;
    this.contentLayout = contentLayout;
    this.iconImage = iconImage;
    this.toggleSwitch = toggleSwitch;
    this.leadingFrame = leadingFrame;
    this.trailingFrame = trailingFrame;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwitchRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Form with no parent: the returned root is detached and gets no layout params derived from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwitchRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131558702, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwitchRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id set.
    int id;
    missingId: {
      // This header id matches FragmentContainerBinding's; the search covers only views under this
      // root, so the two layouts stay separate.
      id = 2131361925;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      SearchAppBarBinding headerBinding = SearchAppBarBinding.bind(header);

      // A root that is not a LinearLayout throws ClassCastException here, after the header lookup
      // but before the icon lookup. In that case the cast error surfaces whether or not the later
      // views exist.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = 2131362725;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = 2131362726;
      SwitchCompat toggleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (toggleSwitch == null) {
        break missingId;
      }

      id = 2131362727;
      FrameLayout leadingFrame = ViewBindings.findChildViewById(rootView, id);
      if (leadingFrame == null) {
        break missingId;
      }

      id = 2131362728;
      FrameLayout trailingFrame = ViewBindings.findChildViewById(rootView, id);
      if (trailingFrame == null) {
        break missingId;
      }

      return new SwitchRowBinding((LinearLayout) rootView, headerBinding, contentLayout, iconImage,
          toggleSwitch, leadingFrame, trailingFrame);
    }
    // Only reached through a break. id then names the view that was missing, and getResourceName
    // throws Resources.NotFoundException if the id has no entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
