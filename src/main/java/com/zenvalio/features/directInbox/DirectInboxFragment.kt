/*
 * Shows the direct-message inbox as a list that a CursorLoader fills from the content provider's
 * inbox URI, while requestMessages asks storage for inbox data over the network. Replies arrive
 * through onEvent and onNotification as request type 400. They clear the loading flag and the
 * refresh spinner, and onNotification also sets hasMoreData from the reported line count.
 * Scrolling near the end asks for an older page, starting from the lastTimestamp that
 * onLoadFinished takes from the last cursor row, and swiping down asks for a full reload. While
 * the fragment is resumed a Timer polls storage.refreshDirect, and onPause and onDestroy cancel
 * it.
 */
package com.zenvalio.features.directInbox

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
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import app.data.repository.DatabaseManager
import app.dialog.ItemPickerDialogFragment
import app.follow.ui.ConversationAdapter
import app.liststate.ListStateViewModel
import app.notify.NotificationHelper
import app.ui.actionbar.ActionBarHelper
import app.ui.binding.RefreshListBinding
import app.ui.fragments.BaseFragment
import com.zenvalio.R
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.datamodel.DirectMessage
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.core.util.SnackbarFactory
import com.zenvalio.core.util.showMessage
import com.google.android.material.snackbar.Snackbar
import java.util.Timer
import java.util.TimerTask

class DirectInboxFragment : BaseFragment(true) {
    /**
     * Hands the fragment-scoped ListStateViewModel to the base class, and onCreateView merges an
     * ActionBarHelper into it.
     */
    override fun getAppBarProvider(): ListStateViewModel {
        return viewModel
    }

    /**
     * Reports the private tag value, "direct", as the screen name.
     */
    override val screenName: String?
        get() = tag

    companion object {

    }

    private val tag = "direct"

    /**
     * Set in onCreateView; onEvent, onNotification and the delayed refresh post all read it, so
     * they assume the view has been created.
     */
    private lateinit var binding: RefreshListBinding
    /**
     * Timestamp of the last cursor row, set in onLoadFinished and passed as since when the scroll
     * listener asks for the next page.
     */
    private var lastTimestamp: Long = 0
    /**
     * The scroll listener pages only while this is true; it is set from the 20-line threshold in
     * onNotification, or from the cursor row count when offline.
     */
    private var hasMoreData = false
    /**
     * Lets requestMessages start only one request at a time; it is cleared when a type 400 event
     * or notification arrives.
     */
    private var loading = false
    /**
     * Reset in onCreateView because each new binding brings a fresh ListView that has no footer
     * yet.
     */
    private var footerAdded = false
    /**
     * Last first-visible plus visible-count value, so the scroll listener reacts only to downward
     * movement.
     */
    private var lastScrollPosition = 0
    /**
     * Exists between startPolling and stopPolling; startPolling replaces it with a new Timer each
     * time.
     */
    private var pollTimer: Timer? = null
    private val loaderId = 0 // fixed: the fragment made anew after a rotation finds its loader again

    /**
     * For type 400 it ends the inbox load and stops the spinner; for every type except 402 it
     * shows the message text.
     */
    override fun onEvent(requestType: Int, metaData: Bundle, message: String) {
        if (requestType == 400) {
            loading = false
            binding.swipeRefresh.isRefreshing = false
        }
        if (requestType != 402)
            coreUtil.showMessage(message)
    }

    /**
     * Type 400 marks a finished inbox request. With EXTRA_DIRECT_NEW_LINES at 20 or more,
     * hasMoreData becomes true; with 19, or a missing extra read as 0, it becomes false. Other
     * types go to the base class.
     */
    override fun onNotification(requestType: Int, metaData: Bundle) {
        if (requestType == 400) {
            loading = false
            binding.swipeRefresh.isRefreshing = false
            val lines = metaData.getInt("com.zenvalio.app.EXTRA_DIRECT_NEW_LINES", 0)
            hasMoreData = lines >= 20
            // Checking context first keeps requireContext from throwing when the fragment is
            // detached.
            if (context != null) {
                NotificationHelper.initialize(requireContext())
            }
        } else {
            super.onNotification(requestType, metaData)
        }
    }

    private val viewModel: ListStateViewModel by viewModels()

    /**
     * Built lazily because requireContext works only once the fragment is attached; it starts with
     * no cursor until the loader delivers one.
     */
    private val messageAdapter: ConversationAdapter by lazy {
        ConversationAdapter(
            requireContext(), intArrayOf(R.layout.list_item_conversation), null, 0
        )
    }

