/*
 * Details screen for an offline footprint. It resolves its arguments through
 * FootprintDetailsViewModel from the navArgsId in its navigation args and sets footprint from them
 * in onCreateView, before the base class starts its loader. It also wires the upload, edit and
 * delete buttons. The ignoreCursorResult flag from the same arguments decides whether an empty
 * loader result keeps the screen open. Back presses pop the navigator through a callback that is
 * added again on each resume.
 */
package com.zenvalio.features.footprintDetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.navArgs
import app.ui.actionbar.ActionBarHelper
import args.FootprintDetailsOfflineArgs
import barconfig.ActionBarConfig
import app.ui.binding.ButtonBarBinding
import com.facebook.FacebookSdk
import com.zenvalio.R
import com.zenvalio.core.service.FootprintUploadService
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.core.util.setClickAction
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

class FootprintDetailsOfflineFragment : FootprintDetailsBaseFragment() {

    private lateinit var binding: ButtonBarBinding

    private val navArgs: FootprintDetailsOfflineArgs by navArgs()
    override val appBarProvider: FootprintDetailsViewModel by viewModel { buildNavParams() }
    /**
     * Cached on first read, so shouldFinishOnEmpty gives the same answer every time.
     */
    private val ignoreCursorLazy = lazy { isIgnoreCursor() }

    private val footprintArgs get() = appBarProvider.args

    private var backCallback: OnBackPressedCallback? = null

    override fun shouldFinishOnEmpty(): Boolean = ignoreCursorLazy.value

    private fun buildNavParams(): ParametersHolder {
        return parametersOf(navArgs.navArgsId)
    }

    private fun isIgnoreCursor(): Boolean {
        return footprintArgs.ignoreCursorResult
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ButtonBarBinding.inflate(inflater, container, false)
        // Must come before the base onViewCreated, whose loader query reads footprint.
        footprint = footprintArgs.footprint

        appBarProvider.mergeAppBarConfigurator(ActionBarHelper(mainActivity, binding.includedBar.appBarLayout))
            .applyConfigDefaults(ActionBarConfig(), footprint.name)

        binding.buttonUploadNow.setClickAction(::uploadNow)
        binding.buttonFootprintEdit.setClickAction(::editFootprint)
        binding.buttonFootprintDelete.setClickAction(::deleteFootprint)

        // Set button text based on server id
        binding.buttonFootprintDelete.setText(
            if (footprint.hasServerId())
                R.string.delete_online_footprint
            else
                R.string.delete_footprint
        )

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        registerBackCallback()
    }

    private fun registerBackCallback() {
        val dispatcher = mainActivity.onBackPressedDispatcher
        // Removing the previous callback before adding a new one keeps repeated resumes from
        // stacking callbacks. Tying it to viewLifecycleOwner drops it when the view is destroyed.
        backCallback?.remove()
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Ignores a press that arrives after the fragment is detached.
                if (!isAdded) return
                navigator.popBackStack()
            }
        }
        backCallback = callback
        dispatcher.addCallback(viewLifecycleOwner, callback)
    }

    private fun uploadNow() {
        val context = requireContext()
        if (NetworkUtils.isConnected(context)) {
            // Upload starts with the application context from FacebookSdk, and the screen pops
            // right away without waiting for the result.
            FootprintUploadService.startUploadOne(FacebookSdk.getApplicationContext(), footprint)

            navigator.popBackStack()
        } else {
            coreUtil.showNoConnectionError()
        }
    }
}
