/*
 * Holds the state of an editor for one footprint. The state is a StateFlow whose data wraps an
 * editable Footprint built from the opening arguments' originFootprint. Every change goes through
 * updateFootprint: it merges only the arguments that were given into a copy of the current data
 * and publishes the result. applyFootprintFields, updateDateFields, updateFootprintLocation and
 * sortImages change the footprint and then republish it that way. hasUnsavedChanges compares the
 * edited footprint, its date and its location with originFootprint, while resetState and
 * clearEdits only switch which state class wraps the same data.
 */
package app.footprint5

import android.location.Location
import android.net.Uri
import android.text.TextUtils
import app.data.repository.DatabaseManager
import di.newEditFootprintScope
import app.exif.CalendarFormatter
import app.exif.GpsCoordinateFormatter
import app.common.Optional
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import app.liststate.NavArgsViewModel
import app.ui.footprint.TripSelection
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.ImageMetaData
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.core.service.AttachmentProcessingService
import com.mapbox.maps.CameraState
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.pow

/**
 * Every argument getter reads the shared args through getViewModel() and casts them, so it throws
 * if the scope holds a different type.
 */
class FootprintViewModel(navArgsId: String) :
    NavArgsViewModel(
        navArgsId, newEditFootprintScope, NewEditFootprintSpec::class
    ) {

    /** The arguments the editor was opened with: the original footprint and how it opened. */
    private val viewModel: NewEditFootprintSpec.NewEditFootprintSharedArgs
        get() = getViewModel() as NewEditFootprintSpec.NewEditFootprintSharedArgs

    /**
     * Public read-only view of the same opening arguments, for callers outside the view model.
     */
    val mode: NewEditFootprintSpec.NewEditFootprintSharedArgs
        get() = viewModel

    private val initialState: NewFootprintState
    private val mutableState: MutableStateFlow<EditFootprintState>
    private val state: StateFlow<EditFootprintState>

    /**
     * The editable footprint is a separate Footprint object constructed from originFootprint, so
     * the change checks below have two objects to compare.
     */
    init {
        val footprint = Footprint(viewModel.originFootprint)
        val f = NewEditFootprintStateData(footprint)
        initialState = NewFootprintState(f)
        mutableState = MutableStateFlow(initialState)
        state = mutableState
    }

    /**
     * Orders images that have a timestamp before images without one. The arguments to
     * compareValues are swapped, and false sorts before true, so a timestamped left image gives a
     * negative result.
     */
    class ImageAttachedComparator : Comparator<ImageMetaData> {
        override fun compare(
            imageMetaData: ImageMetaData,
            t1: ImageMetaData
        ): Int {
            return compareValues(
                t1.timestamp != null,
                imageMetaData.timestamp != null
            )
        }
    }

    /**
     * Breaks ties from the wrapped comparator by timestamp, newest first, because t1 is passed as
     * the first argument. compareValues treats null as smallest, so two null timestamps compare
     * equal.
     */
    class ChainedComparator(private val comparator: Comparator<ImageMetaData>) : Comparator<ImageMetaData> {
        override fun compare(
            imageMetaData: ImageMetaData,
            t1: ImageMetaData
        ): Int {
            val value = comparator.compare(imageMetaData, t1)
            if (value == 0) {
                return compareValues(
                    t1.timestamp,
                    imageMetaData.timestamp
                )
            }
            return value
        }
    }

    /**
     * Before comparing, this writes the current or cached location into the footprint and
     * republishes it. It therefore changes state, and it reports false whenever either side lacks
     * a parseable coordinate.
     */
    private fun hasLocationChanged(): Boolean {
        val footprint = footprintState.footprint
        updateFootprintLocation(footprint)
        val lat1 = footprint.lat?.toDoubleOrNull()
        val lng1 = footprint.lng?.toDoubleOrNull()
        val lat2 = viewModel.originFootprint.lat?.toDoubleOrNull()
        val lng2 = viewModel.originFootprint.lng?.toDoubleOrNull()

        // A change in either latitude or longitude at six decimal places counts as moved.
        return lat1 != null && lng1 != null && lat2 != null && lng2 != null &&
                (!coordinatesMatch(lat1, lat2, 6) || !coordinatesMatch(
                    lng1,
                    lng2,
                    6
                ))
    }

    /**
     * A plain nullable argument keeps the old value when it is null. An Optional argument is
     * resolved with orElse against the old value, which is how nullable fields such as location or
     * trip are passed through.
     */
    fun updateFootprint(
        footprint: Optional<Footprint> = Optional(null, false),
        outputFileUri: Optional<Uri?> = Optional(null, false),
        outputFileName: Optional<String?> = Optional(null, false),
        autoSaveDateTimestamp: Optional<Long> = Optional(null, false),
        autoSavedLocation: Optional<Location?> = Optional(null, false),
        isAutoSaveLoading: Boolean? = null,
        tripLoaderId: Int? = null,
        showAutoDateLocationDialog: Boolean? = null,
        newTripName: Optional<String?> = Optional(null, false),
        location: Optional<Location?> = Optional(null, false),
        cachedLocation: Optional<Location?> = Optional(null, false),
        hasInstanceStateBeenSaved: Boolean? = null,
        isManualLocation: Boolean? = null,
        isActivityInBackground: Boolean? = null,
        selectedImageIndex: Int? = null,
        trip: Optional<Map?> = Optional(null, false),
        currentFootprintText: Optional<String?> = Optional(null, false),
        currentFootprintPrivateText: Optional<String?> = Optional(null, false),
        calendar: Optional<Calendar?> = Optional(null, false),
        cameraState: Optional<CameraState?> = Optional(null, false),
        newSelectedTripOption: Optional<TripSelection.TripOption?> = Optional(null, false),
        isTimeSet: Boolean? = null
    ) {
        val oldState = state.value.data
        // If the resolved footprint is null, the old footprint is kept, so this call cannot clear
        // the footprint.
        val footprint = (footprint.orElse(oldState.footprint) ?: oldState.footprint) as Footprint
        val newState = oldState.copy(
            footprint,
            outputFileUri.orElse(oldState.outputFileUri),
            outputFileName.orElse(oldState.outputFileName),
            (autoSaveDateTimestamp as Optional<Long?>).orElse(
                oldState.autoSaveDateTimestamp
            ),
            autoSavedLocation.orElse(oldState.autoSavedLocation),
            isAutoSaveLoading ?: oldState.isAutoSaveLoading,
            tripLoaderId ?: oldState.tripLoaderId,
            showAutoDateLocationDialog ?: oldState.showAutoDateLocationDialog,
            newTripName.orElse(oldState.newTripName),
            location.orElse(oldState.location),
            cachedLocation.orElse(oldState.cachedLocation),
            hasInstanceStateBeenSaved ?: oldState.hasInstanceStateBeenSaved,
            isManualLocation ?: oldState.isManualLocation,
            isActivityInBackground ?: oldState.isActivityInBackground,
            selectedImageIndex ?: oldState.selectedImageIndex,
            trip.orElse(oldState.trip),
            currentFootprintText.orElse(oldState.currentFootprintText),
            currentFootprintPrivateText.orElse(oldState.currentFootprintPrivateText),
            calendar.orElse(oldState.calendar),
            cameraState.orElse(oldState.cameraState),
            newSelectedTripOption.orElse(oldState.newSelectedTripOption),
            isTimeSet ?: oldState.isTimeSet
        )
        // The change goes through the current state's copyWith, so the state class set by
        // resetState or clearEdits decides the wrapper around the new data.
        mutableState.value = mutableState.value.copyWith(newState)
    }

    fun applyFootprintFields(
        isPrivate: Boolean? = null,
        fullDay: Boolean? = null,
        planned: Boolean? = null,
        manualLocationFlag: Boolean? = null,
        manualDatetimeFlag: Boolean? = null,
        nights: Optional<Int?> = Optional(null, false),
        images: Optional<ArrayList<ImageMetaData>?> = Optional(null, false),
        dateString: Optional<String?> = Optional(null, false),
        dateUtc: Optional<String?> = Optional(null, false),
        dateLocal: Optional<String?> = Optional(null, false),
        name: Optional<String?> = Optional(null, false),
        text: Optional<String?> = Optional(null, false),
        textPrivate: Optional<String?> = Optional(null, false),
        tripId: Optional<String?> = Optional(null, false),
        privacy: Optional<String?> = Optional(null, false),
        lat: Optional<String?> = Optional(null, false),
        lng: Optional<String?> = Optional(null, false),
        pushOn: Boolean? = null,
        syncStatus: Optional<Int?> = Optional(null, false),
        hideOnMap: Boolean? = null,
        placemark: Optional<String?> = Optional(null, false),
        pushOff: Boolean? = null,
        weatherTemp: Optional<String?> = Optional(null, false),
        weatherIcon: Optional<String?> = Optional(null, false),
        altitude: Optional<Int?> = Optional(null, false)
    ) {
        // The Footprint held in the current state is changed in place, and the same object is then
        // republished through updateFootprint.
        val footprint = state.value.data.footprint
        footprint.isPrivate = isPrivate ?: footprint.isPrivate
        footprint.fullDay = fullDay ?: footprint.fullDay
        // The nights argument is stored in ixsatia.
        footprint.ixsatia = nights.orElse(footprint.ixsatia)
        footprint.manualLocationFlag = manualLocationFlag ?: footprint.manualLocationFlag
        footprint.manualDatetimeFlag = manualDatetimeFlag ?: footprint.manualDatetimeFlag
        footprint.images = images.orElse(footprint.images)
        footprint.planned = planned ?: footprint.planned
        footprint.dateString = dateString.orElse(footprint.dateString)
        footprint.dateUtc = dateUtc.orElse(footprint.dateUtc)
        footprint.dateLocal = dateLocal.orElse(footprint.dateLocal)
        footprint.name = name.orElse(footprint.name)
        footprint.text = text.orElse(footprint.text)
        footprint.textPrivate = textPrivate.orElse(footprint.textPrivate)
        footprint.mapId = tripId.orElse(footprint.mapId)
        footprint.privacy = privacy.orElse(footprint.privacy)
        footprint.lat = lat.orElse(footprint.lat)
        footprint.lng = lng.orElse(footprint.lng)
        // pushOn is stored inverted in pushOff. The pushOff argument is applied later, so a
        // non-null pushOff overrides this.
        footprint.pushOff = pushOn?.not() ?: footprint.pushOff
        footprint.syncStatus = syncStatus.orElse(footprint.syncStatus)
        footprint.hideOnMap = hideOnMap ?: footprint.hideOnMap
        footprint.placemark = placemark.orElse(footprint.placemark)
        footprint.pushOff = pushOff ?: footprint.pushOff
        footprint.weatherTemp = weatherTemp.orElse(footprint.weatherTemp)
        footprint.weatherIcon = weatherIcon.orElse(footprint.weatherIcon)
        // The trailing elvis means an explicit Optional of null leaves altitude unchanged rather
        // than clearing it.
        footprint.altitude = altitude.orElse(footprint.altitude) ?: footprint.altitude
        updateFootprint(footprint = Optional.of(footprint))
    }

    /**
     * Compares the edited calendar with the original date at minute resolution through the same
     * formatter. A missing original date never counts as a change, but a missing edited time
     * against a present original date does.
     */
    private fun isDateChanged(): Boolean {
        val format: DateFormat = SimpleDateFormat("MM/dd/yyyy HH:mm aa", Locale.getDefault())
        val time = footprintState.calendar?.time
        val date = viewModel.originFootprint.date

        return when {
            time == null && date == null -> false
            date == null -> false
            time == null -> true
            else -> !TextUtils.equals(format.format(time), format.format(date))
        }
    }

    /**
     * toInt truncates toward zero, so 12.3456789 and 12.3456781 both become 12345678 and count as
     * a match.
     */
    private fun coordinatesMatch(
        latValue1: Double,
        latValue2: Double,
        decimalPlaces: Int = 6
    ): Boolean {
        // Helper function to compare two coordinates to `decimalPlaces` decimal places.
        return (latValue1 * 10.0.pow(decimalPlaces.toDouble())).toInt() ==
                (latValue2 * 10.0.pow(decimalPlaces.toDouble())).toInt()
    }

    /**
     * Keeps the current data but wraps it in a NewFootprintState.
     */
    fun resetState() {
        mutableState.value = NewFootprintState(mutableState.value.data)
    }

    /**
     * hasLocationChanged runs before isDifferentFrom because of the && order, so the footprint
     * already holds the latest location when it is compared with the original. A location change
     * counts only when isManualLocation is set.
     */
    fun hasUnsavedChanges(): Boolean {
        val dateChanged = isDateChanged()
        val locationChanged = hasLocationChanged() && footprintState.isManualLocation
        return footprintState.footprint.isDifferentFrom(viewModel.originFootprint) || dateChanged || locationChanged
    }

    val footprintState: NewEditFootprintStateData
        get() = state.value.data

    val stateFlow: StateFlow<EditFootprintState>
        get() = state

    /**
     * Read from the DatabaseManager singleton on every access, not cached here.
     */
    val userInfo: UserInfo
        get() = DatabaseManager.instance.currentUser

    /**
     * Returns true as soon as any image is still marked preparing. A null image list gives false.
     */
    fun hasFlaggedImages(): Boolean {
        val images = footprintState.footprint.images
        images?.forEach { imageMetaData: ImageMetaData ->
            if (imageMetaData.preparing) {
                return true
            }
        }
        return false
    }

    /**
     * The same formatted calendar string is written to dateString, dateUtc and dateLocal.
     */
    fun updateDateFields() {
        val dateString = CalendarFormatter(footprintState.calendar)
            .formatTimestamp()
        applyFootprintFields(
            dateString = Optional.of(dateString),
            dateUtc = Optional.of(dateString),
            dateLocal = Optional.of(dateString)
        )
    }

    /**
     * Prefers the live location and falls back to cachedLocation. If both are null, the footprint
     * is republished unchanged.
     */
    fun updateFootprintLocation(footprint: Footprint) {
        val gpsCoordinateFormatter = GpsCoordinateFormatter
        val location = footprintState.location ?: footprintState.cachedLocation

        // Update the footprint location
        if (location != null) {
            footprint.apply {
                lat = gpsCoordinateFormatter.formatCoordinateChecked(location.latitude, 0)
                lng = gpsCoordinateFormatter.formatRoundedCoordinate(location.longitude, 0)
            }
        }

        // Save the new coordinates to the state
        updateFootprint(
            footprint = Optional.of(
                footprint
            )
        )
    }

    /**
     * Sorts a copy of the images: timestamped ones first, each group newest first. The copy is
     * then written back as a new ArrayList, and nothing happens when the list is null.
     */
    fun sortImages() {
        val images = footprintState.footprint.images?.sortedWith(
            ChainedComparator(
                ImageAttachedComparator()
            )
        )
        if (images != null) {
            applyFootprintFields(images = Optional.of(ArrayList(images)))
        }
    }

    /**
     * Keeps the current data but wraps it in an ExistingFootprintState.
     */
    fun clearEdits() {
        mutableState.value = ExistingFootprintState(mutableState.value.data)
    }

    fun saveFootprint() {
        if (viewModel.isNewDraft) {
            DatabaseManager.instance.deleteMapFootprintsAsync(
                footprintState.footprint.localId,
                true
            )
        } else {
            DatabaseManager.instance.insertFootprintAsync(viewModel.originFootprint)
        }
    }

    /**
     * The calendar must be non-null, or the !! throws. A date counts as future only when it is
     * more than 23 hours after now.
     */
    fun isDateInFuture(): Boolean {
        val future = Calendar.getInstance()
        future.add(Calendar.HOUR, 23)
        return footprintState.calendar!!.time.after(future.time)
    }

    fun attachMissingImages() {
        // Assumes images is non-null and has at least imageCount entries. The original footprint's
        // images must meet the same rule for the inner loop.
        for (y in 0 until footprintState.footprint.imageCount) {
            val mImageMetaData = footprintState.footprint.images!![y]
            // Images marked online are left alone. Only offline ones are checked against the
            // original.
            if (!mImageMetaData.online) {
                var mDelete = true
                // remove added images that were already processed
                for (x in 0 until viewModel.originFootprint.imageCount) {
                    if (TextUtils.equals(
                            mImageMetaData.filePathPrepared,
                            viewModel.originFootprint.images!![x].filePathPrepared
                        )
                    ) {
                        mDelete = false
                        break
                    }
                }
                // The processed file is deleted only when no original image shares its
                // filePathPrepared. TextUtils.equals treats two nulls as equal.
                if (mDelete) {
                    AttachmentProcessingService.deleteProcessedFile(
                        footprintState.footprint.images!![y]
                    )
                }
            }
        }
    }
}
