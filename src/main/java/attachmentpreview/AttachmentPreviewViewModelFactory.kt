package attachmentpreview

import android.app.Application
import app.talravan.SharedArgsViewModel

/**
 * Binds SharedArgsViewModel to AttachmentPreviewSharedArgs and the given navigation id.
 */
class AttachmentPreviewViewModelFactory(
    id: String,
    application: Application
): SharedArgsViewModel<AttachmentPreviewSharedArgs>(application, AttachmentPreviewSharedArgs::class.java, id) {



}
