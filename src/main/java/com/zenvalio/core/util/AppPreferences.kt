/*
 * Wraps the default SharedPreferences in typed getter and setter pairs, each bound to one fixed
 * key string. Getters return false, null or 0 when nothing has been stored, and each setter saves
 * through apply(), which updates the in-memory values at once and writes to disk in the
 * background. The key strings are what identifies each stored value, so renaming one leaves
 * earlier data unreachable.
 */
package com.zenvalio.core.util

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * Centralizes the app's [SharedPreferences] access behind named methods.
 */
class AppPreferences(context: Context) {

    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun isHelpFeedHintShown(): Boolean = prefs.getBoolean("HELP_FEED_HINT", false)

    fun setHelpFeedHintShown(value: Boolean) {
        prefs.edit().putBoolean("HELP_FEED_HINT", value).apply()
    }

    /**
     * Passing null to the setter removes the entry in SharedPreferences, so this getter then
     * returns null again.
     */
    fun getLastTopFootprintId(): String? =
        prefs.getString("com.zenvalio.view.FeedView.SHARED_PREF_LAST_TOP_FOOTPRINT_ID", null)

    fun setLastTopFootprintId(value: String?) {
        prefs.edit().putString("com.zenvalio.view.FeedView.SHARED_PREF_LAST_TOP_FOOTPRINT_ID", value).apply()
    }

    /**
     * 0 is returned both when no count was saved and when 0 was saved.
     */
    fun getLastOfflineFootprintCount(): Int =
        prefs.getInt("com.zenvalio.view.FeedView.SHARED_PREF_LAST_OFFLINE_FOOTPRINT_COUNT", 0)

    fun setLastOfflineFootprintCount(value: Int) {
        prefs.edit().putInt("com.zenvalio.view.FeedView.SHARED_PREF_LAST_OFFLINE_FOOTPRINT_COUNT", value).apply()
    }

    fun getLastUploadedFootprintId(): String? =
        prefs.getString("com.zenvalio.service.SHARED_PREF_LAST_UPLOADED_FOOTPRINT_ID", null)

    fun setLastUploadedFootprintId(value: String?) {
        prefs.edit().putString("com.zenvalio.service.SHARED_PREF_LAST_UPLOADED_FOOTPRINT_ID", value).apply()
    }

    /**
     * Writes 0 under a key ending in the user id, so each user has a separate entry; this class
     * only resets it and never reads it.
     */
    fun resetUserRequestTime(userId: String) {
        prefs.edit()
            .putLong("com.zenvalio.app.DrawerFragment.SHARED_PREF_LAST_USER_REQUEST.$userId", 0L)
            .apply()
    }

    /**
     * Returns whether the user has already been asked for POST_NOTIFICATIONS permission.
     */
    fun isPostNotificationsRequested(): Boolean =
        prefs.getBoolean("com.zenvalio.app.SHARED_PREF_REQUEST_POST_NOTIFICATIONS", false)

    fun setPostNotificationsRequested(value: Boolean) {
        prefs.edit().putBoolean("com.zenvalio.app.SHARED_PREF_REQUEST_POST_NOTIFICATIONS", value).apply()
    }
}
