/*
 * Base for the edit screen's result handlers: a subclass supplies a request code and onResult.
 * Each instance creates its own EditFootprintAttachments.
 */
package footprint.result

import android.app.Activity
import android.content.Intent
import app.exif.EditFootprintAttachments
import app.navigation.ResultListener
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment

abstract class FragmentResultHandler(fragment: NewEditFootprintFragment) {
    val resultBridge = EditFootprintAttachments(fragment)

    abstract val requestCode: Int

    abstract fun onResult(resultCode: Int, data: Intent?)

    fun createResultListener(): ResultListener {
        // Keyed by the code as text, for example 301 becomes "301". Every bundle is wrapped in a
        // new Intent and reported as RESULT_OK.
        return ResultListener(requestCode.toString()) { _, bundle ->
            val resultIntent = Intent().apply {
                putExtras(bundle)
            }
            onResult(Activity.RESULT_OK, resultIntent)
        }
    }
}
