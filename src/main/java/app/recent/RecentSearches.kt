/*
 * Keeps two short per-account histories, recent trips and recent users, as JSON arrays in the
 * default SharedPreferences, with the newest entry stored last. The add functions append the new
 * entry and then prune from the end backwards, so that at most five entries with distinct ids
 * remain and the newest copy of each id survives. The remove functions clear the fragment's
 * adapter and refill it newest-first from the stored array, skipping the given id, then save the
 * pruned array. Stored entries that fail to parse are dropped, and a JSON error on the array as a
 * whole leaves the preferences unchanged.
 */
package app.recent

import android.text.TextUtils
import android.widget.ArrayAdapter
import androidx.preference.PreferenceManager
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.features.search.SearchFragment
import app.data.repository.DatabaseManager
import org.json.JSONArray
import org.json.JSONException

/**
 * Example: stored [A,B,C,D,E], oldest first, then add F to get [A..F]. Scanning back, F, E, D, C
 * and B are counted as 1 to 5 and A is removed, giving [B,C,D,E,F]. Re-adding an existing id moves
 * it to the newest slot.
 */
fun SearchFragment.addRecentTrip(trip: Map) {
    val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
    try {
        // The key is suffixed with the logged-in user's id, so each account on the device has its
        // own list.
        val recentTripsKey = "com.zenvalio.app.SHARED_PREF_RECENT_TRIPS." + DatabaseManager.getInstance().loggedUserId
        val recentTrips = JSONArray(prefs.getString(recentTripsKey, "[]"))
        recentTrips.put(trip.toJson())
        val existingTrips: MutableList<String> = ArrayList()
        // Walking backwards means remove(i) only shifts indexes that have already been visited.
        var i = recentTrips.length() - 1
        var count = 0
        // Walk from newest to oldest, keeping at most five distinct trips
        while (i > -1) {
            try {
                val tripJson = recentTrips.getJSONObject(i)
                val jsonTrip = Map(tripJson)
                if (count >= 5 || existingTrips.contains(jsonTrip.id)) {
                    recentTrips.remove(i)
                } else {
                    count++
                    existingTrips.add(jsonTrip.id)
                }
            } catch (e: JSONException) {
                // An entry that cannot be read as a trip is discarded rather than counted.
                recentTrips.remove(i)
            }
            i--
        }
        // apply saves asynchronously, so a read made straight afterwards may still see the old
        // value.
        prefs.edit().putString(recentTripsKey, recentTrips.toString()).apply()
    } catch (e: JSONException) {
    }
}

/**
 * Mirrors addRecentTrip for UserInfo entries: duplicates are detected by user id, and the five
 * newest distinct users are kept.
 */
fun SearchFragment.addRecentUser(user: UserInfo) {
    val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
    try {
        val recentUsersKey = "com.zenvalio.app.SHARED_PREF_RECENT_USERS." + DatabaseManager.getInstance().loggedUserId
        val recentUsers = JSONArray(prefs.getString(recentUsersKey, "[]"))
        recentUsers.put(user.toJson())
        val existingUsers: MutableList<String> = ArrayList()
        var i = recentUsers.length() - 1
        var count = 0
        // Walk from newest to oldest, keeping at most five distinct users
        while (i > -1) {
            try {
                val tripJson = recentUsers.getJSONObject(i)
                val jsonUser = UserInfo(tripJson)
                if (count >= 5 || existingUsers.contains(jsonUser.id)) {
                    recentUsers.remove(i)
                } else {
                    count++
                    existingUsers.add(jsonUser.id)
                }
            } catch (e: JSONException) {
                recentUsers.remove(i)
            }
            i--
        }
        prefs.edit().putString(recentUsersKey, recentUsers.toString()).apply()
    } catch (e: JSONException) {
    }
}

/**
 * With a null tripId, TextUtils.equals matches only trips whose id is also null.
 */
fun SearchFragment.removeRecentTrips(tripId: String?) {
    val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
    try {
        val recentTripsKey = "com.zenvalio.app.SHARED_PREF_RECENT_TRIPS." + DatabaseManager.getInstance().loggedUserId
        // adapter must be non-null here. If the stored string then fails to parse, the adapter
        // stays empty and is not notified.
        adapter!!.clear()
        val recentTrips = JSONArray(prefs.getString(recentTripsKey, "[]"))
        var i = recentTrips.length() - 1
        var count = 0
        while (i > -1) {
            try {
                val tripJson = recentTrips.getJSONObject(i)
                val jsonTrip = Map(tripJson)
                if (TextUtils.equals(jsonTrip.id, tripId)) {
                    recentTrips.remove(i)
                } else {
                    // count grows only for kept entries, so the adapter fills newest-first.
                    // Example: for stored [A,B,C], removing B puts C at 0 and A at 1.
                    try {
                        @Suppress("UNCHECKED_CAST")
                        (adapter as ArrayAdapter<Map?>).insert(jsonTrip, count++)
                    } catch (e: JSONException) {
                        recentTrips.remove(i)
                    }
                }
            } catch (e: JSONException) {
                recentTrips.remove(i)
            }
            i--
        }
        // The saved array keeps its oldest-first order, minus the matching and unreadable entries.
        prefs.edit().putString(recentTripsKey, recentTrips.toString()).apply()
        // The adapter is notified once, after all the inserts.
        adapter!!.notifyDataSetChanged()
    } catch (e: JSONException) {
    }
}

/**
 * Mirrors removeRecentTrips for users, matching on id with ==, and refills the adapter
 * newest-first.
 */
fun SearchFragment.removeRecentUsers(userId: String) {
    val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
    try {
        val recentUsersKey = "com.zenvalio.app.SHARED_PREF_RECENT_USERS." + DatabaseManager.getInstance().loggedUserId
        adapter!!.clear()
        val recentUsers = JSONArray(prefs.getString(recentUsersKey, "[]"))
        var i = recentUsers.length() - 1
        var count = 0
        while (i > -1) {
            try {
                val tripJson = recentUsers.getJSONObject(i)
                val jsonUser = UserInfo(tripJson)
                if (jsonUser.id == userId) {
                    recentUsers.remove(i)
                } else {
                    try {
                        @Suppress("UNCHECKED_CAST")
                        (adapter as ArrayAdapter<UserInfo?>).insert(jsonUser, count++)
                    } catch (e: JSONException) {
                        recentUsers.remove(i)
                    }
                }
            } catch (e: JSONException) {
                recentUsers.remove(i)
            }
            i--
        }
        prefs.edit().putString(recentUsersKey, recentUsers.toString()).apply()
        adapter!!.notifyDataSetChanged()
    } catch (e: JSONException) {
    }
}
