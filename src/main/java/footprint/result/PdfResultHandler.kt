/*
 * Handles request 108 by adding each returned URI as a "pdf" attachment, in intent order, with no
 * sorting. It stops at the first -1 from the bridge and sends the indexes gathered before it in a
 * single update.
 */
package footprint.result

import android.app.Activity
import android.content.Intent
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment

class PdfResultHandler(fragment: NewEditFootprintFragment) :
    FragmentResultHandler(fragment) {
    override val requestCode: Int = 108

    override fun onResult(resultCode: Int, intent: Intent?) {
        if (resultCode != Activity.RESULT_OK || intent == null) return
        val uriList = resultBridge.getUrisFromIntent(intent)
        val index = mutableListOf<Int>()
        for (uri in uriList) {
            val i = resultBridge.addAttachment(uri, "pdf")
            if (i == -1) {
                break
            }
            index.add(i)
        }
        resultBridge.updateAttachmentIndexes(index)
    }
}
