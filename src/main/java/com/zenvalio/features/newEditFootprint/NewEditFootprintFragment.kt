/*
 * Runs the screen for creating or editing a footprint. It binds the form views, hands photo grid,
 * trip options, permissions, map, location and progress work to helper controllers, and keeps the
 * footprint being edited in a Koin view model (appBarProvider) built from the navigation
 * argument's footprint mode. View contents reach the view model through prepareFootprint, which
 * runs before a draft is saved on pause, before closing, before navigating to a trip and when
 * instance state is saved; the view model's state flow comes back to refresh the image grid. Most
 * lifecycle callbacks first probe the view model with checkViewModelError and skip their work when
 * it fails. The result is delivered once through finishWithResult, whose isSubmitting flag also
 * stops later draft saves.
 */
package com.zenvalio.features.newEditFootprint

import app.ui.footprint.FootprintAdapter
import app.ui.footprint.OptionAdapter
import app.ui.footprint.OptionSpinnerAdapter
import app.ui.footprint.OptionItem
import android.content.Context
import android.content.Intent
import android.database.CursorIndexOutOfBoundsException
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import app.ui.fragments.BaseFragment
import app.footprint.ui2.FootprintLoaderCallbacks
import app.footprint.ui2.TimePickerCallbacks
import app.footprinteditor.DatePickerLauncher
import com.zenvalio.R
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.ImageMetaData
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.core.service.AttachmentProcessingService
import com.zenvalio.core.util.LayoutUtils
import com.zenvalio.core.util.takeWrapperTaps
import com.zenvalio.core.util.LocationUtil
import com.zenvalio.core.util.hideKeyboardFromView
import com.zenvalio.core.util.setVisible
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.footprint.FootprintAdvancedSettingsNav
import app.footprint.edit.EditFootprintActions
import app.footprint.edit.PhotoGridSetup
import app.footprint.edit.EditFootprintLocation
import app.footprint.edit.EditFootprintProgress
import app.footprint.edit.FootprintMapController
import app.footprint.edit.PermissionController
import app.footprint.edit.TripOptionsBinder
import app.data.repository.DatabaseManager
import app.ui.binding.NewEditFootprintBinding
import app.gallery.AttachmentOptionsSheet
import app.footprinteditor.ErrorDialogHelper
import app.footprint.ui2.FootprintActionsHandler
import app.footprinteditor.FinishConfirmDialog
import app.footprinteditor.UploadConfirmDialog
import app.navigation.ResultListener
import attachmentpreview.AttachmentPreviewSharedArgs
import app.footprint3.EditFootprintBinder
import app.footprint3.FootprintUploadReceiver
import com.zenvalio.core.util.isFragmentActive
import app.footprinteditor.LocationTimeSheet
import app.footprinteditor.MediaPicker
import app.footprinteditor.NightsDialogHelper
import app.menu2.FootprintMenuProvider
import editor.NewEditFootprintFragmentArgs
import app.exif.CalendarFormatter
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import navigation.openTripMain
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import footprint.result.EditFootprintResultRouter
import app.common.Optional as ValueUpdate
import app.ui.actionbar.ActionBarHelper
import app.footprint5.FootprintViewModel as EditFootprintViewModel
import app.footprint5.ExistingFootprintState
import java.text.ParseException
import java.util.Calendar
import java.util.Date

class NewEditFootprintFragment : BaseFragment(true) {

    private val args: NewEditFootprintFragmentArgs by navArgs()

    /**
     * Built lazily on first access with the footprint mode from the navigation arguments, so the
     * fragment's arguments must be readable by then; it holds footprintState, mode and stateFlow
     * for the whole screen.
     */
    override val appBarProvider: EditFootprintViewModel by viewModel { parametersOf(args.footprintMode) }

    private lateinit var binding: NewEditFootprintBinding

    /**
     * These controllers are created in initControllers during onCreateView, and each takes the
     * current binding; reading one before the view exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var attachmentController: PhotoGridSetup
    private lateinit var dialogController: EditFootprintActions
    private lateinit var _tripController: TripOptionsBinder
    private lateinit var _permissionsController: PermissionController
    private lateinit var _mapviewController: FootprintMapController
    private lateinit var _locationController: EditFootprintLocation
    private lateinit var _loaderController: EditFootprintProgress
    private lateinit var _menuProvider: FootprintMenuProvider

    /**
     * Never assigned in this class; while it is null, image lists arriving from the state observer
     * are not applied to the grid.
     */
    var imageAdapter: FootprintAdapter? = null
    /**
     * Read by prepareFootprint to turn the trip spinner's selected position into a trip option;
     * while it is null the trip on the footprint is left unchanged.
     */
    var tripTypeAdapter: OptionAdapter? = null

    /**
     * Kept so registerBackCallback can remove the previous callback before adding a new one on
     * each resume.
     */
    private var backOverCallback: OnBackPressedCallback? = null

    // Guards against delivering the result more than once
    private var isSubmitting = false

    /**
     * Created again for each new view in onCreateView, where the previous receiver is unregistered
     * first; onDestroy unregisters the last one.
     */
    private lateinit var photoController: FootprintUploadReceiver
    /**
     * One instance for the fragment's lifetime, reused across view recreations; startObserving is
     * called on it each time the view is created.
     */
    private val timerController: EditFootprintBinder by lazy { EditFootprintBinder(this) }
    val mediaPicker: MediaPicker by lazy { MediaPicker(this) }
    val durationController: LocationTimeSheet by lazy { LocationTimeSheet(this) }
    /**
     * Passes updateTimeDateViews as the callback, so a date or time picked through it refreshes
     * both the date text and the planned layout.
     */
    val dateRangeController: TimePickerCallbacks by lazy {
        TimePickerCallbacks(appBarProvider, parentFragmentManager, ::updateTimeDateViews)
    }
    /**
     * Builds a new callbacks object on every read, so it always wraps the binding current at that
     * moment.
     */
    val loaderCallbacks: FootprintLoaderCallbacks get() = FootprintLoaderCallbacks(this, binding)
    /**
     * Created on first use with requireActivity, so that first use must happen while the fragment
     * is attached.
     */
    val imagePicker: AttachmentOptionsSheet by lazy {
        AttachmentOptionsSheet(requireActivity(), FootprintActionsHandler(this))
    }
    /**
     * A new router on every access, so getSelectedMedia and onActivityResult each work against the
     * current binding and share no state between calls.
     */
    private val activityResultHandler: EditFootprintResultRouter get() = EditFootprintResultRouter(this, binding)

