/*
 * Binds the trip_detail2 layout. inflate builds the tree, and bind resolves nine required children
 * in order: the slider container and its RecyclerView, then the progress overlay and the details
 * block, then the future badge, which becomes a BadgeBinding. Every lookup is typed by its local
 * variable, so a view with the right id but a class that does not fit that type throws
 * ClassCastException at the assignment. The results sit in final fields behind a FrameLayout root,
 * and the first absent id ends binding with a NullPointerException naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvalio.ui.view.TripProgressOverlay;

/**
 * Binds the trip slider on the map: the footprint cards, their progress bar and the trip details.
 */
public final class TripDetailBinding2 implements ViewBinding {
  /**
   * The view passed to bind, cast to FrameLayout only after all nine lookups succeed.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View tripSliderContainer;

  @NonNull
  public final RecyclerView tripSliderRecyclerView;

  /**
   * Custom overlay view looked up directly by its class type, not through a nested binding.
   */
  @NonNull
  public final TripProgressOverlay tripProgress;

  @NonNull
  public final LinearLayout tripSliderDetails;

  @NonNull
  public final TextView tripName;

  @NonNull
  public final TextView tripDescription;

  @NonNull
  public final View tripCurrent;

  @NonNull
  public final LinearLayout tripUserimagesContainer;

  /**
   * Nested binding built by BadgeBinding.bind on the trip_future_badge view.
   */
  @NonNull
  public final BadgeBinding tripFutureBadge;

  /**
   * Private, so instances come only from bind once every argument has been found.
   */
  private TripDetailBinding2(@NonNull FrameLayout rootView, @NonNull View tripSliderContainer, @NonNull RecyclerView tripSliderRecyclerView, @NonNull TripProgressOverlay tripProgress, @NonNull LinearLayout tripSliderDetails, @NonNull TextView tripName, @NonNull TextView tripDescription, @NonNull View tripCurrent, @NonNull LinearLayout tripUserimagesContainer, @NonNull BadgeBinding tripFutureBadge) {
    this.rootView = rootView;
    this.tripSliderContainer = tripSliderContainer;
    this.tripSliderRecyclerView = tripSliderRecyclerView;
    this.tripProgress = tripProgress;
    this.tripSliderDetails = tripSliderDetails;
    this.tripName = tripName;
    this.tripDescription = tripDescription;
    this.tripCurrent = tripCurrent;
    this.tripUserimagesContainer = tripUserimagesContainer;
    this.tripFutureBadge = tripFutureBadge;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so no container layout params are generated for the root.
   */
  @NonNull
  public static TripDetailBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Keeps attachToRoot false but passes the parent for layout params, then adds the root only when
   * attachToParent is true, which needs a non-null parent.
   */
  @NonNull
  public static TripDetailBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.trip_detail2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TripDetailBinding2 bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.trip_slider_container;
      View tripSliderContainer = ViewBindings.findChildViewById(rootView, id);
      if (tripSliderContainer == null) {
        break missingId;
      }

      id = R.id.trip_slider_recycler_view;
      RecyclerView tripSliderRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (tripSliderRecyclerView == null) {
        break missingId;
      }

      id = R.id.trip_progress;
      TripProgressOverlay tripProgress = ViewBindings.findChildViewById(rootView, id);
      if (tripProgress == null) {
        break missingId;
      }

      id = R.id.trip_slider_details;
      LinearLayout tripSliderDetails = ViewBindings.findChildViewById(rootView, id);
      if (tripSliderDetails == null) {
        break missingId;
      }

      id = R.id.trip_name;
      TextView tripName = ViewBindings.findChildViewById(rootView, id);
      if (tripName == null) {
        break missingId;
      }

      id = R.id.trip_description;
      TextView tripDescription = ViewBindings.findChildViewById(rootView, id);
      if (tripDescription == null) {
        break missingId;
      }

      id = R.id.trip_current;
      View tripCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tripCurrent == null) {
        break missingId;
      }

      id = R.id.trip_userimages_container;
      LinearLayout tripUserimagesContainer = ViewBindings.findChildViewById(rootView, id);
      if (tripUserimagesContainer == null) {
        break missingId;
      }

      id = R.id.trip_future_badge;
      View tripFutureBadgeView = ViewBindings.findChildViewById(rootView, id);
      if (tripFutureBadgeView == null) {
        break missingId;
      }
      // Runs last, so a view missing inside the badge include is reported only after all eight
      // direct lookups have passed.
      BadgeBinding tripFutureBadge = BadgeBinding.bind(tripFutureBadgeView);

      return new TripDetailBinding2((FrameLayout) rootView, tripSliderContainer, tripSliderRecyclerView, tripProgress, tripSliderDetails, tripName, tripDescription, tripCurrent, tripUserimagesContainer, tripFutureBadge);
    }
    // With trip_name and trip_current both absent, the message names trip_name, the earlier of the
    // two in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
