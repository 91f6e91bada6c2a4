/*
 * Holds one comment and builds it from three sources: a database cursor row, a parsed API JSON
 * object, or a Parcel. Each source leads to the private init, which sets every field at once, so
 * the three paths agree on the field set. The JSON path packs the deletable, editable and
 * translatable flags into one status bit mask and stamps updatedOn with the current clock time.
 * writeToParcel packs all fields into one Bundle and readFromParcel unpacks the same keys, so a
 * comment survives being passed between Android components.
 */
package com.zenvalio.datamodel;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements Parcelable {

    private static final String JSON_ID = "id";
    private static final String JSON_TEXT = "text";
    private static final String JSON_DATE = "date";
    private static final String JSON_PARENT = "parent";
    private static final String JSON_TRANSLATABLE = "translatable";
    private static final String JSON_EDITABLE = "editable";
    private static final String JSON_DELETABLE = "deletable";
    /**
     * These three keys are looked up inside the nested "attachment" object, not on the comment
     * object itself.
     */
    public static final String JSON_ATTACHMENT_URL = "url";
    public static final String JSON_ATTACHMENT_IS_VIDEO = "is_video";
    public static final String JSON_ATTACHMENT_FILENAME = "filename";

    /**
     * STATUS_DELETABLE, STATUS_EDITABLE and STATUS_TRANSLATABLE are separate bits combined with
     * OR, so the status field can hold several at once and is tested by masking.
     * STATUS_NOT_DELETABLE is zero and so stands for no bits set. The JSON constructor never sets
     * STATUS_PROCESSING.
     */
    public static final int STATUS_NOT_DELETABLE = 0;
    public static final int STATUS_PROCESSING = 1;
    public static final int STATUS_DELETABLE = 2;
    public static final int STATUS_EDITABLE = 4;
    public static final int STATUS_TRANSLATABLE = 8;

    /**
     * writeToParcel and readFromParcel must use the same key for each field, or that field comes
     * back as its Bundle default (null, false or 0). EXTRA_COMMENT_STATUS carries the whole status
     * bit mask.
     */
    private static final String EXTRA_USER_INFO = "com.zenvalio.datamodel.user_info";
    private static final String EXTRA_ID = "com.zenvalio.datamodel.id";
    private static final String EXTRA_UPDATED_ON = "com.zenvalio.datamodel.updated_on";
    private static final String EXTRA_COMMENT_DATE = "com.zenvalio.datamodel.comment_date";
    private static final String EXTRA_COMMENT_PARENT = "com.zenvalio.datamodel.comment_parent";
    private static final String EXTRA_COMMENT_ATTACHMENT_URL = "com.zenvalio.datamodel.comment_attachment_url";
    private static final String EXTRA_COMMENT_ATTACHMENT_FILENAME = "com.zenvalio.datamodel.comment_attachment_filename";
    private static final String EXTRA_COMMENT_ATTACHMENT_IS_VIDEO = "com.zenvalio.datamodel.comment_is_video";
    private static final String EXTRA_COMMENT_TEXT = "com.zenvalio.datamodel.comment_text";
    private static final String EXTRA_FP_ID = "com.zenvalio.datamodel.fp_id";
    private static final String EXTRA_COMMENT_STATUS = "com.zenvalio.datamodel.comment_delete";
    private static final String EXTRA_IMG_FILENAME = "com.zenvalio.datamodel.img_filename";

    public UserInfo userInfo;
    public String id;
    public long updatedOn;
    public String date;
    public String parent;
    public boolean attachmentIsVideo;
    public String attachmentUrl;
    public String attachmentFilename;
    public String text;
    public String footprintId;
    public String imageFilename;
    /**
     * Bit mask built from the STATUS_ constants; see the JSON constructor for how the bits are
     * chosen.
     */
    public int status;

    /**
     * The c_ columns are aliased to bare names because the cursor constructor looks them up by
     * those names. The query must name the comment table c and join a table aliased p. sortParam
     * takes p.c_id when that join matched and c.c_id otherwise, so rows sorted on it sit next to
     * the p row they matched. The ui_ columns are the user fields of the joined row for the same
     * cursor.
     */
    public static final String[] PROJECTION = new String[]{
            "c.c_id AS _id",
            "c.c_id_api AS c_id_api",
            "c.c_text AS c_text",
            "c.c_date AS c_date",
            "c.c_parent AS c_parent",
            "c.c_ui_attachment_url AS c_ui_attachment_url",
            "c.c_ui_attachment_filename AS c_ui_attachment_filename",
            "c.c_ui_attachment_is_video AS c_ui_attachment_is_video",
            "c.c_fp_id AS c_fp_id",
            "c.c_img_file AS c_img_file",
            "c.c_status AS c_status",
            "c.updated_on AS updated_on",
            "CASE WHEN p.c_id IS NULL THEN c.c_id ELSE p.c_id END AS sortParam",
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
    };

    /**
     * Leaves every reference field null, the boolean false and the numbers 0.
     */
    public Comment(){

    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException for any column the cursor lacks, so
     * the cursor needs the aliased names from PROJECTION. id is filled from c_id_api, not the
     * local _id. The video flag is stored as an integer, and any value above 0 reads as true.
     */
    public Comment(Cursor cursor){
        // The user fields come from the same cursor row as the comment.
        UserInfo userInfo = new UserInfo(cursor);

        this.init(
                cursor.getString(cursor.getColumnIndexOrThrow("c_id_api")),
                cursor.getString(cursor.getColumnIndexOrThrow("c_text")),
                cursor.getString(cursor.getColumnIndexOrThrow("c_date")),
                cursor.getString(cursor.getColumnIndexOrThrow("c_parent")),

                cursor.getString(cursor.getColumnIndexOrThrow("c_ui_attachment_url")),
                cursor.getString(cursor.getColumnIndexOrThrow("c_ui_attachment_filename")),
                cursor.getInt(cursor.getColumnIndexOrThrow("c_ui_attachment_is_video")) > 0,
                cursor.getLong(cursor.getColumnIndexOrThrow("updated_on")),
                userInfo,
                cursor.getString(cursor.getColumnIndexOrThrow("c_fp_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("c_img_file")),
                cursor.getInt(cursor.getColumnIndexOrThrow("c_status"))
        );
    }

    public Comment(Parcel parcel){
        this.readFromParcel(parcel);
    }

    /**
     * id, text and date are required: getString throws JSONException when any of them is missing.
     * footprintId and imageFilename are not in the object and come from the caller.
     */
    public Comment(JSONObject commentObject, String footprintId, String imageFilename) throws JSONException {
        int status = 0;
        if(commentObject.optBoolean(JSON_DELETABLE, false)){
            status = status | STATUS_DELETABLE;
        }
        // Editable takes precedence, so translatable is only checked when editable is false.
        // Example: deletable true, editable false, translatable true gives 2 | 8 = 10. With
        // editable true as well it gives 2 | 4 = 6, and translatable is dropped.
        if(commentObject.optBoolean(JSON_EDITABLE, false)){
            status = status | STATUS_EDITABLE;
        }
        else if(commentObject.optBoolean(JSON_TRANSLATABLE, false)){
            status = status | STATUS_TRANSLATABLE;
        }

        // The attachment is optional. Without it, url and filename stay null and isVideo stays
        // false.
        JSONObject attachmentObj = commentObject.optJSONObject("attachment");
        String attachmentUrl = null;
        String attachmentFilename = null;
        boolean attachmentIsVideo = false;
        if(attachmentObj != null){
            attachmentUrl = attachmentObj.optString(JSON_ATTACHMENT_URL, null);
            attachmentFilename = attachmentObj.optString(JSON_ATTACHMENT_FILENAME, null);
            attachmentIsVideo = attachmentObj.optBoolean(JSON_ATTACHMENT_IS_VIDEO, false);
        }

        // parent falls back to null when absent. updatedOn is the clock time in milliseconds at
        // parse time, not a value taken from the JSON.
        this.init(
                commentObject.getString(JSON_ID),
                commentObject.getString(JSON_TEXT),
                commentObject.getString(JSON_DATE),
                commentObject.optString(JSON_PARENT, null),

                attachmentUrl,
                attachmentFilename,
                attachmentIsVideo,
                Calendar.getInstance().getTimeInMillis(),
                new UserInfo(commentObject),
                footprintId,
                imageFilename,
                status
        );
    }

    /**
     * The single place where fields are assigned. A new field has to be added here, to every
     * caller, and to both writeToParcel and readFromParcel. Note that the parameter order
     * (updatedOn before userInfo) differs from the field order.
     */
    private void init(String id, String text, String date, String parent, String attachmentUrl, String attachmentFilename, boolean attachmentIsVideo, long updatedOn, UserInfo userInfo, String footprintId, String imageFilename, int status){
        this.updatedOn = updatedOn;
        this.text = text;
        this.date = date;
        this.parent = parent;
        this.attachmentUrl = attachmentUrl;
        this.attachmentFilename = attachmentFilename;
        this.attachmentIsVideo = attachmentIsVideo;
        this.userInfo = userInfo;
        this.footprintId = footprintId;
        this.imageFilename = imageFilename;
        this.status = status;
        this.id = id;
    }

    private void readFromParcel(Parcel parcel){
        // The class loader lets the Bundle instantiate the nested UserInfo parcelable.
        Bundle b = parcel.readBundle(this.getClass().getClassLoader());
        // A null bundle leaves the object exactly as the empty constructor would.
        if(b == null) {
            return;
        }
        // Any key missing from the Bundle reads as null, false or 0, so a partial Bundle yields a
        // partial comment without throwing.
        this.init(
                b.getString(EXTRA_ID),
                b.getString(EXTRA_COMMENT_TEXT),
                b.getString(EXTRA_COMMENT_DATE),
                b.getString(EXTRA_COMMENT_PARENT),
                b.getString(EXTRA_COMMENT_ATTACHMENT_URL),
                b.getString(EXTRA_COMMENT_ATTACHMENT_FILENAME),
                b.getBoolean(EXTRA_COMMENT_ATTACHMENT_IS_VIDEO),
                b.getLong(EXTRA_UPDATED_ON),
                (UserInfo) b.getParcelable(EXTRA_USER_INFO),
                b.getString(EXTRA_FP_ID),
                b.getString(EXTRA_IMG_FILENAME),
                b.getInt(EXTRA_COMMENT_STATUS)
        );
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // All fields go into a single Bundle. The order of the put calls does not matter because
        // the read side looks values up by key.
        Bundle b = new Bundle();
        b.putString(EXTRA_ID, this.id);
        b.putLong(EXTRA_UPDATED_ON, this.updatedOn);
        b.putString(EXTRA_COMMENT_DATE, this.date);
        b.putString(EXTRA_COMMENT_PARENT, this.parent);
        b.putString(EXTRA_COMMENT_ATTACHMENT_URL, this.attachmentUrl);
        b.putString(EXTRA_COMMENT_ATTACHMENT_FILENAME, this.attachmentFilename);
        b.putBoolean(EXTRA_COMMENT_ATTACHMENT_IS_VIDEO, this.attachmentIsVideo);
        b.putString(EXTRA_COMMENT_TEXT, this.text);
        b.putParcelable(EXTRA_USER_INFO, this.userInfo);
        b.putString(EXTRA_FP_ID, this.footprintId);
        b.putString(EXTRA_IMG_FILENAME, this.imageFilename);
        b.putInt(EXTRA_COMMENT_STATUS, this.status);
        parcel.writeBundle(b);
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel. createFromParcel routes through
     * readFromParcel.
     */
    public static final Parcelable.Creator<Comment> CREATOR
            = new Parcelable.Creator<Comment>() {
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