    /**
     * Read-only views of the lateinit controllers; they throw the same way if read before
     * initControllers has run.
     */
    val loaderController: EditFootprintProgress
        get() = _loaderController

    val locationController: EditFootprintLocation
        get() = _locationController

    val mapviewController: FootprintMapController
        get() = _mapviewController

    val menuProvider: FootprintMenuProvider
        get() = _menuProvider

    val permissionsController: PermissionController
        get() = _permissionsController

    val tripController: TripOptionsBinder
        get() = _tripController

    /**
     * Sends a screen_view event whose screen_name is "footprint/edit" in edit mode and
     * "footprint/new" otherwise.
     */
    private fun logScreenView() {
        val map = mapOf(
            "screen_name" to "footprint" + if (appBarProvider.mode.isEditModeEnabled) "/edit" else "/new",
            "screen_class" to "FootprintActivity"
        )
        analytics.logEvent("screen_view", map)
    }

    /**
     * Collects in the view lifecycle's scope, so collection stops when the view is destroyed and a
     * new view starts its own collector. A null image list leaves the grid and hint as they are.
     * The adapter update is posted to the RecyclerView's message queue instead of running at once,
     * while the add-photo hint switches immediately and shows only for an empty list.
     */
    private fun startStateObserver() {
        viewLifecycleOwner.lifecycleScope.launch {
            appBarProvider.stateFlow.collect { state ->
                val images = state.data.footprint.images
                if (images != null) {
                    binding.recyclerView.post {
                        imageAdapter?.updateItems(images)
                    }
                    setVisible(binding.addPhotoVideoHint, images.isEmpty())
                }
            }
        }
    }

    /**
     * Pops the back stack up to and including the destination with the given id, so this editor is
     * removed before the trip screen opens; the builder is returned because the lambda must yield
     * it.
     */
    private fun navigateToTripAndCloseNewEditFootprint() {
        navigator.openTripMain(navOptions = { builder ->
            builder.setPopUpTo(2131363090, true)
            builder
        })
    }

    /**
     * Both the toolbar's back arrow (setupToolbar) and the system back callback
     * (registerBackCallback) end here.
     */
    private fun onBackPressed() {
        // An existing footprint being submitted (showLoading makes its state existing) shows the
        // actions alert. Anything else closes with confirmation of unsaved changes.
        if (appBarProvider.mode.isEditModeEnabled && appBarProvider.stateFlow.value is ExistingFootprintState) {
            UploadConfirmDialog(appBarProvider, requireContext()).showDeleteDialog()
        } else {
            closeFootprint(true)
        }
    }

    /**
     * Runs from onPause and keeps a draft locally: it syncs the views into the state, then marks
     * the footprint offline with syncStatus 0 and inserts it asynchronously through
     * DatabaseManager.
     */
    private fun saveUnsavedFootprint() {
        // Nothing is stored once the screen has delivered its result (the footprint was submitted
        // or the screen closed), nor without a trip after preparing.
        if (isSubmitting) {
            return
        }
        prepareFootprint()
        if (appBarProvider.footprintState.footprint.mapId == null) {
            return
        }
        val footprint = appBarProvider.footprintState.footprint

        // Nothing worth keeping without a name, a text or images
        if (footprint.name.isNullOrEmpty() &&
            footprint.text.isNullOrEmpty() &&
            footprint.textPrivate.isNullOrEmpty() &&
            footprint.images.isNullOrEmpty()
        ) {
            return
        }

        // Set directly on the footprint object, while syncStatus goes through
        // applyFootprintFields; both are on the same footprint that is then inserted.
        appBarProvider.footprintState.footprint.offline = true
        appBarProvider.applyFootprintFields(syncStatus = ValueUpdate.of(0))
        DatabaseManager.getInstance().insertFootprintAsync(appBarProvider.footprintState.footprint)
    }

