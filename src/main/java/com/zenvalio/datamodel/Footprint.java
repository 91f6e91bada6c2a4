/*
 * Holds one footprint, a text entry tied to coordinates and dates with attached images, and
 * converts it between database cursor rows, server JSON, Android Parcel bundles and upload
 * parameter maps. The cursor, parcel and copy paths all feed a long init that assigns every field,
 * parses the addons JSON and rebuilds the images list from imagesJSON. JSON parsing uses a
 * separate init that only assigns keys present in the object. The images list and the imagesJSON
 * string mirror each other: saveImageMetaDataToJSON writes the list into the string and
 * restoreImageMetaDataFromJSON rebuilds the list from it, so edits to the list must be saved
 * before anything reads imagesJSON.
 */
package com.zenvalio.datamodel;

import account.AccountSession;

import session.SessionManager;

import places.LatLngBounds;
import places.LatLng;
import places.Place;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenvalio.util.DateUtils;
import com.zenvalio.util.HashUtils;
import com.mapbox.geojson.Point;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* Footprint: Space-Time bounded text with a number of (online) images */
public class Footprint implements Parcelable {

    /**
     * Server id of the footprint; wasUploaded counts it as uploaded only when it has at least 20
     * characters and does not start with OFF. It is copied into the footprint field of each online
     * image when images are restored, and it is sent as local_id for offline uploads.
     */
    public String id;
    /**
     * Ids of neighbouring footprints, kept as strings; the cursor reader keeps null for NULL
     * columns and the JSON reader only sets them when the key exists.
     */
    public String next;
    public String prev;
    /**
     * Missing values become false in the cursor and parcel readers; the JSON reader takes the
     * admin key; footprints created in the app start as true.
     */
    public Boolean admin;
    public String name;
    public String text;
    public String textPrivate;
    /**
     * Rebuilt from imagesJSON by restoreImageMetaDataFromJSON; after the long init it stays null
     * when imagesJSON is null, but JSON parsing without an images key leaves an empty list.
     */
    public ArrayList<ImageMetaData> images; // NOT saved in ContentProvider
    /**
     * Can lag behind the images list until saveImageMetaDataToJSON runs, and it is the only image
     * data a parcel round trip restores, because readFromParcel rebuilds the list from this string
     * alone.
     */
    public String imagesJSON; // images saved as JSON to ContentProvider
    public JSONArray lastestCommentsJSONArray;
    /**
     * Taken from the latest_comments array only when that array is non-empty, from fp_comment_text
     * and from the parcel; it is passed along as text and never parsed in this class.
     */
    public String lastestCommentsJSONString; // comments as JSON string

    public String mapId;
    public String mapName;
    public String userId;
    public String users;

    /**
     * Raw addons JSON text; the long init copies its before and after objects into the six addon
     * fields below, and text that is not valid JSON sets it to null. The JSON init stores only
     * this text and leaves the six fields as they are.
     */
    public String addons;
    /**
     * Both env values start at 0 in the long init, and optInt also gives 0 when an addon object
     * has no env key.
     */
    public Integer addonBeforeEnv;
    public String addonBeforeType;
    public String addonBeforeContent;
    public Integer addonAfterEnv;
    public String addonAfterType;
    public String addonAfterContent;
    public Boolean offline; // offline footprint, not yet synced with online map
    /**
     * Compared with the SYNC_ constants; JSON parsing sets SYNC_OFF, a footprint created in the
     * app starts at 0, and readFromParcel keeps null when no status was written.
     */
    public Integer syncStatus; // How far the footprint uploading process is
    /**
     * Coordinates kept as decimal text; getMapboxPoint parses them, and the upload maps send them
     * only when both lat and lng are set.
     */
    public String lat;
    public String lng;
    /**
     * Filled from the subline JSON key and the fp_date_local_string column, and sent as the date
     * upload parameter.
     */
    public String dateString;
    public String dateUTC;
    /**
     * Parsed through DateUtils by getLocalDate for display, and compared by wasModified to detect
     * a changed date.
     */
    public String dateLocal;
    public String day; // 1. Tag, 2. Tag, ...
    public Float progress;
    public String seens;
    /**
     * The PLACEMARK_ constants give the texts waypoint and marker; a null placemark is uploaded as
     * DEFAULT_PLACEMARK, which is waypoint.
     */
    public String placemark; // ON_ROUTE | NOT_ON_ROUTE
    /**
     * privateOrPlanned treats the text private as private, and a null privacy is uploaded as
     * public.
     */
    public String privacy; // public | private | followers | close_friends
    public Boolean archived;
    /**
     * Stays nullable on every path: the cursor, JSON and parcel readers each turn a missing or
     * null value into null rather than 0.
     */
    public Integer ixsatia;
    public Boolean _private;
    public Boolean planned;
    public String privateLinkSecret; // for sharing a footprint
    public Boolean hideOnMap;
    public String weatherIcon;
    public String weatherTemp;
    /**
     * -9999 marks an unknown altitude; every constructor sets it first, the init without an
     * altitude argument passes -9999, and the upload maps leave altitude out while it holds that
     * value.
     */
    public int altitude;
    public Boolean pushOff;
    /**
     * getPlaces parses this text again on every call; text without a places array makes getPlaces
     * throw.
     */
    public String location; // JSON string: { places: [ { name, south, west, north, east, country_code, }, ... ] }
    public Integer likesCount;
    public Integer commentsCount;
    public Boolean commentsDisabled;
    public Boolean dateFullDay;
    public Boolean liked;
    public Boolean bookmarked;
    /**
     * The JSON reader stores 1 or 0 from the translate boolean; TRANSLATE_REQUESTED (2) is a
     * further value defined here but not assigned by this class.
     */
    public Integer translate;
    public String translation; // translated text
    public String uploadError; // error of this footprint from server upload, null otherwise
    public Boolean manualLocationFlag;
    public Boolean manualDatetimeFlag;

    /**
     * Boolean flags travel as these texts in the upload maps, and the JSON full_day value counts
     * as true only when its text equals YES.
     */
    public final static String YES = "1";
    public final static String NO = "0";
    public final static int YES_INTVALUE = 1;
    public final static int NO_INTVALUE = 0;
    /**
     * Fallbacks used by getFootprintUploadParams when privacy or placemark is null;
     * DEFAULT_PLACEMARK has the same text as PLACEMARK_ON_ROUTE.
     */
    public final static String DEFAULT_PRIVACY = "public";
    public final static String DEFAULT_PLACEMARK = "waypoint";
    public final static String[] PROJECTION_LIST_VISIBILITY = { "fp_in_trip", "fp_in_feed" };

    /**
     * Columns for cursors handed to the Cursor constructor, which looks up each name with
     * getColumnIndexOrThrow, so a name missing from the query throws IllegalArgumentException.
     * fp_id is aliased to _id, the column name Android CursorAdapter requires, while the footprint
     * id itself is read from fp_id_api.
     */
    public final static String[] PROJECTION = {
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
            "fp_offline", // 0/1
            "fp_sync_status",
            "fp_images_json", // Serialized ImageMetaData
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
            "fp_manual_datetime_flag",
    };

    /**
     * Status values are not consecutive (0, 1, 2, 4, 100), so checks must compare against these
     * constants rather than ranges; this class itself assigns only SYNC_OFF and 0, which equals
     * SYNC_OFF.
     */
    public static final int SYNC_OFF = 0; // Do not sync online
    public static final int SYNC_ON = 1; // Start uploading of footprint to online map
    public static final int SYNC_QUEUED = 2;
    public static final int SYNC_ERROR = 4;
    public static final int SYNC_PROCESSING_ATTACHMENTS = 100;

    /**
     * Public key under which the whole Parcelable can be passed; the private EXTRA_ keys below
     * name entries inside the bundle that writeToParcel builds.
     */
    public static final String EXTRA_FOOTPRINT = "com.zenvalio.datamodel.EXTRA_FOOTPRINT";
    /**
     * Keys shared by writeToParcel and readFromParcel; their text matters only in that both sides
     * use the same constant and no two keys collide.
     */
    private static final String EXTRA_MAP_ID = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_MAP_ID";
    private static final String EXTRA_ADMIN = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_ADMIN";
    private static final String EXTRA_MAP_NAME = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_MAP_NAME";
    private static final String EXTRA_USER_ID = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_USER_ID";
    private static final String EXTRA_USERS = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_USERS";

    private static final String EXTRA_ID = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_ID";
    private static final String EXTRA_NEXT = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_NEXT";
    private static final String EXTRA_PREV = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_PREV";
    private static final String EXTRA_LAT = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_LAT";
    private static final String EXTRA_LNG = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_LNG";
    private static final String EXTRA_ADDONS = "com.zenvalio.datamodel.EXTRA_ADDONS";

