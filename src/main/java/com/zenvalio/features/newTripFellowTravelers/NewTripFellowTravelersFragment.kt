/*
 * Runs the fellow-travelers step of a new-trip flow. It shows the onboarding layout with the page
 * indicator at position 2 and hands the trip to the categories screen, to an invite web view, or
 * back to the previous screen. The trip lives in the view model, which is seeded from the
 * navigation arguments, and every step reads it through getState().trip. A Map that comes back
 * from the categories screen replaces that trip through handleMapResult. System back and the
 * toolbar arrow both publish the current trip as a fragment result and then pop.
 */
package com.zenvalio.features.newTripFellowTravelers

import args.ScopeArgs
import viewmodels.FellowTravelersViewModel
import app.ui.actionbar.ActionBarHelper
import appbar.IconResource
import app.ui.binding.OnboardingBinding
import app.ui.fragments.BaseFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.navArgs
import app.navigation.ResultListener
import com.zenvalio.R
import com.zenvalio.core.datamodel.Map
import com.zenvalio.features.webView.WebViewLauncher
import com.google.android.material.appbar.AppBarLayout
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import unnamed.NewTripCategoriesViewModelFactory

class NewTripFellowTravelersFragment : BaseFragment(true) {

    /**
     * Assigned only in onCreateView; every setup helper reads it, so calling one before inflation
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: OnboardingBinding

    // =========================================================================
    // ViewModel / nav help
    // ==========================================================================

    override val appBarProvider: FellowTravelersViewModel by viewModel { parametersOf(navArgs<ScopeArgs>().value.trip) }

    /**
     * Reads the trip under the same extra key that returnResultAndPop writes, and passes it to
     * setTrip even when the bundle holds no such entry and the value is null.
     */
    private fun handleMapResult(requestCode: String, data: Bundle) {
        val trip: Map? = data.getParcelable("com.zenvalio.app.EXTRA_MAP")
        appBarProvider.setTrip(trip)
    }

    private fun returnResultAndPop() {
        // The result has to be set before popping so the destination below receives it under this
        // request key; the trip comes from the view model's current state, including any update
        // from categories.
        setFragmentResult("REQUEST_CODE_NEW_EDIT_TRIP_TRACKER", bundleOf("com.zenvalio.app.EXTRA_MAP" to appBarProvider.getState().trip))
        navigator.popBackStack()
    }

    // =========================================================================
    // Fellow travelers
    // ==========================================================================

    private fun createResultListener(): ResultListener {
        // A new listener is built on each navigation; its callback feeds the returned bundle into
        // handleMapResult.
        return ResultListener(
            "REQUEST_CODE_NEW_EDIT_TRIP_FELLOW_TRAVELERS",
            { requestCode, data ->
                handleMapResult(requestCode, data)
            }
        )
    }

    private fun loadFellowTravelers() {
        // Passes a snapshot of the current trip; any edited trip comes back asynchronously through
        // the listener, not as a return value.
        navigator.navigateToCategories(
            NewTripCategoriesViewModelFactory.NewTripCategoriesSharedArgs(appBarProvider.getState().trip),
            createResultListener()
        )
    }

    private fun selectFellowTravelersTab() {
        // Position 2 marks this step in the shared indicator; the success screen uses 4.
        binding.pageIndicator.setSelected(2)
    }

    /**
     * Both reloadFellowTravelers and refreshFellowTravelers do exactly what loadFellowTravelers
     * does.
     */
    private fun reloadFellowTravelers() {
        loadFellowTravelers()
    }

    // =========================================================================
    // Nav
    // ==========================================================================

    private fun registerBackCallback() {
        // Bound to viewLifecycleOwner, so the callback is removed when the view is destroyed;
        // while enabled it replaces the default back behaviour with returnResultAndPop.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                returnResultAndPop()
            }
        })
    }

    private fun showInviteScreen() {
        // Relabels the next button before leaving for the web view, so the new label shows when
        // the user comes back.
        binding.nextButton.setText(R.string.invite_fellow_travelers_copy)
        shareInviteLink()
    }

    fun shareInviteLink() {
        // The trip id is inserted into the path as is, so the page depends on the trip already
        // having an id.
        val url: String = "https://travel.example/account/trips/${appBarProvider.getState().trip.id}/invite"
        val additionalWebViewData = WebViewLauncher.AdditionalWebViewData.create(title = getString(R.string.invite_fellow_travelers_title))
        // Opens the invite page inside the app with the invite title rather than in an external
        // browser.
        WebViewLauncher(mainActivity, url).openInWebView(additionalWebViewData)
    }

    // =========================================================================
    // Action bar
    // ==========================================================================

    private fun setupToolbar() {
        val appBar: AppBarLayout = binding.toolbar.appBar
        // The view model may adjust the helper before the back icon and click handler are applied.
        val config: ActionBarHelper = appBarProvider.mergeAppBarConfigurator(ActionBarHelper(mainActivity, appBar))
        // The toolbar arrow takes the same path as system back.
        config.applyActionBarConfig(IconResource(R.drawable.ic_arrow_back), onNavigationClick = ::onToolbarNavigate)
    }

    private fun onToolbarNavigate() {
        returnResultAndPop()
    }

    // =========================================================================
    // On click listeners
    // ==========================================================================

    private fun setupClickListeners() {
        // Content area opens the invite flow; the next button and the title both end in
        // loadFellowTravelers.
        binding.contentLayout.setOnClickListener(::onInviteClicked)
        binding.nextButton.setOnClickListener(::onReloadClicked)
        binding.titleText.setOnClickListener(::onRefreshClicked)
    }

    private fun onInviteClicked(view: View) {
        showInviteScreen()
    }

    private fun onReloadClicked(view: View) {
        reloadFellowTravelers()
    }

    private fun onRefreshClicked(view: View) {
        refreshFellowTravelers()
    }

    private fun refreshFellowTravelers() {
        loadFellowTravelers()
    }

    // =========================================================================
    // Lifecycle
    // ==========================================================================

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without the container, and before the helpers below because each of them reads
        // binding.
        binding = OnboardingBinding.inflate(inflater)
        setupToolbar()
        selectFellowTravelersTab()
        setupClickListeners()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered once the view exists, because it needs viewLifecycleOwner.
        registerBackCallback()
    }

    companion object
}
