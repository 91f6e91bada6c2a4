/*
 * Holds one footprint record and converts it between the forms the app moves it through: a server
 * JSON object, a database Cursor row read with PROJECTION, an Android Parcel, and the string maps
 * sent in upload requests. The Cursor, Parcel and default constructors and createOffline all go
 * through initFields, which assigns every field, splits the addons JSON into before and after
 * parts and, once localId is set, rebuilds the images list from imagesJson. images and imagesJson
 * carry the same data in two shapes: serializeImages writes the list into the string and
 * parseImages reads the string back into the list, so whichever changed last must be synced before
 * the other is read. createOffline takes a temporary id from a SharedPreferences counter, and
 * isDifferentFrom compares this footprint with another version field by field.
 */
package com.zenvalio.core.datamodel;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenvalio.core.util.DateParser;
import com.zenvalio.core.util.HmacUtil;
import com.google.gson.Gson;
import com.mapbox.geojson.Point;

import app.data.repository.DatabaseManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.maps.model.BoundingBoxModel;
import app.maps.model.LatLngModel;
import app.maps.model.PlaceModel;

import app.travel.TravelTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcelable through a single Bundle, so nullable wrapper fields can be left out instead of being
 * written as sentinel values.
 */
public class Footprint implements Parcelable {

    /**
     * Two column names kept apart from PROJECTION; the Cursor constructor below reads neither of
     * them.
     */
    public static final String[] SOURCE_COLUMNS = new String[]{
            "fp_in_trip",
            "fp_in_feed",
    };

