package com.zenvalio.features.tripCalendar.view

import app.ui.actionbar.ActionBarHelper
import tripcalendar.ui.TripCalendarAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.Resource
import com.zenvalio.R
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.core.util.SnackbarHelper
import com.zenvalio.ui.MainActivity
import app.ui.binding.TripCalendarBinding
import app.ui.fragments.BaseFragment
import app.footprint.mapping.FootprintMapper
import app.footprint.model2.FootprintShortModel as FootprintShort
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import app.trip.calendar.CalendarUiState
import app.calendarscreen.TripCalendarFragmentArgs
import app.calendarscreen.TripCalendarScrollController
import app.calendarviewmodel.TripCalendarViewModel

/**
 * A [BaseFragment] subclass for displaying the trip calendar.
 *
 * This fragment contains a [RecyclerView] that lists calendar days along with their associated footprints.
 * The data is provided by a [TripCalendarAdapter].
 */
class TripCalendarFragment : BaseFragment() {
    private val tripViewModel: TripCalendarFragmentArgs by navArgs()
    private lateinit var binding: TripCalendarBinding

    /**
     * Created on first use; each tapped footprint is sent to openFootprint.
     */
    private val adapter: TripCalendarAdapter by lazy { createAdapter() }
    private val calendarViewModel by viewModel<TripCalendarViewModel> {
        parametersOf(tripViewModel.trip.id)
    }
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    override val appBarProvider: TripCalendarViewModel get() = calendarViewModel

    override val screenName: String = "trip/calendar"

    /**
     * Inflates the layout and sets up pull-to-refresh, the app bar and the RecyclerView.
     *
     * The view model is observed once the item heights have been measured.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = TripCalendarBinding.inflate(layoutInflater, container, false)

        swipeRefreshLayout = binding.swipeRefreshLayout

        // Pull-to-refresh calls fetchTrip(true), while the initial load and the retry tap call
        // fetchTrip() with no argument.
        swipeRefreshLayout.setOnRefreshListener { refreshTrips() }
        swipeRefreshLayout.setColorSchemeResources(R.color.secondaryAccent)
        binding.swipeRefreshLayout.setProgressBackgroundColorSchemeColor(
            requireContext().getColor(R.color.surface)
        )

        swipeRefreshLayout.setEnabled(true)
        val actionBarConfig = appBarProvider.mergeAppBarConfigurator(
            ActionBarHelper(
                mainActivity, binding.appBarTop.root
            )
        )
        actionBarConfig.applyActionBarConfig(
            title = context?.resources?.getString(R.string.trip_calendar_title),
            menuButtonVisible = false
        )

        binding.failureLayout.setOnClickListener { onRetryClick(it) }
        val recyclerView = binding.calendarRecyclerView
        recyclerView.apply {
            setHasFixedSize(true)
            // With no item animator, changes to the list are applied without animation.
            itemAnimator = null
            layoutManager = LinearLayoutManager(context)
            adapter = this@TripCalendarFragment.adapter
        }
        // Observation waits until the item heights are measured, so the adapter has its ItemHeight
        // before the first calendar data reaches it.
        postItemHeightMeasure { observeViewModel() }
        return binding.root
    }

    /**
     * Posts callback to measure child view heights to be applied to [adapter]'s grid elements.
     * @param onCompleted Callback to execute when measure of item heights is completed.
     */
    private fun postItemHeightMeasure(onCompleted: () -> Unit) {
        // post runs after the current layout pass, when measuredHeight holds real values; read
        // earlier, it would still be 0.
        binding.main.content.post {
            measureItemHeights(onCompleted)
        }
    }

