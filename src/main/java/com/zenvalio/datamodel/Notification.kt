/*
 * Models one news notification, which can be built three ways: from a JSON object, from a Cursor
 * row shaped by PROJECTION, or from a Parcel. The Cursor and Parcel paths both go through init,
 * which assigns every field at once. The JSON constructor sets fields directly and leaves
 * updatedOn at 0. writeToParcel packs all fields into one Bundle keyed by the EXTRA_ constants,
 * and readFromParcel reads the same keys back, so the two must change together. linkType holds an
 * integer code for the link target, with 0 for none or unrecognised.
 */
package com.zenvalio.datamodel

import android.database.Cursor
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

/**
 * Data representation of a notification.
 */
class Notification : Parcelable {
    /**
     * Server id; the JSON constructor invents one when the payload lacks it, so on that path it is
     * never null.
     */
    var newsId: String? = null
    var date: String? = null
    var text: String? = null
    var icon: String? = null
    /**
     * Link target code 1 to 11 as mapped in the JSON constructor; 0 when the link has no type or
     * an unrecognised one.
     */
    var linkType: Int = 0
    var linkMap: Map? = null
    var linkUserInfo: UserInfo? = null
    var linkFootprint: Footprint? = null
    var linkAttachmentId: String? = null
    var linkUrl: String? = null
    var isNew: Boolean = false
    var sticky: Boolean = false
    var pictureType: String? = null
    var pictureUrl: String? = null
    /**
     * Set only by the Cursor and Parcel paths; stays 0 for notifications parsed from JSON.
     */
    var updatedOn: Long = 0

    /**
     * text is required: getString throws JSONException when it is missing. The other keys are
     * optional, but a present link or picture must be a JSON object, and a present picture must
     * carry type.
     */
    @Throws(JSONException::class)
    constructor(data: JSONObject) {
        text = data.getString(JSON_TEXT)
        if (data.has(JSON_DATE)) {
            date = data.getString(JSON_DATE)
        }
        icon = if (data.has(JSON_ICON)) data.getString(JSON_ICON) else null
        // Fallback id joins current epoch milliseconds with a random double's string; for instance
        // 123 and 0.5 would give "1230.5".
        newsId = if(data.has(JSON_ID)) data.getString(JSON_ID) else Calendar.getInstance().timeInMillis.toString() + Math.random()
        if (data.has(JSON_LINK)) {
            val obj = data.getJSONObject(JSON_LINK)
            // has plus isNull skips both an absent key and an explicit JSON null; "user" maps to
            // 2, while any string not listed, such as "other", maps to 0.
            if (obj.has(JSON_TYPE) && !obj.isNull(JSON_TYPE)) {
                linkType = when (obj.getString(JSON_TYPE)) {
                    "map" -> 1
                    "user" -> 2
                    "footprint" -> 3
                    "url" -> 4
                    "feed" -> 5
                    "webview" -> 6
                    "aroundMe" -> 7
                    "tracker" -> 8
                    "premium" -> 9
                    "showPlacesTool" -> 10
                    "direct" -> 11
                    else -> 0
                }
            }
            if (obj.has(JSON_USER) && !obj.isNull(JSON_USER)) {
                // UserInfo receives the entire link object, not the value stored under user.
                linkUserInfo = UserInfo(obj)
            }
            if (obj.has(JSON_MAP) && !obj.isNull(JSON_MAP)) {
                linkMap = Map(obj.getJSONObject(JSON_MAP))
            }
            if (obj.has(JSON_FOOTPRINT) && !obj.isNull(JSON_FOOTPRINT)) {
                linkFootprint = Footprint(obj.getJSONObject(JSON_FOOTPRINT))
            }
            if (obj.has(JSON_ATTACHMENT) && !obj.isNull(JSON_ATTACHMENT)) {
                linkAttachmentId = obj.getString(JSON_ATTACHMENT)
            }
            if (obj.has(JSON_URL) && !obj.isNull(JSON_URL)) {
                linkUrl = obj.getString(JSON_URL)
            }
        }
        // new and sticky stay false when absent.
        if (data.has(JSON_NEW)) {
            isNew = data.getBoolean(JSON_NEW)
        }
        if (data.has(JSON_STICKY)) {
            sticky = data.getBoolean(JSON_STICKY)
        }
        if (data.has(JSON_PICTURE)) {
            val obj = data.getJSONObject(JSON_PICTURE)
            pictureType = obj.getString(JSON_TYPE)
            if (obj.has(JSON_URL)) {
                // A single url is wrapped in brackets and quotes, so "a.jpg" becomes ['a.jpg']; a
                // urls value is stored as its string unchanged.
                pictureUrl = "['" + obj.getString(JSON_URL) + "']"
            } else if (obj.has(JSON_URLS)) {
                pictureUrl = obj.getString(JSON_URLS)
            }
        }
    }

