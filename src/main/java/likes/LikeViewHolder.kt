/*
 * Binds one like's user into an image card row: name, optional tagline, avatar through Glide, and
 * a follow button whose label and style follow the user's follow state. The companion create
 * inflates the binding, and bind runs for each row, setting click listeners anew each time so a
 * recycled holder acts on its latest like. Clicks go back through the LikesView callbacks: the
 * button asks for a follow or an unfollow confirmation, and the card asks to message the user.
 */
package likes

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.zenvalio.R
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.util.NetworkUtils
import app.data.repository.DatabaseManager
import app.ui.binding.ImageCardBinding
import app.footprint.model2.LikeModel
import user.model.FollowState
import user.model.UserModel

class LikeViewHolder(
  private val binding: ImageCardBinding,
  private val callbacks: LikesView
) : RecyclerView.ViewHolder(binding.root) {

  companion object {
    fun create(parent: ViewGroup, callbacks: LikesView): LikeViewHolder {
      val inflater = LayoutInflater.from(parent.context)
      val binding = ImageCardBinding.inflate(inflater, parent, false)
      return LikeViewHolder(binding, callbacks)
    }
  }

  fun bind(like: LikeModel) {
    val user = like.user

    binding.subtitleText.text = user.name

    // TextUtils.isEmpty is true for null or empty, and the else branch must hide the title so a
    // recycled row doesn't keep an earlier tagline.
    if (!TextUtils.isEmpty(user.tagline)) {
      binding.titleText.text = user.tagline
      binding.titleText.visibility = View.VISIBLE
    } else {
      binding.titleText.visibility = View.GONE
    }

    // One drawable covers loading, load errors and a null model, so the cover is never left blank.
    val options = RequestOptions()
      .error(R.drawable.placeholders_outdoor)
      .placeholder(R.drawable.placeholders_outdoor)
      .fallback(R.drawable.placeholders_outdoor)

    // Glide is always called; a null image path shows the fallback drawable.
    val url = user.userImage?.sizes?.ms?.url
    Glide.with(itemView.context)
      .load(url)
      .apply(options)
      .transition(DrawableTransitionOptions.withCrossFade(150))
      .into(binding.coverImage)

    // Every branch sets visibility, so a recycled row never keeps an earlier button state.
    when (user.followingState) {
      FollowState.NOT_FOLLOWING -> {
        // The logged-in user gets no follow button on their own like.
        if (user.userId != DatabaseManager.getInstance().loggedUserId) {
          binding.actionButton.setText(R.string.action_follow)
          binding.actionButton.setBackgroundResource(R.drawable.button_blue)
          TextViewCompat.setTextAppearance(binding.actionButton, R.style.CyanButtonStyle)
          binding.actionButton.visibility = View.VISIBLE
        } else {
          binding.actionButton.visibility = View.GONE
        }
      }
      FollowState.PENDING -> {
        binding.actionButton.setText(R.string.label_pending)
        binding.actionButton.setBackgroundResource(R.drawable.button_grey)
        TextViewCompat.setTextAppearance(binding.actionButton, R.style.LightGreyButtonStyle)
        binding.actionButton.visibility = View.VISIBLE
      }
      FollowState.FOLLOWING -> {
        binding.actionButton.setText(R.string.action_following)
        binding.actionButton.setBackgroundResource(R.drawable.button_grey)
        TextViewCompat.setTextAppearance(binding.actionButton, R.style.LightGreyButtonStyle)
        binding.actionButton.visibility = View.VISIBLE
      }
      else -> {
        binding.actionButton.visibility = View.GONE
      }
    }

    // These lambdas capture this like's user, which onFollowClick reads for its state and id.
    binding.actionButton.setOnClickListener { v -> onFollowClick(user, like, v) }
    itemView.setOnClickListener { onItemClick(like) }
  }

  private fun onFollowClick(user: UserModel, like: LikeModel, view: View) {
    // When offline, the click only calls dismissSnackbar and returns without sending anything.
    if (!NetworkUtils.isConnected(itemView.context)) {
      callbacks.dismissSnackbar()
      return
    }

    when (user.followingState) {
      FollowState.NOT_FOLLOWING -> {
        // The request carries the user id and an array holding only LIKES_URI.
        callbacks.sendFollowRequest(user.userId, arrayOf(ZenvaLioContentProvider.LIKES_URI))
      }
      // Pending and following both go to confirmUnfollow; any other state does nothing.
      FollowState.PENDING, FollowState.FOLLOWING -> {
        callbacks.confirmUnfollow(like.user)
      }
      else -> { }
    }
  }

  private fun onItemClick(like: LikeModel) {
    callbacks.sendMessage(like.user)
  }
}
