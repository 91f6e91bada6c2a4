/*
 * Shows the explore screen from a JSON response cached in default shared preferences: a teaser
 * card, an editors' choice list, a variable number of featured trip lists, suggested people with
 * follow buttons, currently traveling trips and two sets of place links. Attaching to the window
 * wires the views and adapters and then runs populateViews, which runs again when the user logs
 * in. Saved scroll states given through setRecyclerViewStates are applied once after binding.
 * Follow and unfollow clicks go through the fragment, and FollowCallback and UnfollowCallback
 * update the button, edit the cached JSON objects in place and call persistResponseFor to write
 * the cache back.
 */
package com.zenvalio.view;

import G2.h_2;

import refresh.SwipeRefreshHelper;

import adapter.TravelingTripsAdapter;
import adapter.TripsAdapter;

import geo.GeoBounds;
import geo.GeoPoint;
import geo.Place;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenvalio.R;
import com.zenvalio.app.ExploreFragment;
import com.zenvalio.contentprovider.ZenvaLioContentProvider;
import com.zenvalio.datamodel.UserInfo;
import com.zenvalio.util.ConnectivityUtils;
import com.zenvalio.util.HiddenUsers;
import com.zenvalio.widget.ZenvaLioSwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExploreView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener, ZenvaLioSwipeRefreshLayout.ChildScrollUpCallback {
  private ExploreFragment fragment;
  protected NestedScrollView scrollView;
  private TravelingTripsAdapter travelingAdapter;
  protected RecyclerView travelingRecycler;
  private TripsAdapter editorsAdapter;
  protected RecyclerView editorsRecycler;
  /**
   * featureAdapters and featureRecyclers are parallel lists indexed by a list's position among the
   * non-editors feature lists. They outlive each populateViews pass, so a later pass reuses the
   * same recycler and adapter for the same position.
   */
  private final ArrayList<TripsAdapter> featureAdapters = new ArrayList<TripsAdapter>();
  private final ArrayList<RecyclerView> featureRecyclers = new ArrayList<RecyclerView>();
  private SwipeRefreshHelper listener;
  protected View offlineHeader;
  /**
   * Last parsed cached response. The suggested-people objects inside it are the ones the follow
   * callbacks edit, so persistResponse writes those edits back.
   */
  private JSONObject response;
  /**
   * Pending saved scroll state, read by populateViews and bindSuggestedPeople and cleared by
   * restoreRecyclerViewStates after one use.
   */
  private ExploreViewModel.RecyclerViewState recyclerViewStates;
  private final ExploreLifecycle lifecycleHelper = new ExploreLifecycle();
  private HorizontalScrollView horizontalScroll;

  public ExploreView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public static String getSharedPrefLastRunIdentifier() {
    return "com.zenvalio.app.ExploreView.SHARED_PREF_LAST_RUN";
  }

  ExploreFragment getFragment() {
    return fragment;
  }

  /**
   * Builds a new state object on each call. If any step throws, for example a recycler without a
   * layout manager, the catch returns the object filled only up to that step. Feature states are
   * saved in featureRecyclers order, which restoreRecyclerViewStates relies on.
   */
  public ExploreViewModel.RecyclerViewState getRecyclerViewStates() {
    final ExploreViewModel.RecyclerViewState recyclerViewStates = new ExploreViewModel.RecyclerViewState();
    try {
      recyclerViewStates.setTravelingState(travelingRecycler.getLayoutManager().onSaveInstanceState());
      recyclerViewStates.setEditorsState(editorsRecycler.getLayoutManager().onSaveInstanceState());
      recyclerViewStates.setSuggestedPeopleScroll(horizontalScroll.getScrollX());
      final ArrayList<Parcelable> featureRecyclerStates = new ArrayList<Parcelable>();
      for (int i = 0; i < featureRecyclers.size(); i++) {
        featureRecyclerStates.add(featureRecyclers.get(i).getLayoutManager().onSaveInstanceState());
      }
      recyclerViewStates.setFeatureStates(featureRecyclerStates);
    } catch (Exception e) {
    }
    return recyclerViewStates;
  }

  @Override
  public void onAttachedToWindow() {
    // The fragment must already be set through setFragment, because the adapters created below and
    // every click handler use it.
    findViewById(R.id.explore_my_trips).setOnClickListener(view -> onTripsClick(view));

    findViewById(R.id.add_trip).setOnClickListener(view -> onHomeClick(view));
    findViewById(R.id.recent_trips).setOnClickListener(view -> onFeedClick(view));
    findViewById(R.id.explore_discover).setOnClickListener(view -> onSearchClick(view));

    offlineHeader = findViewById(R.id.fail_loading);

    scrollView = findViewById(R.id.scrollview);
    // traveling recycler
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    travelingRecycler = findViewById(R.id.traveling_rv);
    travelingRecycler.setLayoutManager(layoutManager);

    travelingAdapter = new TravelingTripsAdapter(fragment);
    travelingRecycler.setAdapter(travelingAdapter);

    // editors choice recycler
    layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    editorsRecycler = findViewById(R.id.editors_rv);
    editorsRecycler.setLayoutManager(layoutManager);

    editorsAdapter = new TripsAdapter(fragment);
    editorsRecycler.setAdapter(editorsAdapter);

    horizontalScroll = findViewById(R.id.trending_users_horizontal_scroll);
    // The helper is attached before populateViews and started only after registerListener, so the
    // refresh listener is registered before the lifecycle starts.
    lifecycleHelper.attach(this);

    // Needs the adapters and horizontalScroll found above, since binding writes into them.
    populateViews();

    registerListener();

    lifecycleHelper.start();

    super.onAttachedToWindow();
  }

  @Override
  public void onDetachedFromWindow() {
    lifecycleHelper.detach();

    super.onDetachedFromWindow();
  }

  public void setFragment(ExploreFragment fragment) {
    this.fragment = fragment;
  }

  public void setOfflineHeaderVisibility(int visibility) {
    offlineHeader.setVisibility(visibility);
    // The scroll content is shown exactly when the header is not: VISIBLE for the header gives
    // GONE for the container.
    findViewById(R.id.scrollview_container).setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
  }

  public void setRecyclerViewStates(ExploreViewModel.RecyclerViewState states) {
    recyclerViewStates = states;
  }

  void setRefreshing(boolean refreshing) {
    if (listener != null) {
      listener.setRefreshing(refreshing);
    }
  }

  /**
   * Logged out, only the loading indicator stops and the screen keeps its content. Logged in,
   * hidden users are reloaded before repopulating, so bindSuggestedPeople filters against the
   * current list.
   */
  public void updateLoginState(boolean loggedIn) {
    lifecycleHelper.onLoginStateChanged();

    if (!loggedIn) {
      hideLoading();
      return;
    }

    HiddenUsers.reload(getContext());

    populateViews();
  }

  public void onStopListening() {
    lifecycleHelper.stopListening();
  }

  public void scrollToTop(boolean instant) {
    if (instant) {
      scrollView.scrollTo(0, 0);
    } else {
      scrollView.V(0, 0);
    }
  }

  void hideLoading() {
    if (listener != null) {
      listener.stopRefreshing();
    }
  }

  /**
   * Static and package-level so FollowCallback and UnfollowCallback can trigger the private
   * persistResponse.
   */
  static void persistResponseFor(ExploreView view) {
    view.persistResponse();
  }

  private void populateViews() {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
    try {
      final String jsonString = prefs.getString("com.zenvalio.app.ExploreView.SHARED_PREF_EXPLORE_RESPONSE", null);
      if (jsonString == null) {
        // Nothing is cached yet, so show the offline header when there is no network.
        if (!ConnectivityUtils.isNetworkAvailable(getContext())) {
          setOfflineHeaderVisibility(View.VISIBLE);
        }
        hideLoading();
        return;
      }

      response = new JSONObject(jsonString);
    } catch (JSONException e) {
      // A cached string that does not parse stores 0 under the last-run key and leaves the current
      // views as they are.
      prefs.edit().putLong(getSharedPrefLastRunIdentifier(), 0).apply();
      hideLoading();
      return;
    }
    setOfflineHeaderVisibility(View.GONE);


    // The teaser object carries "background", "height", "image", "type" and "url".
    // A "webview" type opens the url inside the app, any other type opens it externally.
    final ViewGroup teaser = findViewById(R.id.teaser_layout);
    final JSONObject teaserData = response.optJSONObject("teaser");
    boolean showTeaser = teaserData != null;

    if (showTeaser) {
      // A missing key, a bad colour string or a bad number throws into the catch below. Settings
      // made before the failure stay, but the teaser is hidden.
      try {
        final CardView teaserCard = findViewById(R.id.teaser_card);
        teaserCard.setCardBackgroundColor(Color.parseColor(teaserData.getString("background")));
        final String teaserType = teaserData.getString("type");
        final String teaserUrl = teaserData.getString("url");
        teaserCard.setOnClickListener(v -> openTeaser(teaserType, teaserUrl, v));
        final DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // The height is given in dp; at a density of 2.0, a height of 120 becomes 240 pixels.
        final int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, teaserData.getInt("height"), displayMetrics);
        teaserCard.getLayoutParams().height = height;
        com.bumptech.glide.Glide.with(getContext())
                .load(teaserData.getString("image"))
                .into((ImageView) findViewById(R.id.teaser_image));
        teaser.setVisibility(View.VISIBLE);
      } catch (Exception e) {
        // The teaser data is malformed, so hide the teaser.
        showTeaser = false;
      }
    }
    if (!showTeaser) {
      teaser.setVisibility(View.GONE);
    }


    ViewGroup rootLayout = (ViewGroup)findViewById(R.id.featured_layout);
    // Each pass rebuilds the featured layouts from scratch; only the recyclers and adapters are
    // carried over through the parallel lists.
    rootLayout.removeAllViews();
    JSONArray featuredListData = response.optJSONArray("feature_lists");
    if (featuredListData != null) {
      int numEditorRecyclersShown = 0;
      int numFeatureListsShown = 0;

      for (int listIndex = 0; listIndex < featuredListData.length(); listIndex++) {
        final JSONObject featuredListObject = featuredListData.optJSONObject(listIndex);
        // Entries that are not objects, or that have no trips array, are skipped and take no
        // feature index.
        if (featuredListObject == null) {
          continue;
        }

        final String name = featuredListObject.optString("name");
        final JSONArray itemsData = featuredListObject.optJSONArray("trips");
        if (itemsData == null) {
          continue;
        }

        if (TextUtils.equals(name, "editors_choice")) {
          findViewById(R.id.editors_layout).setVisibility(View.VISIBLE);

          // Only reload the trips when the first one differs from what is shown.
          try {

            JSONArray currentTrips = editorsAdapter.getTrips();
            // Only the first trip ids are compared. An empty new list throws here, and the shown
            // trips stay as they are.
            if (currentTrips == null || currentTrips.length() == 0 || !TextUtils.equals(itemsData.getJSONObject(0).getString("id"), currentTrips.getJSONObject(0).getString("id"))) {
              editorsAdapter.setTrips(itemsData);
              if (recyclerViewStates == null) {
                editorsRecycler.D1(0);
              }
            }
          } catch (JSONException e) {
          }
          // Lists after the editors list are indexed without it. Example: [A, editors_choice, B]
          // gives A index 0 and B index 1.
          numEditorRecyclersShown = 1;
          continue;
        }
        // Post-increment: the first feature list gets index 0 and the counter moves to 1.
        final int featureListIdx = numFeatureListsShown++;

        // Each list gets a unique id.
        ViewGroup layout = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.featured_list, rootLayout, false);
        layout.setId(View.generateViewId());
        TextView title = layout.findViewById(R.id.featured_layout_title);
        title.setText(name);
        RecyclerView recyclerView = layout.findViewById(R.id.recycler);
        RecyclerView existingRecyclerView = null;
        try {
          // On the first pass this get throws IndexOutOfBoundsException and the freshly inflated
          // recycler is kept. On later passes, the old recycler's parent layout has already been
          // removed from rootLayout, and the recycler is moved into the new layout at the same
          // child position with its adapter and layout manager.
          existingRecyclerView = featureRecyclers.get(featureListIdx);
          // Swap the recycler from an earlier pass in place of the freshly inflated one.
          final int indexWithinParent = layout.indexOfChild(recyclerView);
          layout.removeView(recyclerView);
          ((ViewGroup)existingRecyclerView.getParent()).removeView(existingRecyclerView);
          layout.addView(existingRecyclerView, indexWithinParent);
        } catch (IndexOutOfBoundsException e) {
        }
        if (existingRecyclerView == null) {
          recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
          // Indexes are handed out in increasing order, so adding at featureListIdx keeps both
          // lists aligned with list positions.
          featureRecyclers.add(featureListIdx, recyclerView);
        } else {
          recyclerView = existingRecyclerView;
        }

        TripsAdapter adapter = null;
        try {
          adapter = featureAdapters.get(featureListIdx);
        } catch (IndexOutOfBoundsException e) {
        }
        // A reused recycler already carries this adapter, so only a newly created adapter is
        // attached to the recycler.
        if (adapter == null) {
          adapter = new TripsAdapter(fragment);
          recyclerView.setAdapter(adapter);
          featureAdapters.add(featureListIdx, adapter);
        }

        try {
          JSONArray currentTrips = adapter.getTrips();
          // Same first-id check as for editors' choice: a missing or empty current list always
          // reloads, and a matching first id keeps the current trips.
          if (currentTrips == null || currentTrips.length() == 0 || !TextUtils.equals(itemsData.getJSONObject(0).getString("id"), currentTrips.getJSONObject(0).getString("id"))) {
            adapter.setTrips(itemsData);
            if (recyclerViewStates == null) {
              recyclerView.D1(0);
            }
          }
        } catch (JSONException e) {
        }

        rootLayout.addView(layout);
      }
    }

    final JSONArray suggestedPeople = response.optJSONArray("suggested_people");
    if (suggestedPeople != null && suggestedPeople.length() > 0) {
      bindSuggestedPeople(suggestedPeople);
      findViewById(R.id.suggested_people_container).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.suggested_people_container).setVisibility(View.GONE);
    }

    final JSONArray travelingData = response.optJSONArray("currently_traveling");
    if (travelingData != null && travelingData.length() > 0) {
      findViewById(R.id.traveling_layout).setVisibility(View.VISIBLE);
      // Only reload the trips when the first one differs from what is shown.
      try {
        final JSONArray currentTrips = travelingAdapter.getTrips();
        // If the current list exists but is empty, getJSONObject(0) throws and the catch leaves
        // the adapter unchanged.
        if (currentTrips == null || !TextUtils.equals(travelingData.getJSONObject(0).getString("id"), currentTrips.getJSONObject(0).getString("id"))) {
          travelingAdapter.setTrips(travelingData);
          if (recyclerViewStates == null) {
            travelingRecycler.D1(0);
          }
        }
      }  catch (JSONException e) {
      }
    } else {
      findViewById(R.id.traveling_layout).setVisibility(View.GONE);
    }
    
    final JSONArray explorePlaces = response.optJSONArray("explore_places");
    if (explorePlaces != null && explorePlaces.length() > 0) {
      bindExplorePlaces(explorePlaces, "explore_place");
      findViewById(R.id.explore_places_layout).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.explore_places_layout).setVisibility(View.GONE);
      // Restoration is posted here because bindExplorePlaces, which would otherwise post it, is
      // not called on this path.
      post(() -> restoreRecyclerViewStates());
    }

    final JSONArray placesNearby = response.optJSONArray("places_nearby");
    if (placesNearby != null && placesNearby.length() > 0) {
      bindExplorePlaces(placesNearby, "places_nearby");
      findViewById(R.id.places_nearby_layout).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.places_nearby_layout).setVisibility(View.GONE);
    }

    findViewById(R.id.scrollview_container).setVisibility(View.VISIBLE);

    hideLoading();
  }

  public void bindExplorePlaces(JSONArray placeArray, String prefix) {
    // Fills up to four views whose ids are the prefix plus 1 to 4, for example places_nearby1 to
    // places_nearby4; any further places in the array are ignored.
    for (int i = 0; i < 4; i++) {
      final TextView placeNameView = findViewById(getResources().getIdentifier(prefix + Integer.toString(i+1), "id", getContext().getPackageName()));
      if (placeNameView == null) {
        // The view was not found so there is nothing to bind.
        continue;
      }
      final JSONObject o = placeArray.optJSONObject(i);
      // With fewer than four places, the remaining views are hidden.
      if (o == null) {
        placeNameView.setVisibility(View.GONE);
        continue;
      }
      final String name = o.optString("name");
      final String countryCode = o.optString("country_code");
      final double north = o.optDouble("north");
      final double east = o.optDouble("east");
      final double south = o.optDouble("south");
      final double west = o.optDouble("west");
      // A place with an empty name or any bound exactly 0 is skipped without touching its view,
      // which keeps its earlier text, listener and visibility.
      if (name.isEmpty() || north == 0 || east == 0 || south == 0 || west == 0) {
        // Valid data is missing for a place so don't show it.
        continue;
      }
      // The first point pairs north with east, and the second pairs south with west.
      Place place = new Place(name, new GeoBounds(new GeoPoint(north, east), new GeoPoint(south, west)), countryCode);
      placeNameView.setText(name);
      placeNameView.setOnClickListener((v) -> onPlaceClick(place, v));
      placeNameView.setVisibility(VISIBLE);
    }

    // Posted so it runs after the rebound views have been laid out.
    post(() -> restoreRecyclerViewStates());
  }

  public void bindSuggestedPeople(JSONArray data) {
    LinearLayout suggestedPeopleContainer = findViewById(R.id.suggested_people_layout);
    suggestedPeopleContainer.removeAllViews();
    // Position at which the next shown user is inserted.
    int i = 0;
    h_2 trendingUserRequestOptions = new h_2()
            .b0(R.drawable.default_profile_picture)
            .k(R.drawable.default_profile_picture)
            .l(R.drawable.default_profile_picture);

    for (int dataIndex = 0; dataIndex < data.length(); dataIndex++) {
      try {
        final JSONObject o = data.optJSONObject(dataIndex);
        if (o == null) {
          // Just skip this record.
          continue;
        }

        UserInfo user = new UserInfo(o);

        // Hidden users are skipped before inflation and do not advance the insertion position.
        if (HiddenUsers.isHidden(getContext(), user.userId)) {
          continue;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View userView = inflater.inflate(R.layout.trending_user_layout, suggestedPeopleContainer, false);
        userView.setId(View.generateViewId());
        ((TextView) userView.findViewById(R.id.trending_user_name)).setText(user.userName);
        ((TextView) userView.findViewById(R.id.trending_user_tagline)).setText(user.tagline);
        com.bumptech.glide.Glide.with(getContext())
                .load(user.userPictureLUrl)
                .a(trendingUserRequestOptions)
                .into((ImageView) userView.findViewById(R.id.trending_user_hero_image));
        if (user.editorsChoice) {
          userView.findViewById(R.id.editors_choice_flag).setVisibility(View.VISIBLE);
        }

        userView.setOnClickListener((v) -> onUserClick(user, v));
        userView.findViewById(R.id.trending_user_hide_button).setOnClickListener((v) -> onHideUserClick(userView, user, v));
        // The button's tag holds the follow state it shows, and onFollowButtonClick reads that tag
        // on each click.
        Button followButton = userView.findViewById(R.id.trending_user_follow_button);
        // Following states: 1 = following, 2 = pending, 3 = not following.
        if (user.followingState == 1) {
          followButton.setText(followButton.getResources().getString(R.string.unfollow_button_title));
          followButton.setBackgroundResource(R.drawable.unfollow_button_bg);
          androidx.core.widget.TextViewCompat.setTextAppearance(followButton, R.style.unfollow_button_text_style);
          followButton.setVisibility(View.VISIBLE);
          followButton.setTag(1);
        } else if (user.followingState == 2) {
          followButton.setText(followButton.getResources().getString(R.string.unfollow_pending_button_title));
          followButton.setBackgroundResource(R.drawable.unfollow_button_bg);
          androidx.core.widget.TextViewCompat.setTextAppearance(followButton, R.style.unfollow_button_text_style);
          followButton.setVisibility(View.VISIBLE);
          followButton.setTag(2);
        } else if (user.followingState == 3) {
          // The user's own account in the not-following state gets no button and no tag.
          if (user.isAccountOwner()) {
            followButton.setVisibility(View.GONE);
          } else {
            followButton.setText(followButton.getResources().getString(R.string.follow_button_title));
            followButton.setBackgroundResource(R.drawable.follow_button_bg);
            androidx.core.widget.TextViewCompat.setTextAppearance(followButton, R.style.follow_button_text_style);
            followButton.setVisibility(View.VISIBLE);
            followButton.setTag(3);
          }
        } else {
          // Any other state hides the button and leaves its tag unset.
          followButton.setVisibility(View.GONE);
        }
        followButton.setOnClickListener((v) -> onFollowButtonClick(followButton, user, o, v));
        suggestedPeopleContainer.addView(userView, i++);
      } catch (JSONException e) {
        continue;
      }
    }
    suggestedPeopleContainer.setVisibility(View.VISIBLE);

    final ExploreViewModel.RecyclerViewState recyclerViewStates = this.recyclerViewStates;
    if (recyclerViewStates != null) {
      // The state is read but not cleared here; the posted restoreRecyclerViewStates clears it.
      horizontalScroll.scrollTo(recyclerViewStates.getSuggestedPeopleScroll(), 0);
    } else {
      horizontalScroll.scrollTo(0,0);
    }
  }

  @Override
  public void onRefresh() {
    lifecycleHelper.refresh();
  }

  @Override
  public boolean canChildScrollUp() {
    // A null scroll view counts as scrolled, which keeps pull-to-refresh from starting before the
    // views are bound.
    return scrollView == null || scrollView.getScrollY() > 0;
  }

  public boolean isScrolled() {
    return scrollView.getScrollY() > 0;
  }

  public void setListener(SwipeRefreshHelper listener) {
    this.listener = listener;
  }

  private void registerListener() {
    if (listener != null) {
      listener.register(this);
    }
  }

  private void onFeedClick(View view) {
    fragment.getNavigationService().showTrips(false, true);
  }
  private void onSearchClick(View view) {
    fragment.getNavigationService().showSearch();
  }
  private void onTripsClick(View view) {
    fragment.getNavigationService().showTrips(false, false);
  }

  private void onHomeClick(View view) {
    fragment.getNavigationService().showTrips(false, true);
  }

  private void onPlaceClick(Place place, View view) {
    fragment.getNavigationService().showPlace(place);
  }

  private void onUserClick(UserInfo user, View view) {
    fragment.getNavigationService().showUser(user);
  }

  private void onHideUserClick(View userView, UserInfo user, View view) {
    userView.setVisibility(View.GONE);
    HiddenUsers.hide(getContext(), user.userId);
  }

  private void onFollowButtonClick(Button followButton, UserInfo user, JSONObject o, View view) {
    // Without a network nothing changes and only a message is shown.
    if (!ConnectivityUtils.isNetworkAvailable(getContext())) {
      fragment.getMessageDisplayer().showMessage(R.string.follow_after_no_network, Toast.LENGTH_SHORT);
      return;
    }

    // Tags 1 and 2 ask for confirmation before unfollowing, and tag 3 follows at once.
    final int buttonState = (Integer)followButton.getTag();
    if (buttonState == 1 || buttonState == 2) {
      final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(getContext()).create();

      // The text follows user.followingState rather than the tag; this class and the callbacks
      // update both together.
      final String message = user.followingState == 2 ?
              getContext().getString(R.string.unfollow_pending_user, user.userName) : getContext().getString(R.string.unfollow_user, user.userName);
      dialog.setMessage(message);
      dialog.setButton(
              androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE,
              getContext().getString(R.string.unfollow_button),
              (d, w) -> unfollowUser(followButton, user, o, d, w)
      );
      dialog.setButton(
              androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE,
              getContext().getString(R.string.unfollow_cancel),
              (d, w) -> dismissDialog(d, w)
      );
      dialog.setOnShowListener((d) -> styleDialogButton(dialog, d));
      dialog.show();
    } else if (buttonState == 3) {
      // The button switches to pending before the request is sent, with user.followingState set to
      // 2 to match. FollowCallback later settles it as following, pending or not following.
      followButton.setText(followButton.getResources().getString(R.string.unfollow_pending_button_title));
      followButton.setBackgroundResource(R.drawable.unfollow_button_bg);
      androidx.core.widget.TextViewCompat.setTextAppearance(followButton, R.style.unfollow_button_text_style);
      followButton.setVisibility(View.VISIBLE);
      followButton.setTag(2);
      user.followingState = 2;
      final FollowCallback listener = new FollowCallback(this, followButton, user, o);
      fragment.follow(user.userId, new Uri[]{ZenvaLioContentProvider.USERS_URI}, listener);
    }
  }

  private void persistResponse() {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
    // Writes the whole response, including follow-state edits made to its suggested-people
    // objects.
    prefs.edit().putString("com.zenvalio.app.ExploreView.SHARED_PREF_EXPLORE_RESPONSE", response.toString()).apply();
  }
  private void openTeaser(String teaserType, String teaserUrl, View v) {
    // Only the exact type "webview" opens inside the app; any other type, including a missing one,
    // goes to an external viewing intent.
    if (TextUtils.equals(teaserType, "webview")) {
      fragment.getNavigationService().openWebView(teaserUrl, 0, false, false, false, false);
    } else {
      final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(teaserUrl));
      try {
        getContext().startActivity(intent);
      } catch (ActivityNotFoundException e) {
        // Just in case no app can open the link.
        fragment.getMessageDisplayer().showMessage(R.string.cannot_open_link, Toast.LENGTH_SHORT);
      }
    }
  }

  private void restoreRecyclerViewStates() {
    if (recyclerViewStates != null) {
      try {
        travelingRecycler.getLayoutManager().onRestoreInstanceState(recyclerViewStates.getTravelingState());
        editorsRecycler.getLayoutManager().onRestoreInstanceState(recyclerViewStates.getEditorsState());
        // Feature states are matched to recyclers by index; if fewer states were saved, the
        // exception stops the rest from being restored.
        for (int i = 0; i < featureRecyclers.size(); i++) {
          final Parcelable state = (Parcelable) recyclerViewStates.getFeatureStates().get(i);
          featureRecyclers.get(i).getLayoutManager().onRestoreInstanceState(state);
        }
      } catch (Exception e) {
      }
      // Cleared even after a failure, so a saved state is applied at most once.
      recyclerViewStates = null;
    }
  }

  private void unfollowUser(Button followButton, UserInfo user, JSONObject o, DialogInterface d, int w) {
    d.dismiss();
    final UnfollowCallback listener = new UnfollowCallback(this, followButton, user, o);
    // The current state, 1 or 2, is passed along with the user id.
    fragment.unfollow(user.userId, user.followingState, new Uri[]{ZenvaLioContentProvider.USERS_URI}, listener);
  }

  private static void dismissDialog(DialogInterface d, int w) {
    d.dismiss();
  }

  private void styleDialogButton(androidx.appcompat.app.AlertDialog dialog, DialogInterface d) {
    // Runs from the show listener because the dialog's buttons are only available once it is
    // shown.
    final Button unfollowButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
    unfollowButton.setTypeface(unfollowButton.getTypeface(), Typeface.BOLD);
    unfollowButton.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.unfollow_dialog_unfollow_button));
  }
}
