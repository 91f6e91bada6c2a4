/*
 * Inflates or wraps the stats layout and holds typed references to twenty-nine required views
 * under a FrameLayout root. Among them are a NestedScrollView, two LinearLayout containers, a
 * CountryListView, a TransportationPagerView and many TextViews, several of them paired with a
 * container view. Both inflate overloads end in bind, which looks every id up in declaration
 * order, stops at the first absent one and throws with its resource name; otherwise it returns an
 * immutable holder. Each field's static type is set by its assignment in bind, so a view found
 * with the wrong type throws a ClassCastException instead.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvalio.ui.view.CountryListView;
import com.zenvalio.ui.view.transportationPager.TransportationPagerView;

/**
 * Binds the account statistics page: counts, records, countries and transport pager in one scroll view.
 */
public final class StatsBinding implements ViewBinding {
  /**
   * Same object as the view passed to bind, cast to FrameLayout only after every child lookup has
   * succeeded; getRoot returns it.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Found among the root's descendants by id stats_scrollview; the NestedScrollView type is from
   * androidx.core.
   */
  @NonNull
  public final NestedScrollView statsScrollview;

  /**
   * Held as a plain View, so any view type carrying the statistics_refresh id satisfies bind.
   */
  @NonNull
  public final View statisticsRefresh;

  /**
   * statsContent and restContainer are each found by their own id anywhere under the root; bind
   * does not check how they are nested.
   */
  @NonNull
  public final LinearLayout statsContent;

  @NonNull
  public final LinearLayout restContainer;

  @NonNull
  public final TextView textCountries;

  @NonNull
  public final TextView textOfTheWorldSeen;

  /**
   * The three button fields are plain View, so only View methods are available on them without a
   * cast.
   */
  @NonNull
  public final View buttonProfile;

  @NonNull
  public final View buttonPlaces;

  @NonNull
  public final View buttonCompletePlaces;

  /**
   * The six counter texts, from textFootprints to textVideos, are looked up one after another in
   * bind in this same order.
   */
  @NonNull
  public final TextView textFootprints;

  @NonNull
  public final TextView textDays;

  @NonNull
  public final TextView textLikes;

  @NonNull
  public final TextView textViews;

  @NonNull
  public final TextView textPhotos;

  @NonNull
  public final TextView textVideos;

  /**
   * Assigned from a generic lookup, so a view with id country_list that is not a CountryListView
   * throws a ClassCastException in bind.
   */
  @NonNull
  public final CountryListView countryList;

  /**
   * Each record pairs a TextView with a plain View container; bind looks up the text first and
   * then its container, one pair at a time.
   */
  @NonNull
  public final TextView textHighest;

  @NonNull
  public final View containerHighest;

  @NonNull
  public final TextView textHottest;

  @NonNull
  public final View containerHottest;

  @NonNull
  public final TextView textColdest;

  @NonNull
  public final View containerColdest;

  @NonNull
  public final TextView textFurthest;

  @NonNull
  public final View containerFurthest;

  /**
   * The distance value and its unit are separate TextViews with separate ids, each required.
   */
  @NonNull
  public final TextView textDistance;

  @NonNull
  public final TextView textDistanceUnit;

  @NonNull
  public final TextView textToTheMoon;

  @NonNull
  public final TextView textTimesAroundEarth;

  /**
   * The last lookup in bind; it runs only when all twenty-eight earlier views have been found.
   */
  @NonNull
  public final TransportationPagerView transportPagerView;

