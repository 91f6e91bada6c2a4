package app.storage

/**
 * Gives the API access token of the logged-in user, or null when nobody is logged in.
 */
interface DataBridge {
    fun getAccessToken(): String?
}
