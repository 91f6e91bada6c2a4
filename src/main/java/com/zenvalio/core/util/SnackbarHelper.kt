/*
 * Shows styled snackbars through the main activity, turning plain text, string resources and API
 * failures into one message path. Every show method ends in showSnackbar, which reads bottom
 * navigation visibility and anchors to the given view or else the activity's nav host container.
 * It builds the snackbar through SnackbarFactory and keeps it for isShowing. The top-level and
 * companion helpers only forward to an instance.
 */
package com.zenvalio.core.util

import android.view.View
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import app.api.ApiFailure
import com.zenvalio.R
import com.zenvalio.ui.MainActivity
import com.google.android.material.snackbar.Snackbar

class SnackbarHelper(private val mainActivity: MainActivity) {
    private var snackbar: Snackbar? = null
    /**
     * Shows a Snackbar with the given message.
     *
     * @param message The message to display in the Snackbar.
     */
    fun showSnackbar(
        message: String,
        duration: Int = Snackbar.LENGTH_LONG,
        anchorView: View? = null
    ) {
        // Read on every call, so the factory gets the visibility current at show time.
        val isBottomNavVisible = mainActivity.isBottomNavVisible()
        // Each call replaces the stored snackbar without dismissing the previous one, so isShowing
        // tracks only the newest.
        snackbar = SnackbarFactory.makeStyledSnackbar(
            mainActivity,
            0,
            anchorView ?: mainActivity.getNavHostContainer(),
            message,
            duration,
            isBottomNavVisible,
        )
        snackbar?.show()
    }

    fun showMessage(message: String) {
        showSnackbar(message)
    }

    fun showNoConnectionError() {
        showMessageRes(R.string.error_no_internet_connection)
    }

    fun showNoConnection() {
        showNoConnectionError()
    }

    fun showMessageRes(
        @StringRes messageRes: Int,
        duration: Int = Snackbar.LENGTH_LONG
    ) {
        showSnackbar(
            mainActivity.getString(messageRes),
            duration
        )
    }

    /**
     * Unlike showMessageRes, this lets the caller anchor the snackbar; a null anchor falls back to
     * the nav host container.
     */
    fun showMessageResIn(
        @StringRes messageRes: Int,
        duration: Int = Snackbar.LENGTH_LONG,
        anchorView: View? = null
    ) {
        showSnackbar(
            mainActivity.getString(messageRes),
            duration,
            anchorView
        )
    }

    fun showError(
        error: ApiFailure,
        anchorView: View? = null,
    ) {
        // ApiError uses the throwable's own message when it is non-null, else the server error
        // text. IOError and TimeoutError share the I/O text, and every other listed failure shows
        // the server error text.
        val message = when (error) {
            is ApiFailure.IOError ->
                mainActivity.getString(R.string.io_error)
            is ApiFailure.ApiError ->
                error.throwable.message
                    ?: mainActivity.getString(R.string.server_error)
            is ApiFailure.ServerError,
            is ApiFailure.ParseError,
            is ApiFailure.RedirectError,
            is ApiFailure.HttpError, ApiFailure.NotFoundError, is ApiFailure.UnknownError ->
                mainActivity.getString(R.string.server_error)
            is ApiFailure.TimeoutError ->
                mainActivity.getString(R.string.io_error)
        }
        showSnackbar(
            message = message,
            anchorView = anchorView,
        )
    }

    fun showGenericError() {
        showMessageRes(R.string.io_error)
    }

    fun showGenericErrorFor(duration: Int) {
        showMessageRes(R.string.io_error, duration)
    }

    fun showGenericErrorIn(anchorView: View?) {
        showMessageResIn(
            R.string.io_error,
            anchorView = anchorView,
        )
    }

    /**
     * False until the first show call, then mirrors whether the latest snackbar is shown.
     */
    val isShowing: Boolean
        get() = snackbar?.isShown == true

    companion object {
        /**
         * Exposed as a static method to Java callers; it behaves like the top-level showMessage
         * below.
         */
        @JvmStatic
        fun showMessage(snackbarHelper: SnackbarHelper, @StringRes messageRes: Int) {
            snackbarHelper.showMessageRes(messageRes)
        }
    }
}

fun showMessage(snackbarHelper: SnackbarHelper, @StringRes messageRes: Int) {
    snackbarHelper.showMessageRes(messageRes)
}

fun showErrorText(snackbarHelper: SnackbarHelper, message: String) {
    snackbarHelper.showSnackbar(message)
}

/**
 * Shows the message in the main activity's snackbar. Outside a MainActivity nothing is shown.
 */
fun Fragment.showSnackbar(message: String, duration: Int = Snackbar.LENGTH_LONG) {
    (activity as? MainActivity)?.toolbarController?.showSnackbar(message, duration)
}
