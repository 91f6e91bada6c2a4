/*
 * A settings page for choosing map style 0 or 1 and for turning map pitch off, with both stored in
 * the default SharedPreferences. onCreateView inflates the binding and builds the toolbar. It then
 * loads the stored style, shows its marker and syncs the switch, and only after that attaches the
 * listeners. Clicking a frame clears the MapIcons cache, stores the style and moves the marker.
 * The static isPitchDisabled lets other code read the pitch flag without an instance.
 */
package com.zenvalio.features.settings

import app.ui.actionbar.ActionBarHelper
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.viewModels
import androidx.preference.PreferenceManager
import com.zenvalio.R
import app.ui.binding.SwitchRowBinding
import app.ui.fragments.BaseFragment
import app.liststate.ListStateViewModel
import app.map.MapIcons
import toolbar.Polyline

class SettingsMapStyleFragment : BaseFragment(true) {

    override val appBarProvider: ListStateViewModel by viewModels()

    private lateinit var binding: SwitchRowBinding
    /**
     * Holds the in-memory copy of the stored style. It is 0 until loadSavedMapStyle runs.
     */
    private var mapStyle: Int = 0
    /**
     * Keeps the marker that is currently shown, so the next update can hide it before another
     * marker appears.
     */
    private var selectedIndicator: ImageView? = null

    companion object {
        private const val SHARED_PREF_MAP_STYLE = "com.zenvalio.app.SHARED_PREF_MAP_STYLE"
        private const val SHARED_PREF_MAP_PITCH_DISABLED = "com.zenvalio.app.SHARED_PREF_MAP_PITCH_DISABLED"

        /**
         * Returns false when the key was never written, so pitch counts as enabled by default.
         */
        fun isPitchDisabled(context: Context): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getBoolean(SHARED_PREF_MAP_PITCH_DISABLED, false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout
        binding = SwitchRowBinding.inflate(inflater)
        setupToolbar()
        // Load saved style and update UI
        loadSavedMapStyle()
        updateSelectedIndicator()
        // This runs before setupListeners, so setting the switch from storage has no listener yet
        // and writes nothing back.
        refreshPitchSwitch()

        // Click listeners to choose style and save immediately
        setupListeners()

        return binding.root
    }

    private fun loadSavedMapStyle() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // Default to style 0 if not set
        mapStyle = prefs.getInt(SHARED_PREF_MAP_STYLE, 0)
    }

    private fun setupToolbar() {
        val self: ListStateViewModel = appBarProvider
        self.mergeAppBarConfigurator(
            ActionBarHelper(
                mainActivity,
                binding.headerBinding.appBarLayout,
            )
        ).applyConfigDefaults(
            Polyline(navigationIconResId = R.drawable.ic_back_24),
            title = getString(R.string.settings_map_style),
        ) {
            navigator.navigateBack()
        }
    }

    private fun setupListeners() {
        // The leading frame stores style 1 and the trailing frame stores style 0, the same mapping
        // updateSelectedIndicator uses to place the marker.
        binding.leadingFrame.setOnClickListener {
            selectStyleOne()
        }

        binding.trailingFrame.setOnClickListener {
            selectStyleZero()
        }

        // The switch persists whether map pitch is disabled. Default is enabled.
        binding.toggleSwitch.setOnCheckedChangeListener { _, isChecked ->
            val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
            // The stored value is true while the switch is on, which means pitch is disabled.
            // apply() writes asynchronously.
            prefs.edit().putBoolean(SHARED_PREF_MAP_PITCH_DISABLED, isChecked).apply()
        }
    }

    private fun saveMapStyle(style: Int) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // The preference is written first and mapStyle is updated after it. The marker then
        // follows mapStyle, so saveMapStyle(1) shows the leading frame's marker.
        prefs.edit().putInt(SHARED_PREF_MAP_STYLE, style).apply()
        mapStyle = style
        updateSelectedIndicator()
    }

    private fun updateSelectedIndicator() {
        // Hide previous indicator
        selectedIndicator?.visibility = View.GONE

        // Style 0 is marked in the trailing frame, style 1 in the leading frame
        val target = when (mapStyle) {
            // Any style other than 0 or 1 gives a null target. The old marker stays hidden, and
            // selectedIndicator keeps referring to it.
            0 -> binding.trailingFrame
            1 -> binding.leadingFrame
            else -> null
        }
        target?.let { frame ->
            // The frame's first child is the ImageView that marks the selection
            val iv = frame.getChildAt(0) as ImageView
            selectedIndicator = iv
            iv.visibility = View.VISIBLE
        }
    }

    private fun selectStyleOne() {
        // Both selectors clear the cache before storing, even when the chosen style is already
        // active.
        MapIcons.clearCache()
        saveMapStyle(1)
    }

    private fun selectStyleZero() {
        MapIcons.clearCache()
        saveMapStyle(0)
    }

    private fun refreshPitchSwitch() {
        // Reflect the current persisted flag in the switch
        binding.toggleSwitch.setChecked(isPitchDisabled(requireContext()))
    }
}
