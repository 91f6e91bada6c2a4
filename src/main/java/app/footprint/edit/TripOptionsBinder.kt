package app.footprint.edit

import adapter.FootprintOptionAdapter
import app.ui.footprint.OptionSelectionListener
import adapter.TripOption.TripItem
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import app.ui.binding.NewEditFootprintBinding
import com.zenvalio.R
import com.zenvalio.core.util.hideKeyboard
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import app.common.Optional
import viewmodel.Loaded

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
        fragment.clearFocusOnTouch()
    }

    /**
     * When the footprint is loaded:
     *   • trip type 0 → finishes with the footprint as result
     *   • trip type 4 → delegates to the fragment's controller
     */
    fun handleFootprintActionClick() {
        // Does nothing until the footprint is Loaded. Trip types other than 0 and 4 are ignored.
        if (fragment.appBarProvider.state.value is Loaded) {
            val tripType = fragment.appBarProvider.footprint.details.tripType

            if (tripType == 0) {
                val data = Bundle().apply {
                    putParcelable(
                        "com.zenvalio.datamodel.EXTRA_FOOTPRINT",
                        fragment.appBarProvider.footprint.details
                    )
                }
                fragment.finishWithResult("-1", data)

            } else if (tripType == 4) {
                fragment.footprintMapController().handleAction()
            }
        }
    }

    /**
     * Attempt to select a trip option by matching its code or id.
     *
     * If no matching option exists, selects the first real trip entry.
     */
    fun selectTripOption(optionId: String) {
        val f = fragment
        // Returns silently until setupViews has stored the adapter and options are set.
        val adapter = f.tripTypeAdapter ?: return
        val options = adapter.options ?: return

        // Try matching by code or id
        var index = options.indexOfFirst {
            it is TripItem &&
                    (it.option().codeText == optionId || it.option().id == optionId)
        }

        // Fall back: select the first real trip entry
        if (index < 0) {
            // Non-TripItem rows are never selected; the first TripItem is used when no code or id
            // matches.
            index = options.indexOfFirst { it is TripItem }
        }

        // With no TripItem, neither the spinner, the toggle nor the view model changes.
        if (index < 0) return

        binding.footprintSpinner.setSelection(index)

        // The cast holds because index only ever points at a TripItem.
        val item = options[index] as TripItem
        val option = item.option()

        // The toggle is locked for some options and in some view model states
        if (option.isAlwaysEnabled() || f.footprintViewModel.isReadOnly()) {
            // A locked toggle is always shown on, whatever details.enabled holds.
            binding.enabledSwitch.isEnabled = false
            binding.enabledSwitch.isChecked = true
        } else {
            binding.enabledSwitch.isEnabled = true
            binding.enabledSwitch.isChecked =
                f.footprintViewModel.footprint.details.enabled ?: false
        }

        // Notify VM
        f.footprintViewModel.copyState(tripOption = Optional.of(item))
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

        fragment.appBarProvider.copyState(data = hideKeyboard())

        // Start the loader
        fragment.loaderManager.d(
            fragment.appBarProvider.footprint.loaderId,
            null,
            fragment.loaderCallbacks
        )

        // Dropdown adapter
        val dropdownAdapter = FootprintOptionAdapter(fragment.requireContext()).also {
            // The adapter starts with an empty list; selectTripOption can match nothing until
            // options are filled.
            it.options = emptyList()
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
