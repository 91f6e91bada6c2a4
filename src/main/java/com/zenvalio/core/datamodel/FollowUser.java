/*
 * Holds one entry of a follow list: the followed or following user's UserInfo, plus that entry's
 * user id, tagline and confirmed flag. It is built from a cursor row read with PROJECTION, from
 * JSON, or from a Parcel, and all three pass through populate. The Parcel round trip uses Bundle
 * keys that must match between writeToParcel and readFromParcel.
 */
package com.zenvalio.core.datamodel;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowUser implements Parcelable {

    public UserInfo userInfo;
    public String userId;
    public String tagline;
    public boolean confirmed;

    /**
     * follow_users.updated_on is qualified with its table name to pick one updated_on column from
     * the joined tables.
     */
    public static final String[] PROJECTION = new String[]{
        "id as _id",
        "ui_status",
        "ui_is_account_owner",
        "ui_web_token",
        "ui_user_id",
        "ui_user_email",
        "ui_message",
        "ui_user_name",
        "ui_user_profile_url",
        "ui_user_picture_ms_url",
        "ui_user_picture_l_url",
        "ui_user_map_icon",
        "ui_user_map_list",
        "ui_user_request_finished",
        "ui_following_state",
        "ui_follower_state",
        "ui_follow_requests",
        "ui_first_name",
        "ui_followers_total",
        "ui_following_total",
        "ui_countries",
        "ui_stats_trips",
        "ui_stats_likes",
        "ui_stats_bookmarks",
        "ui_stats_views",
        "ui_stats_footprints",
        "ui_website",
        "ui_homebase",
        "ui_bio",
        "ui_tagline",
        "ui_verified",
        "ui_premium",
        "ui_muted",
        "user_id",
        "tagline",
        "confirmed",
        "follow_users.updated_on"
    };

    public FollowUser (Cursor c) {
        // A NULL confirmed column reads as false here, while the JSON constructor treats a missing
        // or null value as true.
        populate(
                c.getString(c.getColumnIndex("tagline")),
                c.getString(c.getColumnIndex("user_id")),
                !c.isNull(c.getColumnIndex("confirmed")) && c.getInt(c.getColumnIndex("confirmed")) > 0,
                new UserInfo (c)
        );

    }

    private void populate(String tagline, String userId, boolean confirmed, UserInfo userInfo) {
        this.tagline = tagline;
        this.confirmed = confirmed;
        this.userInfo = userInfo;
        this.userId = userId;
    }

    /**
     * A null Bundle returns early, leaving every field at its default.
     */
    private void readFromParcel (Parcel in) {
        Bundle data = in.readBundle (getClass ().getClassLoader ());
        if (data == null) {
            return;
        }

        populate(
            data.getString("com.zenvalio.datamodel.tagline"),
            data.getString("com.zenvalio.datamodel.user_id"),
            data.getBoolean("com.zenvalio.datamodel.confirmed"),
            data.getParcelable("com.zenvalio.datamodel.user_info")
        );
    }

    public FollowUser(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<FollowUser> CREATOR
            = new Parcelable.Creator<FollowUser>() {
        public FollowUser createFromParcel(Parcel in) {
            return new FollowUser(in);
        }

        public FollowUser[] newArray(int size) {
            return new FollowUser[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        Bundle data = new Bundle ();

        data.putParcelable("com.zenvalio.datamodel.user_info", userInfo);
        data.putBoolean("com.zenvalio.datamodel.confirmed", confirmed);
        data.putString("com.zenvalio.datamodel.user_id", userId);
        data.putString("com.zenvalio.datamodel.tagline", tagline);

        out.writeBundle (data);
    }

    public FollowUser(JSONObject jObj, String userId) throws JSONException {

        String tagline = jObj.has("tagline") && !jObj.isNull("tagline") ? jObj.getString("tagline") : null;
        // Defaults to true when the key is absent or null, and otherwise needs an int above 0. For
        // example, {"confirmed":0} gives false and {} gives true. A non-numeric value makes getInt
        // throw JSONException.
        this.confirmed  = !jObj.has("confirmed") || jObj.isNull("confirmed") || jObj.getInt("confirmed") > 0;

        // populate assigns confirmed again with the same value, alongside the other fields.
        populate(tagline, userId, this.confirmed, new UserInfo (jObj));
    }

}
