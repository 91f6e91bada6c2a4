/*
 * Holds one comment together with the author's UserInfo. A comment can be built from a joined
 * database row read through PROJECTION, from a server JSON object, or from a Parcel, and every
 * path ends in populate. writeToParcel packs the fields into a Bundle under string keys, and
 * readFromParcel reads them back by the same keys. Those keys must stay identical on both sides,
 * or a field silently comes back as null, false or 0. The UserInfo is built from the same cursor
 * row or the same JSON object as the comment itself.
 */
package com.zenvalio.core.datamodel;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements Parcelable {

    /**
     * Comment columns come from alias c and are renamed to bare names, so the cursor constructor
     * can look them up without the prefix; the ui_ columns come from the joined user table.
     * sortParam takes the joined parent's c_id when one exists and the comment's own c_id
     * otherwise, so a parent and its replies share one sort value and can be ordered together.
     */
    public static final String [] PROJECTION = new String [] {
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
            "ui_user_map_list"
    };
    public String id;
    public String text;
    public String date;
    public String parentId;
    public String attachmentUrl;
    public String attachmentFilename;
    public boolean isVideo;
    public long updatedOn;
    public UserInfo userInfo;
    public String fpId;
    public String imgFilename;
    /**
     * Holds the bit flags built by the JSON constructor (2, 4, 8), or the raw c_status value when
     * read from a cursor.
     */
    public int deleteStatus;

    public Comment () {
    }

    /**
     * Every constructor assigns its fields only through here. Many adjacent String parameters
     * share one type, so a swapped argument compiles without error; keep each call in this
     * parameter order.
     */
    private void populate(String id, String text, String date, String parentId, String attachmentUrl, String attachmentFilename, boolean isVideo,
                          long updatedOn, UserInfo userInfo, String fpId, String imgFilename, int deleteStatus) {
        this.updatedOn = updatedOn;
        this.text = text;
        this.date = date;
        this.parentId = parentId;
        this.attachmentUrl = attachmentUrl;
        this.attachmentFilename = attachmentFilename;
        this.isVideo = isVideo;
        this.userInfo = userInfo;
        this.fpId = fpId;
        this.imgFilename = imgFilename;
        this.deleteStatus = deleteStatus;
        this.id = id;
    }

    /**
     * A null Bundle returns early and leaves every field at its default. A missing key gives null
     * for Strings, false for the boolean and 0 for the numbers.
     */
    private void readFromParcel (Parcel in) {
        Bundle data = in.readBundle (getClass ().getClassLoader ());
        if (data == null) {
            return;
        }
        populate(
                data.getString("com.zenvalio.datamodel.id"),
                data.getString("com.zenvalio.datamodel.comment_text"),
                data.getString("com.zenvalio.datamodel.comment_date"),
                data.getString("com.zenvalio.datamodel.comment_parent"),
                data.getString("com.zenvalio.datamodel.comment_attachment_url"),
                data.getString("com.zenvalio.datamodel.comment_attachment_filename"),
                data.getBoolean("com.zenvalio.datamodel.comment_is_video"),
                data.getLong("com.zenvalio.datamodel.updated_on"),
                data.getParcelable("com.zenvalio.datamodel.user_info"),
                data.getString("com.zenvalio.datamodel.fp_id"),
                data.getString("com.zenvalio.datamodel.img_filename"),
                data.getInt("com.zenvalio.datamodel.comment_delete")
        );

    }

    /**
     * id is taken from c_id_api, the server id, not from the local c_id that PROJECTION exposes as
     * _id. getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so the
     * query must use PROJECTION or a superset of it. The video flag is stored as an int, where any
     * value above 0 means true.
     */
    public Comment (Cursor c) {
        UserInfo userInfo = new UserInfo(c);
        populate(
            c.getString(c.getColumnIndexOrThrow("c_id_api")),
            c.getString(c.getColumnIndexOrThrow("c_text")),
            c.getString(c.getColumnIndexOrThrow("c_date")),
            c.getString(c.getColumnIndexOrThrow("c_parent")),
            c.getString(c.getColumnIndexOrThrow("c_ui_attachment_url")),
            c.getString(c.getColumnIndexOrThrow("c_ui_attachment_filename")),
            c.getInt(c.getColumnIndexOrThrow("c_ui_attachment_is_video")) > 0,
            c.getLong(c.getColumnIndexOrThrow("updated_on")),
            userInfo,
            c.getString(c.getColumnIndexOrThrow("c_fp_id")),
            c.getString(c.getColumnIndexOrThrow("c_img_file")),
            c.getInt(c.getColumnIndexOrThrow("c_status"))
        );
    }

    public Comment(Parcel in) {
        readFromParcel(in);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Puts are keyed, so their order does not matter, but each key must match the one
     * readFromParcel reads.
     */
    public void writeToParcel(Parcel out, int flags) {
        Bundle data = new Bundle ();
        data.putString("com.zenvalio.datamodel.id", this.id);
        data.putLong("com.zenvalio.datamodel.updated_on", this.updatedOn);
        data.putString("com.zenvalio.datamodel.comment_date", this.date);
        data.putString("com.zenvalio.datamodel.comment_parent", this.parentId);
        data.putString("com.zenvalio.datamodel.comment_attachment_url", this.attachmentUrl);
        data.putString("com.zenvalio.datamodel.comment_attachment_filename", this.attachmentFilename);
        data.putBoolean("com.zenvalio.datamodel.comment_is_video", this.isVideo);
        data.putString("com.zenvalio.datamodel.comment_text", text);
        data.putParcelable("com.zenvalio.datamodel.user_info", userInfo);
        data.putString("com.zenvalio.datamodel.fp_id", fpId);
        data.putString("com.zenvalio.datamodel.img_filename", imgFilename);
        data.putInt("com.zenvalio.datamodel.comment_delete", deleteStatus);
        out.writeBundle (data);
    }

    public static final Parcelable.Creator<Comment> CREATOR
            = new Parcelable.Creator<Comment>() {
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    /**
     * id, text and date are required, and getString throws JSONException when any is missing.
     * parent and the attachment fields fall back to null, and the video flag falls back to false.
     */
    public Comment (JSONObject jObj, String fpId, String imgFileName) throws JSONException {
        // Bit flags: 2 = deletable, 4 = editable, 8 = translatable
        int deleteStatus = 0;
        if (jObj.optBoolean("deletable", false)) {
            deleteStatus |= 2;
        }
        // translatable is checked only when editable is false. For example, deletable and
        // translatable both true with editable false gives 2 | 8 = 10, while all three true gives
        // 2 | 4 = 6.
        if (jObj.optBoolean("editable", false)) {
            deleteStatus |= 4;
        } else if (jObj.optBoolean("translatable", false)) {
            deleteStatus |= 8;
        }
        JSONObject attachmentObj = jObj.optJSONObject("attachment");
        String attachmentUrl = null;
        String attachmentFilename = null;
        boolean isVideo = false;
        if (attachmentObj != null) {
            attachmentUrl = attachmentObj.optString("url", null);
            attachmentFilename = attachmentObj.optString("filename", null);
            isVideo = attachmentObj.optBoolean("is_video", false);
        }
        populate(
            jObj.getString("id"),
            jObj.getString("text"),
            jObj.getString("date"),
            jObj.optString("parent", null),
            attachmentUrl,
            attachmentFilename,
            isVideo,
            Calendar.getInstance().getTimeInMillis(),
            new UserInfo(jObj),
            fpId,
            imgFileName,
            deleteStatus
        );
    }
}