  private StatsBinding(@NonNull FrameLayout rootView, @NonNull NestedScrollView statsScrollview, @NonNull View statisticsRefresh, @NonNull LinearLayout statsContent, @NonNull LinearLayout restContainer, @NonNull TextView textCountries, @NonNull TextView textOfTheWorldSeen, @NonNull View buttonProfile, @NonNull View buttonPlaces, @NonNull View buttonCompletePlaces, @NonNull TextView textFootprints, @NonNull TextView textDays, @NonNull TextView textLikes, @NonNull TextView textViews, @NonNull TextView textPhotos, @NonNull TextView textVideos, @NonNull CountryListView countryList, @NonNull TextView textHighest, @NonNull View containerHighest, @NonNull TextView textHottest, @NonNull View containerHottest, @NonNull TextView textColdest, @NonNull View containerColdest, @NonNull TextView textFurthest, @NonNull View containerFurthest, @NonNull TextView textDistance, @NonNull TextView textDistanceUnit, @NonNull TextView textToTheMoon, @NonNull TextView textTimesAroundEarth, @NonNull TransportationPagerView transportPagerView) {
    this.rootView = rootView;
    this.statsScrollview = statsScrollview;
    this.statisticsRefresh = statisticsRefresh;
    this.statsContent = statsContent;
    this.restContainer = restContainer;
    this.textCountries = textCountries;
    this.textOfTheWorldSeen = textOfTheWorldSeen;
    this.buttonProfile = buttonProfile;
    this.buttonPlaces = buttonPlaces;
    this.buttonCompletePlaces = buttonCompletePlaces;
    this.textFootprints = textFootprints;
    this.textDays = textDays;
    this.textLikes = textLikes;
    this.textViews = textViews;
    this.textPhotos = textPhotos;
    this.textVideos = textVideos;
    this.countryList = countryList;
    this.textHighest = textHighest;
    this.containerHighest = containerHighest;
    this.textHottest = textHottest;
    this.containerHottest = containerHottest;
    this.textColdest = textColdest;
    this.containerColdest = containerColdest;
    this.textFurthest = textFurthest;
    this.containerFurthest = containerFurthest;
    this.textDistance = textDistance;
    this.textDistanceUnit = textDistanceUnit;
    this.textToTheMoon = textToTheMoon;
    this.textTimesAroundEarth = textTimesAroundEarth;
    this.transportPagerView = transportPagerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the addView below attaches the view and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.stats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatsBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // id is set before every lookup, so the break carries out the first missing one. For example,
    // if both text_days and text_likes are absent, id holds text_days and the message names only
    // it.
    missingId: {
      id = R.id.stats_scrollview;
      // This is the first lookup; if it is missing, no other id is searched and the error names
      // stats_scrollview.
      NestedScrollView statsScrollview = ViewBindings.findChildViewById(rootView, id);
      if (statsScrollview == null) {
        break missingId;
      }

      id = R.id.statistics_refresh;
      View statisticsRefresh = ViewBindings.findChildViewById(rootView, id);
      if (statisticsRefresh == null) {
        break missingId;
      }

      id = R.id.stats_content;
      LinearLayout statsContent = ViewBindings.findChildViewById(rootView, id);
      if (statsContent == null) {
        break missingId;
      }

      id = R.id.rest_container;
      LinearLayout restContainer = ViewBindings.findChildViewById(rootView, id);
      if (restContainer == null) {
        break missingId;
      }

      id = R.id.text_countries;
      TextView textCountries = ViewBindings.findChildViewById(rootView, id);
      if (textCountries == null) {
        break missingId;
      }

      id = R.id.text_of_the_world_seen;
      TextView textOfTheWorldSeen = ViewBindings.findChildViewById(rootView, id);
      if (textOfTheWorldSeen == null) {
        break missingId;
      }

      id = R.id.button_profile;
      View buttonProfile = ViewBindings.findChildViewById(rootView, id);
      if (buttonProfile == null) {
        break missingId;
      }

      id = R.id.button_places;
      View buttonPlaces = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlaces == null) {
        break missingId;
      }

      id = R.id.button_complete_places;
      View buttonCompletePlaces = ViewBindings.findChildViewById(rootView, id);
      if (buttonCompletePlaces == null) {
        break missingId;
      }

      id = R.id.text_footprints;
      TextView textFootprints = ViewBindings.findChildViewById(rootView, id);
      if (textFootprints == null) {
        break missingId;
      }

      id = R.id.text_days;
      TextView textDays = ViewBindings.findChildViewById(rootView, id);
      if (textDays == null) {
        break missingId;
      }

      id = R.id.text_likes;
      TextView textLikes = ViewBindings.findChildViewById(rootView, id);
      if (textLikes == null) {
        break missingId;
      }

      id = R.id.text_views;
      TextView textViews = ViewBindings.findChildViewById(rootView, id);
      if (textViews == null) {
        break missingId;
      }

      id = R.id.text_photos;
      TextView textPhotos = ViewBindings.findChildViewById(rootView, id);
      if (textPhotos == null) {
        break missingId;
      }

      id = R.id.text_videos;
      TextView textVideos = ViewBindings.findChildViewById(rootView, id);
      if (textVideos == null) {
        break missingId;
      }

      id = R.id.country_list;
      // Besides a null result, this line can fail with a ClassCastException when the view found is
      // not a CountryListView.
      CountryListView countryList = ViewBindings.findChildViewById(rootView, id);
      if (countryList == null) {
        break missingId;
      }

      id = R.id.text_highest;
      TextView textHighest = ViewBindings.findChildViewById(rootView, id);
      if (textHighest == null) {
        break missingId;
      }

      id = R.id.container_highest;
      // The containers of the four records are checked only after their matching texts, so a
      // missing text is reported ahead of a missing container.
      View containerHighest = ViewBindings.findChildViewById(rootView, id);
      if (containerHighest == null) {
        break missingId;
      }

      id = R.id.text_hottest;
      TextView textHottest = ViewBindings.findChildViewById(rootView, id);
      if (textHottest == null) {
        break missingId;
      }

      id = R.id.container_hottest;
      View containerHottest = ViewBindings.findChildViewById(rootView, id);
      if (containerHottest == null) {
        break missingId;
      }

      id = R.id.text_coldest;
      TextView textColdest = ViewBindings.findChildViewById(rootView, id);
      if (textColdest == null) {
        break missingId;
      }

      id = R.id.container_coldest;
      View containerColdest = ViewBindings.findChildViewById(rootView, id);
      if (containerColdest == null) {
        break missingId;
      }

      id = R.id.text_furthest;
      TextView textFurthest = ViewBindings.findChildViewById(rootView, id);
      if (textFurthest == null) {
        break missingId;
      }

      id = R.id.container_furthest;
      View containerFurthest = ViewBindings.findChildViewById(rootView, id);
      if (containerFurthest == null) {
        break missingId;
      }

      id = R.id.text_distance;
      TextView textDistance = ViewBindings.findChildViewById(rootView, id);
      if (textDistance == null) {
        break missingId;
      }

      id = R.id.text_distance_unit;
      TextView textDistanceUnit = ViewBindings.findChildViewById(rootView, id);
      if (textDistanceUnit == null) {
        break missingId;
      }

      id = R.id.text_to_the_moon;
      TextView textToTheMoon = ViewBindings.findChildViewById(rootView, id);
      if (textToTheMoon == null) {
        break missingId;
      }

      id = R.id.text_times_around_earth;
      TextView textTimesAroundEarth = ViewBindings.findChildViewById(rootView, id);
      if (textTimesAroundEarth == null) {
        break missingId;
      }

      id = R.id.transport_pager_view;
      // Last lookup; a missing transport_pager_view is reported only after all other ids were
      // found.
      TransportationPagerView transportPagerView = ViewBindings.findChildViewById(rootView, id);
      if (transportPagerView == null) {
        break missingId;
      }

      // The root cast runs after every lookup, so a missing child is reported before a root of the
      // wrong type.
      return new StatsBinding((FrameLayout) rootView, statsScrollview, statisticsRefresh, statsContent, restContainer, textCountries, textOfTheWorldSeen, buttonProfile, buttonPlaces, buttonCompletePlaces, textFootprints, textDays, textLikes, textViews, textPhotos, textVideos, countryList, textHighest, containerHighest, textHottest, containerHottest, textColdest, containerColdest, textFurthest, containerFurthest, textDistance, textDistanceUnit, textToTheMoon, textTimesAroundEarth, transportPagerView);
    }
    // Resolves the id left by the break into its package:type/entry name and throws it inside a
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
