/*
 * Mirrors the trips held in a shared Koin-provided holder into the fragment's attachment list.
 * Each non-empty trip list is cleared from the holder and added as attachments, and the resulting
 * indexes are passed back to the attachment adapter.
 */
package app.footprint3

import androidx.lifecycle.lifecycleScope
import app.exif.EditFootprintAttachments
import app.footprint5.TripListHolder
import org.koin.android.ext.android.getKoin
import app.trips.TripEntry
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import kotlinx.coroutines.launch

class EditFootprintBinder(private val fragment: NewEditFootprintFragment) {

    private val viewModel = fragment.getKoin().get<TripListHolder>()
    private val adapter: EditFootprintAttachments = EditFootprintAttachments(fragment)

    private fun applyChanges(trips: List<TripEntry>) {
        viewModel.clearTrips()
        // A returned -1 is dropped, so only other indexes reach updateAttachmentIndexes.
        val indexes = trips.mapNotNull {
            val index = adapter.addAttachment(it.id, it.name)
            if (index != -1) {
                index
            } else {
                null
            }
        }
        adapter.updateAttachmentIndexes(indexes)
    }

    fun startObserving() {
        fragment.lifecycleScope.launch {
            viewModel.trips.collect { trips ->
                if (trips.isNotEmpty()) {
                    applyChanges(trips)
                }
            }
        }
        // The current value is also applied straight away, since the launched collector may run
        // later.
        if (viewModel.trips.value.isNotEmpty()) {
            applyChanges(viewModel.trips.value)
        }
    }
}
