package app.notify

import android.content.Context
import android.content.Intent

/**
 * Builds the intent a notification opens: the main activity, which routes by the intent's action
 * (open news, open direct messages, open the tracker).
 */
class TripCardActions {
    companion object {
        private const val MAIN_ACTIVITY = "com.zenvalio.ui.MainActivity"

        fun createIntent(context: Context): Intent =
            Intent().setClassName(context, MAIN_ACTIVITY)
    }
}
