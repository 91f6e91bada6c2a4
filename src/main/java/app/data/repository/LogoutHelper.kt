/*
 * Logs the user out by wiping local state in a fixed order, with the blocking work on the IO
 * dispatcher. It clears the image disk cache, cached PDF and GPX files, screen-refresh preferences
 * and notifications. It then unsets the logged-in user and erases session and per-screen
 * preference keys. After that, deleteUserData empties the content provider tables, and finally the
 * push token and the Facebook access token are cleared. The caller suspends until every step has
 * finished.
 */
package app.data.repository

import androidx.preference.PreferenceManager
import com.bumptech.glide.Glide
import com.facebook.AccessToken
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.service.AttachmentProcessingService
import com.zenvalio.core.util.AppPreferences
import com.zenvalio.core.util.TempFileCleaner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.invoke
import app.notify.NotificationHelper
import app.notify.PushTokenStore
import app.storage.SeenListStore

/**
 * Runs on the IO dispatcher and passes a null selection for each table except footprints, which
 * deletes every row in those tables.
 */
private suspend fun deleteUserData(
    manager: DatabaseManager
) = Dispatchers.IO {
    manager.context.contentResolver.delete(ZenvaLioContentProvider.SESSION_URI, null, null)
    manager.context.contentResolver.delete(ZenvaLioContentProvider.SUGGESTED_USERS_URI, null, null)
    manager.context.contentResolver.delete(ZenvaLioContentProvider.MAPS_URI, null, null)
    manager.context.contentResolver.delete(ZenvaLioContentProvider.COMMENTS_URI, null, null)
    manager.context.contentResolver.delete(ZenvaLioContentProvider.LIKES_URI, null, null)
    manager.context.contentResolver.delete(ZenvaLioContentProvider.FOOTPRINT_COORDINATES_URI, null, null)
    manager.context.contentResolver.delete(ZenvaLioContentProvider.FOLLOWERS_URI, null, null)
    manager.context.contentResolver.delete(ZenvaLioContentProvider.CONTACTS_URI, null, null)
    manager.context.contentResolver.delete(ZenvaLioContentProvider.FOLLOWING_URI, null, null)
    manager.context.contentResolver.delete(ZenvaLioContentProvider.FOOTPRINTS_PROFILE_URI, null, null)
    manager.context.contentResolver.delete(ZenvaLioContentProvider.PHOTOS_URI, null, null)
    manager.context.contentResolver.delete(ZenvaLioContentProvider.NEWS_URI, null, null)
    // Only rows whose fp_offline equals "0" are removed, so footprints flagged otherwise stay on
    // the device.
    manager.context.contentResolver.delete(ZenvaLioContentProvider.FOOTPRINTS_URI, "fp_offline=?", arrayOf("0"))
    manager.context.contentResolver.delete(ZenvaLioContentProvider.DIRECT_MESSAGES_URI, null, null)
    // Fires once, after all deletions, so session observers see the empty state rather than a
    // half-cleared one.
    manager.context.contentResolver.notifyChange(ZenvaLioContentProvider.SESSION_URI, null)
}

/**
 * Clears caches, stored preferences and the user's content provider data on logout.
 * Footprints marked fp_offline=1 are kept.
 */
