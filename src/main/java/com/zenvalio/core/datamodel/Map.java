/*
 * Holds one trip map's fields and moves them between a local database row, a server JSON object
 * and an Android Parcel, each through its own constructor with key names that must stay in step.
 * Cursor reads need every column named in MAP_PROJECTION, and MAP_FOOTPRINT_PROJECTION repeats
 * those columns for a join with footprint rows. JSON reads set only the keys that are present, and
 * writeToParcel and readFromParcel carry the fields through a single Bundle. getSortOrder prefers
 * a per-user, per-map order that saveSortOrder keeps in default SharedPreferences for seven days,
 * and falls back to the order stored on the map. Date helpers compare the yyyy-MM-dd start and end
 * strings with the current clock, and the ownership helpers match a user id against userId and the
 * users JSON array.
 */
package com.zenvalio.core.datamodel;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import app.data.repository.DatabaseManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and nullable, and which ones get filled depends on the constructor used:
 * subline and sortDate come only from JSON, and file is not assigned anywhere in this class.
 */
public class Map implements Parcelable {
    public String id;
    public String name;
    public String subline;
    public String description;
    public String descriptionDefault;
    public String dateRange;
    public String sortDate;
    public String startDate;
    public String endDate;
    public String privacy;
    /**
     * Boolean wrappers stay null when a JSON object lacks the key, but the cursor and parcel paths
     * always yield true or false for them.
     */
    public Boolean archived;
    public String privateLinkSecret;
    public Boolean current;
    public Boolean bookmarked;
    public String statsCountries;
    public String statsFootprints;
    public String statsDays;
    public String statsPhotos;
    public String statsVideos;
    public String statsDistance;
    /**
     * A Gson tree parsed from JSON text. In the JSON constructor, a JSON null or a JSONException
     * gives an empty object instead of null, and writeToParcel stores it back as text.
     */
    public JsonObject statsTransport;
    public String statsFlags;
    public String statsDistanceUnit;
    public String picture;
    /**
     * JSON object text that maps a key to an array of strings; getCategoryList reads it and
     * setCategoryList rewrites it.
     */
    public String categories;
    public String categoryString;
    public Boolean route;
    public Boolean countDays;
    public Boolean commentsDisabled;
    /**
     * The map's own order, which getSortOrder uses only when no unexpired saved order exists.
     */
    public SortOrder sortOrder;
    public String statsLikes;
    public String statsCountryList;
    /**
     * Only the JSON path can leave this null, when the key is absent; the cursor path reads a NULL
     * column as 0, and the parcel path gives 0 when nothing was written.
     */
    public Integer trackerDelayDays;
    public Boolean trackerNoDelayCf;
    public String userId;
    /**
     * JSON array text of user objects; isOwnedOrSharedWith matches a uid against each entry's id.
     */
    public String users;
    // transient: Gson leaves it out of the saved screen arguments (it cannot reach java.io.File#path on Java 17).
    public transient File file;
    /**
     * -1 marks a count that was not supplied. The JSON constructor resets it to -1 whenever
     * footprints_total is missing, while writeToParcel turns a null value into 0.
     */
    public Integer footprintsOnline = -1;

    /**
     * Columns the cursor constructor needs, because it looks each one up with
     * getColumnIndexOrThrow. um_id is aliased to _id, the column name Android cursor adapters look
     * for, while the map's own id field is read from um_id_api.
     */
    public static final String[] MAP_PROJECTION = {
            "um_id as _id",
            "um_id_api",
            "um_map_name",
            "um_map_description",
            "um_map_description_default",
            "um_map_date_range",
            "um_map_current",
            "um_map_bookmarked",
            "um_map_start_date",
            "um_map_end_date",
            "um_map_route",
            "um_map_count_days",
            "um_map_comments_disabled",
            "um_map_categories",
            "um_map_privacy",
            "um_map_archived",
            "um_map_private_link_secret",
            "um_map_stats_footprints",
            "um_map_stats_countries",
            "um_map_stats_days",
            "um_map_stats_distance",
            "um_map_stats_distance_unit",
            "um_map_stats_transport",
            "um_map_stats_flags",
            "um_map_stats_photos",
            "um_map_stats_videos",
            "um_users",
            "um_map_picture",
            "um_map_category_string",
            "um_map_stats_likes",
            "um_map_stats_country_list",
            "um_map_tracker_delay_days",
            "um_map_tracker_no_delay_cf",
            "um_footprints_sort_order",
            "um_footprints_online",
            "um_user_id",
            "user_maps.updated_on"
    };

