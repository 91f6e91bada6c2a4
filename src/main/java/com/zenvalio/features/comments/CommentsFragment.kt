/*
 * Shows the comments of a footprint, or of one of its images, from a cursor loader over the
 * content provider, and lets the user post, reply to, edit, delete and translate them.
 * onCreateView builds the views and starts the loader with the footprint and image filename.
 * onLoadFinished swaps each cursor into the adapter and, on the first delivery, asks `storage` for
 * a server refresh. Server outcomes come back through onEvent, which shows a message, and
 * onNotification, with type 130 for loading and 140 for posting. The fields needsRefresh,
 * commentsLoaded, commentCount and replyTarget are shared by these callbacks, onResume and the
 * adapter, and sendResult reports a count to the caller from onStop.
 */
package com.zenvalio.features.comments

import app.ui.actionbar.ActionBarHelper
import android.content.Context
import android.content.pm.ActivityInfo
import android.database.Cursor
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.SimpleCursorAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.setFragmentResult
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.zenvalio.app.R
import com.zenvalio.app.databinding.CommentsFragmentBinding
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.datamodel.Comment
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.ImageMetaData
import com.zenvalio.core.util.StringUtils
import com.zenvalio.core.util.isCursorClosed
import com.zenvalio.core.util.isNetworkAvailable
import com.zenvalio.core.util.isNotEmpty
import com.zenvalio.core.util.setClickAction
import com.zenvalio.core.util.setVisible
import com.zenvalio.core.util.showKeyboard
import com.zenvalio.core.util.showMessage
import app.common.KeyboardVisibilityObserver
import app.dialog.InputDialogFragment
import app.ui.fragments.BaseFragment
import app.comments.CommentsFragmentArgs
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import app.data.repository.DatabaseManager
import span.ColorLinkSpan
import java.text.Bidi

/**
 * Screen showing comments for a find.
 */
