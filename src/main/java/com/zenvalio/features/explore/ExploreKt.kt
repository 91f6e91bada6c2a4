/*
 * Builds the explore screen of ExploreFragment from a JSON response cached in shared preferences,
 * and handles the follow and remove actions on suggested users. loadCachedExplore parses the
 * cached text and hands it to the view model. Each update function then reads its own key from
 * exploreState's contentJsonObject to fill the teaser, the feature lists, suggested people,
 * currently traveling and the place tiles. Horizontal lists and their adapters are kept in
 * fragment.recyclerViews and fragment.leftItems by list position so they survive a rebuild, and
 * saved layout states are restored in a posted step once those lists exist. Follow results are
 * written into the same JSON objects, which are then saved back to the cache.
 */
package com.zenvalio.features.explore

import com.bumptech.glide.request.RequestOptions
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Parcelable
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api2.JsonResponseCallback
import com.bumptech.glide.Glide
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.core.util.RemovedUsersStore
import com.zenvalio.core.util.takeWrapperTaps
import app.maps.model.BoundingBoxModel
import app.maps.model.LatLngModel
import app.maps.model.PlaceModel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.follow.ui.MapListAdapter

/**
 * Falls back to offset 0 when no states are pending or the value is not a RecyclerViewStates, so
 * the suggested people row starts at its left edge.
 */
private fun restoreScrollPosition(fragment: ExploreFragment) {
    val states = fragment.viewModel.recyclerViewStates.value as? ExploreViewModel.RecyclerViewStates
    val position = states?.suggestedPeopleScrollViewPosition ?: 0
    fragment.binding.suggestedPeopleScrollView.scrollTo(0, position)
}

/**
 * Applies the saved layout manager states once. featureListsStates is indexed the same way as
 * fragment.recyclerViews. Any failure, such as a missing layout manager or fewer saved states than
 * lists, is swallowed and stops the remaining restores. The states are cleared in every case, so
 * later updates scroll a changed list back to position 0 again.
 */
private fun restoreRecyclerStates(fragment: ExploreFragment) {
    val states = fragment.viewModel.recyclerViewStates.value ?: return
    try {
        fragment.binding.currentlyTravelingList.layoutManager!!.onRestoreInstanceState(states.currentlyTraveling)
        fragment.binding.editorsChoiceList.layoutManager!!.onRestoreInstanceState(states.editorsChoice)
        for (i in fragment.recyclerViews.indices) {
            val layoutState = states.featureListsStates!![i] as Parcelable
            fragment.recyclerViews[i]!!.layoutManager!!.onRestoreInstanceState(layoutState)
        }
    } catch (e: Exception) {
    }
    fragment.viewModel.setRecyclerViewStates(null)
}

/**
 * Saves the current content, including any following_state values changed by follow actions, under
 * the same key that loadCachedExplore reads. It does nothing when there is no state or content, or
 * when the fragment has no context.
 */
private fun writeExploreCache(fragment: ExploreFragment) {
    val state = fragment.viewModel.exploreState.value ?: return
    if (state.contentJsonObject == null) return
    val prefs = PreferenceManager.getDefaultSharedPreferences(fragment.context ?: return).edit()
    val json = fragment.viewModel.exploreState.value!!.contentJsonObject
    prefs.putString("com.zenvalio.app.ExploreView.SHARED_PREF_EXPLORE_RESPONSE", json.toString()).apply()
}

/**
 * Rebuilds every section from the cached response. The update calls require
 * viewModel.updateContent to have run first, because each of them dereferences exploreState's
 * contentJsonObject with !!. updateExplorePlaces runs last because it posts the layout state
 * restore, which must come after the feature lists have been created.
 */
fun ExploreFragment.loadCachedExplore() {
    val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
    saveState()
    val cached = prefs.getString("com.zenvalio.app.ExploreView.SHARED_PREF_EXPLORE_RESPONSE", null)
    // A missing or empty cache does not build any sections; the work is left to
    // handleNoCachedExplore.
    if (cached == null || cached.isEmpty()) {
        handleNoCachedExplore(this)
        return
    }
    val json: JSONObject = try {
        JSONObject(cached)
    } catch (e: JSONException) {
        // Unparseable cached text sets the stored last-run value to 0 and stops without touching
        // the views.
        prefs.edit().putLong("com.zenvalio.app.ExploreView.SHARED_PREF_LAST_RUN", 0L).apply()
        stopRefreshing()
        return
    }
    viewModel.updateContent(json)
    setContentVisibility(View.GONE)
    updateTeaserContent(this)
    updateFeatureLists(this)
    updateSuggestedPeople(this)
    updateCurrentlyTraveling(this)
    updateExplorePlaces(this)
    stopRefreshing()
}

