package app.share

/**
 * Shows a short message on the share sheet that started a share action.
 */
interface TripCardActions {
    fun showMessage(message: String?)
}
