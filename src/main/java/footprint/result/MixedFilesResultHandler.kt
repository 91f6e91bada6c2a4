/*
 * Handles request 106. The returned URIs are sorted by date through the bridge, then added in that
 * order until the first rejection (-1). With three URIs where the second is rejected, only the
 * first index is sent, and the third is never tried.
 */
package footprint.result

import android.app.Activity
import android.content.Intent
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment

class MixedFilesResultHandler(fragment: NewEditFootprintFragment) :
    FragmentResultHandler(fragment) {
    override val requestCode: Int = 106

    override fun onResult(resultCode: Int, intent: Intent?) {
        if (resultCode != Activity.RESULT_OK || intent == null) return

        val uriList = resultBridge.getUrisFromIntent(intent)
        val sortedUriList = resultBridge.sortUrisByDate(uriList)
        val index = mutableListOf<Int>()
        for (uri in sortedUriList) {
            // No type string is passed here, unlike the photo, video, pdf and gpx handlers.
            val i = resultBridge.addAttachment(uri)
            if (i == -1) {
                break
            }
            index.add(i)
        }
        resultBridge.updateAttachmentIndexes(index)
    }
}
