/*
 * Turns one inflated trip layout into typed references. inflate builds the tree and passes it to
 * bind, which resolves twelve required children in order and wraps the days_badge view in a
 * DayCountBadgeBinding. The results are stored in final fields behind a FrameLayout root. Each
 * lookup is scoped to the given root, so several cards inflated from the same layout each get a
 * binding that points only at its own views. The first absent id in lookup order ends binding with
 * a NullPointerException naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds one trip card of a trip list.
 */
public final class TripBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to FrameLayout only after all twelve lookups succeed.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View tripCard;

  @NonNull
  public final ImageView tripCover;

  @NonNull
  public final TextView tripTitle;

  @NonNull
  public final ImageView tripPrivacyIcon;

  @NonNull
  public final View tripCurrent;

  /**
   * Nested binding built by DayCountBadgeBinding.bind on the days_badge view; the badge's own
   * children are reached through it.
   */
  @NonNull
  public final DayCountBadgeBinding daysBadge;

  @NonNull
  public final TextView dateRangeText;

  @NonNull
  public final LinearLayout tripUserimagesContainer;

  @NonNull
  public final TextView countriesText;

  @NonNull
  public final View statsDaysContainer;

  @NonNull
  public final TextView statsDaysText;

  @NonNull
  public final TextView statsFootprintsText;

  /**
   * Private, so instances come only from bind once every argument has been found.
   */
  private TripBinding(@NonNull FrameLayout rootView, @NonNull View tripCard, @NonNull ImageView tripCover, @NonNull TextView tripTitle, @NonNull ImageView tripPrivacyIcon, @NonNull View tripCurrent, @NonNull DayCountBadgeBinding daysBadge, @NonNull TextView dateRangeText, @NonNull LinearLayout tripUserimagesContainer, @NonNull TextView countriesText, @NonNull View statsDaysContainer, @NonNull TextView statsDaysText, @NonNull TextView statsFootprintsText) {
    this.rootView = rootView;
    this.tripCard = tripCard;
    this.tripCover = tripCover;
    this.tripTitle = tripTitle;
    this.tripPrivacyIcon = tripPrivacyIcon;
    this.tripCurrent = tripCurrent;
    this.daysBadge = daysBadge;
    this.dateRangeText = dateRangeText;
    this.tripUserimagesContainer = tripUserimagesContainer;
    this.countriesText = countriesText;
    this.statsDaysContainer = statsDaysContainer;
    this.statsDaysText = statsDaysText;
    this.statsFootprintsText = statsFootprintsText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so no layout params from a container are generated for the root.
   */
  @NonNull
  public static TripBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes the parent but attachToRoot false, so the root gets the parent's layout params without
   * being added; addView then adds it only if attachToParent is true, which with a null parent
   * throws NullPointerException.
   */
  @NonNull
  public static TripBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.trip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TripBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.trip_card;
      View tripCard = ViewBindings.findChildViewById(rootView, id);
      if (tripCard == null) {
        break missingId;
      }

      id = R.id.trip_cover;
      ImageView tripCover = ViewBindings.findChildViewById(rootView, id);
      if (tripCover == null) {
        break missingId;
      }

      id = R.id.trip_title;
      TextView tripTitle = ViewBindings.findChildViewById(rootView, id);
      if (tripTitle == null) {
        break missingId;
      }

      id = R.id.trip_privacy_icon;
      ImageView tripPrivacyIcon = ViewBindings.findChildViewById(rootView, id);
      if (tripPrivacyIcon == null) {
        break missingId;
      }

      id = R.id.trip_current;
      View tripCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tripCurrent == null) {
        break missingId;
      }

      id = R.id.days_badge;
      View daysBadgeView = ViewBindings.findChildViewById(rootView, id);
      if (daysBadgeView == null) {
        break missingId;
      }
      // A view missing inside the badge include throws from this call with its own id, so
      // date_range_text and later ids are not checked.
      DayCountBadgeBinding daysBadge = DayCountBadgeBinding.bind(daysBadgeView);

      id = R.id.date_range_text;
      TextView dateRangeText = ViewBindings.findChildViewById(rootView, id);
      if (dateRangeText == null) {
        break missingId;
      }

      id = R.id.trip_userimages_container;
      LinearLayout tripUserimagesContainer = ViewBindings.findChildViewById(rootView, id);
      if (tripUserimagesContainer == null) {
        break missingId;
      }

      id = R.id.countries_text;
      TextView countriesText = ViewBindings.findChildViewById(rootView, id);
      if (countriesText == null) {
        break missingId;
      }

      id = R.id.stats_days_container;
      View statsDaysContainer = ViewBindings.findChildViewById(rootView, id);
      if (statsDaysContainer == null) {
        break missingId;
      }

      id = R.id.stats_days_text;
      TextView statsDaysText = ViewBindings.findChildViewById(rootView, id);
      if (statsDaysText == null) {
        break missingId;
      }

      id = R.id.stats_footprints_text;
      TextView statsFootprintsText = ViewBindings.findChildViewById(rootView, id);
      if (statsFootprintsText == null) {
        break missingId;
      }

      // Reached only when all twelve views were found; a root other than a FrameLayout throws
      // ClassCastException at this cast.
      return new TripBinding((FrameLayout) rootView, tripCard, tripCover, tripTitle, tripPrivacyIcon, tripCurrent, daysBadge, dateRangeText, tripUserimagesContainer, countriesText, statsDaysContainer, statsDaysText, statsFootprintsText);
    }
    // getResourceName gives the full package:id/entry name; with trip_cover and countries_text
    // both absent, trip_cover is named since it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
