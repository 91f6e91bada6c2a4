package com.zenvalio.features.editRoute

import androidx.navigation.fragment.navArgs
import app.editroute.MapViewModel
import app.ui.fragments.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

class EditRouteFragment : BaseFragment() {
    /**
     * Both properties are resolved lazily, on first access, not at construction.
     */
    private val notificationsViewModel by viewModel<MapViewModel>()

    private val args: EditRouteFragmentArgs by navArgs()
}