/**
 * The content visibility is set to visible only when the network is unavailable. Refreshing is
 * stopped in either case.
 */
private fun handleNoCachedExplore(fragment: ExploreFragment) {
    val context = fragment.requireContext()
    if (!NetworkUtils.isNetworkAvailable(context)) {
        fragment.setContentVisibility(View.VISIBLE)
    }
    fragment.stopRefreshing()
}

/**
 * Every teaser field is read with a throwing getter, so a missing key, a bad colour string or a
 * non-integer height lands in the catch and falls through to hide the container. Only a fully read
 * teaser returns early with the container visible.
 */
private fun updateTeaserContent(fragment: ExploreFragment) {
    val state = fragment.viewModel.exploreState.value
    val json = state!!.contentJsonObject
    val teaser = json!!.optJSONObject("teaser")
    if (teaser != null) {
        try {
            fragment.binding.teaserCard.setCardBackgroundColor(Color.parseColor(teaser.getString("background")))
            val type = teaser.getString("type")
            val url = teaser.getString("url")
            fragment.binding.teaserCard.setOnClickListener { openTeaserLink(type, fragment, url, it) }
            val height = teaser.getInt("height")
            // The height is given in dp and converted to pixels; for example, 120 dp on a screen
            // with density 2.0 gives 240 px.
            val displayHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, height.toFloat(),
                fragment.requireContext().resources.displayMetrics
            ).toInt()
            fragment.binding.teaserCard.layoutParams.height = displayHeight
            Glide.with(fragment.requireContext())
                .load(teaser.getString("image"))
                .into(fragment.binding.teaserImage)
            fragment.binding.teaserContainer.visibility = View.VISIBLE
            return
        } catch (e: Exception) {
        }
    }
    fragment.binding.teaserContainer.visibility = View.GONE
}

/**
 * Only the exact type "webview" opens the in-app web view. Any other type hands the URL to an
 * external ACTION_VIEW activity, and a message is shown when no activity can handle it.
 */
private fun openTeaserLink(type: String, fragment: ExploreFragment, url: String, view: View) {
    if (TextUtils.equals(type, "webview")) {
        fragment.navigator.openWebView(url, 0)
    } else {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            fragment.requireContext().startActivity(browserIntent)
        } catch (e: ActivityNotFoundException) {
            fragment.coreUtil.showMessageRes(R.string.error_main_no_activity_found, 0)
        }
    }
}

