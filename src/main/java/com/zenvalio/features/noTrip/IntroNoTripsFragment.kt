/*
 * Shows a single-button screen whose button navigates onward and clears part of the back stack.
 * onCreateView inflates the binding, hands the toolbar to the app bar provider (the fragment's
 * view model) and wires the button. On click, the navigator receives options that pop back to
 * fragment_anonymous if it can be reached, otherwise to fragment_stats.
 */
package com.zenvalio.features.noTrip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavOptions
import app.ui.actionbar.ActionBarHelper
import app.ui.binding.ButtonRowBinding
import app.ui.fragments.BaseFragment
import app.ui.icon.IconResource
import app.liststate.ListStateViewModel
import com.zenvalio.R

class IntroNoTripsFragment : BaseFragment(true) {

    private lateinit var binding: ButtonRowBinding

    /**
     * Always resolves to this fragment, so the view model below lives in the fragment's own store
     * and uses its own extras and factory.
     */
    private val owner: Lazy<ViewModelStoreOwner> = lazy(LazyThreadSafetyMode.NONE) {
        this
    }

    private val viewModel: ListStateViewModel by createViewModelLazy(
        viewModelClass = ListStateViewModel::class,
        storeProducer = { owner.value.viewModelStore },
        extrasProducer = {
            (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
        },
        factoryProducer = {
            (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                ?: defaultViewModelProviderFactory
        },
    )

    /**
     * The binding must be inflated before the app bar is configured, because the configurator
     * needs binding.appBar.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflate the layout
        binding = ButtonRowBinding.inflate(inflater, container, false)

        // Toolbar icon drawable resource
        getAppBarProvider()
            .mergeAppBarConfigurator(
                ActionBarHelper(
                    activity = mainActivity,
                    appBar = binding.appBar.appBarLayout,
                ),
            )
            .configure(IconResource(2131231186))

        setupClickListeners()

        return binding.root
    }

    private fun setupClickListeners() {
        // Set up button click listeners
        binding.actionButton.setOnClickListener {
            navigateToNext()
        }
    }

    private fun applyNavOptions(
        builder: NavOptions.Builder,
    ): NavOptions.Builder {
        // The inclusive flag also removes the pop-up target itself. fragment_anonymous is
        // preferred, and fragment_stats is used only when the navigator cannot reach it.
        if (this.navigator.canNavigateTo(R.id.fragment_anonymous)) {
            builder.setPopUpTo(R.id.fragment_anonymous, true)
        } else {
            builder.setPopUpTo(R.id.fragment_stats, true)
        }
        return builder
    }

    private fun navigateToNext() {
        navigator.navigateWithOptions { builder ->
            applyNavOptions(builder)
        }
    }

    /**
     * The first call creates the view model lazily.
     */
    override fun getAppBarProvider() = viewModel
}
