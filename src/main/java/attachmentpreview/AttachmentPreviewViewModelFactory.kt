/*
 * Ties the SharedArgsViewModel base to AttachmentPreviewSharedArgs for the given id and
 * application.
 */
package attachmentpreview

import android.app.Application
import app.sharedsaved.SharedArgsViewModel

class AttachmentPreviewViewModelFactory(
    id: String,
    application: Application
): SharedArgsViewModel<AttachmentPreviewSharedArgs>(application, AttachmentPreviewSharedArgs::class.java, id) {



}
