/*
 * Runs the closing success step of the new-trip flow, with the page indicator at position 4 and a
 * single done button. The trip comes from the navigation arguments and is held by the view model.
 * finishOrReturnResult picks the exit path. Done passes true, which pops to the trip screen with
 * the whole stack cleared. System back and the toolbar arrow pass false, which hands the trip back
 * as a fragment result and pops one level.
 */
package com.zenvalio.features.newTripSuccess

import navargs.SuccessArgsHolder
import app.ui.actionbar.ActionBarHelper
import app.ui.binding.OnboardingPageBinding
import app.ui.fragments.BaseFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.navArgs
import com.zenvalio.R
import com.zenvalio.features.trip.TripFragment
import com.google.android.material.appbar.AppBarLayout
import app.data.repository.DatabaseManager
import appbar.IconResource
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import unnamed.NewTripSuccessViewModel

class NewTripSuccessFragment : BaseFragment(true) {

    /**
     * Set in onCreateView; toolbar, indicator and click setup all depend on it.
     */
    private lateinit var binding: OnboardingPageBinding

    /**
     * The view model is created lazily, and only then are the arguments read and their trip passed
     * in.
     */
    override val appBarProvider: NewTripSuccessViewModel by viewModel { parametersOf(navArgs<SuccessArgsHolder>().value.trip) }

    // =========================================================================
    // Actions
    // ==========================================================================

    private fun finishOrReturnResult(closePreviousScreen: Boolean) {
        // Example: tapping done calls closeFlow, which passes true and goes home; pressing back
        // passes false and returns the trip to the screen below.
        if (closePreviousScreen) {
            popToHome()
        } else {
            // Keyed with the categories request code and the same map extra as the other steps, so
            // a listener waiting on that key receives the current trip.
            setFragmentResult("REQUEST_CODE_NEW_EDIT_TRIP_CATEGORIES", bundleOf("com.zenvalio.app.EXTRA_MAP" to appBarProvider.getState().trip))
            navigator.popBackStack()
        }
    }

    private fun closeFlow() {
        finishOrReturnResult(true)
    }

    private fun selectSuccessTab() {
        // Position 4 marks this step in the shared indicator.
        binding.pageIndicator.setSelected(4)
    }

    private fun popToHome() {
        // Combines the signed-in user from the DatabaseManager singleton with the current trip and
        // asks the trip screen to pop the entire stack.
        navigator.popToTripScreen(DatabaseManager.getInstance().getCurrentUser(), appBarProvider.getState().trip, TripFragment.PendingAction.POP_ENTIRE_STACK)
    }

    // =========================================================================
    // On click actions
    // ==========================================================================

    private fun onDoneClicked() {
        closeFlow()
    }

    // =========================================================================
    // Nav
    // ==========================================================================

    fun registerBackCallback() {
        // Tied to the view lifecycle; while it is enabled, back always takes the return-result
        // path rather than going home.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishOrReturnResult(false)
            }
        })
    }

    // =========================================================================
    // Action bar
    // ==========================================================================

    private fun setupToolbar() {
        val appBar: AppBarLayout = binding.headerBinding.appBar
        val config: ActionBarHelper = appBarProvider.mergeAppBarConfigurator(ActionBarHelper(mainActivity, appBar))
        // The arrow mirrors system back, not the done button.
        config.applyActionBarConfig(IconResource(R.drawable.ic_arrow_back), onNavigationClick = { finishOrReturnResult(false) })
    }

    // =========================================================================
    // Click listeners
    // ==========================================================================

    private fun setupClickListeners() {
        // Only the action button is wired; it is the single way to reach the go-home exit.
        binding.actionButton.setOnClickListener(::onDoneButtonClicked)
    }

    private fun onDoneButtonClicked(view: View) {
        onDoneClicked()
    }

    // =========================================================================
    // Lifecycle
    // ==========================================================================

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Must run before the setup calls, which read binding.
        binding = OnboardingPageBinding.inflate(inflater)
        setupToolbar()
        selectSuccessTab()
        setupClickListeners()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Waits for onViewCreated because viewLifecycleOwner only exists once the view has been
        // created.
        registerBackCallback()
    }
}
