/*
 * Details screen for an offline footprint, built on the shared base fragment. It takes the
 * footprint and ignoreCursorResult from the view model's initial args, with the view model created
 * from the navigation-argument id. onCreateView assigns footprint, configures the app bar with its
 * name, and wires the upload, edit and delete buttons to base-class actions. This all happens
 * before the base onViewCreated starts the cursor loader.
 */
package com.zenvalio.app.footprintDetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.FacebookSdk
import com.zenvalio.R
import databinding.FragmentFootprintDetailsOfflineBinding
import com.zenvalio.service.FootprintUploadService
import com.zenvalio.util.isConnected
import com.zenvalio.util.ViewUtils
import com.zenvalio.util.AppBarConfigurator
import androidx.navigation.fragment.navArgs
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class FootprintDetailsOfflineFragment : FootprintDetailsFragment() {
    private val navArgs by navArgs<FootprintDetailsOfflineFragmentArgs>()
    override val viewModel by viewModel<FootprintDetailsViewModel>(parameters = { parametersOf(navArgs.id) })
    /**
     * Read lazily, so the view model and its initial args are resolved on first use rather than at
     * construction.
     */
    override val ignoreCursorResult by lazy { args.ignoreCursorResult }
    private lateinit var binding: FragmentFootprintDetailsOfflineBinding
    private val args: FootprintDetailsSharedViewModel.FootprintDetailsSharedArgs
        get() = viewModel.initialArgs

    /**
     * Upload needs a connection. After starting the upload service the screen closes; without a
     * connection only the network error is shown.
     */
    internal fun uploadNow() {
        if (requireContext().isConnected) {
            FootprintUploadService.startUpload(FacebookSdk.getApplicationContext(), footprint)
            navigationService.navigateUp()
        } else {
            messageDisplayer.showNetworkError()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentFootprintDetailsOfflineBinding.inflate(inflater, container, false)
        // Must come before the base onViewCreated, whose loader reads footprint.
        footprint = args.footprint

        // Bind and configure the app bar.
        viewModel.bind(AppBarConfigurator(mainActivity, binding.appBar.appBarLayout)).configure(
            AppBarConfigurator.BarStyle.OPAQUE,
            footprint.name,
        )

        ViewUtils.onClick(binding.buttonUploadNow) { uploadNow() }
        ViewUtils.onClick(binding.buttonFootprintEdit) { editFootprint() }
        ViewUtils.onClick(binding.buttonFootprintDelete) { deleteFootprint() }

        // The label follows wasUploaded, matching the choice between delete-dialog messages in
        // deleteFootprint.
        binding.buttonFootprintDelete.setText(
            if (footprint.wasUploaded()) {
                R.string.footprint_details_offline_delete
            } else {
                R.string.footprint_details_offline_delete_unpublished
            },
        )

        return binding.root
    }
}
