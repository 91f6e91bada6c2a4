/*
 * Renders a list of Map trips through ArrayAdapter, binding each trip's name, optional subline and
 * picture into a ShapeImageText layout. When built with deletable set, each row shows a delete
 * control, and its click passes that trip's id to the TextCallback's onSelected.
 */
package app.follow.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import app.ui.binding.ShapeImageTextBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.zenvalio.core.datamodel.Map
import java.util.ArrayList

class TripListAdapter(
    context: Context,
    trips: ArrayList<Map>,
    private val deletable: Boolean,
    private val adapterInterface: TextCallback
) : ArrayAdapter<Map?>(context, 0, trips) {
    /**
     * The default trip drawable shows while loading and on failure; it is only used when picture
     * is non-null.
     */
    private val options = RequestOptions().placeholder(R.drawable.ic_trip_default)
        .error(R.drawable.ic_trip_default)
        .fallback(R.drawable.ic_trip_default)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is rebound in place; otherwise a fresh binding is inflated.
        val binding = if (convertView != null) {
            ShapeImageTextBinding.bind(convertView)
        } else {
            ShapeImageTextBinding.inflate(LayoutInflater.from(context))
        }

        getItem(position)?.let { trip ->
            binding.text1.text = trip.name

            if (trip.subline != null) {
                binding.text2.text = trip.subline
            } else {
                // Cleared explicitly so a reused row does not keep the subline of the trip it
                // showed before.
                binding.text2.text = null
            }

            if (trip.picture != null) {
                Glide.with(context)
                    .load(trip.picture)
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade(150))
                    .into(binding.shapeImageView)
            }

            if (deletable) {
                binding.delete.visibility = View.VISIBLE
                binding.delete.setOnClickListener { onDeleteClicked(trip, it) }
            }
        }

        return binding.root
    }

    private fun onDeleteClicked(trip: Map, view: View) {
        adapterInterface.onSelected(trip.id)
    }
}