class CommentsFragment :
    BaseFragment(true) {

    /**
     * Supplies the id handed to the view model through parametersOf; currentState() of that view
     * model is then the source of the footprint, image filename, image index and keyboard flag
     * read below.
     */
    private val args: CommentsFragmentArgs by navArgs()
    override val appBarProvider: CommentsNavArgs by viewModel { parametersOf(args.id) }

    private lateinit var binding: CommentsFragmentBinding
    override val screenName: String = "comments"
    /**
     * Created on first use in onCreateView. The from/to arrays are empty, so SimpleCursorAdapter
     * binds no columns itself and bindView fills every view by hand.
     */
    private val commentAdapter: CommentAdapter by lazy { CommentAdapter(this, activity, emptyArray(), intArrayOf()) }
    /**
     * True until the first cursor arrives, so onLoadFinished requests a server refresh only once
     * per fragment instance.
     */
    private var initialLoad = true
    /**
     * Fixed, so the fragment made anew after a rotation finds its loader again instead of adding one.
     */
    private val loaderId = 0
    /**
     * Set when the local cursor was empty and a server fetch is still wanted; onResume retries
     * while it is set and the network is up, and each issued request clears it.
     */
    private var needsRefresh = false
    /**
     * Set by notification 130 when a server load has finished; the next onLoadFinished then stops
     * the spinner and clears it, so the spinner ends only after the new rows reach the cursor.
     */
    private var commentsLoaded = false
    /**
     * -1 means no count is known yet. Notifications 140 and 141 and the posted-count preference
     * read in onResume set it, and sendResult prefers it over the adapter count whenever it is 0
     * or more.
     */
    private var commentCount = -1
    /**
     * The comment being answered; its id becomes parentId of the next posted comment, and onResume
     * re-opens the reply bar for it.
     */
    private var replyTarget: Comment? = null

    /**
     * Asks the input method manager to show the keyboard for the comment field as an implicit
     * request.
     */
    private fun showKeyboard() {
        val inputMethodManager =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(
            binding.editTextCommentInput,
            InputMethodManager.SHOW_IMPLICIT
        )
    }

    /**
     * Clears the target so the next post is top-level again, and hides the reply bar.
     */
    private fun hideReply() {
        replyTarget = null
        binding.replyContainer.setVisible(false)
    }

    /**
     * Requests the comments of the current footprint and image only when online. With showRefresh
     * the spinner is switched on and the request issued 100 ms later from the refresh layout's
     * queue; otherwise the request is issued at once. Offline, showErrorIfOffline picks between a
     * generic error and doing nothing. Example: the first load with an empty cursor calls
     * refreshComments(false, true), which shows the spinner while online and is silent while
     * offline.
     */
    private fun refreshComments(
        showErrorIfOffline: Boolean,
        showRefresh: Boolean
    ) {
        if (storage.isNetworkAvailable) {
            if (showRefresh) {
                binding.refreshLayout.postDelayed(
                    {
                        binding.refreshLayout.isRefreshing = true
                        storage.requestComments(
                            footprint,
                            imgFilename,
                            imgIndex
                        )
                        // Cleared only inside the delayed block, after the request has actually
                        // been issued.
                        needsRefresh = false
                    },
                    100
                )
            } else {
                storage.requestComments(footprint, imgFilename, imgIndex)
                needsRefresh = false
            }
        } else if (showErrorIfOffline) {
            coreUtil.showGenericError()
        }
    }

    /**
     * Chooses the query from the loader arguments: a non-null image filename filters by that file,
     * otherwise the footprint's local id is used.
     */
    private val loaderCallbacks = object : LoaderManager.LoaderCallbacks<Cursor> {
        override fun onCreateLoader(
            id: Int,
            args: Bundle?
        ): Loader<Cursor> {
            // The keys match the ones onCreateView puts into the loader bundle.
            val imgFilename = args?.getString("com.zenvalio.app.EXTRA_IMG_FILENAME")
            val where: String
            val vars: Array<String?>
            if (imgFilename != null) {
                vars = arrayOf(imgFilename)
                where = "c.c_img_file = ?"
            } else {
                // Precondition: without a filename the footprint must be present, since casting a
                // null result to Footprint throws.
                val footprint = args?.getParcelable<Parcelable>("com.zenvalio.app.EXTRA_FOOTPRINT") as Footprint
                vars = arrayOf(footprint.localId)
                where = "c.c_fp_id = ?"
            }
            // Rows are ordered by SQL_QUERY_SORT ascending; the last row is the one onLoadFinished
            // and the keyboard observer scroll to.
            return CursorLoader(
                requireContext(),
                ZenvaLioContentProvider.COMMENTS_URI,
                Comment.PROJECTION,
                where,
                vars,
                SQL_QUERY_SORT
            )
        }

        override fun onLoadFinished(
            loader: Loader<Cursor>,
            data: Cursor?
        ) {
            // The comparison is true for a null cursor as well as for a closed one, so both return
            // before the adapter is touched.
            if (data?.isClosed != false) {
                return
            }
            // SimpleCursorAdapter.swapCursor hands back the old cursor without closing it; the
            // loader stays in charge of closing the cursors it delivered.
            commentAdapter.swapCursor(data)
            // Only a delivery that follows notification 130 stops the spinner, so it keeps
            // spinning until the server rows are in the cursor.
            if (commentsLoaded) {
                binding.refreshLayout.isRefreshing = false
                commentsLoaded = false
            }
            // First delivery only: ask the server for comments without an offline error, showing
            // the spinner only when there are no local rows. Example: 0 rows gives
            // refreshComments(false, true), 5 rows gives refreshComments(false, false).
            if (initialLoad) {
                initialLoad = false
                refreshComments(false, data!!.count == 0)
            }
            // Three cases. Rows exist: scroll to the last one, hide the footer and drop any
            // pending refresh. No rows and offline: show the footer and leave a refresh for
            // onResume. No rows and online: a refresh stays pending only while the
            // comments-received flag is absent or false, and onCreateView removes that flag on
            // every view creation.
            if (data!!.count > 0) {
                binding.list.smoothScrollToPosition(data.count - 1)
                binding.footerNoConnection.setVisible(false)
                needsRefresh = false
            } else if (!requireContext().isNetworkAvailable) {
                binding.footerNoConnection.setVisible(true)
                needsRefresh = true
            } else {
                needsRefresh =
                    !PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean(
                        "com.zenvalio.app.SHARED_PREF_COMMENTS_RECEIVED",
                        false
                    )
                binding.footerNoConnection.setVisible(false)
            }
        }

        // Drops the adapter's reference to the cursor when the loader resets, so no row is bound
        // from a released cursor.
        override fun onLoaderReset(loader: Loader<Cursor>) {
            commentAdapter.swapCursor(null)
        }
    }

    /**
     * Each of these getters calls currentState() anew, so they follow the view model's latest
     * state and keep no copy.
     */
    private val footprint: Footprint?
        get() = appBarProvider.currentState().footprint

    private val imgFilename: String?
        get() = appBarProvider.currentState().imageFilename

    private val imgIndex: Int
        get() = appBarProvider.currentState().imageIndex

    /**
     * Returns the state's openKeyboard flag; onCreateView uses it to decide whether to show the
     * keyboard.
     */
    private val isSignedIn: Boolean
        get() = appBarProvider.currentState().openKeyboard

    /**
     * Publishes a count under REQUEST_KEY. While commentCount is still -1, the adapter's row count
     * is sent only if the comments-received flag is true, and nothing is sent otherwise; once
     * commentCount is 0 or more, it is sent instead. Example: notification 140 with count 7 makes
     * commentCount 7, and 7 is sent whatever the adapter holds.
     */
    private fun sendResult() {
        val pref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // Null when there is no footprint, no image list, or imgIndex is out of range; fileId is
        // then null as well.
        val file: ImageMetaData? = appBarProvider.currentState().footprint?.images?.getOrNull(imgIndex)
        val fileId: Int? = file?.computeKey()
        val b: Bundle
        if (commentCount <= -1) {
            if (!pref.getBoolean("com.zenvalio.app.SHARED_PREF_COMMENTS_RECEIVED", false)) {
                return
            }
            b = bundleOf(
                "com.zenvalio.app.EXTRA_COMMENTS_COUNT" to commentAdapter.count,
                "com.zenvalio.app.EXTRA_IMG_INDEX" to imgIndex,
                "com.zenvalio.app.EXTRA_IMG_FILENAME" to imgFilename,
                "com.zenvalio.app.EXTRA_IMG_FILE_ID" to fileId
            )
        } else {
            b = bundleOf(
                "com.zenvalio.app.EXTRA_COMMENTS_COUNT" to commentCount,
                "com.zenvalio.app.EXTRA_IMG_INDEX" to imgIndex,
                "com.zenvalio.app.EXTRA_IMG_FILENAME" to imgFilename,
                "com.zenvalio.app.EXTRA_IMG_FILE_ID" to fileId
            )
        }
        setFragmentResult(REQUEST_KEY, b)
    }

    /**
     * Locks the input while a post is in flight. On unlock the button follows the same rule as the
     * TextWatcher, non-blank trimmed text. Example: with text "  " the field becomes enabled and
     * the button stays disabled.
     */
    private fun setSubmitEnabled(submitEnabled: Boolean) {
        binding.editTextCommentInput.isEnabled = submitEnabled
        binding.buttonCommentSubmit.isEnabled =
            if (submitEnabled) binding.editTextCommentInput.text.trim { it <= ' ' }.length > 0 else false
    }

    /**
     * Remembers the comment, shows a reply label with the author's name when the comment has one,
     * or a generic label otherwise, and opens the keyboard on the input.
     */
    private fun startReply(comment: Comment) {
        replyTarget = comment
        val name: String? = comment.userInfo?.name
        if (name != null) {
            binding.emptyText.text =
                getString(2132017196, name)
        } else {
            binding.emptyText.setText(2132017195)
        }
        binding.replyContainer.setVisible(true)
        binding.editTextCommentInput.showKeyboard()
    }

    /**
     * Posts the typed comment and returns the binding. Text that is empty after trimming every
     * character up to and including space, control characters included, is ignored. Offline, only
     * a generic error is shown. The text sent is the untrimmed field content.
     */
    private fun submitComment(): CommentsFragmentBinding {
        val commentText = binding.editTextCommentInput.text.trim { it <= ' ' }
        if (commentText.isEmpty()) {
            return binding
        }
        if (!storage.isNetworkAvailable) {
            coreUtil.showGenericError()
            return binding
        }
        val comment = Comment()
        comment.text = binding.editTextCommentInput.text.toString()
        comment.imgFilename = imgFilename
        comment.fpId = footprint?.localId
        // Null when no reply is in progress, making the post top-level.
        comment.parentId = replyTarget?.id
        storage.postComment(comment, imgIndex)
        // Stays disabled until onEvent or notification 140 re-enables it, so the same text cannot
        // be posted twice while a request is pending.
        setSubmitEnabled(false)

        // Haptic confirmation: a predefined heavy click from API 29 on, a 15 ms vibration before
        // it. The safe cast leaves vibrator null when the service is missing, and then nothing
        // vibrates.
        val vibrator = requireContext().getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        if (vibrator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                vibrator.vibrate(
                    VibrationEffect.createPredefined(
                        VibrationEffect.EFFECT_HEAVY_CLICK
                    )
                )
            } else {
                vibrator.vibrate(15L)
            }
        }
        return binding
    }

    /**
     * Shows the message text for every event. Type 140 re-enables the form so the user can post
     * again, and type 130 stops the spinner.
     */
    override fun onEvent(
        type: Int,
        data: Bundle,
        text: String
    ) {
        coreUtil.showMessage(text)
        // Request types: 130 loads the comments, 140 posts a comment.
        when (type) {
            140 -> setSubmitEnabled(true)

            130 -> binding.refreshLayout.isRefreshing = false
        }
    }

    /**
     * Type 130 only marks a server load as done, so the spinner stops at the next cursor delivery.
     * Type 140 clears the input and the reply and stores the new count. Type 141 only stores the
     * count. A missing extra yields -1, which sendResult treats as unknown. All other types go to
     * the base class.
     */
    override fun onNotification(
        type: Int,
        data: Bundle
    ) {
        when (type) {
            130 -> commentsLoaded = true

            140 -> {
                binding.editTextCommentInput.setText(null)
                setSubmitEnabled(true)
                hideReply()
                commentCount = data.getInt("com.zenvalio.app.EXTRA_COMMENTS_COUNT", -1)
            }

            141 -> commentCount =
                data.getInt("com.zenvalio.app.EXTRA_COMMENTS_COUNT", -1)

            else -> super.onNotification(type, data)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedState: Bundle?
    ): View {
        binding = CommentsFragmentBinding.inflate(inflater, container, false)
        // When the keyboard appears, scrolls to the last comment. On an empty list the position
        // passed is -1.
        KeyboardVisibilityObserver(binding.root).observeKeyboardVisibility { keyboardVisible ->
            if (keyboardVisible) {
                binding.list.smoothScrollToPosition(
                    commentAdapter.count - 1
                )
            }
        }
        appBarProvider.mergeAppBarConfigurator(
            ActionBarHelper(mainActivity, binding.toolbar.appBarLayout)
        ).applyConfigDefaults(
            title = context?.resources?.getString(2132018327),
            showLogo = false
        )
        binding.refreshLayout.setProgressBackgroundColorSchemeColor(
            ContextCompat.getColor(requireContext(), 2131099689)
        )
        // Turns off the pull gesture; the layout is used only as a spinner driven from code.
        binding.refreshLayout.isEnabled = false
        binding.refreshLayout.setColorSchemeResources(2131099804)
        if (isSignedIn) {
            binding.editTextCommentInput.showKeyboard()
        }
        binding.replyHide.setClickAction {
            hideReply()
        }
        // Starts disabled; the TextWatcher enables it as soon as the text contains a non-blank
        // character.
        binding.buttonCommentSubmit.isEnabled = false
        binding.buttonCommentSubmit.setClickAction {
            submitComment()
        }
        binding.editTextCommentInput.setImeOptions(EditorInfo.IME_ACTION_DONE)
        // Submits and consumes the action when any of the three conditions holds; otherwise it
        // returns false and default handling continues.
        binding.editTextCommentInput.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                event?.keyCode == KeyEvent.KEYCODE_ENTER ||
                event?.action == KeyEvent.ACTION_DOWN
            ) {
                submitComment()
                true
            } else {
                false
            }
        }
        binding.editTextCommentInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                binding.buttonCommentSubmit.isEnabled = s.toString().trim { it <= ' ' }.length > 0
            }
        })
        binding.list.adapter = commentAdapter
        // Both the footprint and the filename are passed; onCreateLoader uses the filename first
        // and falls back to the footprint.
        val args = Bundle().also {
            it.putParcelable("com.zenvalio.app.EXTRA_FOOTPRINT", footprint)
            it.putString("com.zenvalio.app.EXTRA_IMG_FILENAME", imgFilename)
        }
        // With the fixed loaderId, initLoader reattaches to an existing loader and redelivers its
        // cursor instead of creating a new one, and in that case the new args are not used.
        LoaderManager.getInstance(this)
            .initLoader(loaderId, args, loaderCallbacks)
        // Resets the comments-received flag for this screen, so onLoadFinished and sendResult
        // treat the server load as not yet answered. apply() writes asynchronously.
        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
            .remove("com.zenvalio.app.SHARED_PREF_COMMENTS_RECEIVED")
            .apply()

        return binding.root
    }

    /**
     * When online, hides the footer and retries a refresh left pending by an empty, offline load,
     * now with an error if the network drops again, and a spinner if the list is empty.
     */
    override fun onResume() {
        super.onResume()
        if (requireContext().isNetworkAvailable) {
            binding.footerNoConnection.setVisible(false)
            if (needsRefresh) {
                refreshComments(true, commentAdapter.count == 0)
            }
        }
        PreferenceManager.getDefaultSharedPreferences(requireContext()).let {
            // A posted count left in preferences is used once. The form is re-enabled, the count
            // taken, the input cleared when the count is 0 or more, and the key removed so a later
            // resume does not apply it again.
            if (it.contains("com.zenvalio.app.SHARED_PREF_COMMENT_POSTED_COUNT")) {
                setSubmitEnabled(true)
                commentCount =
                    it.getInt("com.zenvalio.app.SHARED_PREF_COMMENT_POSTED_COUNT", -1)
                if (commentCount >= 0) {
                    binding.editTextCommentInput.setText(null)
                }
                it.edit().remove("com.zenvalio.app.SHARED_PREF_COMMENT_POSTED_COUNT").apply()
            }
        }
        // Re-opens the reply bar and keyboard for a reply target kept across a pause.
        replyTarget?.let {
            startReply(it)
        }
        if (appBarProvider.currentState().openKeyboard) {
            showKeyboard()
        }
    }

    /**
     * Sends the result on every stop, so the caller receives the latest count each time the screen
     * leaves the foreground.
     */
    override fun onStop() {
        super.onStop()
        sendResult()
    }

    /**
     * Passes layout id -1 and no cursor because newView inflates its own layout and the loader
     * supplies cursors later. Flags 0 means the adapter neither requeries nor registers a content
     * observer.
     */
    private class CommentAdapter(
        private val fragment: CommentsFragment,
        activity: FragmentActivity?,
        from: Array<String>,
        to: IntArray
    ) : SimpleCursorAdapter(
        activity,
        -1,
        null,
        from,
        to,
        0
    ) {
        override fun newView(
            context: Context,
            cursor: Cursor,
            parent: ViewGroup
        ): View {
            // Inflates a row only for new views. Recycled rows come back through bindView, so
            // bindView resets every visibility, listener, text and alpha it may have changed for
            // an earlier row.
            return LayoutInflater.from(context).inflate(2131558546, parent, false)
        }

        override fun bindView(
            view: View,
            context: Context,
            cursor: Cursor
        ) {
            // Guards against a cursor closed between the swap and the bind.
            if (cursor.isCursorClosed()) {
                return
            }
            super.bindView(view, context, cursor)
            // Builds the comment from the cursor's current row.
            val comment = Comment(cursor)
            val text = view.findViewById<TextView>(android.R.id.text1)
            val image = view.findViewById<ImageView>(R.id.reply)
            // With default left-to-right, isRightToLeft is true only when the whole text runs
            // right to left, and empty or null text counts as left-to-right. The text direction,
            // row layout direction and reply arrow mirroring all follow it.
            val bidi = Bidi(comment.text ?: "", Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT)
            text.textDirection =
                if (bidi.isRightToLeft) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
            view.layoutDirection =
                if (bidi.isRightToLeft) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
            image.scaleX = if (bidi.isRightToLeft) -1.0f else 1.0f

            // Attachment.
            if (fragment.imgFilename == null) {
                // Attachments are handled only in the footprint-wide list. In the per-image list,
                // the container is left as the layout inflated it.
                val fileContainer = view.findViewById<ViewGroup>(R.id.fileContainer)
                if (comment.attachmentUrl != null) {
                    // The same drawable serves as placeholder, error and fallback image, the
                    // fallback covering a null URL.
                    Glide.with(fragment.requireContext())
                        .load(comment.attachmentUrl)
                        .apply(
                            RequestOptions()
                                .placeholder(2131231745)
                                .error(2131231745)
                                .fallback(2131231745)
                        )
                        .transition(DrawableTransitionOptions.withCrossFade(150))
                        .into(view.findViewById<ImageView>(R.id.fileImg))
                    val videoImg = view.findViewById<View>(R.id.videoImg)
                    videoImg.setVisible(comment.isVideo)
                    // The tap opens the footprint at the attachment's file and author, and does
                    // nothing when the fragment has no footprint.
                    fileContainer.setOnClickListener {
                        fragment.footprint?.let {
                            fragment.navigator.showFootprint(
                                it,
                                comment.userInfo,
                                comment.attachmentFilename
                            )
                        }
                    }
                    fileContainer.setVisible(true)
                } else {
                    fileContainer.setVisible(false)
                }
            }

            // Comment.
            val commentText = comment.text?.trim { it <= ' ' }?.let { SpannableString(it) }
            // The reply arrow marks a comment that has a parent.
            image.visibility = if (comment.parentId != null) View.VISIBLE else View.GONE
            val textContainerLayout = view.findViewById<View>(R.id.textContainerLayout)
            // Replies get 4 dp padding above and below the text and top-level comments 8 dp.
            // Example: at density 2.0 that is 8 px and 16 px.
            val paddingBig =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    8f,
                    fragment.resources.displayMetrics
                ).toInt()
            val paddingSmall =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    4f,
                    fragment.resources.displayMetrics
                ).toInt()
            textContainerLayout.setPadding(
                0,
                if (comment.parentId != null) paddingSmall else paddingBig,
                0,
                if (comment.parentId != null) paddingSmall else paddingBig
            )

            // The text is linkified first, and the author's name, when known, goes before it.
            if (commentText.isNotEmpty()) {
                val linkedText = StringUtils.linkify(commentText, true)
                var displayText: CharSequence? = linkedText
                val userInfo = comment.userInfo
                val username = userInfo?.name
                if (userInfo != null && username != null) {
                    // The author's name is prepended in bold and opens the profile when tapped.
                    val usernameSpannable = SpannableString(username)
                    usernameSpannable.setSpan(
                        StyleSpan(Typeface.BOLD),
                        0,
                        username.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    usernameSpannable.setSpan(
                        object : ColorLinkSpan(
                            fragment.resources.getColor(2131100561),
                            false
                        ) {
                            override fun onClick(widget: View) {
                                fragment.navigator.showUserProfile(userInfo)
                            }
                        },
                        0,
                        username.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // Joins the name, three spaces and the linked text; concat keeps the spans of
                    // each part.
                    displayText = TextUtils.concat(usernameSpannable, "   ", linkedText)
                }
                text.text = displayText
                // Needed so taps on the name and link spans reach their click handlers.
                text.movementMethod = LinkMovementMethod.getInstance()
            } else {
                // Clears text left over from a recycled row.
                text.text = null
            }

            // Date.
            view.findViewById<TextView>(R.id.dateText).text = comment.date

            // Profile picture.
            val profileImg = view.findViewById<ImageView>(R.id.profileImg)
            val profileImgBig = view.findViewById<ImageView>(R.id.profileImgBig)
            val activeImg: ImageView
            // Replies use the big profile view and top-level comments the small one, and the
            // unused view is hidden.
            if (comment.parentId != null) {
                profileImg.setVisible(false)
                activeImg = profileImgBig
            } else {
                profileImgBig.setVisible(false)
                activeImg = profileImg
            }
            activeImg.setVisible(true)
            Glide.with(fragment.requireContext())
                .load(comment.userInfo?.pictureMsUrl)
                .apply(
                    RequestOptions()
                        .error(2131231748)
                        .placeholder(2131231748)
                        .fallback(2131231748)
                )
                .transition(DrawableTransitionOptions.withCrossFade(150))
                .into(activeImg)

            // Action buttons.
            if (comment.userInfo == null) {
                // Removes a listener left by a recycled row, so a comment without a user opens no
                // profile.
                activeImg.setOnClickListener(null)
            }
            comment.userInfo?.let { user ->
                activeImg.setOnClickListener {
                    fragment.navigator.showUserProfile(user)
                }
            }
            // The delete icon with its word below it: the pair is shown, dimmed and tapped together.
            val deleteButton = view.findViewById<ImageView>(R.id.deleteButton).parent as View
            // Flag 2: the comment may be deleted.
            if ((comment.deleteStatus and 2) != 0) {
                deleteButton.setVisible(true)
                // Taps while deletion is pending are ignored; otherwise a confirmation dialog is
                // built.
                deleteButton.setOnClickListener {
                    // Flag 1: the deletion is already pending.
                    if ((comment.deleteStatus and 1) != 0) {
                        return@setOnClickListener
                    }
                    val builder: AlertDialog = AlertDialog.Builder(fragment.requireContext()).create()
                    builder.setMessage(fragment.resources.getString(2132017478))
                    builder.setButton(
                        AlertDialog.BUTTON_POSITIVE,
                        fragment.resources.getString(2132017479)
                    ) { _, _ ->
                        if (fragment.requireContext().isNetworkAvailable) {
                            // Sets bit 1 locally and stores the row before asking the server, so
                            // the row turns dim and later taps on delete and edit return early.
                            comment.deleteStatus = comment.deleteStatus or 1
                            DatabaseManager.getInstance().updateCommentAsync(comment)
                            fragment.storage.deleteComment(
                                comment,
                                fragment.footprint?.localId,
                                fragment.commentCount,
                                fragment.imgFilename
                            )
                        } else {
                            fragment.coreUtil.showGenericError()
                        }
                    }
                    builder.setButton(
                        AlertDialog.BUTTON_NEGATIVE,
                        fragment.resources.getString(2132017477)
                    ) { dialog, _ -> dialog.dismiss() }
                    // Styles the positive button in the show listener, because getButton returns
                    // it only once the dialog is shown.
                    builder.setOnShowListener {
                        val button = builder.getButton(AlertDialog.BUTTON_POSITIVE)
                        button.background = ContextCompat.getDrawable(fragment.requireContext(), 2131230983)
                        ContextCompat.getDrawable(fragment.requireContext(), 2131231256)?.let {
                            it.setTint(ContextCompat.getColor(fragment.requireContext(), 2131100569))
                            button.setCompoundDrawablesRelativeWithIntrinsicBounds(it, null, null, null)
                        }
                    }
                    builder.show()
                }
            } else {
                deleteButton.setVisible(false)
            }
            // Every comment can be answered, so the reply button is shown on each bind.
            val replyButton = view.findViewById<TextView>(R.id.replyButton)
            replyButton.setVisible(true)
            replyButton.setOnClickListener {
                fragment.startReply(comment)
            }
            val editButton = view.findViewById<TextView>(R.id.editButton)
            // Flag 4: the comment may be edited.
            if ((comment.deleteStatus and 4) != 0) {
                editButton.setVisible(true)
                editButton.setOnClickListener {
                    // Editing is refused while deletion is pending.
                    if ((comment.deleteStatus and 1) != 0) {
                        return@setOnClickListener
                    }
                    if (fragment.requireContext().isNetworkAvailable) {
                        // The dialog opens prefilled with the current comment text.
                        InputDialogFragment.newInputInstance(
                            2132017246,
                            -1,
                            2132017245,
                            2132017244,
                            0,
                            true,
                            comment.text,
                            true,
                            -1,
                            true,
                            -1
                        ).also {
                            it.setListener(object : InputDialogFragment.InputDialogListener {
                                override fun onConfirm(
                                    resultId: Int,
                                    result: String
                                ) {
                                    // The orientation is locked right after the dialog is shown,
                                    // and either callback unlocks it.
                                    fragment.setScreenOrientation(null)
                                    if (fragment.requireContext().isNetworkAvailable) {
                                        // Sends the edited text trimmed of leading and trailing
                                        // characters up to space.
                                        fragment.storage.editComment(result.trim { it <= ' ' }, comment)
                                    } else {
                                        fragment.coreUtil.showGenericError()
                                    }
                                }

                                override fun onCancel(
                                    resultId: Int,
                                    result: String
                                ) {
                                    fragment.setScreenOrientation(null)
                                }
                            })
                        }.show(
                            fragment.requireActivity().supportFragmentManager,
                            "dialog"
                        )
                        fragment.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED)
                    } else {
                        fragment.coreUtil.showGenericError()
                    }
                }
            } else {
                editButton.setVisible(false)
            }

            val flagButton = view.findViewById<TextView>(R.id.flagButton)
            val transContent = view.findViewById<View>(R.id.transContent)
            // The translation area is hidden on every bind. Bit 8 shows the button, and a tap
            // reveals the area, hides the button and requests the translation.
            transContent.setVisible(false)
            // Flag 8: the comment may be translated.
            if ((comment.deleteStatus and 8) != 0) {
                flagButton.setVisible(true)
                flagButton.setOnClickListener {
                    transContent.setVisible(true)
                    flagButton.setVisible(false)
                    fragment.storage.translateComment(comment)
                }
            } else {
                flagButton.setVisible(false)
            }

            // Greyed-out view for deleted comments.
            val alpha = if ((comment.deleteStatus and 1) != 0) 0.5f else 1.0f
            // Pending deletion dims the row to half opacity. Example: deleteStatus 3 has bits 1
            // and 2, so the delete button shows but is dimmed and its taps return early.
            profileImg.alpha = alpha
            profileImgBig.alpha = alpha
            text.alpha = alpha
            view.findViewById<TextView>(R.id.dateText).alpha = alpha
            deleteButton.alpha = alpha
            editButton.alpha = alpha
        }

        /**
         * Rows cannot be selected; taps are handled only by the views inside each row.
         */
        override fun isEnabled(position: Int): Boolean {
            return false
        }

        /**
         * A single view type lets every row be recycled into any other row.
         */
        override fun getItemViewType(index: Int): Int = 0

        override fun getViewTypeCount(): Int = 1
    }

    companion object {
        /**
         * Key under which sendResult publishes the count for the caller.
         */
        const val REQUEST_KEY = "CommentsFragment_REQUEST_KEY"

        /**
         * Ascending order on the provider's sort column, used by the cursor loader.
         */
        private const val SQL_QUERY_SORT = "sortParam ASC"
    }
}
