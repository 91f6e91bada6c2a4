package share.preview

import app.liststate.NavArgsViewModel
import scopes.getShareVideoScope

/**
 * Looks up navArgsId through ShareVideoPreviewFactory within the share video scope.
 */
class ShareVideoPreviewNavArgs(
    navArgsId: String
) : NavArgsViewModel(
    navArgsId = navArgsId,
    coroutineScope = getShareVideoScope(),
    factoryClass = ShareVideoPreviewFactory::class)
