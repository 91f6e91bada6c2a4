/*
 * Sends results back to the footprint edit screen through a fixed list of handlers, each owning
 * one request code. createListeners turns every handler into a bundle-based ResultListener.
 * onActivityResult passes a classic activity result to the matching handler and ignores codes that
 * no handler claims.
 */
package footprint.result

import android.content.Intent
import app.navigation.ResultListener
import app.ui.binding.NewEditFootprintBinding
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment

class EditFootprintResultRouter(
    private val fragment: NewEditFootprintFragment,
    binding: NewEditFootprintBinding
) {

    private val handlers: List<FragmentResultHandler> = listOf(
        CameraResultHandler(fragment),
        PhotoResultHandler(fragment),
        VideoResultHandler(fragment),
        PdfResultHandler(fragment),
        GpxResultHandler(fragment),
        MixedFilesResultHandler(fragment),
        MapResultHandler(fragment),
        LocationFixResultHandler(fragment),
        RefreshResultHandler(fragment),
        LocationResultHandler(fragment, binding),
        MapSettingsResultHandler(fragment),
        FootprintImportResultHandler(fragment),
    )

    fun createListeners(): List<ResultListener> {
        return handlers.map { it.createResultListener() }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the first handler with a matching code runs, so the codes in the list must stay
        // unique.
        handlers.firstOrNull { it.requestCode == requestCode }?.onResult(resultCode, data)
    }
}
