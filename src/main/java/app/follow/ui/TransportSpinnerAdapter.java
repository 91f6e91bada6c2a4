/*
 * Spinner adapter over the names from Waypoint.transportNames(true), turning each name into a
 * label and an icon found by resource name. The closed spinner shows the label, or a
 * select-transport hint for a null item. In the drop-down, a null entry reads origin_street in
 * bold with an undo icon. Both views store the item in the view tag.
 */
package app.follow.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zenvalio.R;
import com.zenvalio.core.datamodel.Waypoint;

public class TransportSpinnerAdapter extends ArrayAdapter<String> {

    public TransportSpinnerAdapter(Context context) {
        super(context, 0, Waypoint.transportNames(true));
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        String item = getItem(position);
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_transport_spinner_item, parent, false);
        TextView text = convertView.findViewById(android.R.id.text1);
        convertView.setTag(item);
        ImageView icon = convertView.findViewById(R.id.imageView);
        // The image wrapper is visible only for the null entry, though the icon drawable is set in
        // every case.
        convertView.findViewById(R.id.image_wrapper).setVisibility(item == null ? View.VISIBLE : View.GONE);
        Drawable drawable;
        if (item == null) {
            text.setText(R.string.origin_street);
            // Bold is added to the current typeface here and reset with Typeface.create below, as
            // a recycled row may carry either style.
            text.setTypeface(text.getTypeface(), Typeface.BOLD);
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_action_undo);
        } else {
            // Names map to resources by convention: item x needs a string transport_x and a
            // drawable ic_transport_stat_x in the app package, and getIdentifier returns 0 when
            // one is missing.
            int id = getContext().getResources().getIdentifier("transport_" + item, "string", getContext().getPackageName());
            text.setText(getContext().getString(id));
            text.setTypeface(Typeface.create(text.getTypeface(), Typeface.NORMAL));
            int iconId = getContext().getResources().getIdentifier("ic_transport_stat_" + item, "drawable", getContext().getPackageName());
            drawable = ContextCompat.getDrawable(getContext(), iconId);
        }
        icon.setImageDrawable(drawable);
        return convertView;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        String item = getItem(position);
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_transport_spinner, parent, false);
        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        if (item == null) {
            // The tag is set in both branches, so a recycled view does not keep an old item.
            convertView.setTag(null);
            text.setText(R.string.helptext_select_transport);
        } else {
            int id = getContext().getResources().getIdentifier("transport_" + item, "string", getContext().getPackageName());
            text.setText(getContext().getString(id));
            convertView.setTag(item);
        }
        return convertView;
    }
}
