/*
 * Holds the trip header layout's root LinearLayout and its three child views, found once by id so
 * that callers read them as fields. Both inflate overloads inflate R.layout.trip_header and hand
 * the root to bind. bind looks up subtitle, country_list and general_stats in that order and
 * builds the binding only when all three exist; otherwise it throws a NullPointerException that
 * names the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvalio.features.trip.tripHeader.TripHeaderGeneralStatsView;
import com.zenvalio.ui.view.CountryListView;

/**
 * Binds the trip header: subtitle, countries and the general stats row.
 */
public final class TripHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final CountryListView countryList;

  @NonNull
  public final TripHeaderGeneralStatsView generalStats;

  private TripHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView subtitle, @NonNull CountryListView countryList, @NonNull TripHeaderGeneralStatsView generalStats) {
    this.rootView = rootView;
    this.subtitle = subtitle;
    this.countryList = countryList;
    this.generalStats = generalStats;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TripHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TripHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated against parent so that the root gets its layout params, but it is
    // attached only when asked. A null parent with attachToParent true fails with a
    // NullPointerException on addView.
    View root = inflater.inflate(R.layout.trip_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TripHeaderBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.country_list;
      CountryListView countryList = ViewBindings.findChildViewById(rootView, id);
      if (countryList == null) {
        break missingId;
      }

      id = R.id.general_stats;
      TripHeaderGeneralStatsView generalStats = ViewBindings.findChildViewById(rootView, id);
      if (generalStats == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout, even when
      // all three children were found.
      return new TripHeaderBinding((LinearLayout) rootView, subtitle, countryList, generalStats);
    }
    // This line is reached only through a break, so id still holds the lookup that failed. For
    // example, if subtitle and country_list are found but general_stats is not, the message names
    // R.id.general_stats.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