    private val loaderCallbacks: LoaderManager.LoaderCallbacks<Cursor> = object : LoaderManager.LoaderCallbacks<Cursor> {

        // Queries the inbox rows with the user projection, giving no selection and no sort order
        // here.
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            // Load latest direct messages inbox
            return CursorLoader(
                requireContext(),
                ZenvaLioContentProvider.DIRECT_MESSAGES_INBOX_URI,
                DirectMessage.PROJECTION_WITH_USER,
                null,
                null,
                null
            )
        }


        // Swaps in the new cursor, adds the footer once and records the last row's timestamp. When
        // offline it also derives hasMoreData from the row count: for example 25 rows gives true
        // and 12 gives false.
        override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
            with(binding) {
                if (data != null && !data.isClosed) {
                    // Update the data in the adapter
                    messageAdapter.swapCursor(data)
                    // Add the loading footer once
                    if (!footerAdded) {
                        // Footer to fake a loading more view
                        val footerView: View =
                            layoutInflater.inflate(R.layout.view_listview_footer, null, false)
                        // The footer is added with null data and as not selectable, so it takes no
                        // item clicks.
                        binding.listView.addFooterView(footerView, null, false)
                        footerAdded = true
                    }
                    // Remember the timestamp of the last row for paging
                    if (data.count > 0) {
                        // The next page starts after this last row; an empty cursor leaves the
                        // previous timestamp in place.
                        data.moveToPosition(data.count - 1)
                        lastTimestamp = DirectMessage(data).timestamp
                    }
                    // Do we have more data
                    if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                        hasMoreData = data.count >= 20
                    }
                }
            }
        }

        // Dropping the cursor keeps the adapter from reading one that the loader is releasing.
        override fun onLoaderReset(loader: Loader<Cursor>) {
            // Remove the cursor from the adapter
            messageAdapter.swapCursor(null)
        }
    }

    /**
     * Calls navigator.openDirectChat with true only when a network is available; otherwise it
     * shows the no-connection error.
     */
    private fun openDirectChat(user: UserInfo) {
        if (NetworkUtils.isNetworkAvailable(requireContext())) navigator.openDirectChat(user, true) else coreUtil.showNoConnectionError()
    }

    /**
     * Asks storage for inbox rows since the given timestamp, with 0 and clearAll for a full
     * reload. When online it returns at once if a request is pending, and otherwise sets loading.
     * When offline, only user actions get the error and a stopped spinner.
     */
    private fun requestMessages(isUserAction: Boolean, useProgress: Boolean, since: Long, clearAll: Boolean) {
        val hasNetwork = NetworkUtils.isNetworkAvailable(requireContext())
        if (hasNetwork) {
            if (loading) return
            loading = true
            
            // loading is already set, so a second call during the 100 ms delay is still dropped;
            // the spinner and the request both run in the posted runnable.
            if (useProgress) {
                // Show the refresh indicator after a short delay
                binding.swipeRefresh.postDelayed({
                    binding.swipeRefresh.isRefreshing = true
                    storage.requestInbox(since, clearAll)
                }, 100)
            } else {
                storage.requestInbox(since, clearAll)
            }
        } else if (isUserAction) {
            coreUtil.showNoConnectionError()
            binding.swipeRefresh.isRefreshing = false
        }
    }

    private fun startPolling() {
        // Cancelling the old timer first keeps repeated resumes from stacking timers.
        stopPolling()
        pollTimer = Timer()
        val hasHighPermission = NotificationHelper.canNotify(requireContext(), "direct")
        // Polls every 15 s when canNotify is false and every 30 s when it is true; the first poll
        // comes after one full period.
        val period = if (!hasHighPermission) 15000L else 30000L
        pollTimer?.schedule(object : TimerTask() {
            override fun run() {
                // Runs on the Timer's background thread, not on the main thread.
                if (NetworkUtils.isNetworkAvailable(requireContext())) {
                    // Poll for new messages
                    storage.refreshDirect(null, null)
                }
            }
        }, period, period)
    }

    private fun stopPolling() {
        // cancel stops future runs and purge drops the cancelled tasks; pollTimer still refers to
        // the cancelled timer afterwards.
        pollTimer?.let {
            it.cancel()
            it.purge()
        }
    }

    /**
     * Builds the list screen, wires clicks, scrolling and swipe refresh, and starts the loader. It
     * may offer the notification settings, then starts a silent full load.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = RefreshListBinding.inflate(inflater, container, false)
        // The new view has a new ListView without a footer, so onLoadFinished must add the footer
        // again.
        footerAdded = false
        getAppBarProvider().mergeAppBarConfigurator(
            ActionBarHelper(
                mainActivity,
                binding.includedToolbar.appBarLayout
            )
        ).apply {
            val toolbarTitle = context?.resources?.getString(R.string.string_message)
            applyConfigDefaults(
                title = toolbarTitle,
                navigationHidden = true
            )
        }

        // Moves the adapter's cursor to the tapped row and opens that row's chat; if the cursor is
        // closed, the tap is ignored.
        binding.listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position: Int, _ ->
            val cursor: Cursor = messageAdapter.cursor
            if (cursor.isClosed) return@OnItemClickListener
            cursor.moveToPosition(position)
            val message = DirectMessage(cursor)
            navigator.openDirectChat(message.userInfo)
        }
        binding.listView.onItemLongClickListener =
            AdapterView.OnItemLongClickListener { _, _, position: Int, _ ->
                // Vibrate
                val v = requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
                if (v != null) {
                    // The predefined click effect requires Q or later; older versions fall back to
                    // a 15 ms vibration.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        v.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK))
                    } else {
                        v.vibrate(15)
                    }
                }
                val cursor: Cursor = messageAdapter.cursor
                if (cursor.isClosed) return@OnItemLongClickListener true
                cursor.moveToPosition(position)
                val message = DirectMessage(cursor)
                // The menu labels and icons come from the two array resources; only index 0, which
                // opens the chat, is acted on.
                val conversationMenu = ItemPickerDialogFragment.newInstance(
                    null,
                    null,
                    R.array.message_conversation_texts,
                    R.array.message_conversation_icons,
                    0
                )
                conversationMenu.setListener(object : ItemPickerDialogFragment.ItemSelectedListener {
                    override fun onItemSelected(requestId: Int, index: Int) {
                        when (index) {
                            0 -> openDirectChat(message.userInfo)
                        }
                    }
                })
                conversationMenu.show(parentFragmentManager, "direct_inbox_menu")
                // Returning true consumes the long press, so no normal click follows it.
                true
            }
        binding.listView.adapter = messageAdapter
        binding.listView.setOnScrollListener(scrollListener)

        binding.swipeRefresh.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(requireContext(),
            R.color.greyTab
        ))
        // Only full refresh on swipe down
        binding.swipeRefresh.setOnRefreshListener { requestMessages(true, true, 0, true) }
        binding.swipeRefresh.setColorSchemeResources(R.color.colorAccent)

        // Init loader
        loaderManager.initLoader(loaderId, Bundle(), loaderCallbacks)
        DatabaseManager.getInstance().updateDirectMessageStatusAsync()
        // When canNotify is false, an indefinite snackbar offers the app notification settings;
        // any exception from building or showing it is caught and ignored.
        if (!NotificationHelper.canNotify(requireContext(), "direct")) {
            try {
                val snackbar: Snackbar = SnackbarFactory.makeSnackbar(
                    requireContext(),
                    1,
                    binding.listView,
                    getString(R.string.enable_notifications_description),
                    Snackbar.LENGTH_INDEFINITE
                )
                snackbar.setAction(R.string.settings) {
                    val intent = Intent()
                    // Puts both the app_package and app_uid extras and the APP_PACKAGE extra on
                    // the intent, so the settings screen can find the package on different Android
                    // versions.
                    intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("app_package", requireActivity().packageName)
                    intent.putExtra("app_uid", requireActivity().applicationInfo.uid)
                    intent.putExtra(
                        "android.provider.extra.APP_PACKAGE", requireActivity().packageName
                    )
                    startActivity(intent)
                }
                snackbar.show()
            } catch (e: Exception) {
            }
        }
        // The first load passes since 0 and clearAll true; it shows no spinner and, being no user
        // action, shows no offline error.
        requestMessages(false, false, 0, true)

        return binding.root
    }

    private val scrollListener: AbsListView.OnScrollListener = object : AbsListView.OnScrollListener {
        override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}
        override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            // Does nothing while a request is pending or after the last reply reported fewer than
            // 20 lines.
            if (!hasMoreData || loading) {
                return
            }
            // Index just past the last visible row: for example, first item 10 with 8 visible
            // gives 18.
            val currentFirstVisibleItem = firstVisibleItem + visibleItemCount
            if (currentFirstVisibleItem > lastScrollPosition) {
                // This is true only when the index equals totalItemCount - 1, for example 18 with
                // 19 items. That means exactly one item, the footer, lies below the visible range,
                // so the next page starts just before the footer scrolls in.
                if (currentFirstVisibleItem < totalItemCount && currentFirstVisibleItem > totalItemCount - 2) {
                    requestMessages(true, false, lastTimestamp, false)
                }
            }
            // Not updated on the early return above, so the first scroll after a load compares
            // against the value from before it.
            lastScrollPosition = currentFirstVisibleItem
        }
    }

    override fun onPause() {
        super.onPause()
        // Polling runs only while the fragment is resumed.
        stopPolling()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopPolling()
    }

    /**
     * Each resume requests rows since 0 without clearing and without a spinner, then restarts
     * polling.
     */
    override fun onResume() {
        super.onResume()
        // Always refresh
        requestMessages(false, false,0, false)
        startPolling()
    }
}
