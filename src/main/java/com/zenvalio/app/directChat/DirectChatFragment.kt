/*
 * Shows a one-to-one message thread with a single user and lets the user send, resend, delete and
 * block. A CursorLoader streams the stored messages for that user, oldest first, into the list
 * adapter. Network requests (initial load, older pages, sends, periodic and event-driven
 * refreshes) report back through onRequestSuccess and onRequestError. The flags isLoading,
 * hasMoreHistory and headerShown are shared between the scroll listener, loadMessages and those
 * callbacks. A refresh timer and the activeUserId marker run only between onResume and onPause,
 * and an unsent draft is kept in shared preferences across instances.
 */
package com.zenvalio.app.directChat

import adapters.DirectMessageAdapter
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
import ba.c_2
import com.zenvalio.app.BaseFragment
import com.zenvalio.app.R
import com.zenvalio.contentprovider.ZenvaLioContentProvider
import com.zenvalio.datamodel.DirectMessage
import com.zenvalio.util.AppBarConfigurator
import com.zenvalio.util.AppSettings
import com.zenvalio.util.BottomSheetMenu
import com.zenvalio.util.ChecksumUtil
import com.zenvalio.util.ConnectivityUtils
import com.zenvalio.util.LoaderIds
import com.zenvalio.util.ViewUtils
import databinding.DirectChatBinding
import events.BadgeUpdateEvent
import events.MessageEvent
import features.FeatureFlags
import navargs.DirectChatFragmentArgs
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import storage.SessionManager
import java.util.Timer
import java.util.TimerTask

class DirectChatFragment : BaseFragment(true) {

    private lateinit var binding: DirectChatBinding

    /**
     * Navigation arguments whose params are passed to the view model factory, so the chat's user
     * comes from these arguments.
     */
    private val hostViewModel: DirectChatFragmentArgs by navArgs()

    override val viewModel: DirectChatViewModel by viewModel { parametersOf(hostViewModel.params) }

    private val chatState
        get() = viewModel.state

    private val user get() = chatState.user

    /**
     * Built lazily on first use in onCreateView, because it needs a context and the user from the
     * view model state.
     */
    private val adapter by lazy { DirectMessageAdapter(requireContext(), this, user) }

