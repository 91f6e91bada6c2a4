package placesearch

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import app.maps.model.AutocompletePlaceModel
import com.mapbox.geojson.Point
import com.zenvalio.R

/**
 * Rows of the place search results: the place's name over its address. Each row carries the
 * place's point under R.id.tag_placeLocation and its name under R.id.tag_address.
 */
class PlaceSearchAdapter(context: Context) :
    ArrayAdapter<AutocompletePlaceModel>(context, android.R.layout.simple_list_item_2) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView
            ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false)
        val place = getItem(position)!!
        val name = place.displayPlace ?: place.displayName ?: ""
        view.findViewById<TextView>(android.R.id.text1).text = name
        view.findViewById<TextView>(android.R.id.text2).text = place.displayAddress ?: ""
        view.setTag(R.id.tag_placeLocation, Point.fromLngLat(place.longitude ?: 0.0, place.latitude ?: 0.0))
        view.setTag(R.id.tag_address, name)
        return view
    }
}
