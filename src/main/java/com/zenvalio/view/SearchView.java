/*
 * Drives a two-tab search screen built on a ListView, where tab 0 is people and tab 1 is trips.
 * With no query it shows per-user recent picks stored as JSON arrays in the default
 * SharedPreferences; with a query it redraws results cached on the SearchFragment and asks that
 * fragment to run a search. Tab changes reset the list and call updateQuery, which saves the tab,
 * stores the query on the fragment and picks the recents or results path. Opening an item appends
 * it to its recents array, capped at five distinct ids, then navigates through the fragment.
 * setCallbacks must run before attach or tab selection, because updateQuery, showResults and the
 * tab handlers use fragment without a null check.
 */
package com.zenvalio.view;

import swiperefresh.SwipeRefreshHelper;

import session.SessionManager;

import adapter.TripAdapter;
import adapter.UserAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenvalio.R;
import com.zenvalio.app.SearchFragment;
import com.zenvalio.datamodel.Map;
import com.zenvalio.datamodel.UserInfo;
import com.zenvalio.util.ConnectivityUtils;
import com.zenvalio.widget.ZenvaLioSwipeRefreshLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * SearchView manages the overall view of the search page by rendering the search results and
 * delegating activities to the <code>SearchFragment</code>.
 */
public class SearchView extends FrameLayout
        implements SwipeRefreshLayout.OnRefreshListener,
        ZenvaLioSwipeRefreshLayout.OnRefreshListener {
    private ListView listView;
    private View loadingView;
    private View emptyView;
    /**
     * Refresh helper supplied by setCallbacks; every use is null-checked, so calls made before
     * setCallbacks do nothing.
     */
    private SwipeRefreshHelper callback;
    /**
     * Adapter currently on the list, replaced on each results or recents render; removeRecentUser
     * and removeRecentTrip clear and refill whichever adapter is current.
     */
    private ArrayAdapter adapter;
    /**
     * 0 for people, 1 for trips, -1 after inflation until a tab is chosen; showResults only draws
     * a response whose type matches this value.
     */
    private int currentTab;
    /**
     * Footer added under the recent-users list only when that list is non-empty.
     */
    private ViewGroup footerView;
    /**
     * Title row added above non-empty recents and removed when search results are drawn.
     */
    private View headerView;
    private TabLayout tabLayout;
    private SearchFragment fragment;
    /**
     * Bound in onFinishInflate, then attached, resumed and detached along with this view.
     */
    private final LifecycleHelper lifecycleHelper = new LifecycleHelper();

    public SearchView(Context context, AttributeSet attrs)  {
        super(context, attrs);
    }

    public SearchFragment getFragment() {
        return fragment;
    }

    public ListView getList() {
        return listView;
    }

    @Override
    public boolean isAttachedToWindow() {
        return super.isAttachedToWindow();
    }

    @Override
    public void onAttachedToWindow() {
        // When the tab saved by updateQuery equals currentTab, recents are redrawn only if no
        // query is active; otherwise the saved tab is acted on through the TabLayout, and a
        // NullPointerException (for example from a missing tab) is caught and ignored. The first
        // attach after inflation always takes the second branch, because currentTab is still -1.
        resetState();
        lifecycleHelper.attach();
        int selectedTab = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(
                "com.zenvalio.app.SHARED_PREF_SEARCH_TAB", 0);
        if (currentTab != -1 && selectedTab == currentTab) {
            // Same tab as before: only show recent searches when no query is active
            if (fragment.getCurrentQuery() == null) {
                updateQuery(null);
            }
        } else {
            try {
                tabLayout.getTabAt(selectedTab).l();
            } catch (NullPointerException npe) {

            }
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        lifecycleHelper.detach();
        super.onDetachedFromWindow();
    }

    private void resetState() {

    }

    @Override
    public void onRefresh() {
        // No op
    }

    @Override
    public boolean canChildScrollUp() {
        return true;
    }

    /**
     * Forwards to the refresh helper; does nothing before setCallbacks.
     */
    void setRefreshing(boolean refreshing) {
        if (callback != null) {
            callback.setRefreshing(refreshing);
        }
    }

    void dismissCallback() {
        if (callback != null) {
            callback.dismiss();
        }
    }

    /**
     * Redraws a saved result list only when restoring with a bundle, and showResults still drops
     * it if the fragment has no current query or the saved type does not match currentTab. The
     * refresh helper is dismissed in every case.
     */
    public void restoreState(boolean restoring, Bundle savedState) {
        if (restoring && savedState != null) {
            ArrayList list = savedState.getParcelableArrayList(
                    "com.zenvalio.app.EXTRA_SEARCH_LIST");
            showResults(savedState.getString("com.zenvalio.app.EXTRA_TYPE"), list);
        }
        dismissCallback();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups assume the inflated layout contains each id; later methods use the fields
        // without null checks.
        listView = findViewById(R.id.search_list_view);
        loadingView = findViewById(R.id.grid_progress_bar);
        emptyView = findViewById(R.id.error_view);
        tabLayout = findViewById(R.id.search_tab_layout);
        // Both selection callbacks send a tab whose g() is 0 to selectPeopleTab and 1 to
        // selectTripsTab; those methods return early for the tab that is already current, so
        // repeated calls do nothing.
        tabLayout.h(new TabLayout.d_2() {
            @Override
            public void a(TabLayout.Tab selected) {
                if (selected.g() == 0) {
                    selectPeopleTab();
                } else if (selected.g() == 1) {
                    selectTripsTab();
                }
            }

            @Override
            public void b(TabLayout.Tab selected) {
                if (selected.g() == 0) {
                    selectPeopleTab();
                } else if (selected.g() == 1) {
                    selectTripsTab();
                }
            }

            @Override
            public void c(TabLayout.Tab selected) {
            }
        });
        // Inflated with no parent so they can be added to and removed from the list as header and
        // footer rows many times.
        headerView = LayoutInflater.from(getContext()).inflate(
                R.layout.layout_search_title, null);
        footerView = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                R.layout.layout_empty_view, null);
        // One back-navigation handler serves both the footer's error image and the error image in
        // this view's own layout.
        OnClickListener navListener = v -> onNavigateClick(v);
        footerView.findViewById(R.id.error_img).setOnClickListener(navListener);
        findViewById(R.id.error_img).setOnClickListener(navListener);
        // -1 matches neither tab, so the first selectPeopleTab or selectTripsTab call always goes
        // through.
        currentTab = -1;// No tab selected yet
        lifecycleHelper.bind(this);
    }

    private void onNavigateClick(View v) {
        fragment.getNavigationService().navigateBack();
    }

    public void onResume() {
        lifecycleHelper.resume();
    }

    /**
     * For a matching tab it swaps in a fresh adapter, stores the list on the fragment so
     * updateQuery can redraw it before the next search returns, and restores the scroll offset
     * from the first visible position. A non-matching response, such as "trips" while people is
     * shown, leaves the adapter alone but still runs the overlay reset at the end.
     */
    private void showResults(String type, ArrayList list) {
        // A null list, or a response arriving while no query is set (recents shown), leaves the
        // current rows and empty view unchanged.
        if (list == null || fragment.getCurrentQuery() == null) return;
        // The title header belongs only to recents, so it is dropped before results are drawn.
        if (listView.getHeaderViewsCount() > 0) listView.removeHeaderView(headerView);
        if (TextUtils.equals(type, "people")) {
            if (currentTab == 0) {
                int first = listView.getFirstVisiblePosition();
                adapter = new UserAdapter(getContext(), list, R.layout.row_user, this, false);
                listView.setAdapter(adapter);
                fragment.setFilteredResults(list);
                listView.setOnItemClickListener((parent, view, position, id) ->
                        onUserItemClick(list, parent, view, position, id));
                listView.setSelectionFromTop(first, 0);
            }
        } else if (TextUtils.equals(type, "trips")) {
            if (currentTab == 1) {
                int first = listView.getFirstVisiblePosition();
                adapter = new TripAdapter(getContext(), list, this, false);
                listView.setAdapter(adapter);
                fragment.setResultList(list);
                listView.setOnItemClickListener((parent, view, position, id) ->
                        onTripItemClick(list, parent, view, position, id));
                listView.setSelectionFromTop(first, 0);
            }
        }
        emptyView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        // With the loading view as the empty view, an empty result list shows the progress
        // indicator rather than the error view.
        listView.setEmptyView(loadingView);
    }

    private void onUserItemClick(ArrayList list, AdapterView parent, View view, int position,
                                 long id) {
        // The position is used directly as the list index, which holds here because showResults
        // removed the header row.
        openUser((UserInfo) list.get(position));
    }

    private void onTripItemClick(ArrayList list, AdapterView parent, View view, int position,
                                 long id) {
        openTrip((Map) list.get(position));
    }

    /**
     * Clears the list, both overlays and the empty view so neither overlay shows while the people
     * content is loading, then reruns the current query, or recents when there is none.
     */
    public void selectPeopleTab() {
        if (currentTab == 0) {
            return;
        }
        currentTab = 0;
        listView.setAdapter(null);
        emptyView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        // Ignore empty state temporarily
        listView.setEmptyView(null);
        updateQuery(fragment.getCurrentQuery());
    }

    /**
     * Same reset as selectPeopleTab, for the trips tab.
     */
    public void selectTripsTab() {
        if (currentTab == 1) {
            return;
        }
        currentTab = 1;
        listView.setAdapter(null);
        emptyView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        // Ignore empty state temporarily
        listView.setEmptyView(null);
        updateQuery(fragment.getCurrentQuery());
    }

    public void updateQuery(String query) {
        // An empty string counts as no query, so it shows recents instead of starting a search.
        if (query != null && query.isEmpty()) query = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The tab is saved on every call so onAttachedToWindow can restore it later.
        prefs.edit().putInt("com.zenvalio.app.SHARED_PREF_SEARCH_TAB", currentTab).apply();
        fragment.setCurrentQuery(query);
        // The footer is removed before both paths; only the recent-users path adds it back.
        if (listView.getFooterViewsCount() > 0) listView.removeFooterView(footerView);
        if (query == null) {
            dismissCallback();
            emptyView.setVisibility(GONE);
            loadingView.setVisibility(GONE);
            // For recents the error view is the empty view, so an empty recents list shows it.
            listView.setEmptyView(emptyView);
            if (currentTab == 0) {
                // Display recent users
                try {
                    String key = "com.zenvalio.app.SHARED_PREF_RECENT_USERS." +
                            SessionManager.getInstance().getUserId();
                    JSONArray arr = new JSONArray(prefs.getString(key, "[]"));
                    ArrayList list = new ArrayList();
                    // Saves append to the end, so reading backwards shows the newest first: stored
                    // [A, B, C] is shown as C, B, A. Entries that fail to parse are skipped.
                    for (int i = arr.length() - 1; i >= 0; i--) {
                        try {
                            UserInfo user = new UserInfo(arr.getJSONObject(i));
                            list.add(user);
                        } catch (JSONException e) {

                        }
                    }
                    adapter = new UserAdapter(getContext(), list, R.layout.row_recent_search,
                            this, true);
                    listView.setOnItemClickListener((parent, view, position, id) ->
                            onRecentUserClick(list, parent, view, position, id));
                    listView.setAdapter(adapter);
                    if (!list.isEmpty()) {
                        // Header and footer appear only when at least one recent exists, and the
                        // count checks keep them from being added twice.
                        if (listView.getHeaderViewsCount() == 0) {
                            headerView.setVisibility(VISIBLE);
                            listView.addHeaderView(headerView, null, false);
                        }
                        if (listView.getFooterViewsCount() == 0) {
                            listView.addFooterView(footerView, null, false);
                        }
                    }
                } catch (JSONException e) {
                    // If the stored string does not parse as a JSON array, the list is shown
                    // empty.
                    listView.setAdapter(null);
                }
                return;
            } else if (currentTab == 1) {
                // Display recent trips
                try {
                    String key = "com.zenvalio.app.SHARED_PREF_RECENT_TRIPS." +
                            SessionManager.getInstance().getUserId();
                    JSONArray arr = new JSONArray(prefs.getString(key, "[]"));
                    ArrayList list = new ArrayList();
                    for (int i = arr.length() - 1; i >= 0; i--) {
                        try {
                            Map map = new Map(arr.getJSONObject(i));
                            list.add(map);
                        } catch (JSONException e) {

                        }
                    }
                    adapter = new TripAdapter(getContext(), list, this, true);
                    listView.setOnItemClickListener((parent, view, position, id) ->
                            onRecentTripClick(list, parent, view, position, id));
                    listView.setAdapter(adapter);
                    if (!list.isEmpty()) {
                        // The trips recents get the title header but no footer.
                        if (listView.getHeaderViewsCount() == 0) {
                            listView.addHeaderView(headerView, null, false);
                        }
                    }
                } catch (JSONException e) {
                    listView.setAdapter(null);
                }
                return;
            }
        } else {
            // Cached results are drawn before the request goes out so the list is not blank while
            // waiting. showResults does not drop them for lack of a query, because setCurrentQuery
            // has already stored a non-null one.
            if (currentTab == 0) {
                showResults("people", fragment.getFilteredResults());
            } else if (currentTab == 1) {
                showResults("trips", fragment.getResultList());
            }
            runSearch(query, currentTab);
        }
    }

    private void onRecentUserClick(ArrayList list, AdapterView parent, View view, int position,
                                   long id) {
        try {
            // List positions count the header row, so subtracting the header count gives the index
            // into list: with the header present, position 1 opens list.get(0). An out-of-range
            // position is caught and ignored.
            openUser((UserInfo) list.get(position - listView.getHeaderViewsCount()));
        } catch (IndexOutOfBoundsException e) {

        }
    }

    private void onRecentTripClick(ArrayList list, AdapterView parent, View view, int position,
                                   long id) {
        try {
            // Same header offset as onRecentUserClick; an out-of-range position is caught and
            // ignored.
            openTrip((Map) list.get(position - listView.getHeaderViewsCount()));
        } catch (IndexOutOfBoundsException e) {

        }
    }

    public void openTrip(Map trip) {
        // The trip is recorded before navigating, so it leads the recents when the user comes
        // back.
        saveRecentTrip(trip);
        fragment.getNavigationService().openTripDetails(null, trip);
    }

    public void openUser(UserInfo user) {
        // The user is recorded before navigating, so they lead the recents when the user comes
        // back.
        saveRecentUser(user);
        fragment.getNavigationService().openUserProfile(user);
    }

    /**
     * Appends the trip, then walks from newest to oldest, keeping the first entry for each id up
     * to five and removing the rest in place. Counting down keeps lower indices valid. Example:
     * [t1..t5] plus t2 becomes [t1,t2,t3,t4,t5,t2]; the older t2 is removed, giving
     * [t1,t3,t4,t5,t2]. Entries that fail to parse are removed. If the stored string itself is
     * unparseable, the preference is left unchanged.
     */
    public void saveRecentTrip(Map trip) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        try {
            String key = "com.zenvalio.app.SHARED_PREF_RECENT_TRIPS." +
                    SessionManager.getInstance().getUserId();
            JSONArray arr = new JSONArray(prefs.getString(key, "[]"));
            arr.put(trip.getJSONObject());
            ArrayList<String> ids = new ArrayList<>();
            int count = 0;
            // Keep the five newest distinct trips
            for (int i = arr.length() - 1; i >= 0; i--) {
                try {
                    Map details = new Map(arr.getJSONObject(i));
                    if (count < 5 &&
                            !ids.contains(details.id)) {
                        ids.add(details.id);
                        count++;
                    } else {
                        arr.remove(i);
                    }
                } catch (JSONException e) {
                    arr.remove(i);
                }
            }
            prefs.edit().putString(key, arr.toString()).apply();
        } catch (JSONException je) {

        }
    }

    /**
     * Same cap-and-dedupe pass as saveRecentTrip, keyed on userId.
     */
    public void saveRecentUser(UserInfo user) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        try {
            String key = "com.zenvalio.app.SHARED_PREF_RECENT_USERS." +
                    SessionManager.getInstance().getUserId();
            JSONArray arr = new JSONArray(prefs.getString(key, "[]"));
            arr.put(user.getJSONObject());
            ArrayList<String> ids = new ArrayList<>();
            int count = 0;
            // Keep the five newest distinct users
            for (int i = arr.length() - 1; i >= 0; i--) {
                try {
                    UserInfo details = new UserInfo(arr.getJSONObject(i));
                    if (count < 5 &&
                            !ids.contains(details.userId)) {
                        ids.add(details.userId);
                        count++;
                    } else {
                        arr.remove(i);
                    }
                } catch (JSONException e) {
                    arr.remove(i);
                }
            }
            prefs.edit().putString(key, arr.toString()).apply();
        } catch (JSONException je) {

        }
    }

    /**
     * Must be called before the view is attached or a tab is selected; see the overview for why.
     */
    public void setCallbacks(SwipeRefreshHelper handler, SearchFragment fragment) {
        this.callback = handler;
        this.fragment = fragment;
    }

    public void runSearch(String query, int currentTab) {
        // With no connection, only the network error is shown and no request is made.
        if (!ConnectivityUtils.isConnected(getContext())) {
            fragment.getMessageDisplayer().showNetworkError();
            return;
        }
        // Pending helper work is cancelled only for a non-blank query; a query of spaces is still
        // passed to requestSearch. A tab value other than 0 or 1, such as -1, requests nothing.
        if (query != null && !query.trim().isEmpty()) cancelSearch();
        if (currentTab == 0) {
            // Search for people
            fragment.requestSearch(query, "people");
        } else if (currentTab == 1) {
            // Search for trips
            fragment.requestSearch(query, "trips");
        }
    }

    /**
     * Rebuilds the current adapter from the stored array, leaving out entries with the given
     * userId, and inserts survivors newest first so the order matches updateQuery. Example: stored
     * [A, B, C], removing B, shows C, A and stores [A, C]. Entries that fail to parse are removed
     * from storage. If the stored string is unparseable, the adapter stays empty and the
     * preference is left unchanged.
     */
    public void removeRecentUser(String userId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        try {
            String key = "com.zenvalio.app.SHARED_PREF_RECENT_USERS." +
                    SessionManager.getInstance().getUserId();
            int count = 0;
            adapter.clear();
            JSONArray arr = new JSONArray(prefs.getString(key, "[]"));
            for (int i = arr.length() - 1; i >= 0; i--) {
                try {
                    UserInfo user = new UserInfo(arr.getJSONObject(i));
                    if (user.userId.equals(userId)) {
                        arr.remove(i);
                    } else {
                        adapter.insert(user, count++);
                    }
                } catch (JSONException e) {
                    arr.remove(i);
                }
            }
            prefs.edit().putString(key, arr.toString()).apply();
            adapter.notifyDataSetChanged();
        } catch (JSONException je) {

        }
    }

    /**
     * Same rebuild as removeRecentUser, for trips; TextUtils.equals also counts two null ids as a
     * match.
     */
    public void removeRecentTrip(String tripId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        try {
            String key = "com.zenvalio.app.SHARED_PREF_RECENT_TRIPS." +
                    SessionManager.getInstance().getUserId();
            int count = 0;
            adapter.clear();
            JSONArray arr = new JSONArray(prefs.getString(key, "[]"));
            for (int i = arr.length() - 1; i >= 0; i--) {
                try {
                    Map map = new Map(arr.getJSONObject(i));
                    if (TextUtils.equals(map.id, tripId)) {
                        arr.remove(i);
                    } else {
                        adapter.insert(map, count++);
                    }
                } catch (JSONException e) {
                    arr.remove(i);
                }
            }
            prefs.edit().putString(key, arr.toString()).apply();
            adapter.notifyDataSetChanged();
        } catch (JSONException je) {

        }
    }

    /**
     * Does nothing before setCallbacks.
     */
    public void cancelSearch() {
        if (callback != null) {
            callback.cancel();
        }
    }
}
