/*
 * Holds one notification entry built from a server JSON object, from a database cursor row whose
 * columns PROJECTION lists, or from a Parcel. The cursor and Parcel paths pass every value
 * positionally through setValues, while the JSON constructor assigns fields one by one and never
 * sets updatedOn. A JSON `link` object picks an integer linkType from the companion constants and
 * can attach nested Map, UserInfo and Footprint objects. writeToParcel stores all fields in one
 * Bundle under fixed keys that readFromParcel reads back, so both key sets must change together.
 */
package com.zenvalio.core.datamodel

import android.database.Cursor
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar
import org.json.JSONException
import org.json.JSONObject

/**
 * Setters are private, so once a constructor finishes the fields cannot be changed from outside.
 */
class Notification : Parcelable {
    var newsId: String? = null
        private set
    var date: String? = null
        private set
    var text: String? = null
        private set
    var icon: String? = null
        private set
    var isNew = false
        private set
    var isSticky = false
        private set
    var linkType = 0
        private set
    var attachmentId: String? = null
        private set
    var linkUrl: String? = null
        private set
    var pictureType: String? = null
        private set
    var pictureUrl: String? = null
        private set

    // notification link speciefied object
    var map: Map? = null
        private set
    var userInfo: UserInfo? = null
        private set
    var footprint: Footprint? = null
        private set

    /**
     * Set only by the cursor and Parcel paths; a JSON-built notification keeps 0.
     */
    private var updatedOn: Long = 0

    /**
     * Parameter order differs from the field order (map, footprint, attachmentId, updatedOn,
     * userInfo, linkType, linkUrl, newsId), and both callers pass values positionally, so any
     * reordering must be applied at each call site.
     */
    private fun setValues(
        date: String?,
        text: String?,
        icon: String?,
        isNew: Boolean,
        isSticky: Boolean,
        pictureType: String?,
        pictureUrl: String?,
        map: Map?,
        footprint: Footprint?,
        attachmentId: String?,
        updatedOn: Long,
        userInfo: UserInfo?,
        linkType: Int,
        linkUrl: String?,
        newsId: String?,
    ) {
        this.updatedOn = updatedOn
        this.date = date
        this.text = text
        this.icon = icon
        this.isNew = isNew
        this.isSticky = isSticky
        this.pictureType = pictureType
        this.pictureUrl = pictureUrl
        this.map = map
        this.userInfo = userInfo
        this.linkType = linkType
        this.footprint = footprint
        this.attachmentId = attachmentId
        this.linkUrl = linkUrl
        this.newsId = newsId
    }

