package com.zenvalio.features.newTripCategories

import app.ui.actionbar.ActionBarHelper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.navArgs
import args.MapGestures
import app.ui.fragments.BaseFragment
import com.zenvalio.R
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.util.FileUtils
import app.ui.binding.OnboardingPagerBinding
import appbar.IconResource
import org.json.JSONException
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import app.navigation.ResultListener
import unnamed.NewTripCategoriesViewModel
import unnamed.NewTripSuccessViewModelFactory

/**
 * Step of the new-trip flow that lets the user select up to 10 trip categories,
 * shown as toggleable buttons.
 */
class NewTripCategoriesFragment : BaseFragment(true) {
    private lateinit var binding: OnboardingPagerBinding

    private val viewModel: NewTripCategoriesViewModel by viewModel {
        parametersOf(navArgs<MapGestures>().value.getArgument())
    }

    override fun getAppBarProvider(): NewTripCategoriesViewModel = viewModel

    /** Hands the map returned by the next step to the view model. */
    private fun onMapResult(key: String, bundle: Bundle) {
        // getParcelable gives null when the extra is absent; updateState then keeps the current trip.
        val map = bundle.getParcelable<Map>("com.zenvalio.app.EXTRA_MAP")
        viewModel.updateState(map = map)
    }

    /** Marks this step in the page indicator. */
    private fun updateTabIndicator() {
        binding.pageIndicator.setSelected(3)
    }

