/*
 * Shows the comment thread for either a whole footprint or one of its images, and lets the user
 * post comments, reply to them, edit them and delete them. Rows come from a CursorLoader over the
 * content provider and are drawn by CommentsAdapter. Writes go out through networkManager, and
 * their outcomes come back in onRequestSuccess and onRequestError, which update commentsCount and
 * the input controls. The fragment fields refreshPending, commentsLoaded, scrollToEnd and
 * replyTarget, together with shared-preference flags, link loader results, network refreshes and
 * lifecycle callbacks. On onStop the final count is handed back to the caller through
 * setFragmentResult.
 */
package com.zenvalio.app.comments

import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.database.Cursor
import android.graphics.Typeface
import android.graphics.drawable.Drawable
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
import com.zenvalio.app.BaseFragment
import com.zenvalio.app.R
import com.zenvalio.contentprovider.ZenvaLioContentProvider
import com.zenvalio.datamodel.Comment
import com.zenvalio.datamodel.Footprint
import com.zenvalio.datamodel.UserInfo
import com.zenvalio.util.AppBarConfigurator
import com.zenvalio.util.ConnectivityUtils
import com.zenvalio.util.LoaderIds
import com.zenvalio.util.StringUtils
import com.zenvalio.util.ViewUtils
import databinding.FragmentCommentsBinding
import dialogs.AttachmentDialogHost
import keyboard.KeyboardVisibilityObserver
import navargs.CommentsFragmentArgs
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import session.SessionManager
import spans.ColoredClickableSpan
import java.text.Bidi

class CommentsFragment : BaseFragment(true) {
    /**
     * The view model is built from the navigation arguments, and the imageFilename, imageIndex,
     * isImageAttached and footprint properties below all read from its target.
     */
    override val viewModel: CommentsViewModel by viewModel {
        parametersOf(sharedViewModel.params)
    }
    private val analyticsScreenId = "comments"
    private val sharedViewModel: CommentsFragmentArgs by navArgs()

    override val analyticsScreenID: String
        get() = analyticsScreenId
    private lateinit var binding: FragmentCommentsBinding
    /**
     * A value of -1 means no count has arrived from a post, a delete or the preferences;
     * publishResult treats any value above -1 as authoritative.
     */
    private var commentsCount = -1

    /**
     * Set when the list is empty and may simply not have loaded yet; onResume then retries the
     * network refresh if the device is connected.
     */
    private var refreshPending = false

    /**
     * Set by the success of request type 130, so that the next onLoadFinished stops the refresh
     * spinner once and clears the flag again.
     */
    private var commentsLoaded = false

    /**
     * Starts true so that only the first loader delivery triggers a network refresh; later
     * deliveries come from local data changes and do not refetch.
     */
    private var scrollToEnd = true
    /**
     * The comment being answered; its id becomes the parent of the next posted comment, and
     * onResume shows its banner again.
     */
    private var replyTarget: Comment? = null

    /**
     * Created lazily on first access, which happens in onCreateView when the list view gets its
     * adapter.
     */
    private val adapter: CommentsAdapter by lazy {
        createAdapter()
    }

    private val imageFilename: String?
        get() = viewModel.target.imageFilename

    private val imageIndex: Int
        get() = viewModel.target.imageIndex

    private val isImageAttached: Boolean
        get() = viewModel.target.isImageAttached

    private val footprint: Footprint?
        get() = viewModel.target.footprint