    // from json object constructor
    @Throws(JSONException::class)
    constructor(data: JSONObject) {
        // `text` is the only required top-level key: getString throws JSONException when it is
        // missing, while every other top-level key is checked with has first.
        text = data.getString("text")
        if (data.has("date")) {
            date = data.getString("date")
        }
        icon = if (data.has("icon")) data.getString("icon") else null
        // Without an id, a fallback is built by concatenating the current millis and a random
        // double as text; millis 1234 and random 0.5 give "12340.5", so newsId is never null on
        // this path.
        newsId = if (data.has("id")) data.getString("id") else "" + Calendar.getInstance().timeInMillis + Math.random()
        if (data.has("link")) {
            val link = data.getJSONObject("link")
            // getting link type
            if (link.has("type") && !link.isNull("type")) {
                val type = link.getString("type")
                linkType = when (type) {
                    "map" -> NOTIFICATION_LINK_TYPE_MAP
                    "user" -> NOTIFICATION_LINK_TYPE_USER
                    "footprint" -> NOTIFICATION_LINK_TYPE_FOOTPRINT
                    "url" -> NOTIFICATION_LINK_TYPE_URL
                    "feed" -> NOTIFICATION_LINK_TYPE_FEED
                    "webview" -> NOTIFICATION_LINK_TYPE_WEBVIEW
                    "aroundMe" -> NOTIFICATION_LINK_TYPE_AROUND_ME
                    "tracker" -> NOTIFICATION_LINK_TYPE_TRACKER
                    "premium" -> NOTIFICATION_LINK_TYPE_PREMIUM
                    "showPlacesTool" -> NOTIFICATION_LINK_TYPE_SHOW_PLACES_TOOL
                    "direct" -> NOTIFICATION_LINK_TYPE_DIRECT
                    else -> NOTIFICATION_LINK_TYPE_NONE
                }
            }
            // UserInfo is given the whole link object, not the nested `user` value, unlike map and
            // footprint, which get their own sub-objects.
            if (link.has("user") && !link.isNull("user")) {
                userInfo = UserInfo(link)
            }

            // getting map object
            if (link.has("map") && !link.isNull("map")) {
                map = Map(link.getJSONObject("map"))
            }
            // getting footprint object
            if (link.has("footprint") && !link.isNull("footprint")) {
                footprint = Footprint(link.getJSONObject("footprint"))
            }
            // getting attachment id
            if (link.has("attachment") && !link.isNull("attachment")) {
                attachmentId = link.getString("attachment")
            }
            // getting link url
            if (link.has("url") && !link.isNull("url")) {
                linkUrl = link.getString("url")
            }
        }
        if (data.has("new")) {
            // org.json getBoolean accepts a boolean or the strings "true"/"false" and throws
            // JSONException for anything else.
            isNew = data.getBoolean("new")
        }
        if (data.has("sticky")) {
            isSticky = data.getBoolean("sticky")
        }
        if (data.has("picture")) {
            val picture = data.getJSONObject("picture")
            // Once a picture object is present its `type` is required; getString throws if it is
            // missing.
            pictureType = picture.getString("type")
            // is this a single picture or multiple pictures display animation?
            if (picture.has("url")) {
                // A single url is wrapped as one-item list text, so "a.jpg" becomes ['a.jpg'],
                // while `urls` is stored in whatever string form getString returns.
                pictureUrl = "['" + picture.getString("url") + "']"
            } else if (picture.has("urls")) {
                pictureUrl = "" + picture.getString("urls")
            } else {
                // With neither url nor urls, pictureType stays set and pictureUrl stays null; this
                // is the last step, so returning skips nothing else.
                return
            }
        }
    }

    // from database constructor
    constructor(data: Cursor) {
        // Map, UserInfo and Footprint are always created here and filled only with ids and the map
        // name, so after a cursor load they are non-null even when the row has no link;
        // getColumnIndexOrThrow throws IllegalArgumentException if the query lacks any named
        // column.
        val map = Map()
        map.id = data.getString(data.getColumnIndexOrThrow("ns_link_map_id"))
        map.name = data.getString(data.getColumnIndexOrThrow("ns_link_map_name"))
        val userInfo = UserInfo()
        userInfo.id = data.getString(data.getColumnIndexOrThrow("ns_link_ui_id"))
        val footprint = Footprint()
        footprint.localId =
            data.getString(
                data.getColumnIndexOrThrow(
                    "ns_link_footprint_id"
                )
            )
        setValues(
            data.getString(data.getColumnIndexOrThrow("ns_date")),
            data.getString(data.getColumnIndexOrThrow("ns_text")),
            data.getString(data.getColumnIndexOrThrow("ns_icon")),
            data.getInt(data.getColumnIndexOrThrow("ns_new")) > 0,
            data.getInt(data.getColumnIndexOrThrow("ns_sticky")) > 0,
            data.getString(
                data.getColumnIndexOrThrow(
                    "ns_picture_type"
                )
            ),
            data.getString(
                data.getColumnIndexOrThrow(
                    "ns_picture_url"
                )
            ),
            map,
            footprint,
            data.getString(
                data.getColumnIndexOrThrow(
                    "ns_link_attachment_id"
                )
            ),
            data.getLong(data.getColumnIndexOrThrow("updated_on")),
            userInfo,
            data.getInt(data.getColumnIndexOrThrow("ns_link_type")),
            data.getString(
                data.getColumnIndexOrThrow(
                    "ns_link_url"
                )
            ),
            data.getString(data.getColumnIndexOrThrow("ns_id_api"))
        )
    }

    constructor(`in`: Parcel) {
        readFromParcel(`in`)
    }