suspend fun logout(manager: DatabaseManager) {

    // Glide's disk cache clear and the file and preference work below block, so they run off the
    // caller's thread.
    Dispatchers.IO {

        //GLIDE CACHE
        Glide.get(manager.context).clearDiskCache()

        TempFileCleaner.cleanPdfCache(manager.context, 0L)
        TempFileCleaner.cleanGpxCache(manager.context, 0L)

        // This preferences instance is reused below for the second, pattern-based cleanup.
        val preferences = PreferenceManager.getDefaultSharedPreferences(manager.context)
        preferences.edit()
            .remove("com.zenvalio.app.ExploreView.SHARED_PREF_LAST_RUN")
            .remove("com.zenvalio.app.NewsFragment.SHARED_PREF_LAST_RUN")
            .remove("com.zenvalio.view.FeedView.SHARED_PREF_LAST_REQUEST")
            .remove("com.zenvalio.app.ExploreView.SHARED_PREF_EXPLORE_RESPONSE")
            .remove("com.zenvalio.view.FeedView.SHARED_PREF_CURRENT_TRIPS_JSON")
            .remove("com.zenvalio.app.SHARED_PREF_REMOVED_USERS")
            .remove("com.zenvalio.app.SHARED_PREF_RATING_READY")
            .apply()

        AppPreferences(manager.context).setLastUploadedFootprintId(null)

        //CLEAR NOTIFS
        SeenListStore.clearSeen(manager.context)
        NotificationHelper.getInstance().clearUploadNotification()
        NotificationHelper.getInstance().clearAlertNotification()

        // Placed before setLoggedInUser(null, null); when there is no current user, no collection
        // is started.
        if (manager.currentUser != null) {
            AttachmentProcessingService.startGarbageCollection(manager.context, manager.currentUser)
        }

        manager.setLoggedInUser(null, null)

        //MANUALLY DELETE SHARED PREFERENCES KEYS COMPRISED NOT OF A SINGLE STATIC KEY
        preferences.run {
            // One editor gathers every reset and removal so a single apply() commits them
            // together.
            val editor = edit()
            // The timestamp is reset to 0, and writing null with putString removes the user id and
            // access token keys.
            editor.putLong("com.zenvalio.database.DatabaseManager.LOGGED_IN_TIMESTAMP", 0)
                .putString("com.zenvalio.database.DatabaseManager.SHARED_PREF_LOGGED_USER_ID", null)
                .putString("com.zenvalio.database.DatabaseManager.SHARED_PREF_ACCESS_TOKEN", null)

            // Every stored key is scanned because some keys carry a variable suffix and can only
            // be matched by prefix or substring. For example,
            // "com.zenvalio.app.DrawerFragment.SHARED_PREF_USER_STATS.42" matches the USER_STATS
            // prefix, and any key starting with "com.zenvalio.tracker" goes too. Some exact keys
            // repeat ones already removed above.
            for ((key, _) in all) {
                if (key != null && (
                    key.contains("com.zenvalio.view.FootprintView.SHARED_PREF_LAST_FOOTPRINT_REQUEST") ||
                    key.contains("com.zenvalio.view.TripView.SHARED_PREF_LAST_FOOTPRINTS_REQUEST") ||
                    key.startsWith("com.zenvalio.app.DrawerFragment.SHARED_PREF_LAST_USER_REQUEST.") ||
                    key == "com.zenvalio.app.NewsFragment.SHARED_PREF_LAST_RUN" ||
                    key == "com.zenvalio.app.lanreNix.LanreNixView.SHARED_PREF_LAST_REQUEST" ||
                    key == "com.zenvalio.app.ExploreView.SHARED_PREF_LAST_RUN" ||
                    key == "com.zenvalio.app.SHARED_PREF_QUERY" ||
                    key.startsWith("com.zenvalio.app.DrawerFragment.SHARED_PREF_PATH_JSON.") ||
                    key == "com.zenvalio.app.SHARED_PREF_RESULTS_COUNT" ||
                    key.startsWith("com.zenvalio.tracker") ||
                    key.startsWith("com.zenvalio.app.DrawerFragment.SHARED_PREF_USER_STATS."))
                ) {
                    // Removals are queued on the editor rather than on the map being iterated.
                    editor.remove(key)
                }
            }
            // apply() updates memory at once and writes to disk asynchronously.
            editor.apply()
        }
    }

    // Provider tables are emptied only after the user is unset and preferences are reset;
    // deleteUserData switches to IO itself.
    deleteUserData(manager)

    Dispatchers.IO {
        PushTokenStore.clearToken(manager.context)
    }

    // Runs last, on the caller's dispatcher, and clears the Facebook SDK's current access token.
    AccessToken.setCurrentAccessToken(null)
}
