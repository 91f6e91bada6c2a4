/*
 * Shows the direct-message inbox as a paged list whose rows come from a content-provider cursor
 * loader, while fetches are requested through networkManager and their outcome arrives in
 * onRequestSuccess and onRequestError. Each loader result swaps the adapter cursor and records the
 * last row's timestamp. The scroll listener passes that timestamp back into loadMessages to ask
 * for the next page near the end of the list. The isLoading flag blocks overlapping fetches and is
 * cleared only by the request-type-400 callbacks. A Timer polls for new messages between onResume
 * and onPause, and a long press opens a menu whose first entry deletes the conversation.
 */
package com.zenvalio.app

import session.SessionManager
import dialog.OptionsDialog
import adapters.InboxAdapter
import flags.FeatureFlags
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.zenvalio.contentprovider.ZenvaLioContentProvider
import com.zenvalio.datamodel.DirectMessage
import com.zenvalio.util.AppBarConfigurator
import com.zenvalio.util.ConnectivityUtils
import com.zenvalio.util.LoaderIds
import com.zenvalio.util.SnackbarHelper
import com.zenvalio.view.ListStateViewModel
import com.google.android.material.snackbar.Snackbar
import databinding.DirectInboxBinding
import java.util.Timer
import java.util.TimerTask

class DirectInboxFragment : BaseFragment(true) {

    private lateinit var binding: DirectInboxBinding //holds the inflated view

    /**
     * Null until the first onResume; stopPolling cancels it but leaves the reference, and
     * startPolling replaces it with a new Timer.
     */
    private var refreshTimer: Timer? = null
    /**
     * Lazy because requireContext only works once the fragment is attached; it starts with no
     * cursor until the loader delivers one.
     */
    private val adapter: InboxAdapter by lazy {
        InboxAdapter(requireContext(), intArrayOf(R.layout.row_inbox), null, 0)
    }
    /**
     * Timestamp of the last row in the current cursor, sent as lastInboxId to fetch the following
     * page; 0L means start from the newest.
     */
    private var lastTimestamp = 0L

    /**
     * True when the last page held 20 or more rows, e.g. 20 lines gives true and 19 gives false.
     */
    private var hasMore = false
    private var isLoading = false
    private var footerAdded = false //avoids repeated footer insertion
    //tracks last scroll position to infinite scroll
    private var scrollPosition = 0

    /**
     * Deletes the conversation with the given user; requires a network connection.
     */
    private fun deleteConversation(userID: String) {
        val networkInfo = ConnectivityUtils.isConnected(requireContext())
        if (networkInfo) networkManager.deleteConversation(userID) else messageDisplayer.showNoConnection()
    }

    override val viewModel: ListStateViewModel by viewModels()

    override val analyticsScreenID: String = "direct"

    /**
     * checkConnections decides whether being offline is reported and the spinner stopped,
     * showRefresh shows the spinner first, and clean is passed through to fetchMessages.
     */
    private fun loadMessages(checkConnections: Boolean, showRefresh: Boolean, lastInboxId: Long, clean: Boolean) {
        val connected = ConnectivityUtils.isConnected(requireContext())
        if (!connected) {
            if(checkConnections) {
                messageDisplayer.showNoConnection()
                binding.swipeRefresh.isRefreshing = false
            }
            return
        }

        // The connectivity check comes first, so an offline call returns without setting isLoading
        // and cannot block later loads.
        if (isLoading) return
        isLoading = true

        if (showRefresh) {
            // The spinner and the fetch both wait 100 ms on the refresh view's queue; isLoading is
            // already true, so other calls are rejected in the meantime.
            binding.swipeRefresh.postDelayed({
                binding.swipeRefresh.isRefreshing = true
                networkManager.fetchMessages(lastInboxId, clean) }, 100)
        } else {
            networkManager.fetchMessages(lastInboxId, clean)
        }
    }

