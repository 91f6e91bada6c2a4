/*
 * Holds one direct message and the user it belongs to, built from API JSON, a send response, a
 * cursor row, or a Parcel. Every constructor that sets fields goes through the private init. The
 * local row id stays null until the message is read back from the database, and only idApi comes
 * from the server. Parceling stores the fields in a single Bundle, and readFromParcel restores
 * them by the same keys. The class also publishes paging, refresh and threshold constants and two
 * SQL projections for callers.
 */
package com.zenvalio.datamodel;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectMessage implements Parcelable {
    /**
     * None of these four constants is read inside this class.
     */
    public static final int DIRECT_REFRESH_TIMEOUT_NO_PUSH = 15000;
    public static final int DIRECT_REFRESH_TIMEOUT = 30000;
    public static final int DIRECT_INBOX_PAGE_SIZE = 20;
    public static final int DIRECT_CHAT_PAGE_SIZE = 25;
    private static final String JSON_ID = "id";
    private static final String JSON_TIMESTAMP = "timestamp";
    private static final String JSON_TEXT = "text";
    private static final String JSON_SHOW_DATE = "showDate";
    private static final String JSON_SELF = "self";
    private static final String JSON_UNREAD = "unread";
    private static final String EXTRA_USER_INFO = "com.zenvalio.datamodel.user_info";
    private static final String EXTRA_DIRECT_ID = "com.zenvalio.datamodel.direct_id";
    private static final String EXTRA_DIRECT_ID_API = "com.zenvalio.datamodel.direct_id_api";
    private static final String EXTRA_DIRECT_TIMESTAMP = "com.zenvalio.datamodel.direct_timestamp";
    private static final String EXTRA_DIRECT_TEXT = "com.zenvalio.datamodel.direct_text";
    private static final String EXTRA_DIRECT_SHOW_DATE = "com.zenvalio.datamodel.direct_showDate";
    private static final String EXTRA_DIRECT_SELF = "com.zenvalio.datamodel.direct_self";
    private static final String EXTRA_DIRECT_UNREAD = "com.zenvalio.datamodel.direct_unread";
    private static final String EXTRA_DIRECT_STATUS = "com.zenvalio.datamodel.direct_status";

    /**
     * Delivery state of a message. Both JSON constructors always set STATUS_OK, and the cursor
     * constructor copies whatever integer dm_status holds.
     */
    public static final int STATUS_OK = 1;
    public static final int STATUS_SENDING = 2;
    public static final int STATUS_ERROR = 3;

    /**
     * 2 * 3600 = 7200, which the trailing comment marks as two hours, so the unit is seconds.
     */
    public static final long DIRECT_MESSAGE_DATE_THRESHOLD = 2 * 3600; //2h

    /**
     * Shared-preferences key; it is not read or written in this class.
     */
    public static final String SHARED_PREF_DIRECT_LATEST_TIMESTAMP = "com.zenvalio.app.SHARED_PREF_DIRECT_LATEST_TIMESTAMP";

    public UserInfo userInfo;

    /**
     * timestamp is a primitive, but unread, self, showDate, id and idApi are boxed. The
     * no-argument constructor therefore leaves them null, and writeToParcel needs all except id to
     * be set first.
     */
    public long timestamp;
    public Boolean unread;
    public Boolean self;
    public Boolean showDate;
    public Long id;
    public Long idApi;
    public String text;
    public int status;

    /**
     * Static and public, so one value is shared by every instance and any caller can change it. It
     * starts at -1.
     */
    public static long LAST_INSERT_ID = -1;


    /**
     * Message columns only, with dm_id aliased to _id. Use it with the constructor that takes a
     * separate UserInfo.
     */
    public static final String[] PROJECTION_NO_USER = new String[] {
            "dm_id AS _id",
            "dm_id_api",
            "dm_text",
            "dm_timestamp",
            "dm_show_date",
            "dm_self",
            "dm_unread",
            "dm_status",
    };

    /**
     * The message columns with the dm alias, plus user columns and updated_on. The one-argument
     * cursor constructor hands the same row to UserInfo.
     */
    public static final String[] PROJECTION = {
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
            "updated_on",
    };


    /**
     * Leaves the boxed fields null and status at 0, which matches none of the STATUS_ constants.
     */
    public DirectMessage() {}

    /**
     * id and timestamp are required: getLong throws JSONException if either is missing or not
     * numeric. A missing text becomes an empty string, and the three flags default to false. The
     * local id is left null because this message has no database row yet.
     */
    public DirectMessage(JSONObject jsoDirectMessage, UserInfo userInfo) throws JSONException {
        init(
            null,
            jsoDirectMessage.getLong(JSON_ID),
            jsoDirectMessage.optString(JSON_TEXT),
            jsoDirectMessage.getLong(JSON_TIMESTAMP),
            jsoDirectMessage.optBoolean(JSON_SHOW_DATE, false),
            jsoDirectMessage.optBoolean(JSON_SELF, false),
            jsoDirectMessage.optBoolean(JSON_UNREAD, false),
            userInfo,
            STATUS_OK
        );
    }

    /**
     * getColumnIndex returns -1 for a missing column instead of throwing, so the cursor should
     * come from one of the two projections. Flags are stored as integers, and any value above 0
     * reads as true. _id becomes the local id.
     */
    public DirectMessage(Cursor cursor, UserInfo userInfo) {
        init(
                cursor.getLong(cursor.getColumnIndex("_id")),
                cursor.getLong(cursor.getColumnIndex("dm_id_api")),
                cursor.getString(cursor.getColumnIndex("dm_text")),
                cursor.getLong(cursor.getColumnIndex("dm_timestamp")),
                cursor.getInt(cursor.getColumnIndex("dm_show_date")) > 0,
                cursor.getInt(cursor.getColumnIndex("dm_self")) > 0,
                cursor.getInt(cursor.getColumnIndex("dm_unread")) > 0,
                userInfo,
                cursor.getInt(cursor.getColumnIndex("dm_status"))
        );
    }

    /**
     * Builds the UserInfo from the same row, so the cursor must carry the user columns as well.
     */
    public DirectMessage(Cursor cursor) {
        this(cursor, new UserInfo(cursor));
    }

    /**
     * Parses a raw response body. The text comes from the caller rather than the response. The
     * user is reduced to a fresh UserInfo with only userId set, taken from the required "user"
     * field. self is fixed to false and unread to true, whatever the response holds.
     */
    public DirectMessage(String responseBody, String text) throws JSONException {
        JSONObject responseObject = new JSONObject(responseBody);
        UserInfo userInfo = new UserInfo();
        userInfo.userId = responseObject.getString("user");
        this.init(
            null,
            responseObject.getLong(JSON_ID),
            text,
            responseObject.getLong(JSON_TIMESTAMP),
            responseObject.optBoolean(JSON_SHOW_DATE, false),
            false,
            true,
            userInfo,
            STATUS_OK
        );
    }

    /**
     * Central assignment for all data constructors and for readFromParcel. A new field has to be
     * added here, to each caller and to both Bundle methods.
     */
    private void init(Long id, Long idApi, String text, long timestamp, Boolean showDate, Boolean self, Boolean unread, UserInfo userInfo, int status) {
        this.id = id;
        this.idApi = idApi;
        this.text = text;
        this.showDate = showDate;
        this.timestamp = timestamp;
        this.self = self;
        this.unread = unread;
        this.userInfo = userInfo;
        this.status = status;
    }

    /**
     * A null bundle returns early and leaves the fields at their defaults. After a successful
     * read, the three Boolean fields are never null; id is null when it was written as null.
     */
    private void readFromParcel(Parcel parcel){
        // The class loader is needed for the Bundle to recreate the nested UserInfo parcelable.
        Bundle b = parcel.readBundle(this.getClass().getClassLoader());
        if(b == null) {
            return;
        }
        this.init(
                b.containsKey(EXTRA_DIRECT_ID) ? b.getLong(EXTRA_DIRECT_ID) : null,
                b.getLong(EXTRA_DIRECT_ID_API),
                b.getString(EXTRA_DIRECT_TEXT),
                b.getLong(EXTRA_DIRECT_TIMESTAMP),
                b.getBoolean(EXTRA_DIRECT_SHOW_DATE),
                b.getBoolean(EXTRA_DIRECT_SELF),
                b.getBoolean(EXTRA_DIRECT_UNREAD),
                (UserInfo) b.getParcelable(EXTRA_USER_INFO),
                b.getInt(EXTRA_DIRECT_STATUS)
        );
    }

    /**
     * Delegates entirely to readFromParcel. A null bundle leaves every field at its default.
     */
    public DirectMessage(Parcel parcel){

        this.readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Bundle b = new Bundle();
        // idApi, showDate, self and unread are unboxed here, so each must be non-null before
        // parceling. id is left out when null, as both JSON constructors leave it null.
        if (this.id != null) {
            b.putLong(EXTRA_DIRECT_ID, this.id);
        }
        b.putLong(EXTRA_DIRECT_ID_API, this.idApi);
        b.putString(EXTRA_DIRECT_TEXT, this.text);
        b.putLong(EXTRA_DIRECT_TIMESTAMP, this.timestamp);
        b.putBoolean(EXTRA_DIRECT_SHOW_DATE, this.showDate);
        b.putBoolean(EXTRA_DIRECT_SELF, this.self);
        b.putBoolean(EXTRA_DIRECT_UNREAD, this.unread);
        // Nested as a Parcelable, which is why readFromParcel passes a class loader when reading
        // the Bundle.
        b.putParcelable(EXTRA_USER_INFO, this.userInfo);
        b.putInt(EXTRA_DIRECT_STATUS, this.status);
        parcel.writeBundle(b);
    }
    /**
     * Android uses CREATOR to rebuild instances from a Parcel, and newArray sizes typed arrays for
     * the framework.
     */
    public static final Parcelable.Creator<DirectMessage> CREATOR
            = new Parcelable.Creator<DirectMessage>() {
        public DirectMessage createFromParcel(Parcel in) {
            return new DirectMessage(in);
        }

        public DirectMessage[] newArray(int size) {
            return new DirectMessage[size];
        }
    };

}
