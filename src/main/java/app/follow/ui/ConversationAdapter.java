/*
 * Fills one row per conversation from a cursor, turning each row into a DirectMessage and drawing
 * its user, text, time and read state into one layout. Rows are recycled, so bindView resets every
 * widget it touches, including any image request on the icon.
 */
package app.follow.ui;

import com.bumptech.glide.request.RequestOptions;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.zenvalio.R;
import com.zenvalio.core.datamodel.DirectMessage;
import com.zenvalio.core.util.TimeAgoFormatter;

/**
 * Binds direct message rows showing the sender, text, time and read state.
 */
public class ConversationAdapter extends SimpleCursorAdapter {
    private final LayoutInflater inflater;
    private int[] layoutIds;

    public ConversationAdapter(Context context, int[] layoutIds, Cursor cursor, int flags) {
        // Layout -1 and empty column arrays leave the base class nothing to bind; bindView does
        // all the binding and newView supplies the layout.
        super(context, -1, cursor, new String[]{}, new int[]{}, flags);
        this.layoutIds = layoutIds;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(@NonNull View view, Context context, @NonNull Cursor cursor) {
        if (cursor == null || cursor.isClosed())
            return;
        super.bindView(view, context, cursor);
        // Built without a user, so dm.userInfo can be null, and then the name is cleared and the
        // default icon is shown.
        DirectMessage dm = new DirectMessage(cursor);
        TextView name = view.findViewById(R.id.name);
        ImageView icon = view.findViewById(R.id.icon);
        // The default picture covers loading, failure and a null model, so a recycled row does not
        // show the previous user's picture while this one loads.
        RequestOptions imageOptions = new RequestOptions()
                .error(R.drawable.default_profile_picture)
                .placeholder(R.drawable.default_profile_picture)
                .fallback(R.drawable.default_profile_picture);
        // A null or empty URL still goes through Glide with the default drawable, so this request
        // replaces any earlier one on the same icon.
        if (dm.userInfo != null) {
            name.setText(dm.userInfo.name);
            (dm.userInfo.pictureMsUrl != null && dm.userInfo.pictureMsUrl.length() != 0
                    ? Glide.with(context).load(dm.userInfo.pictureMsUrl)
                    : Glide.with(context).load(Integer.valueOf(R.drawable.default_profile_picture)))
                    .apply(imageOptions)
                    .into(icon);
        } else {
            name.setText(null);
            // Clearing cancels a request still loading into this recycled icon, which could
            // otherwise replace the default picture set next.
            Glide.with(context).clear(icon);
            icon.setImageResource(R.drawable.default_profile_picture);
        }
        TextView msg = view.findViewById(R.id.messageInbox);
        msg.setText(dm.text);
        TextView date = view.findViewById(R.id.date);
        date.setText(context.getString(R.string.sent_time_ago, TimeAgoFormatter.timeAgo(dm.timestamp)));
        ImageView readIcon = view.findViewById(R.id.readIcon);
        View unreadTick = view.findViewById(R.id.unreadTick);
        int style;
        // Only an incoming unread message is marked: the read icon is hidden but keeps its space,
        // the unread tick shows and the name turns bold.
        if (dm.unread && !dm.self) {
            readIcon.setVisibility(View.INVISIBLE);
            unreadTick.setVisibility(View.VISIBLE);
            style = R.style.textViewBoldStyle;
        } else {
            readIcon.setVisibility(View.VISIBLE);
            unreadTick.setVisibility(View.GONE);
            style = R.style.textViewStyle;
        }
        name.setTextAppearance(style);
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Returns null for a closed cursor; otherwise every row uses layoutIds[0].
        if (cursor == null || cursor.isClosed())
            return null;
        return inflater.inflate(layoutIds[0], parent, false);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
