/*
 * Sends the share sheet's outgoing shares: a plain-text chooser, the Facebook share dialog, a text
 * intent aimed at the WhatsApp package, and an email chooser. setup must be called before any
 * share method, because they all read the lateinit fragment, which starts the activities and is
 * dismissed once a share goes out. When Facebook sharing cannot be shown or WhatsApp is not
 * installed, the sheet stays open and a message goes out through the TripCardActions' showMessage.
 */
package app.share

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.zenvalio.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ShareIntentHandler(
) {
    private lateinit var shareDialogFragment: BottomSheetDialogFragment
    private lateinit var shareDialogOpenViews: TripCardActions

    // Called with all runtime dependencies
    fun setup(
        shareDialogFragment: BottomSheetDialogFragment,
        shareDialogOpenViews: TripCardActions
    ) {
        this.shareDialogFragment = shareDialogFragment
        this.shareDialogOpenViews = shareDialogOpenViews
    }

    fun shareText(link: String?, title: String?) {
        // Unlike the other share methods, this one dismisses the sheet before it launches
        // anything.
        shareDialogFragment.dismiss()

        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TITLE, title)
        shareIntent.putExtra(Intent.EXTRA_TEXT, link)

        // A null chooser title leaves the title to the system.
        val chooserIntent = Intent.createChooser(shareIntent, null)
        shareDialogFragment.startActivity(chooserIntent)
    }

    fun shareFacebook(link: String?) {
        // When the SDK cannot show a link-share dialog, nothing is launched and a message names
        // the app to connect instead.
        val canShowFbDialog = ShareDialog.canShow(ShareLinkContent::class.java)
        if (canShowFbDialog) {
            val shareDialog = ShareDialog(shareDialogFragment)
            val content = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .setQuote(shareDialogFragment.getString(R.string.share_dialog_content_title))
                .build()
            shareDialog.show(content)
            // Dismissed only after the dialog is shown, so the sheet stays open on the message
            // path.
            shareDialogFragment.dismiss()
        } else {
            shareDialogOpenViews.showMessage(shareDialogFragment.getString(R.string.share_dialog_connect_to_app, "Facebook"))
        }
    }

    fun shareWhatsApp(link: String) {
        val whatsAppIntent = Intent(Intent.ACTION_SEND)
        whatsAppIntent.type = "text/plain"
        // Restricting the package makes startActivity throw ActivityNotFoundException when the app
        // is absent, and the catch below turns that into a message.
        whatsAppIntent.setPackage("com.whatsapp")
        whatsAppIntent.putExtra(
            Intent.EXTRA_TEXT,
            "${shareDialogFragment.getString(R.string.share_dialog_content_title)}\n$link"
        )
        try {
            // dismiss runs only if startActivity returns, so the sheet stays open when the app is
            // missing.
            shareDialogFragment.startActivity(whatsAppIntent)
            shareDialogFragment.dismiss()
        } catch (e: ActivityNotFoundException) {
            shareDialogOpenViews.showMessage(shareDialogFragment.getString(R.string.share_dialog_whatsapp_not_installed))
        }
    }

    fun shareEmail(link: String, title: String) {
        // ACTION_SENDTO with a bare mailto: URI limits matching apps to email handlers. The body
        // reads "<content title>\n\n<title>\n<link>".
        val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(
                Intent.EXTRA_TEXT,
                "${shareDialogFragment.getString(R.string.share_dialog_content_title)}\n\n$title\n$link"
            )
        }

        // The share title is also used as the chooser's heading.
        val chooserIntent = Intent.createChooser(emailIntent, title)
        shareDialogFragment.startActivity(chooserIntent)
        shareDialogFragment.dismiss()
    }
}
