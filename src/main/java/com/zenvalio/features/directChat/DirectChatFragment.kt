/*
 * Shows one direct-message conversation. A CursorLoader on the content provider supplies this
 * user's messages, oldest first, to the list adapter, while requests made through storage fill the
 * database and the loader's updates redraw the list. Sending writes the message to the local
 * database first and then passes it to storage. Results come back through onEvent and
 * onNotification, which re-enable the send button, clear the loading flag and decide whether older
 * history remains. Between onResume and onPause the fragment listens on EventBus, runs a periodic
 * refresh timer and publishes its user in activeChatUser, and the typed draft is kept in default
 * shared preferences under a key that includes the user id.
 */
package com.zenvalio.features.directChat

import app.follow.ui.DirectMessageAdapter
import android.content.Context
import android.content.DialogInterface
import android.database.Cursor
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import appbar.AppBarConfigurator
import args.DirectChatFragmentArgs
import app.ui.fragments.BaseFragment
import com.zenvalio.R
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.datamodel.DirectMessage
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.core.util.takeWrapperTaps
import com.zenvalio.core.util.NewsCountStore
import com.zenvalio.core.util.SequenceCounter
import com.zenvalio.core.util.Md5Util
import com.zenvalio.core.util.setClickAction
import com.zenvalio.core.util.showKeyboard
import com.zenvalio.core.util.showSnackbar
import app.data.repository.DatabaseManager
import app.ui.binding.SearchListBinding
import app.dialog.WideBottomSheetDialog
import events.NewMessageEvent
import events.UnreadCountEvent
import java.util.Timer
import java.util.TimerTask
import app.notify.NotificationHelper
import de.greenrobot.event.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Direct Message Chat Screen
 *
 * This Fragment displays the conversation between the current user and another user.
 * It supports sending, receiving, and loading historical messages, as well as blocking users.
 */
class DirectChatFragment : BaseFragment(true) {

    /**
     * Set to the chat user's id in onResume and cleared in onPause, so it is non-null only while
     * this screen is resumed; as a JvmField it reads as a plain static field from Java.
     */
    companion object {
        /** Tracks the user ID of the chat currently visible. */
        @JvmField
        var activeChatUser: String? = null
    }

    private lateinit var binding: SearchListBinding
    private val navArgs: DirectChatFragmentArgs by navArgs()
    /**
     * Koin builds the view model with the navigation args' params, so the args must be readable
     * the first time viewModel is touched.
     */
    val viewModel: DirectChatViewModel by viewModel { parametersOf(navArgs.params) }

    /**
     * Re-read and cast on every access; if getViewModel() returns another type, the cast throws
     * ClassCastException.
     */
    private val params: DirectDataSharedViewModel.DirectDataSharedArgs
        get() = viewModel.getViewModel() as DirectDataSharedViewModel.DirectDataSharedArgs
    private val chatUser: UserInfo
        get() = params.user
    override val screenName: String = "direct/chat"
    /**
     * Replaced with a new Timer on each startRefreshTimer, because a cancelled Timer cannot
     * schedule again.
     */
    private var refreshTimer: Timer? = null
    private val loaderId = SequenceCounter.next()
    /**
     * Set by loadMessages before a history request and cleared when request 401 reports back;
     * while it is true, scrolling and NewMessageEvent start no further loads.
     */
    private var isLoading = false
    /**
     * Starts false, so scroll paging stays off until the first 401 notification reports a full
     * page.
     */
    private var hasMoreHistory = false

    private val messageAdapter: DirectMessageAdapter by lazy {
        DirectMessageAdapter(requireContext(), this, chatUser)
    }

    /**
     * Inflated once and then attached or detached as a list header; headerShown mirrors whether it
     * is attached, so addHeaderView is not called twice.
     */
    private val loadingHeader: View by lazy {
        LayoutInflater.from(requireContext())
            .inflate(R.layout.direct_message_loading, null, false)
    }

    private var headerShown = false
    /**
     * The first visible position from the previous onScroll; a smaller new value means the user is
     * scrolling up.
     */
    private var firstVisibleIndex = 1
    /**
     * Timestamp of cursor row 0, the oldest loaded message, sent as the paging point for the next
     * older page; stays 0 until the loader delivers a row.
     */
    private var oldestTimestamp = 0L
    /**
     * Used only to delay and coalesce the refreshes triggered by NewMessageEvent.
     */
    private val handler = Handler(Looper.getMainLooper())

    // ---------- Lifecycle ----------
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SearchListBinding.inflate(inflater, container, false)
        val afl = binding.root