    /**
     * onResume calls this every time, so the old callback is removed first; without that each
     * resume would stack another handler on the dispatcher.
     */
    private fun registerBackCallback() {
        if (backOverCallback != null) {
            backOverCallback!!.remove()
            backOverCallback = null
        }

        backOverCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBackPressed()
            }
        }

        // Bound to viewLifecycleOwner, so the dispatcher only routes back presses to it while the
        // view is at least started and drops it when the view is destroyed.
        mainActivity.onBackPressedDispatcher.addCallback(viewLifecycleOwner, backOverCallback!!)
    }

    /**
     * Focus is cleared before navigating, then the options screen opens with the footprint, the
     * selected image index and the trip, plus result listeners from getSelectedMedia that handle
     * what it sends back.
     */
    private fun submitFootprintChanges() {
        requireActivity().currentFocus?.clearFocus()
        val options = AttachmentPreviewSharedArgs(
            appBarProvider.footprintState.footprint,
            appBarProvider.footprintState.selectedImageIndex,
            appBarProvider.footprintState.trip
        )
        navigator.openOptions(options, getSelectedMedia())
    }

    /**
     * Copies the form into the view model's footprint: name, texts, trip, privacy and coordinates.
     * Before onCreateView has created the binding it returns without changes, which covers early
     * calls from onSaveInstanceState, closeFootprint or the menu provider.
     */
    private fun prepareFootprint() {
        if (!this::binding.isInitialized) return
        val editFootprintState = appBarProvider

        // Trimmed, and blank becomes null: "  Rome " is stored as "Rome", while "   " clears the
        // name.
        val name = binding.footprintName.text.toString().trim()
        val nameInput: ValueUpdate<String?> = ValueUpdate.ofNullable(if (name.isEmpty()) null else name)
        // Prefers the text tracked by the text watcher over the field itself. After trimming, an
        // empty text is stored as "" rather than null, so this update never carries null.
        val description: ValueUpdate<String?> = ValueUpdate.ofNullable(
            (appBarProvider.footprintState.currentFootprintText ?: binding.footprintText.text.toString()).trim()
                .takeIf { it.isNotEmpty() } ?: ""
        )
        // Same rule as the public text: the watcher's value wins, and empty after trimming becomes
        // "".
        val descriptionPrivate: ValueUpdate<String?> = ValueUpdate.ofNullable(
            (appBarProvider.footprintState.currentFootprintPrivateText ?: binding.footprintTextPrivate.text.toString())
                .trim()
                .takeIf { it.isNotEmpty() } ?: ""
        )

        editFootprintState.applyFootprintFields(
            name = nameInput,
            text = description,
            textPrivate = descriptionPrivate
        )

        // The state stays as it is: only a submission (showLoading) makes it existing, so a draft
        // kept on pause does not make onResume finish the open editor.
        appBarProvider.updateFootprintLocation(appBarProvider.footprintState.footprint)

        // Only a TripOption row changes the footprint, setting both mapName and the trip id from
        // its map; any other row type leaves the trip as it was. A CursorIndexOutOfBoundsException
        // is reported to Crashlytics and the trip is then left unchanged.
        try {
            val item = tripTypeAdapter?.getItem(binding.footprintSpinner.selectedItemPosition)
            if (item is OptionItem.TripOption) {
                appBarProvider.footprintState.footprint.mapName = item.value.map.name
                appBarProvider.applyFootprintFields(tripId = ValueUpdate.ofNullable(item.value.map.id))
            }
        } catch (e: CursorIndexOutOfBoundsException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        // A disabled privacy switch forces false whatever its checked state, so a checked but
        // disabled switch stores isPrivate = false.
        appBarProvider.applyFootprintFields(
            isPrivate = if (binding.enabledSwitch.isEnabled) binding.enabledSwitch.isChecked else false
        )

        // Coordinates are stored with a dot as decimal separator
        val lat = appBarProvider.footprintState.footprint.lat
        // For example "48,8566" is stored as "48.8566"; a null latitude or longitude is left
        // untouched.
        if (lat != null) {
            appBarProvider.applyFootprintFields(lat = ValueUpdate.ofNullable(lat.replace(',', '.')))
        }

        val lon = appBarProvider.footprintState.footprint.lng
        if (lon != null) {
            appBarProvider.applyFootprintFields(lng = ValueUpdate.ofNullable(lon.replace(',', '.')))
        }

        // Without a map point, both coordinates are cleared. This runs after the normalisation and
        // overrides it.
        if (appBarProvider.footprintState.footprint.mapboxPoint == null) {
            appBarProvider.applyFootprintFields(lat = ValueUpdate.ofNullable(null), lng = ValueUpdate.ofNullable(null))
        }
    }

    /**
     * Registers each listener the mode provides under its own key, tied to the view lifecycle.
     * Registering a key again replaces the earlier listener for that key, and onResume clears all
     * keys first anyway.
     */
    private fun observeFragmentResults() {
        for (listener in appBarProvider.mode.getResultListeners(this)) {
            parentFragmentManager.setFragmentResultListener(listener.key, viewLifecycleOwner) { _, bundle ->
                listener.onResult(listener.key, bundle)
            }
        }
    }

    /**
     * Clears by key, whatever owner registered it; called from onStop and right before
     * re-registration in onResume.
     */
    private fun unregisterFragmentResults() {
        for (listener in appBarProvider.mode.getResultListeners(this)) {
            parentFragmentManager.clearFragmentResultListener(listener.key)
        }
    }

    /**
     * Used when the user cancels the unsaved-changes dialog in navigateToTrip, so the trip
     * selection goes back to the stored trip. With no selected option and no state trip, the
     * footprint's mapId is used; if all three are null, selectTripOption receives null.
     */
    private fun restoreSelectedTrip() {
        // The trip id is taken first from the selected trip option's map, then from the state's
        // trip, then from the footprint's map id.
        val tripId = appBarProvider.footprintState.newSelectedTripOption?.map?.id
            ?: appBarProvider.footprintState.trip?.id
            ?: appBarProvider.footprintState.footprint.mapId
        tripController.selectTripOption(tripId)
    }

    /**
     * The target height is kept in sideContainer's tag. A missing or non-Int tag falls back to -2,
     * which Android layout params read as WRAP_CONTENT. The view is made visible before the height
     * is applied.
     */
    private fun adjustLayoutHeight() {
        val height = (binding.sideContainer.tag as? Int) ?: -2
        val view: View = binding.sideContainer
        view.visibility = View.VISIBLE
        view.layoutParams.height = height
        binding.sideContainer.requestLayout()
    }

    /**
     * Immediate form of updatePlannedViews, used while the fields are populated: the side
     * container gets its height at once instead of after a delay.
     */
    private fun initPlannedViews() {
        applyPlannedState(
            {
                adjustLayoutHeight()
                binding.toggleSwitch.isEnabled = true
            },
            {
                adjustLayoutHeight()
                setSwitchChecked(binding.toggleSwitch, true)
                binding.toggleSwitch.isEnabled = false
            },
            {
                collapsePlannedLayout()
                setSwitchChecked(binding.toggleSwitch, false)
            }
        )
    }

    /**
     * Fields that are null in the footprint leave their views as they are. The private note is
     * shown only when it is non-empty, and then it replaces the add-note button. A missing
     * calendar is created first. On a full-day footprint the hour and minute are replaced with the
     * current time: a date of 10 March 00:00 opened at 14:25 becomes 10 March 14:25.
     */
    private fun populateFields() {
        if (appBarProvider.footprintState.footprint.name != null) {
            binding.footprintName.setText(appBarProvider.footprintState.footprint.name)
        }
        if (appBarProvider.footprintState.footprint.text != null) {
            binding.footprintText.setText(appBarProvider.footprintState.footprint.text)
        }
        if (!TextUtils.isEmpty(appBarProvider.footprintState.footprint.textPrivate)) {
            binding.footprintTextPrivate.setText(appBarProvider.footprintState.footprint.textPrivate)
            binding.addNoteLayout.visibility = View.GONE
            binding.privateNoteLayout.visibility = View.VISIBLE
        }
        if (appBarProvider.footprintState.footprint.isPrivate == true) {
            setSwitchChecked(binding.enabledSwitch, true)
        }
        if (appBarProvider.footprintState.footprint.date != null) {
            if (appBarProvider.footprintState.calendar == null) {
                appBarProvider.updateFootprint(calendar = ValueUpdate.of(Calendar.getInstance()))
            }
            try {
                val date = appBarProvider.footprintState.footprint.date
                val calendar = appBarProvider.footprintState.calendar!!
                calendar.time = date
                if (appBarProvider.footprintState.footprint.fullDay == true) {
                    val instance = Calendar.getInstance()
                    calendar.set(Calendar.HOUR_OF_DAY, instance.get(Calendar.HOUR_OF_DAY))
                    calendar.set(Calendar.MINUTE, instance.get(Calendar.MINUTE))
                }
                appBarProvider.updateFootprint(calendar = ValueUpdate.of(calendar))
                updateDateViews()
                initPlannedViews()
            } catch (e: ParseException) {
                "Error parsing date: " + appBarProvider.footprintState.footprint.date
            } catch (e: NullPointerException) {
                "Exception: $e"
            }
        }
    }

    /**
     * Attaches outstanding images, saves through the view model, then delivers the default result
     * (key "0", empty bundle). Reached directly from closeFootprint or from the confirm dialog's
     * positive action.
     */
    private fun finishFragmentWithCleanUp() {
        appBarProvider.attachMissingImages()
        appBarProvider.saveFootprint()
        finishWithResult()
    }

    // Leaves the screen after a short delay when the view model is not usable
    private fun scheduleDelayedSave() {
        lifecycleScope.launch {
            // Runs in the fragment's lifecycleScope, not the view's, so the wait is cancelled only
            // if the fragment itself is destroyed within the 600 ms; finishWithResult then takes
            // its error path.
            delay(600L)
            finishWithResult()
        }
    }

    /**
     * A null switch is ignored.
     */
    private fun setSwitchChecked(s: SwitchCompat?, checked: Boolean) {
        s?.isChecked = checked
    }

    /**
     * Click listeners are set before the date text is written from the calendar.
     */
    private fun setupButtonsAndDates() {
        setupClickListeners()
        updateDateViews()
    }

    /**
     * The view model merges its configuration into a helper for this fragment's app bar. The title
     * resource depends on the mode, and a detached fragment gets a null title. The menu provider
     * is added for the view's lifecycle, so initMenuProvider must have run first.
     */
    private fun setupToolbar() {
        val actionBarHelper = appBarProvider.mergeAppBarConfigurator(
            ActionBarHelper(mainActivity, binding.toolbarLayout.appBar)
        )
        val title = context?.resources?.getString(
            if (appBarProvider.mode.isEditModeEnabled) 2132017215 else 2132017216
        )
        actionBarHelper.setup(
            title = title,
            showLogo = false,
            onBackClick = ::onBackPressed
        )
        actionBarHelper.addMenuProvider(_menuProvider, viewLifecycleOwner)
    }

    private fun setupAddPhotoButton() {
        binding.root.findViewById<ViewGroup>(R.id.buttonAddPhotoVideo).setOnClickListener {
            mediaPicker.show()
        }
    }

    /**
     * Planned footprints only start location updates when no location is known yet. For other
     * footprints the branch acts only when LocationUtil reports GPS disabled and fine location is
     * granted: it cancels the map style job, starts updates, and shows the location prompt unless
     * the reminded preference is already true. In every other case nothing happens here.
     */
    private fun checkLocationPermissions() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        if (appBarProvider.footprintState.footprint.planned == true) {
            if (appBarProvider.footprintState.location == null) {
                _locationController.startLocationUpdates()
            }
        } else if (LocationUtil.isGpsDisabled(requireContext())) {
            if (_permissionsController.hasFineLocationPermission()) {
                _mapviewController.cancelStyleJob()
                _locationController.startLocationUpdates()
                if (!preferences.getBoolean("com.zenvalio.app.SHARED_PREF_LOCATION_REMINDED", false)) {
                    dialogController.showLocationPrompt()
                }
            }
        }
    }

    /**
     * A one-shot listener: it removes itself on the first global layout, so the map is centred
     * once, after the map layout has been measured. The live location is used first, then the
     * cached one; with neither, the map is left alone.
     */
    private fun setupMapLayoutListener() {
        binding.mapLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                binding.mapLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                var location = appBarProvider.footprintState.location
                if (location == null) {
                    location = appBarProvider.footprintState.cachedLocation
                }
                if (location != null) {
                    _mapviewController.updateLocation(location)
                }
            }
        })
    }

    /**
     * The spinner acts as a menu whose rows carry a night count in their view tag. After a handled
     * pick the selection goes back to row 0.
     */
    private fun setupOvernightSpinner() {
        val spinner = binding.root.findViewById<Spinner>(R.id.spinnerGallery)
        spinner.adapter = OptionSpinnerAdapter(requireContext())
        spinner.setSelection(0, false)
        // Writes the stored count through the same path as a pick, so the field shows it from the
        // start; a stored 0 or null clears the count.
        updateNights(appBarProvider.footprintState.footprint.ixsatia)

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The tag carries the overnight count of the chosen row. -99 is ignored, and -1
                // opens the custom dialog through updateNights.
                if (view?.tag != null) {
                    // The tag is cast directly, so a row whose tag is set but not an Int throws
                    // ClassCastException here.
                    val nights = view.tag as Int
                    if (nights == -99) return
                    requireActivity().currentFocus?.clearFocus()
                    updateNights(nights)
                    spinner.setSelection(0, false)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * The planned layout is expanded or collapsed to match isPlannedState. The toggle's initial
     * state is set before its listener is attached, so initialisation writes nothing back. The
     * privacy switch writes only while it is enabled, which matches how prepareFootprint reads it.
     */
    private fun setupSwitches() {
        if (isPlannedState()) {
            adjustLayoutHeight()
        } else {
            LayoutUtils.collapseOnLayout(binding.sideContainer, binding.buttonLayout)
        }
        val toggle = binding.toggleSwitch
        toggle.isChecked = appBarProvider.footprintState.footprint.planned == true
        toggle.setOnCheckedChangeListener { _, isChecked ->
            appBarProvider.applyFootprintFields(planned = isChecked)
        }
        binding.enabledSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (binding.enabledSwitch.isEnabled) {
                appBarProvider.applyFootprintFields(isPrivate = isChecked)
            }
        }
    }

    /**
     * Swaps the add-note button for the private-note layout, focuses the note field and asks the
     * input method to show the keyboard for it.
     */
    private fun setupAddNoteButton() {
        binding.root.findViewById<Button>(R.id.buttonAddNote).setOnClickListener {
            binding.addNoteLayout.visibility = View.GONE
            binding.privateNoteLayout.visibility = View.VISIBLE
            binding.footprintTextPrivate.requestFocus()
            val manager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.showSoftInput(binding.footprintTextPrivate, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Both watchers keep the latest text in the view model's state, and prepareFootprint prefers
     * that over the field. The public watcher skips a null Editable, while the private one passes
     * null through.
     */
    private fun setupTextWatchers() {
        binding.footprintText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    appBarProvider.updateFootprint(currentFootprintText = ValueUpdate.ofNullable(s.toString()))
                }
            }
        })
        binding.footprintTextPrivate.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                appBarProvider.updateFootprint(currentFootprintPrivateText = ValueUpdate.ofNullable(s?.toString()))
            }
        })
    }

    /**
     * Runs once per view creation from onCreateView, after the controllers and the menu provider
     * exist. setupToolbar depends on the menu provider, and setupButtonsAndDates writes the date
     * text last, after the views are wired.
     */
    private fun setupViews() {
        setupAddNoteButton()
        setupTextWatchers()
        setupAddPhotoButton()
        setupSwitches()
        tripController.setupViews()
        setupOvernightSpinner()
        setupToolbar()
        checkLocationPermissions()
        setupMapLayoutListener()
        attachmentController.setupPhotoGrid()
        setupButtonsAndDates()
    }

    /**
     * Expands the side container with LayoutUtils; updatePlannedViews calls it 300 ms after a date
     * or time change.
     */
    private fun hideProgressLayout() {
        LayoutUtils.expand(binding.sideContainer)
    }

    private fun loadFootprintData() {
        // Footprints opened from another app are populated and dated now, as new ones are.
        // Location parsing and the edit-mode steps are skipped.
        if (appBarProvider.mode.isOpenedFromExternalApp) {
            populateFields()
            appBarProvider.updateDateFields()
            return
        }
        // New footprints are populated, folded into the state and dated now, so the coordinate
        // normalisation runs before parsing. Edit mode fixes the location and populates only after
        // the location has been parsed.
        if (!appBarProvider.mode.isEditModeEnabled) {
            populateFields()
            prepareFootprint()
            appBarProvider.updateDateFields()
        } else {
            appBarProvider.updateFootprint(isManualLocation = true)
        }
        // Both coordinates must parse as doubles for a "manual" Location to be stored. For example
        // "48.85" and "2.35" give a location, while "48,85" or "abc" throws NumberFormatException
        // and clears the location. New footprints have already had commas replaced by
        // prepareFootprint above.
        if (appBarProvider.footprintState.footprint.lat != null &&
            appBarProvider.footprintState.footprint.lng != null
        ) {
            val location = Location("manual")
            try {
                val lat: String = appBarProvider.footprintState.footprint.lat
                location.latitude = lat.toDouble()
                val lng: String = appBarProvider.footprintState.footprint.lng
                location.longitude = lng.toDouble()
                appBarProvider.updateFootprint(location = ValueUpdate.of(location))
            } catch (e: NumberFormatException) {
                appBarProvider.updateFootprint(location = ValueUpdate.ofNullable(null))
            }
        }
        if (appBarProvider.mode.isEditModeEnabled) {
            populateFields()
        }
    }

    /**
     * Acts only when the footprint the screen was opened with is planned, and reads userInfo
     * without a null check, after onCreate's view model probe. A user with no trips gets the
     * request flag false and the reminded flag true, and requestLocationPermission runs 500 ms
     * later on the main looper. Otherwise the two flags are reset the other way round.
     */
    private fun checkLocationReminder() {
        if (appBarProvider.mode.originFootprint.planned == true) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
            val userInfo: UserInfo = appBarProvider.userInfo!!
            if (userInfo.mapList.isEmpty()) {
                preferences.edit().putBoolean("com.zenvalio.app.SHARED_PREF_REQUEST_LOCATION_PERMISSION", false).apply()
                preferences.edit().putBoolean("com.zenvalio.app.SHARED_PREF_LOCATION_REMINDED", true).apply()
                Handler(Looper.getMainLooper()).postDelayed({
                    requestLocationPermission()
                }, 500L)
            } else {
                preferences.edit().putBoolean("com.zenvalio.app.SHARED_PREF_REQUEST_LOCATION_PERMISSION", true).apply()
                preferences.edit().putBoolean("com.zenvalio.app.SHARED_PREF_LOCATION_REMINDED", false).apply()
            }
        }
    }

    /**
     * Full-day footprints hide the time view; all others show the calendar's formatted time under
     * the date.
     */
    private fun updateDateViews() {
        binding.dateView.text = CalendarFormatter(appBarProvider.footprintState.calendar).formatDate()
        if (appBarProvider.footprintState.footprint.fullDay == true) {
            binding.timeView.visibility = View.GONE
        } else {
            binding.timeView.text = CalendarFormatter(appBarProvider.footprintState.calendar).formatTime()
            binding.timeView.visibility = View.VISIBLE
        }
    }

    /**
     * Dismisses the current navigator dialog before opening the intro, then sets the two
     * preference flags to request true and reminded false.
     */
    private fun requestLocationPermission() {
        navigator.dismiss()
        // The user has no trip yet: the no-trip intro leads on to the trip editor.
        navigator.openNoTripsIntro()
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        preferences.edit().putBoolean("com.zenvalio.app.SHARED_PREF_REQUEST_LOCATION_PERMISSION", true).apply()
        preferences.edit().putBoolean("com.zenvalio.app.SHARED_PREF_LOCATION_REMINDED", false).apply()
    }

    /**
     * Runs in onCreate before the view exists, so loadFootprintData later starts from these
     * defaults. planned is true only when the original footprint was planned and is passed as null
     * otherwise; the calendar is reset to now and the location is marked as not manual.
     */
    private fun setDefaultFootprintValues() {
        appBarProvider.applyFootprintFields(
            planned = if (appBarProvider.mode.originFootprint.planned == true) true else null
        )
        appBarProvider.updateFootprint(
            isManualLocation = false,
            calendar = ValueUpdate.of(Calendar.getInstance())
        )
    }

    // Returns true when the view model cannot be used
    private fun checkViewModelError(shouldTrackError: Boolean = false): Boolean {
        try {
            appBarProvider.userInfo
            return false
        } catch (e: Exception) {
            if (shouldTrackError) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            return true
        }
    }

    /**
     * Same fallback as setupMapLayoutListener, live location first and then cached; with neither,
     * the map keeps its position.
     */
    private fun updateMapLocation() {
        val location = appBarProvider.footprintState.location ?: appBarProvider.footprintState.cachedLocation
        if (location != null) {
            _mapviewController.updateLocation(location)
        }
    }

    /**
     * -1 opens the custom nights dialog, which passes the user's choice back into this method. 0
     * and null both clear the count, and any other value is stored, so updateNights(2) stores 2.
     * The field then shows the footprint's ixsatia value, or a string resource when that is null.
     */
    private fun updateNights(nights: Int?) {
        // -1 asks the user for a custom number of nights
        if (nights != null && nights == -1) {
            NightsDialogHelper(
                appBarProvider,
                requireActivity(),
                parentFragmentManager,
                ::updateNights
            ).showNightsDialog()
        } else {
            if (nights != null && nights != 0) {
                appBarProvider.applyFootprintFields(nights = ValueUpdate.of(nights))
            } else {
                appBarProvider.applyFootprintFields(nights = ValueUpdate.ofNullable(null))
            }
            binding.nightsField.text =
                if (appBarProvider.footprintState.footprint.ixsatia == null)
                    getString(2132018112)
                else
                    appBarProvider.footprintState.footprint.ixsatia.toString()
        }
    }

    /**
     * Runs on the UI thread and uses requireView's window token, so it needs the fragment's view
     * to still exist when the posted block runs.
     */
    private fun hideKeyboard() {
        requireActivity().runOnUiThread {
            requireActivity().currentFocus?.clearFocus()
            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(requireView().windowToken, 0)
        }
    }

    /**
     * Order matters: a future date takes precedence, and forces the switch on and locks it, even
     * when the original footprint was planned. For example, an originally planned footprint dated
     * yesterday takes the second branch and leaves the switch usable, while a date tomorrow takes
     * the first.
     */
    private fun applyPlannedState(
        onEnablePlannedState: () -> Unit,
        onEnableWithSwitchPlannedState: () -> Unit,
        onDisablePlannedState: () -> Unit
    ) {
        if (appBarProvider.isDateInFuture()) {
            onEnableWithSwitchPlannedState()
        } else if (appBarProvider.mode.originFootprint.planned == true &&
            isEnded(appBarProvider.mode.originFootprint)
        ) {
            onEnablePlannedState()
        } else {
            onDisablePlannedState()
        }
    }

    /**
     * Callback for the date and time pickers: it refreshes the date text, then the planned layout.
     */
    private fun updateTimeDateViews() {
        updateDateViews()
        updatePlannedViews()
    }

    /**
     * Only the focused one of the three text fields has its keyboard hidden; when none of them is
     * focused it returns without doing anything.
     */
    private fun hideKeyboardForFocus() {
        try {
            val editText: EditText = when {
                binding.footprintName.isFocused -> binding.footprintName
                binding.footprintText.isFocused -> binding.footprintText
                binding.footprintTextPrivate.isFocused -> binding.footprintTextPrivate
                else -> return
            }
            editText.hideKeyboardFromView()
        } catch (e: Exception) {
            // Ignore failures when the views are not available
        }
    }

    /**
     * Same three cases as initPlannedViews, but expansion goes through hideProgressLayout after
     * 300 ms instead of setting the height directly.
     */
    private fun updatePlannedViews() {
        applyPlannedState(
            {
                Handler(Looper.getMainLooper()).postDelayed({ hideProgressLayout() }, 300L)
                binding.toggleSwitch.isEnabled = true
            },
            {
                Handler(Looper.getMainLooper()).postDelayed({ hideProgressLayout() }, 300L)
                setSwitchChecked(binding.toggleSwitch, true)
                binding.toggleSwitch.isEnabled = false
            },
            {
                collapsePlannedLayout()
                setSwitchChecked(binding.toggleSwitch, false)
            }
        )
    }

    /**
     * Collapses the side container together with a view looked up by a raw resource id.
     */
    private fun collapsePlannedLayout() {
        LayoutUtils.collapseOnLayout(binding.sideContainer, binding.root.findViewById<ViewGroup>(2131362947))
    }

    /**
     * dialogController is created before the location controller, whose prompt callback calls it.
     * A map controller left over from an earlier view is stopped and releases its map view before
     * being replaced. The location client is initialised before the controller is stored.
     */
    private fun initControllers() {
        attachmentController = PhotoGridSetup(this, binding)
        _tripController = TripOptionsBinder(this, binding)
        dialogController = EditFootprintActions(this, binding)
        _permissionsController = PermissionController(this, binding)
        if (this::_mapviewController.isInitialized) {
            _mapviewController.cancelStyleJob()
            _mapviewController.releaseMapView()
        }
        _mapviewController = FootprintMapController(this, binding)
        _loaderController = EditFootprintProgress(binding, this)
        val controller = EditFootprintLocation(appBarProvider, this, binding) {
            dialogController.showLocationPrompt()
        }
        controller.initLocationClient()
        _locationController = controller
    }

    /**
     * The back button shows an information alert built from three strings; the info button opens
     * the options menu, the title view opens the location prompt, the map saves the location, and
     * the date view opens the date picker.
     */
    private fun setupClickListeners() {
        binding.backButton.setOnClickListener {
            createInfoDialog().showAlert(
                getString(2132018109),
                getString(2132018110) + "\n\n" + getString(2132017798)
            )
        }
        binding.infoButton.setOnClickListener { dialogController.showOptionsMenu() }
        binding.submitButton.setOnClickListener { submitFootprintChanges() }
        binding.titleView.setOnClickListener { dialogController.showLocationPrompt() }
        binding.mapLayout.setOnClickListener { locationController.saveFootprintLocation() }
        binding.dateView.setOnClickListener { DatePickerLauncher(appBarProvider, this).show() }
        // The word below each icon of the date row is part of its tap.
        for (icon in listOf(binding.titleView, binding.backButton)) {
            icon.takeWrapperTaps()
        }
        binding.root.findViewById<View>(R.id.buttonAdvancedSettings).setOnClickListener { openAdvancedSettings() }
    }

    /**
     * Focus is cleared first. Null flags count as false, and the placemark counts as set only when
     * it equals "marker".
     */
    private fun openAdvancedSettings() {
        requireActivity().currentFocus?.clearFocus()
        val footprint = appBarProvider.footprintState.footprint
        val args = FootprintAdvancedSettingsNav.FootprintAdvancedSettingsSharedArgs(
            footprint.hideOnMap == true,
            TextUtils.equals(footprint.placemark, "marker"),
            footprint.pushOff == true,
            footprint.hasServerId(),
            footprint.altitude,
            footprint.weatherTemp,
            footprint.weatherIcon
        )
        navigator.openFootprintAdvancedSettings(args, getSelectedMedia())
    }

    /**
     * Passes prepareFootprint so menu actions can copy the form into the state before acting;
     * setupToolbar needs the result, so this must run first.
     */
    private fun initMenuProvider() {
        _menuProvider = FootprintMenuProvider(appBarProvider, this, binding, ::prepareFootprint)
    }

    /** A footprint has ended once its date lies in the past. */
    private fun isEnded(footprint: Footprint): Boolean = footprint.date?.before(Date()) == true

    /**
     * True when the current footprint is planned, or when the original footprint was planned and
     * its date has passed. Example: current planned = false, original planned and dated last week
     * gives true.
     */
    fun isPlannedState(): Boolean {
        return appBarProvider.footprintState.footprint.planned == true ||
            (appBarProvider.mode.originFootprint.planned == true && isEnded(appBarProvider.mode.originFootprint))
    }

    /**
     * Returns a new helper on each call.
     */
    fun createInfoDialog(): ErrorDialogHelper {
        return ErrorDialogHelper(this)
    }

    /**
     * An index at or past the end of the list, or an imageCount of 0, returns without change.
     * Otherwise the processed file is deleted and the first element equal to that image is
     * removed. A copied list is written back and serialised, so three images with index 1 leave
     * two. Save is re-enabled only when no flagged images remain.
     */
    fun removePhoto(index: Int) {
        val images = appBarProvider.footprintState.footprint.images ?: return
        val list = images.toMutableList()
        if (list.size <= index) return

        val data: ImageMetaData = list[index]
        if (appBarProvider.footprintState.footprint.imageCount == 0) return

        AttachmentProcessingService.deleteProcessedFile(data)
        list.remove(data)
        appBarProvider.applyFootprintFields(images = ValueUpdate.ofNullable(ArrayList(list)))
        appBarProvider.footprintState.footprint.serializeImages()

        if (!appBarProvider.hasFlaggedImages()) {
            _menuProvider.setSaveEnabled(true)
        }
    }

    /**
     * Normal path: only the first call while attached pops the screen and sends the result; later
     * calls do nothing. When the view model probe fails, the screen is popped and the result is
     * sent under key "0" whatever resultKey was, and isSubmitting stays false. In both paths the
     * pop comes before the result.
     */
    fun finishWithResult(resultKey: String = "0", result: Bundle = bundleOf()) {
        if (checkViewModelError()) {
            navigator.popBackStack()
            setFragmentResult("0", result)
            return
        }
        if (isAdded && !isSubmitting) {
            isSubmitting = true
            navigator.popBackStack()
            setFragmentResult(resultKey, result)
        }
    }

    /**
     * The form is synced first so hasUnsavedChanges sees the latest input. With confirm set and
     * unsaved changes, the dialog's positive action runs the cleanup, and its empty negative
     * action leaves the user on the screen.
     */
    fun closeFootprint(confirm: Boolean) {
        if (!isAdded) return

        prepareFootprint()

        if (confirm && appBarProvider.hasUnsavedChanges()) {
            FinishConfirmDialog(requireContext(), ::finishFragmentWithCleanUp) {}.show()
            return
        }
        finishFragmentWithCleanUp()
    }

    /**
     * Location updates stop first so a later fix cannot overwrite the chosen point. The location
     * is marked as manual both in the state and on the footprint, and the map is moved to it.
     */
    fun applyLocation(location: Location) {
        _locationController.stopLocationUpdates()
        appBarProvider.updateFootprint(location = ValueUpdate.of(location), isManualLocation = true)
        appBarProvider.applyFootprintFields(manualLocationFlag = true)
        _mapviewController.updateLocation(location)
    }

    /**
     * Fresh result listeners from a new router; they are handed to the navigator when the options
     * or advanced settings screen opens.
     */
    fun getSelectedMedia(): List<ResultListener> {
        return activityResultHandler.createListeners()
    }

    /**
     * Ignored for footprints opened from another app and when the fragment is detached or not
     * visible. With unsaved changes the user confirms first; cancelling restores the stored trip
     * in the selector.
     */
    fun navigateToTrip() {
        if (!appBarProvider.mode.isOpenedFromExternalApp && !isDetached && isVisible) {
            hideKeyboard()
            prepareFootprint()
            if (appBarProvider.hasUnsavedChanges()) {
                FinishConfirmDialog(requireContext(), ::navigateToTripAndCloseNewEditFootprint) {
                    restoreSelectedTrip()
                }.show()
                return
            }
            navigateToTripAndCloseNewEditFootprint()
        }
    }

    /**
     * Any event hides the loading indicator. For request type 80 the footprint is replaced by the
     * parcelable in the bundle, and a missing one throws. The message is shown unless the bundle
     * marks the upload as stopped.
     */
    override fun onEvent(requestType: Int, metaData: Bundle, message: String) {
        loaderController.hideLoading()
        if (requestType == 80) {
            appBarProvider.updateFootprint(
                footprint = ValueUpdate.of(
                    metaData.getParcelable<Footprint>("com.zenvalio.datamodel.EXTRA_FOOTPRINT")!!
                )
            )
            if (!metaData.getBoolean("com.zenvalio.app.UPLOAD_STOPPED", false)) {
                createInfoDialog().show(message)
            }
        }
    }

    fun isStorageActive(): Boolean {
        return storage.isNetworkAvailable()
    }

    /**
     * For request type 50 the trip loader is started with the state's loader id; LoaderManager
     * reuses an existing loader with that id instead of creating a new one.
     */
    override fun onNotification(requestType: Int, metaData: Bundle) {
        if (requestType == 50) {
            loaderManager.initLoader(appBarProvider.footprintState.tripLoaderId, null, loaderCallbacks)
        }
    }

    /**
     * Results are forwarded to a router built on the current binding.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, returnedIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, returnedIntent)
        activityResultHandler.onActivityResult(requestCode, resultCode, returnedIntent)
    }

    /**
     * When the view model cannot be used, defaults, analytics and the reminder are all skipped;
     * onCreateView and the later callbacks probe it again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (checkViewModelError(true)) {
            return
        }
        setDefaultFootprintValues()
        logScreenView()
        checkLocationReminder()
    }

    /**
     * Inflates with the fragment's own layoutInflater rather than the passed one. Setup order:
     * state observer, controllers, menu provider, footprint data, auto-save flag, views, upload
     * receiver, timer. On view model failure the bare layout is still returned, and onResume then
     * schedules the exit.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = NewEditFootprintBinding.inflate(layoutInflater)

        if (!checkViewModelError()) {
            startStateObserver()
            initControllers()
            initMenuProvider()
            loadFootprintData()
            appBarProvider.updateFootprint(isAutoSaveLoading = false)
            setupViews()
            // A view created again gets a receiver of its own binding, and the previous one stops.
            if (this::photoController.isInitialized) photoController.unregister()
            photoController = FootprintUploadReceiver(binding, this)
            photoController.register()
            timerController.startObserving()
        }

        return binding.root
    }

    /**
     * Runs after super. The upload receiver and map controller are released only if they were ever
     * created, and storage resources are released in either case.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (checkViewModelError()) {
            return
        }

        // photoController is created only in onCreateView's setup, which can be skipped.
        if (this::photoController.isInitialized) {
            photoController.unregister()
        }

        storage.releaseResources()

        if (this::_mapviewController.isInitialized) {
            _mapviewController.cancelStyleJob()
            _mapviewController.releaseMapView()
        }
    }

    /**
     * Pending storage work is cancelled, the state is flagged as backgrounded, location updates
     * stop and the map camera is saved; the local draft is written last, after the form has been
     * synced.
     */
    override fun onPause() {
        super.onPause()
        if (checkViewModelError()) {
            return
        }
        storage.cancelAll()
        appBarProvider.updateFootprint(isActivityInBackground = true)
        _locationController.stopLocationUpdates()
        _mapviewController.saveCameraState()
        saveUnsavedFootprint()
    }

    /**
     * When the view model is unusable the screen leaves after a delay. Otherwise the back callback
     * and fragment result listeners are registered again, the location is refreshed, the map is
     * recentred and the menu provider is added again, undoing what onStop removed.
     */
    override fun onResume() {
        super.onResume()
        if (checkViewModelError()) {
            scheduleDelayedSave()
            return
        }
        registerBackCallback()
        storage.clearCache()
        appBarProvider.updateFootprint(hasInstanceStateBeenSaved = false, isActivityInBackground = false)
        _locationController.refreshLocation()
        updateMapLocation()
        tripController.handleFootprintActionClick()
        appBarProvider.appBarConfigurator?.addMenuProvider(menuProvider, viewLifecycleOwner)
        unregisterFragmentResults()
        observeFragmentResults()
    }

    /**
     * prepareFootprint returns early when the view was never created, so only the flag changes in
     * that case.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // savedInstance is set before the state is prepared.
        appBarProvider.updateFootprint(hasInstanceStateBeenSaved = true)
        prepareFootprint()
    }

    /**
     * The location is marked as manual and updates stop, and the menu provider and result
     * listeners are removed; onResume adds both back.
     */
    override fun onStop() {
        super.onStop()
        if (checkViewModelError()) {
            return
        }

        appBarProvider.updateFootprint(isManualLocation = true)
        _locationController.stopLocationUpdates()
        appBarProvider.appBarConfigurator?.removeMenuProvider(_menuProvider)
        unregisterFragmentResults()
        hideKeyboardForFocus()
    }
}