private fun updateFeatureLists(fragment: ExploreFragment) {
    // The container is cleared before the loop re-adds one layout per list, so the lists shown
    // follow the order in the current JSON.
    fragment.binding.featureListsContainer.removeAllViews()
    val state = fragment.viewModel.exploreState.value
    val json = state!!.contentJsonObject
    val featureLists = json!!.optJSONArray("feature_lists") ?: return
    // editors_choice has its own section and skipped entries get no list, so lists are indexed
    // by the number shown before them
    var listIndex = 0
    for (i in 0 until featureLists.length()) {
        val featureObject = featureLists.optJSONObject(i) ?: continue
        val name = featureObject.optString("name")
        // Entries that are not objects or that have no trips array are skipped without using up a
        // list index.
        val trips = featureObject.optJSONArray("trips") ?: continue

        if (TextUtils.equals(name, "editors_choice")) {
            // For feature_lists [A, editors_choice, B], A uses index 0 and B uses index 1.
            fragment.binding.editorsChoiceSection.visibility = View.VISIBLE
            try {
                val adapterItems = fragment.bottomAdapter!!.items
                // The trips are swapped in only when the adapter is empty or the first trip id
                // differs. For example, if both arrays start with id "42", the old items and the
                // scroll position are kept. An empty trips array throws a JSONException at
                // getJSONObject(0), and the adapter stays unchanged.
                if (adapterItems == null || adapterItems.length() == 0
                    || !TextUtils.equals(
                        trips.getJSONObject(0).getString("id"),
                        adapterItems.getJSONObject(0).getString("id")
                    )
                ) {
                    fragment.bottomAdapter!!.items = trips
                    // The list jumps back to the start only when no saved state is waiting to be
                    // restored; a pending state wins.
                    if (fragment.viewModel.recyclerViewStates.value == null) {
                        fragment.binding.editorsChoiceList.scrollToPosition(0)
                    }
                }
            } catch (e: JSONException) {
            }
        } else {
            val layout = LayoutInflater.from(fragment.context).inflate(
                R.layout.explore_view_feature_list, fragment.binding.featureListsContainer, false
            ) as ViewGroup
            layout.id = View.generateViewId()
            val nameView = layout.findViewById<TextView>(R.id.explore_view_feature_list_name)
            nameView.text = name
            val featureListIdx = listIndex++

            var recyclerView = layout.findViewById<RecyclerView>(R.id.explore_view_feature_list_list)
            var adapter: MapListAdapter? = null
            var recycledView: RecyclerView? = null
            try {
                // reuse the list created on an earlier pass so its scroll state survives
                recycledView = fragment.recyclerViews[featureListIdx]
                // The freshly inflated RecyclerView is replaced by the earlier one at the same
                // child position. That earlier view must first be detached from its old layout,
                // because a view can only have one parent.
                val viewIndex = layout.indexOfChild(recyclerView)
                layout.removeView(recyclerView)
                val parent = recycledView!!.parent as ViewGroup
                parent.removeView(recycledView)
                layout.addView(recycledView, viewIndex)
            } catch (e: IndexOutOfBoundsException) {
            }
            if (recycledView == null) {
                recyclerView.layoutManager = LinearLayoutManager(fragment.context, LinearLayoutManager.HORIZONTAL, false)
                // A new list gets a horizontal layout manager and is stored at its list index for
                // later passes.
                fragment.recyclerViews.add(featureListIdx, recyclerView)
            } else {
                recyclerView = recycledView
            }
            try {
                adapter = fragment.leftItems[featureListIdx]
            } catch (e: IndexOutOfBoundsException) {
            }
            // A new adapter is attached to the current RecyclerView and stored at the same index
            // as the list. A reused adapter is expected to be attached to the reused list already.
            if (adapter == null) {
                adapter = MapListAdapter(fragment.callbacks)
                recyclerView.adapter = adapter
                fragment.leftItems.add(featureListIdx, adapter)
            }
            // Uses the same first-trip id check as the editors' choice list.
            try {
                val adapterItems = adapter.items
                if (adapterItems == null || adapterItems.length() == 0
                    || !TextUtils.equals(
                        trips.getJSONObject(0).getString("id"),
                        adapterItems.getJSONObject(0).getString("id")
                    )
                ) {
                    adapter.items = trips
                    if (fragment.viewModel.recyclerViewStates.value == null) {
                        recyclerView.scrollToPosition(0)
                    }
                }
            } catch (e: JSONException) {
            }
            fragment.binding.featureListsContainer.addView(layout)
        }
    }
}

/**
 * Unlike the feature lists, this check does not test whether the adapter items are empty. An empty
 * array throws at getJSONObject(0) into the catch, and the data stays unset.
 */
private fun updateCurrentlyTraveling(fragment: ExploreFragment) {
    val state = fragment.viewModel.exploreState.value
    val json = state!!.contentJsonObject
    val trips = json!!.optJSONArray("currently_traveling")
    if (trips != null && trips.length() > 0) {
        fragment.binding.currentlyTravelingSection.visibility = View.VISIBLE
        try {
            val adapterItems = fragment.topAdapter!!.items
            if (adapterItems == null
                || !TextUtils.equals(trips.getJSONObject(0).getString("id"), adapterItems.getJSONObject(0).getString("id"))
            ) {
                // saveState runs right after new data is set, and only when the data has changed.
                fragment.topAdapter!!.setJsonData(trips)
                fragment.saveState()
                if (fragment.viewModel.recyclerViewStates.value == null) {
                    fragment.binding.currentlyTravelingList.scrollToPosition(0)
                }
            }
        } catch (e: JSONException) {
        }
    } else {
        fragment.binding.currentlyTravelingSection.visibility = View.GONE
    }
}

private fun updateExplorePlaces(fragment: ExploreFragment) {
    val state = fragment.viewModel.exploreState.value
    val json = state!!.contentJsonObject
    val places = json!!.optJSONArray("explore_places")
    if (places != null && places.length() > 0) {
        updatePlaces(fragment, places, "explore_place")
        fragment.binding.explorePlacesSection.visibility = View.VISIBLE
    } else {
        fragment.binding.explorePlacesSection.visibility = View.GONE
        // With no places there is no updatePlaces call to post the restore, so it is posted here
        // instead.
        fragment.binding.root.post { restoreRecyclerStatesLater(fragment) }
    }
}