    public Map() {
    }

    /**
     * A sort order saved through saveSortOrder lasts seven days. Once it has expired, the entry is
     * deleted and null is returned, so getSortOrder falls back to the map's own order.
     */
    public static SortOrder getSavedSortOrder(Context context, String mapId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String uid = DatabaseManager.getInstance().getLoggedUserId();
        // The key joins the logged-in user id and the map id, so each user keeps a separate order
        // per map; saveSortOrder must build exactly the same string.
        String key = "com.zenvalio.app.SHARED_PREF_TRIP_SORT_ORDER_NEW;" + uid + ";" + mapId;
        String expiryKey = key + "_expiry";
        long expiry = prefs.getLong(expiryKey, 0);
        // An expiry of 0 means no timestamp was stored, so nothing is removed and a missing order
        // still returns null below. Example: saved at time T, the expiry is T + 604,800,000 ms,
        // and the first read after that deletes both entries.
        if (expiry > 0 && System.currentTimeMillis() > expiry) {
            prefs.edit().remove(key).remove(expiryKey).apply();
            return null;
        }
        return SortOrder.fromValue(prefs.getString(key, null));
    }

    public boolean hasStatsCountries() {
        return statsCountries != null;
    }

    public enum SortOrder {
        DESC("DESC"), ASC("ASC");

        public final String value;

        SortOrder(String value) {
            this.value = value;
        }

        /**
         * The match ignores case, so "desc" gives DESC; null or any other text gives null, which
         * callers treat as no order.
         */
        public static SortOrder fromValue(String value) {
            if (value == null) return null;
            for (SortOrder option : values()) {
                if (option.value.equalsIgnoreCase(value)) return option;
            }
            return null;
        }
    }

    public boolean isPrivate() {
        // TextUtils.equals accepts null, so an unset privacy counts as not private.
        return TextUtils.equals(privacy, "private");
    }

