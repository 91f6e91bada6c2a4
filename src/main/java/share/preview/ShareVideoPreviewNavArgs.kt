/*
 * Passes the navArgsId to NavArgsViewModel, with shareVideoScope as the scope qualifier and
 * ShareVideoPreviewFactory as the view model class.
 */
package share.preview

import app.liststate.NavArgsViewModel
import di.shareVideoScope

class ShareVideoPreviewNavArgs(
    navArgsId: String
) : NavArgsViewModel(
    navArgsId = navArgsId,
    scopeQualifier = shareVideoScope,
    viewModelClass = ShareVideoPreviewFactory::class)
