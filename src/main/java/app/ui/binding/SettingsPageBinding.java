/*
 * Binds the settings_page layout, whose root is a FrameLayout, to a header, an action button, a
 * page indicator, a title, a Lottie animation, an icon, a switch and a content row. bind looks the
 * children up in field order, binds the header through ControlsBinding, and uses the root itself
 * as frameContainer. It then passes everything to the private constructor. Each lookup must
 * succeed, and the first missing id ends bind with a NullPointerException naming it. The
 * one-argument inflate creates a detached tree.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

import com.airbnb.lottie.LottieAnimationView;
import com.rd.PageIndicatorView;

public final class SettingsPageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ControlsBinding headerBinding;

  /**
   * Holds the root, the same object getRoot returns.
   */
  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final PageIndicatorView pageIndicator;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final ImageView iconImage;

  /**
   * Looked up under R.id.toggleSwitch, while DrawerScreenBinding fills its toggleSwitch field from
   * R.id.drawerSwitch.
   */
  @NonNull
  public final SwitchCompat toggleSwitch;

  @NonNull
  public final LinearLayout contentRow;

  private SettingsPageBinding(@NonNull FrameLayout rootView, @NonNull ControlsBinding headerBinding,
      @NonNull FrameLayout frameContainer, @NonNull Button actionButton,
      @NonNull PageIndicatorView pageIndicator, @NonNull TextView titleText,
      @NonNull LottieAnimationView animationView, @NonNull ImageView iconImage,
      @NonNull SwitchCompat toggleSwitch, @NonNull LinearLayout contentRow) {
    this.rootView = rootView;
    this.headerBinding = headerBinding;
    this.frameContainer = frameContainer;
    this.actionButton = actionButton;
    this.pageIndicator = pageIndicator;
    this.titleText = titleText;
    this.animationView = animationView;
    this.iconImage = iconImage;
    this.toggleSwitch = toggleSwitch;
    this.contentRow = contentRow;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the returned root has no parent and no
    // LayoutParams from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends the inflater a container for root LayoutParams without attaching.
    // attachToParent true needs a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.settings_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsPageBinding bind(@NonNull View rootView) {
    // On the first missing child, id holds its resource id for the error message.
    int id;
    // The checks run in this order: header, actionButton, pageIndicator, titleText, animationView,
    // iconImage, toggleSwitch, contentRow. For example, a tree missing both titleText and
    // iconImage is reported as missing titleText only.
    missingId: {
      View headerBinding = ViewBindings.findChildViewById(rootView, R.id.headerBinding);
      if (headerBinding == null) {
        id = R.id.headerBinding;
        break missingId;
      }
      ControlsBinding binding_headerBinding = ControlsBinding.bind(headerBinding);

      // This cast runs right after the header check. A root that is not a FrameLayout throws
      // ClassCastException before any of the later missing views can be reported.
      FrameLayout frameContainer = (FrameLayout) rootView;

      Button actionButton = ViewBindings.findChildViewById(rootView, R.id.actionButton);
      if (actionButton == null) {
        id = R.id.actionButton;
        break missingId;
      }

      PageIndicatorView pageIndicator = ViewBindings.findChildViewById(rootView, R.id.pageIndicator);
      if (pageIndicator == null) {
        id = R.id.pageIndicator;
        break missingId;
      }

      TextView titleText = ViewBindings.findChildViewById(rootView, R.id.titleText);
      if (titleText == null) {
        id = R.id.titleText;
        break missingId;
      }

      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, R.id.animationView);
      if (animationView == null) {
        id = R.id.animationView;
        break missingId;
      }

      ImageView iconImage = ViewBindings.findChildViewById(rootView, R.id.iconImage);
      if (iconImage == null) {
        id = R.id.iconImage;
        break missingId;
      }

      SwitchCompat toggleSwitch = ViewBindings.findChildViewById(rootView, R.id.toggleSwitch);
      if (toggleSwitch == null) {
        id = R.id.toggleSwitch;
        break missingId;
      }

      LinearLayout contentRow = ViewBindings.findChildViewById(rootView, R.id.contentRow);
      if (contentRow == null) {
        id = R.id.contentRow;
        break missingId;
      }

      // The root is cast a second time here, and that cast cannot fail once the earlier cast has
      // passed.
      return new SettingsPageBinding((FrameLayout) rootView, binding_headerBinding, frameContainer,
          actionButton, pageIndicator, titleText, animationView, iconImage, toggleSwitch,
          contentRow);
    }
    // Example: if contentRow alone is absent, all seven earlier lookups succeed, and the message
    // ends with the resource name of R.id.contentRow.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
