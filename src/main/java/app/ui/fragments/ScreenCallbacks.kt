package app.ui.fragments

import androidx.lifecycle.ViewModel

/**
 * A screen that exposes its view model and says whether the bottom bar is hidden while it shows.
 */
interface ScreenCallbacks {
    val viewModel: ViewModel

    fun isBottomBarHidden(): Boolean
}
