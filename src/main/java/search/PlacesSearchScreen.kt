package search

import android.os.Bundle

/**
 * Route to the place search screen; [onResult] gets the picked place back under [requestKey].
 */
class PlacesSearchScreen(
    val requestKey: String,
    val onResult: (String, Bundle) -> Unit,
)
