package app.follow.ui;

import android.view.View;
import android.widget.Button;

import androidx.core.widget.TextViewCompat;

import com.zenvalio.R;
import com.zenvalio.core.datamodel.UserInfo;

import app.api2.JsonResponseCallback;

import org.json.JSONObject;

/**
 * Manages callback after request to follow user.
 */
class FollowCallback implements JsonResponseCallback {
    final FollowerListAdapter adapter;
    final Button button;
    final UserInfo info;

    FollowCallback(FollowerListAdapter adapter, Button button, UserInfo info) {
        this.adapter = adapter;
        this.button = button;
        this.info = info;
    }

    /**
     * On failure the button goes back to the follow look with tag 3. info.followingState is not
     * changed.
     */
    @Override
    public void onError(String message) {
        this.button.setText(button.getResources().getString(R.string.follow_now));
        this.button.setBackgroundResource(R.drawable.button_follow);
        TextViewCompat.setTextAppearance(button, R.style.PrimaryButton);
        this.button.setVisibility(View.VISIBLE);
        this.button.setTag(3);
    }

    @Override
    public void onSuccess(JSONObject response) {
        // A confirmed follow becomes state 1 and an unconfirmed one state 2. A missing "confirmed"
        // counts as false; it may be numeric or boolean, as the API reads it. Tag and
        // followingState get the same value, so a later click and a rebind agree.
        int tag;
        if (response.optInt("confirmed", 0) > 0 || response.optBoolean("confirmed", false)) {
            this.button.setText(button.getResources().getString(R.string.unfollow));
            this.button.setBackgroundResource(R.drawable.button_unfollow);
            TextViewCompat.setTextAppearance(button, R.style.UnfollowButton);
            this.button.setVisibility(View.VISIBLE);
            tag = 1;
        } else {
            this.button.setText(button.getResources().getString(R.string.revoke_now));
            this.button.setBackgroundResource(R.drawable.button_unfollow);
            TextViewCompat.setTextAppearance(button, R.style.UnfollowButton);
            this.button.setVisibility(View.VISIBLE);
            tag = 2;
        }
        this.button.setTag(tag);
        this.info.followingState = tag;
    }
}
