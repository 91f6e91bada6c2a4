/*
 * Shows a user's footprints as a paged list fed by a content-provider cursor. The list, refresh
 * and paging machinery come from the base list fragment. onCreateView must run before the loader
 * callbacks or paging, since it builds the binding, swipe helper, list config and app bar they
 * use. initLoader queries the user's non-offline footprints, newest first, and switches between
 * the list and an empty view depending on whether any rows arrive. requestFootprints asks the
 * network manager for the first page, and requestNextPage asks for footprints after the last
 * listed item's date.
 */
package com.zenvalio.app.accountFootprints

import session.SessionManager
import navargs.FootprintsStore
import refresh.SwipeRefreshHelper
import databinding.FootprintsBinding
import list.BaseListFragment
import list.BaseListViewModel
import list.ListConfig
import com.zenvalio.R
import com.zenvalio.contentprovider.ZenvaLioContentProvider
import com.zenvalio.datamodel.Footprint
import com.zenvalio.datamodel.UserInfo
import com.zenvalio.util.AppBarConfigurator
import com.zenvalio.util.LoaderIds
import com.zenvalio.util.ViewUtils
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
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.util.Calendar

class AccountFootprintsFragment : BaseListFragment<ListConfig, BaseListViewModel>() {
    override val analyticsScreenID: String = "account/footprints"

    private lateinit var binding: FootprintsBinding

    private val store: FootprintsStore by navArgs()

    /**
     * Koin builds the view model with the user from the navigation args, and the user property
     * below reads that user back, so every user-specific query and fetch depends on these args.
     */
    override val listViewModel: AccountFootprintsViewModel by viewModel {
        parametersOf(
            store.user
        )
    }

    /**
     * Taken once when the fragment instance is constructed, so each instance registers its loader
     * under its own id.
     */
    private val loaderId = LoaderIds.nextId()

    private val user: UserInfo
        get() = listViewModel.user

    override fun getViewModel(): ViewModel {
        return listViewModel
    }

    override fun getRecyclerView(): RecyclerView {
        return binding.recyclerView
    }

    override fun getPageSize(): Int {
        return 29
    }

    /**
     * Refreshes when the stored request time is older than the session's user update time, or more
     * than 30 seconds old. For example, a last request at 100000 ms and a current time of 130001
     * ms gives 130001 > 130000, so it refreshes. A missing preference reads as 0.
     */
    override fun shouldRefresh(): Boolean {
        // get time from app settings
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val timeOfLastRequest = sharedPref.getLong(
            PREF_LAST_REQUEST + this.user.userId, 0
        )
        return timeOfLastRequest < SessionManager.getInstance().getUserUpdateTime() || Calendar.getInstance().timeInMillis > timeOfLastRequest + PREF_LAST_REQUEST_STORE_TIME_MILLIS
    }

    override fun initLoader() {
        val args = Bundle()
        // onCreateLoader below does not read this bundle; its URI uses the displayed user's id
        // instead.
        args.putString("com.zenvalio.app.EXTRA_USER_ID", SessionManager.getInstance().getUserId())
        LoaderManager.getInstance(this)
            .initLoader(loaderId, args, object : LoaderManager.LoaderCallbacks<Cursor?> {
                override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor?> {
                    val uid = user.userId
                    // Appends the user id as a path segment, keeps only rows whose fp_offline is 0
                    // and orders them by UTC date, newest first.
                    return CursorLoader(
                        requireContext(),
                        Uri.parse("${ZenvaLioContentProvider.FOOTPRINTS_URI}/$uid"),
                        Footprint.PROJECTION,
                        "fp_offline = 0",  // filter selection
                        null,
                        "footprints.fp_date_utc DESC" //order by date desc
                    )
                }

                override fun onLoadFinished(loader: Loader<Cursor?>, data: Cursor?) {
                    // Stale deliveries after the fragment is no longer active are dropped, because
                    // the branches below touch the binding and the view model.
                    if (!ViewUtils.isFragmentActive(this@AccountFootprintsFragment)) {
                        return
                    }
                    // A null or invalid cursor, or one that cannot move to its first row, counts
                    // as empty. The spinner then stops, the empty view replaces the list and the
                    // adapter receives null.
                    if (ViewUtils.validCursorOrNull(data) == null ||
                        !data!!.moveToFirst() ||
                        data.count == 0
                    ) {
                        isInitialLoaderCompleted = false
                        refreshHelper?.showRefreshing(false)

                        //show fail message
                        ViewUtils.setVisible(binding.emptyContent, true)
                        ViewUtils.setVisible(binding.recyclerView, false)

                        //apply null cursor
                        applyCursor(null)

                        return
                    }

                    //hide fail message
                    ViewUtils.setVisible(binding.emptyContent, false)
                    ViewUtils.setVisible(binding.recyclerView, true)

                    //apply cursor
                    applyCursor(data)

                    //reset flag
                    if (isInitialLoaderCompleted) {
                        refreshHelper?.showRefreshing(false)
                        isInitialLoaderCompleted = false
                    }

                    // With four or fewer rows, both swipe refresh and load-more are switched off.
                    // Nothing in this callback switches them back on if a later cursor grows.
                    if (data!!.count <= 4) {
                        // disable refresh on swipe down
                        listViewModel.setRefreshEnabled(false)

                        //disable load more on scroll down
                        listViewModel.setLoadMoreEnabled(false)
                    }
                }

                override fun onLoaderReset(loader: Loader<Cursor?>) {
                    if (!ViewUtils.isFragmentActive(this@AccountFootprintsFragment)) {
                        return
                    }

                    // Drops the adapter's reference before the loader releases its cursor.
                    applyCursor(null)
                }
            })
    }

    override fun requestFootprints() {
        networkManager
            .fetchFootprints(this.user, null)
    }

    override fun requestNextPage() {
        // Pages by the date of the last listed item, where requestFootprints passes null instead.
        val afterDate = listConfig
            .lastItemDate()
        networkManager
            .fetchFootprints(this.user, afterDate)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout
        binding = FootprintsBinding.inflate(inflater, container, false)

        // init refresher
        refreshHelper = SwipeRefreshHelper(
            binding.swipeRefresh
        )

        // init list config
        listConfig = ListConfig(
            listHost(),
            listViewModel.listSource()
        )

        // bind app bar
        listViewModel.bindAppBar(
            AppBarConfigurator(
                mainActivity,
                binding.inMainHeader.toolBar
            ).also {
                // The title is null when the fragment has no context.
                it.configure(
                    displayTitle = context?.resources?.getString(
                        R.string.nav_drawer_item_title_account_footprints
                    )
                )
            }
        )

        return binding.root
    }

    companion object {
        /**
         * The user id is appended to this prefix, so each user has a separate last-request time.
         */
        private const val PREF_LAST_REQUEST = "com.zenvalio.view.FootprintsView.SHARED_PREF_LAST_REQUEST."
        private const val PREF_LAST_REQUEST_STORE_TIME_MILLIS = 30000L
    }
}