    /**
     * Reads one row of a query using PROJECTION's column names; getColumnIndexOrThrow throws
     * IllegalArgumentException when a named column is absent. Map, UserInfo and Footprint are
     * always created, holding only their ids (and the map name), so the link objects are non-null
     * on this path even for rows without a link. ns_new and ns_sticky become true for any value
     * above 0.
     */
    constructor(data: Cursor) {
        val map = Map()
        map.id = data.getString(data.getColumnIndexOrThrow("ns_link_map_id"))
        map.name = data.getString(data.getColumnIndexOrThrow("ns_link_map_name"))
        val userInfo = UserInfo()
        userInfo.userId = data.getString(data.getColumnIndexOrThrow("ns_link_ui_id"))
        val footprint = Footprint()
        footprint.id = data.getString(data.getColumnIndexOrThrow("ns_link_footprint_id"))
        init(data.getString(data.getColumnIndexOrThrow("ns_date")),
                data.getString(data.getColumnIndexOrThrow("ns_text")),
                data.getString(data.getColumnIndexOrThrow("ns_icon")),
                data.getInt(data.getColumnIndexOrThrow("ns_new")) > 0,
                data.getInt(data.getColumnIndexOrThrow("ns_sticky")) > 0,
                data.getString(data.getColumnIndexOrThrow("ns_picture_type")),
                data.getString(data.getColumnIndexOrThrow("ns_picture_url")),
                map,
                footprint,
                data.getString(data.getColumnIndexOrThrow("ns_link_attachment_id")),
                data.getLong(data.getColumnIndexOrThrow("updated_on")),
                userInfo,
                data.getInt(data.getColumnIndexOrThrow("ns_link_type")),
                data.getString(data.getColumnIndexOrThrow("ns_link_url")),
                data.getString(data.getColumnIndexOrThrow("ns_id_api")))
    }

    /**
     * Used by CREATOR; all field reading happens in readFromParcel.
     */
    constructor(`in`: Parcel) {
        readFromParcel(`in`)
    }

    override fun describeContents(): Int {
        // The parcel carries no file descriptors.
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Every field travels inside a single Bundle; nested Map, Footprint and UserInfo go in as
        // Parcelables and rely on their own CREATORs to be rebuilt.
        val data = Bundle()
        data.putLong(EXTRA_UPDATED_ON, updatedOn)
        data.putString(EXTRA_DATE, date)
        data.putString(EXTRA_TEXT, text)
        data.putString(EXTRA_ICON, icon)
        data.putBoolean(EXTRA_NEW, isNew)
        data.putBoolean(EXTRA_STICKY, sticky)
        data.putString(EXTRA_PIC_TYPE, pictureType)
        data.putString(EXTRA_PIC_URL, pictureUrl)
        data.putParcelable(EXTRA_LINK_MAP, linkMap)
        data.putParcelable(EXTRA_LINK_FOOTPRINT, linkFootprint)
        data.putString(EXTRA_LINK_ATTACHMENT_ID, linkAttachmentId)
        data.putParcelable(EXTRA_LINK_USER_INFO, linkUserInfo)
        data.putInt(EXTRA_LINK_TYPE, linkType)
        data.putString(EXTRA_LINK_URL, linkUrl)
        data.putString(EXTRA_ID_API, newsId)
        dest.writeBundle(data)
    }

    /**
     * Shared by the Cursor and Parcel paths; the parameter order differs from the field order, so
     * callers must match it by position.
     */
    private fun init(date: String?, text: String?, icon: String?, isNew: Boolean,
                     sticky: Boolean, pictureType: String?, pictureUrl: String?,
                     linkMap: Map?, linkFootprint: Footprint?, linkAttachmentId: String?,
                     updatedOn: Long, linkUserInfo: UserInfo?, linkType: Int, linkUrl: String?,
                     newsId: String?) {
        this.updatedOn = updatedOn
        this.date = date
        this.text = text
        this.icon = icon
        this.isNew = isNew
        this.sticky = sticky
        this.pictureType = pictureType
        this.pictureUrl = pictureUrl
        this.linkMap = linkMap
        this.linkUserInfo = linkUserInfo
        this.linkType = linkType
        this.linkFootprint = linkFootprint
        this.linkAttachmentId = linkAttachmentId
        this.linkUrl = linkUrl
        this.newsId = newsId
    }

