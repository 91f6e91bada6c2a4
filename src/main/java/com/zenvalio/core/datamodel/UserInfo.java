/*
 * Holds one user's profile and converts it between the local user_info table, the API's JSON, a
 * Parcel and a JSON form of its own. Each constructor fills the public fields through small
 * null-tolerant readers (string, integer, bool, text), so a missing column or key yields null, or
 * a fallback for the primitive fields, instead of an error. writeToParcel and the Parcel
 * constructor pair up through one Bundle, and toJson writes keys the JSON constructor reads. The
 * getters derive counts and limits from those fields, with premium choosing the higher limits, and
 * two of them query DatabaseManager.
 */
package com.zenvalio.core.datamodel;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.data.repository.DatabaseManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user profile as a Parcelable, built from a user_info row (the ui_ columns), a Parcel or an
 * API JSON object. Null fields, a follow state of 0 and countries of -1 mean "not known", so
 * DatabaseManager.updateUser leaves the stored value as it is.
 */
public class UserInfo implements Parcelable {

    /**
     * The ui_ columns of user_info. Rows of joined queries (comments, likes, news, follow lists)
     * may carry only some of them; the Cursor constructor skips the absent ones.
     */
    public static final String[] PROJECTION = new String[]{
            "ui_id as _id",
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
            "ui_muted"
    };

    /**
     * PROJECTION plus the trip columns of the user_maps rows joined to the user, one row per trip,
     * for screens that read both the user and the trips from one cursor.
     */
    public static final String[] USER_PROJECTION = withTripColumns();

    /** Per-footprint attachment limits: photos, videos, PDFs and GPX tracks. */
    private static final int MAX_PHOTOS_COUNT = 10;
    private static final int MAX_PHOTOS_COUNT_PREMIUM = 20;
    private static final int MAX_VIDEOS_COUNT = 1;
    private static final int MAX_VIDEOS_COUNT_PREMIUM = 2;
    private static final int MAX_PDF_COUNT = 1;
    private static final int MAX_PDF_COUNT_PREMIUM = 5;
    private static final int MAX_GPX_COUNT = 1;

    public String id;
    public String email;
    public String name;
    public String firstName;
    public String profileUrl;
    public String pictureMsUrl;
    public String pictureLUrl;
    public String mapIcon;
    /**
     * Starts as an empty list, but the Parcel constructor can set it to null; getMapIds and toJson
     * both handle that.
     */
    public ArrayList<String> mapList = new ArrayList<>();
    public String webToken;
    public int followingState;
    public int followerState;
    /**
     * Boxed so null can mean the count is not known, kept apart from 0 by the readers and by the
     * Parcel round trip.
     */
    public Integer followRequests;
    public String followersTotal;
    public String followingTotal;
    /**
     * Stays -1 until a source gives a value; hasCountries treats it like 0.
     */
    public int countries = -1;
    public String statsTrips;
    public String statsLikes;
    public String statsBookmarks;
    public String statsViews;
    public String statsFootprints;
    public String bio;
    public String tagline;
    public String website;
    public String homebase;
    /**
     * The cursor sets neither blocked nor ownProfile, and the JSON constructor sets none of
     * requestFinished, accountOwner and ownProfile, so those stay null after such a read.
     */
    public Boolean verified;
    public Boolean premium;
    public Boolean muted;
    public Boolean blocked;
    public Boolean requestFinished;
    public Boolean accountOwner;
    public Boolean ownProfile;
    /**
     * Primitive, so false covers both false and not known; the cursor constructor never sets it.
     */
    public boolean editorsChoice;

    /**
     * Leaves every field at its declared default: null, 0, -1 for countries and an empty mapList.
     */
    public UserInfo() {
    }

