package app.follow.ui;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import com.bumptech.glide.request.RequestOptions;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import app.ui.fragments.UserActionListener;

import com.bumptech.glide.Glide;
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider;
import com.zenvalio.core.datamodel.FollowUser;
import com.zenvalio.core.datamodel.UserInfo;
import com.zenvalio.core.util.NetworkUtils;
import com.zenvalio.core.util.ViewExtensionsKt;

/**
 * Binds each cursor row as a FollowUser. The empty column and view arrays given to the superclass
 * map nothing, so every view in the row is filled in by hand in bindView.
 */
public class FollowListAdapter extends SimpleCursorAdapter {
    int mode;
    boolean showRemoveButton = false;
    UserActionListener actionListener;
    /**
     * Mode values. The remove-follower button appears only when showRemoveButton is set and mode
     * equals MODE_FOLLOWERS.
     */
    public static int MODE_FOLLOWERS = 1;
    public static int MODE_FOLLOWING = 2;
    public static int MODE_ALL = 0 ;


    /**
     * This constructor leaves showRemoveButton false, so rows never get a remove button.
     */
    public FollowListAdapter(Context context, int mode,int layout, Cursor c, int flags, UserActionListener actionListener) {
        super(context, layout, c, new String[]{}, new int[]{}, flags);
        this.mode = mode;
        this.actionListener = actionListener;
    }

    public FollowListAdapter(Context context, int mode,int layout, Cursor c, int flags, boolean showRemoveButton, UserActionListener actionListener) {
        super(context, layout, c, new String[]{}, new int[]{}, flags);
        this.showRemoveButton = showRemoveButton;
        this.mode = mode;
        this.actionListener = actionListener;
    }

    /**
     * Asks before removing a follower. Only the positive button reaches
     * actionListener.removeFollower; the negative one just dismisses.
     */
    private void showRemoveConfirmation(Context context, FollowUser user, View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(context.getResources().getString(R.string.form_validation_warning));
        alertDialog.setMessage(context.getResources().getString(R.string.follow_remove_follower_confirmation,user.userInfo.name));
        alertDialog.setButton(alertDialog.BUTTON_POSITIVE,context.getResources().getString(2132017481), (dialog,which) -> {
            removeFollower(user,dialog,which);
        });
        alertDialog.setButton(alertDialog.BUTTON_NEGATIVE, context.getResources().getString(2132017347), (dialog,which) -> {
            dismissDialogCancel(dialog,which);
        });
        // The dialog buttons can only be fetched once the dialog is shown, so styling waits for
        // the show event.
        alertDialog.setOnShowListener(dialog -> {
            styleRemoveButton(alertDialog,context,dialog);
        });
        alertDialog.show();
    }

    private static void dismissDialogCancel(DialogInterface dialog,int which) {
        dialog.dismiss();
    }