private fun updatePlaces(fragment: ExploreFragment, places: JSONArray, baseName: String) {
    // place views are looked up by id name: baseName1 .. baseName4
    for (index in 0..3) {
        // Each tile is resolved by resource name at runtime; for example, baseName "explore_place"
        // with index 0 looks up the id explore_place1.
        val id = fragment.resources.getIdentifier(
            baseName + (index + 1), "id", fragment.requireContext().packageName
        )
        // A layout without that id skips the slot. A slot with no JSON entry is hidden, so fewer
        // than four places leave the extra tiles gone.
        val placeContainer = fragment.binding.root.findViewById<FrameLayout>(id) ?: continue
        val placeJson = places.optJSONObject(index)
        if (placeJson == null) {
            placeContainer.visibility = View.GONE
            continue
        }
        val name = placeJson.optString("name")
        val countryCode = placeJson.optString("country_code")
        val north = placeJson.optDouble("north")
        val east = placeJson.optDouble("east")
        val south = placeJson.optDouble("south")
        val west = placeJson.optDouble("west")
        // An entry with an empty name or any coordinate equal to exactly 0.0 is skipped, and its
        // container keeps whatever visibility it had before.
        if (name.isEmpty() || north == 0.0 || east == 0.0 || south == 0.0 || west == 0.0) continue
        // The box is built from the north-east and south-west corners.
        val place = PlaceModel(name, BoundingBoxModel(LatLngModel(north, east), LatLngModel(south, west)), countryCode)
        // The name view is expected to be the first child of the tile.
        val nameView = placeContainer.getChildAt(0) as TextView
        nameView.text = name
        placeContainer.setOnClickListener { openPlace(fragment, place, it) }
        placeContainer.visibility = View.VISIBLE
    }
    // Posted so the restore runs on a later loop pass, after the lists built above are attached.
    // When explore_places has no entries, updateExplorePlaces posts the same restore instead.
    fragment.binding.root.post { restoreRecyclerStatesLater(fragment) }
}

/**
 * Named as the target for the posted restore calls.
 */
private fun restoreRecyclerStatesLater(fragment: ExploreFragment) {
    restoreRecyclerStates(fragment)
}

private fun openPlace(fragment: ExploreFragment, place: PlaceModel, view: View) {
    fragment.navigator.openPlace(place)
}

private fun updateSuggestedPeople(fragment: ExploreFragment) {
    val state = fragment.viewModel.exploreState.value
    val json = state!!.contentJsonObject
    val suggestedPeople = json!!.optJSONArray("suggested_people")
    if (suggestedPeople == null || suggestedPeople.length() <= 0) {
        fragment.binding.suggestedPeopleSection.visibility = View.GONE
        return
    }
    bindSuggestedUsers(fragment, suggestedPeople)
    fragment.binding.suggestedPeopleSection.visibility = View.VISIBLE
}

/**
 * The container is emptied first so repeated binds do not add the same people twice. Users
 * recorded by RemovedUsersStore are left out, so a user removed earlier stays hidden after a
 * rebuild.
 */
private fun bindSuggestedUsers(fragment: ExploreFragment, users: JSONArray) {
    fragment.binding.suggestedPeopleContainer.removeAllViews()
    // The same placeholder drawable is shown while loading, on a failed load and when the picture
    // URL is null.
    val options = RequestOptions()
        .placeholder(R.drawable.cell_picture_placeholder_view_l)
        .error(R.drawable.cell_picture_placeholder_view_l)
        .fallback(R.drawable.cell_picture_placeholder_view_l)
    val userCount = users.length()
    for (i in 0 until userCount) {
        val jsonObject = users.optJSONObject(i) ?: continue
        val userInfo = UserInfo(jsonObject)
        if (RemovedUsersStore.isUserRemoved(fragment.context, userInfo.id)) continue
        val itemView = inflateSuggestedUserView(fragment, userInfo, options, jsonObject)
        fragment.binding.suggestedPeopleContainer.addView(itemView)
    }
    fragment.binding.suggestedPeopleContainer.visibility = View.VISIBLE
    // The saved scroll offset is applied only after all rows are added, when the row has its full
    // width.
    restoreScrollPosition(fragment)
}

