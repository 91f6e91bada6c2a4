/*
 * Draws one chat bubble per cursor row for a conversation with one other user, given as user. Each
 * bind also reads the neighbouring rows: the next one decides whether the sender's picture shows,
 * and the previous one whether a divider appears. Own messages use the outbox side with ticks, and
 * others use the inbox side. A row with status 3 gets a resend control that calls back into the
 * owning fragment.
 */
package app.follow.ui;

import com.bumptech.glide.request.RequestOptions;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.zenvalio.R;
import com.zenvalio.core.datamodel.DirectMessage;
import com.zenvalio.core.datamodel.UserInfo;
import com.zenvalio.core.util.StringUtils;
import com.zenvalio.features.directChat.DirectChatFragment;

import java.util.Date;

public class DirectMessageAdapter extends SimpleCursorAdapter {
    private final LayoutInflater inflater;
    private final UserInfo user;
    private final DirectChatFragment fragment;
    private final int[] layoutIds = new int[]{
            R.layout.view_direct_message,
    };

    /**
     * Constructor for DirectMessageAdapter.
     *
     * @param context The context.
     * @param fragment The associated fragment
     * @param user The other user of the conversation.
     */
    public DirectMessageAdapter(Context context, DirectChatFragment fragment, UserInfo user) {
        // There is no cursor at first, so nothing is listed until one is supplied; layout -1 and
        // empty arrays leave all binding to bindView.
        super(context, -1, null, new String[]{}, new int[]{}, 0);
        this.inflater = LayoutInflater.from(context);
        this.user = user;
        this.fragment = fragment;
    }

    @Override
    public void bindView(@NonNull View view, Context context, @NonNull Cursor cursor) {
        if (cursor == null || cursor.isClosed())
            return;
        super.bindView(view, context, cursor);
        DirectMessage dm = new DirectMessage(cursor, user);
        DirectMessage dmPre = null;
        // From row i, moveToPrevious reaches i-1 and two moveToNext calls reach i+1. On the first
        // row the cursor steps before the start, so the two moves land on row 1. On the last row
        // the second move fails and dmNext stays null.
        if (cursor.moveToPrevious())
            dmPre = new DirectMessage(cursor, user);
        DirectMessage dmNext = null;
        if (cursor.moveToNext() && cursor.moveToNext())
            dmNext = new DirectMessage(cursor, user);
        final ViewGroup inbox = view.findViewById(R.id.inbox);
        final ViewGroup outbox = view.findViewById(R.id.outbox);
        if (dm.self) {
            inbox.setVisibility(View.GONE);
            outbox.setVisibility(View.VISIBLE);
            // Ticks show only for status 1: the read tick once the message is read, the unread
            // tick before that. Any other status hides both.
            if (dm.status != 1) {
                view.findViewById(R.id.readTick).setVisibility(View.GONE);
                view.findViewById(R.id.unreadTick).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.readTick).setVisibility(dm.unread ? View.GONE : View.VISIBLE);
                view.findViewById(R.id.unreadTick).setVisibility(dm.unread ? View.VISIBLE : View.GONE);
            }
        } else {
            outbox.setVisibility(View.GONE);
            inbox.setVisibility(View.VISIBLE);
            ImageView icon = view.findViewById(R.id.icon);
            // When the next message is also incoming, the icon is hidden but keeps its space. Only
            // the last bubble of an incoming run shows the picture, and the bubbles stay aligned.
            if (dmNext != null && !dmNext.self) {
                icon.setVisibility(View.INVISIBLE);
            } else {
                RequestOptions imageOptions = new RequestOptions()
                        .error(R.drawable.default_profile_picture)
                        .placeholder(R.drawable.default_profile_picture)
                        .fallback(R.drawable.default_profile_picture);
                (user.pictureMsUrl != null && !user.pictureMsUrl.isEmpty()
                        ? Glide.with(context).load(user.pictureMsUrl)
                        : Glide.with(context).load(Integer.valueOf(R.drawable.default_profile_picture)))
                        .apply(imageOptions)
                        .into(icon);
                icon.setVisibility(View.VISIBLE);
            }
        }
        TextView messageText = view.findViewById(dm.self ? R.id.message : R.id.messageInbox);
        SpannableString str = new SpannableString(dm.text);
        // Links take toolbar_text on own messages and just_black on incoming ones; the movement
        // method makes them respond to taps.
        str = StringUtils.linkify(str, false, ContextCompat.getColor(context, dm.self ? R.color.toolbar_text : R.color.just_black));
        messageText.setText(str);
        messageText.setMovementMethod(LinkMovementMethod.getInstance());

        final TextView date = view.findViewById(R.id.date);
        boolean show_date = dm.showDate;
        if (show_date) {
            DateFormat.getDateFormat(context);
            // Scaling by 1000 turns timestamp seconds into the milliseconds Date takes, so 90
            // becomes 90000.
            date.setText(java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.LONG, java.text.DateFormat.SHORT).format(new Date(dm.timestamp * 1000L)));
            date.setVisibility(View.VISIBLE);
        } else {
            date.setVisibility(View.GONE);
        }
        final View lineBetween = view.findViewById(R.id.line_between);
        // A divider marks a change of sender when no date already separates the rows; the first
        // row has no previous message and gets none.
        if (!show_date && dmPre != null && dmPre.self != dm.self) {
            lineBetween.setVisibility(View.VISIBLE);
        } else {
            lineBetween.setVisibility(View.GONE);
        }
        final View resend = view.findViewById(R.id.resend);
        // Visibility is set in both branches, so a recycled view from a status 3 row drops the
        // control.
        if (dm.status == 3) {
            resend.setVisibility(View.VISIBLE);
            resend.setOnClickListener(v -> DirectMessageAdapter.this.onResendClicked(dm, v));
        } else {
            resend.setVisibility(View.GONE);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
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

    @Override
    public boolean isEnabled(int position) {
        // Rows are not selectable or clickable as a whole; links and the resend control still take
        // taps.
        return false;
    }

    private void onResendClicked(DirectMessage dm, View v) {
        fragment.showErrorMenu(dm);
    }
}