    /**
     * Reads the row at the cursor's current position, so the caller must move the cursor onto a
     * row first; lookups by name make the column order irrelevant.
     */
    public UserInfo(Cursor c) {
        id = string(c, "ui_user_id");
        email = string(c, "ui_user_email");
        name = string(c, "ui_user_name");
        firstName = string(c, "ui_first_name");
        profileUrl = string(c, "ui_user_profile_url");
        pictureMsUrl = string(c, "ui_user_picture_ms_url");
        pictureLUrl = string(c, "ui_user_picture_l_url");
        mapIcon = string(c, "ui_user_map_icon");
        String mapListJson = string(c, "ui_user_map_list");
        if (mapListJson != null) {
            // The column holds a JSON array of strings, e.g. ["12","40"] gives a two-item list; an
            // absent or NULL column keeps the field's empty list.
            mapList = new Gson().fromJson(mapListJson, new TypeToken<ArrayList<String>>() {}.getType());
        }
        webToken = string(c, "ui_web_token");
        Integer following = integer(c, "ui_following_state");
        // A NULL or absent state becomes 0, the same value the JSON constructor uses for a missing
        // key.
        followingState = following != null ? following : 0;
        Integer follower = integer(c, "ui_follower_state");
        followerState = follower != null ? follower : 0;
        followRequests = integer(c, "ui_follow_requests");
        followersTotal = string(c, "ui_followers_total");
        followingTotal = string(c, "ui_following_total");
        Integer countryCount = integer(c, "ui_countries");
        // An unknown count becomes -1, not 0, so it stays distinguishable from a stored 0.
        countries = countryCount != null ? countryCount : -1;
        statsTrips = string(c, "ui_stats_trips");
        statsLikes = string(c, "ui_stats_likes");
        statsBookmarks = string(c, "ui_stats_bookmarks");
        statsViews = string(c, "ui_stats_views");
        statsFootprints = string(c, "ui_stats_footprints");
        bio = string(c, "ui_bio");
        tagline = string(c, "ui_tagline");
        website = string(c, "ui_website");
        homebase = string(c, "ui_homebase");
        verified = bool(c, "ui_verified");
        premium = bool(c, "ui_premium");
        muted = bool(c, "ui_muted");
        requestFinished = bool(c, "ui_user_request_finished");
        accountOwner = bool(c, "ui_is_account_owner");
    }

    /**
     * Reads a user object, or the user of a container (login response, comment, news link) from
     * its "user" object when it has one. The id is "user_id", or "id" when that is absent.
     */
    public UserInfo(JSONObject json) {
        // When the container has a "user" object, every key below is looked up in that object and
        // not in the container.
        JSONObject u = json.optJSONObject("user") != null ? json.optJSONObject("user") : json;
        // "user_id" wins when both are present, e.g. {"id":"c9","user_id":"u1"} gives id u1.
        id = text(u, "user_id") != null ? text(u, "user_id") : text(u, "id");
        email = text(u, "email");
        name = text(u, "name");
        firstName = text(u, "first_name") != null ? text(u, "first_name") : text(u, "shortest_name");
        profileUrl = text(u, "profile_url");
        // The picture may sit under "picture" or "user_image"; only sizes.m_s.url and sizes.l.url
        // are read, and a missing level leaves that URL null.
        JSONObject picture = u.optJSONObject("picture") != null ? u.optJSONObject("picture") : u.optJSONObject("user_image");
        JSONObject sizes = picture != null ? picture.optJSONObject("sizes") : null;
        if (sizes != null) {
            pictureMsUrl = sizes.optJSONObject("m_s") != null ? text(sizes.optJSONObject("m_s"), "url") : null;
            pictureLUrl = sizes.optJSONObject("l") != null ? text(sizes.optJSONObject("l"), "url") : null;
        }
        mapIcon = text(u, "map_icon");
        JSONArray maps = u.optJSONArray("maps");
        if (maps != null) {
            mapList = new ArrayList<>();
            for (int i = 0; i < maps.length(); i++) {
                JSONObject map = maps.optJSONObject(i);
                // Entries may be objects, whose "id" is taken, or plain values, taken as text;
                // null and id-less entries are skipped. E.g. [{"id":"7"},9] gives ["7","9"].
                String mapId = map != null ? text(map, "id") : maps.optString(i, null);
                if (mapId != null) mapList.add(mapId);
            }
        }
        webToken = text(u, "web_token");
        followingState = u.optInt("following_state", 0);
        followerState = u.optInt("follower_state", 0);
        // optInt alone would turn an absent or null key into 0, so presence is checked first to
        // keep null.
        followRequests = u.has("follow_requests") && !u.isNull("follow_requests") ? u.optInt("follow_requests") : null;
        followersTotal = text(u, "followers_total");
        followingTotal = text(u, "following_total");
        // Falls back from "countries" to "countryCount" to -1: {"countryCount":7} gives 7, and an
        // object with neither gives -1.
        countries = u.optInt("countries", u.optInt("countryCount", -1));
        statsTrips = text(u, "stats_trips");
        statsLikes = text(u, "stats_likes");
        statsBookmarks = text(u, "stats_bookmarks");
        statsViews = text(u, "stats_views");
        statsFootprints = text(u, "stats_footprints");
        bio = text(u, "bio");
        tagline = text(u, "tagline");
        website = text(u, "website");
        homebase = text(u, "homebase");
        verified = bool(u, "verified");
        premium = bool(u, "premium");
        muted = bool(u, "muted");
        blocked = bool(u, "blocked");
        Boolean choice = bool(u, "editors_choice");
        // An absent or unreadable flag counts as false here.
        editorsChoice = choice != null && choice;
    }