    /**
     * Enables the submit button only when the input holds at least one character above a space
     * once trimmed, so input such as "  \n" keeps the button disabled.
     */
    private class CommentInputWatcher(
        private val binding: FragmentCommentsBinding
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            binding.buttonCommentSubmit.isEnabled = s.toString().trim { it <= ' ' }.isNotEmpty()
        }
    }

    /**
     * Submits on the IME done action, on the Enter key, or on any key-down event, and returns true
     * so the editor does not handle the event itself.
     */
    private fun handleEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE
            || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)
            || (event != null && event.action == KeyEvent.ACTION_DOWN)
        ) {
            submitComment()
            return true
        }
        return false
    }

    /**
     * A clickable span drawn over a user name inside a comment row; tapping it opens that user's
     * profile through the fragment's navigation service.
     */
    private class ProfileLinkSpan(
        private val fragment: CommentsFragment,
        private val info: UserInfo,
        color: Int
    ) :
        ColoredClickableSpan(color, false) {
        override fun onClick(widget: View) {
            fragment.navigationService.showUserProfile(info)
        }
    }

    /**
     * Scrolls to the last row whenever the keyboard opens, so the newest comments stay visible
     * above the input field.
     */
    private fun scrollToBottomIfNeeded(isKeyboardVisible: Boolean) {
        if (isKeyboardVisible) {
            binding.listComments.smoothScrollToPosition(adapter.count - 1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentCommentsBinding.inflate(inflater, container, false)
        KeyboardVisibilityObserver(binding.root).observe { yes ->
            scrollToBottomIfNeeded(yes)
        }
        val appBar = viewModel.setupAppBar(
            AppBarConfigurator(mainActivity, binding.toolbar.appBar)
        )
        appBar.configure(
            title = context?.resources?.getString(R.string.menu_comments),
            showLogo = false
        )
        binding.swipeRefresh.setProgressBackgroundColorSchemeColor(
            ContextCompat.getColor(requireContext(), R.color.colorPrimary)
        )
        // Pull-to-refresh gestures are turned off; the spinner is only shown by code, in
        // refreshWithSpinner, and hidden again on load or on error.
        binding.swipeRefresh.isEnabled = false
        binding.swipeRefresh.setColorSchemeResources(R.color.colorAccent)

        // When an image is attached, focus goes straight to the input, and onResume also raises
        // the keyboard.
        if (isImageAttached) {
            ViewUtils.focus(binding.editTextCommentInput)
        }

        // close comment reply
        ViewUtils.setOnClick(binding.replyHide, ::hideReply)

        // Starts disabled because the input starts empty; CommentInputWatcher and setSubmitEnabled
        // keep it in step after that.
        binding.buttonCommentSubmit.isEnabled = false

        ViewUtils.setOnClick(binding.buttonCommentSubmit, ::submitComment)

        binding.editTextCommentInput.imeOptions = EditorInfo.IME_ACTION_DONE
        binding.editTextCommentInput.setOnEditorActionListener(this::handleEditorAction)
        binding.editTextCommentInput.addTextChangedListener(CommentInputWatcher(binding))

        binding.listComments.adapter = adapter

        // The loader args carry the footprint and the image filename, and onCreateLoader picks its
        // selection from them.
        val args = Bundle()
        args.putParcelable("com.zenvalio.app.EXTRA_FOOTPRINT", footprint)
        args.putString("com.zenvalio.app.EXTRA_IMG_FILENAME", imageFilename)

        // initialize loaders
        val loaderManager = LoaderManager.getInstance(this)
        // LoaderIds.next() supplies the id, and loaderCallbacks provides the cursor that fills the
        // adapter.
        loaderManager.initLoader(LoaderIds.next(), args, loaderCallbacks)
        // Removes the received flag, so any true value that onLoadFinished or publishResult reads
        // later was written after this screen was created.
        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
            .remove("com.zenvalio.app.SHARED_PREF_COMMENTS_RECEIVED").apply()
        return binding.root
    }

    /**
     * Every error shows its message; request type 130 also stops the spinner, and 140 gives back
     * the input so the user can retry.
     */
    override fun onRequestError(requestType: Int, metaData: Bundle, message: String) {
        messageDisplayer.showMessage(message)
        when (requestType) {
            130 -> binding.swipeRefresh.isRefreshing = false
            140 -> setSubmitEnabled(true)
            else -> {}
        }
    }

    /**
     * Types 140 and 141 both store the returned count, defaulting to -1 when it is missing;
     * unlisted types go to the base class.
     */
    override fun onRequestSuccess(requestType: Int, metaData: Bundle) {
        when (requestType) {
            130 -> commentsLoaded = true

            // Clears the input, re-enables it, drops the reply target and stores the count that
            // publishResult will report.
            140 -> {
                binding.editTextCommentInput.setText(null)
                setSubmitEnabled(true)
                hideReply()
                commentsCount = metaData.getInt("com.zenvalio.app.EXTRA_COMMENTS_COUNT", -1)
            }

            141 -> commentsCount =
                metaData.getInt("com.zenvalio.app.EXTRA_COMMENTS_COUNT", -1)

            else -> super.onRequestSuccess(requestType, metaData)
        }
    }

    private fun showKeyboard() {
        val imm =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(binding.editTextCommentInput, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Retries a pending refresh only when connected, and shows the spinner only if the list is
     * still empty.
     */
    override fun onResume() {
        super.onResume()
        if (ConnectivityUtils.isConnected(requireContext())) {
            ViewUtils.setVisible(binding.footerNoConnection, false)
            if (refreshPending) {
                refreshComments(true, adapter.count == 0)
            }
        }
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // A stored posted-comment count is consumed once: it is copied into commentsCount, the
        // input is cleared if the count is not negative, and the key is removed.
        if (prefs.contains("com.zenvalio.app.SHARED_PREF_COMMENT_POSTED_COUNT")) {
            setSubmitEnabled(true)
            commentsCount =
                prefs.getInt("com.zenvalio.app.SHARED_PREF_COMMENT_POSTED_COUNT", -1)
            if (commentsCount >= 0) {
                binding.editTextCommentInput.setText(null)
            }
            prefs.edit().remove("com.zenvalio.app.SHARED_PREF_COMMENT_POSTED_COUNT").apply()
        }
        // Shows the reply banner again, because the view may have been rebuilt while the fragment
        // kept replyTarget.
        if (replyTarget != null) {
            showReplyTo(replyTarget!!)
        }
        if (viewModel.target.isImageAttached) {
            showKeyboard()
        }
    }

    private fun hideReply() {
        replyTarget = null
        ViewUtils.setVisible(binding.replyContainer, false)
    }

    /**
     * When showLoader is set, the spinner request is posted with a 100 ms delay; otherwise
     * comments load silently. Offline, a message appears only when isCheckingAfterComment is true.
     */
    private fun refreshComments(isCheckingAfterComment: Boolean, showLoader: Boolean) {
        if (networkManager.isOnline()) {
            if (showLoader) {
                binding.swipeRefresh.postDelayed({ refreshWithSpinner() }, 100)
            } else {
                networkManager.loadComments(
                    footprint,
                    imageFilename,
                    imageIndex
                )
                refreshPending = false
            }
        } else if (isCheckingAfterComment) {
            messageDisplayer.showNoConnection()
        }
    }

    /**
     * Shows the spinner before starting the load; the spinner is stopped by onLoadFinished after
     * request 130 succeeds, or by onRequestError.
     */
    private fun refreshWithSpinner() {

        binding.swipeRefresh.isRefreshing = true
        networkManager.loadComments(
            footprint,
            imageFilename,
            imageIndex
        )
        refreshPending = false
    }

    /**
     * Feeds the adapter from the content provider and decides whether a network refresh is still
     * pending after each delivery.
     */
    private val loaderCallbacks = object : LoaderManager.LoaderCallbacks<Cursor> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            val filenameString = args?.getString("com.zenvalio.app.EXTRA_IMG_FILENAME")
            val footprintString: String
            val selectionArgs: Array<String?>
            // An image filename narrows the rows to that image's comments. Without one, the args
            // must hold a footprint, because the non-null cast below throws on a missing value.
            if (filenameString != null) {
                footprintString = "c.c_img_file = ?"
                selectionArgs = arrayOf(filenameString)
            } else {
                footprintString = "c.c_fp_id = ?"
                selectionArgs = arrayOf(
                    (args?.getParcelable<Parcelable>("com.zenvalio.app.EXTRA_FOOTPRINT") as Footprint).id
                )
            }
            // Rows are sorted ascending by sortParam, so the last position is the one scrolled to
            // after loading.
            return CursorLoader(
                requireContext(),
                ZenvaLioContentProvider.COMMENTS_URI,
                Comment.PROJECTION,
                footprintString,
                selectionArgs,
                "sortParam ASC"
            )
        }

        // A null or closed cursor is ignored, so the adapter keeps whatever it already shows.
        override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
            if (data == null || data.isClosed) {
                return
            }
            adapter.swapCursor(data)
            if (commentsLoaded) {
                binding.swipeRefresh.isRefreshing = false
                commentsLoaded = false
            }

            // On the first delivery a refresh runs once; for example, an empty cursor gives
            // refreshComments(false, true), which shows the spinner.
            if (scrollToEnd) {
                scrollToEnd = false
                refreshComments(false, data.count == 0)
            }
            // A non-empty result proves comments are present, so the offline footer is hidden and
            // no refresh stays pending.
            if (data.count > 0) {
                binding.listComments.smoothScrollToPosition(data.count - 1)
                ViewUtils.setVisible(binding.footerNoConnection, false)
                refreshPending = false
            } else {
                // there are no comments, but they might not have loaded
                if (!ConnectivityUtils.isConnected(requireContext())) {
                    ViewUtils.setVisible(binding.footerNoConnection, true)
                    refreshPending = true
                } else {
                    // Online but empty: the refresh stays pending unless the preferences flag
                    // shows comments were already received, since an empty list can also mean "not
                    // loaded yet".
                    refreshPending = !PreferenceManager.getDefaultSharedPreferences(requireContext())
                        .getBoolean("com.zenvalio.app.SHARED_PREF_COMMENTS_RECEIVED", false)
                    ViewUtils.setVisible(binding.footerNoConnection, false)
                }
            }
        }

        // Drops the cursor so the adapter no longer holds a reference to data that the loader is
        // closing.
        override fun onLoaderReset(loader: Loader<Cursor>) {
            adapter.swapCursor(null)
        }
    }

    /**
     * The empty from and to arrays map no columns, so bindView fills every field of the row by
     * hand.
     */
    private fun createAdapter(): CommentsAdapter {
        return CommentsAdapter(
            this,
            activity,
            arrayOf(),
            intArrayOf()
        )
    }

    /**
     * The result is published on every stop, so the caller also gets the count when the user
     * leaves by navigating away.
     */
    override fun onStop() {
        super.onStop()
        publishResult()
    }

    /**
     * Sends the count, image index, filename and image file id under one request key; imageId is
     * null when the footprint or that index is missing.
     */
    private fun publishResult() {
        // communicate final comments count back to the caller
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val footprint = viewModel.target.footprint
        val image = footprint?.images?.getOrNull(imageIndex)
        val imageId = image?.id()
        // A known count wins; for example, after a post that returns 5, the bundle carries 5
        // whatever the adapter currently shows.
        val bundle = if (commentsCount > -1) {
            bundleOf(
                "com.zenvalio.app.EXTRA_COMMENTS_COUNT" to commentsCount,
                "com.zenvalio.app.EXTRA_IMG_INDEX" to imageIndex,
                "com.zenvalio.app.EXTRA_IMG_FILENAME" to imageFilename,
                "com.zenvalio.app.EXTRA_IMG_FILE_ID" to imageId
            )
        } else {
            // Without a known count and without the received flag nothing is published, so the
            // caller keeps its own value.
            if (!prefs.getBoolean("com.zenvalio.app.SHARED_PREF_COMMENTS_RECEIVED", false)) {
                return
            }
            bundleOf(
                "com.zenvalio.app.EXTRA_COMMENTS_COUNT" to adapter.count,
                "com.zenvalio.app.EXTRA_IMG_INDEX" to imageIndex,
                "com.zenvalio.app.EXTRA_IMG_FILENAME" to imageFilename,
                "com.zenvalio.app.EXTRA_IMG_FILE_ID" to imageId
            )
        }
        setFragmentResult("CommentsFragment_REQUEST_KEY", bundle)
    }

    /**
     * The button re-enables only when there is also real text, so re-enabling after an error never
     * allows an empty submit.
     */
    private fun setSubmitEnabled(isEnabled: Boolean) {
        binding.editTextCommentInput.isEnabled = isEnabled
        binding.buttonCommentSubmit.isEnabled =
            isEnabled && binding.editTextCommentInput.text.trim { it <= ' ' }.isNotEmpty()

    }

    /**
     * Stores the target so submitComment attaches its id as parent, and focuses the input for the
     * reply.
     */
    private fun showReplyTo(comment: Comment) {
        replyTarget = comment
        val userName = comment.userInfo?.userName
        if (userName != null) {
            binding.textReplyTo.text = getString(R.string.comments_reply_to_user, userName)
        } else {
            binding.textReplyTo.setText(R.string.comments_reply_anonymous)
        }
        ViewUtils.setVisible(binding.replyContainer, true)
        ViewUtils.focus(binding.editTextCommentInput)
    }

    /**
     * Returns binding on every path. Empty or whitespace-only input does nothing, and offline
     * input shows a notice and is kept.
     */
    private fun submitComment(): FragmentCommentsBinding {
        if (binding.editTextCommentInput.text.trim { it <= ' ' }.isEmpty()) {
            return binding
        }
        if (!networkManager.isOnline()) {
            messageDisplayer.showNoConnection()
            return binding
        }
        val comment = Comment()
        comment.text = binding.editTextCommentInput.text.toString()
        comment.imageFilename = imageFilename
        comment.footprintId = footprint?.id
        // The parent stays null when no reply target is set, which posts a top-level comment.
        comment.parent = replyTarget?.id
        networkManager.postComment(comment, imageIndex)

        // Input stays disabled until request 140 finishes, either way, or until onResume finds the
        // posted-count preference.
        setSubmitEnabled(false)

        val vibrator =
            requireContext().getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        if (vibrator != null) {
            // API 29 and above get the predefined heavy click effect; older versions fall back to
            // a 15 ms one-shot vibration.
            if (Build.VERSION.SDK_INT >= 29) {
                vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK))
            } else {
                vibrator.vibrate(15)
            }
        }
        return binding
    }

    /**
     * The layout id -1 is never inflated, because newView inflates the card layout itself.
     */
    class CommentsAdapter(
        private val fragment: CommentsFragment,
        context: FragmentActivity?,
        from: Array<String>,
        to: IntArray
    ) :
        SimpleCursorAdapter(context, -1, null, from, to, 0) {
        override fun getViewTypeCount(): Int {
            return 1
        }

        override fun getItemViewType(position: Int): Int {
            return 0
        }

        /**
         * Rows themselves are not clickable; only the child views that bindView wires up handle
         * taps.
         */
        override fun isEnabled(position: Int): Boolean {
            return false
        }

        override fun newView(context: Context?, cursor: Cursor?, parent: ViewGroup?): View {
            return LayoutInflater.from(context).inflate(R.layout.card_footprint_comment, parent, false)
        }

        /**
         * Unlocks the orientation that showEditDialog locked, on both outcomes, and sends the
         * trimmed edit only when connected.
         */
        private class EditCommentDialogListener(
            private val fragment: CommentsFragment,
            private val comment: Comment
        ) :
            AttachmentDialogHost.DialogResultListener {
            override fun onDialogPositiveResult(requestType: Int, input: String) {
                fragment.resetScreenOrientation()
                if (ConnectivityUtils.isConnected(fragment.requireContext())) {
                    fragment.networkManager.editComment(input.trim { it <= ' ' }, comment)
                } else {
                    fragment.messageDisplayer.showNoConnection()
                }
            }

            override fun onDialogNegativeResult(requestType: Int, input: String) {
                fragment.resetScreenOrientation()
            }
        }

        /**
         * Skips invalid cursors before reading a Comment from the current row; row views are
         * recycled, so every branch below sets state in both directions.
         */
        override fun bindView(view: View?, context: Context?, cursor: Cursor?) {
            if (ViewUtils.isInvalid(cursor)) {
                return
            }
            super.bindView(view, context, cursor)
            val comment =
                Comment(cursor)
            val txtComment = view!!.findViewById<TextView>(
                android.R.id.text1
            )
            val imgSubline = view.findViewById<ImageView>(
                R.id.sublineImage
            )
            var isRtlComment = false
            // With a left-to-right default, isRightToLeft is true only when the whole text is
            // right-to-left; mixed text such as "abc" followed by Hebrew stays left to right, and
            // so does null text.
            val bidi = Bidi(comment.text ?: "", Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT)

            isRtlComment = bidi.isRightToLeft
            txtComment.textDirection =
                if (isRtlComment) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
            view.layoutDirection = if (isRtlComment) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
            // Mirrors the subline image horizontally so it points the right way in right-to-left
            // rows.
            imgSubline.scaleX = if (isRtlComment) -1f else 1f
            // Attachment thumbnails appear only in the footprint-wide thread, not when the screen
            // is scoped to one image.
            if (fragment.imageFilename == null) {
                // show the photo included with the comment
                val containerAttachment = view.findViewById<ViewGroup>(
                    R.id.containerAttachment
                )
                if (comment.attachmentUrl != null) {
                    Glide.with(fragment.requireContext())
                        .load(comment.attachmentUrl)
                        .apply(RequestOptions().placeholder(R.drawable.fp_blank)
                            .error(R.drawable.fp_blank)
                            .fallback(R.drawable.fp_blank)
                        ).transition(DrawableTransitionOptions.withCrossFade(150))
                        .into(
                            view.findViewById<ImageView>(
                                R.id.ivAttachment
                            )
                        )
                    val icVideo = view.findViewById<View>(
                        R.id.ic_video
                    )
                    ViewUtils.setVisible(icVideo, comment.attachmentIsVideo)
                    containerAttachment.setOnClickListener {
                        fragment.openFootprint(
                            comment,
                            it
                        )
                    }
                    ViewUtils.setVisible(containerAttachment, true)
                } else {
                    ViewUtils.setVisible(containerAttachment, false)
                }
            }
            // t stays null for a comment without text, and ViewUtils.hasText below then decides
            // whether anything is shown.
            var t: SpannableString? = null
            val s = comment.text
            if (s != null) {
                t = SpannableString(s.trim { it <= ' ' })
            }
            // A parent id marks a reply, which shows the subline image, uses tighter padding and
            // uses the small profile picture.
            if (comment.parent != null) {
                imgSubline.visibility = View.VISIBLE
            } else {
                imgSubline.visibility = View.GONE
            }

            val containerText = view.findViewById<View>(
                R.id.containerText
            )
            // Both margins are converted from dp to pixels; at density 2.0 they come to 16 px and
            // 8 px.
            val defaultMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8f,
                fragment.resources.displayMetrics
            ).toInt()
            val smallMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                4f,
                fragment.resources.displayMetrics
            ).toInt()
            containerText.setPadding(
                0,
                if (comment.parent != null) smallMargin else defaultMargin,
                0,
                if (comment.parent != null) smallMargin else defaultMargin
            )

            if (ViewUtils.hasText(t)) {
                val ss = StringUtils.linkifyTruncated(t, true)
                val textToSet: CharSequence
                val info = comment.userInfo
                // With a known user name, the text reads as the bold, clickable name, three
                // spaces, then the linkified comment; otherwise it is the comment alone.
                textToSet = if (info != null && info.userName != null) {
                    val userNameSsb = SpannableString(info.userName)
                    userNameSsb.setSpan(
                        StyleSpan(Typeface.BOLD), 0,
                        info.userName.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    // tapping the user name opens the profile
                    val primaryColor = fragment.resources.getColor(
                        R.color.comment_username
                    )
                    userNameSsb.setSpan(
                        ProfileLinkSpan(
                            fragment,
                            info,
                            primaryColor
                        ),
                        0, info.userName.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    TextUtils.concat(userNameSsb, "   ", ss)
                } else {
                    ss
                }
                txtComment.text = textToSet
                // LinkMovementMethod is what makes the profile span and the links clickable inside
                // the TextView.
                txtComment.movementMethod = LinkMovementMethod.getInstance()
            } else {
                txtComment.text = null
            }

            val txtTimestamp = view.findViewById<TextView>(
                R.id.txtTimestamp
            )
            txtTimestamp.text = comment.date

            val imgProfileTall = view.findViewById<ImageView>(
                R.id.imgProfileTall
            )
            val imgProfileSmall = view.findViewById<ImageView>(
                R.id.imgProfileSmall
            )

            // Exactly one of the two profile images is shown, chosen by whether the comment has a
            // parent, and Glide loads into that one.
            val imgProfileVisible: ImageView
            if (comment.parent != null) {
                ViewUtils.setVisible(imgProfileTall, false)
                imgProfileVisible = imgProfileSmall
            } else {
                ViewUtils.setVisible(imgProfileSmall, false)
                imgProfileVisible = imgProfileTall
            }
            ViewUtils.setVisible(imgProfileVisible, true)
            Glide.with(fragment.requireContext())
                .load(comment.userInfo?.userPictureMsUrl).apply(RequestOptions().error(
                    R.drawable.ic_profile).placeholder(R.drawable.ic_profile)
                .fallback(R.drawable.ic_profile)).transition(DrawableTransitionOptions.withCrossFade(150))
                .into(imgProfileVisible)

            val finalUserInfo = comment.userInfo
            // A recycled view could keep a listener from an earlier row, so it is cleared when the
            // comment has no user info.
            if (finalUserInfo == null) {
                imgProfileVisible.setOnClickListener(null)
            }
            finalUserInfo?.let { userInfo ->
                imgProfileVisible.setOnClickListener { fragment.openUserProfile(userInfo, it) }
            }

            val delete = view.findViewById<ImageView>(
                R.id.delete
            )
            // The status bit with value 2 shows the delete icon, bit 4 shows the edit button and
            // bit 8 shows the inline editor option.
            if (comment.status and 2 != 0) {
                ViewUtils.setVisible(delete, true)
                delete.setOnClickListener {
                    fragment.showDeleteDialog(
                        comment,
                        it
                    )
                }
            } else {
                ViewUtils.setVisible(delete, false)
            }

            val reply = view.findViewById<TextView>(
                R.id.reply
            )
            ViewUtils.setVisible(reply, true)
            reply.setOnClickListener { fragment.openReply(comment, it) }

            val edit = view.findViewById<TextView>(
                R.id.edit
            )
            if (comment.status and 4 != 0) {
                ViewUtils.setVisible(edit, true)
                edit.setOnClickListener { fragment.showEditDialog(comment, it) }
            } else {
                ViewUtils.setVisible(edit, false)
            }

            val editInline = view.findViewById<TextView>(
                R.id.editInline
            )
            val commentPostViewHost = view.findViewById<View>(
                R.id.comment_post
            )
            // The inline post view is hidden on every bind, so it appears only after
            // showInlineEditor runs for this row.
            ViewUtils.setVisible(commentPostViewHost, false)
            if (comment.status and 8 != 0) {
                ViewUtils.setVisible(editInline, true)
                editInline.setOnClickListener {
                    fragment.showInlineEditor(
                        commentPostViewHost,
                        editInline,
                        comment,
                        it
                    )
                }
            } else {
                ViewUtils.setVisible(editInline, false)
            }
            // Status bit 1, which deleteComment sets, dims the row to half opacity; the dialogs
            // refuse to open for such comments.
            var alpha = 1f
            if (comment.status and 1 != 0) {
                alpha = 0.5f
            }
            imgProfileSmall.alpha = alpha
            imgProfileTall.alpha = alpha
            txtComment.alpha = alpha
            txtTimestamp.alpha = alpha
            delete.alpha = alpha
            edit.alpha = alpha
        }
    }


    /**
     * Comments already carrying status bit 1 get no dialog, so a delete cannot start twice.
     */
    private fun showDeleteDialog(comment: Comment, @Suppress("UNUSED_PARAMETER") view: View) {
        if (comment.status and 1 != 0) {
            return
        }
        val dialog =
            AlertDialog.Builder(
                requireContext()
            ).create()
        dialog.setMessage(
            resources.getString(
                R.string.delete_comment_title
            )
        )
        dialog.setButton(
            DialogInterface.BUTTON_POSITIVE,
            resources.getString(
                R.string.delete_comment_ok_button
            )
        ) { _, _ -> deleteComment(this, comment) }
        dialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            resources.getString(
                R.string.delete_comment_cancel_button
            )
        ) { di, _ ->
            run {
                di.dismiss()
            }
        }
        // The buttons exist only once the dialog is shown, so they are styled in the show listener
        // rather than before show().
        dialog.setOnShowListener { styleDeleteButton(dialog, this) }
        dialog.show()
    }

    private fun styleDeleteButton(dialog: AlertDialog, fragment: CommentsFragment) {

        val deleteButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        deleteButton.background =
            ContextCompat.getDrawable(fragment.requireContext(), R.drawable.bg_red_button)

        val deleteIcon: Drawable? =
            ContextCompat.getDrawable(fragment.requireContext(), R.drawable.ic_delete)

        deleteIcon?.let {
            it.setTint(
                ContextCompat.getColor(fragment.requireContext(), R.color.colorAccentText)
            )
            deleteButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                it,
                null,
                null,
                null
            )
        }
    }

    /**
     * Sets status bit 1 and updates the session copy before calling the network, so the row dims
     * and its dialogs close off at once; the current commentsCount goes along with the request.
     */
    private fun deleteComment(fragment: CommentsFragment, comment: Comment) {
        if (ConnectivityUtils.isConnected(fragment.requireContext())) {
            comment.status = comment.status or 1
            SessionManager.getInstance().updateComment(comment)
            val footprintId = fragment.footprint?.id
            fragment.networkManager.deleteComment(
                comment,
                footprintId,
                fragment.commentsCount,
                fragment.imageFilename
            )
        } else {
            messageDisplayer.showNoConnection()
        }
    }

    private fun openReply(comment: Comment, @Suppress("UNUSED_PARAMETER") view: View) {
        showReplyTo(comment)
    }

    /**
     * Locks the screen orientation while the dialog is open; EditCommentDialogListener unlocks it
     * on either button.
     */
    private fun showEditDialog(comment: Comment, @Suppress("UNUSED_PARAMETER") view: View) {
        if (comment.status and 1 != 0) {
            return
        }
        if (ConnectivityUtils.isConnected(requireContext())) {
            val dialog = AttachmentDialogHost.newInstance(
                R.string.edit_comment_title, -1,
                R.string.edit_comment_total_chars, R.string.edit_comment_ok_button, 0,
                true, comment.text, true, -1, true, -1
            )
            dialog.setResultListener(CommentsAdapter.EditCommentDialogListener(this, comment))
            dialog.show(requireActivity().supportFragmentManager, "dialog")
            setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED)
        } else {
            messageDisplayer.showNoConnection()
        }
    }

    /**
     * Reveals the inline post view in place of the inline edit button and asks networkManager to
     * start the inline edit.
     */
    private fun showInlineEditor(
        postView: View,
        editInline: TextView,
        comment: Comment,
        @Suppress("UNUSED_PARAMETER") view: View
    ) {
        ViewUtils.setVisible(postView, true)
        ViewUtils.setVisible(editInline, false)
        networkManager.editCommentInline(comment)
    }

    private fun openUserProfile(info: UserInfo, @Suppress("UNUSED_PARAMETER") v: View) {
        navigationService.showUserProfile(info)
    }

    /**
     * Does nothing when the screen has no footprint; otherwise it opens the comment's attachment
     * with the author's user info.
     */
    private fun openFootprint(comment: Comment, @Suppress("UNUSED_PARAMETER") v: View) {
        val footprint = footprint
        if (footprint != null) {
            navigationService.showAttachment(
                footprint,
                comment.userInfo,
                comment.attachmentFilename
            )
        }
    }

    companion object {
    }
}