/**
 * Each row gets a generated id, and its name, tagline, picture and editors' choice badge come from
 * UserInfo. The click, remove and follow handlers all close over this user's info and JSON object.
 */
private fun inflateSuggestedUserView(fragment: ExploreFragment, info: UserInfo, options: RequestOptions, jsonObject: JSONObject): View {
    val itemView = LayoutInflater.from(fragment.context).inflate(
        R.layout.explore_view_user_item, fragment.binding.suggestedPeopleContainer, false
    )
    itemView.id = View.generateViewId()
    val nameText = itemView.findViewById<TextView>(R.id.explore_view_user_name)
    nameText.text = info.name
    val taglineText = itemView.findViewById<TextView>(R.id.explore_view_user_tagline)
    taglineText.text = info.tagline
    val pictureView = itemView.findViewById<ImageView>(R.id.explore_view_user_picture)
    Glide.with(fragment.requireContext())
        .load(info.pictureLUrl)
        .apply(options)
        .into(pictureView)
    val editorsChoiceIcon = itemView.findViewById<View>(R.id.explore_view_user_editors_choice)
    editorsChoiceIcon.visibility = if (info.editorsChoice) View.VISIBLE else View.GONE
    itemView.setOnClickListener { openUserProfile(fragment, info, it) }
    setupRemoveUserListener(fragment, itemView, info)
    setupFollowButton(fragment, itemView, info, jsonObject)
    return itemView
}

private fun openUserProfile(fragment: ExploreFragment, user: UserInfo, view: View) {
    fragment.navigator.openProfile(user)
}

/**
 * The button is drawn from the user's current followingState before its click listener is set, so
 * the tag that followClick reads is in place first. States the when does not cover hide the button
 * and set no tag.
 */
private fun setupFollowButton(fragment: ExploreFragment, view: View, info: UserInfo, jsonObject: JSONObject) {
    val button = view.findViewById<Button>(R.id.explore_view_user_follow)
    updateFollowButton(fragment, button, info)
    button.setOnClickListener { followClick(fragment, button, info, jsonObject, it) }
}

// Following states: 1 = following, 2 = request sent, 3 = not following
private fun updateFollowButton(fragment: ExploreFragment, button: Button, info: UserInfo) {
    when (info.followingState) {
        1 -> applyButtonState(fragment, button, R.string.follow_view_following_button, R.drawable.follow_button_secondary, 2132083973, 1)
        2 -> applyButtonState(fragment, button, R.string.follow_view_follow_request_sent_button, R.drawable.follow_button_secondary, 2132083973, 2)
        3 -> if (info.isAccountOwner) button.visibility = View.GONE else {
            applyButtonState(fragment, button, R.string.follow_view_follow_button, R.drawable.follow_button, 2132083972, 3)
        }
        else -> button.visibility = View.GONE
    }
}

/**
 * The tag stores the state number, and followClick uses it later to decide between following and
 * showing the unfollow dialog.
 */
private fun applyButtonState(fragment: ExploreFragment, button: Button, textId: Int, backgroundId: Int, textColorId: Int, state: Int) {
    button.text = button.resources.getString(textId)
    button.setBackgroundResource(backgroundId)
    TextViewCompat.setTextAppearance(button, textColorId)
    button.visibility = View.VISIBLE
    button.tag = state
}

private fun followClick(fragment: ExploreFragment, button: Button, info: UserInfo, json: JSONObject, view: View) {
    val context = fragment.requireContext()
    // Without a network, the click only shows a message and does not change the button or the
    // state.
    if (!NetworkUtils.isNetworkAvailable(context)) {
        fragment.coreUtil.showMessageRes(R.string.no_internet_cannot_load_error, 0)
        return
    }
    when (button.tag as Int) {
        1, 2 -> showUnfollowDialog(fragment, info, button, json)
        3 -> followUser(fragment, info, button, json)
    }
}