    private val scrollListener = object : AbsListView.OnScrollListener {

        override fun onScroll(
            view: AbsListView?,
            firstVisibleItem: Int,
            visibleItemCount: Int,
            totalItemCount: Int,
        ) {
            //ensures we load more data when more posts exist
            if (!hasMore || isLoading) return
            // The conditions only pass when lastVisible equals totalItemCount - 1, e.g. first 16
            // plus 4 visible gives 20 with 21 items (rows plus footer), so it loads; at 19 or 21
            // it does not.
            val lastVisible = firstVisibleItem + visibleItemCount
            if (lastVisible > scrollPosition &&              //scrolled further down
                lastVisible < totalItemCount &&          //not past the last item
                lastVisible > totalItemCount - 2) { //one item before the end
                // Requests the page after lastTimestamp without clearing, so the list grows rather
                // than restarting.
                loadMessages(true, false, lastTimestamp, false)
            }
            //saves the current bottom edge so the next event can decide whether we’re still scrolling toward it
            scrollPosition = lastVisible
        }

        override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}
    }

    /* ───────────────────── CALLBACKS ───────────────────── */
    private val loaderCallbacks = object : LoaderManager.LoaderCallbacks<Cursor> {

        /**
         * Builds a CursorLoader over the direct messages.
         */
        override fun onCreateLoader(loaderId: Int, args: Bundle?): Loader<Cursor> =
            CursorLoader(
                requireContext(),
                ZenvaLioContentProvider.DIRECT_MESSAGES_INBOX_URI,
                DirectMessage.PROJECTION,
                null,                          // no WHERE clause
                null,                                       // no selection arguments
                null                               // provider default sort
            )

        /**
         * Replaces the adapter’s cursor on the UI thread and inserts the footer spinner once.
         */
        override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
            // Null or closed cursors are ignored, leaving the adapter on its previous cursor.
            data?.takeUnless { it.isClosed }?.also {
                adapter.swapCursor(it)
                if (!footerAdded) {
                    // The non-selectable spinner footer is added once per ListView; footerAdded is
                    // reset in onCreateView because each new binding has a fresh list.
                    binding.listView.addFooterView(
                        layoutInflater.inflate(R.layout.loading_spinner, null, false),
                        null,
                        false,
                    )
                    footerAdded = true
                }

                if (it.count > 0) {
                    //Records the last row's timestamp so pagination can continue
                    it.moveToPosition(it.count - 1)
                    lastTimestamp = DirectMessage(it).timestamp
                }
                // Offline there is no server page count, so hasMore falls back to the local row
                // count with the same 20-row threshold.
                if(!ConnectivityUtils.isConnected(requireContext())) {
                    hasMore = it.count >= 20
                }
            }
        }

        /**
         * Detaches the cursor from the adapter; runs on the UI thread.
         */
        override fun onLoaderReset(loader: Loader<Cursor>) {
            adapter.swapCursor(null)
        }
    }

    /* ───────────────── LIFECYCLE HOOKS ────────────────── */
    /**
     * Inflates the layout, starts the loader, pushes first API request, and wires UI handlers; runs on the UI thread.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {

        binding = DirectInboxBinding.inflate(inflater, container, false)
        // The freshly inflated list has no footer yet, so the flag must be cleared before the
        // loader finishes.
        footerAdded = false

        val vm = viewModel
        val appBarConfigurator = AppBarConfigurator(mainActivity, binding.appBarInclude.appBar)
        val title = context?.resources?.getString(R.string.direct_inbox)
        appBarConfigurator.configure(null, title, false)
        vm.bindAppBar(appBarConfigurator)

        binding.listView.setOnItemClickListener {parent, view, position, id -> onItemClick(parent, view, position, id)}
        binding.listView.setOnItemLongClickListener {parent, view, position, id -> onItemLongClick(parent, view, position, id)}
        binding.listView.adapter = adapter
        binding.listView.setOnScrollListener(scrollListener)
        binding.swipeRefresh.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(requireContext(), R.color.primary))
        binding.swipeRefresh.setOnRefreshListener { onRefresh() }
        binding.swipeRefresh.setColorSchemeResources(R.color.text_white)
        //starts provider query on background thread
        loaderManager.initLoader(LoaderIds.DIRECT_INBOX, Bundle(), loaderCallbacks)
        SessionManager.getInstance().refreshSession()
        // The prompt to enable notifications appears only while the "direct" flag is off; any
        // exception from building the snackbar is swallowed.
        if(!FeatureFlags.isEnabled(requireContext(), "direct")) {
            try {
                SnackbarHelper.make(requireContext(), 1, binding.listView, getString(
                    R.string.enable_notification),
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.enable_notification_go) { view -> openNotificationSettings(view) }.show()
            } catch (_: Exception) {}

        }
        // First load: silent when offline, no spinner, from the newest message, with clean set.
        loadMessages(false, false, 0L, true)

        return binding.root
    }

    private fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The list position indexes the cursor directly, which works because the list has no
        // header views.
        val cursor: Cursor = adapter.cursor
        if (cursor.isClosed) return
        cursor.moveToPosition(position)
        val message = DirectMessage(cursor)
        val userInfo = message.userInfo
        navigationService.openProfile(userInfo)
    }

    private fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
        val vibrator = requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        vibrator?.let {
            // Android Q and later use the predefined click effect; older versions vibrate for 15
            // ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                it.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK))
            } else {
                @Suppress("DEPRECATION")
                it.vibrate(15)
            }
        }
        val cursor: Cursor = adapter.cursor
        if (cursor.isClosed) return true
        cursor.moveToPosition(position)
        val message = DirectMessage(cursor)
        val menu = OptionsDialog.newInstance(
            null, null, R.array.direct_inbox_options, R.array.drawables, 0)
        // The callback captures the message read at long-press time, so later cursor moves do not
        // change which conversation is acted on.
        menu.setOnMenuAction { id, index -> onMenuAction(message, id, index) }
        menu.show(mainActivity.fragmentManager, "direct_inbox_menu")
        return true
    }

    private fun onMenuAction(message: DirectMessage, id: Int, index: Int) {
        // Only the first option is handled; other indices do nothing.
        when(index) {
            0 -> {
                val userID = message.userInfo.userId
                deleteConversation(userID)
            }
        }
    }

    override fun onRequestSuccess(requestType: Int, metaData: Bundle) {
        // Request type 400 ends the fetch started by loadMessages: it clears isLoading and the
        // spinner and sets hasMore from the returned line count.
        if (requestType == 400) {
            isLoading = false
            binding.swipeRefresh.isRefreshing = false
            val lines = metaData.getInt("com.zenvalio.app.EXTRA_DIRECT_NEW_LINES", 0)
            //if a full page was returned, assume more pages exist
            hasMore = lines >= 20
            if(context != null) {
                // Clears every notification posted by the app once the inbox has refreshed, only
                // while the fragment still has a context.
                NotificationManagerCompat.from(requireContext()).cancelAll()
            }
        } else {
            super.onRequestSuccess(requestType, metaData)
        }
    }

    /**
     * Receives network error callbacks and shows the message to the user.
     */
    override fun onRequestError(requestType: Int, metaData: Bundle, message: String) {
        // Errors for type 400 also release isLoading, so a failed page does not stop further
        // loading.
        if (requestType == 400) {
            isLoading = false
            binding.swipeRefresh.isRefreshing = false
        }
        // Type 402 errors are kept silent; every other type shows its message.
        if (requestType != 402){
            messageDisplayer.show(message)
        }
    }

    /**
     * Fetches newer data and starts polling.
     */
    override fun onResume() {
        super.onResume()
        // Right after onCreateView this call usually finds isLoading already true and returns, so
        // it only fetches when no load is pending.
        loadMessages(false, false, 0L, false)
        startPolling()
    }

    override fun onPause() {
        super.onPause()
        stopPolling()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopPolling()
    }

    //polls for new messages periodically
    private fun startPolling() {
        stopPolling()
        refreshTimer = Timer()
        // Polls every 30 s with the "direct" flag on, otherwise every 15 s; the first run waits
        // one full interval.
        val interval = if (FeatureFlags.isEnabled(requireContext(), "direct"))
            30000L else 15000L
        refreshTimer?.schedule(object : TimerTask() {
            override fun run() {
                // Runs on the Timer's own background thread, not on the UI thread.
                if (ConnectivityUtils.isConnected(requireContext())) {
                    networkManager.pollNewMessages(null, null)
                }
            }
        }, interval, interval)
    }

    /**
     * Cancelling drops pending runs and purge removes them from the queue; startPolling calls this
     * first so only one timer schedules at a time.
     */
    private fun stopPolling() {
        refreshTimer?.apply {
            cancel()
            purge()
        }
    }

    private fun onRefresh() {
        // Pull-to-refresh reports offline state, shows the spinner and reloads from the newest
        // message with clean set.
        loadMessages(true, true, 0L, true)
    }

    private fun openNotificationSettings(v: View) {
        val intent = Intent()
        // Opens the system notification settings for this app, passing the package under two extra
        // keys together with the app uid.
        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(
            "app_package", requireActivity().packageName)
        intent.putExtra(
        "app_uid", requireActivity().applicationInfo.uid)
        intent.putExtra(
            "android.provider.extra.APP_PACKAGE", requireActivity().packageName)
        startActivity(intent)
    }
}
