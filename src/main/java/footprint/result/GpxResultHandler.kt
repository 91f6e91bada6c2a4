/*
 * Handles request 107 by adding each URI from the returned intent as a "gpx" attachment, in the
 * order given. It stops at the first URI the bridge rejects with -1, then sends the indexes
 * collected so far in one update.
 */
package footprint.result

import android.app.Activity
import android.content.Intent
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment

class GpxResultHandler(private val fragment: NewEditFootprintFragment) :
    FragmentResultHandler(fragment) {
    override val requestCode: Int = 107

    override fun onResult(resultCode: Int, intent: Intent?) {
        if (resultCode != Activity.RESULT_OK || intent == null) return

        val uriList = resultBridge.getUrisFromIntent(intent)
        val index = mutableListOf<Int>()
        for (uri in uriList) {
            val i = resultBridge.addAttachment(uri, "gpx")
            if (i == -1) {
                break
            }
            index.add(i)
        }
        // This runs even when the list is empty, for example when the very first URI is rejected.
        resultBridge.updateAttachmentIndexes(index)
    }
}
