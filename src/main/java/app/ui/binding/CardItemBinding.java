/*
 * Wraps a CardView-rooted card layout with typed references, including a nested FrameImageBinding
 * for an included banner. inflate creates the tree detached, attaches it only on request, and
 * delegates to bind. bind looks up nine children in a fixed order, stops at the first one missing
 * and throws a NullPointerException that names its resource. The constructor receives these views
 * by position, so reordering its parameters without updating the call in bind would silently swap
 * fields of the same type.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

public final class CardItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Binding of the included layout; its own bind has already checked that layout's children.
   */
  @NonNull
  public final FrameImageBinding includedBanner;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout innerContainer;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final LinearLayout userImagesContainer;

  @NonNull
  public final ImageView currentIndicator;

  @NonNull
  public final Button newTripButton;

  /**
   * Set from the same constructor argument as imageView, so both fields refer to one ImageView.
   */
  @NonNull
  public final ImageView tripImage;

  private CardItemBinding(@NonNull CardView rootView,
      @NonNull FrameImageBinding includedBanner, @NonNull ImageView imageView,
      @NonNull LinearLayout container, @NonNull CardView cardView, @NonNull TextView titleView,
      @NonNull ImageView iconView, @NonNull TextView subtitleView, @NonNull LinearLayout footer,
      @NonNull ImageView currentIndicator, @NonNull Button newTripButton) {
    this.rootView = rootView;
    this.includedBanner = includedBanner;
    this.imageView = imageView;
    this.innerContainer = container;
    this.cardView = cardView;
    this.titleView = titleView;
    this.iconView = iconView;
    this.subtitleView = subtitleView;
    // The footer parameter is stored under the name userImagesContainer.
    this.userImagesContainer = footer;
    this.currentIndicator = currentIndicator;
    this.newTripButton = newTripButton;
    this.tripImage = imageView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from attaching while it still uses parent for layout params.
    // attachToParent with a null parent would fail at addView.
    View root = inflater.inflate(2131558547, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = 2131362141;
      View includedBanner = ViewBindings.findChildViewById(rootView, id);
      if (includedBanner == null) {
        break missingId;
      }
      // The nested bind runs at once, so a child missing inside the included layout throws from
      // FrameImageBinding.bind before the remaining lookups here.
      FrameImageBinding binding_includedBanner = FrameImageBinding.bind(includedBanner);

      id = 2131362156;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = 2131362635;
      LinearLayout container = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // findChildViewById searches only descendants, so the root CardView is reused as cardView
      // rather than looked up.
      CardView cardView = (CardView) rootView;

      id = 2131362850;
      TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = 2131363436;
      ImageView iconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = 2131363447;
      TextView subtitleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = 2131363488;
      LinearLayout footer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.trip_current_indicator;
      // No cast is written because the generic return type of findChildViewById is inferred from
      // the variable; a view of another type under this id fails with ClassCastException here.
      ImageView currentIndicator = ViewBindings.findChildViewById(rootView, id);
      if (currentIndicator == null) {
        break missingId;
      }

      id = R.id.trip_new_trip_button;
      Button newTripButton = ViewBindings.findChildViewById(rootView, id);
      if (newTripButton == null) {
        break missingId;
      }

      return new CardItemBinding((CardView) rootView, binding_includedBanner, imageView, container,
          cardView, titleView, iconView, subtitleView, footer, currentIndicator,
          newTripButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
