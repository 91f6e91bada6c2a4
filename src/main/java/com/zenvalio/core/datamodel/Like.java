/*
 * Holds one like on a footprint: the profile of the user who liked it, the footprint id and a
 * last-update timestamp. An instance is built from a server JSON object, from a database row
 * selected with PROJECTION, or from a Parcel. Every constructor except the empty one funnels into
 * init, so the three fields are set together. writeToParcel and readFromParcel pack the same three
 * values into a Bundle under the EXTRA_ keys, so the two methods must change together.
 */
package com.zenvalio.core.datamodel;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Like implements Parcelable {

    private static final String EXTRA_FP_ID = "com.zenvalio.datamodel.fp_id";
    private static final String EXTRA_USER_INFO = "com.zenvalio.datamodel.user_info";
    private static final String EXTRA_UPDATED_ON = "com.zenvalio.datamodel.updated_on";
    /**
     * Column list for queries that feed the Cursor constructor: l_id is aliased to _id as Android
     * cursor adapters expect, the ui_ columns are read by UserInfo, and updated_on is qualified
     * with the likes table name.
     */
    public static final String[] PROJECTION = new String[]{"l_id as _id",
        "ui_status",
        "ui_web_token",
        "ui_user_id",
        "ui_user_email",
        "ui_message",
        "ui_user_name",
        "ui_user_profile_url",
        "ui_user_picture_ms_url",
        "ui_user_picture_ms_width",
        "ui_user_picture_ms_height",
        "ui_user_picture_l_url",
        "ui_user_picture_l_width",
        "ui_user_picture_l_height",
        "ui_first_name",
        "ui_user_request_finished",
        "ui_following_state",
        "ui_follower_state",
        "ui_user_map_list",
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
        "ui_tagline",
        "ui_bio",
        "ui_verified",
        "ui_premium",
        "ui_muted",
        "l_fp_id",
        "likes.updated_on"};

    public long updatedOn;
    public UserInfo userInfo;
    public String footprintId;


    public Like() {
    }

    public Like(JSONObject jsonLike, final String footprintId) throws JSONException {
        // The JSON path stamps the local time of parsing, not a server value; the whole object
        // goes to UserInfo, and the footprint id comes from the caller.
        long currentTimestamp = Calendar.getInstance().getTimeInMillis();
        UserInfo userInfo = new UserInfo(jsonLike);
        init(currentTimestamp, userInfo, footprintId);
    }

    public Like(Cursor cursor) {
        // Reads the current row, so the caller must have moved the cursor to it first; a missing
        // updated_on column throws IllegalArgumentException.
        long updatedOn = cursor.getLong(cursor
                                            .getColumnIndexOrThrow("updated_on"));
        UserInfo userInfo = new UserInfo(cursor);
        String footprintId =
            cursor.getString(cursor.getColumnIndex("l_fp_id"));

        init(updatedOn, userInfo, footprintId);
    }

    public Like(Parcel in) {
        readFromParcel(in);
    }

    private void init(final long updatedOn, final UserInfo userInfo, final String footprintId) {
        this.updatedOn = updatedOn;
        this.userInfo = userInfo;
        this.footprintId = footprintId;
    }

    private void readFromParcel(Parcel in) {
        // Reads back the Bundle written by writeToParcel; the class loader is passed so the nested
        // UserInfo parcelable can be rebuilt.
        Bundle bundle = in.readBundle(getClass().getClassLoader());
        init(bundle.getLong(EXTRA_UPDATED_ON), (UserInfo) bundle.getParcelable(EXTRA_USER_INFO),
            bundle.getString(EXTRA_FP_ID));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundled = new Bundle();
        // The three values travel in one Bundle, so they are matched by key on the read side, not
        // by write order.
        bundled.putLong(EXTRA_UPDATED_ON, updatedOn);
        bundled.putParcelable(EXTRA_USER_INFO, userInfo);
        bundled.putString(EXTRA_FP_ID, footprintId);
        dest.writeBundle(bundled);
    }

    public static final Parcelable.Creator<Like> CREATOR = new Parcelable.Creator<Like>() {
        @Override
        public Like createFromParcel(Parcel source) {
            return new Like(source);
        }

        @Override
        public Like[] newArray(int size) {
            return new Like[size];
        }
    };
}
