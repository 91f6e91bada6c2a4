/*
 * Handles the share sheet's follow-up screens: snackbar messages, the invalidate-link page in a
 * web view, and replacing the share sheet with a private-link dialog. setDependencies must run
 * first, because every public method reads the lateinit fields it sets. ShareBaseActivity calls it
 * in onCreate with itself as both arguments.
 */
package app.share

import android.net.Uri
import app.share.model.ReferrerAction
import app.share.model.ShareAction
import com.zenvalio.R
import com.zenvalio.core.util.SnackbarFactory
import com.zenvalio.features.webView.WebViewLauncher
import com.zenvalio.ui.MainActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ShareDialogDelegate : TripCardActions {
    private lateinit var shareDialogFragment: BottomSheetDialogFragment
    private lateinit var visibilityChecker: Polyline
    /**
     * Keeps the last private-link dialog so that a new one can dismiss it first, which leaves at
     * most one open through this delegate.
     */
    private var privateLinkDialog: SharePrivateLinkDialog? = null

    /**
     * Shows the snackbar only while the fragment is added, not detached or removing, and its
     * activity is neither destroyed nor finishing. It also requires visibilityChecker to report
     * the screen visible. Any exception thrown while doing so is caught and ignored.
     */
    private fun showMessageIfVisible(fragment: BottomSheetDialogFragment, delegate: ShareDialogDelegate, message: String?) {
        if (fragment.isAdded && !fragment.isDetached && !fragment.isRemoving
            && !fragment.requireActivity().isDestroyed && !fragment.requireActivity().isFinishing
        ) {
            try {
                if (delegate.visibilityChecker.isScreenVisible()) {
                    SnackbarFactory.makeSnackbar(
                        fragment.requireActivity(),
                        0,
                        delegate.visibilityChecker.getContentView(),
                        message!!,
                        0
                    )
                        .show()
                }
            } catch (e: Exception) {
            }
        }
    }

    // Dependencies
    fun setDependencies(
        shareDialogFragment: BottomSheetDialogFragment,
        isVisibleInterface: Polyline,
    ) {
        this.shareDialogFragment = shareDialogFragment
        this.visibilityChecker = isVisibleInterface
    }

    fun invalidateLink(link: String?) {

        // The link is added as a query parameter, and Uri.Builder percent-encodes it.
        val uri = Uri.parse("https://travel.example/account/invalidate-link")
            .buildUpon().appendQueryParameter("link", link)
            .build()
            .toString()
        val webViewData = WebViewLauncher.AdditionalWebViewData(
            title = shareDialogFragment.getString(R.string.passport_title)
        )
        // The cast throws ClassCastException if the sheet is hosted by any other activity type.
        val activity = shareDialogFragment.requireActivity() as MainActivity
        WebViewLauncher(activity, uri).openInWebView(webViewData)
    }

    override fun showMessage(message: String?) {
        val frag = shareDialogFragment
        // Posted to the UI thread so that the snackbar is built on the main thread, whichever
        // thread calls this.
        frag.requireActivity().runOnUiThread {
            showMessageIfVisible(frag, this, message)
        }
    }

    fun showPrivateLinkDialog(
        referrer: ReferrerAction,
        privateLink: String?,
        publicLink: String?,
        title: String?,
        action: ShareAction
    ) {
        // Closes the share sheet and any earlier private-link dialog before the new dialog is
        // shown, so only the new one stays on screen.
        shareDialogFragment.dismiss()
        privateLinkDialog?.dismiss()
        privateLinkDialog =
            SharePrivateLinkDialog.newInstance(referrer, privateLink, publicLink, title, action)
        // The dialog is shown on the activity's fragment manager, not the sheet's, because the
        // sheet has just been dismissed.
        privateLinkDialog!!.show(
            shareDialogFragment.requireActivity().supportFragmentManager,
            "share_private_link_dialog_fragment"
        )
    }
}
