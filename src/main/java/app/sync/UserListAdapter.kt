/*
 * Turns pages of footprint viewers into RecyclerView rows. setUsers flattens the pages into one
 * list, and each bind fills a card with name, tagline, avatar and a follow button whose text and
 * style follow the user's FollowState. Because views are recycled, every bind sets each view in
 * both branches of its choice, and the logged-in user's id is looked up again on each bind.
 */
package app.sync

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.data.repository.DatabaseManager
import app.footprint.model2.FootprintSeenPageModel
import app.footprint.model2.flattenUsers
import app.ui.binding.ImageCardBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.zenvalio.R
import user.model.FollowState
import user.model.UserModel

/**
 * The travellers who have seen a footprint, one row each with a follow button. Rows and buttons
 * report to the [ItemActionListener]: a tap opens the traveller, the button follows or asks before
 * unfollowing, and when offline it asks the listener to refresh instead.
 */
class UserListAdapter(
    private val listener: ItemActionListener
) : RecyclerView.Adapter<UserListAdapter.UserViewHolder>() {
    /**
     * The only copy of the rows; it is replaced whole by setUsers and never changed row by row.
     */
    private val users = mutableListOf<UserModel>()

    /** Replaces the rows with the users of every loaded page, in page order. */
    fun setUsers(pages: List<FootprintSeenPageModel>?) {
        users.clear()
        // A null page list leaves the adapter empty rather than failing.
        users.addAll(pages?.flattenUsers().orEmpty())
        // Every row is redrawn, since the new list is not compared with the old one.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder =
        UserViewHolder(ImageCardBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) = holder.bind(users[position])

    override fun getItemCount(): Int = users.size

    inner class UserViewHolder(private val binding: ImageCardBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(user: UserModel) {
            binding.subtitleText.text = user.name
            // An empty or null tagline hides the line instead of showing blank text left from an
            // earlier row.
            if (!TextUtils.isEmpty(user.tagline)) {
                binding.titleText.text = user.tagline
                binding.titleText.visibility = View.VISIBLE
            } else {
                binding.titleText.visibility = View.GONE
            }
            // The avatar is loaded only when the medium-size url exists, with the outdoor
            // placeholder both while loading and on error.
            user.userImage?.sizes?.ms?.url?.let { url ->
                Glide.with(itemView.context)
                    .load(url)
                    .apply(RequestOptions().error(R.drawable.placeholders_outdoor).placeholder(R.drawable.placeholders_outdoor))
                    .transition(DrawableTransitionOptions.withCrossFade(150))
                    .into(binding.coverImage)
            } ?: run {
                // Clearing cancels a load started for the row this view showed before, so its
                // image cannot arrive after the placeholder is set.
                Glide.with(itemView.context).clear(binding.coverImage)
                binding.coverImage.setImageResource(R.drawable.placeholders_outdoor)
            }

            // Being the logged-in user hides the button only in NOT_FOLLOWING; PENDING and
            // FOLLOWING still show it.
            val isSelf = user.userId == DatabaseManager.getInstance().loggedUserId
            when (user.followingState) {
                FollowState.NOT_FOLLOWING -> showButton(!isSelf, R.string.action_follow, R.drawable.button_blue, R.style.CyanButtonStyle)
                FollowState.PENDING -> showButton(true, R.string.label_pending, R.drawable.button_grey, R.style.LightGreyButtonStyle)
                FollowState.FOLLOWING -> showButton(true, R.string.action_following, R.drawable.button_grey, R.style.LightGreyButtonStyle)
                else -> binding.actionButton.visibility = View.GONE
            }

            // Listeners are set again on every bind so that they capture this row's user, not the
            // user of an earlier row.
            binding.actionButton.setOnClickListener { onFollowClick(user) }
            itemView.setOnClickListener { listener.onUserClick(user) }
        }

        private fun showButton(visible: Boolean, text: Int, background: Int, style: Int) {
            // A hidden button keeps its old text and style, which the next visible bind
            // overwrites.
            if (!visible) {
                binding.actionButton.visibility = View.GONE
                return
            }
            binding.actionButton.setText(text)
            binding.actionButton.setBackgroundResource(background)
            TextViewCompat.setTextAppearance(binding.actionButton, style)
            binding.actionButton.visibility = View.VISIBLE
        }

        private fun onFollowClick(user: UserModel) {
            // The online check comes first: when offline no follow change is attempted and the
            // listener is asked to refresh.
            if (!listener.isOnline()) {
                listener.onRetry()
                return
            }
            when (user.followingState) {
                FollowState.NOT_FOLLOWING -> listener.onFollowClick(user)
                // Pending and following both go to unfollow, which the listener confirms first;
                // the empty callback means nothing happens here afterwards.
                FollowState.PENDING, FollowState.FOLLOWING -> listener.onUnfollowClick(user) {}
                else -> {}
            }
        }
    }
}
