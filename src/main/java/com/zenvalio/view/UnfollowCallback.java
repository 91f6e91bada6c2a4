/*
 * Handles the result of an unfollow request started from the confirmation dialog. Success sets the
 * button, its tag and UserInfo to not following (3), writes "not_following" into the user's cached
 * JSON object and saves the response; an error changes nothing.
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

class UnfollowCallback implements ResponseListener {
  final Button button;
  final UserInfo info;
  final JSONObject object;
  final ExploreView exploreView;

  UnfollowCallback(ExploreView exploreView, Button button, UserInfo info, JSONObject object) {
    this.exploreView = exploreView;
    this.button = button;
    this.info = info;
    this.object = object;
  }

  @Override
  public void onError(String errorMessage) {
    // Leave the unfollow button as it is.
  }

  @Override
  public void onSuccess(JSONObject o) {
    button.setText(button.getResources().getString(R.string.follow_button_title));
    button.setBackgroundResource(R.drawable.follow_button_bg);
    TextViewCompat.setTextAppearance(button, R.style.follow_button_text_style);
    button.setVisibility(View.VISIBLE);
    button.setTag(3);
    info.followingState = 3;
    try {
      // The value is written into the shared object before saving, so the saved response matches
      // the button.
      object.put("following_state", "not_following");
      ExploreView.persistResponseFor(exploreView);
    } catch (JSONException e) {
    }
  }
}
