/*
 * Lists search entries of two kinds, Footprint and Map, each with its own layout; the adapter
 * starts empty and is filled through the ArrayAdapter methods. Each entry can carry a remove
 * control that calls removeRecentFootprint or removeRecentTrip on the owning fragment, and
 * setShowActions switches these controls off.
 */
package app.follow.ui;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bumptech.glide.request.RequestOptions;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.zenvalio.R;
import com.zenvalio.core.datamodel.Footprint;
import com.zenvalio.core.datamodel.Map;
import com.zenvalio.features.searchProfile.SearchProfileFragment;

public class SearchResultsAdapter extends ArrayAdapter<Object> {
    SearchProfileFragment fragment;
    boolean showActions = true;
    private final RequestOptions imageOptions = new RequestOptions()
            .placeholder(R.drawable.default_trip_picture)
            .error(R.drawable.default_trip_picture)
            .fallback(R.drawable.default_trip_picture);

    public SearchResultsAdapter(SearchProfileFragment fragment) {
        // Resource id 0 gives the base class no layout; getView inflates its own.
        super(fragment.requireContext(), 0);
        this.fragment = fragment;
    }

    public void setShowActions(boolean showActions) {
        this.showActions = showActions;
    }

    @NonNull
    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Get the data item for this position
        Object item = getItem(position);
        int layout = 0;
        // A fresh view is inflated on every call instead of reusing convertView, since a recycled
        // row may hold the other kind's layout. Items of neither type return convertView as given.
        if (item instanceof final Footprint footprint) {
            layout = R.layout.view_search_footprint;
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(footprint.name);
            // Without dateString, text2 keeps whatever text the layout gives it.
            if (footprint.dateString != null)
                ((TextView) convertView.findViewById(android.R.id.text2)).setText(footprint.dateString);
            ImageView removeBtn = convertView.findViewById(R.id.searchRemoveButton);
            if (showActions) {
                removeBtn.setVisibility(View.VISIBLE);
                removeBtn.setOnClickListener(v -> onFootprintClicked(footprint, v));
            } else {
                removeBtn.setVisibility(View.GONE);
            }
        } else if ((item instanceof Map)) {
            layout = R.layout.view_search_map;
            final Map trip = (Map) item;
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(trip.name);
            // With no picture, no request is made and tripImage shows what the layout sets.
            if (trip.picture != null)
                Glide.with(getContext())
                        .load(trip.picture)
                        .apply(imageOptions)
                        .transition(DrawableTransitionOptions.withCrossFade(150))
                        .into((ImageView) convertView.findViewById(R.id.tripImage));
            // When showActions is false, the remove button is left as the layout inflates it,
            // whereas the footprint branch hides it.
            if (showActions) {
                ImageView removeBtn = convertView.findViewById(R.id.searchRemoveButton);
                removeBtn.setVisibility(View.VISIBLE);
                removeBtn.setOnClickListener(v -> onMapClicked(trip, v));
            }
        }
        // Return the completed view to render on screen
        return convertView;
    }

    private void onFootprintClicked(Footprint footprint, View v) {
        // Footprints are removed by localId and maps by id.
        this.fragment.removeRecentFootprint(footprint.localId);
    }

    private void onMapClicked(Map map, View v) {
        this.fragment.removeRecentTrip(map.id);
    }
}
