package attachmentpreview

import app.sharedsaved.RandomIdBase
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.Map

/**
 * Navigation arguments for a shared viewmodel, holding its initial state.
 */
data class AttachmentPreviewSharedArgs(
    val footprint: Footprint,
    val selectedImageIndex: Int,
    val trip: Map?
): RandomIdBase() {



}
