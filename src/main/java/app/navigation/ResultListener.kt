package app.navigation

import android.os.Bundle

/**
 * A fragment-result listener handed to [MainNavigator]: [key] is the request key the opened screen
 * sets its result under, and [listener] gets that key and the result bundle back.
 */
class ResultListener(
    requestType: String,
    val listener: (String, Bundle) -> Unit,
) {
    val key: String = requestType

    fun onResult(requestKey: String, result: Bundle) {
        listener(requestKey, result)
    }
}