    /**
     * Starts false, so no older page is requested until a load response reports at least 25 new
     * lines.
     */
    private var hasMoreHistory = false
    /**
     * Timestamp of the first row of the loaded cursor, which is the oldest because the loader
     * sorts ascending; passed as the paging bound for older pages.
     */
    private var oldestTimestamp: Long = 0
    /**
     * Guards against overlapping loads: set in loadMessages and cleared only by the type-401
     * request callbacks.
     */
    private var isLoading = false
    private var headerShown = false
    private val headerView by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.direct_chat_progress, null, false)
    }
    /**
     * Previous first visible row, used by the scroll listener to tell upward scrolling from
     * downward; updated only while more history may be fetched.
     */
    private var firstVisiblePosition = 1
    /**
     * Id of the last MessageEvent handled, so a repeated delivery of the same event is ignored.
     */
    private var lastEventId: Long = 0

    private var refreshTimer: Timer? = null
    /**
     * Main-thread handler used only to debounce event-driven refreshes.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    override val analyticsScreenID: String = "direct/chat"

    /**
     * Attached to the app bar in onCreateView for the view lifecycle and detached again in
     * onDestroy.
     */
    private val menuProvider = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.menu_direct_chat, menu)
        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            return when (menuItem.itemId) {
                R.id.action_profile -> {
                    navigationService.openUserProfile(user)
                    true
                }
                R.id.action_block_user -> {
                    showBlockDialog(); true
                }
                else -> false
            }
        }
    }

    /**
     * The confirm button opens an in-app page carrying the user id and a checksum of that id plus
     * a fixed suffix; cancel only dismisses.
     */
    private fun showBlockDialog() {
        val dialog = AlertDialog.Builder(requireContext()).create()
        dialog.setMessage(resources.getString(R.string.dialog_title_confirm))
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.confirm_action_block)) { _, _ ->
            navigationService.openUrl(
                "https://travelapp.example/account/blocked?action=block&user=" + user.userId
                        + "&checksum=" + ChecksumUtil.checksum(user.userId + "BLOCK_CHECKSUM_SALT"),
                openInApp = true
            )
        }
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, resources.getString(R.string.action_cancel)) { di, _ -> di.dismiss() }
        // Buttons exist only once the dialog is shown, so the bold text and red background are
        // applied in the show listener.
        dialog.setOnShowListener {
            val b = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            b.setTypeface(b.typeface, Typeface.BOLD)
            b.background = ContextCompat.getDrawable(requireContext(), R.drawable.alert_red_button)
        }
        dialog.show()
    }

    /**
     * Loads this user's stored messages and keeps the list scrolled to the same message when older
     * rows are added above.
     */
    private val loaderCallbacks = object : LoaderManager.LoaderCallbacks<Cursor> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            return CursorLoader(
                requireContext(),
                Uri.parse("${ZenvaLioContentProvider.DIRECT_MESSAGE_URI}/${user.userId}"),
                DirectMessage.PROJECTION_NO_USER, null, null,
                "dm_timestamp ASC"
            )
        }

        // Worked example: the list held 10 messages and the new cursor holds 35, so addedCount is
        // 25; with firstPos 3 the selection moves to row 28, keeping the same message at the same
        // offset.
        override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
            val b = binding
            if (cursor == null || cursor.isClosed) return

            if (cursor.count > 0 && cursor.moveToPosition(0)) {
                oldestTimestamp = DirectMessage(cursor, user).timestamp
            }

            // Rows already shown, excluding the loading header, so the difference to the new count
            // is the number of rows inserted.
            val currentCount = b.messageList.count - b.messageList.headerViewsCount
            val addedCount = cursor.count - currentCount
            var firstPos = b.messageList.firstVisiblePosition
            var marginTop = 0
            // When the first visible row is the header, the position is shifted past it and its
            // child's top offset is kept as the margin.
            if (firstPos < b.messageList.headerViewsCount) {
                firstPos += b.messageList.headerViewsCount
                val v = b.messageList.getChildAt(firstPos)
                if (v != null) marginTop = v.top - b.messageList.paddingTop
            }

            adapter.swapCursor(cursor)
            b.messageList.setSelectionFromTop(firstPos + addedCount, marginTop)
        }

        override fun onLoaderReset(loader: Loader<Cursor>) {
            adapter.swapCursor(null)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DirectChatBinding.inflate(inflater, container, false)

        viewModel.bind(AppBarConfigurator(mainActivity, binding.appBar.appBarLayout)).apply {
            configure(
                title = user.userName,
                showProfile = false,
                picture = user.userPictureMsUrl
            )
            attach(menuProvider, viewLifecycleOwner)
        }

        // Enter or Done sends; the text watcher enables the submit button only for non-blank text,
        // and the saved draft for this user is restored last so the watcher sets the button state.
        with(binding.directEditText) {
            imeOptions = EditorInfo.IME_ACTION_DONE
            setOnEditorActionListener { _, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE
                    || event?.keyCode == KeyEvent.KEYCODE_ENTER || event?.action == KeyEvent.ACTION_DOWN
                ) {
                    sendMessage(); true
                } else false
            }
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    binding.directButtonSubmit.isEnabled = s.toString().trim().isNotEmpty()
                }
            })
            setText(
                PreferenceManager.getDefaultSharedPreferences(requireContext())
                    .getString("com.zenvalio.app.SHARED_PREF_DIRECT_MESSAGE_USER." + user.userId, "")
            )
        }
        ViewUtils.setClickAction(binding.directButtonSubmit) { sendMessage() }

        binding.messageList.adapter = adapter
        // Fetches older messages when the user scrolls upward into the top two rows, adding the
        // progress header once per fetch cycle.
        binding.messageList.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                if (hasMoreHistory && !isLoading) {
                    if (firstVisibleItem < firstVisiblePosition) {
                        if (!headerShown) {
                            binding.messageList.addHeaderView(headerView)
                            headerShown = true
                        }
                        if (firstVisibleItem < 2) {
                            loadMessages(true, oldestTimestamp, false)
                        }
                    }
                    firstVisiblePosition = firstVisibleItem
                }
            }
        })

        // Stored messages appear from the loader at once; the following network load with
        // resetCount true fetches the newest page.
        loaderManager.initLoader(LoaderIds.directChat(), Bundle(), loaderCallbacks)
        loadMessages(false, 0, true)

        // Opening an unread chat clears its flag and lowers the badge count by one, never below
        // zero, and sends the new count.
        if (SessionManager.getInstance().hasUnreadMessages(user.userId)) {
            SessionManager.getInstance().setUnread(user.userId, false)
            val newBadgeCount = maxOf(0, AppSettings.getBadgeCount(requireContext()) - 1)
            AppSettings.setBadgeCount(requireContext(), newBadgeCount)
            c_2.b().k(BadgeUpdateEvent(newBadgeCount, "direct"))
        }
        return binding.root
    }

    /**
     * Saves the non-empty draft under a per-user key or removes the key, so onCreateView restores
     * it; any failure is swallowed.
     */
    override fun onDestroy() {
        super.onDestroy()
        (viewModel.appBarConfigurator)?.detach(menuProvider)
        stopRefreshTimer()
        try {
            val sp = PreferenceManager.getDefaultSharedPreferences(requireContext())
            val editor = if (binding.directEditText.text.toString().isNotEmpty()) {
                sp.edit().putString(
                    "com.zenvalio.app.SHARED_PREF_DIRECT_MESSAGE_USER." + user.userId,
                    binding.directEditText.text.toString()
                )
            } else {
                sp.edit().remove("com.zenvalio.app.SHARED_PREF_DIRECT_MESSAGE_USER." + user.userId)
            }
            editor.apply()
        } catch (_: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.directEditText.windowToken, 0)
        // Cleared so that no chat is marked active while this one is paused.
        activeUserId = null
        c_2.b().p(this)
        stopRefreshTimer()
    }

    /**
     * For type 401 the loading flag and header are reset so a later scroll can retry; for 410 the
     * submit button is re-enabled. The error text is shown for every type except 402.
     */
    override fun onRequestError(requestType: Int, metaData: Bundle, message: String) {
        when (requestType) {
            401 -> {
                isLoading = false
                binding.messageList.removeHeaderView(headerView)
                headerShown = false
            }
            410 -> {
                binding.directButtonSubmit.isEnabled = true
                binding.directEditText.requestFocus()
            }
        }
        if (requestType != 402) {
            messageDisplayer.showMessage(message)
        }
    }

    /**
     * For 401, a response reporting 25 or more new lines means more history may exist; otherwise
     * the header is removed and paging stops. Other types than 401 and 410 go to the base class.
     */
    override fun onRequestSuccess(requestType: Int, metaData: Bundle) {
        when (requestType) {
            401 -> {
                isLoading = false
                hasMoreHistory = metaData.getInt("com.zenvalio.app.EXTRA_DIRECT_NEW_LINES", 0) >= 25
                if (!hasMoreHistory) {
                    binding.messageList.removeHeaderView(headerView)
                    headerShown = false
                }
            }
            410 -> {
                binding.directButtonSubmit.isEnabled = true
                binding.directEditText.requestFocus()
            }
            else -> super.onRequestSuccess(requestType, metaData)
        }
    }

    /**
     * Starts periodic refresh and marks this user's chat as active until onPause.
     */
    override fun onResume() {
        super.onResume()
        startRefreshTimer()
        activeUserId = user.userId
        c_2.b().n(this)
    }

    /**
     * Skips the request while another load is running. Offline, only calls with includeDirect true
     * remove the header and show the no-connection message, so the initial load fails silently.
     */
    private fun loadMessages(includeDirect: Boolean, oldestTimestamp: Long, resetCount: Boolean) {
        if (ConnectivityUtils.isConnected(requireContext())) {
            if (!isLoading) {
                isLoading = true
                networkManager.loadDirectMessages(user.userId, oldestTimestamp, resetCount)
            }
        } else if (includeDirect) {
            binding.messageList.removeHeaderView(headerView)
            headerShown = false
            messageDisplayer.showNoConnection()
        }
    }

    /**
     * Hides the keyboard before showing the bottom sheet; each action dismisses the sheet first.
     */
    fun showMessageMenu(message: DirectMessage) {
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.directEditText.windowToken, 0)
        val sheet = BottomSheetMenu(requireContext())
        sheet.setContentView(layoutInflater.inflate(R.layout.direct_chat_menu, null))
        sheet.findViewById<View>(R.id.resend_message)?.setOnClickListener {
            sheet.dismiss(); resendMessage(message)
        }
        sheet.findViewById<View>(R.id.delete_message)?.setOnClickListener {
            sheet.dismiss(); SessionManager.getInstance().deleteMessage(message)
        }
        sheet.show()
    }

    private fun resendMessage(message: DirectMessage) {
        if (!ConnectivityUtils.isConnected(requireContext())) {
            messageDisplayer.showNoConnection()
            return
        }
        networkManager.sendDirectMessage(message)
    }

    /**
     * The message is saved locally first so it gets an id and appears through the loader, then
     * sent; timestamps are in seconds.
     */
    private fun sendMessage() {
        if (!ConnectivityUtils.isConnected(requireContext())) {
            messageDisplayer.showNoConnection()
            return
        }
        val text = binding.directEditText.text.toString().trim()
        if (text.isNotEmpty()) {
            // Clearing the text below also disables the button through the text watcher; a
            // type-410 response re-enables it and refocuses the input.
            binding.directButtonSubmit.isEnabled = false
            val message = DirectMessage().apply {
                timestamp = System.currentTimeMillis() / 1000
                this.text = text
                self = true
                status = 2
                userInfo = user
                unread = true
            }

            val lastCursor = adapter.cursor
            // The date is shown when more than 7200 seconds passed since the last stored message,
            // or when there is none; e.g. 7201 seconds later sets showDate.
            if (lastCursor != null && lastCursor.moveToLast()) {
                val last = DirectMessage(lastCursor, user)
                if (message.timestamp - last.timestamp > 30 * 240) message.showDate = true  // 2 hours
            } else {
                message.showDate = true
            }

            message.id = SessionManager.getInstance().saveMessage(message)
            networkManager.sendDirectMessage(message)
            binding.directEditText.setText("")
        }
    }

    /**
     * Stopping first keeps at most one timer alive across repeated resumes. The first refresh runs
     * one period after start: 30 seconds with the feature flag on, 15 seconds otherwise. The task
     * runs on the timer's own thread.
     */
    private fun startRefreshTimer() {
        stopRefreshTimer()
        refreshTimer = Timer()
        val freq = if (FeatureFlags.isEnabled(requireContext(), "direct")) {
            30000L
        } else {
            15000L
        }
        refreshTimer?.schedule(object : TimerTask() {
            override fun run() {
                if (ConnectivityUtils.isConnected(requireContext())) {
                    networkManager.refreshDirectMessages(user.userId, null)
                }
            }
        }, freq, freq)
    }

    /**
     * A cancelled Timer cannot be rescheduled, which is why startRefreshTimer always creates a new
     * one.
     */
    private fun stopRefreshTimer() {
        refreshTimer?.cancel()
        refreshTimer?.purge()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (chatState.shouldFocusInput()) {
            ViewUtils.showKeyboard(binding.directEditText)
        }
    }

    // region EventBus events
    fun onEventMainThread(event: MessageEvent) {
        if (lastEventId == event.eventId) return
        lastEventId = event.eventId
        if (!isLoading && ConnectivityUtils.isConnected(requireContext())) {
            mainHandler.removeCallbacksAndMessages(null)
            mainHandler.postDelayed({
                networkManager.refreshDirectMessages(user.userId, null)
            }, 3 * 1000L)
        }
    }
    // endregion

    companion object {
        /**
         * Exposed as a static field for Java callers; holds the chat user's id only while this
         * fragment is resumed.
         */
        @JvmField
        var activeUserId: String? = null
    }
}
