/*
 * Keeps its own list of likes and shows each as a LikeViewHolder sharing one LikesView callback.
 * setLikes replaces the whole list and redraws all rows.
 */
package likes

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.footprint.model2.LikeModel

class LikesAdapter(
  private val likesItemCallback: LikesView
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  private val likes = mutableListOf<LikeModel>()

  /**
   * The items are copied into the adapter's list, so later changes to the passed list don't reach
   * it.
   */
  fun setLikes(likes: List<LikeModel>) {
    this.likes.clear()
    this.likes.addAll(likes)
    notifyDataSetChanged()
  }

  override fun getItemId(position: Int): Long {
    return getItemViewType(position).toLong()
  }

  /**
   * With one view type, onCreateViewHolder always takes the LIKE branch.
   */
  override fun getItemViewType(position: Int): Int {
    return LIKE
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return when (viewType) {
      LIKE -> LikeViewHolder.create(parent, likesItemCallback)
      else -> throw IllegalArgumentException("Unknown viewType: $viewType")
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val like = likes[position]
    when (holder) {
      is LikeViewHolder -> {
        holder.bind(like)
      }
    }
  }

  override fun getItemCount(): Int = likes.size

  companion object {
    private const val LIKE = 1
  }
}
