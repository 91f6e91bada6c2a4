/*
 * Pairs a user record with the follow-specific fields tagline, confirmed and userId, built from a
 * cursor row, a JSON object or a Parcel. All three paths end in the private init. The cursor and
 * JSON paths also build the nested UserInfo from the same source. Parceling writes the four fields
 * into one Bundle and reads them back by the same keys.
 */
package com.zenvalio.datamodel;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowUser implements Parcelable {
    private static final String EXTRA_USER_INFO = "com.zenvalio.datamodel.user_info";
    private static final String EXTRA_CONFIRMED = "com.zenvalio.datamodel.confirmed";
    private static final String EXTRA_USER_ID = "com.zenvalio.datamodel.user_id";
    private static final String EXTRA_TAGLINE = "com.zenvalio.datamodel.tagline";
    private static final String JSON_TAGLINE = "tagline";
    private static final String JSON_CONFIRMED = "confirmed";

    public UserInfo userInfo;
    public String tagline;
    public boolean confirmed;
    public String userId;

    /**
     * There is no no-argument constructor. A Parcel holding a null bundle leaves every field at
     * its default.
     */
    public FollowUser(Parcel parcel){
        this.readFromParcel(parcel);
    }

    /**
     * Mixes user columns with the follow row's own user_id, tagline and confirmed. updated_on is
     * qualified with follow_users so that it names that table's column when the query joins
     * another one.
     */
    public static final String[] PROJECTION = {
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
            "follow_users.updated_on",
    };

    /**
     * A NULL confirmed column is treated as false. The isNull check runs first, so getInt is never
     * called on a NULL. getColumnIndex returns -1 for missing columns instead of throwing.
     */
    public FollowUser(Cursor cursor){
        this.init(
            cursor.getString(cursor.getColumnIndex("tagline")),
            cursor.getString(cursor.getColumnIndex("user_id")),
            !cursor.isNull(cursor.getColumnIndex("confirmed")) && cursor.getInt(cursor.getColumnIndex("confirmed")) > 0,
            new UserInfo(cursor)
        );
    }

    /**
     * userId comes from the caller, not from the JSON. A tagline that is absent or JSON null
     * becomes null rather than any string.
     */
    public FollowUser(JSONObject user, String userId) throws JSONException {
        String tagline = null;
        if(user.has(JSON_TAGLINE) && !user.isNull(JSON_TAGLINE)){
            tagline = user.getString(JSON_TAGLINE);
        }

        // Unlike the cursor path, an absent or null confirmed value counts as true. Otherwise any
        // integer above 0 is true, and getInt throws JSONException for a non-numeric value.
        boolean confirmed = true;
        if(user.has(JSON_CONFIRMED) && !user.isNull(JSON_CONFIRMED)){
            confirmed = user.getInt(JSON_CONFIRMED) > 0;
        }

        this.init(
                tagline,
                userId,
                confirmed,
                new UserInfo(user)
        );

    }

    /**
     * The single assignment point. New fields must also be added to both Bundle methods and to
     * each constructor.
     */
    private void init(String tagline, String userId, boolean confirmed, UserInfo userInfo){
        this.tagline = tagline;
        this.confirmed = confirmed;
        this.userInfo = userInfo;
        this.userId = userId;
    }

    private void readFromParcel(Parcel parcel){
        // Passing the class loader lets the nested UserInfo parcelable be recreated. A missing
        // confirmed key reads as false.
        Bundle b = parcel.readBundle(this.getClass().getClassLoader());
        if(b == null) {
            return;
        }
        this.init(
                b.getString(EXTRA_TAGLINE),
                b.getString(EXTRA_USER_ID),
                b.getBoolean(EXTRA_CONFIRMED),
                (UserInfo) b.getParcelable(EXTRA_USER_INFO)
        );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Bundle b = new Bundle();
        b.putParcelable(EXTRA_USER_INFO, this.userInfo);
        b.putBoolean(EXTRA_CONFIRMED, this.confirmed);
        b.putString(EXTRA_USER_ID, this.userId);
        b.putString(EXTRA_TAGLINE, this.tagline);
        parcel.writeBundle(b);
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
}
