/*
 * Settles a follow button after a follow request, while the button shows pending in the meantime.
 * On error it returns to follow with state 3. On success, the "confirmed" flag picks following (1)
 * or pending (2); that choice is also written as a string into the user's cached JSON object and
 * saved through ExploreView.persistResponseFor. The tag, the UserInfo field and the button look
 * are kept in step, so later clicks read the right state.
 */
package com.zenvalio.view;

import callback.ResponseListener;

import android.view.View;
import android.widget.Button;

import androidx.core.widget.TextViewCompat;

import com.zenvalio.R;
import com.zenvalio.datamodel.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

class FollowCallback implements ResponseListener {
  final Button button;
  final UserInfo info;
  /**
   * The user's object inside the cached explore response; editing it changes what persistResponse
   * saves.
   */
  final JSONObject object;
  final ExploreView exploreView;

  FollowCallback(ExploreView exploreView, Button followButton, UserInfo user, JSONObject o) {
    this.exploreView = exploreView;
    button = followButton;
    info = user;
    object = o;
  }

  @Override
  public void onError(String errorMessage) {
    // Reset the follow button and the cached state to not following.
    button.setText(button.getResources().getString(R.string.follow_button_title));
    button.setBackgroundResource(R.drawable.follow_button_bg);
    TextViewCompat.setTextAppearance(button, R.style.follow_button_text_style);
    button.setVisibility(View.VISIBLE);
    button.setTag(3);
    // Only the button and UserInfo change here; the cached JSON and the saved response keep their
    // previous value.
    info.followingState = 3;
  }

  @Override
  public void onSuccess(JSONObject o) {
    try {
      // A missing "confirmed" key counts as false, which gives the pending state.
      if (o.optBoolean("confirmed", false)) {
        button.setText(button.getResources().getString(R.string.unfollow_button_title));
        button.setBackgroundResource(R.drawable.unfollow_button_bg);
        TextViewCompat.setTextAppearance(button, R.style.unfollow_button_text_style);
        button.setVisibility(View.VISIBLE);
        button.setTag(1);
        info.followingState = 1;
        object.put("following_state", "following");
      } else {
        button.setText(button.getResources().getString(R.string.unfollow_pending_button_title));
        button.setBackgroundResource(R.drawable.unfollow_button_bg);
        TextViewCompat.setTextAppearance(button, R.style.unfollow_button_text_style);
        button.setVisibility(View.VISIBLE);
        button.setTag(2);
        info.followingState = 2;
        object.put("following_state", "pending");
      }

      // Persist the updated response.
      ExploreView.persistResponseFor(exploreView);
    } catch (JSONException e) {
    }
  }
}