        // Toolbar with avatar
        viewModel
            .mergeAppBarConfigurator(AppBarConfigurator(mainActivity, binding.toolbarInclude.appBar))
            .apply {
                configure(title = chatUser.name, avatarUrl = chatUser.pictureMsUrl)
                addMenuProvider(menuProvider, viewLifecycleOwner)
            }

        // Message input, restoring any saved draft
        binding.directEditText.apply {
            imeOptions = EditorInfo.IME_ACTION_DONE
            setOnEditorActionListener { _, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                    event?.keyCode == KeyEvent.KEYCODE_ENTER ||
                    event?.action == KeyEvent.ACTION_DOWN
                ) {
                    sendMessage()
                    true
                } else false
            }
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    // Text made only of characters up to ' ' trims to empty, so for example "  \n"
                    // leaves the button disabled.
                    binding.directButtonSubmit.isEnabled = s.toString().trim { it <= ' ' }.isNotEmpty()
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })
            val defPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
            // Each user id gets its own draft key; the watcher above is already attached, so
            // restoring a non-blank draft enables the send button.
            setText(defPrefs.getString("com.zenvalio.app.SHARED_PREF_DIRECT_MESSAGE_USER." + chatUser.id, ""))
        }

        binding.directButtonSubmit.setClickAction { sendMessage() }
        // The word beside the send button takes its taps too (not while the button is off).
        binding.directButtonSubmit.takeWrapperTaps()
        binding.resultsList.adapter = messageAdapter
        binding.resultsList.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // Paging runs only while older history remains and no request is in flight.
                if (!hasMoreHistory || isLoading) return

                // Example: the first visible position goes from 5 to 3, so the user is scrolling
                // up and the header is added; the older page is requested only once the position
                // drops below 2, at the very top.
                if (firstVisibleItem < firstVisibleIndex) {
                    if (!headerShown) {
                        binding.resultsList.addHeaderView(loadingHeader)
                        headerShown = true
                    }

                    if (firstVisibleItem < 2) {
                        loadMessages(true, oldestTimestamp, false)
                    }
                }
                firstVisibleIndex = firstVisibleItem
            }
        })

        // Load conversation history
        LoaderManager.getInstance(this).initLoader(loaderId, Bundle(), loaderCallbacks)
        // The first load shows no offline error, starts from timestamp 0 and passes reset as true.
        loadMessages(false, 0, true)

        // Mark messages as read
        if (DatabaseManager.getInstance().hasUnreadMessages(chatUser.id)) {
            DatabaseManager.getInstance().markMessagesRead(chatUser.id, false)
            // Counts this conversation as read: 3 becomes 2, while 0 stays 0 instead of going to
            // -1; the new total is then broadcast for "direct".
            val newCount = (NewsCountStore.getUnreadChats(requireContext()) - 1).coerceAtLeast(0)
            NewsCountStore.setUnreadChats(requireContext(), newCount)
            EventBus.getDefault().post(UnreadCountEvent(newCount, "direct"))
        }

        return afl
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (params.openKeyboard) {
            binding.directEditText.showKeyboard()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.appBarConfigurator?.removeMenuProvider(menuProvider)

        stopRefreshTimer()
        // Any exception while saving the draft is caught and ignored, so onDestroy still finishes.
        try {
            // Save draft
            val defPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
            val text = binding.directEditText.text.toString()
            // An empty field removes the key, so no stale draft comes back; the text is stored
            // untrimmed, so a whitespace-only draft is kept.
            if (text.isNotEmpty()) {
                defPrefs.edit().putString("com.zenvalio.app.SHARED_PREF_DIRECT_MESSAGE_USER." + chatUser.id, text).apply()
            } else {
                defPrefs.edit().remove("com.zenvalio.app.SHARED_PREF_DIRECT_MESSAGE_USER." + chatUser.id).apply()
            }
        } catch (e: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.directEditText.windowToken, 0)
        // These steps undo onResume; EventBus registration must stay paired, because the two calls
        // run on every pause and resume.
        activeChatUser = null
        EventBus.getDefault().unregister(this)
        stopRefreshTimer()
    }

    override fun onResume() {
        super.onResume()
        startRefreshTimer()
        activeChatUser = chatUser.id
        EventBus.getDefault().register(this)
    }

    // ---------- Refresh Timer ----------
    private fun startRefreshTimer() {
        stopRefreshTimer()
        refreshTimer = Timer()
        // 15 seconds when NotificationHelper.canNotify is false for "direct", otherwise 30
        // seconds; the value is both the first delay and the period.
        val delay = if (!NotificationHelper.canNotify(requireContext(), "direct")) {
            15000L
        } else {
            30000L
        }
        refreshTimer?.schedule(object : TimerTask() {
            override fun run() {
                // Runs on the Timer's background thread, and the refresh is skipped while the
                // device is offline.
                if (NetworkUtils.isConnected(requireContext())) {
                    storage.refreshDirect(chatUser.id, null)
                }
            }
        }, delay, delay)
    }

    private fun stopRefreshTimer() {
        // cancel stops future runs; purge then drops the cancelled tasks from the timer's queue.
        refreshTimer?.cancel()
        refreshTimer?.purge()
    }

    /**
     * Added to the app bar in onCreateView and removed in onDestroy; it returns true only for the
     * two items it handles.
     */
    private val menuProvider = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.direct_chat, menu)
        }

        override fun onMenuItemSelected(item: MenuItem): Boolean = when (item.itemId) {
            R.id.action_block_user -> {
                showBlockDialog()
                true
            }

            R.id.action_profile -> {
                navigator.openProfile(chatUser)
                true
            }

            else -> false
        }
    }

    private fun showBlockDialog() {
        val dialog = AlertDialog.Builder(requireContext()).create()
        dialog.setTitle(resources.getString(R.string.app_direct_message_block_user))
        // Yes opens the block page through navigator, passing the user id and an MD5 checksum that
        // Md5Util computes from that id.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.app_yes)) { _, _ ->
            navigator.openUrl(
                "https://tripjournal.example/account/blocked?action=block&user=${chatUser.id}&checksum=${Md5Util.md5Hex(chatUser.id + "BLOCK_CHECKSUM_SALT")}",
                zoomImg = true
            )
        }
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, resources.getString(R.string.app_no)) { d, _ ->
            d.dismiss()
        }
        // Styling happens in the show listener because the dialog's buttons are only available
        // once it is shown.
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).apply {
                setTypeface(typeface, Typeface.BOLD)
                background = ContextCompat.getDrawable(requireContext(), R.drawable.selector_background_red)
            }
        }
        dialog.show()
    }

    // ---------- Message Loading & Sending ----------
    private var lastEventTime = 0L
    /**
     * Each new event cancels any pending refresh and schedules a new one 3 seconds later, so a
     * burst of events within 3 seconds leads to a single refresh. Nothing is scheduled while
     * loading or offline.
     */
    fun onEventMainThread(event: NewMessageEvent) {
        if (lastEventTime != event.time) {
            lastEventTime = event.time
            if (!isLoading && NetworkUtils.isConnected(requireContext())) {
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed({ storage.refreshDirect(chatUser.id, null) }, 3000)
            }
        }
    }

    /**
     * When offline, the header is removed and the no-connection message shown only if showError is
     * set; otherwise the call fails silently. The answer comes back as request 401.
     */
    private fun loadMessages(showError: Boolean, timestamp: Long, reset: Boolean) {
        if (!NetworkUtils.isConnected(requireContext())) {
            if (showError) {
                binding.resultsList.removeHeaderView(loadingHeader)
                headerShown = false
                coreUtil.showNoConnection()
            }
            return
        }
        if (isLoading) return
        isLoading = true
        storage.requestChat(chatUser.id, timestamp, reset)
    }

    /**
     * Retries sending a failed message.
     */
    private fun resendMessage(message: DirectMessage) {
        if (!NetworkUtils.isConnected(requireContext())) {
            coreUtil.showNoConnection()
            return
        }
        storage.sendDirectMessage(message)
    }

    /**
     * Builds a new DirectMessage from the input field, stores it locally and sends it.
     */
    private fun sendMessage() {
        if (!NetworkUtils.isConnected(requireContext())) {
            coreUtil.showNoConnection()
            return
        }
        val text = binding.directEditText.text.toString().trim { it <= ' ' }
        if (text.isEmpty()) return

        // Stays disabled until request 410 reports back through onEvent or onNotification.
        binding.directButtonSubmit.isEnabled = false

        val directMessage = DirectMessage().apply {
            // Seconds, not milliseconds, which the two-hour comparison below relies on.
            timestamp = System.currentTimeMillis() / 1000
            this.text = text
            self = true
            status = 2
            userInfo = chatUser
            unread = true

            val cursor = messageAdapter.cursor
            if (cursor != null && cursor.moveToLast()) {
                val lastMessage = DirectMessage(cursor, chatUser)
                // Example: the last message is at 1000 s and the new one at 8300 s; the gap of
                // 7300 is more than 7200, so the date is shown. With an empty or missing cursor
                // the date is always shown.
                if (timestamp - lastMessage.timestamp > 60 * 60 * 2) {
                    showDate = true
                }
            } else {
                showDate = true
            }
            // The message is stored locally first, and the returned row id becomes its id, so the
            // object passed to storage matches the local row.
            id = DatabaseManager.getInstance().insertDirectMessage(this)
        }
        storage.sendDirectMessage(directMessage)
        // Clearing the field fires the watcher, which keeps the send button disabled.
        binding.directEditText.setText("")
    }

    // 401: message history request, 410: send request
    override fun onEvent(requestType: Int, metaData: Bundle, message: String) {
        // Restores input after a send result and clears the loading state after a history result;
        // a snackbar with the message follows for every request type except 402.
        when (requestType) {
            410 -> {
                binding.directButtonSubmit.isEnabled = true
                binding.directEditText.requestFocus()
            }

            401 -> {
                isLoading = false
                binding.resultsList.removeHeaderView(loadingHeader)
                headerShown = false
            }
        }

        if (requestType != 402) {
            coreUtil.showSnackbar(message)
        }
    }

    override fun onNotification(requestType: Int, metaData: Bundle) {
        when (requestType) {
            401 -> {
                isLoading = false
                val lines = metaData.getInt("com.zenvalio.app.EXTRA_DIRECT_NEW_LINES", 0)
                // Fewer than 25 new lines means the oldest page was reached: 25 keeps paging and
                // the header on, while 10 turns paging off and removes the header.
                hasMoreHistory = lines >= 25
                if (!hasMoreHistory) {
                    binding.resultsList.removeHeaderView(loadingHeader)
                    headerShown = false
                }
            }

            410 -> {
                binding.directButtonSubmit.isEnabled = true
                binding.directEditText.requestFocus()
            }
            else -> {
                // Any other request type is handed to the base class's handling.
                super.onNotification(requestType, metaData)
            }
        }
    }

    // ---------- LoaderManager ----------
    private val loaderCallbacks = object : LoaderManager.LoaderCallbacks<Cursor> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            // The user id is appended to the chat URI, and ascending dm_timestamp order puts the
            // oldest message at row 0.
            return CursorLoader(
                requireContext(),
                Uri.parse("${ZenvaLioContentProvider.DIRECT_MESSAGES_CHAT_URI}/${chatUser.id}"),
                DirectMessage.PROJECTION, null, null, "dm_timestamp ASC"
            )
        }

        override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
            if (cursor == null || cursor.isClosed) return
            if (cursor.count > 0 && cursor.moveToPosition(0)) {
                oldestTimestamp = DirectMessage(cursor, chatUser).timestamp
            }
            // Number of rows added since the last load. Example: the list held 26 positions with 1
            // header (25 messages) and the cursor now has 50 rows, so offset is 25.
            val offset = cursor.count - (binding.resultsList.count - binding.resultsList.headerViewsCount)
            var fv = binding.resultsList.firstVisiblePosition
            var appliedOffset = 0
            // If the top position is inside the header, fv is shifted by the header count and that
            // child's top, minus list padding, is kept as the pixel offset; otherwise the offset
            // stays 0.
            if (fv < binding.resultsList.headerViewsCount) {
                fv += binding.resultsList.headerViewsCount
                val v = binding.resultsList.getChildAt(fv)
                if (v != null) {
                    appliedOffset = v.top - binding.resultsList.paddingTop
                }
            }
            messageAdapter.swapCursor(cursor)
            // Selecting fv plus offset keeps the same message in view after older rows are added
            // above it.
            binding.resultsList.setSelectionFromTop(fv + offset, appliedOffset)
        }

        override fun onLoaderReset(loader: Loader<Cursor>) {
            // Releases the cursor so the adapter holds no reference once the loader resets.
            messageAdapter.swapCursor(null)
        }
    }

    // ---------- Misc ----------
    fun showErrorMenu(dm: DirectMessage) {
        // Hides the keyboard before opening the sheet; the sheet's actions close it and then
        // either resend the same message through resendMessage or delete it through
        // DatabaseManager's async delete.
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.directEditText.windowToken, 0)
        WideBottomSheetDialog(requireContext()).apply {
            setContentView(this@DirectChatFragment.layoutInflater.inflate(R.layout.direct_message_sheet, null))
            findViewById<View?>(R.id.action_resend)?.setOnClickListener {
                dismiss()
                resendMessage(dm)
            }
            findViewById<View?>(R.id.action_delete)?.setOnClickListener {
                dismiss()
                DatabaseManager.getInstance().deleteDirectMessageAsync(dm)
            }
        }.show()
    }
}
