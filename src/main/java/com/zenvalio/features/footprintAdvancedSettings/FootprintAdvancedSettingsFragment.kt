/*
 * Edits a set of advanced settings (weather icon, temperature, altitude and three on/off flags)
 * and hands them back to the previous screen. onCreateView inflates the binding and then wires
 * each row, reading starting values from the view model's uiState. Switch toggles and confirmed
 * altitude input are written through updateSettings straight away. The two spinner choices stay
 * only in the widgets until finishWithResult reads them. Toolbar navigation, back press and the
 * activity's pending action all end in finishWithResult, which bundles those values as a fragment
 * result and navigates back.
 */
package com.zenvalio.features.footprintAdvancedSettings

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.navArgs
import app.ui.actionbar.ActionBarHelper
import app.ui.fragments.BaseFragment
import com.zenvalio.R
import com.zenvalio.features.webView.WebViewLauncher
import app.ui.binding.SettingsBinding
import app.dialog.InputDialogFragment
import app.footprint.FootprintAdvancedSettingsViewModel
import navargs.FootprintAdvancedSettingsFragmentArgs
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class FootprintAdvancedSettingsFragment : BaseFragment(true) {

    private lateinit var binding: SettingsBinding

    /**
     * Parallel to the icon spinner's items, index for index. Position 0 is the empty string, which
     * the spinner shows as the automatic entry.
     */
    private var weatherIconValues = arrayOf(
        "", "clear-day", "clear-night", "rain", "snow", "sleet", "wind", "fog", "cloudy", "partly-cloudy-day", "thunderstorms"
    )
    /**
     * Holds the temperature spinner's stored values, not altitudes. It is filled by
     * setupTemperatureSpinner, so it must run before any lookup or finishWithResult reads it.
     */
    private var altitudeValues: Array<String?> = arrayOfNulls(82)

    private val args: FootprintAdvancedSettingsFragmentArgs by navArgs()

    /**
     * Built with the navigation argument as its parameter. It also serves as the app bar provider
     * that setupToolbar merges its configurator from.
     */
    override val appBarProvider: FootprintAdvancedSettingsViewModel by viewModel {
        parametersOf(args.viewModel)
    }

    private val settingsViewModel: FootprintAdvancedSettingsViewModel
        get() = appBarProvider

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SettingsBinding.inflate(inflater, container, false)

        // Order matters: setupWeatherIconSpinner and setupTemperatureSpinner fill the arrays that
        // finishWithResult later indexes by spinner position.
        setupToolbar()

        setupAltitudeRow()
        setupWeatherIconSpinner()
        setupTemperatureSpinner()
        setupSwitches()
        registerBackCallback()

        return binding.root
    }

    private fun setupToolbar() {
        val actionBarHelper = ActionBarHelper(mainActivity, binding.includedRow.appBar)
        val configurator = settingsViewModel.mergeAppBarConfigurator(actionBarHelper)
        configurator.applyConfigDefaults(
            title = getString(R.string.profile_advanced_settings),
            onNavigationClick = { finishWithResult() }
        )
        // Registers the same exit path with the activity. onDestroy removes it so the activity
        // does not keep calling into a dead fragment.
        configurator.activity.addPendingAction(::finishWithResult)
    }

    private fun setupAltitudeRow() {
        val altitude = settingsViewModel.uiState.value.altitude
        // -9999 marks an unset altitude. In that case the title keeps its layout text and no
        // number is shown.
        if (altitude != -9999) {
            binding.titleText.text = "${settingsViewModel.uiState.value.altitude} m"
        }

        binding.labelText.setOnClickListener {
            WebViewLauncher(
                mainActivity,
                "https://support.travelmap.example/hc/articles/360014001373"
            ).openInWebView()
        }

        // Tapping the row opens the numeric input dialog, which is the only place the altitude
        // changes.
        binding.switchContainer.setOnClickListener { showAltitudeDialog() }
    }

    private fun setupWeatherIconSpinner() {
        val items = arrayOf(
            getResources().getString(R.string.info_automatic),
            "\u2600\uFE0F", "\uD83C\uDF19", "\uD83C\uDF27", "\u2744\uFE0F", "\uD83C\uDF28", "\uD83C\uDF2C", "\uD83C\uDF2B",
            "\u2601\uFE0F", "\u26C5", "\uD83C\uDF29\uFE0F"
        )
        val adapter = ArrayAdapter(requireContext(), R.layout.ui_spinner_item, items)
        adapter.setDropDownViewResource(R.layout.ui_spinner_dropdown)
        binding.spinner1.adapter = adapter

        val current = settingsViewModel.uiState.value.weatherIcon
        // An empty value skips the search and leaves the spinner at position 0, the automatic
        // entry. Otherwise the first exact match is selected. An unknown value also stays at 0.
        if (!TextUtils.isEmpty(current)) {
            for (i in weatherIconValues.indices) {
                if (TextUtils.equals(weatherIconValues[i], settingsViewModel.uiState.value.weatherIcon)) {
                    binding.spinner1.setSelection(i)
                    break
                }
            }
        }
    }

    private fun setupTemperatureSpinner() {
        val items = arrayOfNulls<String>(82)
        altitudeValues[0] = null
        items[0] = resources.getString(R.string.info_automatic)
        // Fills positions 1 to 81 with whole degrees descending from 50 °C at i = 1 to -30 °C at i
        // = 81.
        for (i in 1..81) {
            val celsius = 51 - i
            // Fahrenheit is rounded for display only. For example, i = 41 gives 10 °C and 10 × 9 /
            // 5 + 32 = 50 °F, while -30 °C gives -22 °F. Only the Celsius text is stored.
            val fahrenheit = Math.round(celsius * 9f / 5f + 32)
            altitudeValues[i] = "$celsius"
            items[i] = "$celsius °C · $fahrenheit °F"
        }
        val adapter = ArrayAdapter(requireContext(), R.layout.ui_spinner_item, items)
        adapter.setDropDownViewResource(R.layout.ui_spinner_dropdown)
        binding.spinner2.adapter = adapter

        // The stored value is matched against the Celsius strings. A value such as "10" selects
        // position 41, and a value outside 50 to -30 leaves position 0.
        val current = settingsViewModel.uiState.value.weatherTemp
        if (!TextUtils.isEmpty(current)) {
            for (i in altitudeValues.indices) {
                if (TextUtils.equals(altitudeValues[i], settingsViewModel.uiState.value.weatherTemp)) {
                    binding.spinner2.setSelection(i)
                    break
                }
            }
        }
    }

    private fun setupSwitches() {
        setSwitchChecked(binding.footprintPushOffSwitch, settingsViewModel.uiState.value.isPushOff)
        setSwitchChecked(binding.footprintHideonmapSwitch, settingsViewModel.uiState.value.isHiddenOnMap)
        setSwitchChecked(binding.footprintAsiderouteSwitch, settingsViewModel.uiState.value.isAsideRoute)

        // Listeners are attached only after the initial isChecked calls, so restoring state does
        // not echo back into updateSettings.
        binding.footprintHideonmapSwitch.setOnCheckedChangeListener { _, isChecked ->
            settingsViewModel.updateSettings(hiddenOnMap = isChecked)
        }
        binding.footprintAsiderouteSwitch.setOnCheckedChangeListener { _, isChecked ->
            settingsViewModel.updateSettings(asideRoute = isChecked)
        }
        binding.footprintPushOffSwitch.setOnCheckedChangeListener { _, isChecked ->
            settingsViewModel.updateSettings(pushOff = isChecked)
        }
    }

    private fun setSwitchChecked(s: androidx.appcompat.widget.SwitchCompat, on: Boolean) {
        s.isChecked = on
    }

    override fun onDestroy() {
        super.onDestroy()
        mainActivity.removePendingAction(::finishWithResult)
    }

    private fun registerBackCallback() {
        val dispatcher = mainActivity.onBackPressedDispatcher
        // Tied to the view lifecycle, so the callback is dropped with the view. While it exists,
        // back press never pops directly and always goes through finishWithResult.
        dispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishWithResult()
            }
        })
    }

    private fun showAltitudeDialog() {
        // A -9999 altitude pre-fills the dialog with empty text, so confirming it unchanged keeps
        // the automatic state.
        val starting = if (settingsViewModel.uiState.value.altitude == -9999) ""
            else "${settingsViewModel.uiState.value.altitude}"
        val dialog = InputDialogFragment.newInputInstance(
            R.string.option_weather_info_title,
            R.string.altitude_dialog_message,
            R.string.hint_v,
            R.string.cancel,
            0, true,
            starting,
            true, 4,
            true,
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
        )
        dialog.setListener(object : InputDialogFragment.InputDialogListener {
            override fun onCancel(dialogId: Int, value: String) {
                setScreenOrientation()
            }

            override fun onConfirm(dialogId: Int, value: String) {
                setScreenOrientation()
                // Empty input resets the altitude to the -9999 automatic marker.
                if (TextUtils.equals(value, "")) {
                    binding.titleText.setText(R.string.info_automatic)
                    settingsViewModel.updateSettings(altitude = -9999)
                } else {
                    try {
                        // A comma is accepted as the decimal mark, the fraction is truncated and
                        // the result is clamped. For example, "1234,7" gives 1234 and "9000" gives
                        // 8849.
                        val altNew = value.replace(",", ".").toDouble().toInt()
                            .coerceIn(-415, 8849)
                        settingsViewModel.updateSettings(altitude = altNew)
                        binding.titleText.text = "$altNew m"
                    } catch (e: Exception) {
                        binding.titleText.setText(R.string.info_automatic)
                        settingsViewModel.updateSettings(altitude = -9999)
                    }
                }
            }
        })
        dialog.show(childFragmentManager, "dialog")
        // The orientation is changed while the dialog is open and restored by
        // setScreenOrientation() in both onCancel and onConfirm.
        setScreenOrientation(14)
    }

    private fun finishWithResult() {
        // Guards the pending-action path, which can fire when the fragment is no longer attached.
        // In that case no result is sent and no navigation happens.
        if (!isAdded) return

        // Spinner positions map back through the parallel arrays. Position 0 yields "" for the
        // icon and null for the temperature.
        val weatherIcon = weatherIconValues[binding.spinner1.selectedItemPosition]
        val weatherTemp = altitudeValues[binding.spinner2.selectedItemPosition]

        // The altitude and the three flags come from uiState, which already holds every switch and
        // dialog change. Only the two spinners are read from the widgets here.
        setFragmentResult("1123", bundleOf(
            "com.zenvalio.app.EXTRA_WEATHER_ICON" to weatherIcon,
            "com.zenvalio.app.EXTRA_WEATHER_TEMP" to weatherTemp,
            "com.zenvalio.app.EXTRA_ASIDE_ROUTE" to settingsViewModel.uiState.value.isAsideRoute,
            "com.zenvalio.app.EXTRA_HIDE_ON_MAP" to settingsViewModel.uiState.value.isHiddenOnMap,
            "com.zenvalio.app.EXTRA_PUSH_OFF" to settingsViewModel.uiState.value.isPushOff,
            "com.zenvalio.app.EXTRA_ALTITUDE" to settingsViewModel.uiState.value.altitude
        ))

        navigator.navigateBack()
    }
}