    /**
     * Measures the height of the day and footprint views and applies it to [adapter] and
     * executes callback.
     * @param onCompleted Callback to execute when measure of item heights is completed.
     */
    private fun measureItemHeights(onCompleted: () -> Unit) {
        val dayView = binding.main.dayNumber
        val footprintView = binding.main.footprintRow.footprintItem
        // If a view's layout params are not margin params, its margins count as 0.
        val dayLp = dayView.layoutParams as? ViewGroup.MarginLayoutParams
        val footprintLp = footprintView.layoutParams as? ViewGroup.MarginLayoutParams

        adapter.itemHeight = (
            FootprintCellView.ItemHeight(
                dayView.measuredHeight,
                dayLp?.topMargin ?: 0,
                dayLp?.bottomMargin ?: 0,
                footprintView.measuredHeight,
                footprintLp?.topMargin ?: 0,
                footprintLp?.bottomMargin ?: 0,
                footprintView.paddingTop,
                footprintView.paddingBottom
            )
        )
        onCompleted()
    }

    /**
     * Fetches the trip and sets up observers for LiveData properties of the [TripCalendarViewModel].
     *
     * Specifically, it observes:
     * - [calendarViewModel.result] to update the UI when new data is available.
     * - [calendarViewModel.loading] to show or hide the loading spinner.
     *
     */
    private fun observeViewModel() {
        // Fetching before observing is fine, because a LiveData observer receives the latest value
        // when it attaches.
        calendarViewModel.fetchTrip()
        // Observers bound to viewLifecycleOwner are removed when the view is destroyed, so a
        // recreated view does not get duplicate callbacks.
        calendarViewModel.result.observe(viewLifecycleOwner, ::handleCalendarState)
        calendarViewModel.loading.observe(viewLifecycleOwner, ::setRefreshing)
    }

    private fun handleCalendarState(state: Resource<List<CalendarUiState>>) {
        when (state) {
            is Resource.Loading -> {
                binding.loadingFrame.visibility = View.VISIBLE
                binding.failureLayout.visibility = View.GONE
            }

            is Resource.Success -> {
                binding.loadingFrame.visibility = View.GONE
                binding.failureLayout.visibility = View.GONE
                // Items are set only when the list differs, so an equal result does not replace
                // the adapter's data.
                if (adapter.items != state.data) {
                    adapter.items = state.data.orEmpty()
                }
                // A new controller is created on every Success, so the list scrolls to the
                // selected footprint after each load or refresh.
                TripCalendarScrollController(
                    tripViewModel,
                    calendarViewModel,
                    adapter,
                    binding,
                    lifecycleScope
                ).scrollToSelectedFootprint()
            }

            is Resource.Error -> {
                binding.failureLayout.visibility = View.VISIBLE
                binding.loadingFrame.visibility = View.GONE
                // A null context means the fragment is detached; requireActivity below would
                // throw.
                if (context != null) {
                    // A message from the error is preferred. Otherwise the text depends on
                    // connectivity: server unavailable when online, disconnected when offline.
                    val errorMessage = state.error.message ?: resources.getString(
                        when {
                            NetworkUtils.isOnline(requireActivity()) -> R.string.server_unavailable_message
                            else -> R.string.disconnected_message
                        }
                    )
                    // This requires the host activity to be MainActivity; the cast throws
                    // ClassCastException otherwise.
                    SnackbarHelper(requireActivity() as MainActivity
                    ).showSnackbar(message = errorMessage)
                }
            }

            is Resource.Empty -> { /* Nothing to show */
            }
        }
    }

    private fun setRefreshing(isRefreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = isRefreshing
    }

    private fun refreshTrips() {
        calendarViewModel.fetchTrip(true)
    }

    private fun onRetryClick(view: View) {
        calendarViewModel.fetchTrip()
    }

    /**
     * Creates the adapter for the trip calendar.
     */
    private fun createAdapter() =
        TripCalendarAdapter { openFootprint(it) }

    /**
     * Navigates to the footprint.
     *
     * The short footprint is mapped to a full footprint before navigating.
     *
     * @param baseFootprint The FootprintShort object containing the footprint information.
     */
    private fun openFootprint(
        baseFootprint: FootprintShort,
    ) {
        navigator.navigateToFootprint(FootprintMapper().toFootprint(baseFootprint))
    }

    override fun onDestroyView() {
        binding.calendarRecyclerView.adapter = null
        super.onDestroyView()
    }

    override fun onUiModeChanged(uiMode: Int) {
        super.onUiModeChanged(uiMode)
        calendarViewModel.showLoadingSplash()
    }
}