    private static final String EXTRA_NAME = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_NAME";
    private static final String EXTRA_TEXT = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_TEXT";
    private static final String EXTRA_TEXT_PRIVATE = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_TEXT_PRIVATE";
    private static final String EXTRA_IMAGES_PARCELABLE = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_IMAGES_PARCELABLE"; // Array<Parcelable>
    private static final String EXTRA_IMAGES_STRING = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_IMAGES_STRING"; // String

    private static final String EXTRA_DATE_STRING = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_DATE_STRING";
    private static final String EXTRA_DATE_UTC = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_DATE_UTC";
    private static final String EXTRA_DATE_LOCAL = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_DATE_LOCAL";
    private static final String EXTRA_PRIVATE = "com.zenvalio.datamodel.EXTRA_PRIVATE";
    private static final String EXTRA_PLANNED = "com.zenvalio.datamodel.EXTRA_PLANNED";
    private static final String EXTRA_HIDEONMAP = "com.zenvalio.datamodel.EXTRA_HIDEONMAP";
    private static final String EXTRA_DATE_FULL_DAY = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_DATE_FULL_DAY";
    private static final String EXTRA_DAY = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_DAY";
    private static final String EXTRA_PROGRESS = "com.zenvalio.datamodel.EXTRA_PROGRESS";
    private static final String EXTRA_SEENS = "com.zenvalio.datamodel.EXTRA_SEENS";
    private static final String EXTRA_PRIVACY = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_PRIVACY";
    private static final String EXTRA_ARCHIVED = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_ARCHIVED";
    private static final String EXTRA_NIGHTS = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_IXSATIA";

    private static final String EXTRA_PRIVATE_LINK_SECRET = "com.zenvalio.datamodel.EXTRA_PRIVATE_LINK_SECRET";

    private static final String EXTRA_OFFLINE = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_OFFLINE";
    private static final String EXTRA_SYNC_STATUS = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_SYNCING";
    private static final String EXTRA_LOCATION = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_LOCATION";
    private static final String EXTRA_PLACEMARK = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_PLACEMARK";

    private static final String EXTRA_LIKES_TOTAL = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_LIKES_TOTAL";
    private static final String EXTRA_LIKED = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_LIKED";
    private static final String EXTRA_COMMENTS_TOTAL = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_COMMENTS_TOTAL";
    private static final String EXTRA_COMMENTS_DISABLED = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_COMMENTS_DISABLED";
    private static final String EXTRA_BOOKMARKED = "com.zenvalio.datamodel.EXTRA_FOOTPRINT_BOOKMARKED";
    private static final String EXTRA_TRANSLATE = "com.zenvalio.datamodel.EXTRA_TRANSLATE";
    private static final String EXTRA_TRANSLATION = "com.zenvalio.datamodel.EXTRA_TRANSLATION";
    private static final String EXTRA_UPLOAD_ERROR = "com.zenvalio.datamodel.EXTRA_UPLOAD_ERROR";
    private static final String EXTRA_MANUAL_LOCATION_FLAG = "com.zenvalio.datamodel.EXTRA_MANUAL_LOCATION_FLAG";
    private static final String EXTRA_MANUAL_DATETIME_FLAG = "com.zenvalio.datamodel.EXTRA_MANUAL_DATETIME_FLAG";

    private static final String EXTRA_COMMENT_TEXT = "com.zenvalio.datamodel.EXTRA_COMMENT_URL";
    private static final String EXTRA_PUSH_OFF = "com.zenvalio.datamodel.EXTRA_PUSH_OFF";

    // JSON
    private static final String FOOTPRINT_IMAGES_ARRAY = "images"; // images[] => [filename: x, caption: y, timestamp: z, lat/lng: latlng, ] <-- SAVE AS JSON
    /**
     * Same names as the literal key prefixes that getFootprintUploadParams uses for its per-image
     * parameters.
     */
    private static final String FOOTPRINT_IMAGES_CAPTIONS_ARRAY = "captions";
    private static final String FOOTPRINT_IMAGES_TIMESTAMP_ARRAY = "image_timestamps";
    private static final String FOOTPRINT_IMAGES_LOCATION_ARRAY = "image_locations";
    private static final String FOOTPRINT_IMAGES_PRIVATE_ARRAY = "image_private_flags";

    /**
     * Keys read by the JSON init; JSON_FOOTPRINT_DATE_STRING maps the subline key to dateString.
     */
    private static final String JSON_FOOTPRINT = "footprint";
    private static final String JSON_FOOTPRINT_ADMIN = "admin";
    private static final String JSON_FOOTPRINT_ID = "id";
    private static final String JSON_FOOTPRINT_PREV = "prev";
    private static final String JSON_FOOTPRINT_NEXT = "next";
    private static final String JSON_FOOTPRINT_LAT = "lat";
    private static final String JSON_FOOTPRINT_LNG = "lng";

    private static final String JSON_FOOTPRINT_NAME = "name";
    private static final String JSON_FOOTPRINT_TEXT = "text";
    private static final String JSON_FOOTPRINT_TEXT_PRIVATE = "text_private";
    private static final String JSON_FOOTPRINT_DATE_STRING = "subline";
    private static final String JSON_FOOTPRINT_DATE_UTC = "date_utc";
    private static final String JSON_FOOTPRINT_DATE_LOCAL = "date_local";
    private static final String JSON_FOOTPRINT_PRIVATE = "private";
    private static final String JSON_FOOTPRINT_PLANNED = "planned";
    private static final String JSON_FOOTPRINT_DATE_FULL_DAY = "full_day";
    private static final String JSON_FOOTPRINT_HIDEONMAP = "hide_on_map";
    private static final String JSON_FOOTPRINT_DAY = "day";
    private static final String JSON_FOOTPRINT_PROGRESS = "progress";
    private static final String JSON_FOOTPRINT_SEENS = "seens";
    private static final String JSON_FOOTPRINT_PLACEMARK = "placemark"; // ON_ROUTE | NOT_ON_ROUTE
    private static final String JSON_FOOTPRINT_PRIVACY = "privacy"; // public | private | followers | close_friends
    private static final String JSON_FOOTPRINT_ARCHIVED = "archived";
    private static final String JSON_FOOTPRINT_NIGHTS = "ixsatia";

    private static final String JSON_FOOTPRINT_WEATHER_ICON = "weather_icon";
    private static final String JSON_FOOTPRINT_WEATHER_TEMP = "weather_temperature";

    private static final String JSON_FOOTPRINT_COMMENTS_TOTAL = "comments_total";
    private static final String JSON_FOOTPRINT_COMMENTS_DISABLED = "comments_disabled";
    private static final String JSON_FOOTPRINT_LIKES_TOTAL = "likes_total";
    private static final String JSON_FOOTPRINT_LIKED = "liked";
    private static final String JSON_FOOTPRINT_BOOKMARKED = "bookmarked";

    private static final String JSON_FOOTPRINT_LOCATION = "location";

    private static final String JSON_FOOTPRINT_IMAGES = "images";

    private static final String JSON_FOOTPRINT_PRIVATE_LINK_SECRET = "private_link_secret";

    private static final String JSON_TRANSLATE = "translate";
    private static final String JSON_TRANSLATION = "translation";
    private static final String JSON_SEENS = "seens";
    private static final String JSON_ADDONS = "addons";
    private static final String JSON_PUSH_OFF = "push_off";


    /**
     * Nested JSON object whose id and name become mapId and mapName; optString gives an empty
     * string for a missing key.
     */
    private final static String MAP = "map";

    /**
     * Keys added only by getOfflineFootprintUploadParams, and only when id is set.
     */
    private static final String LOCAL_ID = "local_id";
    private static final String LOCAL_ID_HASH = "local_id_hash";

    private static final String DATE = "date";
    private static final String PLACEMARK = "placemark";

    public static final int TRANSLATE_REQUESTED = 2;

    /**
     * Attachment limits per footprint, with separate premium values; this class defines them but
     * does not check them itself.
     */
    public static final int MAX_PHOTOS_COUNT = 10;
    public static final int MAX_PHOTOS_COUNT_PREMIUM = 20;
    public static final int MAX_PDF_COUNT = 1;
    public static final int MAX_PDF_COUNT_PREMIUM = 5;
    public static final int MAX_VIDEOS_COUNT = 1;
    public static final int MAX_VIDEOS_COUNT_PREMIUM = 2;
    public static final int MAX_GPX_COUNT = 1;

    public static final String PLACEMARK_ON_ROUTE = "waypoint";
    public static final String PLACEMARK_NOT_ON_ROUTE = "marker";

    public static final String PRIVACY_PUBLIC = "public";
    public static final String PRIVACY_PRIVATE = "private";
    public static final String PRIVACY_FOLLOWERS = "followers";
    public static final String PRIVACY_CLOSE_FRIENDS = "close_friends";
    /**
     * -1 means the online images were never counted; only the no-argument
     * getSizeOfOnlineAttachments refreshes it, so the value can be stale after the images change
     * until that method runs again.
     */
    private int cachedSizeOfOnlineAttachments = -1;

