/*
 * Base bottom sheet that routes share actions to two helpers. ShareIntentHandler launches the
 * share intents, and ShareDialogDelegate shows messages, the invalidate-link web view and the
 * private-link dialog. In onCreate the sheet passes itself to both helpers, as the fragment they
 * dismiss and start activities from and as the TripCardActions and Polyline they call back into.
 * Both helpers keep these in lateinit fields, so no share method may run before onCreate.
 */
package app.share

import android.os.Bundle
import app.share.model.ReferrerAction
import app.share.model.ShareAction
import com.zenvalio.core.util.ConstrainedBottomSheet
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class ShareBaseActivity : ConstrainedBottomSheet(), TripCardActions, Polyline {
    private val shareIntentHandler = ShareIntentHandler()
    private val shareDialogDelegate = ShareDialogDelegate()

    override fun showMessage(message: String?) = shareDialogDelegate.showMessage(message)

    /**
     * The fragment's own isVisible; ShareDialogDelegate checks it before it builds any snackbar.
     */
    override fun isScreenVisible(): Boolean = isVisible

    /**
     * A sheet that must be answered returns false; onCreate applies it.
     */
    open fun isSheetCancelable(): Boolean = true

    fun bindShareDialogViews(shareDialogFragment: BottomSheetDialogFragment, shareDialogOpenViews: TripCardActions) =
        shareIntentHandler.setup(shareDialogFragment, shareDialogOpenViews)

    fun bindVisibilityCheck(shareDialogFragment: BottomSheetDialogFragment, isVisibleInterface: Polyline) =
        shareDialogDelegate.setDependencies(shareDialogFragment, isVisibleInterface)

    fun invalidateLink(link: String?) {
        shareDialogDelegate.invalidateLink(link)
    }

    fun shareText(link: String?, title: String?) {
        shareIntentHandler.shareText(link, title)
    }

    fun shareFacebook(link: String?) {
        shareIntentHandler.shareFacebook(link)
    }

    fun shareWhatsApp(link: String) {
        shareIntentHandler.shareWhatsApp(link)
    }

    fun shareEmail(link: String, title: String) {
        shareIntentHandler.shareEmail(link, title)
    }

    fun showPrivateLinkDialog(
        referrer: ReferrerAction,
        privateLink: String?,
        publicLink: String?,
        title: String?,
        action: ShareAction
    ) = shareDialogDelegate.showPrivateLinkDialog(referrer, privateLink, publicLink, title, action)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so that a subclass override is applied before the dialog is created.
        isCancelable = isSheetCancelable()
        // Both bind calls pass this sheet twice, once as the host fragment and once as the
        // callback interface.
        bindVisibilityCheck(this, this)
        bindShareDialogViews(this, this)
    }
}
