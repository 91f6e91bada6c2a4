package app.storage

/**
 * Gives the stored access token of the logged-in user, implemented by SharedPrefsSessionStore.
 */
interface DataBridge {
    fun getAccessToken(): String?
}