    /**
     * Passes the still-null next and prev fields, so init receives null for every field. init then
     * overwrites the false defaults set here, leaving archived and commentsDisabled null, images
     * null, altitude -9999 and both addon env values 0.
     */
    public Footprint() {
        this.archived = this.commentsDisabled = false;
        this.altitude = -9999;
        init(null, next, prev, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null,
                null, null, null, null, null, null, null,
                null, null, null, null, null, null, null,
                null, null, null, null, null, null, null,
                null, null, null, null, null);
    }

    /**
     * Forwards to the full init with altitude fixed at -9999; the default constructor, the Cursor
     * constructor and createInstanceForFootprintActivity use this form, so footprints read from a
     * cursor never carry an altitude.
     */
    private void init(String id, String next, String prev, Boolean admin, String name, String text, String textPrivate, String imagesJSON, String mapId, String mapName, String userId, String users, Boolean offline, Integer syncStatus, String lat, String lng, String dateString, String dateUTC, String dateLocal, String day, Float progress, String seens, String placemark, String privacy, Boolean archived, Integer nights, Boolean _private, Boolean planned, String privateLinkSecret, Boolean hideOnMap, String weatherIcon, String weatherTemp, String location, Integer likesCount, Boolean liked, Boolean bookmarked, Integer commentsCount, Boolean commentsDisabled, Boolean dateFullDay, Boolean manualDatetimeFlag, Boolean manualLocationFlag, Integer translate, String uploadError, String translation, String lastestCommentsJSONString, String addons, Boolean pushOff) {
        init(id, next, prev, admin, name, text, textPrivate, imagesJSON, mapId, mapName, userId, users, offline, syncStatus, lat, lng, dateString, dateUTC, dateLocal, day, progress, seens,
                placemark, privacy, archived, nights, _private, planned, privateLinkSecret, hideOnMap, weatherIcon, weatherTemp,
                -9999, location, likesCount, liked, bookmarked, commentsCount, commentsDisabled, dateFullDay, manualDatetimeFlag,
                manualLocationFlag, translate, uploadError, translation, lastestCommentsJSONString, addons, pushOff);
    }

    /**
     * Assigns every field from its arguments and overwrites any default a constructor set just
     * before. Arguments are matched by position only, and many neighbours share a type, so a
     * swapped pair still compiles. Each run also parses addons again and rebuilds images from
     * imagesJSON.
     */
    private void init(String id, String next, String prev, Boolean admin, String name, String text, String textPrivate, String imagesJSON, String mapId, String mapName, String userId, String users, Boolean offline, Integer syncStatus, String lat, String lng, String dateString, String dateUTC, String dateLocal, String day, Float progress, String seens, String placemark, String privacy, Boolean archived, Integer nights, Boolean _private, Boolean planned, String privateLinkSecret, Boolean hideOnMap, String weatherIcon, String weatherTemp, int altitude, String location, Integer likesCount, Boolean liked, Boolean bookmarked, Integer commentsCount, Boolean commentsDisabled, Boolean dateFullDay, Boolean manualDatetimeFlag, Boolean manualLocationFlag, Integer translate, String uploadError, String translation, String lastestCommentsJSONString, String addons, Boolean pushOff) {
        this.id = id;
        this.next = next;
        this.prev = prev;
        this.admin = admin;
        this.name = name;
        this.text = text;
        this.textPrivate = textPrivate;

        this.mapId = mapId;
        this.mapName = mapName;
        this.userId = userId;
        this.users = users;

        this.addons = addons;
        // The env fields start at 0; the other addon fields keep their current values when addons
        // is null or lacks a before or after object.
        this.addonBeforeEnv = 0;
        this.addonAfterEnv = 0;
        // Example: {"before":{"type":"text","content":"Hi","env":1}} sets addonBeforeType to text,
        // addonBeforeContent to Hi and addonBeforeEnv to 1, and leaves the after fields untouched;
        // a missing type or content becomes an empty string through optString.
        try {
            if(this.addons != null) {
                JSONObject addonsObject = new JSONObject(this.addons);
                JSONObject addonBefore = addonsObject.optJSONObject("before");
                if(addonBefore != null) {
                    this.addonBeforeContent = addonBefore.optString("content");
                    this.addonBeforeEnv = addonBefore.optInt("env");
                    this.addonBeforeType = addonBefore.optString("type");
                }
                JSONObject addonAfter = addonsObject.optJSONObject("after");
                if(addonAfter != null) {
                    this.addonAfterContent = addonAfter.optString("content");
                    this.addonAfterEnv = addonAfter.optInt("env");
                    this.addonAfterType = addonAfter.optString("type");
                }
            }
        } catch (JSONException exception) {
            // Only the JSONObject constructor can throw here, so no addon field has been set from
            // the invalid text when addons is cleared.
            this.addons = null;
        }

        this.offline = offline;
        this.syncStatus = syncStatus;
        this.lat = lat;
        this.lng = lng;
        this.dateString = dateString;
        this.dateUTC = dateUTC;
        this.day = day;
        this.progress = progress;
        this.seens = seens;
        this.placemark = placemark;
        this.privacy = privacy;
        this.archived = archived;
        this.ixsatia = nights;
        this._private = _private;
        this.planned = planned;
        this.privateLinkSecret = privateLinkSecret;
        this.hideOnMap = hideOnMap;
        this.weatherTemp = weatherTemp;
        this.weatherIcon = weatherIcon;
        this.altitude = altitude;
        this.pushOff = pushOff;
        this.location = location;
        this.likesCount = likesCount;
        this.liked = liked;
        this.bookmarked = bookmarked;
        this.commentsCount = commentsCount;
        this.commentsDisabled = commentsDisabled;
        this.dateLocal = dateLocal;
        this.dateFullDay = dateFullDay;
        this.translate = translate;
        this.translation = translation;
        this.uploadError = uploadError;

        // imagesJSON must be assigned before restoreImageMetaDataFromJSON reads it, and id is
        // already set at this point, so online images pick up this footprint's id.
        this.imagesJSON = imagesJSON;
        if (this.imagesJSON != null) {
            restoreImageMetaDataFromJSON(); // parse imagesJSON and store metadata images ArrayList<ImageMetaData>
        }
        this.lastestCommentsJSONString = lastestCommentsJSONString;
        this.manualDatetimeFlag = manualDatetimeFlag;
        this.manualLocationFlag = manualLocationFlag;
    }
    /**
     * Parsing is done by DateUtils; the no-argument overload feeds it dateLocal, and
     * getDateAsString formats its result.
     */
    @SuppressLint("SimpleDateFormat")
    public static Date getLocalDate(String dateString) {
        return DateUtils.Companion.parseLocalDate(dateString);
    }

    public Date getLocalDate() {
        return getLocalDate(dateLocal);
    }

