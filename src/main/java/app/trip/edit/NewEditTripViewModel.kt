/*
 * Keeps the edit state of one trip in a StateFlow, seeded from the shared arguments' trip.
 * initializeOnce runs a single time. A trip without an id gets the stored default privacy and
 * today's start date, and then any existing preview file is deleted. applyTripEdits merges only
 * the values passed into the current trip, while updateTrip swaps the whole trip or the request
 * flag. setDefaultPrivacy and getDefaultPrivacy share one key in the default shared preferences.
 */
package app.trip.edit

import android.content.Context
import androidx.preference.PreferenceManager
import di.newEditTripScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow as ReadOnlyStateFlow
import app.liststate.NavArgsViewModel
import app.common.Optional
import com.zenvalio.core.datamodel.Map
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class NewEditTripViewModel(
    applicationContext: Context,
    navArgsId: String
) : NavArgsViewModel(navArgsId, newEditTripScope, NewEditTripSharedViewModel::class) {

    data class NewEditTripData(
        val trip: Map,
        val isRequestInProcess: Boolean = false
    )

    private val context = applicationContext
    private val mutableState: MutableStateFlow<NewEditTripData> = MutableStateFlow(
        NewEditTripData(
            trip = (getViewModel() as NewEditTripSharedViewModel.NewEditTripSharedArgs).getTrip()
        )
    )

    private val state: ReadOnlyStateFlow<NewEditTripData> = mutableState

    /**
     * Locale.US keeps the digits and separators of yyyy-MM-dd fixed whatever the device language.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    private var initialized = false

    fun hasPreviewFile(): Boolean {
        // True only when the trip has a file whose path is non-empty and which exists on disk; a
        // null file or null path gives false.
        getState().trip.file?.let { file ->
            if (!file.path.isNullOrEmpty() && file.exists()) {
                return true
            }
        }
        return false
    }

    fun initializeOnce() {
        // The flag turns later calls into no-ops, so the defaults and the preview cleanup happen
        // once per ViewModel.
        if (initialized) return
        initialized = true
        
        // Defaults for new trips
        if (getState().trip.id == null) {
            val today = formatDate(Calendar.getInstance())
            applyTripEdits(
                privacy = getDefaultPrivacy(),
                startDate = today
            )
        }
        
        // Clear preview file
        clearPreviewFile()
    }

    fun setDefaultPrivacy(privacy: String?) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString("com.zenvalio.app.SHARED_PREF_DEFAULT_PRIVACY", privacy)
            .apply()
    }

    /**
     * A null argument keeps the current value, so updateTrip(isRequestInProgress = true) leaves
     * the trip untouched.
     */
    fun updateTrip(trip: Map? = null, isRequestInProgress: Boolean? = null) {
        mutableState.value =
            getState().copy(
                trip = trip ?: getState().trip,
                isRequestInProcess = isRequestInProgress ?: getState().isRequestInProcess
            )
    }

    fun applyTripEdits(
        name: String? = null,
        description: String? = null,
        privacy: String? = null,
        startDate: String? = null,
        endDate: Optional<String> = Optional(null, false),
        route: Boolean? = null,
        countDays: Boolean? = null,
        commentsDisabled: Boolean? = null,
        previewFile: Optional<File> = Optional(null, false)
    ) {
        val currentTrip = getState().trip
        // apply edits the Map already held in state and returns that same object. Each null
        // argument keeps its field, and endDate and previewFile resolve through orElse against the
        // current value.
        val updatedTrip = currentTrip.apply {
            this.name = name ?: this.name
            this.description = description ?: this.description
            this.privacy = privacy ?: this.privacy
            this.startDate = startDate ?: this.startDate
            this.endDate = endDate.orElse(this.endDate)
            this.route = route ?: this.route
            this.countDays = countDays ?: this.countDays
            this.commentsDisabled = commentsDisabled ?: this.commentsDisabled
            this.file = previewFile.orElse(this.file)
        }
        
        mutableState.value = getState().copy(trip = updatedTrip)
    }

    fun clearPreviewFile() {
        // The file is deleted from disk first, and then the trip's file is reset with
        // Optional.empty().
        if (hasPreviewFile()) {
            getState().trip.file?.delete()
            applyTripEdits(previewFile = Optional.empty())
        }
    }

    fun getState(): NewEditTripData = state.value

    fun formatDate(calendar: Calendar): String {
        return dateFormat.format(calendar.time)
    }

    fun getDateFormat(): SimpleDateFormat = dateFormat

    private fun getDefaultPrivacy(): String? {
        // Falls back to "public" when setDefaultPrivacy has never stored a value.
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getString("com.zenvalio.app.SHARED_PREF_DEFAULT_PRIVACY", "public")
    }


}
