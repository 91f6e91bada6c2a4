/*
 * Shows maps from a JSONArray, one row per JSON object: the parsed Map's name and picture, a
 * subtitle from "user_string", up to two footprint photos and a row of contributor avatars.
 * setJsonData replaces the whole array and refreshes, and getItemCount and bindItem read it by
 * position. The first bind of each map id also hands that map to DatabaseManager.upsertMapAsync.
 * Clicks on the photos and footer go back through MapCallbacks, which also supplies the Context
 * for every Glide load.
 */
package app.follow.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.repository.DatabaseManager
import app.ui.maps.MapCallbacks
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.core.util.showUserAvatars
import com.makeramen.roundedimageview.RoundedImageView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MapFootprintAdapter(private val adapterInterface: MapCallbacks) :
    RecyclerView.Adapter<MapFootprintAdapter.FootprintViewHolder>() {

    private var footprintsJson: JSONArray? = null
    /** The trips shown, as last given to setJsonData. */
    val items: JSONArray? get() = footprintsJson
    /**
     * Shared by both footprint photos, so a failed load or a null image URL shows the default
     * landmark drawable.
     */
    private val requestOptions = RequestOptions()
        .placeholder(R.drawable.default_landmark)
        .error(R.drawable.default_landmark)
        .fallback(R.drawable.default_landmark)
    /**
     * Map ids already handed to upsertMapAsync by bindItem, kept for the adapter's lifetime and
     * never trimmed. Example: rows for ids a, b, then a again upsert a and b once each, because
     * the third bind finds a in the list.
     */
    private val loggedIds = ArrayList<String?>()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): FootprintViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_item_footprint, viewGroup, false)
        return FootprintViewHolder(view)
    }

    override fun onBindViewHolder(
        viewHolder: FootprintViewHolder,
        position: Int
    ) {
        bindItem(viewHolder, position)
    }

    override fun getItemCount(): Int {
        return if (footprintsJson == null) {
            0
        } else {
            footprintsJson!!.length()
        }
    }

    /**
     * Keeps the given array itself and redraws every row; null empties the list.
     */
    fun setJsonData(data: JSONArray?) {
        footprintsJson = data
        notifyDataSetChanged()
    }

    fun getJsonData(): JSONArray? {
        return footprintsJson
    }

    /**
     * Must only be called while data is set, because footprintsJson is read with !!. A
     * JSONException from reading the row is printed and the rest of the binding is skipped, so a
     * recycled holder keeps the views from its previous item.
     */
    fun bindItem(viewHolder: FootprintViewHolder, position: Int) {
        try {
            val jobj_footprint = footprintsJson!!.getJSONObject(position)
            val map = Map(jobj_footprint)
            val isLogged = loggedIds.contains(map.id)
            if (!isLogged) {
                DatabaseManager.getInstance().upsertMapAsync(map, false, false)
                loggedIds.add(map.id)
            }

            viewHolder.title.text = map.name

            viewHolder.subtitle.text = jobj_footprint.optString("user_string")
            Glide.with(adapterInterface.getContext())
                .load(map.picture)
                .transition(DrawableTransitionOptions.withCrossFade(150))
                .into(viewHolder.avatar)

            // get footprints and its images:
            val footprints = jobj_footprint.optJSONArray("footprints")
            // Only the first two footprints are shown. optJSONObject returns null past the end, so
            // a map with fewer footprints leaves the empty slots unloaded, and the second is cleared.
            if (footprints != null) {
                // get first footprint:
                var footprint = footprints.optJSONObject(0)
                if (footprint != null) {
                    val picture = footprint.optString("image")
                    val id = footprint.optString("id")
                    Glide.with(adapterInterface.getContext())
                        .load(picture)
                        .apply(requestOptions)
                        .into(viewHolder.firstPhoto)
                    // Captures this footprint's id, so a click builds a Footprint carrying only
                    // that localId and passes it to onFootprintClicked.
                    viewHolder.firstPhoto.setOnClickListener { v: View? ->
                        val footprint1 = Footprint()
                        footprint1.localId = id
                        adapterInterface.onFootprintClicked(footprint1)
                    }
                }
                // get second footprint:
                footprint = footprints.optJSONObject(1)
                if (footprint != null) {
                    val picture = footprint.optString("image")
                    val id = footprint.optString("id")
                    Glide.with(adapterInterface.getContext())
                        .load(picture)
                        .apply(requestOptions)
                        .into(viewHolder.secondPhoto)
                    viewHolder.secondPhoto.setOnClickListener { v: View? ->
                        val footprint1 = Footprint()
                        footprint1.localId = id
                        adapterInterface.onFootprintClicked(footprint1)
                    }
                } else {
                    clearSecondPhoto(viewHolder)
                }
            } else {
                clearSecondPhoto(viewHolder)
            }

            // get users that committed footprint to the map:
            val users = ArrayList<UserInfo>()
            // A null users string or a malformed entry ends the loop in one of the catches. That
            // leaves users empty, or holding only the entries parsed before the fault.
            try {
                val usersArray = JSONArray(map.users)
                for (i in 0..<usersArray.length()) {
                    users.add(UserInfo(usersArray.getJSONObject(i)))
                }
            } catch (ignored: NullPointerException) {
                // invalid or no user
            } catch (ignored: JSONException) {
                // invalid or no user
            }

            // show user avatars:
            showUserAvatars(
                viewHolder.photoRow,
                users,
                5,
                32f,
                overlap = this::computeOverlap
            )
            // Set on every bind, so a recycled footer always opens the map of its current row.
            viewHolder.footer.setOnClickListener { v: View? -> adapterInterface.onMapClicked(map) }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Looks up every view once per inflated row. Each cast throws if the layout lacks that id or
     * holds another view type there.
     */
    class FootprintViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val firstPhoto: RoundedImageView = itemView.findViewById<View?>(R.id.firstPhoto) as RoundedImageView
        val secondPhoto: RoundedImageView = itemView.findViewById<View?>(R.id.secondPhoto) as RoundedImageView
        val avatar: ImageView = itemView.findViewById<View?>(R.id.avatar) as ImageView
        val title: TextView = itemView.findViewById<View?>(R.id.title) as TextView
        val subtitle: TextView = itemView.findViewById<View?>(R.id.subtitle) as TextView

        val photoRow: ViewGroup =
            itemView.findViewById<View?>(R.id.footprint_photo_row) as ViewGroup
        val footer: ViewGroup = itemView.findViewById<View?>(R.id.footer) as ViewGroup
    }

    /**
     * Used when there is no second footprint. It cancels any pending or shown Glide load in that
     * view and drops the old click listener, so a recycled row cannot open another map's
     * footprint.
     */
    private fun clearSecondPhoto(viewHolder: FootprintViewHolder) {
        Glide.with(adapterInterface.getContext()).clear(viewHolder.secondPhoto)
        viewHolder.secondPhoto.setOnClickListener(null)
    }

    /**
     * Returns a negative value from width plus twice dp: half of it for more than two images, a
     * quarter otherwise. Example: maxWidth 32 and dp 3 give 38 / -2 = -19 for three images, and
     * for two images 38 / -4 = -9.5, which Math.round turns into -9.
     */
    private fun computeOverlap(maxWidth: Int, dp: Float, totalImages: Int): Int {
        return if (totalImages > 2) {
            Math.round((maxWidth + 2 * dp) / -2)
        } else {
            Math.round((maxWidth + 2 * dp) / -4)
        }
    }
}