    public UserInfo(Parcel in) {
        // Everything travels in one Bundle read with this class's loader; a null Bundle leaves
        // every field at its default.
        Bundle data = in.readBundle(getClass().getClassLoader());
        if (data == null) {
            return;
        }
        id = data.getString("id");
        email = data.getString("email");
        name = data.getString("name");
        firstName = data.getString("first_name");
        profileUrl = data.getString("profile_url");
        pictureMsUrl = data.getString("picture_ms_url");
        pictureLUrl = data.getString("picture_l_url");
        mapIcon = data.getString("map_icon");
        mapList = data.getStringArrayList("map_list");
        webToken = data.getString("web_token");
        followingState = data.getInt("following_state");
        followerState = data.getInt("follower_state");
        // The boxed values were stored with putSerializable, so get plus a cast restores them,
        // null included.
        followRequests = (Integer) data.get("follow_requests");
        followersTotal = data.getString("followers_total");
        followingTotal = data.getString("following_total");
        // -1 applies only when the key is missing; writeToParcel always writes it.
        countries = data.getInt("countries", -1);
        statsTrips = data.getString("stats_trips");
        statsLikes = data.getString("stats_likes");
        statsBookmarks = data.getString("stats_bookmarks");
        statsViews = data.getString("stats_views");
        statsFootprints = data.getString("stats_footprints");
        bio = data.getString("bio");
        tagline = data.getString("tagline");
        website = data.getString("website");
        homebase = data.getString("homebase");
        verified = (Boolean) data.get("verified");
        premium = (Boolean) data.get("premium");
        muted = (Boolean) data.get("muted");
        blocked = (Boolean) data.get("blocked");
        requestFinished = (Boolean) data.get("request_finished");
        accountOwner = (Boolean) data.get("account_owner");
        ownProfile = (Boolean) data.get("own_profile");
        editorsChoice = data.getBoolean("editors_choice");
    }