    private static void styleRemoveButton(AlertDialog alertDialog, Context context, DialogInterface dialog) {
        Button removeButton = alertDialog.getButton(alertDialog.BUTTON_POSITIVE);
        removeButton.setBackground(ContextCompat.getDrawable(context,R.drawable.btn_blue_rounded));

        Drawable removeIcon = ContextCompat.getDrawable(context,R.drawable.ic_person_remove_white_24dp);

        removeIcon.setTint(ContextCompat.getColor(context,R.color.senary));

        removeButton.setCompoundDrawablesRelativeWithIntrinsicBounds(removeIcon,
                null,null,null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A null or closed cursor leaves the recycled view untouched.
        if(cursor != null && !cursor.isClosed()) {
            super.bindView(view, context, cursor);
            FollowUser user = new FollowUser(cursor);
            TextView textView = view.findViewById(android.R.id.text1);
            if(user.userInfo != null) {
                textView.setText(user.userInfo.name);
            }
            if(user.tagline != null && !TextUtils.isEmpty(user.tagline)) {
                final TextView taglineTextView = view.findViewById(R.id.txtTagline);
                taglineTextView.setText(user.userInfo.tagline);
                taglineTextView.setVisibility(View.VISIBLE);
            }
            ImageView imageView = view.findViewById(R.id.pic);
            RequestOptions options = new RequestOptions();
            options = options.placeholder(R.drawable.user_outline);
            options = options.error(R.drawable.user_outline);
            options = options.fallback(R.drawable.user_outline);
            if (user.userInfo != null && user.userInfo.pictureMsUrl != null
                    && !user.userInfo.pictureMsUrl.isEmpty()) {
                Glide.with(context)
                        .load(user.userInfo.pictureMsUrl)
                        .apply(options)
                        .into(imageView);
            }
            // An unconfirmed row is a pending request, so the follow button container is swapped
            // for accept and decline buttons.
            if(!user.confirmed) {
                // The separator is shown when the next row is a confirmed user
                if(cursor.moveToNext() && new FollowUser(cursor).confirmed) {
                    view.findViewById(R.id.list_action_separator).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.list_action_separator).setVisibility(View.GONE);
                }

                view.findViewById(R.id.followFollowBtnContainer).setVisibility(View.GONE);
                view.findViewById(R.id.followRequestBtnContainer).setVisibility(View.VISIBLE);

                final ImageButton acceptBtn = view.findViewById(R.id.acceptBtn);
                final ImageButton declineBtn = view.findViewById(R.id.declineBtn);

                // Rows are recycled, and a click dims and disables both buttons. Each bind
                // restores them before new listeners are set.
                acceptBtn.setAlpha(1f);
                acceptBtn.setEnabled(true);
                declineBtn.setAlpha(1f);
                declineBtn.setEnabled(true);

                acceptBtn.setOnClickListener(v -> onPrimaryActionClick(context, acceptBtn, declineBtn, user, v) );
                declineBtn.setOnClickListener(v -> onSecondaryActionClick(context, acceptBtn, declineBtn, user, v) );
                ViewExtensionsKt.takeWrapperTaps(acceptBtn);
                ViewExtensionsKt.takeWrapperTaps(declineBtn);
            } else {

                view.findViewById(R.id.followFollowBtnContainer).setVisibility(View.VISIBLE);
                view.findViewById(R.id.followRequestBtnContainer).setVisibility(View.GONE);
                view.findViewById(R.id.list_action_separator).setVisibility(View.GONE);

                Button button = view.findViewById(R.id.followFollowBtn);
                // States 1 and 2 share the following background but show different labels. State 3
                // offers Follow except on the account owner's own row. Any other value hides the
                // button.
                if(user.userInfo.followingState == 1) {
                    button.setText(button.getResources().getString(R.string.button_text_follow_following));
                    button.setBackgroundResource(R.drawable.btn_follow_following);
                    TextViewCompat.setTextAppearance(button, R.style.btn_baseBtn);
                    button.setVisibility(View.VISIBLE);
                } else if(user.userInfo.followingState == 2) {
                    button.setText(button.getResources().getString(R.string.button_text_follow_request_sent));
                    button.setBackgroundResource(R.drawable.btn_follow_following);
                    TextViewCompat.setTextAppearance(button, R.style.btn_baseBtn);
                    button.setVisibility(View.VISIBLE);
                } else if(user.userInfo.followingState == 3) {
                    if (user.userInfo.isAccountOwner()) {
                        button.setVisibility(View.GONE);
                    } else {
                        button.setText(button.getResources().getString(R.string.button_text_follow_follow));
                        button.setBackgroundResource(R.drawable.btn_follow_follow);
                        TextViewCompat.setTextAppearance(button, R.style.btn_baseBtn_large);
                        button.setVisibility(View.VISIBLE);
                    }
                } else {
                    button.setVisibility(View.GONE);
                }
                // Set for every state, but onFollowClick does nothing for values outside 1 to 3.
                button.setOnClickListener(v -> onFollowClick(context,user,v) );

                if(showRemoveButton && mode == MODE_FOLLOWERS) {
                    // Drops the end margin so the follow button sits against the remove button
                    // shown next to it.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button.getLayoutParams();
                    lp.setMarginEnd(0);
                    button.setLayoutParams(lp);

                    final ImageButton removeFollowerBtn = view.findViewById(R.id.removeFollow);
                    ((View) removeFollowerBtn.getParent()).setVisibility(View.VISIBLE);
                    removeFollowerBtn.
                            setOnClickListener(v -> showRemoveConfirmation(context,user,v));
                    ViewExtensionsKt.takeWrapperTaps(removeFollowerBtn);
                }

            }
        }
    }


