package app.footprint.edit

import app.footprint5.ExistingFootprintState
import app.ui.footprint.OptionAdapter
import app.ui.footprint.OptionItem
import app.ui.footprint.OptionSelectionListener
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import app.ui.binding.NewEditFootprintBinding
import com.zenvalio.R
import com.zenvalio.core.util.hideKeyboardFragment
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import app.common.Optional

/**
 * Binds the user-facing UI controls for the footprint form:
 *   • Trip type spinner
 *   • Enabled/disabled toggle
 *   • Error view click handling
 *   • Clearing focus when the spinner is touched
 *
 * Also responsible for:
 *   • Preselecting the correct trip type
 *   • Initializing the dropdown adapter
 *   • Locking the toggle depending on the selected option
 */
class TripOptionsBinder(
    private val fragment: NewEditFootprintFragment,
    private val binding: NewEditFootprintBinding,
) {
    /**
     * Touch listener for the trip type spinner.
     * Clears focus from the currently focused view.
     */
    private fun handleFootprintAction(v: View, event: MotionEvent): Boolean {
        // Focus is cleared on every touch event the spinner receives, not only on presses.
        val currentFocus = fragment.requireActivity().currentFocus
        currentFocus?.clearFocus()

        // Returning false leaves the event unconsumed, so the spinner still opens.
        return false
    }

    /** Click handler for the error view. */
    private fun onErrorViewClick(v: View) {
        fragment.requireActivity().currentFocus?.clearFocus()
    }

    /**
     * When an existing footprint was submitted (its state is existing while it loads) and its save
     * ended while the screen was away:
     *   • sync status 0 → finishes with the footprint as result
     *   • sync status 4 → hides the loading views
     */
    fun handleFootprintActionClick() {
        // Does nothing for a new footprint. Sync statuses other than 0 and 4 are ignored.
        if (fragment.appBarProvider.mode.isEditModeEnabled && fragment.appBarProvider.stateFlow.value is ExistingFootprintState) {
            val tripType = fragment.appBarProvider.footprintState.footprint.syncStatus

            if (tripType == 0) {
                val data = Bundle().apply {
                    putParcelable(
                        "com.zenvalio.datamodel.EXTRA_FOOTPRINT",
                        fragment.appBarProvider.footprintState.footprint
                    )
                }
                fragment.finishWithResult("-1", data)

            } else if (tripType == 4) {
                fragment.loaderController.hideLoading()
            }
        }
    }

    /**
     * Attempt to select a trip option by matching its name or id.
     *
     * If no matching option exists, selects the first real trip entry.
     */
    fun selectTripOption(optionId: String?) {
        val f = fragment
        // Returns silently until setupViews has stored the adapter and options are set.
        val adapter = f.tripTypeAdapter ?: return
        val options = adapter.options

        // Try matching by name or id
        var index = options.indexOfFirst {
            it is OptionItem.TripOption &&
                    (it.value.map.name == optionId || it.value.map.id == optionId)
        }

        // Fall back: select the first real trip entry
        if (index < 0) {
            // The divider row is never selected; the first trip is used when no name or id
            // matches.
            index = options.indexOfFirst { it is OptionItem.TripOption }
        }

        // With no trip, neither the spinner, the toggle nor the view model changes.
        if (index < 0) return

        binding.footprintSpinner.setSelection(index)

        // The cast holds because index only ever points at a trip.
        val item = options[index] as OptionItem.TripOption
        val option = item.value

        // The toggle is locked for a private trip and for a date in the future
        if (option.map.isPrivate || f.appBarProvider.isDateInFuture()) {
            // A locked toggle is always shown on, whatever the footprint's isPrivate holds.
            binding.enabledSwitch.isEnabled = false
            binding.enabledSwitch.isChecked = true
        } else {
            binding.enabledSwitch.isEnabled = true
            binding.enabledSwitch.isChecked =
                f.appBarProvider.footprintState.footprint.isPrivate ?: false
        }

        // Notify VM
        f.appBarProvider.updateFootprint(newSelectedTripOption = Optional.of(option))
    }

    /**
     * Initializes the trip type spinner and dropdown.
     *
     *  • Initialize loader
     *  • Configure dropdown adapter
     *  • Wire selection listener
     *  • Set error-click behavior
     */
    fun setupViews() {
        val touchListener = { v: View, event: MotionEvent ->
            handleFootprintAction(v, event)
        }

        fragment.hideKeyboardFragment()

        // Start the loader
        fragment.loaderManager.initLoader(
            fragment.appBarProvider.footprintState.tripLoaderId,
            null,
            fragment.loaderCallbacks
        )

        // Dropdown adapter
        val dropdownAdapter = OptionAdapter(fragment.requireContext()).also {
            // The adapter starts with an empty list; selectTripOption can match nothing until
            // options are filled.
            it.setOptions(emptyList())
            // Stored on the fragment so selectTripOption can reach it, which makes
            // selectTripOption depend on this running first.
            fragment.tripTypeAdapter = it
        }
        dropdownAdapter.setDropDownViewResource(R.layout.footprint_option_item)

        binding.footprintSpinner.adapter = dropdownAdapter
        binding.footprintSpinner.setOnTouchListener { v, e -> touchListener(v, e) }
        binding.footprintSpinner.onItemSelectedListener =
            OptionSelectionListener(fragment)

        binding.errorView.setOnClickListener { v -> onErrorViewClick(v) }
    }
}
