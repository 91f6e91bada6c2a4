/*
 * Base for share targets; subclasses implement the suspending share call for one target app.
 */
package app.share2

import com.zenvalio.ui.MainActivity
import share.preview.ShareVideoPreviewInitialArgs

abstract class ShareAction(private val activity: MainActivity, private val shareData: ShareVideoPreviewInitialArgs) {
    abstract suspend fun share()
}