    /**
     * When offline, only the error handler runs. States 1 and 2 need confirmation before the
     * change is sent, while state 3 follows at once. Both paths pass the following, followers and
     * contacts URIs.
     */
    private void onFollowClick(Context context, FollowUser user, View v) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            actionListener
                    .getErrorHandler()
                    .showNoConnectionError();
            return;
        }

        if(user.userInfo.followingState == 1 || user.userInfo.followingState == 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            AlertDialog alertDialog = builder.create();
            alertDialog.setMessage((user.userInfo.followingState == 2) ? context.getResources()
                    .getString(R.string.button_text_follow_request_sent_cancel,user.userInfo.name) :
                    context.getResources().getString(R.string.button_text_follow_following_unfollow,user.userInfo.name));
            alertDialog.setButton(alertDialog.BUTTON_POSITIVE,context.getResources().getString(2132017497), (dialog,which) -> {
                confirmFollowChange(user,dialog,which);
            });
            alertDialog.setButton(alertDialog.BUTTON_NEGATIVE, context.getResources().getString(2132017495), (dialog,which) -> {
                dismissDialog(dialog,which);
            });
            alertDialog.setOnShowListener(dialog -> {
                styleConfirmButton(alertDialog,context,dialog);
            });
            alertDialog.show();
        } else if(user.userInfo.followingState == 3){
            actionListener.follow(
                    user.userInfo.id,
                    new Uri[]{
                            ZenvaLioContentProvider.FOLLOWING_URI,
                            ZenvaLioContentProvider.FOLLOWERS_URI,
                            ZenvaLioContentProvider.CONTACTS_URI
                    });
        }
    }
    private void removeFollower(FollowUser user,DialogInterface dialog,int which) {
        actionListener.removeFollower(user.userInfo.id);
    }
    /**
     * Dismisses first, then passes the followingState the row shows now rather than a new one.
     */
    private void confirmFollowChange(FollowUser user,DialogInterface dialog,int which) {
        dialog.dismiss();
        actionListener.updateFollowState(user.userInfo.id,user.userInfo.followingState,
                new Uri[]{
                        ZenvaLioContentProvider.FOLLOWING_URI,
                        ZenvaLioContentProvider.FOLLOWERS_URI,
                        ZenvaLioContentProvider.CONTACTS_URI
                });
    }

    private static void styleConfirmButton(AlertDialog alertDialog, Context context, DialogInterface dialog) {
        Button okButton = alertDialog.getButton(alertDialog.BUTTON_POSITIVE);
        okButton.setTypeface(okButton.getTypeface(),Typeface.BOLD);
        okButton.setBackground(ContextCompat.getDrawable(context,R.drawable.btn_blue_rounded));
    }

    private static void dismissDialog(DialogInterface dialog,int which) {
        dialog.dismiss();
    }

    /**
     * Declines a pending request. The network check comes first, so the buttons stay usable when
     * offline. After it passes, both buttons are dimmed to 0.3 and disabled so another tap cannot
     * send a second request while this row stays bound.
     */
    private void onSecondaryActionClick(Context context, ImageButton acceptBtn, ImageButton declineBtn, FollowUser user, View v) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            actionListener
                    .getErrorHandler()
                    .showNoConnectionError();
            return;
        }
        acceptBtn.setAlpha(0.3f);
        acceptBtn.setEnabled(false);
        declineBtn.setAlpha(0.3f);
        declineBtn.setEnabled(false);

        actionListener.declineFollowRequest(user.userInfo.id);
    }

    /**
     * Same flow as onSecondaryActionClick, but accepts the request.
     */
    private void onPrimaryActionClick(Context context, ImageButton acceptBtn, ImageButton declineBtn, FollowUser user, View v) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            actionListener
                    .getErrorHandler()
                    .showNoConnectionError();
            return;
        }
        acceptBtn.setAlpha(0.3f);
        acceptBtn.setEnabled(false);
        declineBtn.setAlpha(0.3f);
        declineBtn.setEnabled(false);

        actionListener.acceptFollowRequest(user.userInfo.id);
    }

}
