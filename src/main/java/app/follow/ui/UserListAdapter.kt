/*
 * Binds UserInfo rows into a caller-chosen layout and drives a follow button whose tag holds the
 * shown state: 1 for Following, 2 for a pending request and 3 for Follow. bindFollowState sets the
 * tag from followingState on each bind, and a click reads the tag back. Tag 3 sends a request
 * through uploadFiles, and FollowStatusCallback then settles the button on 1 or 2. Tags 1 and 2
 * first ask for confirmation, then call uploadFilesWithMode, and FollowRequestCallback returns the
 * button to 3. On success the callbacks also write followingState, so later binds show the new
 * state.
 */
package app.follow.ui

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.core.util.NetworkUtils
import app.api2.JsonResponseCallback
import org.json.JSONObject

/**
 * The layout is always read for text1, and for usermarker when a picture URL is set. tagline, the
 * verified badge and followButton are looked up as optional, and removeButton is read only when
 * showRemoveButton is true.
 */
class UserListAdapter(context: Context, footprintUsers: List<UserInfo?>, private val itemLayout: Int, private val showRemoveButton: Boolean, private val adapterInterface: MediaAttachmentHost) : ArrayAdapter<UserInfo?>(context, 0, footprintUsers) {
    private val requestOptions: RequestOptions

