/*
 * Backs an adapter view of trip photos. Each cell shows a thumbnail loaded with Glide, video and
 * lock badges, and a comment count; tapping the count sends the photo to the callback together
 * with a Footprint built from the photo and trip ids. The adapter holds its own mutable copy of
 * the photos, and clear and replacePhotos change that copy and then call notifyDataSetChanged so
 * the view redraws. Cells are recycled through a ViewHolder kept in each view's tag.
 */
package tripphotos

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions as ImageRequestOptions
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.ImageMetaData

class TripPhotosAdapter(
    private val context: Context,
    private val layoutId: Int,
    photos: List<ImageMetaData>,
    private val tripId: String?, // tripId is used in the lambda invocation
    private val onTapComment: (Footprint, ImageMetaData) -> Unit
) : BaseAdapter() {

    /**
     * A separate copy, so later changes to the caller's list do not reach the adapter, and clear
     * does not empty the caller's list.
     */
    private val photos: MutableList<ImageMetaData> = photos.toMutableList()

    fun clear() {
        photos.clear()
        notifyDataSetChanged()
    }

    fun replacePhotos(newPhotos: List<ImageMetaData>) {
        this.photos.clear()
        this.photos.addAll(newPhotos)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = photos.size

    override fun getItem(position: Int): Any = photos[position]

    /**
     * Ids are positions, so after replacePhotos the same id can refer to a different photo.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        // A view is inflated only when none is recycled. Its holder is stored in the tag so that
        // reuse skips the findViewById lookups.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(layoutId, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        val photo = getItem(position) as ImageMetaData
        holder.videoIcon.visibility =
            if (photo.type == "video") View.VISIBLE else View.GONE
        // Only an explicit true shows the lock, so a null isPrivate is treated as not private.
        holder.lockIcon.visibility = if (photo.isPrivate == true) View.VISIBLE else View.GONE
        val path = photo.sizes?.small?.url
        // The load runs on every bind, including recycled cells, so each cell gets its own
        // thumbnail; the placeholder shows until the image arrives with a 150 ms cross-fade.
        Glide.with(context)
            .load(path)
            .transition(DrawableTransitionOptions.withCrossFade(150))
            .apply(ImageRequestOptions().placeholder(R.drawable.image_placeholder))
            .into(holder.thumbnail)
        if (photo.commentsTotal > 0) {
            holder.commentCount.text = photo.commentsTotal.toString()
            holder.commentCount.visibility = View.VISIBLE
            holder.commentCount.setOnClickListener { onCommentTapped(photo) }
        } else {
            // INVISIBLE keeps the count's space in the layout, which GONE would not.
            holder.commentCount.visibility = View.INVISIBLE
        }
        return view
    }

    /**
     * Builds a Footprint holding only the photo's footprint id and this adapter's trip id, which
     * may be null, and passes it with the photo to the callback.
     */
    private fun onCommentTapped(photo: ImageMetaData) {
        val journey = Footprint()
        journey.localId = photo.footprintId
        journey.mapId = tripId
        onTapComment.invoke(journey, photo)
    }

    private class ViewHolder(view: View) {
        val thumbnail: ImageView = view.findViewById(R.id.trip_photo_thumbnail)
        val videoIcon: ImageView = view.findViewById(R.id.trip_photo_video_icon)
        val lockIcon: ImageView = view.findViewById(R.id.trip_photo_lock_icon)
        val commentCount: TextView = view.findViewById(R.id.trip_photo_comment_count)
    }
}
