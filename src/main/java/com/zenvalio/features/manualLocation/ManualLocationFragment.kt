/*
 * Lets the user type a latitude and longitude, pre-filled from the navigation argument's initial
 * location, and returns the parsed pair to the previous screen. The view model is built from that
 * initial location and also acts as the app bar provider; its shared args supply the values shown
 * in the two fields. A submit menu item, registered between onStart and onStop, hides the keyboard
 * and calls submitLocation. submitLocation validates both fields, posts a fragment result under
 * key "101" and navigates up. onCreateView must inflate the binding before the toolbar and fields
 * are set up.
 */
package com.zenvalio.features.manualLocation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.navArgs
import appbar.AppBarConfigurator
import app.ui.actionbar.showWordBesideIcon
import com.zenvalio.R
import com.zenvalio.core.util.LocationUtil
import com.zenvalio.core.util.SnackbarHelper
import app.ui.binding.EditTextPairBinding
import app.ui.fragments.BaseFragment
import java.util.Locale
import navargs.ManualLocationArgs
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import app.manuallocation.ManualLocationNavArgsEntry
import app.manuallocation.ManualLocationNavArgsFactory

class ManualLocationFragment : BaseFragment(true) {
    /**
     * Koin builds the view model with the navigation argument's initial location as its parameter,
     * so the screen starts from those coordinates.
     */
    private val viewModel: ManualLocationNavArgsEntry by viewModel {
        parametersOf(navArgs<ManualLocationArgs>().value.initialLocation)
    }
    override val appBarProvider: ManualLocationNavArgsEntry get() = viewModel

    /** The coordinates the screen was opened with. */
    private val sharedArgs: ManualLocationNavArgsFactory.ManualLocationSharedArgs
        get() = viewModel.getViewModel() as ManualLocationNavArgsFactory.ManualLocationSharedArgs
    private lateinit var binding: EditTextPairBinding

    /**
     * Each field is filled only when its coordinate is non-null, so a missing value leaves that
     * field blank. The boolean passed to formatCoordinate is true for latitude and false for
     * longitude, matching parseCoordinate in submitLocation.
     */
    private fun showCoordinates() {
        sharedArgs.latitude?.let { latitude ->
            binding.editText1.setText(LocationUtil.formatCoordinate(latitude, true))
        }
        sharedArgs.longitude?.let { longitude ->
            binding.editText2.setText(LocationUtil.formatCoordinate(longitude, false))
        }
    }

    private fun setupToolbar() {
        appBarProvider.mergeAppBarConfigurator(
            AppBarConfigurator(mainActivity, binding.appBarInclude.appBarLayout)
        ).apply {
            applyConfigDefaults(
                title = resources.getString(R.string.location_manual_bar_header)
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {

        // binding is assigned first because setupToolbar and showCoordinates both read it and
        // would fail on an uninitialized lateinit.
        binding = EditTextPairBinding.inflate(inflater)
        setupToolbar()
        showCoordinates()

        return binding.root
    }

    fun submitLocation() {
        // Both texts are upper-cased with the default locale, so lower-case input reaches
        // parseCoordinate upper-cased.
        val latitudeText = binding.editText1.text.toString().uppercase(Locale.getDefault())
        val longitudeText = binding.editText2.text.toString().uppercase(Locale.getDefault())

        // If either field is blank, one message is shown and nothing is returned to the caller.
        if (latitudeText.isEmpty() || longitudeText.isEmpty()) {
            SnackbarHelper.showMessage(coreUtil, R.string.location_manual_missing)
            return
        }

        // Any exception from parsing shows a message specific to that field and returns. Latitude
        // is parsed first, so when both are invalid only the latitude message appears.
        val latitude = try {
            LocationUtil.parseCoordinate(latitudeText, true)
        } catch (e: Exception) {
            SnackbarHelper.showMessage(coreUtil, R.string.location_manual_invalid_lat)
            return
        }

        val longitude = try {
            LocationUtil.parseCoordinate(longitudeText, false)
        } catch (e: Exception) {
            SnackbarHelper.showMessage(coreUtil, R.string.location_manual_invalid_lon)
            return
        }

        val result = bundleOf(
            "com.zenvalio.location.LATITUDE" to latitude,
            "com.zenvalio.location.LONGITUDE" to longitude
        )
        val resultIntent = Intent().apply {
            putExtra("com.zenvalio.location.LATITUDE", latitude)
            putExtra("com.zenvalio.location.LONGITUDE", longitude)
        }

        // Hand the picked coordinates back to the caller listening on this request key
        setFragmentResult("101", result)
        // Navigation happens only after the result is set, so the listener on key "101" has the
        // coordinates when the previous screen returns.
        navigator.navigateUp()
    }

    override fun onStart() {
        super.onStart()
        // With a null appBarConfigurator no menu is added. Removing the provider in onStop pairs
        // with this call, so the menu is not registered twice when the fragment restarts.
        viewModel.appBarConfigurator?.addMenuProvider(menuCallback, viewLifecycleOwner)
    }

    override fun onStop() {
        super.onStop()
        viewModel.appBarConfigurator?.removeMenuProvider(menuCallback)
    }

    private val menuCallback: MenuProvider = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.manual_location_menu, menu)
            menu.findItem(R.id.action_submit_manual_position).showWordBesideIcon(::onMenuItemSelected)
        }

        // Returns true for every item, whether handled or not. The longitude field's focus is
        // checked before the latitude field's, and the keyboard is hidden before submitLocation
        // runs.
        override fun onMenuItemSelected(menuItem: MenuItem) = true.also {
            when (menuItem.itemId) {
                R.id.action_submit_manual_position -> {
                    val imm =
                        requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    when {
                        binding.editText2.isFocused -> imm.hideSoftInputFromWindow(binding.editText2.windowToken, 0)
                        binding.editText1.isFocused -> imm.hideSoftInputFromWindow(binding.editText1.windowToken, 0)
                    }
                    submitLocation()
                }
            }
        }
    }
}