    private fun readFromParcel(parcel: Parcel) {
        // Passing this class loader lets the Bundle unmarshal the nested Map, Footprint and
        // UserInfo. If no Bundle was written, the method returns early and every field keeps its
        // default. Keys missing from the Bundle read back as null, false or 0.
        val data = parcel.readBundle(Notification::class.java.classLoader) ?: return
        init(data.getString(EXTRA_DATE), data.getString(EXTRA_TEXT),
                data.getString(EXTRA_ICON), data.getBoolean(EXTRA_NEW),
                data.getBoolean(EXTRA_STICKY), data.getString(EXTRA_PIC_TYPE),
                data.getString(EXTRA_PIC_URL), data.getParcelable<Parcelable>(EXTRA_LINK_MAP) as Map?,
                data.getParcelable<Parcelable>(EXTRA_LINK_FOOTPRINT) as Footprint?,
                data.getString(EXTRA_LINK_ATTACHMENT_ID),
                data.getLong(EXTRA_UPDATED_ON),
                data.getParcelable<Parcelable>(EXTRA_LINK_USER_INFO) as UserInfo?,
                data.getInt(EXTRA_LINK_TYPE),
                data.getString(EXTRA_LINK_URL),
                data.getString(EXTRA_ID_API))
    }

    companion object {
        /**
         * Bundle keys shared by writeToParcel and readFromParcel.
         */
        private const val EXTRA_DATE = "com.zenvalio.datamodel.date"
        private const val EXTRA_TEXT = "com.zenvalio.datamodel.text"
        private const val EXTRA_ICON = "com.zenvalio.datamodel.icon"
        private const val EXTRA_NEW = "com.zenvalio.datamodel.new"
        private const val EXTRA_STICKY = "com.zenvalio.datamodel.sticky"
        private const val EXTRA_PIC_TYPE = "com.zenvalio.datamodel.pic_type"
        private const val EXTRA_PIC_URL = "com.zenvalio.datamodel.pic_url"
        private const val EXTRA_LINK_MAP = "com.zenvalio.datamodel.map"
        private const val EXTRA_LINK_USER_INFO = "com.zenvalio.datamodel.user_info"
        private const val EXTRA_LINK_FOOTPRINT = "com.zenvalio.datamodel.footprint"
        private const val EXTRA_LINK_ATTACHMENT_ID = "com.zenvalio.datamodel.attachment_id"
        private const val EXTRA_LINK_TYPE = "com.zenvalio.datamodel.link_type"
        private const val EXTRA_LINK_URL = "com.zenvalio.datamodel.link_url"
        private const val EXTRA_UPDATED_ON = "com.zenvalio.datamodel.updated_on"
        private const val EXTRA_ID_API = "com.zenvalio.datamodel.news_id"

        /**
         * Keys in the JSON payload; type and url are read both inside link and inside picture.
         */
        private const val JSON_DATE = "date"
        private const val JSON_ICON = "icon"
        private const val JSON_TEXT = "text"
        /**
         * Public, unlike the other JSON keys, so code outside this class can use it.
         */
        const val JSON_ID = "id"
        private const val JSON_NEW = "new"
        private const val JSON_STICKY = "sticky"
        private const val JSON_PICTURE = "picture"
        private const val JSON_LINK = "link"
        private const val JSON_TYPE = "type"
        private const val JSON_USER = "user"
        private const val JSON_MAP = "map"
        private const val JSON_FOOTPRINT = "footprint"
        private const val JSON_ATTACHMENT = "attachment"
        private const val JSON_URL = "url"
        private const val JSON_URLS = "urls"

        @JvmField
        val CREATOR: Parcelable.Creator<Notification> = object : Parcelable.Creator<Notification> {
            override fun createFromParcel(`in`: Parcel): Notification {
                return Notification(`in`)
            }

            override fun newArray(size: Int): Array<Notification?> {
                // Slots start null and are filled by the caller.
                return arrayOfNulls(size)
            }
        }

        @JvmField
        val PROJECTION: Array<String?> = arrayOf(
                "ns_id as _id",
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
                "ui_followers_total",
                "ui_following_total",
                "ui_countries",

                "ui_stats_trips",
                "ui_stats_likes",
                "ui_stats_bookmarks",
                "ui_stats_views",
                "ui_stats_footprints",

                "ns_date",
                "ns_text",
                "ns_icon",
                "ns_link_type",
                "ns_link_ui_id",

                "ns_link_map_id",
                "ns_link_map_name",

                "ns_link_footprint_id",
                "ns_link_attachment_id",

                "ns_new",
                "ns_sticky",
                "ns_picture_type",
                "ns_picture_url",
                "ns_link_url",
                "ns_id_api",

                "ui_following_state",
                "ui_follower_state",

                "ui_user_map_list",
                "ui_website",
                "ui_homebase",
                "ui_bio",
                "ui_tagline",
                "ui_verified",
                "ui_premium",
                "ui_muted",

                "news.updated_on")
    }
}