    /**
     * Inflates a toggleable [Button] for every key in the `trip_categories` list.
     * The label comes from the `trip_category_<key>` string resource and the key is
     * stored as the button's tag.
     */
    private fun populateCategoryButtons() {
        // A null result from reading the list throws here.
        val presets = FileUtils.readJsonArray(requireContext(), "trip_categories")!!

        for (i in 0 until presets.length()) {
            // A JSONException skips only that entry, and later entries still get buttons.
            try {
                // Extract each category string
                val category = presets.getString(i)

                // Inflate from XML template
                val inflater = LayoutInflater.from(binding.tagFlow.context)
                val v = inflater.inflate(R.layout.list_item_category, binding.tagFlow, false)
                val button: Button = v as Button

                // Set selection state from ViewModel
                val isSelected = viewModel.getState().tripCategories.contains(category)
                button.isSelected = isSelected

                // Style based on selection
                button.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        if (isSelected) R.color.crust else R.color.mauve,
                    ),
                )

                // Store category for click handling
                button.setTag(R.id.category_string, category)

                // Set display text from resources (keeps the layout's text if none found)
                val resId =
                    resources.getIdentifier(
                        "trip_category_$category",
                        "string",
                        requireActivity().packageName,
                    )
                if (resId > 0) {
                    button.setText(resId)
                }

                // Toggle selection on click
                button.setOnClickListener { v: View -> onCategoryClicked(button, category, v) }
                binding.tagFlow.addView(button)
            } catch (e: JSONException) {
                // Skip this category
            }
        }
    }

    /**
     * Toggles a category, allowing at most 10 selected, and updates the button
     * colour, the save button text and the "n/10" counter.
     */
    private fun onCategoryClicked(button: Button, category: String, v: View) {
        // The new state comes from the button's own selected flag, which was set from the view
        // model when the button was created.
        val checked = !button.isSelected
        val selectedCount = viewModel.getState().tripCategories.size
        // Only adding is capped. With 10 selected, tapping an unselected button returns before any
        // state or colour change, while deselecting still works at any count.
        if (checked && selectedCount >= 10) return

        if (checked) {
            // This check keeps a category from being added twice to the selection.
            if (!viewModel.getState().tripCategories.contains(category)) {
                viewModel.addCategory(category)
            }
        } else {
            viewModel.removeCategory(category)
        }

        button.isSelected = checked
        button.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (checked) R.color.crust else R.color.mauve,
            ),
        )

        // Update button text/count indicator
        val newCount = viewModel.getState().tripCategories.size
        // The count is read after the add or remove. Deselecting the last category gives 0, which
        // shows "Skip" and "0/10".
        binding.nextButton.setText(if (newCount > 0) R.string.save else R.string.skip)
        binding.titleText.text = "$newCount/10"
    }

    /** Shows "Save" when categories are selected, "Skip" when none are. */
    private fun updateSaveButtonText() {
        binding.nextButton.setText(if (!viewModel.getState().tripCategories.isEmpty()) R.string.save else R.string.skip)
    }

    /** Stores the selection on the map, saves it if there are unsaved changes and moves on. */
    private fun saveAndFinish() {
        // Save selected categories to map under "default" category
        viewModel.getState().trip.setCategoryList(
            "default",
            ArrayList(viewModel.getState().tripCategories),
        )
        // Persisting is skipped when no network is available. The selection is still
        // written onto the in-memory map that is passed on.
        if (storage.isNetworkAvailable()) {
            storage.updateMapCategories(viewModel.getState().trip)
        }
        navigateToCategories()
    }

    /** Intercepts system back to store the categories and return the map. */
    private fun registerBackCallback() {
        val dispatcher = requireActivity().onBackPressedDispatcher
        dispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                // Like the up arrow, system back writes the selection under "default" before
                // returning the map, so leaving this way keeps it.
                override fun handleOnBackPressed() {
                    viewModel.getState().trip.setCategoryList(
                        "default",
                        ArrayList(viewModel.getState().tripCategories),
                    )
                    sendResultAndPop()
                }
            },
        )
    }

    /**
     * Configures the top action bar to show a back arrow which saves current
     * selections before navigating back.
     */
    private fun setupToolbar() {
        val appBarProvider = getAppBarProvider()
        val activity = mainActivity
        val header = binding.includedHeader.appBar
        val actionBarHelper = appBarProvider.mergeAppBarConfigurator(ActionBarHelper(activity, header))
        actionBarHelper.applyActionBarConfig(
            IconResource(R.drawable.outline_arrow_back_ios_new_24),
        ) { onNavigateUp() }
    }

    /**
     * Handles navigation up from the categories screen.
     *
     * Saves the selected categories to the map object before exiting back to the
     * previous screen.
     */
    private fun onNavigateUp() {
        viewModel.getState().trip.setCategoryList(
            "default",
            ArrayList(viewModel.getState().tripCategories),
        )
        sendResultAndPop()
    }

    private fun setupClickListeners() {
        binding.nextButton.setOnClickListener { saveAndFinish() }
        // Unlike the next button, this path never calls saveMap and only updates the in-memory
        // map.
        binding.skipText.setOnClickListener { saveCategoriesAndContinue() }
    }

    /** Stores the selection on the map and moves on without saving it. */
    private fun saveCategoriesAndContinue() {
        viewModel.getState().trip.setCategoryList(
            "default",
            ArrayList(viewModel.getState().tripCategories),
        )
        navigateToCategories()
    }

    /** Returns the map to the previous step and closes this one. */
    private fun sendResultAndPop() {
        // The map goes under the same extra key that onMapResult reads, but under the
        // fellow-travelers request key rather than the categories key.
        setFragmentResult(
            "REQUEST_CODE_NEW_EDIT_TRIP_FELLOW_TRAVELERS",
            bundleOf("com.zenvalio.app.EXTRA_MAP" to viewModel.getState().trip),
        )
        navigator.popBackStack()
    }

    private fun createCategoriesListener(): ResultListener =
        ResultListener("REQUEST_CODE_NEW_EDIT_TRIP_CATEGORIES") { key, bundle ->
            this.onMapResult(key, bundle)
        }

    private fun navigateToCategories() {
        navigator.openCategoryPicker(
            NewTripSuccessViewModelFactory.NewTripSuccessSharedArgs(viewModel.getState().trip),
            createCategoriesListener(),
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The binding has to be set first, because every following setup step reads it.
        binding = OnboardingPagerBinding.inflate(inflater)
        setupToolbar()
        updateTabIndicator()
        updateSaveButtonText()
        // The buttons take their initial selected state from viewModel.getState().tripCategories. The view
        // model must already hold the selection at this point.
        populateCategoryButtons()
        // The callback is tied to viewLifecycleOwner, so it is removed when the view is destroyed.
        registerBackCallback()
        setupClickListeners()
        return binding.root
    }

    companion object
}