    /**
     * The cursor must already sit on a row shaped by MAP_PROJECTION or MAP_FOOTPRINT_PROJECTION;
     * any missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public Map(Cursor cursor) {
        this.id = cursor.getString(cursor.getColumnIndexOrThrow("um_id_api"));
        this.name = cursor.getString(cursor.getColumnIndexOrThrow("um_map_name"));
        this.description = cursor.getString(cursor.getColumnIndexOrThrow("um_map_description"));
        this.descriptionDefault = cursor.getString(cursor.getColumnIndexOrThrow("um_map_description_default"));
        this.dateRange = cursor.getString(cursor.getColumnIndexOrThrow("um_map_date_range"));
        this.startDate = cursor.getString(cursor.getColumnIndexOrThrow("um_map_start_date"));
        int endDateIndex = cursor.getColumnIndexOrThrow("um_map_end_date");
        // An open-ended trip keeps endDate null here, which isEnded treats as not ended.
        this.endDate = cursor.isNull(endDateIndex) ? null : cursor.getString(endDateIndex);
        this.privacy = cursor.getString(cursor.getColumnIndexOrThrow("um_map_privacy"));
        // Flags are stored as integers, and any value above 0 is true; a NULL column reads as 0,
        // so it becomes false.
        this.archived = cursor.getInt(cursor.getColumnIndexOrThrow("um_map_archived")) > 0;
        this.privateLinkSecret = cursor.getString(cursor.getColumnIndexOrThrow("um_map_private_link_secret"));
        this.categories = cursor.getString(cursor.getColumnIndexOrThrow("um_map_categories"));
        this.route = cursor.getInt(cursor.getColumnIndexOrThrow("um_map_route")) > 0;
        this.countDays = cursor.getInt(cursor.getColumnIndexOrThrow("um_map_count_days")) > 0;
        this.commentsDisabled = cursor.getInt(cursor.getColumnIndexOrThrow("um_map_comments_disabled")) > 0;
        this.current = cursor.getInt(cursor.getColumnIndexOrThrow("um_map_current")) > 0;
        this.bookmarked = cursor.getInt(cursor.getColumnIndexOrThrow("um_map_bookmarked")) > 0;
        // The row's count replaces the -1 default.
        this.footprintsOnline = cursor.getInt(cursor.getColumnIndexOrThrow("um_footprints_online"));
        this.userId = cursor.getString(cursor.getColumnIndexOrThrow("um_user_id"));
        this.users = cursor.getString(cursor.getColumnIndexOrThrow("um_users"));
        this.statsCountries = cursor.getString(cursor.getColumnIndexOrThrow("um_map_stats_countries"));
        this.statsFootprints = cursor.getString(cursor.getColumnIndexOrThrow("um_map_stats_footprints"));
        this.statsDays = cursor.getString(cursor.getColumnIndexOrThrow("um_map_stats_days"));
        this.statsPhotos = cursor.getString(cursor.getColumnIndexOrThrow("um_map_stats_photos"));
        this.statsVideos = cursor.getString(cursor.getColumnIndexOrThrow("um_map_stats_videos"));
        this.statsDistance = cursor.getString(cursor.getColumnIndexOrThrow("um_map_stats_distance"));
        String statsTransportString = cursor.getString(cursor.getColumnIndexOrThrow("um_map_stats_transport"));
        // The column holds JSON object text. A NULL column leaves statsTransport null on this
        // path, unlike the JSON constructor, which substitutes an empty object.
        if (statsTransportString != null) {
            this.statsTransport = new JsonParser().parse(statsTransportString).getAsJsonObject();
        }
        this.statsFlags = cursor.getString(cursor.getColumnIndexOrThrow("um_map_stats_flags"));
        this.statsDistanceUnit = cursor.getString(cursor.getColumnIndexOrThrow("um_map_stats_distance_unit"));
        this.picture = cursor.getString(cursor.getColumnIndexOrThrow("um_map_picture"));
        this.categoryString = cursor.getString(cursor.getColumnIndexOrThrow("um_map_category_string"));
        this.statsLikes = cursor.getString(cursor.getColumnIndexOrThrow("um_map_stats_likes"));
        this.statsCountryList = cursor.getString(cursor.getColumnIndexOrThrow("um_map_stats_country_list"));
        this.trackerDelayDays = cursor.getInt(cursor.getColumnIndexOrThrow("um_map_tracker_delay_days"));
        this.trackerNoDelayCf = cursor.getInt(cursor.getColumnIndexOrThrow("um_map_tracker_no_delay_cf")) > 0;
        // An unknown or NULL stored order becomes null, so getSortOrder falls back to the saved
        // order or returns null.
        this.sortOrder = SortOrder.fromValue(cursor.getString(cursor.getColumnIndexOrThrow("um_footprints_sort_order")));
    }

    /**
     * Each field is set only when its key exists, so absent keys keep the field defaults. Typed
     * getters such as getInt and getBoolean throw JSONException when a present value cannot be
     * converted, and that aborts the whole construction.
     */
    public Map(JSONObject json) throws JSONException {
        if (json.has("id")) {
            this.id = json.getString("id");
        }

        if (json.has("name")) {
            this.name = json.getString("name");
        }

        if (json.has("subline")) {
            this.subline = json.getString("subline");
        }

        if (json.has("description")) {
            this.description = json.optString("description");
        }

        if (json.has("description_default")) {
            this.descriptionDefault = json.optString("description_default");
        }

        if (json.has("date_range")) {
            this.dateRange = json.optString("date_range");
        }

        if (json.has("sort_date")) {
            this.sortDate = json.optString("sort_date");
        }

        if (json.has("sort")) {
            // The server's order goes through fromValue, so text that matches neither ASC nor DESC
            // leaves sortOrder null.
            this.sortOrder = SortOrder.fromValue(json.optString("sort"));
        }

        if (json.has("start_date")) {
            // endDate is set to an empty string here and replaced in the next block when end_date
            // is present, so this block must stay before that one. A trip with a start but no end
            // keeps "", which isEnded cannot parse and so reports as not ended.
            this.startDate = json.optString("start_date");
            this.endDate = "";
        }

        if (json.has("end_date")) {
            Object endDate = json.opt("end_date");
            // A non-string end_date, such as JSON null, also becomes an empty string rather than
            // null.
            if (endDate instanceof String) {
                this.endDate = (String) endDate;
            } else {
                this.endDate = "";
            }
        }

        if (json.has("privacy")) {
            this.privacy = json.optString("privacy");
        }

        if (json.has("archived")) {
            this.archived = json.optBoolean("archived");
        }

        if (json.has("private_link_secret")) {
            this.privateLinkSecret = json.optString("private_link_secret");
        }

        if (json.has("current")) {
            // These flags arrive as numbers. org.json's getInt also accepts numeric strings and
            // doubles, so "1" or 1.0 give true, but a JSON boolean throws.
            this.current = json.getInt("current") > 0;
        }

        if (json.has("bookmarked")) {
            this.bookmarked = json.getInt("bookmarked") > 0;
        }

        if (json.has("route")) {
            this.route = json.getInt("route") > 0;
        }

        if (json.has("count_days")) {
            this.countDays = json.getInt("count_days") > 0;
        }

        if (json.has("comments_disabled")) {
            this.commentsDisabled = json.getInt("comments_disabled") > 0;
        }

        if (json.has("stats_footprints")) {
            this.statsFootprints = json.getString("stats_footprints");
        }

        if (json.has("stats_countries")) {
            this.statsCountries = json.getString("stats_countries");
        }

        if (json.has("stats_days")) {
            this.statsDays = json.getString("stats_days");
        }

        if (json.has("stats_photos")) {
            this.statsPhotos = json.getString("stats_photos");
        }

        if (json.has("stats_videos")) {
            this.statsVideos = json.getString("stats_videos");
        }

        if (json.has("stats_distance")) {
            this.statsDistance = json.getString("stats_distance");
        }

        if (json.has("stats_transport")) {
            try {
                // A JSON null gives an empty object, and a JSONException while reading also falls
                // back to one, so a present key never leaves statsTransport null.
                if (json.isNull("stats_transport")) {
                    statsTransport = new JsonObject();
                } else {
                    // The org.json value is serialized back to text and then parsed by Gson, which
                    // is how the data crosses between the two JSON libraries.
                    statsTransport = new JsonParser().parse(json.get("stats_transport").toString()).getAsJsonObject();
                }
            } catch (JSONException e) {
                statsTransport = new JsonObject();
            }
        }

        if (json.has("stats_distance_unit")) {
            this.statsDistanceUnit = json.getString("stats_distance_unit");
        }

        // An explicit JSON null for stats_flags is skipped, which leaves the field null.
        if (json.has("stats_flags") && !json.isNull("stats_flags")) {
            this.statsFlags = json.getString("stats_flags");
        }

        if (json.has("picture")) {
            this.picture = json.getString("picture");
        }

        if (json.has("category_string")) {
            this.categoryString = json.getString("category_string");
        }

        if (json.has("stats_likes")) {
            this.statsLikes = json.getString("stats_likes");
        }

        if (json.has("stats_country_list")) {
            this.statsCountryList = json.getString("stats_country_list");
        }

        if (json.has("tracker_delay_days")) {
            this.trackerDelayDays = json.getInt("tracker_delay_days");
        }

        if (json.has("tracker_no_delay_cf")) {
            // org.json's getBoolean accepts true and false, or the strings "true" and "false", and
            // throws for anything else.
            this.trackerNoDelayCf = json.getBoolean("tracker_no_delay_cf");
        }

        // Unlike the other keys, footprintsOnline is always assigned: footprints_total when it is
        // present, otherwise -1.
        this.footprintsOnline = json.has("footprints_total") ? json.getInt("footprints_total") : -1;

        if (json.has("users") && !json.isNull("users")) {
            // The whole array is kept as JSON text, and only the first entry's id becomes userId.
            // An empty array stores "[]" and leaves userId unchanged.
            JSONArray usersArray = json.getJSONArray("users");
            this.users = usersArray.toString();
            for (int i = 0; i < usersArray.length(); ++i) {
                JSONObject userObject = usersArray.getJSONObject(i);
                if (i == 0) {
                    this.userId = userObject.getString("id");
                }
            }
        }

        // The user object is applied after users, so its id overrides the one taken from the first
        // users entry.
        if (json.has("user") && !json.isNull("user")) {
            JSONObject userObject = json.getJSONObject("user");
            if (userObject.has("id")) {
                this.userId = userObject.getString("id");
            }
        }
    }

