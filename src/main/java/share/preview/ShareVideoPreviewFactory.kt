/*
 * Keeps the ShareVideoPreviewInitialArgs for an id by passing the application, that args class and
 * the id to SharedArgsViewModel.
 */
package share.preview

import android.app.Application
import app.sharedsaved.SharedArgsViewModel

class ShareVideoPreviewFactory(
    id: String,
    application: Application
) : SharedArgsViewModel<ShareVideoPreviewInitialArgs>(
    application,
    ShareVideoPreviewInitialArgs::class.java,
    id
)
