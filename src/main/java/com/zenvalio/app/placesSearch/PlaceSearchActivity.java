/*
 * Lets the user type a place query, asks a view model taken from the service locator to search for
 * it, and shows the observed result state as a progress indicator, a filled result list or an
 * error. Text from the search box goes through triggerSearch into search, which trims it, drops
 * anything under three characters, checks connectivity and only then calls the view model. The
 * states come back through observeResults into showState. Tapping a row ends the activity with
 * that place's coordinates and name. Back and home end it with RESULT_OK and an Intent that has no
 * extras.
 */
package com.zenvalio.app.placesSearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.zenvalio.app.BaseActivity;
import com.zenvalio.app.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mapbox.geojson.Point;

import java.util.Objects;

import java.util.Collection;

import locator.ServiceLocator;
import state.SearchResultState;
import viewmodel.PlaceSearchViewModel;

public class PlaceSearchActivity extends BaseActivity {

  private View emptyView;
  private FrameLayout progressContainer;
  private ListView resultsList;

  private PlaceSearchAdapter adapter;

  private PlaceSearchViewModel viewModel;

  /**
   * Static entry point used by the anonymous query listener in onCreate to reach the private
   * search method; the typing flag is passed on to the view model unchanged.
   */
  static void triggerSearch(final PlaceSearchActivity activity, String query, boolean typing) {
    activity.search(query, typing);
  }

  private void observeResults() {
    viewModel.getResults().observe(this, this::showState);
  }

  /**
   * A missing connectivity service, or an active network that is absent or not connected, counts
   * as unavailable, which makes search show the empty view instead of querying.
   */
  private boolean isNetworkAvailable() {
    final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

    if (connectivityManager == null) {
      return false;
    } else {
      final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      return networkInfo != null && networkInfo.isConnected();
    }
  }

  /**
   * Loading is checked first, so a state that reports several flags is shown as loading; the error
   * branch hides the list, the progress container and the empty view alike.
   */
  private void showState(final SearchResultState searchResultState) {
    if (searchResultState.isLoading()) {
      // Show progress indicator
      progressContainer.setVisibility(View.VISIBLE);
      resultsList.setVisibility(View.GONE);
      emptyView.setVisibility(View.GONE);
    } else if (searchResultState.isSuccess()) {
      resultsList.setVisibility(View.VISIBLE);
      progressContainer.setVisibility(View.GONE);
      emptyView.setVisibility(View.GONE);

      // Clearing first makes each success replace the previous results instead of appending to
      // them; null data leaves the list empty.
      adapter.clear();
      if (searchResultState.getData() != null) {
        adapter.addAll((Collection) searchResultState.getData());
      }
      adapter.notifyDataSetChanged();

    } else if (searchResultState.isError()) {
      resultsList.setVisibility(View.GONE);
      progressContainer.setVisibility(View.GONE);
      emptyView.setVisibility(View.GONE);

      final String error = searchResultState.getMessage();
      // TextUtils.equals tolerates null, and the null check excludes null messages, so only
      // non-null messages other than this exact geocode failure text are sent to Crashlytics.
      if (!TextUtils.equals(error, "{\"error\":\"Unable to geocode\"}") && error != null) {
        final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey("Reason", error);
        crashlytics.recordException(new Exception(error));
      }
    }
  }

  private void onItemClicked(final AdapterView<?> parent, final View view, final int position, final long id) {
    // The point and name are read from tags on the clicked row view, so both tags must be set
    // there or these lines throw.
    final Point point = (Point) view.getTag(R.id.tag_point);
    final String descriptiveName = view.getTag(R.id.tag_descriptive_name).toString();

    final Intent i = new Intent();
    i.putExtra("com.zenvalio.app.EXTRA_LAT", point.latitude());
    i.putExtra("com.zenvalio.app.EXTRA_LNG", point.longitude());
    i.putExtra("com.zenvalio.app.EXTRA_NAME", descriptiveName);

    setResult(RESULT_OK, i);
    finish();
  }

  private void showEmptyState() {
    resultsList.setVisibility(View.GONE);
    emptyView.setVisibility(View.VISIBLE);
  }

  /**
   * Example: "  ab " trims to "ab", length 2, so s stays null and the list is hidden without a
   * search, while " Rome " is searched as "Rome"; when offline the empty state is shown whatever
   * the text.
   */
  private void search(final String terms, boolean typing) {
    String s = null;
    if (terms != null && terms.trim().length() >= 3) {
      // Query strings less than 3 characters aren't used to search

      s = terms.trim();
    }
    if (isNetworkAvailable()) {
      emptyView.setVisibility(View.GONE);
      if (s == null) {
        resultsList.setVisibility(View.GONE);
      } else {
        viewModel.search(s, typing);
      }
    } else {
      showEmptyState();
    }
  }

  public void hideKeyboard() {
    final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

    // With no focused view a new unattached View is used, so the hide call still gets a window
    // token argument.
    View view = getCurrentFocus();
    if (view == null) {
      view = new View(this);
    }

    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  @Override
  public void onBackPressed() {
    // The result is set before super so it is in place when the activity closes, and it carries no
    // coordinates, unlike a row tap.
    setResult(RESULT_OK, new Intent());
    super.onBackPressed();
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The view model is initialised before observeResults subscribes to its results.
    viewModel = (PlaceSearchViewModel) ServiceLocator.get(PlaceSearchViewModel.class);
    viewModel.init();
    setContentView(R.layout.activity_placesearch);
    observeResults();
    emptyView = findViewById(R.id.empty_view);
    progressContainer = findViewById(R.id.progress_container);
    resultsList = findViewById(R.id.results);

    adapter = new PlaceSearchAdapter(this);
    resultsList.setAdapter(adapter);
    resultsList.setOnItemClickListener(this::onItemClicked);

    final Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    Objects.requireNonNull(getSupportActionBar()).v(true);

    final SearchView searchView = toolbar.findViewById(R.id.search_view);
    searchView.setFocusable(true);
    searchView.requestFocusFromTouch();
    ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
    closeButton.setImageResource(R.drawable.ic_clear_white_24dp);
    // The first callback searches with typing false; the second hides the keyboard and searches
    // with typing true.
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean a(final String query) {

        PlaceSearchActivity.triggerSearch(PlaceSearchActivity.this, query, false);
        return true;
      }

      @Override
      public boolean b(final String query) {
        hideKeyboard();

        PlaceSearchActivity.triggerSearch(PlaceSearchActivity.this, query, true);
        return true;
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        setResult(RESULT_OK, new Intent());
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // A screen view event is logged on every resume, not only on first display.
    final FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "place_search");
    bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "PlaceSearchActivity");
    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
  }
}
