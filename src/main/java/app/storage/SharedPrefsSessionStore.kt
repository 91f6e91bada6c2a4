/*
 * Implements DataBridge by reading the access token from the injected shared preferences, and
 * returns null when no token is stored.
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences

class SharedPrefsSessionStore(
    private val sharedPreferences: SharedPreferences,
    private val context: Context,
) : DataBridge {
    private val loggedInTimestampKey =
        "com.zenvalio.database.DatabaseManager.LOGGED_IN_TIMESTAMP"
    private val loggedUserIdKey =
        "com.zenvalio.database.DatabaseManager.SHARED_PREF_LOGGED_USER_ID"
    /**
     * Changing this key string would leave tokens stored under the old key unreadable.
     */
    private val accessTokenKey = "com.zenvalio.database.DatabaseManager.SHARED_PREF_ACCESS_TOKEN"

    override fun getAccessToken(): String? = sharedPreferences.getString(accessTokenKey, null)
}
