/*
 * Shows a JSON array of map entries as RecyclerView rows and reports row clicks to the callbacks.
 * Each row gets a title, subtitle, user line, picture and user avatars. Assigning items rebinds
 * every row, and getItemCount reads the array's length. onBindViewHolder turns each element into a
 * Map and saves it to the database the first time its id appears.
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
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.core.util.showUserAvatars
import org.json.JSONArray
import org.json.JSONException

class MapListAdapter(
    private val adapterInterface: MapCallbacks
) : RecyclerView.Adapter<MapListAdapter.MapViewHolder>() {
    /**
     * Ids of maps this adapter has already upserted. The list is never cleared, so replacing items
     * does not save a known id again.
     */
    private val seenIds = ArrayList<Any?>()
    var items: JSONArray? = null
        set(value) {
            field = value
            // Every row is rebound because the old and new arrays are not compared.
            notifyDataSetChanged()
        }
    override fun onBindViewHolder(viewHolder: MapListAdapter.MapViewHolder, position: Int) {
        try {
            // A JSONException here or further down skips the rest of this row's binding and only
            // prints the trace. Fields set before the failure keep their values.
            val group = items!!.getJSONObject(position)
            val map = Map(group)
            if (!seenIds.contains(map.id)) {
                DatabaseManager.getInstance().upsertMapAsync(map, false, false)
                seenIds.add(map.id)
            }


            // Title, subtitle, user line and image
            viewHolder.titleView.text = map.name
            viewHolder.exSubView.text = group.optString("exsub", "")
            viewHolder.userInfoView.text = group.optString("user_string", "")

            Glide
                .with(adapterInterface.getContext())
                .load(group.optString("expic", ""))
                .transition(DrawableTransitionOptions.withCrossFade(150))
                .into(viewHolder.photoView)

            // --- SHOW USER AVATARS ---

            // Users parsed before a failure are kept
            val users = ArrayList<UserInfo>()
            try {
                // A null users value raises NullPointerException and malformed JSON raises
                // JSONException; both only stop the parsing.
                val array = JSONArray(map.users)
                for (i in 0 until array.length()) {
                    users.add(UserInfo(array.getJSONObject(i)))
                }
            } catch (e: NullPointerException) {
            } catch (e: JSONException) {
            }

            showUserAvatars(
                viewHolder.avatarContainer,
                users,
                5,
                32f
            ) { i, f, i2 ->
                if (i2 > 2) {
                    // For example, i=10 and f=4 give (10+8)/-2 = -9 when i2 is 3. When i2 is 2
                    // they give 18/-4 = -4.5, which Math.round turns into -4.
                    return@showUserAvatars Math.round((i + 2 * f) / -2f)
                } else {
                    return@showUserAvatars Math.round((i + 2 * f) / -4f)
                }
            }

            // The listener captures the map from this binding, so a recycled holder reports the
            // entry it currently shows.
            viewHolder.actionContainer.setOnClickListener {
                adapterInterface.onMapClicked(map)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): MapViewHolder {
        // attachToRoot is false because RecyclerView adds the row view itself.
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.f_map_list_entry, viewGroup, false)
        return MapViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items?.length() ?: 0
    }

    class MapViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up once per holder, so binding needs no findViewById calls.
         */
        val photoView: ImageView = view.findViewById(R.id.map_photo_view)
        val titleView: TextView = view.findViewById(R.id.map_title_view)
        val userInfoView: TextView = view.findViewById(R.id.map_user_info_view)
        val exSubView: TextView = view.findViewById(R.id.map_ex_sub_view)
        val avatarContainer: ViewGroup = view.findViewById(R.id.map_avatar_container)
        val actionContainer: ViewGroup = view.findViewById(R.id.map_action_container)
    }
}
