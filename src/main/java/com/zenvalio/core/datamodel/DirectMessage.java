/*
 * Holds one direct message and the UserInfo of the other party. It is filled from a database
 * cursor, from JSON, or from a Parcel, and every constructor funnels into populate. Two column
 * sets are kept: PROJECTION has only message columns, and PROJECTION_WITH_USER adds the joined ui_
 * columns. id is the local row id and stays null for messages built from JSON. writeToParcel
 * writes the direct_id key only when id is set, and the Parcel constructor turns an absent key
 * back into null. lastInsertedId is static, so its value is shared by every instance.
 */
package com.zenvalio.core.datamodel;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectMessage implements Parcelable {

    public UserInfo userInfo;

    /**
     * Sentinel value for "no row id", used as the initial value of lastInsertedId.
     */
    public static long NO_ID = -1;

    /**
     * Row id of the last insert through the content provider, -1 when that insert updated an
     * existing message.
     */
    public static long lastInsertedId = NO_ID;

    /**
     * Wrapper types allow null here. writeToParcel unboxes idApi, showDate, self and unread, so
     * these four need values before parcelling.
     */
    public Long id;
    public Long idApi;
    public String text;
    public Boolean showDate;
    public long timestamp;
    public Boolean self;
    public Boolean unread;
    public int status;
    /**
     * Has no ui_ columns. PROJECTION_WITH_USER adds them from a joined user table, for the
     * constructor that builds a UserInfo from the same cursor row.
     */
    public static final String [] PROJECTION = new String [] {
            "dm_id AS _id",
            "dm_id_api",
            "dm_text",
            "dm_timestamp",
            "dm_show_date",
            "dm_self",
            "dm_unread",
            "dm_status",
    };

    public static final String [] PROJECTION_WITH_USER = new String [] {
            "dm.dm_id AS _id",
            "dm.dm_id_api AS dm_id_api",
            "dm.dm_text AS dm_text",
            "dm.dm_timestamp AS dm_timestamp",
            "dm.dm_show_date AS dm_show_date",
            "dm.dm_self AS dm_self",
            "dm.dm_unread AS dm_unread",
            "dm.dm_status AS dm_status",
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
            "ui_following_state",
            "ui_follower_state",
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
            "ui_user_request_finished",
            "ui_first_name",
            "ui_user_map_list",
            "updated_on"
    };

    private void populate(Long id, Long id_api, String text, long timestamp, Boolean show_date, Boolean self, Boolean unread, UserInfo userInfo, int status) {
        this.id = id;
        this.idApi = id_api;
        this.text = text;
        this.showDate = show_date;
        this.timestamp = timestamp;
        this.self = self;
        this.unread = unread;
        this.userInfo = userInfo;
        this.status = status;
    }

    public DirectMessage () {
    }

    /**
     * _id is the alias of dm_id, so id holds the local row id. The show-date, self and unread
     * flags are stored as ints, where any value above 0 means true.
     */
    public DirectMessage (Cursor c) {
        populate(
                c.getLong (c.getColumnIndex("_id")),
                c.getLong(c.getColumnIndex("dm_id_api")),
                c.getString(c.getColumnIndex("dm_text")),
                c.getLong (c.getColumnIndex("dm_timestamp")),
                c.getInt (c.getColumnIndex("dm_show_date")) > 0,
                c.getInt (c.getColumnIndex("dm_self")) > 0,
                c.getInt (c.getColumnIndex("dm_unread")) > 0,
                new UserInfo (c),
                c.getInt (c.getColumnIndex("dm_status"))
            );

    }

    /**
     * Same as the cursor constructor above, but it takes the UserInfo from the caller instead of
     * reading it from the row.
     */
    public DirectMessage(Cursor c, UserInfo l) {
        populate(
                c.getLong (c.getColumnIndex("_id")),
                c.getLong(c.getColumnIndex("dm_id_api")),
                c.getString(c.getColumnIndex("dm_text")),
                c.getLong (c.getColumnIndex("dm_timestamp")),
                c.getInt (c.getColumnIndex("dm_show_date")) > 0,
                c.getInt (c.getColumnIndex("dm_self")) > 0,
                c.getInt (c.getColumnIndex("dm_unread")) > 0,
                l,
                c.getInt (c.getColumnIndex("dm_status"))
        );
    }

    /**
     * The userId argument is parsed as JSON object text, not used as a plain id. For example,
     * {"user":"u1","id":5,"timestamp":1000} gives a UserInfo with id "u1", idApi 5 and showDate
     * false. self is fixed to false, unread to true and status to 1.
     */
    public DirectMessage(String userId, String text) throws JSONException {
        JSONObject jObj = new JSONObject(userId);
        UserInfo to = new UserInfo();
        to.id = jObj.getString("user");
        populate(
                null,
                jObj.getLong ("id"),
                text,
                jObj.getLong ("timestamp"),
                jObj.optBoolean("showDate", false),
                false,
                true,
                to,
                1
            );
    }

    /**
     * optString returns "" when "text" is missing, while id and timestamp are required. status is
     * fixed to 1, and id stays null because the message has no local row yet.
     */
    public DirectMessage(JSONObject jObj, UserInfo userInfo) throws JSONException {
        populate(
                null,
                jObj.getLong("id"),
                jObj.optString("text"),
                jObj.getLong("timestamp"),
                jObj.optBoolean("showDate", false),
                jObj.optBoolean("self", false),
                jObj.optBoolean("unread", false),
                userInfo,
                1
                );
    }

    public int describeContents() {
        return 0;
    }

    /**
     * putLong and putBoolean take primitives, so idApi, showDate, self and unread must be
     * non-null here. id is left out when null, as both JSON constructors leave it null.
     */
    public void writeToParcel(Parcel out, int flags) {
        Bundle data = new Bundle ();

        if (id != null) {
            data.putLong("com.zenvalio.datamodel.direct_id", id);
        }
        data.putLong("com.zenvalio.datamodel.direct_id_api", idApi);
        data.putString("com.zenvalio.datamodel.direct_text", text);
        data.putLong("com.zenvalio.datamodel.direct_timestamp", timestamp);
        data.putBoolean("com.zenvalio.datamodel.direct_showDate", showDate);
        data.putBoolean("com.zenvalio.datamodel.direct_self", self);
        data.putBoolean("com.zenvalio.datamodel.direct_unread", unread);
        data.putParcelable("com.zenvalio.datamodel.user_info", userInfo);
        data.putInt("com.zenvalio.datamodel.direct_status", status);
        out.writeBundle (data);
    }

    /**
     * A null Bundle leaves all fields at their defaults. An absent direct_id gives null, mirroring
     * the conditional write. Other missing keys give 0 or false.
     */
    public DirectMessage(Parcel in) {
        Bundle data = in.readBundle(getClass().getClassLoader());
        if (data == null) {
            return;
        }
        populate(
                data.containsKey("com.zenvalio.datamodel.direct_id") ? data.getLong("com.zenvalio.datamodel.direct_id") : null,
                data.getLong("com.zenvalio.datamodel.direct_id_api"),
                data.getString("com.zenvalio.datamodel.direct_text"),
                data.getLong("com.zenvalio.datamodel.direct_timestamp"),
                data.getBoolean("com.zenvalio.datamodel.direct_showDate"),
                data.getBoolean("com.zenvalio.datamodel.direct_self"),
                data.getBoolean("com.zenvalio.datamodel.direct_unread"),
                data.getParcelable("com.zenvalio.datamodel.user_info"),
                data.getInt("com.zenvalio.datamodel.direct_status")
        );
    }

    public static final Parcelable.Creator<DirectMessage> CREATOR = new Parcelable.Creator<DirectMessage>() {
        public DirectMessage createFromParcel(Parcel in) {
            return new DirectMessage(in);
        }

        public DirectMessage[] newArray(int size) {
            return new DirectMessage[size];
        }
    };
}