    /**
     * The message follows followingState, not the tag: 2 picks the unfollow confirmation and any
     * other value the follow one, with the user's name filled in. Yes goes on to
     * onFollowConfirmed; no only dismisses.
     */
    private fun showFollowConfirm(followButton: Button, userInfo: UserInfo) {
        val alertDialog: AlertDialog = AlertDialog.Builder(context).create()
        val message = context.getString(if (userInfo.followingState == 2) R.string.TITLE_CONFIRM_UNFOLLOW else R.string.TITLE_CONFIRM_FOLLOW, userInfo.name)
        alertDialog.setMessage(message)
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.yes)) { dialog, which -> onFollowConfirmed(userInfo, followButton, dialog, which) }
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.no)) { dialog, which -> onFollowCancelled(dialog, which) }
        // The positive button is styled in the show listener because AlertDialog.getButton returns
        // null until the dialog has been shown.
        alertDialog.setOnShowListener { dialog -> stylePositiveButton(alertDialog, dialog) }
        alertDialog.show()
    }

    /**
     * Shows the pending look and sets tag 2 before the answer arrives, so a second click in the
     * meantime opens the confirm dialog instead of sending again. followingState stays unchanged
     * until FollowStatusCallback succeeds.
     */
    private fun sendFollowRequest(followButton: Button, userInfo: UserInfo) {
        followButton.text = followButton.resources.getString(R.string.FollowRequestPending)
        followButton.setBackgroundResource(R.drawable.rounded_button)
        TextViewCompat.setTextAppearance(followButton, R.style.FollowRequestPendingLabelStyle)
        followButton.visibility = View.VISIBLE
        followButton.tag = 2
        val followInfoCallback = FollowStatusCallback(followButton, userInfo)
        val uris: Array<Uri> = arrayOf(ZenvaLioContentProvider.SESSION_URI)
        adapterInterface.uploadFiles(userInfo.userId, uris, followInfoCallback)
    }

    private fun bindFollowState(followButton: Button, userInfo: UserInfo) {
        val tagValue: Int
        val textResId: Int
        val drawableResId: Int
        val styleResId: Int
        // Example: state 1 gives Following with tag 1. State 3 gives Follow on round_xmark_button
        // unless the user is the account owner. 0 or any other value hides the button and leaves
        // its tag as it was.
        when (userInfo.followingState) {
            2 -> {
                tagValue = 2
                textResId = R.string.FollowRequestPending
                drawableResId = R.drawable.rounded_button
                styleResId = R.style.FollowRequestPendingLabelStyle
            }
            1 -> {
                tagValue = 1
                textResId = R.string.Following
                drawableResId = R.drawable.rounded_button
                styleResId = R.style.FollowRequestPendingLabelStyle
            }
            3 -> {
                if (userInfo.isAccountOwner) {
                    followButton.visibility = View.GONE
                    return
                }
                tagValue = 3
                textResId = R.string.Follow
                drawableResId = R.drawable.round_xmark_button
                styleResId = R.style.FollowDeniedLabelStyle
            }
            else -> {
                followButton.visibility = View.GONE
                return
            }
        }
        applyButtonState(followButton, textResId, drawableResId, styleResId, View.VISIBLE, tagValue)
    }

    private fun setFollowClickListener(followButton: Button, userInfo: UserInfo) {
        // Replaced on every bind, so the listener always refers to the row's current UserInfo.
        followButton.setOnClickListener { v -> onFollowButtonClicked(followButton, userInfo, v) }
    }

    /**
     * Sets all five properties together, so a recycled button keeps no text, background, style,
     * visibility or tag from its previous row.
     */
    private fun applyButtonState(followButton: Button, textResId: Int, drawableResId: Int, styleResId: Int, visibility: Int, tagValue: Int) {
        followButton.text = followButton.resources.getString(textResId)
        followButton.setBackgroundResource(drawableResId)
        TextViewCompat.setTextAppearance(followButton, styleResId)
        followButton.visibility = visibility
        followButton.tag = tagValue
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var itemView = convertView
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(itemLayout, parent, false)
        }
        // A null item returns the row as it is, without clearing views from an earlier bind.
        val userInfo = getItem(position) ?: return itemView
        val nameField: TextView = itemView.findViewById(android.R.id.text1)
        nameField.text = userInfo.name
        val taglineView: TextView? = itemView.findViewById(R.id.tagline)
        // A null or empty tagline hides the view rather than leaving blank space.
        if (taglineView != null) if (userInfo.tagline != null && !TextUtils.isEmpty(userInfo.tagline)) {
            taglineView.text = userInfo.tagline
            taglineView.visibility = View.VISIBLE
        } else {
            taglineView.visibility = View.GONE
        }
        val verifiedBadgeView: android.view.View? = itemView.findViewById(R.id.ivUserVerifiedBadge)
        if (verifiedBadgeView != null) {
            // verified is nullable, and null counts as not verified.
            verifiedBadgeView.visibility = if (userInfo.verified != null && userInfo.verified) View.VISIBLE else View.GONE
        }
        if (userInfo.pictureMsUrl != null) {
            val req = Glide.with(context).load(userInfo.pictureMsUrl).apply(requestOptions).transition(DrawableTransitionOptions.withCrossFade(150))
            val iv: ImageView = itemView.findViewById(R.id.usermarker)
            req.into(iv)
        }
        val followButton: Button? = itemView.findViewById(R.id.followButton)
        if (followButton != null) {
            bindFollowState(followButton, userInfo)
            setFollowClickListener(followButton, userInfo)
        }
        // When showRemoveButton is false the remove view is not touched, so its visibility comes
        // from the layout.
        if (showRemoveButton) {
            val removeButton: ImageView = itemView.findViewById(R.id.removeButton)
            removeButton.visibility = View.VISIBLE
            removeButton.setOnClickListener { v -> onRemoveClicked(userInfo, v) }
        }
        return itemView
    }

    /**
     * Answers the request sent by sendFollowRequest. Success moves the button to Following (tag 1,
     * state 1) or keeps it pending (tag 2, state 2). An error restores the Follow look with tag 3
     * but leaves followingState as it was.
     */
    internal class FollowStatusCallback(private val followButton: Button, private val userInfo: UserInfo) : JsonResponseCallback {
        override fun onSuccess(jsonObject: JSONObject) {
            // A missing "confirmed" field counts as false, which leaves the request pending. It may
            // be numeric or boolean, as the API reads it.
            val isConfirmed = jsonObject.optInt("confirmed", 0) > 0 || jsonObject.optBoolean("confirmed", false)
            if (isConfirmed) {
                followButton.text = followButton.resources.getString(R.string.Following)
                followButton.setBackgroundResource(R.drawable.rounded_button)
                TextViewCompat.setTextAppearance(followButton, R.style.FollowRequestPendingLabelStyle)
                followButton.visibility = View.VISIBLE
                followButton.tag = 1
                this.userInfo.followingState = 1
            } else {
                followButton.text = followButton.resources.getString(R.string.FollowRequestPending)
                followButton.setBackgroundResource(R.drawable.rounded_button)
                TextViewCompat.setTextAppearance(followButton, R.style.FollowRequestPendingLabelStyle)
                followButton.visibility = View.VISIBLE
                followButton.tag = 2
                this.userInfo.followingState = 2
            }
        }

        override fun onError(message: String) {
            followButton.text = followButton.resources.getString(R.string.Follow)
            followButton.setBackgroundResource(R.drawable.round_xmark_button)
            TextViewCompat.setTextAppearance(followButton, R.style.FollowDeniedLabelStyle)
            followButton.visibility = View.VISIBLE
            followButton.tag = 3
        }
    }

    /**
     * Answers the confirmed call from onFollowConfirmed. Success sets the Follow look, tag 3 and
     * followingState 3, whether the prior state was 1 or 2.
     */
    internal class FollowRequestCallback(private val followButton: Button, private val userInfo: UserInfo) : JsonResponseCallback {
        override fun onSuccess(jsonObject: JSONObject) {
            followButton.text = followButton.resources.getString(R.string.Follow)
            followButton.setBackgroundResource(R.drawable.round_xmark_button)
            TextViewCompat.setTextAppearance(followButton, R.style.FollowDeniedLabelStyle)
            followButton.visibility = View.VISIBLE
            followButton.tag = 3
            userInfo.followingState = 3
        }

        override fun onError(message: String) {
            // The button keeps its current state on failure.
        }
    }

    private fun onRemoveClicked(userInfo: UserInfo, v: View) {
        adapterInterface.showError(userInfo.userId)
    }

    private fun onFollowConfirmed(userInfo: UserInfo, followButton: Button, dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        val callback = FollowRequestCallback(followButton, userInfo)
        val uris: Array<Uri> = arrayOf(ZenvaLioContentProvider.SESSION_URI)
        // Sends the user's followingState as it stands, together with the session content URI.
        adapterInterface.uploadFilesWithMode(userInfo.userId, userInfo.followingState, uris, callback)
    }

    private fun onFollowCancelled(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    private fun stylePositiveButton(alertDialog: AlertDialog, dialog: DialogInterface) {
        val positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        positiveButton.setTypeface(positiveButton.getTypeface(), Typeface.BOLD)
        positiveButton.background = ContextCompat.getDrawable(
            context, R.drawable.dialog_positive_button)
    }

    private fun onFollowButtonClicked(followButton: Button, userInfo: UserInfo, v: View) {
        // An offline click only shows the no-connection prompt; the tag and the button stay
        // unchanged.
        if (!NetworkUtils.isConnected(context)) {
            adapterInterface.getLoginPrompt().showNoConnection()
            return
        }
        // The tag is the Int written by applyButtonState, sendFollowRequest or the callbacks.
        // Values other than 1, 2 and 3 fall through and do nothing.
        val tag = followButton.tag as Int
        when (tag) {
            1, 2 -> showFollowConfirm(followButton, userInfo)
            3 -> sendFollowRequest(followButton, userInfo)
        }
    }

    init {
        // Avatars show ic_user_default while loading, on failure and when Glide gets a null model.
        this.requestOptions = RequestOptions().placeholder(R.drawable.ic_user_default)
            .error(R.drawable.ic_user_default)
            .fallback(R.drawable.ic_user_default)
    }
}
