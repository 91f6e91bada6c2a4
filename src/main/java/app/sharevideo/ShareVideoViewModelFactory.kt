/*
 * Binds SharedArgsViewModel to ShareVideoSettingsArgs under the given id; the dialog stores its
 * args here through setArgs.
 */
package app.sharevideo

import android.app.Application
import app.sharedsaved.SharedArgsViewModel

class ShareVideoViewModelFactory(
    id: String,
    application: Application,
) : SharedArgsViewModel<ShareVideoSettingsArgs>(
    application = application,
    sharedType = ShareVideoSettingsArgs::class.java,
    argsKey = id,
)
