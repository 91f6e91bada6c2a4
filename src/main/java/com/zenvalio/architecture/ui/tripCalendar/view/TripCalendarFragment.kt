/*
 * Builds the calendar screen for one trip: it inflates the layout, wires pull-to-refresh and a
 * retrying error view, and sets the app bar title. Once the header row has been laid out, it
 * copies that row's measured sizes into the adapter and only then starts observing the view model,
 * so items never reach the adapter before its metrics. The calendar state switches between the
 * loading indicator and the error view. A success passes items to the adapter and runs
 * TripCalendarBinder, while a failure shows a message. A separate isRefreshing stream drives the
 * swipe spinner.
 */
package com.zenvalio.architecture.ui.tripCalendar.view

import adapters.TripCalendarAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenvalio.R
import com.zenvalio.app.BaseFragment
import com.zenvalio.app.MainActivity
import com.zenvalio.util.AppBarConfigurator
import com.zenvalio.util.ConnectivityUtils
import com.zenvalio.util.MessageDisplayer
import databinding.TripCalendarBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import routes.FootprintRouteBuilder
import tripcalendar.TripCalendarBinder
import tripcalendar.TripCalendarFragmentArgs
import viewmodels.TripViewModel
import viewstate.SearchResultState

/**
 * Shows the footprints of a trip as a calendar.
 *
 * It shows a loading indicator while the calendar loads, an error view that retries on click,
 * supports pull-to-refresh and opens a footprint when its item is clicked.
 */
class TripCalendarFragment : BaseFragment() {
    /**
     * The trip id from these arguments creates the view model, and TripCalendarBinder receives the
     * arguments whole.
     */
    private val args: TripCalendarFragmentArgs by navArgs()
    /**
     * Assigned in onCreateView, so any use before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: TripCalendarBinding

    private lateinit var swipeRefresh: SwipeRefreshLayout

    /**
     * Created once per fragment instance, so it outlives each view and is detached in
     * onDestroyView. A click turns the clicked footprint into a route and navigates to it.
     */
    private val adapter by lazy {
        TripCalendarAdapter(
            onItemClick = { baseFootprint ->
                val route = FootprintRouteBuilder().build(baseFootprint)
                navigationService.navigate(route)
            },
        )
    }

    /**
     * Koin receives args.trip.id as a parameter, so the view model is bound to this trip.
     */
    override val viewModel: TripViewModel by viewModel { parametersOf(args.trip.id) }

    override val analyticsScreenID: String = "trip/calendar"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = TripCalendarBinding.inflate(layoutInflater, container, false)
        swipeRefresh = binding.swipeRefresh
        // Pull-to-refresh passes isPullToRefresh = true, while the error view and the first load
        // call loadFootprints instead.
        swipeRefresh.setOnRefreshListener { viewModel.refreshFootprints(isPullToRefresh = true) }

        with(swipeRefresh) {
            setColorSchemeResources(R.color.primary)
            binding.swipeRefresh.setProgressBackgroundColorSchemeColor(
                requireContext().getColor(R.color.trip_content_background),
            )
            isEnabled = true
        }

        selectCityButton()

        binding.apply {
            errorView.setOnClickListener { viewModel.loadFootprints() }
            recyclerView.apply {
                // Tells the RecyclerView that adapter changes never change its own size, which
                // skips re-layout of the list container.
                setHasFixedSize(true)
                itemAnimator = null
                layoutManager = LinearLayoutManager(context)
                adapter = this@TripCalendarFragment.adapter
            }
        }

        // The adapter needs the measured sizes of the header views before the data is observed
        binding.calendarHeader.headerLayout.post {
            val c1 = binding.calendarHeader.dayNumber
            val b1 = binding.calendarHeader.footprint.footprintItem
            // If a view's params are not MarginLayoutParams, the safe cast yields null and both
            // margins fall back to 0.
            val dayParams = c1.layoutParams as? ViewGroup.MarginLayoutParams
            val itemParams = b1.layoutParams as? ViewGroup.MarginLayoutParams

            val metrics =
                TripCalendarLayout.LayoutMetrics(
                    dayNumberHeight = c1.measuredHeight,
                    dayTopMargin = dayParams?.topMargin ?: 0,
                    dayBottomMargin = dayParams?.bottomMargin ?: 0,
                    footprintItemHeight = b1.measuredHeight,
                    itemTopMargin = itemParams?.topMargin ?: 0,
                    itemBottomMargin = itemParams?.bottomMargin ?: 0,
                    itemPaddingTop = b1.paddingTop,
                    itemPaddingBottom = b1.paddingBottom,
                )
            // Set before observeViewModel runs, so the first Success already finds the metrics in
            // place.
            adapter.metrics = metrics

            observeViewModel()
        }

        return binding.root
    }
    private fun selectCityButton() {
        val appBarConfigurator =
            viewModel.setupAppBar(
                AppBarConfigurator(
                    activity = mainActivity,
                    headerLayout = binding.appBar.appBarLayout,
                ),
            )
        // When the fragment has no context, the title passed on is null.
        val selectedCity = context?.resources?.getString(R.string.select_city_label)
        appBarConfigurator.configure(title = selectedCity, showBackButton = false)
    }

    override fun onDestroyView() {
        // Drops the view's reference to the lazy adapter, which lives as long as the fragment
        // rather than the view.
        binding.recyclerView.adapter = null
        super.onDestroyView()
    }

    override fun onUiModeSwitch(uiMode: Int) {
        super.onUiModeSwitch(uiMode)
        viewModel.onUiModeChanged()
    }

    private fun observeViewModel() {
        // The load starts before the observer is registered, and LiveData then delivers the
        // current state once the view lifecycle is active.
        viewModel.loadFootprints()
        viewModel.calendarState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is SearchResultState.Idle -> {}

                is SearchResultState.Loading -> {
                    binding.loadingIndicator.visibility = View.VISIBLE
                    binding.errorView.visibility = View.GONE
                }

                is SearchResultState.Success -> {
                    binding.loadingIndicator.visibility = View.GONE
                    binding.errorView.visibility = View.GONE

                    // Compares by equals, so a repeated Success carrying an equal list does not
                    // reassign the adapter's items.
                    if (adapter.items != state.items) {
                        adapter.items = state.items
                    }

                    // A new binder is built and bound on every Success, not only the first one.
                    TripCalendarBinder(
                        args = args,
                        tripViewModel = viewModel,
                        adapter = adapter,
                        binding = binding,
                        lifecycleScope = lifecycleScope,
                    ).bind()
                }

                is SearchResultState.Failure -> {
                    binding.errorView.visibility = View.VISIBLE
                    binding.loadingIndicator.visibility = View.GONE

                    if (context != null) {
                        val message: String =
                            state.error.message?.toString() ?: run {
                                val activity = requireActivity()
                                val resRetry =
                                    if (ConnectivityUtils.isConnected(activity)) {
                                        R.string.retry_operation
                                    } else {
                                        R.string.retry_no_internet
                                    }
                                resources.getString(resRetry)
                            }
                        MessageDisplayer(requireActivity() as MainActivity).show(message)
                    }
                }
            }
        }

        // Pull-to-refresh shows the spinner by itself, and this stream turns it off again when the
        // view model reports false.
        viewModel.isRefreshing.observe(viewLifecycleOwner) { isRefreshing ->
            swipeRefresh.isRefreshing = isRefreshing
        }
    }
}