    /**
     * Any value other than DESC, null included, is stored as ASC. The key is built from the mapId
     * argument rather than this map's id. A single apply writes the order and a seven-day expiry,
     * and also removes the trip photos screen's last-request key.
     */
    public void saveSortOrder(Context context, String mapId, SortOrder order) {
        if (order != SortOrder.DESC) order = SortOrder.ASC;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String uid = DatabaseManager.getInstance().getLoggedUserId();
        String key = "com.zenvalio.app.SHARED_PREF_TRIP_SORT_ORDER_NEW;" + uid + ";" + mapId;
        String expiryKey = key + "_expiry";
        long expiry = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7);
        prefs.edit()
                .putString(key, order.value)
                .putLong(expiryKey, expiry)
                .remove(lastRequestPrefKey(mapId))
                .apply();
    }

    /**
     * The trip's last-request key of the trip photos screen (its companion's prefKeyFor gives the same
     * key); a new sort order drops it so the screen loads again.
     */
    public static String lastRequestPrefKey(String mapId) {
        return "com.zenvalio.app.lanreNix.LanreNixView.SHARED_PREF_LAST_REQUEST/" + mapId;
    }

    public boolean isOwnedBy(String uid) {
        // A null uid or an unset userId never matches.
        return userId != null && userId.equals(uid);
    }

    /**
     * Returns a new list of the strings stored under key. A null categories value, a missing key
     * or text that does not parse all give an empty list, and an error partway through throws away
     * anything already collected.
     */
    public ArrayList getCategoryList(String key) {
        ArrayList response = new ArrayList();
        if (categories == null) return response;
        try {
            JSONObject jsonObject = new JSONObject(categories);
            if (!jsonObject.has(key)) return response;
            JSONArray arrayNode = jsonObject.getJSONArray(key);
            for (int i = 0; i < arrayNode.length(); i++) {
                response.add(arrayNode.getString(i));
            }
        } catch (JSONException e) {
            return new ArrayList();
        }
        return response;
    }

    /**
     * Replaces only the entry under key and keeps the other entries. If categories is not valid
     * JSON, it is discarded and a fresh object holding just this key is written. Example:
     * {"a":["x"]} with key b and list [y] becomes text that holds both a and b.
     */
    public void setCategoryList(String key, ArrayList list) {
        JSONObject object;
        try {
            if (categories == null) object = new JSONObject();
            else object = new JSONObject(categories);
        } catch (JSONException e) {
            object = new JSONObject();
        }
        try {
            object.put(key, new JSONArray(list));
        } catch (JSONException ignored) {
        }
        categories = object.toString();
    }

    /**
     * Only id, name, subline and picture are written. org.json drops a key whose value is null, so
     * unset fields are left out rather than written as JSON null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", this.id);
            json.put("name", this.name);
            json.put("subline", this.subline);
            json.put("picture", this.picture);
        } catch (JSONException ignored) {
            return null;
        }
        return json;
    }

    /**
     * A saved, unexpired order wins. Otherwise the map's own order is returned, and that is null
     * when neither source has one.
     */
    public SortOrder getSortOrder(Context context, String mapId) {
        SortOrder order = getSavedSortOrder(context, mapId);
        if (order != null) return order;
        return (sortOrder != null ? sortOrder : null);
    }

    /**
     * Keys must match writeToParcel exactly. Keys that writeToParcel skipped for null values come
     * back as Bundle defaults: false for the Boolean fields, 0 for trackerDelayDays and null for
     * strings. subline, sortDate and file are not carried.
     */
    private void readFromParcel(Parcel parcel) {
        Bundle bundle = parcel.readBundle(getClass().getClassLoader());
        this.id = bundle.getString("com.zenvalio.map.EXTRA_ID");
        this.name = bundle.getString("com.zenvalio.map.EXTRA_NAME");
        this.description = bundle.getString("com.zenvalio.map.EXTRA_DESCRIPTION");
        this.descriptionDefault = bundle.getString("com.zenvalio.map.EXTRA_DESCRIPTION_DEFAULT");
        this.dateRange = bundle.getString("com.zenvalio.map.EXTRA_DATE_RANGE");
        this.startDate = bundle.getString("com.zenvalio.map.EXTRA_START_DATE");
        this.endDate = bundle.getString("com.zenvalio.map.EXTRA_END_DATE");
        this.privacy = bundle.getString("com.zenvalio.map.EXTRA_PRIVACY");
        this.archived = bundle.getBoolean("com.zenvalio.map.EXTRA_ARCHIVED");
        this.privateLinkSecret = bundle.getString("com.zenvalio.map.EXTRA_PRIVATE_LINK_SECRET");
        this.categories = bundle.getString("com.zenvalio.map.EXTRA_CATEGORIES");
        this.route = bundle.getBoolean("com.zenvalio.map.EXTRA_ROUTE");
        this.countDays = bundle.getBoolean("com.zenvalio.map.EXTRA_COUNT_DAYS");
        this.commentsDisabled = bundle.getBoolean("com.zenvalio.map.EXTRA_COMMENTS_DISABLED");
        this.current = bundle.getBoolean("com.zenvalio.map.EXTRA_CURRENT");
        this.bookmarked = bundle.getBoolean("com.zenvalio.map.EXTRA_BOOKMARKED");
        this.footprintsOnline = bundle.getInt("com.zenvalio.map.EXTRA_FP_ONLINE");
        this.userId = bundle.getString("com.zenvalio.map.EXTRA_USER_ID");
        this.users = bundle.getString("com.zenvalio.map.EXTRA_USERS");
        this.statsCountries = bundle.getString("com.zenvalio.map.EXTRA_STATS_COUNTRIES");
        this.statsFootprints = bundle.getString("com.zenvalio.map.EXTRA_STATS_FOOTPRINTS");
        this.statsDays = bundle.getString("com.zenvalio.map.EXTRA_STATS_DAYS");
        this.statsPhotos = bundle.getString("com.zenvalio.map.EXTRA_STATS_PHOTOS");
        this.statsVideos = bundle.getString("com.zenvalio.map.EXTRA_STATS_VIDEOS");
        this.statsDistanceUnit = bundle.getString("com.zenvalio.map.EXTRA_STATS_DISTANCE_UNIT");
        this.statsDistance = bundle.getString("com.zenvalio.map.EXTRA_STATS_DISTANCE");
        String statsTransportValue = bundle.getString("com.zenvalio.map.EXTRA_STATS_TRANSPORT");
        if (statsTransportValue != null) {
            // statsTransport travels as JSON text and is parsed back into a Gson object here.
            this.statsTransport = new JsonParser().parse(statsTransportValue).getAsJsonObject();
        }
        this.statsFlags = bundle.getString("com.zenvalio.map.EXTRA_STATS_FLAGS");
        this.picture = bundle.getString("com.zenvalio.map.EXTRA_PICTURE");
        this.sortOrder = SortOrder.fromValue(bundle.getString("com.zenvalio.map.EXTRA_SORT_ORDER"));
        this.categoryString = bundle.getString("com.zenvalio.map.EXTRA_CATEGORY_STRING");
        this.statsLikes = bundle.getString("com.zenvalio.map.EXTRA_STATS_LIKES");
        this.statsCountryList = bundle.getString("com.zenvalio.map.EXTRA_STATS_COUNTRY_LIST");
        this.trackerDelayDays = bundle.getInt("com.zenvalio.map.EXTRA_TRACKER_DELAY_DAYS");
        this.trackerNoDelayCf = bundle.getBoolean("com.zenvalio.map.EXTRA_TRACKER_NO_DELAY_CF");
    }

    /**
     * Parses yyyy-MM-dd as midnight in the device's default time zone. A null or unparsable
     * startDate ends in a caught exception and gives null.
     */
    public Long getStartDateMillis() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(startDate).getTime();
        } catch (Exception e) {
            return null;
        }
    }

    public Long getDaysUntilStart() {
        if (startDate == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = format.parse(startDate);
            if (date != null) {
                // diff is a double, so the division keeps its fraction and ceil rounds up to a
                // whole day. Example: a start 2.5 days ahead gives 3, and on the start day itself,
                // after midnight, diff lies between -1 day and 0, so ceil gives 0.
                double diff = date.getTime() - System.currentTimeMillis();
                return (long) Math.ceil(diff / 86_400_000);
            }
            return null;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The end date parses to its own midnight, so the trip counts as ended once that day has
     * begun. A null, empty or unparsable end date gives false.
     */
    public Boolean isEnded() {
        if (endDate == null) return false;
        try {
            Date end = new SimpleDateFormat("yyyy-MM-dd").parse(endDate);
            return end.getTime() < System.currentTimeMillis();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * users is parsed as a JSON array, and each entry's id is compared with uid.
     */
    public boolean isOwnedOrSharedWith(String uid) {
        if (uid == null) return false;
        if (userId != null && userId.equals(uid)) return true;
        if (users == null) return false;
        // Entries that are not objects, or that lack an id, are skipped, and users text that is
        // not a JSON array returns false.
        try {
            JSONArray usersArray = new JSONArray(users);
            for (int i = 0; i < usersArray.length(); i++) {
                JSONObject userObject = usersArray.optJSONObject(i);
                if (userObject != null && uid.equals(userObject.optString("id", null))) return true;
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    public int describeContents() {
        // No file descriptors are written into the parcel, so no content flags are reported.
        return 0;
    }

    /**
     * Compares strings instead of dates: today is formatted as yyyy-MM-dd with Locale.US, and
     * because the fields are zero-padded they sort lexicographically in date order. A start after
     * today is in the future; today itself compares equal and is not, and neither is a null
     * startDate.
     */
    public boolean isFuture() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        int status = startDate == null ? 0 : startDate.compareTo(df.format(c.getTime()));
        return status > 0;
    }

    /**
     * All fields go into one Bundle so that readFromParcel can look them up by key. Boolean and
     * Integer fields are written only when non-null, because putBoolean and putInt take primitives
     * and unboxing a null would throw.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString("com.zenvalio.map.EXTRA_ID", this.id);
        bundle.putString("com.zenvalio.map.EXTRA_NAME", this.name);
        bundle.putString("com.zenvalio.map.EXTRA_DESCRIPTION", this.description);
        bundle.putString("com.zenvalio.map.EXTRA_DESCRIPTION_DEFAULT", this.descriptionDefault);
        bundle.putString("com.zenvalio.map.EXTRA_DATE_RANGE", this.dateRange);
        bundle.putString("com.zenvalio.map.EXTRA_START_DATE", this.startDate);
        if (this.endDate != null) {
            bundle.putString("com.zenvalio.map.EXTRA_END_DATE", this.endDate);
        }
        bundle.putString("com.zenvalio.map.EXTRA_PRIVACY", this.privacy);
        if (this.archived != null) {
            bundle.putBoolean("com.zenvalio.map.EXTRA_ARCHIVED", this.archived);
        }
        bundle.putString("com.zenvalio.map.EXTRA_PRIVATE_LINK_SECRET", this.privateLinkSecret);
        if (this.categories != null) {
            bundle.putString("com.zenvalio.map.EXTRA_CATEGORIES", this.categories);
        }
        if (this.route != null) {
            bundle.putBoolean("com.zenvalio.map.EXTRA_ROUTE", this.route);
        }
        if (this.countDays != null) {
            bundle.putBoolean("com.zenvalio.map.EXTRA_COUNT_DAYS", this.countDays);
        }
        if (this.commentsDisabled != null) {
            bundle.putBoolean("com.zenvalio.map.EXTRA_COMMENTS_DISABLED", this.commentsDisabled);
        }
        if (this.current != null) {
            bundle.putBoolean("com.zenvalio.map.EXTRA_CURRENT", this.current);
        }
        if (this.bookmarked != null) {
            bundle.putBoolean("com.zenvalio.map.EXTRA_BOOKMARKED", this.bookmarked);
        }
        bundle.putString("com.zenvalio.map.EXTRA_STATS_FOOTPRINTS", this.statsFootprints);
        bundle.putString("com.zenvalio.map.EXTRA_STATS_COUNTRIES", this.statsCountries);
        bundle.putString("com.zenvalio.map.EXTRA_STATS_DAYS", this.statsDays);
        bundle.putString("com.zenvalio.map.EXTRA_STATS_PHOTOS", this.statsPhotos);
        bundle.putString("com.zenvalio.map.EXTRA_STATS_VIDEOS", this.statsVideos);
        if (this.statsDistance != null) bundle.putString("com.zenvalio.map.EXTRA_STATS_DISTANCE", this.statsDistance);
        if (this.statsDistanceUnit != null)
            bundle.putString("com.zenvalio.map.EXTRA_STATS_DISTANCE_UNIT", this.statsDistanceUnit);
        if (this.statsTransport != null)
            bundle.putString("com.zenvalio.map.EXTRA_STATS_TRANSPORT", this.statsTransport.toString());
        if (this.statsFlags != null) bundle.putString("com.zenvalio.map.EXTRA_STATS_FLAGS", this.statsFlags);
        if (this.picture != null) bundle.putString("com.zenvalio.map.EXTRA_PICTURE", this.picture);
        if (this.sortOrder != null) bundle.putString("com.zenvalio.map.EXTRA_SORT_ORDER", this.sortOrder.value);
        if (this.categoryString != null)
            bundle.putString("com.zenvalio.map.EXTRA_CATEGORY_STRING", this.categoryString);
        if (this.statsLikes != null) bundle.putString("com.zenvalio.map.EXTRA_STATS_LIKES", this.statsLikes);
        if (this.statsCountryList != null)
            bundle.putString("com.zenvalio.map.EXTRA_STATS_COUNTRY_LIST", this.statsCountryList);
        if (this.trackerDelayDays != null)
            bundle.putInt("com.zenvalio.map.EXTRA_TRACKER_DELAY_DAYS", this.trackerDelayDays);
        if (this.trackerNoDelayCf != null)
            bundle.putBoolean("com.zenvalio.map.EXTRA_TRACKER_NO_DELAY_CF", this.trackerNoDelayCf);
        if (this.users != null) bundle.putString("com.zenvalio.map.EXTRA_USERS", this.users);
        // A null count is written as 0, so it reads back as 0 rather than the -1 default.
        bundle.putInt("com.zenvalio.map.EXTRA_FP_ONLINE", this.footprintsOnline != null ? this.footprintsOnline : 0);
        bundle.putString("com.zenvalio.map.EXTRA_USER_ID", this.userId);
        parcel.writeBundle(bundle);
    }

    /**
     * Required by Parcelable. createFromParcel passes the parcel to the Parcel constructor, which
     * reads the single Bundle that writeToParcel wrote.
     */
    public static final Parcelable.Creator<Map> CREATOR = new Parcelable.Creator<Map>() {
        public Map createFromParcel(Parcel parcel) {
            return new Map(parcel);
        }

        public Map[] newArray(int size) {
            return new Map[size];
        }
    };

    public Map(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Puts map and footprint columns into one joined row. The two local ids are aliased to _idTrip
     * and _idFootprint so they stay apart, and updated_on appears once per table, each qualified
     * by its table name. Every column the cursor constructor reads is listed here, so a Map can be
     * built from a joined row.
     */
    public static final String[] MAP_FOOTPRINT_PROJECTION = {
            "um_id as _idTrip",
            "user_maps.um_id_api",
            "um_map_name",
            "um_map_description",
            "um_map_description_default",
            "um_map_date_range",
            "um_map_current",
            "um_map_bookmarked",
            "um_map_start_date",
            "um_map_end_date",
            "um_map_route",
            "um_map_count_days",
            "um_map_comments_disabled",
            "um_map_categories",
            "um_map_privacy",
            "um_map_archived",
            "um_map_private_link_secret",
            "um_map_stats_footprints",
            "um_map_stats_countries",
            "um_map_stats_days",
            "um_map_stats_distance",
            "um_map_stats_distance_unit",
            "um_map_stats_transport",
            "um_map_stats_flags",
            "um_map_stats_photos",
            "um_map_stats_videos",
            "um_users",
            "um_map_picture",
            "um_map_category_string",
            "um_map_stats_likes",
            "um_map_stats_country_list",
            "um_map_tracker_delay_days",
            "um_map_tracker_no_delay_cf",
            "um_footprints_sort_order",
            "um_footprints_online",
            "um_user_id",
            "user_maps.updated_on",
            "fp_id as _idFootprint",
            "fp_id_api",
            "fp_admin",
            "footprints.fp_map_id_api",
            "fp_map_name",
            "fp_user_id_api",
            "fp_users",
            "fp_next",
            "fp_prev",
            "fp_addons",
            "fp_name",
            "fp_text",
            "fp_text_private",
            "fp_offline",
            "fp_sync_status",
            "fp_images_json",
            "fp_images_count",
            "fp_date_local_string",
            "fp_date_utc",
            "fp_date_local",
            "fp_day",
            "fp_progress",
            "fp_seens",
            "fp_lat",
            "fp_long",
            "fp_privacy",
            "fp_archived",
            "fp_ixsatia",
            "fp_private",
            "fp_planned",
            "fp_private_link_secret",
            "fp_hide_on_map",
            "fp_weather_icon",
            "fp_weather_temp",
            "fp_altitude",
            "fp_push_off",
            "fp_location",
            "fp_placemark",
            "fp_likes_count",
            "fp_comments_count",
            "fp_comments_disabled",
            "footprints.updated_on",
            "fp_liked",
            "fp_bookmarked",
            "fp_date_full_day",
            "fp_translate",
            "fp_upload_error",
            "fp_translation",
            "fp_comment_text",
            "fp_manual_location_flag",
            "fp_manual_datetime_flag"
    };
}