    /**
     * Reads the cursor's current row without moving it; the cursor must have been queried with the
     * PROJECTION columns. It uses the init without altitude, so altitude is always -9999, and
     * images come back only through fp_images_json.
     */
    public Footprint(Cursor fpCursor) {
        this.archived = this.commentsDisabled = false;
        this.altitude = -9999;
        // admin, liked and bookmarked check for NULL and become false. A NULL comments count
        // becomes 0. next, prev, text, textPrivate, progress, ixsatia and likes stay null.
        // fp_offline, fp_comments_disabled and fp_date_full_day count as true only when exactly 1;
        // the other flags count as true when greater than 0.
        init(
                fpCursor.getString(fpCursor.getColumnIndexOrThrow("fp_id_api")),
                fpCursor.isNull(fpCursor.getColumnIndexOrThrow("fp_next")) ? null : fpCursor.getString(fpCursor.getColumnIndexOrThrow("fp_next")),
                fpCursor.isNull(fpCursor.getColumnIndexOrThrow("fp_prev")) ? null : fpCursor.getString(fpCursor.getColumnIndexOrThrow("fp_prev")),

                !fpCursor.isNull(fpCursor.getColumnIndexOrThrow("fp_admin")) && fpCursor.getInt(fpCursor.getColumnIndexOrThrow("fp_admin"))> 0? true : false,
                fpCursor.getString(fpCursor.getColumnIndexOrThrow("fp_name")),
                fpCursor.isNull(fpCursor.getColumnIndexOrThrow("fp_text")) ? null : fpCursor.getString(fpCursor.getColumnIndexOrThrow("fp_text")),
                fpCursor.isNull(fpCursor.getColumnIndexOrThrow("fp_text_private")) ? null : fpCursor.getString(fpCursor.getColumnIndexOrThrow("fp_text_private")),
                fpCursor.getString(fpCursor.getColumnIndexOrThrow("fp_images_json")),
                fpCursor.getString(fpCursor.getColumnIndexOrThrow("fp_map_id_api")),
                fpCursor.getString(fpCursor.getColumnIndexOrThrow("fp_map_name")),
                fpCursor.getString(fpCursor.getColumnIndexOrThrow("fp_user_id_api")),
                fpCursor.getString(fpCursor.getColumnIndexOrThrow("fp_users")),
                fpCursor.getInt(fpCursor.getColumnIndexOrThrow("fp_offline")) == 1 ? true : false,
                fpCursor.getInt(fpCursor.getColumnIndexOrThrow("fp_sync_status")),
                fpCursor.getString(fpCursor.getColumnIndexOrThrow("fp_lat")),
                fpCursor.getString(fpCursor.getColumnIndexOrThrow("fp_long")),
                fpCursor.getString(fpCursor.getColumnIndexOrThrow("fp_date_local_string")),
                fpCursor.getString(fpCursor.getColumnIndexOrThrow("fp_date_utc")),
                fpCursor.getString(fpCursor.getColumnIndexOrThrow("fp_date_local")),
                fpCursor.getString(fpCursor.getColumnIndexOrThrow("fp_day")),
                fpCursor.isNull(fpCursor.getColumnIndexOrThrow("fp_progress")) ? null : fpCursor.getFloat(fpCursor.getColumnIndexOrThrow("fp_progress")),
                fpCursor.getString(fpCursor.getColumnIndexOrThrow("fp_seens")),
                fpCursor.getString(fpCursor.getColumnIndexOrThrow("fp_placemark")),
                fpCursor.getString(fpCursor.getColumnIndexOrThrow("fp_privacy")),
                fpCursor.getInt(fpCursor.getColumnIndexOrThrow("fp_archived"))> 0 ? true : false,
                fpCursor.isNull(fpCursor.getColumnIndexOrThrow("fp_ixsatia")) ? null : fpCursor.getInt(fpCursor.getColumnIndexOrThrow("fp_ixsatia")),
                fpCursor.getInt(fpCursor.getColumnIndexOrThrow("fp_private"))> 0 ? true : false,
                fpCursor.getInt(fpCursor.getColumnIndexOrThrow("fp_planned"))> 0 ? true : false,
                fpCursor.getString(fpCursor.getColumnIndexOrThrow("fp_private_link_secret")),
                fpCursor.getInt(fpCursor.getColumnIndexOrThrow("fp_hide_on_map"))> 0? true: false,
                fpCursor.getString(fpCursor.getColumnIndexOrThrow("fp_weather_icon")),
                fpCursor.getString(fpCursor.getColumnIndexOrThrow("fp_weather_temp")),
                fpCursor.getString(fpCursor.getColumnIndexOrThrow("fp_location")),
                fpCursor.isNull(fpCursor.getColumnIndexOrThrow("fp_likes_count")) ? null : fpCursor.getInt(fpCursor.getColumnIndexOrThrow("fp_likes_count")),
                (!fpCursor.isNull(fpCursor.getColumnIndexOrThrow("fp_liked")) && fpCursor.getInt(fpCursor.getColumnIndexOrThrow("fp_liked"))> 0 ? true : false),
                (!fpCursor.isNull(fpCursor.getColumnIndexOrThrow("fp_bookmarked")) && fpCursor.getInt(fpCursor.getColumnIndexOrThrow("fp_bookmarked"))> 0 ? true : false),
                fpCursor.isNull(fpCursor.getColumnIndexOrThrow("fp_comments_count")) ? 0 : fpCursor.getInt(fpCursor.getColumnIndexOrThrow("fp_comments_count")),
                fpCursor.getInt(fpCursor.getColumnIndexOrThrow("fp_comments_disabled")) == 1 ? true : false ,
                fpCursor.getInt(fpCursor.getColumnIndexOrThrow("fp_date_full_day")) == 1 ? true : false ,
                fpCursor.getInt(fpCursor.getColumnIndexOrThrow("fp_manual_datetime_flag"))> 0 ? true : false,
                fpCursor.getInt(fpCursor.getColumnIndexOrThrow("fp_manual_location_flag"))> 0 ? true : false,
                fpCursor.getInt(fpCursor.getColumnIndexOrThrow("fp_translate")),
                fpCursor.getString(fpCursor.getColumnIndexOrThrow("fp_upload_error")),
                fpCursor.getString(fpCursor.getColumnIndexOrThrow("fp_translation")),
                fpCursor.getString(fpCursor.getColumnIndexOrThrow("fp_comment_text")), // comment
                fpCursor.getString(fpCursor.getColumnIndexOrThrow("fp_addons")),
                fpCursor.getInt(fpCursor.getColumnIndexOrThrow("fp_push_off"))> 0 ? true : false
                );
    }

    /**
     * Parses location again on each call; returns null for a null, negative or too large index,
     * and when there are no places.
     */
    public Place getPlace(Integer index) {
        List<Place> places = getPlaces();
        if (places == null || null == index || index < 0 || index >= places.size()) {
            return null;
        }
        return (Place) places.get(index);
    }

    /**
     * Returns null rather than an empty list when location is null or its places array is empty. A
     * missing bound becomes NaN through optDouble and a missing name or country code an empty
     * string. Example: {"places":[{"name":"A","south":1,"west":2,"north":3,"east":4}]} gives one
     * Place named A whose bounds are built from (3, 4) and (1, 2).
     */
    public List<Place> getPlaces() {
        try {
            if (null == location) {
                return null;
            } else {
                JSONObject json = new JSONObject(location);
                // getJSONArray throws when places is missing or not an array, and that exception
                // reaches the catch below.
                JSONArray placesjson = json.getJSONArray("places");
                if (placesjson.length() == 0) {
                    return null;
                }

                List<Place> places = new ArrayList<>();
                for (int i = 0; i < placesjson.length(); i++) {
                    JSONObject placejson = placesjson.getJSONObject(i);
                    String name = placejson.optString("name");
                    String country_code = placejson.optString("country_code");
                    double south = placejson.optDouble("south");
                    double west = placejson.optDouble("west");
                    double north = placejson.optDouble("north");
                    double east = placejson.optDouble("east");
                    LatLngBounds bounds = new LatLngBounds(new LatLng(north, east), new LatLng(south, west));
                    Place place = new Place(name, bounds, country_code);
                    places.add(place);
                }
                return places;
            }
        } catch (JSONException e) {
            // the JSONException reaches the caller unchecked
            throw sneakyThrow(e);
        }
    }

    /**
     * Rethrows a checked exception without declaring it: the cast to T is erased at runtime, and
     * at the call site the compiler infers T as RuntimeException. The method never returns; its
     * return type only lets callers write throw sneakyThrow(e) so that the compiler sees the
     * branch end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Example: OFF followed by 30 more characters gives false despite its length, and any
     * 19-character id gives false whatever its prefix.
     */
    public boolean wasUploaded() {
        if (TextUtils.isEmpty(this.id)) {
            return false;
        }
        if (this.id.length() < 20) {
            return false;
        }
        if (this.id.startsWith("OFF")) {
            return false;
        }
        return true;
    }

    /**
     * Counts images flagged online and stores the count in the cache; a null list returns 0
     * without touching the cache.
     */
    public int getSizeOfOnlineAttachments() {
        if (this.images == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i <this.images.size(); i++) {
                if (images.get(i).online){
                    count++;
                }
            }
        cachedSizeOfOnlineAttachments = count;
        return count;

    }

