/*
 * Completes an unfollow confirmed in the dialog. On success, the handler's button returns to the
 * follow look with tag 3, and the user's followingState becomes 3, matching how
 * FollowerListAdapter draws state 3. On failure, the button and state stay as they were.
 */
package app.follow.ui;

import android.view.View;

import androidx.core.widget.TextViewCompat;

import app.api2.JsonResponseCallback;

import com.zenvalio.R;

import org.json.JSONObject;

class UnfollowCallback implements JsonResponseCallback {
    final UnfollowDialogHandler handler;

    UnfollowCallback(UnfollowDialogHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onSuccess(JSONObject response) {
        this.handler.button.setText(this.handler.button.getResources().getString(R.string.follow_now));
        this.handler.button.setBackgroundResource(R.drawable.button_follow);
        TextViewCompat.setTextAppearance(this.handler.button, R.style.PrimaryButton);
        this.handler.button.setVisibility(View.VISIBLE);
        this.handler.button.setTag(3);
        this.handler.info.followingState = 3;
    }
}