    private fun readFromParcel(`in`: Parcel) {
        // Passing this class's loader lets the Bundle unmarshal the nested Map, Footprint and
        // UserInfo Parcelables.
        val b = `in`.readBundle(Notification::class.java.classLoader)
        // A null Bundle leaves every field at its default: nulls, false and 0.
        if (b != null) {
            setValues(
                b.getString("com.zenvalio.datamodel.date"),
                b.getString("com.zenvalio.datamodel.text"),
                b.getString("com.zenvalio.datamodel.icon"),
                b.getBoolean("com.zenvalio.datamodel.new"),
                b.getBoolean("com.zenvalio.datamodel.sticky"),
                b.getString("com.zenvalio.datamodel.pic_type"),
                b.getString("com.zenvalio.datamodel.pic_url"),
                b.getParcelable("com.zenvalio.datamodel.map"),
                b.getParcelable("com.zenvalio.datamodel.footprint"),
                b.getString("com.zenvalio.datamodel.attachment_id"),
                b.getLong("com.zenvalio.datamodel.updated_on"),
                b.getParcelable("com.zenvalio.datamodel.user_info"),
                b.getInt("com.zenvalio.datamodel.link_type"),
                b.getString("com.zenvalio.datamodel.link_url"),
                b.getString("com.zenvalio.datamodel.news_id")
            )
        }
    }

    /**
     * Returns 0, declaring no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Everything goes into one Bundle that is read back by key, so the order of the put calls
        // does not matter.
        val b = Bundle()
        b.putLong("com.zenvalio.datamodel.updated_on", updatedOn)
        b.putString("com.zenvalio.datamodel.date", date)
        b.putString("com.zenvalio.datamodel.text", text)
        b.putString("com.zenvalio.datamodel.icon", icon)
        b.putBoolean("com.zenvalio.datamodel.new", isNew)
        b.putBoolean("com.zenvalio.datamodel.sticky", isSticky)
        b.putString("com.zenvalio.datamodel.pic_type", pictureType)
        b.putString("com.zenvalio.datamodel.pic_url", pictureUrl)
        b.putParcelable("com.zenvalio.datamodel.map", map)
        b.putParcelable("com.zenvalio.datamodel.footprint", footprint)
        b.putString("com.zenvalio.datamodel.attachment_id", attachmentId)
        b.putParcelable("com.zenvalio.datamodel.user_info", userInfo)
        b.putInt("com.zenvalio.datamodel.link_type", linkType)
        b.putString("com.zenvalio.datamodel.link_url", linkUrl)
        b.putString("com.zenvalio.datamodel.news_id", newsId)
        dest.writeBundle(b)
    }

    companion object {
        /**
         * The cursor constructor reads linkType straight from the ns_link_type column, so these
         * numbers must stay aligned with values already stored there.
         */
        const val NOTIFICATION_LINK_TYPE_NONE = 0
        const val NOTIFICATION_LINK_TYPE_MAP = 1
        const val NOTIFICATION_LINK_TYPE_USER = 2
        const val NOTIFICATION_LINK_TYPE_FOOTPRINT = 3
        const val NOTIFICATION_LINK_TYPE_URL = 4
        const val NOTIFICATION_LINK_TYPE_FEED = 5
        const val NOTIFICATION_LINK_TYPE_WEBVIEW = 6
        const val NOTIFICATION_LINK_TYPE_AROUND_ME = 7
        const val NOTIFICATION_LINK_TYPE_TRACKER = 8
        const val NOTIFICATION_LINK_TYPE_PREMIUM = 9
        const val NOTIFICATION_LINK_TYPE_SHOW_PLACES_TOOL = 10
        const val NOTIFICATION_LINK_TYPE_DIRECT = 11
        /**
         * `ns_id as _id` exposes the row id under the `_id` name that Android CursorAdapter
         * requires; the cursor constructor here reads only the ns_ columns and updated_on, not the
         * ui_ ones.
         */
        @JvmField
        val PROJECTION = arrayOf(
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
            "news.updated_on"
        )
        @JvmField
        val CREATOR: Parcelable.Creator<Notification> = object : Parcelable.Creator<Notification> {
            override fun createFromParcel(`in`: Parcel): Notification {
                return Notification(`in`)
            }

            // Returns an array of nulls for the framework to fill.
            override fun newArray(size: Int): Array<Notification?> {
                return arrayOfNulls(size)
            }
        }
    }
}
