/*
 * Handles request 101, picked photos. The URIs are sorted by date first, then each is added as a
 * "photo" attachment until the bridge returns -1. The indexes added before the rejection are then
 * sent together in one update.
 */
package footprint.result

import android.app.Activity
import android.content.Intent
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment

class PhotoResultHandler(fragment: NewEditFootprintFragment) :
    FragmentResultHandler(fragment) {
    override val requestCode: Int = 101

    override fun onResult(resultCode: Int, intent: Intent?) {
        if (resultCode != Activity.RESULT_OK || intent == null) return
        val uriList = resultBridge.getUrisFromIntent(intent)
        val sortedUriList = resultBridge.sortUrisByDate(uriList)
        val index = mutableListOf<Int>()
        for (uri in sortedUriList) {
            val i = resultBridge.addAttachment(uri, "photo")
            if (i == -1) {
                break
            }
            index.add(i)
        }
        resultBridge.updateAttachmentIndexes(index)
    }
}
