/*
 * Shows the logged-in user's footprints in a list fed by a CursorLoader over the content provider,
 * limited to rows with fp_offline = 0 and sorted newest first. The view model is built from the
 * navigation argument id and supplies the user through its shared component. The binding, adapter
 * and progress indicator are set in onCreateView, and the loader callbacks rely on them. Network
 * requests go through storage, and the loader then swaps the cursor into the adapter and shows
 * either the list or the empty view.
 */
package com.zenvalio.features.accountFootprints

import app.ui.actionbar.ActionBarHelper
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.zenvalio.R
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.util.SequenceCounter
import com.zenvalio.core.util.isFragmentActive
import com.zenvalio.core.util.nullIfClosed
import com.zenvalio.core.util.setVisible
import com.zenvalio.ui.view.SwipeRefreshHelper
import app.data.repository.DatabaseManager
import databinding.PenguinListBinding
import app.footprint.ui.FootprintListAdapter
import app.footprint.ui.FootprintListFragment
import app.footprint.ui.FootprintListViewModel
import java.util.Calendar
import navargs.AccountViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class AccountFootprintsFragment : FootprintListFragment<FootprintListAdapter, FootprintListViewModel>() {

    override val screenName = "account/footprints"

    private val accountViewModel by navArgs<AccountViewModel>()

    /**
     * The navigation id is passed to the view model, which uses it to open its scope and look up
     * the shared component.
     */
    override val viewModel: AccountFootprintsViewModel by viewModel {
        parametersOf(accountViewModel.navArgsId)
    }

    override val requestType = 29
    /**
     * Id under which initViews registers the footprint loader with this fragment's LoaderManager.
     */
    private val loaderId = SequenceCounter.next()

    override val appBarProvider: ViewModel
        get() = viewModel

    override val recyclerView: RecyclerView
        get() = binding.recyclerView

    // Reloads when the logged-in data changed since the last request or after 30 seconds.
    override fun canLoadMore(): Boolean {
        // A missing preference reads as 0, so any positive data timestamp forces a reload; with
        // lastRequest 100000 and no newer data change, this returns true only once the clock
        // passes 130000.
        val lastRequest = PreferenceManager.getDefaultSharedPreferences(requireContext())
            .getLong("com.zenvalio.view.FootprintsView.SHARED_PREF_LAST_REQUEST." + userInfo.id, 0)
        val lastDataChange = DatabaseManager.getInstance().loggedInTimestamp
        return lastRequest < lastDataChange || Calendar.getInstance().timeInMillis > lastRequest + 30000L
    }

    /**
     * Throws NullPointerException when the component is null or has no logged-in user, so loader
     * creation and both requests need the component to be present.
     */
    private val userInfo get() = viewModel.component?.getLoggedInUser() ?: throw NullPointerException()

    private lateinit var binding: PenguinListBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = PenguinListBinding.inflate(inflater, container, false)

        // Refresh and loader callbacks use these fields, so they depend on this method having run
        // first.
        progressIndicator = SwipeRefreshHelper(binding.refreshLayout)
        recyclerViewAdapter = FootprintListAdapter(callbacks, viewModel.footprintStates)

        viewModel.mergeAppBarConfigurator(ActionBarHelper(mainActivity, binding.toolbar.appBarLayout))
            .applyConfigDefaults(title = context?.resources?.getString(R.string.footprints))

        return binding.root
    }

    override fun initViews() {
        val args = Bundle().apply {
            // The bundle carries the logged-in user id, but onCreateLoader builds its URI from
            // userInfo.id and does not read args.
            putString("com.zenvalio.app.EXTRA_USER_ID", DatabaseManager.getInstance().loggedUserId)
        }
        LoaderManager.getInstance(this).initLoader(loaderId, args,
            object : LoaderManager.LoaderCallbacks<Cursor> {

                override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
                    val userId = userInfo.id
                    // The user id is appended as a path segment to the footprints profile URI.
                    return CursorLoader(
                        requireContext(),
                        Uri.parse(ZenvaLioContentProvider.FOOTPRINTS_PROFILE_URI.toString() + "/" + userId),
                        Footprint.PROJECTION,
                        "fp_offline = 0",
                        null,
                        "footprints.fp_date_utc DESC"
                    )
                }


                override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
                    // Skips all view work when isFragmentActive reports false.
                    if(!isFragmentActive()) {
                        return
                    }

                    val closedData = data.nullIfClosed()
                    // A closed cursor or one without a first row clears the in-flight flag, stops
                    // the spinner, shows the empty view and detaches the cursor from the adapter.
                    if(closedData == null || !data!!.moveToFirst() || data.count == 0) {
                        isRequestInFlight = false
                        progressIndicator?.setRefreshing(false)

                        binding.emptyContent.setVisible(true)
                        binding.recyclerView.setVisible(false)

                        applyCursor(null)
                        return
                    }

                    binding.emptyContent.setVisible(false)
                    binding.recyclerView.setVisible(true)

                    applyCursor(data)

                    // The spinner is stopped only when a request was marked in flight.
                    if(isRequestInFlight) {
                        progressIndicator?.setRefreshing(false)
                        isRequestInFlight = false
                    }

                    // With four or fewer rows both footers are hidden: three footprints show
                    // neither footer, while five leave the footer state unchanged.
                    if(data.count <= 4) {
                        viewModel.updateShowNoConnectionFooter(false)
                        viewModel.updateShowLoadingFooter(false)
                    }
                }


                override fun onLoaderReset(loader: Loader<Cursor>) {
                    if(!isFragmentActive()) {
                        return
                    }

                    // Detaches the cursor from the adapter when the loader resets.
                    applyCursor(null)
                }
            }
        )

    }

    override fun loadInitialData() {
        // The initial request passes null as the second argument.
        storage.requestUserFootprints(userInfo, null)
    }

    override fun onRefreshStarted() {
        // A refresh passes the adapter's last footprint id where the initial load passes null.
        storage.requestUserFootprints(userInfo, recyclerViewAdapter.getLastFootprintId())
    }

    companion object
}
