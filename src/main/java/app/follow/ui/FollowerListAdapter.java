/*
 * Shows a list of users, each with a follow button whose label, style and tag mirror the user's
 * followingState. The states are 1 for a confirmed follow, 2 for an unconfirmed one and 3 for not
 * followed; any other value hides the button. getView draws the state and attaches a click
 * handler. A click on 1 or 2 opens an unfollow confirmation handled by UnfollowDialogHandler, and
 * a click on 3 sends a follow request answered by FollowCallback. Those callbacks update the
 * button and the UserInfo together, so a later click and a rebind see the same state.
 */
package app.follow.ui;

import com.bumptech.glide.request.RequestOptions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.TextViewCompat;

import app.api2.ZenvaLioApi;
import app.api2.JsonResponseCallback;
import app.data.repository.DatabaseManager;
import app.dialog.InputDialogFragment;
import app.dialog.UserPickerSheet;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bumptech.glide.Glide;
import com.zenvalio.R;
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider;
import com.zenvalio.core.datamodel.UserInfo;
import com.zenvalio.core.util.SnackbarHelper;
import com.zenvalio.ui.MainActivity;

import java.util.Objects;

import java.util.ArrayList;

public class FollowerListAdapter extends ArrayAdapter<UserInfo> {
    /**
     * The default picture shows while loading, on failure and for a null URL, which getView passes
     * through unchecked.
     */
    private final RequestOptions imageOptions = new RequestOptions()
            .fallback(R.drawable.default_profile_picture)
            .placeholder(R.drawable.default_profile_picture)
            .error(R.drawable.default_profile_picture);

    private final UserPickerSheet dialogHost;

    public FollowerListAdapter(Context context, ArrayList<UserInfo> apps, UserPickerSheet dialogHost) {
        super(context, 0, apps);
        this.dialogHost = dialogHost;
    }