    /**
     * Counterpart for images not flagged online; this count is never cached.
     */
    public int getSizeOfOfflineAttachments() {
        if (this.images == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i <this.images.size(); i++) {
            if (!images.get(i).online){
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the cached count only when the caller asks for it and a count exists; otherwise it
     * recounts, which also refreshes the cache.
     */
    public int getSizeOfOnlineAttachments(boolean useCache) {
        if (useCache && cachedSizeOfOnlineAttachments !=-1) {
            return cachedSizeOfOnlineAttachments;
        }
        return getSizeOfOnlineAttachments();
    }
    /**
     * Point.fromLngLat takes longitude first, hence the order of the parsed values; a missing
     * coordinate or text that is not a number gives null.
     */
    public Point getMapboxPoint() {
        if (this.lat != null && this.lng != null) {
            try {
                final Double lng = Double.parseDouble(this.lng);
                final Double lat = Double.parseDouble(this.lat);
                return Point.fromLngLat(lng, lat);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Logged-in accounts use the account's standard map id; otherwise the first entry of the local
     * user's map list is used. Any exception on that second path, such as a null or empty list,
     * gives null.
     */
    public static String getDefaultMap() {
        if (AccountSession.getInstance().isLoggedIn()) {
            return AccountSession.getInstance().getStandardMapId(); // use standard map on account
        }
        try {
            return SessionManager.getInstance().getLocalUser().mapList.get(0); // use first map for local user
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies every field through the full init, so addons is parsed again and images is rebuilt
     * from fp.imagesJSON instead of sharing fp's list. Edits to fp.images that were not yet saved
     * with saveImageMetaDataToJSON are therefore lost. Each value passes through unchanged except
     * commentsDisabled, where null becomes false. A null argument leaves only the defaults set
     * above, and the attachment cache starts at -1.
     */
    public Footprint(Footprint fp) {
        this.archived = this.commentsDisabled = false;
        this.altitude = -9999;
        if (fp == null) {
            return;
        }
        init(fp.id != null ? fp.id : null,
                fp.next != null ? fp.next : null,
                fp.prev != null ? fp.prev : null,
                fp.admin != null? fp.admin : null,
                fp.name != null ? fp.name : null,
                fp.text != null ? fp.text : null,
                fp.textPrivate != null ? fp.textPrivate : null,
                fp.imagesJSON != null ? fp.imagesJSON : null,
                fp.mapId != null ? fp.mapId : null,
                fp.mapName != null ? fp.mapName : null,
                fp.userId != null ? fp.userId : null,
                fp.users != null ? fp.users : null,
                fp.offline != null ? fp.offline : null,
                fp.syncStatus != null ? fp.syncStatus : null,
                fp.lat != null ? fp.lat : null,
                fp.lng != null ? fp.lng : null,
                fp.dateString != null ? fp.dateString : null,
                fp.dateUTC != null ? fp.dateUTC : null,
                fp.dateLocal != null ? fp.dateLocal : null,
                fp.day != null ? fp.day : null,
                fp.progress != null ? fp.progress : null,
                fp.seens != null ? fp.seens : null,
                fp.placemark != null ? fp.placemark : null,
                fp.privacy != null ? fp.privacy : null,
                fp.archived != null ? fp.archived : null,
                fp.ixsatia != null ? fp.ixsatia : null,
                fp._private != null ? fp._private : null,
                fp.planned != null ? fp.planned : null,
                fp.privateLinkSecret != null? fp.privateLinkSecret : null,
                fp.hideOnMap != null? fp.hideOnMap : null,
                fp.weatherIcon != null? fp.weatherIcon : null,
                fp.weatherTemp != null? fp.weatherTemp : null,
                fp.altitude != -9999 ? fp.altitude : -9999,
                fp.location != null ? fp.location : null,
                fp.likesCount != null ? fp.likesCount : null,
                fp.liked != null ? fp.liked : null,
                fp.bookmarked != null ? fp.bookmarked : null,
                fp.commentsCount != null ? fp.commentsCount : null,
                fp.commentsDisabled != null ? fp.commentsDisabled : false,
                fp.dateFullDay != null ? fp.dateFullDay : null,
                fp.manualDatetimeFlag != null ? fp.manualDatetimeFlag : null,
                fp.manualLocationFlag != null ? fp.manualLocationFlag : null,
                fp.translate != null ? fp.translate: null,
                fp.uploadError != null ? fp.uploadError: null,
                fp.translation != null ? fp.translation: null,
                fp.lastestCommentsJSONString != null ? fp.lastestCommentsJSONString : null,
                fp.addons != null ? fp.addons : null,
                fp.pushOff != null? fp.pushOff : null
        );
    }

    // new footprint from App
    public static Footprint createInstanceForFootprintActivity() {
        // Creates a footprint made in the app: admin and offline are true, syncStatus is 0, and
        // _private, commentsDisabled, both manual flags and pushOff are false. Every other field,
        // including id and archived, is null, and altitude is -9999.
        Footprint footprint = new Footprint();
        // The default map is kept only if the local user's map list contains it; a null list or an
        // id not in that list leaves mapId null, which also applies to a logged-in account's
        // standard map.
        String mapId = getDefaultMap(); // check if mapId exists in MapList

        if (SessionManager.getInstance().getLocalUser().mapList == null
                || !SessionManager.getInstance().getLocalUser().mapList.contains(mapId)) {
            mapId = null;
        }

        footprint.init(null, null, null, true, null, null, null, // id-textPrivate
                null, mapId, null, null, null, true, 0, // imagesJSON-syncStatus
                null, null, null, null, null, null, null, // lat-progress
                null, null, null, null, null, false, null, // seens-planned
                null, null, null, null, null, null, null, // privateLinkSecret-liked
                null, null, false, null, false, false, // bookmarked-manualLocationFlag
                null, null, null, null, null, false // translate-pushOff
        );

        return footprint;
    }

    /**
     * Assigns only keys that are present, so when a key is absent a field keeps what the
     * constructor set (archived and commentsDisabled false, altitude -9999). It always marks the
     * footprint as online and synced. getString turns other values into text, while getBoolean and
     * getInt throw JSONException on values they cannot convert, and the constructors pass that
     * exception on.
     */
    private void init(JSONObject fp) throws JSONException {
        this.offline = false;
        this.syncStatus = SYNC_OFF; // All is synced

        // The id is read from the JSON only when the two-argument constructor did not supply one;
        // in that case a missing id key throws JSONException.
        if (this.id == null) {
            this.id = fp.getString(JSON_FOOTPRINT_ID);
        }

        if (fp.has(JSON_FOOTPRINT_NEXT)) {
            this.next = fp.getString(JSON_FOOTPRINT_NEXT);
        }
        if (fp.has(JSON_FOOTPRINT_PREV)) {
            this.prev = fp.getString(JSON_FOOTPRINT_PREV);
        }
        if (fp.has(JSON_FOOTPRINT_ADMIN)) {
            this.admin = fp.getBoolean(JSON_FOOTPRINT_ADMIN);
        }
        if (fp.has(JSON_FOOTPRINT_NAME)) {
            this.name = fp.getString(JSON_FOOTPRINT_NAME);
        }
        // text never stays null here, because an absent or JSON null value becomes an empty
        // string. textPrivate, by contrast, becomes null for JSON null and is left unchanged when
        // absent.
        this.text = fp.has(JSON_FOOTPRINT_TEXT) && !fp.isNull(JSON_FOOTPRINT_TEXT) ? fp.getString(JSON_FOOTPRINT_TEXT) : "";
        if (fp.has(JSON_FOOTPRINT_TEXT_PRIVATE)) {
            if (fp.isNull(JSON_FOOTPRINT_TEXT_PRIVATE)) {
                this.textPrivate = null;
            } else {
                this.textPrivate =  fp.getString(JSON_FOOTPRINT_TEXT_PRIVATE);
            }
        }

        // The images array is turned into text so that restoreImageMetaDataFromJSON can build the
        // list, and online images receive the id set above. Without an images key the list becomes
        // empty rather than null.
        if (fp.has(JSON_FOOTPRINT_IMAGES)) {
            JSONArray imagesArray = fp.getJSONArray(JSON_FOOTPRINT_IMAGES);
            imagesJSON = imagesArray.toString();
            restoreImageMetaDataFromJSON();
        } else {
            imagesJSON = null;
            images = new ArrayList<>();
        }

        if (fp.has(JSON_FOOTPRINT_DATE_STRING)) {
            this.dateString = fp.getString(JSON_FOOTPRINT_DATE_STRING);
        }

        if (fp.has(JSON_FOOTPRINT_DATE_UTC)) {
            this.dateUTC = fp.getString(JSON_FOOTPRINT_DATE_UTC);
        }

        if (fp.has(JSON_FOOTPRINT_DATE_LOCAL)) {
            this.dateLocal = fp.getString(JSON_FOOTPRINT_DATE_LOCAL);
        }

        if (fp.has(JSON_FOOTPRINT_DAY)) {
            this.day = fp.getString(JSON_FOOTPRINT_DAY);
        }

        if (fp.has(JSON_FOOTPRINT_PROGRESS)) {
            this.progress = (float) fp.getDouble(JSON_FOOTPRINT_PROGRESS);
        }

        if (fp.has(JSON_FOOTPRINT_SEENS)) {
            this.seens = fp.getString(JSON_FOOTPRINT_SEENS);
        }

        // Coordinates are taken only as a pair; a lone lat or lng is ignored.
        if (fp.has(JSON_FOOTPRINT_LAT) && fp.has(JSON_FOOTPRINT_LNG)) {
            this.lat = fp.getString(JSON_FOOTPRINT_LAT);
            this.lng = fp.getString(JSON_FOOTPRINT_LNG);
        }

        if (fp.has(JSON_FOOTPRINT_PRIVACY)) {
            this.privacy = fp.getString(JSON_FOOTPRINT_PRIVACY);
        }

        if (fp.has(JSON_FOOTPRINT_ARCHIVED)) {
            this.archived = fp.getBoolean(JSON_FOOTPRINT_ARCHIVED);
        }

        if (fp.has(JSON_FOOTPRINT_NIGHTS)) {
            if(fp.isNull(JSON_FOOTPRINT_NIGHTS)) {
                this.ixsatia = null;
            } else {
                this.ixsatia = fp.getInt(JSON_FOOTPRINT_NIGHTS);
            }
        }

        if (fp.has(JSON_FOOTPRINT_PRIVATE)) {
            this._private = fp.getBoolean(JSON_FOOTPRINT_PRIVATE);
        }

        if (fp.has(JSON_FOOTPRINT_PLANNED)) {
            this.planned = fp.getBoolean(JSON_FOOTPRINT_PLANNED);
        }

        if (fp.has(JSON_FOOTPRINT_PRIVATE_LINK_SECRET)) {
            this.privateLinkSecret = fp.getString(JSON_FOOTPRINT_PRIVATE_LINK_SECRET);
        }

        if (fp.has(JSON_FOOTPRINT_HIDEONMAP)) {
            this.hideOnMap = fp.getBoolean(JSON_FOOTPRINT_HIDEONMAP);
        }

        if (fp.has(JSON_FOOTPRINT_WEATHER_ICON)) {
            this.weatherIcon = fp.getString(JSON_FOOTPRINT_WEATHER_ICON);
        }

        if (fp.has(JSON_FOOTPRINT_WEATHER_TEMP)) {
            this.weatherTemp = fp.getString(JSON_FOOTPRINT_WEATHER_TEMP);
        }

        if (fp.has(JSON_FOOTPRINT_DATE_FULL_DAY)) {
            // Example: full_day 1 or "1" gives true, while a JSON true reads as the text true and
            // gives false.
            this.dateFullDay = fp.getString(JSON_FOOTPRINT_DATE_FULL_DAY).equals(YES);
        }

        if (fp.has(JSON_FOOTPRINT_LOCATION)) {
            this.location = fp.getString(JSON_FOOTPRINT_LOCATION);
        }

        if (fp.has(JSON_FOOTPRINT_LIKES_TOTAL)) {
            this.likesCount = fp.getInt(JSON_FOOTPRINT_LIKES_TOTAL);
        }

        if (fp.has(JSON_FOOTPRINT_LIKED)) {
            this.liked = fp.getBoolean(JSON_FOOTPRINT_LIKED);
        }

        if (fp.has(JSON_FOOTPRINT_BOOKMARKED)) {
            this.bookmarked = fp.getBoolean(JSON_FOOTPRINT_BOOKMARKED);
        }

        if (fp.has(JSON_FOOTPRINT_COMMENTS_TOTAL)) {
            this.commentsCount = fp.getInt(JSON_FOOTPRINT_COMMENTS_TOTAL);
        }

        if(fp.has(JSON_FOOTPRINT_COMMENTS_DISABLED)) {
            this.commentsDisabled = fp.getBoolean(JSON_FOOTPRINT_COMMENTS_DISABLED);
        }

        if (fp.has(JSON_TRANSLATE)) {
            // Example: translate true stores 1 and false stores 0.
            boolean translate = fp.getBoolean(JSON_TRANSLATE);
            this.translate = translate ? 1 : 0;
        }

        if (fp.has(JSON_TRANSLATION)) {
            this.translation = fp.getString(JSON_TRANSLATION);
        }

        if (fp.has(JSON_PUSH_OFF)) {
            this.pushOff = fp.getBoolean(JSON_PUSH_OFF);
        }

        JSONObject map = fp.optJSONObject(MAP);
        if (map != null) {
            this.mapId = map.optString("id");
            this.mapName = map.optString("name");
        }
        // The whole users array is stored as text, and userId becomes the id of a user whose owner
        // value is above 0; with several such entries the last one wins. An owner value that
        // cannot be read as a number throws JSONException.
        JSONArray usersArray = fp.optJSONArray("users");
        if (usersArray != null) {
            this.users = usersArray.toString();
            // ensure to have UserId of owner
            for(int i = 0; i < usersArray.length(); i++) {
                JSONObject user = usersArray.getJSONObject(i);
                if (user.has("owner")
                        && user.getInt("owner") > 0) {
                    this.userId = user.getString("id");
                }
            }
        }
        // Only the text is stored; the addonBefore and addonAfter fields are filled later, when
        // the long init runs, for example after a parcel round trip.
        JSONObject addons = fp.optJSONObject("addons");
        if(addons != null) {
            this.addons = addons.toString();
        }
        if (fp.has(JSON_FOOTPRINT_PLACEMARK)) {
            this.placemark = fp.getString(JSON_FOOTPRINT_PLACEMARK);
        }
        // A missing or empty latest_comments array leaves the field as it was, which is null for a
        // newly built object.
        JSONArray commentsArray = fp.optJSONArray("latest_comments");
        if (commentsArray != null && commentsArray.length() > 0) {
            lastestCommentsJSONString = commentsArray.toString(); // latest comments as JSON string
        }
    }
    public Footprint(JSONObject fp) throws JSONException {
        // Defaults must be set before init, because the JSON init only assigns keys that exist.
        this.archived = this.commentsDisabled = false;
        this.altitude = -9999;
        init(fp);
    }

    // the given id is set before parsing, so it is not read from the JSON
    public Footprint(JSONObject fp, String FootprintId) throws JSONException {
        this.archived = this.commentsDisabled = false;
        this.altitude = -9999;
        this.id = FootprintId;
        init(fp);
    }

    /**
     * Resets the attachment cache and then rebuilds every field from the single bundle that
     * writeToParcel wrote.
     */
    public Footprint(Parcel in) {
        this.archived = this.commentsDisabled = false;
        this.altitude = -9999;
        cachedSizeOfOnlineAttachments = -1;
        readFromParcel(in);
    }

    /**
     * Parcelable requires this creator to rebuild Footprint objects and arrays from a Parcel; it
     * delegates to the Parcel constructor.
     */
    public static final Creator<Footprint> CREATOR = new Creator<Footprint>() {
        @Override
        public Footprint createFromParcel(Parcel in) {
            return new Footprint(in);
        }

        @Override
        public Footprint[] newArray(int size) {
            return new Footprint[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds a small object holding only id, name and subline; org.json removes a key whose value
     * is null, so unset fields are absent. A JSONException from put makes it return null.
     */
    public JSONObject getJSONObject() {
        JSONObject upload = new JSONObject();
        try {
            upload.put(JSON_FOOTPRINT_ID, this.id);
            upload.put(JSON_FOOTPRINT_NAME, this.name);
            upload.put(JSON_FOOTPRINT_DATE_STRING, this.dateString);
            return upload;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Packs every field into one Bundle and writes that bundle as a single entry, so
     * readFromParcel only has to use the same keys, not the same order. Nullable Booleans and
     * Integers are written only when set, strings are written even when null, and altitude is
     * always written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        Bundle b = new Bundle();

        b.putString(EXTRA_MAP_ID, this.mapId);
        if(this.admin != null) {
            b.putBoolean(EXTRA_ADMIN, this.admin);
        }
        b.putString(EXTRA_MAP_NAME, this.mapName);
        b.putString(EXTRA_USER_ID, this.userId);
        b.putString(EXTRA_USERS, this.users);

        b.putString(EXTRA_ID, this.id);
        b.putString(EXTRA_NEXT, this.next);
        b.putString(EXTRA_PREV, this.prev);
        b.putString(EXTRA_LAT, this.lat);
        b.putString(EXTRA_LNG, this.lng);

        b.putString(EXTRA_NAME, this.name);
        b.putString(EXTRA_TEXT, this.text);
        b.putString(EXTRA_TEXT_PRIVATE, this.textPrivate);
        b.putString(EXTRA_DATE_STRING, this.dateString);
        b.putString(EXTRA_DATE_UTC, this.dateUTC);
        b.putString(EXTRA_DATE_LOCAL, this.dateLocal);

        if (null != this._private) {
            b.putBoolean(EXTRA_PRIVATE, this._private);
        }
        if (null != this.planned) {
            b.putBoolean(EXTRA_PLANNED, this.planned);
        }
        if (null != this.hideOnMap) {
            b.putBoolean(EXTRA_HIDEONMAP, this.hideOnMap);
        }
        if (null != this.weatherIcon) {
            b.putString("com.zenvalio.app.EXTRA_WEATHER_ICON", this.weatherIcon);
        }
        if (null != this.weatherTemp) {
            b.putString("com.zenvalio.app.EXTRA_WEATHER_TEMP", this.weatherTemp);
        }
        b.putInt("com.zenvalio.app.EXTRA_ALTITUDE", this.altitude);
        if (null != this.dateFullDay) {
            b.putBoolean(EXTRA_DATE_FULL_DAY, this.dateFullDay);
        }
        b.putString(EXTRA_DAY, this.day);
        if (null != this.progress) {
            b.putFloat(EXTRA_PROGRESS, this.progress);
        }
        if (null != this.seens) {
            b.putString(EXTRA_SEENS, this.seens);
        }
        b.putString(EXTRA_PRIVACY, this.privacy);
        if (null != this.archived){
            b.putBoolean(EXTRA_ARCHIVED, this.archived);
        }
        if (null != this.ixsatia) {
            b.putInt(EXTRA_NIGHTS, this.ixsatia);
        }
        if (null != this.privateLinkSecret) {
            b.putString(EXTRA_PRIVATE_LINK_SECRET, this.privateLinkSecret);
        }
        if (null != this.offline) {
            b.putBoolean(EXTRA_OFFLINE, this.offline);
        }
        if (null != this.syncStatus) {
            b.putInt(EXTRA_SYNC_STATUS, this.syncStatus);
        }
        if (null != this.placemark) {
            b.putString(EXTRA_PLACEMARK, this.placemark);
        }
        if (null != this.location) {
            b.putString(EXTRA_LOCATION, this.location);
        }
        // readFromParcel rebuilds the list only from EXTRA_IMAGES_STRING, so the string must
        // reflect the list before it is written; the parcelable list put next is not read back by
        // readFromParcel.
        if (null != this.images) {
            // (Re)Save images JSON in case Array<ImageMetaData>images has not been saved yet
            saveImageMetaDataToJSON();

            b.putString(EXTRA_IMAGES_STRING, this.imagesJSON);
            b.putParcelableArrayList(EXTRA_IMAGES_PARCELABLE, this.images);
        }
        if (null != this.likesCount) {
            b.putInt(EXTRA_LIKES_TOTAL, this.likesCount);
        }
        if (null != this.liked) {
            b.putBoolean(EXTRA_LIKED, this.liked);
        }
        if (null != this.bookmarked) {
            b.putBoolean(EXTRA_BOOKMARKED, this.bookmarked);
        }
        if (null != this.commentsCount) {
            b.putInt(EXTRA_COMMENTS_TOTAL, this.commentsCount);
        }
        if (null != this.commentsDisabled) {
            b.putBoolean(EXTRA_COMMENTS_DISABLED, this.commentsDisabled);
        }
        if (null != this.translate) {
            b.putInt(EXTRA_TRANSLATE, this.translate);
        }
        if (null != this.translation) {
            b.putString(EXTRA_TRANSLATION, this.translation);
        }
        if (null != this.uploadError) {
            b.putString(EXTRA_UPLOAD_ERROR, this.uploadError);
        }

        if (null != this.lastestCommentsJSONString) {
            b.putString(EXTRA_COMMENT_TEXT, this.lastestCommentsJSONString);
        }
        if (null != this.addons) {
            b.putString(EXTRA_ADDONS, this.addons);
        }
        if (null != this.pushOff) {
            b.putBoolean(EXTRA_PUSH_OFF, this.pushOff);
        }
        if (null != this.manualDatetimeFlag) {
            b.putBoolean(EXTRA_MANUAL_DATETIME_FLAG, this.manualDatetimeFlag);
        }
        if (null != this.manualLocationFlag) {
            b.putBoolean(EXTRA_MANUAL_LOCATION_FLAG, this.manualLocationFlag);
        }

        dest.writeBundle(b);
    }

    /**
     * Overwrites every field through the full init, so the images text from the bundle becomes the
     * images list and addons is parsed again.
     */
    private void readFromParcel(Parcel in) {
        Bundle b = in.readBundle(getClass().getClassLoader());
        b.setClassLoader(ImageMetaData.class.getClassLoader()); // ArrayList<ImageMetaData> needs Parceable

        // Booleans and ints missing from the bundle read back as false and 0, so any null that
        // writeToParcel skipped returns as false or 0 here. That covers admin, the private,
        // planned, hide, archived, liked, bookmarked, full-day and manual flags, plus the likes,
        // comments and translate counts. Only sync status, progress and ixsatia check
        // containsKey and keep null.
        init(
                b.getString(EXTRA_ID),
                b.getString(EXTRA_NEXT),
                b.getString(EXTRA_PREV),

                b.getBoolean(EXTRA_ADMIN),
                b.getString(EXTRA_NAME),
                b.getString(EXTRA_TEXT),
                b.getString(EXTRA_TEXT_PRIVATE),
                b.getString(EXTRA_IMAGES_STRING),
                b.getString(EXTRA_MAP_ID),
                b.getString(EXTRA_MAP_NAME),
                b.getString(EXTRA_USER_ID),
                b.getString(EXTRA_USERS),
                b.getBoolean(EXTRA_OFFLINE),
                b.containsKey(EXTRA_SYNC_STATUS) ? b.getInt(EXTRA_SYNC_STATUS) : null,

                b.getString(EXTRA_LAT),
                b.getString(EXTRA_LNG),
                b.getString(EXTRA_DATE_STRING),
                b.getString(EXTRA_DATE_UTC),
                b.getString(EXTRA_DATE_LOCAL),
                b.getString(EXTRA_DAY),
                b.containsKey(EXTRA_PROGRESS) ? b.getFloat(EXTRA_PROGRESS) : null,
                b.getString(EXTRA_SEENS),
                b.getString(EXTRA_PLACEMARK),
                b.getString(EXTRA_PRIVACY),
                b.getBoolean(EXTRA_ARCHIVED),
                b.containsKey(EXTRA_NIGHTS) ? b.getInt(EXTRA_NIGHTS) : null,
                b.getBoolean(EXTRA_PRIVATE),
                b.getBoolean(EXTRA_PLANNED),
                b.getString(EXTRA_PRIVATE_LINK_SECRET),
                b.getBoolean(EXTRA_HIDEONMAP),
                b.getString("com.zenvalio.app.EXTRA_WEATHER_ICON"),
                b.getString("com.zenvalio.app.EXTRA_WEATHER_TEMP"),
                b.getInt("com.zenvalio.app.EXTRA_ALTITUDE"),
                b.getString(EXTRA_LOCATION),
                b.getInt(EXTRA_LIKES_TOTAL),
                b.getBoolean(EXTRA_LIKED),
                b.getBoolean(EXTRA_BOOKMARKED),
                b.getInt(EXTRA_COMMENTS_TOTAL),
                b.getBoolean(EXTRA_COMMENTS_DISABLED),
                b.getBoolean(EXTRA_DATE_FULL_DAY),
                b.getBoolean(EXTRA_MANUAL_DATETIME_FLAG),
                b.getBoolean(EXTRA_MANUAL_LOCATION_FLAG),
                b.getInt(EXTRA_TRANSLATE),
                b.getString(EXTRA_UPLOAD_ERROR),
                b.getString(EXTRA_TRANSLATION),
                b.getString(EXTRA_COMMENT_TEXT),
                b.getString(EXTRA_ADDONS),
                b.getBoolean(EXTRA_PUSH_OFF)
        );
    }

    /**
     * Builds the form fields shared by online and offline uploads. map is always put, even when
     * mapId is null, and privacy and placemark fall back to their defaults; other fields are sent
     * only when set, with booleans as YES or NO. Caption, private flag, location and timestamp are
     * keyed by filename, so two images with the same filename share those keys and the later
     * image's values replace the earlier ones.
     */
    private java.util.Map<String, String> getFootprintUploadParams() {
        java.util.Map<String, String> params = new HashMap<>();

        params.put("map", this.mapId);

        if (this.lat != null && this.lng != null) {
            params.put("lat", this.lat);
            params.put("lng", this.lng);
        }

        if (this.name != null) {
            params.put("name", this.name);
        }

        if (this.text != null) {
            params.put("text", this.text);
        }

        if (this.textPrivate != null) {
            params.put("text_private", this.textPrivate);
        }

        params.put("privacy", this.privacy == null ? DEFAULT_PRIVACY : this.privacy);

        if (null != this.archived){
            params.put("archived", this.archived ? YES : NO );
        }

        if (null != this.ixsatia) {
            params.put("ixsatia", this.ixsatia+"");
        }

        params.put(PLACEMARK, this.placemark == null ? DEFAULT_PLACEMARK : this.placemark);
        if (null != this._private) {
            params.put("private", this._private ? YES : NO);
        }
        if (null != this.planned) {
            params.put("planned", this.planned ? YES : NO);
        }

        if (null != this.hideOnMap) {
            params.put("hide_on_map", this.hideOnMap ? YES : NO);
        }
        if (!TextUtils.isEmpty(this.weatherIcon)) {
            params.put("weather_icon", this.weatherIcon);
        }
        if (!TextUtils.isEmpty(this.weatherTemp)) {
            params.put("weather_temperature", this.weatherTemp);
        }
        // Example: altitude 350 is sent as the text 350, while -9999 sends nothing.
        if (this.altitude != -9999) {
            params.put("altitude", this.altitude+"");
        }

        if (null != this.dateString) {
            params.put(DATE, this.dateString);
        }
        if (null != this.dateFullDay) {
            params.put("full_day", this.dateFullDay ? YES : NO);
        }

        if (null != this.pushOff) {
            params.put("push_off", this.pushOff ? YES : NO);
        }

        // getImagesSize makes a null list run zero times. Example: one image a.jpg with no caption
        // and a timestamp of 90500 ms gives images[0]=a.jpg, captions[a.jpg] as an empty string
        // and image_timestamps[a.jpg]=90.
        for (int i = 0; i < getImagesSize(); i++) {
            ImageMetaData image = this.images.get(i);
            params.put("images[" + i + "]", image.filename);
            params.put("captions[" + image.filename + "]", image.caption == null ? "" : image.caption);

            if (image._private != null) {
                params.put("image_private_flags[" + image.filename + "]", image._private ? YES : NO);
            }
            if (image.lat != null && image.lng != null) {
                // Example: lat 1.5 and lng 2.5 give the value 1.5,2.5.
                String latLon = image.lat + "," + image.lng;
                params.put("image_locations[" + image.filename + "]", latLon);
            }
            if (image.timestamp != null) {
                Long timestampSecs = image.timestamp / 1000; // API time format is secs from epoch
                params.put("image_timestamps[" + image.filename + "]", timestampSecs.toString());
            }
        }

        return params;
    }

    /**
     * Adds the id under footprint; a null id is stored as a null value, which HashMap accepts.
     */
    public java.util.Map<String, String> getOnlineFootprintUploadParams() {
        java.util.Map<String, String> params = getFootprintUploadParams();

        params.put("footprint", id);

        return params;
    }
    // Parameters needed for offline footprints
    public java.util.Map<String, String> getOfflineFootprintUploadParams() {
        // Offline uploads send the local id plus a hash of it from HashUtils with a fixed second
        // argument; both are skipped when id is null.
        java.util.Map<String, String> params = getFootprintUploadParams();
        if (this.id != null) {
            params.put(LOCAL_ID, this.id);
            params.put(LOCAL_ID_HASH, HashUtils.hash(this.id, new StringBuilder().append("safe:footprint:").append("20220915").toString()));
        }
        return params;
    }

    /**
     * Null-safe count used by the upload loop and by wasModified.
     */
    public int getImagesSize() {
        return this.images == null ? 0 : this.images.size();
    }

    /**
     * Returns null when no image is flagged online, and refreshes the online count cache as a side
     * effect; otherwise it returns the first entry of the list.
     */
    public ImageMetaData getFirstImage() {
        if(getSizeOfOnlineAttachments() == 0) return null;
        return images.get(0);
    }

    // Serialize ArrayList<ImageMetaData> images and store as JSON in imagesJSON
    public void saveImageMetaDataToJSON() {
        // A null list leaves imagesJSON unchanged, while an empty list sets it to null.
        if (this.images == null) {
            return;
        }

        try {
            if (this.images.isEmpty()) {
                this.imagesJSON = null;
                return;
            }

            JSONArray imagesArray = new JSONArray();
            for (int i = 0; this.images.size() > i; i++) {
                ImageMetaData metaData = this.images.get(i);
                imagesArray.put(metaData.getJSONObject());
            }
            this.imagesJSON = imagesArray.toString();

        } catch (JSONException e) {
            // If any image fails to serialize, the string and the list are both cleared, so the
            // footprint then carries no images at all.
            this.imagesJSON = null;
            this.images.clear();
        }
    }

    /**
     * Always replaces the list with a new one, so ImageMetaData objects held elsewhere are no
     * longer part of this footprint. Online images get footprint set to the current id, so id must
     * be assigned before this runs. On a parse error both imagesJSON and the list end up empty.
     */
    @SuppressLint("SuspiciousIndentation")
    private void restoreImageMetaDataFromJSON() { // Restore metadata from saved JSON
        this.images = new ArrayList<>();

        if (this.imagesJSON == null ) {
            return;
        }

        try {
            JSONArray imagesArray = new JSONArray(this.imagesJSON);
            for (int i = 0; i < imagesArray.length(); i++) {
                JSONObject imageObject = imagesArray.getJSONObject(i);
                ImageMetaData image = new ImageMetaData(imageObject);

                if (image.online) {
                    image.footprint = this.id;
                }
                this.images.add(image);
            }

        } catch (JSONException e) {
            this.imagesJSON = null;
            this.images.clear();
        }
    }

    /**
     * Full-day footprints show only the date, and others show the date plus a short time, both in
     * the device locale. A null dateFullDay, a dateLocal that DateUtils cannot turn into a date,
     * or any other exception gives an empty string.
     */
    public String getDateAsString() {
        try {
            DateFormat format;
            if (this.dateFullDay) {
                format = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            }
            else {
                format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
            }

            Date date = getLocalDate();
            return format.format(date);

        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String toString() {
        // Lists the id and then every offline upload parameter, including the local id hash;
        // HashMap iteration order is not defined, so the order of the lines can vary.
        java.util.Map<String, String> params = getOfflineFootprintUploadParams();

        StringBuilder sb = new StringBuilder("Footprint======>\n");
        sb.append("id: ");
        sb.append(this.id);
        sb.append("\n");

        for (java.util.Map.Entry<String, String> param : params.entrySet()) {
            String key = param.getKey();
            String value = param.getValue();
            sb.append(key);
            sb.append(": ");
            sb.append(value);
            sb.append("\n");
        }

        return sb.toString();
    }

    /**
     * Example: (null, null) and ("a", "a") give true, while (null, "a") and ("a", null) give
     * false; equality is decided by o1.equals.
     */
    private boolean objectsNullOrEqual(Object o1, Object o2) {
        if (o1 == null && o2 == null) {
            return true;
        }
        if (o1 != null && o1.equals(o2)) {
            return true;
        }
        return false;
    }

    /**
     * Null-safe: a null _private or planned counts as false, and only the exact privacy text
     * private counts as private.
     */
    public boolean privateOrPlanned() {
        return Boolean.TRUE.equals(this._private) ||
                Boolean.TRUE.equals(this.planned) ||
                TextUtils.equals(this.privacy, PRIVACY_PRIVATE);
    }

    /**
     * Returns true when newFp differs in any compared field and false when all of them match.
     * Fields outside the list, such as lat, lng, privacy, archived and dateString, are ignored,
     * and a null newFp counts as changed.
     */
    public boolean wasModified(Footprint newFp) {
        if (newFp == null) {
            return true; // changed
        }

        // Empty and null texts count as equal, so "" against null is no change; a null mapId on
        // newFp skips the map check entirely.
        if (objectsNullOrEqual(this.id, newFp.id)
                && objectsNullOrEqual(this.name, newFp.name)
                && objectsNullOrEqual(this.text !=null && this.text.length()==0 ? null : this.text, newFp.text !=null && newFp.text.length()==0 ? null : newFp.text)
                && objectsNullOrEqual(this.textPrivate !=null && this.textPrivate.length()== 0 ? null : this.textPrivate, newFp.textPrivate !=null && newFp.textPrivate.length() == 0? null : newFp.textPrivate)

                && objectsNullOrEqual(this.imagesJSON, newFp.imagesJSON) // TODO : HOW ABOUT ORDER OF IMAGES?

                && this.getImagesSize() == newFp.getImagesSize()
                && (newFp.mapId == null || objectsNullOrEqual(this.mapId, newFp.mapId)) // Map could only change from null
                && objectsNullOrEqual(this.placemark, newFp.placemark)
                && objectsNullOrEqual(this.location, newFp.location)
                && objectsNullOrEqual(this._private, newFp._private)
                && objectsNullOrEqual(this.ixsatia, newFp.ixsatia)
                && objectsNullOrEqual(this.dateLocal, newFp.dateLocal)
                && objectsNullOrEqual(this.dateFullDay, newFp.dateFullDay)
                && objectsNullOrEqual(this.planned, newFp.planned)
                && objectsNullOrEqual(this.hideOnMap, newFp.hideOnMap)
                && objectsNullOrEqual(this.offline, newFp.offline)
                && objectsNullOrEqual(this.syncStatus, newFp.syncStatus)
                ) {
                // Compare all ImageUri's (with uri=payload+metadata), location & timestamp are ignored
                if (this.images != null && !this.images.isEmpty()) {
                    // Images are compared by index, so the same images in another order count as
                    // modified; when this footprint has no images, only imagesJSON and the sizes
                    // decide.
                    if (newFp.images == null) {
                        return true;
                    }
                    if (this.images.size() != newFp.getImagesSize()) {
                        return true; // array sized differ
                    }

                    for (int imageFileIndex = 0; imageFileIndex < this.images.size(); imageFileIndex++) {
                        ImageMetaData thisImage = this.images.get(imageFileIndex);
                        ImageMetaData newImage = newFp.images.get(imageFileIndex);

                        if (!objectsNullOrEqual(thisImage.uri, newImage.uri)
                        || !objectsNullOrEqual(thisImage.getCaption(), newImage.getCaption())) {
                            return true; // array elements differ
                        }
                    }
                }
                return false; // footprint has same value!
            }

        return true;
    }

}