    /**
     * No file descriptors are written, so 0.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // The key names must match those the Parcel constructor reads; a key renamed on one side
        // only reads back as null, 0 or false.
        Bundle data = new Bundle();
        data.putString("id", id);
        data.putString("email", email);
        data.putString("name", name);
        data.putString("first_name", firstName);
        data.putString("profile_url", profileUrl);
        data.putString("picture_ms_url", pictureMsUrl);
        data.putString("picture_l_url", pictureLUrl);
        data.putString("map_icon", mapIcon);
        data.putStringArrayList("map_list", mapList);
        data.putString("web_token", webToken);
        data.putInt("following_state", followingState);
        data.putInt("follower_state", followerState);
        // putSerializable instead of putInt keeps a null count null after the round trip.
        data.putSerializable("follow_requests", followRequests);
        data.putString("followers_total", followersTotal);
        data.putString("following_total", followingTotal);
        data.putInt("countries", countries);
        data.putString("stats_trips", statsTrips);
        data.putString("stats_likes", statsLikes);
        data.putString("stats_bookmarks", statsBookmarks);
        data.putString("stats_views", statsViews);
        data.putString("stats_footprints", statsFootprints);
        data.putString("bio", bio);
        data.putString("tagline", tagline);
        data.putString("website", website);
        data.putString("homebase", homebase);
        data.putSerializable("verified", verified);
        data.putSerializable("premium", premium);
        data.putSerializable("muted", muted);
        data.putSerializable("blocked", blocked);
        data.putSerializable("request_finished", requestFinished);
        data.putSerializable("account_owner", accountOwner);
        data.putSerializable("own_profile", ownProfile);
        data.putBoolean("editors_choice", editorsChoice);
        out.writeBundle(data);
    }

    /**
     * Android calls createFromParcel to rebuild a UserInfo from what writeToParcel wrote.
     */
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * The JSON form the JSON constructor reads back, e.g. for the recent searches list.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // The id goes under both keys; the JSON constructor reads "user_id" first.
        json.put("user_id", id);
        json.put("id", id);
        json.put("email", email);
        json.put("name", name);
        json.put("first_name", firstName);
        json.put("profile_url", profileUrl);
        // picture.sizes is always written, possibly empty; the JSON constructor then reads both
        // URLs as null.
        JSONObject sizes = new JSONObject();
        if (pictureMsUrl != null) sizes.put("m_s", new JSONObject().put("url", pictureMsUrl));
        if (pictureLUrl != null) sizes.put("l", new JSONObject().put("url", pictureLUrl));
        json.put("picture", new JSONObject().put("sizes", sizes));
        json.put("map_icon", mapIcon);
        if (mapList != null) json.put("maps", new JSONArray(mapList));
        json.put("following_state", followingState);
        json.put("follower_state", followerState);
        // org.json's put removes the key when the value is null, so null fields such as this count
        // are left out and read back as null.
        json.put("follow_requests", followRequests);
        json.put("followers_total", followersTotal);
        json.put("following_total", followingTotal);
        json.put("countries", countries);
        json.put("stats_trips", statsTrips);
        json.put("stats_likes", statsLikes);
        json.put("stats_bookmarks", statsBookmarks);
        json.put("stats_views", statsViews);
        json.put("stats_footprints", statsFootprints);
        json.put("bio", bio);
        json.put("tagline", tagline);
        json.put("website", website);
        json.put("homebase", homebase);
        json.put("verified", verified);
        json.put("premium", premium);
        json.put("muted", muted);
        // webToken, blocked, requestFinished, accountOwner and ownProfile are not written, so a
        // copy read back from this JSON has them null.
        json.put("editors_choice", editorsChoice);
        return json;
    }

    /**
     * True when the row says so, otherwise when this is the logged-in user.
     */
    public boolean isAccountOwner() {
        // A user read from JSON has a null accountOwner, so it always takes the DatabaseManager
        // check against its id.
        return accountOwner != null ? accountOwner : DatabaseManager.getInstance().isLoggedUser(id);
    }

    public boolean hasCountries() {
        // Both -1 (not known) and 0 give false.
        return countries > 0;
    }

    /**
     * The user's footprints waiting on the device for their upload.
     */
    public List<Footprint> getPendingFootprints() {
        // Queried from the database on each call; the result is not kept in this object.
        return DatabaseManager.getInstance().getOfflineFootprints(id);
    }

    /**
     * The user's footprint count from the profile stats (stats_footprints); 0 when it is not known.
     */
    public int getFootprintCount() {
        try {
            // E.g. "42" gives 42, while "1,204" or "12k" throws NumberFormatException, caught
            // below, and gives 0.
            return statsFootprints != null ? Integer.parseInt(statsFootprints) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getUserId() {
        return id;
    }

    public String getUserName() {
        return name;
    }

    public void setUserName(String userName) {
        name = userName;
    }

    public String getUserProfileUrl() {
        return profileUrl;
    }

    public List<String> getMapIds() {
        // Returns the field's own list when set, so a caller's changes reach this object; the
        // empty list given for null is new each time and not stored.
        return mapList != null ? mapList : new ArrayList<>();
    }

    public int getMaxFootprints() {
        // 20 for premium, 10 otherwise.
        return isPremium() ? MAX_PHOTOS_COUNT_PREMIUM : MAX_PHOTOS_COUNT;
    }

    public int getMaxShares() {
        // 2 for premium, 1 otherwise.
        return isPremium() ? MAX_VIDEOS_COUNT_PREMIUM : MAX_VIDEOS_COUNT;
    }

    public int getMaxMaps() {
        // 5 for premium, 1 otherwise.
        return isPremium() ? MAX_PDF_COUNT_PREMIUM : MAX_PDF_COUNT;
    }

    public int getBaseLimit() {
        // 1, whether premium or not.
        return MAX_GPX_COUNT;
    }

    private boolean isPremium() {
        // A null premium counts as not premium and so selects the lower limits.
        return premium != null && premium;
    }

    private static String[] withTripColumns() {
        // Runs during static initialization of USER_PROJECTION, which is declared after
        // PROJECTION; with that order reversed PROJECTION would still be null here and the copy
        // would throw.
        List<String> columns = new ArrayList<>(java.util.Arrays.asList(PROJECTION));
        for (String column : Map.MAP_PROJECTION) {
            // Columns aliased to _id are dropped so the result keeps only PROJECTION's one _id
            // alias; columns ending in updated_on are dropped too.
            if (!column.endsWith(" as _id") && !column.endsWith("updated_on")) columns.add(column);
        }
        return columns.toArray(new String[0]);
    }

    private static String string(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        // getColumnIndex gives -1 for a column the query did not select, so absent and NULL
        // columns both read as null.
        return index < 0 || c.isNull(index) ? null : c.getString(index);
    }

    private static Integer integer(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? null : c.getInt(index);
    }

    private static Boolean bool(Cursor c, String column) {
        Integer value = integer(c, column);
        // Any positive value is true: 1 gives true, 0 gives false, and an absent or NULL column
        // gives null.
        return value == null ? null : value > 0;
    }

    private static String text(JSONObject json, String key) {
        // isNull is true for a missing key and for JSON null, both giving null; numbers come back
        // as text, e.g. 42 as "42".
        return json.isNull(key) ? null : json.optString(key, null);
    }

    /** Accepts true/false as well as 1/0. */
    private static Boolean bool(JSONObject json, String key) {
        Object value = json.opt(key);
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).intValue() > 0;
        // Only exactly "1" or "true" count as true, so "TRUE", "2" or "yes" give false; any other
        // type, or a missing key, gives null.
        if (value instanceof String) return "1".equals(value) || "true".equals(value);
        return null;
    }
}