    private void onFollowButtonClicked(ZenvaLioApi api, Button btnFollow, UserInfo userInfo, View v) {
        // With no network, the picker sheet is closed and a generic error shown before any state
        // changes; the host activity must be a MainActivity.
        if (!api.isNetworkAvailable()) {
            dialogHost.dismiss();
            new SnackbarHelper((MainActivity) dialogHost.requireActivity()).showGenericError();
            return;
        }
        // The tag, not followingState, chooses the action; getView and both callbacks set it to 1,
        // 2 or 3 alongside the state.
        int status = (int) btnFollow.getTag();
        // States 1 and 2 open the same confirmation; only its message differs, using message2 when
        // followingState is 2, filled with the user's name.
        if (status == 1) {
            // confirm unfollow
            InputDialogFragment dialog = InputDialogFragment.newInstanceWithMessage(
                    R.string.unfollow_user_dialog_title,
                    v.getResources().getString(
                            userInfo.followingState == 2
                                    ? R.string.unfollow_user_dialog_message2
                                    : R.string.unfollow_user_dialog_message,
                            userInfo.name
                    ),
                    R.string.unfollow_user_dialog_button,
                    R.string.cancel,
                    0);
            dialog.setListener(new UnfollowDialogHandler(this, btnFollow, userInfo, api));
            // The adapter's context must be an AppCompatActivity to reach its fragment manager.
            dialog.show(((AppCompatActivity) this.getContext()).getSupportFragmentManager(), "unfollow_dialog");
        } else if (status == 2) {
            // confirm unfollow
            InputDialogFragment dialog = InputDialogFragment.newInstanceWithMessage(
                    R.string.unfollow_user_dialog_title,
                    v.getResources().getString(
                            userInfo.followingState == 2
                                    ? R.string.unfollow_user_dialog_message2
                                    : R.string.unfollow_user_dialog_message,
                            userInfo.name
                    ),
                    R.string.unfollow_user_dialog_button,
                    R.string.cancel,
                    0);
            dialog.setListener(new UnfollowDialogHandler(this, btnFollow, userInfo, api));
            dialog.show(((AppCompatActivity) this.getContext()).getSupportFragmentManager(), "unfollow_dialog");
        } else if (status == 3) {
            // follow
            btnFollow.setText(btnFollow.getResources().getString(R.string.revoke_now));
            btnFollow.setBackgroundResource(R.drawable.button_unfollow);
            TextViewCompat.setTextAppearance(btnFollow, R.style.UnfollowButton);
            btnFollow.setVisibility(View.VISIBLE);
            // The button moves to state 2 before the request goes out, so a second tap opens the
            // unfollow dialog instead of following again. FollowCallback then sets 1 or 2, or 3 on
            // error.
            btnFollow.setTag(2);

            JsonResponseCallback callback = new FollowCallback(this, btnFollow, userInfo);
            // The request carries the user id and the session URI; FollowCallback holds the button
            // and the UserInfo it will update.
            api.followUserWithCallback(userInfo.id, new Uri[]{ZenvaLioContentProvider.SESSION_URI}, callback);
        }
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new API object is made on each call and captured by the click listener below.
        ZenvaLioApi api = new ZenvaLioApi(getContext(), null);
        if (((Activity) getContext()).isDestroyed())
            return convertView;
        // Get the data item for this position
        final DatabaseManager db = DatabaseManager.getInstance();
        UserInfo user = getItem(position);
        // The list item is replaced by the database copy of that user; if that copy has no name,
        // the original item is used. A null item throws here.
        user = db.resolveUser(Objects.requireNonNull(user));
        if (user.name == null)
            user = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_search_user, parent, false);
        // Populate the data into the template view using the data object
        if (user == null)
            return convertView;
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(user.name);
        Glide.with(getContext())
                .load(user.pictureMsUrl)
                .apply(imageOptions)
                .transition(DrawableTransitionOptions.withCrossFade(150))
                .into((ImageView) convertView.findViewById(R.id.icon));
        Button btnFollow = convertView.findViewById(R.id.button_follow);
        if (btnFollow != null) {
            // Each case sets text, background, style, visibility and tag together, because the
            // view may be recycled from a row in another state. The account owner's own row in
            // state 3 shows no button.
            switch (user.followingState) {
                case 1 -> {
                    btnFollow.setText(btnFollow.getResources().getString(R.string.unfollow));
                    btnFollow.setBackgroundResource(R.drawable.button_unfollow);
                    TextViewCompat.setTextAppearance(btnFollow, R.style.UnfollowButton);
                    btnFollow.setVisibility(View.VISIBLE);
                    btnFollow.setTag(1);
                }
                case 2 -> {
                    btnFollow.setText(btnFollow.getResources().getString(R.string.revoke_now));
                    btnFollow.setBackgroundResource(R.drawable.button_unfollow);
                    TextViewCompat.setTextAppearance(btnFollow, R.style.UnfollowButton);
                    btnFollow.setVisibility(View.VISIBLE);
                    btnFollow.setTag(2);
                }
                case 3 -> {
                    if (user.isAccountOwner()) {
                        btnFollow.setVisibility(View.GONE);
                    } else {
                        btnFollow.setText(btnFollow.getResources().getString(R.string.follow_now));
                        btnFollow.setBackgroundResource(R.drawable.button_follow);
                        TextViewCompat.setTextAppearance(btnFollow, R.style.PrimaryButton);
                        btnFollow.setVisibility(View.VISIBLE);
                        btnFollow.setTag(3);
                    }
                }
                default -> btnFollow.setVisibility(View.GONE);
            }
            final UserInfo userInfo = user;
            // Replacing the listener on every bind keeps a recycled button from acting on a
            // previous row's user.
            btnFollow.setOnClickListener(v -> FollowerListAdapter.this.onFollowButtonClicked(api, btnFollow, userInfo, v));
        }
        // Return the completed view to render on screen
        return convertView;
    }
}