    /**
     * Columns the Cursor constructor reads by name with getColumnIndexOrThrow, so a query must
     * select every column it uses or construction throws IllegalArgumentException. fp_id is
     * renamed _id, the column name Android cursor adapters require; the constructor takes localId
     * from fp_id_api instead.
     */
    public static final String[] PROJECTION = new String[]{
            "fp_id as _id",
            "fp_id_api",
            "fp_admin",
            "fp_map_id_api",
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
            "updated_on",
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

    /**
     * Same array object as PROJECTION, not a copy, so changing an element through either name
     * changes both.
     */
    public static final String[] projection = PROJECTION;

    /**
     * Rebuilds instances through the Parcel constructor, which reads the single Bundle that
     * writeToParcel writes.
     */
    public static final Parcelable.Creator<Footprint> CREATOR
            = new Parcelable.Creator<Footprint>() {
        public Footprint createFromParcel(Parcel in) {
            return new Footprint(in);
        }

        public Footprint[] newArray(int size) {
            return new Footprint[size];
        }
    };

    /**
     * parseJson takes this from the users array entry with a positive owner value; createOffline
     * takes it from the current user.
     */
    public String userId;
    public String mapId;
    public String placemark;
    public Boolean isPrivate;
    public Integer ixsatia;
    public Boolean planned;
    public Boolean admin;
    public String name;
    public String privacy;
    public String text;
    public String textPrivate;
    /**
     * JSON array text of the images, kept in step with images by parseImages and serializeImages.
     */
    public String imagesJson;
    public String mapName;
    public String usersJson;
    public Boolean liked;
    public Boolean bookmarked;
    public String location;
    public String weatherTemp;
    public String weatherIcon;
    /**
     * -9999 marks "no altitude". buildParams omits it; the database keeps it in fp_altitude.
     */
    public int altitude = -9999;
    public String addons;
    public String dateUtc;
    public String dateLocal;
    public String dateString;
    public String lat;
    public String lng;
    public String day;
    /**
     * Stays null until a source supplies a count; a null database column also keeps it null.
     */
    public Integer likesTotal = null;
    public Float progress;
    public String seens;
    public Boolean hideOnMap;
    public Boolean pushOff;
    /**
     * Held as 1 or 0; parseJson converts the JSON boolean into that form.
     */
    public Integer translate;
    public String translation;
    public Integer commentsTotal;
    public Boolean fullDay;
    public Boolean manualLocationFlag;
    public Boolean manualDatetimeFlag;

    public ArrayList<ImageMetaData> images;
    public String uploadError;
    /**
     * Set to 0 by parseJson and createOffline; the Parcel path keeps null when the key was absent.
     */
    public Integer syncStatus;
    /**
     * Filled from addons by initFields: the env value of the after object, or 0 when that object
     * is missing or addons is null or cannot be parsed.
     */
    public Integer afterEnv;
    public Integer beforeEnv;
    /**
     * Within this class it is only assigned by the copy constructor, which copies another
     * footprint's array.
     */
    public JSONArray parsedAddons;
    public String afterType;
    public String afterContent;
    /**
     * Sent as local_id and stamped on online images as their footprintId; createOffline gives it
     * an OFF prefix, which hasServerId rejects.
     */
    public String localId;
    public String prevId;
    public String nextId;

    public Boolean offline;
    /**
     * The false initializer holds only for the JSON constructor and the copy of a null source;
     * initFields overwrites it with whatever it receives, null included.
     */
    public Boolean archived = false;
    public String privateLinkSecret;

    public String commentUrl;
    /**
     * Like archived, this loses its false initializer whenever initFields runs with null.
     */
    public Boolean commentsDisabled = false;
    public String beforeType;
    public String beforeContent;

    /**
     * Cache filled by countLocalImages; -1 means no count has been taken yet.
     */
    private int localImageCount = -1;

    /**
     * nextId and prevId are still null when read here, so every field ends null except beforeEnv
     * and afterEnv, which become 0, and altitude, which becomes -9999. archived and
     * commentsDisabled end null because initFields assigns the null it receives, and images stays
     * null since imagesJson is null.
     */
    public Footprint() {
        initDefaults(null, nextId, prevId, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null);
    }

    /**
     * Fields the JSON lacks keep their initializers, and the addons text is not split into the
     * before and after fields on this path, so beforeEnv and afterEnv stay null.
     */
    public Footprint(JSONObject json) throws JSONException {
        parseJson(json);
    }

    /**
     * Nullable text, progress, ixsatia and likes count columns are checked with isNull so they can
     * stay null; the liked and bookmarked flags become false when null or 0, and a null comments
     * count becomes 0. localId comes from fp_id_api, and the commentUrl argument receives
     * fp_comment_text.
     */
    public Footprint(Cursor cursor) {
        initDefaults(cursor.getString(cursor.getColumnIndexOrThrow("fp_id_api")),
                cursor.isNull(cursor.getColumnIndexOrThrow("fp_next")) ? null : cursor.getString(cursor.getColumnIndexOrThrow("fp_next")),
                cursor.isNull(cursor.getColumnIndexOrThrow("fp_prev")) ? null : cursor.getString(cursor.getColumnIndexOrThrow("fp_prev")),
                !cursor.isNull(cursor.getColumnIndexOrThrow("fp_admin")) && cursor.getInt(cursor.getColumnIndexOrThrow("fp_admin")) > 0,
                cursor.getString(cursor.getColumnIndexOrThrow("fp_name")),
                cursor.isNull(cursor.getColumnIndexOrThrow("fp_text")) ? null : cursor.getString(cursor.getColumnIndexOrThrow("fp_text")),
                cursor.isNull(cursor.getColumnIndexOrThrow("fp_text_private")) ? null : cursor.getString(cursor.getColumnIndexOrThrow("fp_text_private")),
                cursor.getString(cursor.getColumnIndexOrThrow("fp_images_json")),
                cursor.getString(cursor.getColumnIndexOrThrow("fp_map_id_api")),
                cursor.getString(cursor.getColumnIndexOrThrow("fp_map_name")),
                cursor.getString(cursor.getColumnIndexOrThrow("fp_user_id_api")),
                cursor.getString(cursor.getColumnIndexOrThrow("fp_users")),
                cursor.getInt(cursor.getColumnIndexOrThrow("fp_offline")) == 1,
                cursor.getInt(cursor.getColumnIndexOrThrow("fp_sync_status")),
                cursor.getString(cursor.getColumnIndexOrThrow("fp_lat")),
                cursor.getString(cursor.getColumnIndexOrThrow("fp_long")),
                cursor.getString(cursor.getColumnIndexOrThrow("fp_date_local_string")),
                cursor.getString(cursor.getColumnIndexOrThrow("fp_date_utc")),
                cursor.getString(cursor.getColumnIndexOrThrow("fp_date_local")),
                cursor.getString(cursor.getColumnIndexOrThrow("fp_day")),
                cursor.isNull(cursor.getColumnIndexOrThrow("fp_progress")) ? null : cursor.getFloat(cursor.getColumnIndexOrThrow("fp_progress")),
                cursor.getString(cursor.getColumnIndexOrThrow("fp_seens")),
                cursor.getString(cursor.getColumnIndexOrThrow("fp_placemark")),
                cursor.getString(cursor.getColumnIndexOrThrow("fp_privacy")),
                cursor.getInt(cursor.getColumnIndexOrThrow("fp_archived")) > 0,
                cursor.isNull(cursor.getColumnIndexOrThrow("fp_ixsatia")) ? null : cursor.getInt(cursor.getColumnIndexOrThrow("fp_ixsatia")),
                cursor.getInt(cursor.getColumnIndexOrThrow("fp_private")) > 0,
                cursor.getInt(cursor.getColumnIndexOrThrow("fp_planned")) > 0,
                cursor.getString(cursor.getColumnIndexOrThrow("fp_private_link_secret")),
                cursor.getInt(cursor.getColumnIndexOrThrow("fp_hide_on_map")) > 0,
                cursor.getString(cursor.getColumnIndexOrThrow("fp_weather_icon")),
                cursor.getString(cursor.getColumnIndexOrThrow("fp_weather_temp")),
                cursor.getString(cursor.getColumnIndexOrThrow("fp_location")),
                cursor.isNull(cursor.getColumnIndexOrThrow("fp_likes_count")) ? null : cursor.getInt(cursor.getColumnIndexOrThrow("fp_likes_count")),
                !cursor.isNull(cursor.getColumnIndexOrThrow("fp_liked")) && cursor.getInt(cursor.getColumnIndexOrThrow("fp_liked")) > 0,
                !cursor.isNull(cursor.getColumnIndexOrThrow("fp_bookmarked")) && cursor.getInt(cursor.getColumnIndexOrThrow("fp_bookmarked")) > 0,
                cursor.isNull(cursor.getColumnIndexOrThrow("fp_comments_count")) ? 0 : cursor.getInt(cursor.getColumnIndexOrThrow("fp_comments_count")),
                cursor.getInt(cursor.getColumnIndexOrThrow("fp_comments_disabled")) == 1,
                cursor.getInt(cursor.getColumnIndexOrThrow("fp_date_full_day")) == 1,
                cursor.getInt(cursor.getColumnIndexOrThrow("fp_manual_datetime_flag")) > 0,
                cursor.getInt(cursor.getColumnIndexOrThrow("fp_manual_location_flag")) > 0,
                cursor.getInt(cursor.getColumnIndexOrThrow("fp_translate")),
                cursor.getString(cursor.getColumnIndexOrThrow("fp_upload_error")),
                cursor.getString(cursor.getColumnIndexOrThrow("fp_translation")),
                cursor.getString(cursor.getColumnIndexOrThrow("fp_comment_text")),
                cursor.getString(cursor.getColumnIndexOrThrow("fp_addons")),
                cursor.getInt(cursor.getColumnIndexOrThrow("fp_push_off")) > 0
        );
        // Must follow initDefaults, which always sets altitude to -9999; the stored column value
        // replaces it here, so a row saved with -9999 still reads back as no altitude.
        this.altitude = cursor.getInt(cursor.getColumnIndexOrThrow("fp_altitude"));
    }

    public Footprint(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Scalar fields are copied as references, while parsedAddons and images are rebuilt so the
     * copy can be edited without touching the source. A null argument returns before any
     * assignment, leaving only the field initializers. addons is copied as text and not reparsed,
     * so the before and after fields come straight from the source.
     */
    public Footprint(Footprint copy) throws JSONException {
        if (copy == null) return;

        this.localId = copy.localId;
        this.nextId = copy.nextId;
        this.prevId = copy.prevId;
        this.admin = copy.admin;
        this.name = copy.name;
        this.text = copy.text;
        this.textPrivate = copy.textPrivate;
        this.imagesJson = copy.imagesJson;
        this.mapId = copy.mapId;
        this.mapName = copy.mapName;
        this.userId = copy.userId;
        this.usersJson = copy.usersJson;
        this.offline = copy.offline;
        this.syncStatus = copy.syncStatus;
        this.lat = copy.lat;
        this.lng = copy.lng;
        this.dateString = copy.dateString;
        this.dateUtc = copy.dateUtc;
        this.dateLocal = copy.dateLocal;
        this.day = copy.day;
        this.progress = copy.progress;
        this.seens = copy.seens;
        this.placemark = copy.placemark;
        this.privacy = copy.privacy;
        this.archived = copy.archived;
        this.ixsatia = copy.ixsatia;
        this.isPrivate = copy.isPrivate;
        this.planned = copy.planned;
        this.privateLinkSecret = copy.privateLinkSecret;
        this.hideOnMap = copy.hideOnMap;
        this.weatherTemp = copy.weatherTemp;
        this.weatherIcon = copy.weatherIcon;
        this.altitude = copy.altitude;
        this.pushOff = copy.pushOff;
        this.location = copy.location;
        this.likesTotal = copy.likesTotal;
        this.liked = copy.liked;
        this.bookmarked = copy.bookmarked;
        this.commentsTotal = copy.commentsTotal;
        this.commentsDisabled = copy.commentsDisabled;
        this.commentUrl = copy.commentUrl;
        this.fullDay = copy.fullDay;
        this.translate = copy.translate;
        this.translation = copy.translation;
        this.uploadError = copy.uploadError;
        this.addons = copy.addons;
        this.beforeEnv = copy.beforeEnv;
        this.afterEnv = copy.afterEnv;
        this.beforeType = copy.beforeType;
        this.beforeContent = copy.beforeContent;
        this.afterType = copy.afterType;
        this.afterContent = copy.afterContent;
        this.localImageCount = copy.localImageCount;

        // Round-trips through text to get an independent JSONArray; this parse is why the
        // constructor declares JSONException.
        if (copy.parsedAddons != null) {
            this.parsedAddons = new JSONArray(copy.parsedAddons.toString());
        }


        // Each image is duplicated through ImageMetaData's copy constructor; a null list in the
        // source stays null here rather than becoming empty.
        if (copy.images != null) {
            this.images = new ArrayList<>();
            for (ImageMetaData e : (ArrayList<ImageMetaData>) copy.images) {
                this.images.add(new ImageMetaData(e));
            }
        }
        this.manualDatetimeFlag = copy.manualDatetimeFlag;
        this.manualLocationFlag = copy.manualLocationFlag;
    }

    /**
     * Builds a footprint for local creation before any server id exists. The map comes from
     * currentUserId and is dropped to null unless the current user's mapList contains it. The id
     * is OFF, the current time in milliseconds, a dash and a stored counter, so two footprints
     * made in the same millisecond still differ: with a stored counter of 4 the id ends in -4 and
     * the counter becomes 5.
     */
    public static Footprint createOffline(SharedPreferences sharedPreferences) {
        Footprint footprint = new Footprint();
        String currentMapId = currentUserId();
        if (DatabaseManager.getInstance().getCurrentUser() == null
                || DatabaseManager.getInstance().getCurrentUser().mapList == null
                || !DatabaseManager.getInstance().getCurrentUser().mapList.contains(currentMapId)) {
            currentMapId = null;
        }

        String currentUserId;
        UserInfo userInfo = DatabaseManager.getInstance().getCurrentUser();
        currentUserId = userInfo == null ? null : userInfo.id;
        // The counter starts at 0 when the key has never been written.
        int i = sharedPreferences.getInt("com.zenvalio.app.SHARED_PREF_NEXT_FOOTPRINT_TEMP_ID", 0);
        String fp_id = "OFF" + Calendar.getInstance().getTimeInMillis() + "-" + i;
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next call already reads the incremented number.
        sharedPreferences.edit().putInt("com.zenvalio.app.SHARED_PREF_NEXT_FOOTPRINT_TEMP_ID", i + 1).apply();

        // Passes admin true, offline true, syncStatus 0, altitude -9999 and an empty weatherIcon;
        // isPrivate, hideOnMap, commentsDisabled, both manual flags and pushOff start false, while
        // archived, planned, fullDay and the other values stay null. Every field the default
        // constructor set is assigned again here.
        footprint.initFields(fp_id, null, null, true, null, null, null, null, currentMapId, null, currentUserId, null, true, 0,
                null, null, null, null, null, null, null, null, null, null, null, null, false, null, null,
                false, "", null, -9999, null, null, null, null, null, false, null, false,
                false, null, null, null, null, null, false);

        return footprint;
    }

    /**
     * Returns the id that createOffline uses as a map id: the active tracker's trip id while
     * tracking, otherwise the first entry of the current user's mapList.
     */
    public static String currentUserId() {
        TravelTracker travelTracker = TravelTracker.getInstance();

        if (travelTracker.isTrackerActive()) {
            return travelTracker.getTripId();
        } else {
            // A missing user, a null list, an empty list or a non-String entry all throw here and
            // end in null.
            try {
                return (String) DatabaseManager.getInstance().getCurrentUser().mapList.get(0);
            } catch (Exception e) {
                // no current user or no map in the list yet
                return null;
            }
        }
    }

    /**
     * Writes images back into imagesJson. A null list leaves imagesJson as it was, an empty list
     * sets it to null, and otherwise each entry's toJson goes into one array. If any entry fails
     * to convert, both the string and the list are cleared so they never disagree.
     */
    public void serializeImages() {
        if (images == null) return;
        try {
            if (images.isEmpty()) {
                imagesJson = null;
            } else {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; images.size() > i; i++) {
                    ImageMetaData im = (ImageMetaData) images.get(i);
                    jsonArray.put(im.toJson());
                }
                imagesJson = jsonArray.toString();
            }
        } catch (JSONException e) {
            imagesJson = null;
            if (images != null) {
                images.clear();
            }
        }
    }

    @Override
    public int describeContents() {
        // 0 is the flag value for content that holds no file descriptors.
        return 0;
    }

    /**
     * Same argument list as initFields minus altitude, which it fixes at -9999; the Cursor
     * constructor restores the stored altitude afterwards.
     */
    private void initDefaults(String localId, String nextId, String prevId, Boolean admin, String name, String text,
                              String textPrivate,
                              String imagesJson, String mapId, String mapName, String userId, String usersJson,
                              Boolean offline,
                              Integer syncStatus, String lat, String lng, String dateString, String dateUtc,
                              String dateLocal,
                              String day, Float progress, String seens, String placemark, String privacy, Boolean
                                      archived, Integer nights, Boolean isPrivate, Boolean planned,
                              String privateLinkSecret,
                              Boolean hideOnMap, String weatherIcon, String weatherTemp, String location, Integer
                                      likesTotal, Boolean liked, Boolean bookmarked, Integer commentsTotal,
                              Boolean commentsDisabled, Boolean fullDay, Boolean manualDatetimeFlag, Boolean manualLocationFlag, Integer translate, String uploadError,
                              String translation, String commentUrl, String addons,
                              Boolean pushOff) {
        initFields(localId, nextId, prevId, admin, name, text, textPrivate, imagesJson,
                mapId, mapName, userId, usersJson, offline, syncStatus, lat, lng, dateString, dateUtc, dateLocal, day,
                progress, seens, placemark, privacy, archived, nights, isPrivate, planned, privateLinkSecret, hideOnMap, weatherIcon,
                weatherTemp, -9999, location, likesTotal, liked, bookmarked, commentsTotal,
                commentsDisabled, fullDay, manualDatetimeFlag, manualLocationFlag, translate, uploadError, translation, commentUrl, addons, pushOff);
    }

    /**
     * Assigns every field it is given, nulls included, so it replaces rather than merges. localId
     * is set before parseImages runs, because parsing stamps online images with that id.
     */
    private void initFields(String localId, String nextId, String prevId, Boolean admin, String name, String text,
                            String textPrivate,
                            String imagesJson, String mapId, String mapName, String userId, String usersJson,
                            Boolean offline,
                            Integer syncStatus, String lat, String lng, String dateString, String dateUtc,
                            String dateLocal,
                            String day, Float progress, String seens,
                            String placemark, String privacy, Boolean archived, Integer nights,
                            Boolean isPrivate, Boolean planned, String privateLinkSecret, Boolean hideOnMap,
                            String weatherIcon, String weatherTemp, int altitude, String location,
                            Integer likesTotal, Boolean liked, Boolean bookmarked, Integer commentsTotal, Boolean
                                    commentsDisabled, Boolean fullDay, Boolean manualDatetimeFlag, Boolean manualLocationFlag, Integer translate, String uploadError,
                            String translation, String commentUrl, String addons, Boolean pushOff) {
        this.localId = localId;
        this.nextId = nextId;
        this.prevId = prevId;
        this.admin = admin;
        this.name = name;
        this.text = text;
        this.textPrivate = textPrivate;
        this.mapId = mapId;
        this.mapName = mapName;
        this.userId = userId;
        this.usersJson = usersJson;

        // beforeEnv and afterEnv reset to 0 first; missing keys inside before or after give empty
        // strings and 0. Example: addons {"before":{"type":"note","env":2}} gives beforeType note,
        // beforeEnv 2, an empty beforeContent and afterEnv 0. The type and content fields are not
        // reset, so an absent before or after object leaves them as they were. Text that is not a
        // JSON object throws, which sets addons to null.
        this.addons = addons;
        this.beforeEnv = this.afterEnv = 0;
        try {
            if (this.addons != null) {
                JSONObject jsonObject = new JSONObject(this.addons);
                JSONObject before = jsonObject.optJSONObject("before");
                if (before != null) {
                    this.beforeContent = before.optString("content");
                    this.beforeEnv = before.optInt("env");
                    this.beforeType = before.optString("type");
                }
                JSONObject after = jsonObject.optJSONObject("after");
                if (after != null) {
                    this.afterContent = after.optString("content");
                    this.afterEnv = after.optInt("env");
                    this.afterType = after.optString("type");
                }
            }
        } catch (JSONException e) {
            this.addons = null;
        }


        this.offline = offline;
        this.syncStatus = syncStatus;
        this.lat = lat;
        this.lng = lng;
        this.dateString = dateString;
        this.dateUtc = dateUtc;
        this.dateLocal = dateLocal;
        this.day = day;
        this.progress = progress;
        this.seens = seens;
        this.placemark = placemark;
        this.privacy = privacy;
        this.archived = archived;
        this.ixsatia = nights;
        this.isPrivate = isPrivate;
        this.planned = planned;
        this.privateLinkSecret = privateLinkSecret;
        this.hideOnMap = hideOnMap;
        this.weatherTemp = weatherTemp;
        this.weatherIcon = weatherIcon;
        this.altitude = altitude;
        this.pushOff = pushOff;
        this.location = location;
        this.likesTotal = likesTotal;
        this.liked = liked;
        this.bookmarked = bookmarked;
        this.commentsTotal = commentsTotal;
        this.commentsDisabled = commentsDisabled;
        this.fullDay = fullDay;
        this.translate = translate;
        this.translation = translation;
        this.uploadError = uploadError;
        // Assigned after localId so parseImages can stamp ids; a null string leaves images
        // untouched, which on a new object means null.
        this.imagesJson = imagesJson;
        if (this.imagesJson != null) {
            parseImages();
        }
        this.commentUrl = commentUrl;
        this.manualDatetimeFlag = manualDatetimeFlag;
        this.manualLocationFlag = manualLocationFlag;
    }

    /**
     * Always starts a new list, so earlier entries are dropped. Any malformed string or entry sets
     * imagesJson to null and empties the list, so entries parsed before the failure are not kept
     * either.
     */
    private void parseImages() {
        images = new ArrayList<>();
        if (imagesJson == null) return;
        try {
            JSONArray jsonArray = new JSONArray(imagesJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ImageMetaData imageMetaData = new ImageMetaData(jsonObject);
                // Only online entries are stamped with the current localId; others keep whatever
                // footprintId ImageMetaData built from the JSON.
                if (imageMetaData.online) {
                    imageMetaData.footprintId = localId;
                }
                images.add(imageMetaData);
            }
        } catch (JSONException e) {
            this.imagesJson = null;
            if (images != null) {
                images.clear();
            }
        }
    }

    /**
     * Delegates to the shared DateParser instance; getDate feeds it dateLocal.
     */
    public static Date parseDate(String dateString) {
        return DateParser.INSTANCE.parse(dateString);
    }

    @Override
    public String toString() {
        java.util.Map<String, String> params = toLocalParams();
        StringBuilder strb = new StringBuilder("Footprint======>");
        strb.append("\nid: ").append(localId).append("\n");
        for (java.util.Map.Entry<String, String> e : params.entrySet()) {
            strb.append(e.getKey()).append(": ").append(e.getValue()).append("\n");
        }
        return strb.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Bundle bundle = new Bundle();

        bundle.putString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_MAP_ID", mapId);
        if (admin != null) {
            bundle.putBoolean("com.zenvalio.datamodel.EXTRA_FOOTPRINT_ADMIN", admin);
        }
        bundle.putString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_MAP_NAME", mapName);
        bundle.putString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_USER_ID", userId);
        bundle.putString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_USERS", usersJson);

        bundle.putString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_ID", localId);
        bundle.putString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_NEXT", nextId);
        bundle.putString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_PREV", prevId);
        bundle.putString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_LAT", lat);
        bundle.putString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_LNG", lng);
        bundle.putString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_NAME", name);
        bundle.putString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_TEXT", text);
        bundle.putString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_TEXT_PRIVATE", textPrivate);
        bundle.putString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_DATE_STRING", dateString);
        bundle.putString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_DATE_UTC", dateUtc);
        bundle.putString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_DATE_LOCAL", dateLocal);

        if (isPrivate != null) {
            bundle.putBoolean("com.zenvalio.datamodel.EXTRA_PRIVATE", isPrivate);
        }
        if (planned != null) {
            bundle.putBoolean("com.zenvalio.datamodel.EXTRA_PLANNED", planned);
        }
        if (hideOnMap != null) {
            bundle.putBoolean("com.zenvalio.datamodel.EXTRA_HIDEONMAP", hideOnMap);
        }
        if (weatherIcon != null) {
            bundle.putString("com.zenvalio.app.EXTRA_WEATHER_ICON", weatherIcon);
        }
        if (weatherTemp != null) {
            bundle.putString("com.zenvalio.app.EXTRA_WEATHER_TEMP", weatherTemp);
        }
        // Written unconditionally, so -9999 survives the round trip.
        bundle.putInt("com.zenvalio.app.EXTRA_ALTITUDE", altitude);

        if (fullDay != null) {
            bundle.putBoolean("com.zenvalio.datamodel.EXTRA_FOOTPRINT_DATE_FULL_DAY", fullDay);
        }
        bundle.putString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_DAY", day);
        if (progress != null)
            bundle.putFloat("com.zenvalio.datamodel.EXTRA_PROGRESS", progress);
        if (seens != null) {
            bundle.putString("com.zenvalio.datamodel.EXTRA_SEENS", seens);
        }
        bundle.putString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_PRIVACY", privacy);
        if (archived != null) {
            bundle.putBoolean("com.zenvalio.datamodel.EXTRA_FOOTPRINT_ARCHIVED", archived);
        }
        if (ixsatia != null) {
            bundle.putInt("com.zenvalio.datamodel.EXTRA_FOOTPRINT_IXSATIA", ixsatia);
        }
        if (privateLinkSecret != null) {
            bundle.putString("com.zenvalio.datamodel.EXTRA_PRIVATE_LINK_SECRET", privateLinkSecret);
        }
        if (offline != null) {
            bundle.putBoolean("com.zenvalio.datamodel.EXTRA_FOOTPRINT_OFFLINE", offline);
        }
        if (syncStatus != null) {
            bundle.putInt("com.zenvalio.datamodel.EXTRA_FOOTPRINT_SYNCING", syncStatus);
        }
        if (placemark != null) {
            bundle.putString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_PLACEMARK", placemark);
        }

        if (location != null) {
            bundle.putString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_LOCATION", location);
        }

        // serializeImages runs first so the string matches the list; as a side effect of
        // parcelling it can change imagesJson, or clear images on a conversion error. The list is
        // also stored as parcelables, but the reader rebuilds images from the string alone.
        if (this.images != null) {
            serializeImages();
            bundle.putString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_IMAGES_STRING", imagesJson);
            bundle.putParcelableArrayList("com.zenvalio.datamodel.EXTRA_FOOTPRINT_IMAGES_PARCELABLE", this.images);
        }

        if (likesTotal != null) {
            bundle.putInt("com.zenvalio.datamodel.EXTRA_FOOTPRINT_LIKES_TOTAL", likesTotal);
        }
        if (liked != null) {
            bundle.putBoolean("com.zenvalio.datamodel.EXTRA_FOOTPRINT_LIKED", liked);
        }
        if (bookmarked != null) {
            bundle.putBoolean("com.zenvalio.datamodel.EXTRA_FOOTPRINT_BOOKMARKED", bookmarked);
        }
        if (commentsTotal != null) {
            bundle.putInt("com.zenvalio.datamodel.EXTRA_FOOTPRINT_COMMENTS_TOTAL", commentsTotal);
        }
        if (commentsDisabled != null) {
            bundle.putBoolean("com.zenvalio.datamodel.EXTRA_FOOTPRINT_COMMENTS_DISABLED", commentsDisabled);
        }
        if (translate != null) {
            bundle.putInt("com.zenvalio.datamodel.EXTRA_TRANSLATE", translate);
        }
        if (translation != null) {
            bundle.putString("com.zenvalio.datamodel.EXTRA_TRANSLATION", translation);
        }
        if (uploadError != null) {
            bundle.putString("com.zenvalio.datamodel.EXTRA_UPLOAD_ERROR", uploadError);
        }
        if (commentUrl != null) {
            bundle.putString("com.zenvalio.datamodel.EXTRA_COMMENT_URL", commentUrl);
        }
        if (addons != null) {
            bundle.putString("com.zenvalio.datamodel.EXTRA_ADDONS", addons);
        }
        if (pushOff != null) {
            bundle.putBoolean("com.zenvalio.datamodel.EXTRA_PUSH_OFF", pushOff);
        }
        if (manualDatetimeFlag != null) {
            bundle.putBoolean("com.zenvalio.datamodel.EXTRA_MANUAL_DATETIME_FLAG", manualDatetimeFlag);
        }
        if (manualLocationFlag != null) {
            bundle.putBoolean("com.zenvalio.datamodel.EXTRA_MANUAL_LOCATION_FLAG", manualLocationFlag);
        }
        parcel.writeBundle(bundle);
    }

    private void readFromParcel(Parcel parcel) {
        // Reads with this class's loader; writeToParcel never writes a null Bundle, so the next
        // line can use it directly.
        Bundle bundle = parcel.readBundle(getClass().getClassLoader());

        // The Bundle holds the ImageMetaData list that writeToParcel stored, so its loader must
        // resolve that class when entries are unpacked. likesTotal, commentsTotal and translate
        // are read with getInt and come back as 0 when their keys were left out.
        bundle.setClassLoader(ImageMetaData.class.getClassLoader());

        // Absent Boolean keys read back as false, because writeToParcel left out null values. Only
        // syncStatus, progress and ixsatia check containsKey and so keep null. Images are
        // rebuilt from the JSON string.
        initFields(bundle.getString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_ID"),
                bundle.getString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_NEXT"),
                bundle.getString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_PREV"),
                bundle.getBoolean("com.zenvalio.datamodel.EXTRA_FOOTPRINT_ADMIN"),
                bundle.getString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_NAME"),
                bundle.getString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_TEXT"),
                bundle.getString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_TEXT_PRIVATE"),
                bundle.getString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_IMAGES_STRING"),
                bundle.getString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_MAP_ID"),
                bundle.getString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_MAP_NAME"),
                bundle.getString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_USER_ID"),
                bundle.getString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_USERS"),
                bundle.getBoolean("com.zenvalio.datamodel.EXTRA_FOOTPRINT_OFFLINE"),
                bundle.containsKey("com.zenvalio.datamodel.EXTRA_FOOTPRINT_SYNCING") ? bundle.getInt("com.zenvalio.datamodel.EXTRA_FOOTPRINT_SYNCING")
                        : null,
                bundle.getString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_LAT"),
                bundle.getString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_LNG"),
                bundle.getString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_DATE_STRING"),
                bundle.getString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_DATE_UTC"),
                bundle.getString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_DATE_LOCAL"),
                bundle.getString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_DAY"),
                bundle.containsKey("com.zenvalio.datamodel.EXTRA_PROGRESS") ? bundle.getFloat("com.zenvalio.datamodel.EXTRA_PROGRESS") : null,
                bundle.getString("com.zenvalio.datamodel.EXTRA_SEENS"),
                bundle.getString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_PLACEMARK"),
                bundle.getString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_PRIVACY"),
                bundle.getBoolean("com.zenvalio.datamodel.EXTRA_FOOTPRINT_ARCHIVED"),
                bundle.containsKey("com.zenvalio.datamodel.EXTRA_FOOTPRINT_IXSATIA")
                        ? bundle.getInt("com.zenvalio.datamodel.EXTRA_FOOTPRINT_IXSATIA") : null,
                bundle.getBoolean("com.zenvalio.datamodel.EXTRA_PRIVATE"),
                bundle.getBoolean("com.zenvalio.datamodel.EXTRA_PLANNED"),
                bundle.getString("com.zenvalio.datamodel.EXTRA_PRIVATE_LINK_SECRET"),
                bundle.getBoolean("com.zenvalio.datamodel.EXTRA_HIDEONMAP"),
                bundle.getString("com.zenvalio.app.EXTRA_WEATHER_ICON"),
                bundle.getString("com.zenvalio.app.EXTRA_WEATHER_TEMP"),
                bundle.getInt("com.zenvalio.app.EXTRA_ALTITUDE"),
                bundle.getString("com.zenvalio.datamodel.EXTRA_FOOTPRINT_LOCATION"),
                bundle.getInt("com.zenvalio.datamodel.EXTRA_FOOTPRINT_LIKES_TOTAL"),
                bundle.getBoolean("com.zenvalio.datamodel.EXTRA_FOOTPRINT_LIKED"),
                bundle.getBoolean("com.zenvalio.datamodel.EXTRA_FOOTPRINT_BOOKMARKED"),
                bundle.getInt("com.zenvalio.datamodel.EXTRA_FOOTPRINT_COMMENTS_TOTAL"),
                bundle.getBoolean("com.zenvalio.datamodel.EXTRA_FOOTPRINT_COMMENTS_DISABLED"),
                bundle.getBoolean("com.zenvalio.datamodel.EXTRA_FOOTPRINT_DATE_FULL_DAY"),
                bundle.getBoolean("com.zenvalio.datamodel.EXTRA_MANUAL_DATETIME_FLAG"),
                bundle.getBoolean("com.zenvalio.datamodel.EXTRA_MANUAL_LOCATION_FLAG"),
                bundle.getInt("com.zenvalio.datamodel.EXTRA_TRANSLATE"),
                bundle.getString("com.zenvalio.datamodel.EXTRA_UPLOAD_ERROR"),
                bundle.getString("com.zenvalio.datamodel.EXTRA_TRANSLATION"),
                bundle.getString("com.zenvalio.datamodel.EXTRA_COMMENT_URL"),
                bundle.getString("com.zenvalio.datamodel.EXTRA_ADDONS"),
                bundle.getBoolean("com.zenvalio.datamodel.EXTRA_PUSH_OFF")
        );
    }

    /**
     * Fills fields from a server JSON object; most keys are optional and a missing key leaves the
     * field as it was. The footprint is marked online with syncStatus 0. getBoolean and getInt
     * throw JSONException when a present value has the wrong type, and that exception leaves the
     * JSON constructor.
     */
    private void parseJson(JSONObject json) throws JSONException {
        offline = false;
        syncStatus = 0;

        // parseJson is called only from the JSON constructor, where localId is still null, so id
        // is always read and a missing id throws.
        if (this.localId == null) {
            this.localId = json.getString("id");
        }
        if (json.has("next")) {
            this.nextId = json.getString("next");
        }

        if (json.has("prev")) {
            this.prevId = json.getString("prev");
        }

        if (json.has("admin")) {
            this.admin = json.getBoolean("admin");
        }

        if (json.has("name")) {
            this.name = json.getString("name");
        }

        // check if json contains the text and return the empty string if it does not
        this.text = (json.has("text") && !json.isNull("text")) ? json.getString("text") : "";
        // An explicit JSON null gives null here, unlike text, which becomes an empty string.
        if (json.has("text_private")) {
            this.textPrivate = (json.isNull("text_private") ? null : json.getString("text_private"));
        }
        // Without an images key the list becomes empty rather than null, so getImageCount and the
        // image loops see zero images.
        if (json.has("images")) {
            this.imagesJson = json.getJSONArray("images").toString();
            parseImages();
        } else {
            this.imagesJson = null;
            this.images = new ArrayList<>();
        }
        if (json.has("subline")) {
            this.dateString = json.getString("subline");
        }

        if (json.has("date_utc")) {
            this.dateUtc = json.getString("date_utc");
        }

        if (json.has("date_local")) {
            this.dateLocal = json.getString("date_local");
        }

        if (json.has("day")) {
            this.day = json.getString("day");
        }

        if (json.has("progress")) {
            // Narrowed to float, so precision beyond float is lost.
            progress = (float) json.getDouble("progress");
        }

        if (json.has("seens")) {
            this.seens = json.getString("seens");
        }

        // Coordinates are taken only as a pair; one without the other leaves both fields
        // unchanged.
        if (json.has("lat") && json.has("lng")) {
            this.lat = json.getString("lat");
            this.lng = json.getString("lng");
        }

        if (json.has("privacy")) {
            this.privacy = json.getString("privacy");
        }

        if (json.has("archived")) {
            this.archived = json.getBoolean("archived");
        }

        // An explicit JSON null clears ixsatia, while a missing key leaves it as it was.
        if (json.has("ixsatia")) {
            if (json.isNull("ixsatia")) {
                this.ixsatia = null;
            } else {
                this.ixsatia = json.getInt("ixsatia");
            }
        }

        if (json.has("private")) {
            this.isPrivate = json.getBoolean("private");
        }

        if (json.has("planned")) {
            this.planned = json.getBoolean("planned");
        }

        if (json.has("private_link_secret")) {
            this.privateLinkSecret = json.getString("private_link_secret");
        }

        if (json.has("hide_on_map")) {
            this.hideOnMap = json.getBoolean("hide_on_map");
        }

        if (json.has("weather_icon")) {
            this.weatherIcon = json.getString("weather_icon");
        }

        if (json.has("weather_temperature")) {
            this.weatherTemp = json.getString("weather_temperature");
        }

        if (json.has("full_day")) {
            // True only when the value's text is exactly 1; for example 1 or "1" gives true and 0
            // gives false.
            this.fullDay = json.getString("full_day").equals("1");
        }

        if (json.has("location")) {
            this.location = json.getString("location");
        }

        if (json.has("likes_total")) {
            this.likesTotal = json.getInt("likes_total");
        }

        if (json.has("liked")) {
            this.liked = json.getBoolean("liked");
        }

        if (json.has("bookmarked")) {
            this.bookmarked = json.getBoolean("bookmarked");
        }

        if (json.has("comments_total")) {
            this.commentsTotal = json.getInt("comments_total");
        }

        if (json.has("comments_disabled")) {
            this.commentsDisabled = json.getBoolean("comments_disabled");
        }

        if (json.has("translate")) {
            // Stored as 1 or 0 to match the integer column and the Bundle field.
            this.translate = json.getBoolean("translate") ? 1 : 0;
        }

        if (json.has("translation")) {
            this.translation = json.getString("translation");
        }

        if (json.has("push_off")) {
            this.pushOff = json.getBoolean("push_off");
        }

        // optString gives an empty string for a missing id or name inside the map object; without
        // a map object both fields keep their values.
        JSONObject mapJson = json.optJSONObject("map");
        if (mapJson != null) {
            mapId = mapJson.optString("id");
            mapName = mapJson.optString("name");
        }

        // userId is overwritten for each entry whose owner value is above 0, so the last such
        // entry wins; with no such entry userId stays unchanged.
        JSONArray usersJson = json.optJSONArray("users");
        if (usersJson != null) {
            this.usersJson = usersJson.toString();
            for (int i = 0; usersJson.length() > i; i++) {
                JSONObject userObj = usersJson.getJSONObject(i);
                if (userObj.has("owner") && userObj.getInt("owner") > 0) {
                    this.userId = userObj.getString("id");
                }
            }
        }

        // Only the raw text is stored; unlike initFields, this path does not fill the before and
        // after fields.
        JSONObject addonsObject = json.optJSONObject("addons");
        if (addonsObject != null) {
            this.addons = addonsObject.toString();
        }

        if (json.has("placemark")) {
            this.placemark = json.getString("placemark");
        }

        // An empty array leaves commentUrl unchanged; a non-empty one is stored as its JSON text.
        JSONArray latestComments = json.optJSONArray("latest_comments");
        if (latestComments != null && latestComments.length() > 0) {
            this.commentUrl = latestComments.toString();
        }
    }

    /**
     * True when both are null or o1.equals(o2); a null o1 against a non-null o2 gives false.
     * Primitives such as altitude arrive boxed, so equal ints compare equal.
     */
    private boolean equalsNullable(Object o1, Object o2) {
        return (o1 == null && o2 == null) || (o1 != null && o1.equals(o2));
    }

    /**
     * Each flag below is true when the two values match, and any false flag makes the method
     * return true. Some fields are compared leniently: empty and null text count as the same, and
     * a null mapId, dateLocal or fullDay on the other footprint is accepted. If every flag holds,
     * images are compared by position on uri and caption. A null argument counts as different.
     */
    public boolean isDifferentFrom(Footprint compareFootprint) {
        if (compareFootprint == null) return true;

        boolean localIdDifferent = equalsNullable(localId, compareFootprint.localId);
        boolean nameDiff = equalsNullable(name, compareFootprint.name);
        //need to guard against null-alizing and empty string in opposing directions
        String nullText = (text != null && text.isEmpty()) ? null : text;
        String compareText = (compareFootprint.text != null && compareFootprint.text.isEmpty()) ? null :
                compareFootprint.text;
        boolean textDiff = equalsNullable(nullText, compareText);

        String nullTextPrivate = (textPrivate != null && textPrivate.isEmpty()) ? null : textPrivate;
        String compareTextPrivate = (compareFootprint.textPrivate != null && compareFootprint.textPrivate.isEmpty())
                ? null : compareFootprint.textPrivate;
        boolean textPrivateDiff = equalsNullable(nullTextPrivate, compareTextPrivate);
        boolean imagesJsonDiff = equalsNullable(imagesJson, compareFootprint.imagesJson);
        // Compares counts only; a null list and an empty list both count as 0.
        boolean imageCountDiff = (getImageCount() == compareFootprint.getImageCount());
        // A null mapId on the other footprint always matches, whatever this one holds.
        boolean mapDiff = compareFootprint.mapId == null || equalsNullable(mapId, compareFootprint.mapId);
        boolean placeMarkDiff = equalsNullable(placemark, compareFootprint.placemark);
        boolean locationDiff = equalsNullable(location, compareFootprint.location);
        boolean privateDiff = equalsNullable(isPrivate, compareFootprint.isPrivate);
        // a missing value on this footprint matches a missing or zero value on the other
        boolean overnightDiff = (ixsatia != null) ? equalsNullable(ixsatia, compareFootprint.ixsatia) :
                compareFootprint.ixsatia == null || compareFootprint.ixsatia == 0;

        // a missing date on the other footprint does not count as a change
        boolean dateDiff = equalsNullable(dateLocal, compareFootprint.dateLocal) || compareFootprint.dateLocal
                == null;
        // Same lenience for fullDay: a null on the other side matches true, false or null here.
        boolean fullDayDiff = equalsNullable(fullDay, compareFootprint.fullDay) || compareFootprint.fullDay == null;
        boolean plannedDiff = equalsNullable(planned, compareFootprint.planned);
        boolean hideOnMapDiff = equalsNullable(hideOnMap, compareFootprint.hideOnMap);
        boolean syncDiff = equalsNullable(syncStatus, compareFootprint.syncStatus);

        // Starts as a match so two empty icons compare equal even when one is null and the other
        // is an empty string; otherwise they are compared exactly.
        boolean weatherIconDiff = true;
        if (!(TextUtils.isEmpty(weatherIcon)
                && TextUtils.isEmpty(compareFootprint.weatherIcon))) {
            weatherIconDiff = equalsNullable(weatherIcon, compareFootprint.weatherIcon);
        }
        boolean weatherTempDiff = equalsNullable(weatherTemp, compareFootprint.weatherTemp);
        // Both sides box to Integer, so -9999 only matches -9999.
        boolean altitudeDiff = equalsNullable(altitude, compareFootprint.altitude);

        if (!localIdDifferent || !nameDiff || !textDiff || !textPrivateDiff || !imagesJsonDiff || !imageCountDiff ||
                !mapDiff || !placeMarkDiff
                || !locationDiff || !privateDiff
                || !overnightDiff || !dateDiff || !fullDayDiff || !plannedDiff || !hideOnMapDiff || !syncDiff || !
                weatherIconDiff
                || !weatherTempDiff || !altitudeDiff) {
            return true;
        }
        // Reached only when every field matched; with no images here nothing further can differ.
        if (images == null || images.isEmpty()) return false;
        if (compareFootprint.images == null || images.size() != compareFootprint.getImageCount()) return true;
        // Compares images by index, so the same images in another order count as different; uri
        // and caption are the only image fields checked.
        for (int i = 0; i < images.size(); i++) {
            ImageMetaData im1 = (ImageMetaData) images.get(i);
            ImageMetaData im2 = (ImageMetaData) compareFootprint.images.get(i);
            boolean uridiff = equalsNullable(im1.uri, im2.uri);
            boolean captionDiff = equalsNullable(im1.getCaption(), im2.getCaption());
            if (!uridiff || !captionDiff) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for a non-empty id of at least 20 characters that does not start with OFF, so ids
     * from createOffline never qualify, and a 19-character id fails the length check.
     */
    public boolean hasServerId() {
        if (TextUtils.isEmpty(localId)) return false;
        if (localId.length() < 20) return false;
        return !localId.startsWith("OFF");
    }

    /**
     * Turns the entries of images into ImageMetaData objects, checking each entry's runtime type
     * rather than the declared element type. If every entry already is ImageMetaData the list is
     * left as it is. Otherwise maps go through a Gson round trip, strings are parsed by Gson,
     * entries of any other type are dropped, and an entry whose conversion throws is skipped. A
     * failure outside the per-entry handling leaves an empty list.
     */
    public void normalizeImages(Gson gson) {
        if (images == null || images.isEmpty()) return;
        try {
            boolean imagesAreObjects = true;
            for (Object obj : images) {
                if (!(obj instanceof ImageMetaData)) {
                    imagesAreObjects = false;
                    break;
                }
            }

            if (imagesAreObjects) return;

            ArrayList<ImageMetaData> normalized = new ArrayList<>();
            for (Object obj : images) {
                ImageMetaData imgData = null;
                try {
                    if (obj instanceof ImageMetaData) {
                        imgData = (ImageMetaData) obj;
                    } else if (obj instanceof Map) {
                        imgData = gson.fromJson(gson.toJson(obj), ImageMetaData.class);
                    } else if (obj instanceof String) {
                        imgData = gson.fromJson((String) obj, ImageMetaData.class);
                    }
                } catch (Exception e) {
                    // entries that cannot be converted are skipped
                    continue;
                }
                if (imgData != null) {
                    normalized.add(imgData);
                }
            }
            // A new list replaces the old one, so references held elsewhere to the previous list
            // do not see the change.
            images = new ArrayList<>(normalized);
        } catch (Exception e) {
            images = new ArrayList<>();
        }
    }

    /**
     * Builds the request fields shared by toLocalParams and toFootprintParams. Booleans are sent
     * as 1 or 0 and left out when null; privacy falls back to public and placemark to waypoint.
     * map is always put, even as a null value, which HashMap allows.
     */
    private HashMap<String, String> buildParams() {
        HashMap<String, String> multipartEntityMap = new HashMap<>();
        multipartEntityMap.put("map", mapId);
        // lat and lng are sent only together.
        if (lat != null && lng != null) {
            multipartEntityMap.put("lat", lat);
            multipartEntityMap.put("lng", lng);
        }
        if (name != null) multipartEntityMap.put("name", name);
        if (text != null) multipartEntityMap.put("text", text);
        if (textPrivate != null) multipartEntityMap.put("text_private", textPrivate);
        multipartEntityMap.put("privacy", privacy != null ? privacy : "public");
        if (archived != null) multipartEntityMap.put("archived", archived ? "1" : "0");
        // String concatenation sends a null ixsatia as the text "null".
        multipartEntityMap.put("ixsatia", ixsatia + "");
        multipartEntityMap.put("placemark", placemark != null ? placemark : "waypoint");
        if (isPrivate != null) multipartEntityMap.put("private", isPrivate ? "1" : "0");
        if (planned != null) multipartEntityMap.put("planned", planned ? "1" : "0");
        if (hideOnMap != null) multipartEntityMap.put("hide_on_map", hideOnMap ? "1" : "0");
        if (!TextUtils.isEmpty(weatherIcon)) {
            multipartEntityMap.put("weather_icon", weatherIcon);
        }
        if (!TextUtils.isEmpty(weatherTemp)) {
            multipartEntityMap.put("weather_temperature", weatherTemp);
        }
        if (altitude != -9999) {
            multipartEntityMap.put("altitude", altitude + "");
        }
        if (dateString != null) multipartEntityMap.put("date", dateString);
        if (fullDay != null) multipartEntityMap.put("full_day", fullDay ? "1" : "0");
        if (pushOff != null)
            multipartEntityMap.put("push_off", pushOff ? "1" : "0");

        // Every entry is cast to ImageMetaData; an entry of another type throws ClassCastException
        // here.
        if (getImageCount() > 0) {
            for (int i = 0; i < getImageCount(); i++) {
                ImageMetaData imageMetaData = (ImageMetaData) images.get(i);

                // Images are indexed by position, but captions, private flags, locations and
                // timestamps are keyed by filename, so two images with the same filename share one
                // set of those entries.
                multipartEntityMap.put("images[" + i + "]", imageMetaData.filename);

                String capitonKey = "captions[" + imageMetaData.filename + "]";
                String caption = imageMetaData.caption;
                // A missing caption is sent as an empty string, so every image gets a caption
                // field.
                if (caption == null) {
                    caption = "";
                }
                multipartEntityMap.put(capitonKey, caption);

                if (imageMetaData.isPrivate != null) {
                    multipartEntityMap.put("image_private_flags[" + imageMetaData.filename + "]",
                            imageMetaData.isPrivate ? "1" : "0");
                }

                if (imageMetaData.lat != null && imageMetaData.lng != null) {
                    // Sent as one field joined by a comma, for example lat 48.1 and lng 11.5 give
                    // 48.1,11.5.
                    multipartEntityMap.put("image_locations[" + imageMetaData.filename + "]",
                            imageMetaData.lat + "," + imageMetaData.lng);
                }

                // Integer division by 1000, so a timestamp of 1500 is sent as 1.
                if (imageMetaData.timestamp != null) {
                    multipartEntityMap.put("image_timestamps[" + imageMetaData.filename + "]",
                            Long.valueOf(imageMetaData.timestamp / 1000).toString());
                }
            }
        }
        return multipartEntityMap;
    }

    /**
     * 0 for a null list, otherwise the list size regardless of entry type or online flag.
     */
    public int getImageCount() {
        if (images == null) return 0;
        return images.size();
    }

    /**
     * JSONObject.put with a null value removes the key, so a null name or subline is left out
     * rather than written as null. Returns null if building the object throws.
     */
    public JSONObject toJsonSummary() {
        JSONObject result = new JSONObject();
        try {
            result.put("id", localId);
            result.put("name", name);
            result.put("subline", dateString);

            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Recounts online entries through countLocalImages, which also refreshes the cached count;
     * with none it returns null, otherwise index 0 of images.
     */
    public ImageMetaData getFirstLocalImage() {
        int localImageCount = countLocalImages();
        if (localImageCount == 0) {
            return null;
        } else {
            return (ImageMetaData) images.get(0);
        }
    }

    /**
     * Parses dateLocal, not dateUtc, through DateParser.
     */
    public Date getDate() {
        return parseDate(dateLocal);
    }

    public String getId() {
        return localId;
    }

    public void setId(String id) {
        localId = id;
    }

    /**
     * Same result as getPoint.
     */
    public Point getMapboxPoint() {
        return getPoint();
    }

    /**
     * Point.fromLngLat takes longitude first, so lng goes before lat. Returns null when either
     * string is null or either fails to parse as a double, for example lat written as 48,1 with a
     * comma.
     */
    public Point getPoint() {
        if (lat != null && lng != null) {
            try {
                return Point.fromLngLat(Double.parseDouble(lng), Double.parseDouble(lat));
            } catch (NumberFormatException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Adds local_id and local_id_hash to the shared fields only when localId is set. The hash is
     * an HMAC-SHA1 computed by HmacUtil from localId and the key string built on the next line, so
     * it changes whenever localId changes.
     */
    public java.util.Map<String, String> toLocalParams() {
        java.util.Map<String, String> paramMap = buildParams();
        if (localId != null) {
            paramMap.put("local_id", localId);
            String hashParamString = "safe:footprint:" + "HASH_KEY_PLACEHOLDER";
            paramMap.put("local_id_hash", HmacUtil.hmacSha1(localId, hashParamString));
        }
        return paramMap;
    }

    /**
     * Adds the id under footprint; unlike toLocalParams, it is put even when null, and no hash is
     * added.
     */
    public java.util.Map<String, String> toFootprintParams() {
        java.util.Map<String, String> paramMap = buildParams();
        paramMap.put("footprint", this.localId);
        return paramMap;
    }

    /**
     * fullDay true gives a medium date only; false gives a medium date with a short time, both in
     * the default locale. Any exception, including the unboxing of a null fullDay or an unusable
     * date, ends in an empty string.
     */
    public String formatDate() {
        try {
            DateFormat format = fullDay ? DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
                    : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
            return format.format(getDate());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns null for a null or out-of-range index or when getPlaces gives null; for example
     * index 2 with two places gives null. location is parsed again on every call.
     */
    public PlaceModel getPlace(Integer idx) {
        List<PlaceModel> places = this.getPlaces();

        if (places == null || idx == null || idx < 0 || idx >= places.size()) {
            return null;
        }

        return places.get(idx.intValue());
    }

    /**
     * Parses location as a JSON object with a places array; each place becomes a PlaceModel with
     * its name, country_code and a box built from north, east, south and west. A null location or
     * an empty array gives null, not an empty list, and optDouble yields NaN for a missing edge. A
     * missing places key or bad JSON is rethrown unchecked through sneakyThrow, so callers can
     * receive a JSONException the signature does not declare.
     */
    public List<PlaceModel> getPlaces() {

        try {
            if (location == null) {
                return null;
            }

            JSONObject json = new JSONObject(location);
            JSONArray placesArray = json.getJSONArray("places");
            if (placesArray.length() == 0) {
                return null;
            }

            List<PlaceModel> placesList = new ArrayList<>();
            for (int i = 0; i < placesArray.length(); i++) {
                JSONObject currentPlaceJsonObject = placesArray.getJSONObject(i);

                String mName = currentPlaceJsonObject.optString("name");
                String mCountryCode = currentPlaceJsonObject.optString("country_code");
                double south = currentPlaceJsonObject.optDouble("south");
                double west = currentPlaceJsonObject.optDouble("west");
                double north = currentPlaceJsonObject.optDouble("north");
                double east = currentPlaceJsonObject.optDouble("east");

                LatLngModel northEast = new LatLngModel(north, east);
                LatLngModel southWest = new LatLngModel(south, west);

                BoundingBoxModel bbox = new BoundingBoxModel(northEast, southWest);

                placesList.add(new PlaceModel(mName, bbox, mCountryCode));
            }

            return placesList;
        } catch (Throwable e) {
            // sneakyThrow itself throws, so nothing is returned here; the throw keyword only
            // satisfies the compiler.
            throw sneakyThrow(e);
        }
    }

    /**
     * Counts entries whose online flag is false and leaves the cached count alone.
     */
    public int countNonLocalImages() {
        if (images == null) return 0;
        int count = 0;
        for (int i = 0; i < images.size(); i++) {
            ImageMetaData e = (ImageMetaData) images.get(i);
            if (!e.online) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts entries whose online flag is true and stores the result in localImageCount for
     * getLocalImageCount. A null list returns 0 without updating the cache.
     */
    public int countLocalImages() {
        if (images == null) return 0;
        int count = 0;
        for (int i = 0; i < images.size(); i++) {
            ImageMetaData e = (ImageMetaData) images.get(i);
            if (e.online) {
                count++;
            }
        }
        localImageCount = count;
        return count;
    }

    /**
     * With false it always recounts; with true it recounts only while the cache is -1. Example:
     * after a count of 2, adding an online image and calling with true still returns 2 until
     * countLocalImages runs again.
     */
    public int getLocalImageCount(boolean countOnlyWhenNeeded) {
        if (!countOnlyWhenNeeded || localImageCount == -1) {
            return countLocalImages();
        } else {
            return localImageCount;
        }
    }

    /**
     * Requires localId, mapId and userId; only null is checked, so empty strings pass.
     */
    public Boolean isValid() {
        return this.localId != null && this.mapId != null && this.userId != null;
    }

    public boolean isPrivateOrPlanned() {
        // Boolean.TRUE.equals treats null flags as false, and privacy must equal private exactly.
        return Boolean.TRUE.equals(isPrivate) || Boolean.TRUE.equals(planned) || TextUtils.equals(privacy, "private");
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type parameters are erased, so the cast to T does nothing at run time and the original
        // Throwable is thrown unchanged; at the call site T is inferred as an unchecked type,
        // which lets checked exceptions pass without a throws clause.
        throw (T) thrown;
    }
}