private fun followUser(fragment: ExploreFragment, userInfo: UserInfo, followButton: Button, json: JSONObject) {
    // The button changes to request sent before the call returns, and onError puts it back to the
    // follow state.
    applyButtonState(fragment, followButton, R.string.follow_view_follow_request_sent_button, R.drawable.follow_button_secondary, 2132083973, 2)
    userInfo.followingState = 2
    fragment.storage.followUserWithCallback(userInfo.id, arrayOf(ZenvaLioContentProvider.SESSION_URI), object : JsonResponseCallback {
        override fun onError(message: String) {
            applyButtonState(fragment, followButton, R.string.follow_view_follow_button, R.drawable.follow_button, 2132083972, 3)
            userInfo.followingState = 3
        }

        override fun onSuccess(response: JSONObject) {
            // An unconfirmed follow stays as request sent (pending), not following. "confirmed" may
            // be numeric or boolean, as the API reads it.
            val confirmed = response.optInt("confirmed", 0) > 0 || response.optBoolean("confirmed", false)
            if (confirmed) {
                applyButtonState(fragment, followButton, R.string.follow_view_following_button, R.drawable.follow_button_secondary, 2132083973, 1)
                userInfo.followingState = 1
                // Writing following_state into the same JSON object that came from the cached
                // content lets writeExploreCache save the new state. A later loadCachedExplore
                // then shows the updated button.
                json.put("following_state", 1)
            } else {
                applyButtonState(fragment, followButton, R.string.follow_view_follow_request_sent_button, R.drawable.follow_button_secondary, 2132083973, 2)
                userInfo.followingState = 2
                json.put("following_state", 2)
            }
            writeExploreCache(fragment)
        }
    })
}

private fun setupRemoveUserListener(fragment: ExploreFragment, itemView: View, info: UserInfo) {
    val removeView = itemView.findViewById<View>(R.id.remove_user_from_suggested_ui)
    removeView.setOnClickListener { onRemoveUserClicked(itemView, fragment, info, it) }
    removeView.takeWrapperTaps()
}

/**
 * The row is hidden right away, and the stored id makes bindSuggestedUsers skip this user on later
 * rebuilds.
 */
private fun onRemoveUserClicked(itemView: View, fragment: ExploreFragment, userInfo: UserInfo, view: View) {
    itemView.visibility = View.GONE
    RemovedUsersStore.addRemovedUser(fragment.context, userInfo.id)
}

/**
 * A pending request (state 2) gets the cancel-request message and any other state gets the
 * unfollow message. The user's name is filled into either one.
 */
private fun showUnfollowDialog(fragment: ExploreFragment, userInfo: UserInfo, followButton: Button, json: JSONObject) {
    val messageRes = if (userInfo.followingState == 2)
        R.string.follow_view_cancel_follow_confirmation_message
    else
        R.string.follow_view_unfollow_confirmation_message
    val dialog = AlertDialog.Builder(fragment.requireContext())
        .setMessage(fragment.getString(messageRes, userInfo.name))
        .setPositiveButton(R.string.follow_view_unfollow_confirmation_positive_button) { di, i ->
            onUnfollowConfirmed(fragment, userInfo, followButton, json, di, i)
        }
        .setNegativeButton(R.string.follow_view_unfollow_confirmation_negative_button) { di, _ ->
            di.dismiss()
        }
        .create()
    // The positive button exists only once the dialog is shown, so it is styled in the show
    // listener and not before show().
    dialog.setOnShowListener { styleUnfollowButton(dialog, fragment, it) }
    dialog.show()
}

private fun styleUnfollowButton(dialog: AlertDialog, fragment: ExploreFragment, di: DialogInterface) {
    // -1 is DialogInterface.BUTTON_POSITIVE, the confirm-unfollow button.
    val button = dialog.getButton(-1)
    button.setTypeface(button.typeface, Typeface.BOLD)
    button.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.dialog_button)
}

private fun onUnfollowConfirmed(fragment: ExploreFragment, userInfo: UserInfo, followButton: Button, json: JSONObject, di: DialogInterface, i: Int) {
    di.dismiss()
    unfollowUser(fragment, userInfo, followButton, json)
}

/**
 * The current followingState goes along with the request, and the button stays as it is until the
 * server answers. Only onSuccess changes the button, the state and the JSON, and then saves the
 * cache.
 */
private fun unfollowUser(fragment: ExploreFragment, userInfo: UserInfo, followButton: Button, json: JSONObject) {
    fragment.storage.unfollowUserWithCallback(
        userInfo.id, userInfo.followingState,
        arrayOf(ZenvaLioContentProvider.SESSION_URI),
        object : JsonResponseCallback {
            override fun onSuccess(content: JSONObject) {
                applyButtonState(fragment, followButton, R.string.follow_view_follow_button, R.drawable.follow_button, 2132083972, 3)
                userInfo.followingState = 3
                json.put("following_state", 3)
                writeExploreCache(fragment)
            }

            override fun onError(message: String) {}
        }
    )
}
