/*
 * Holds one footprint on a map: its position as floats, an icon URL, a name, ids, a planned flag,
 * day and date strings, a progress value and a last-update timestamp. Instances come from explicit
 * values or a server JSON object, both stamped with the current time, from a database row selected
 * with PROJECTION, which keeps the stored timestamp, or from a Parcel. Each of these paths ends in
 * init, which sets every field at once. writeToParcel and readFromParcel carry the fields in a
 * Bundle under the EXTRA_ keys, so a new field needs a key, a put and a matching get. contentHash,
 * getMapboxPoint and getHighQualityImage derive values for comparing and drawing a footprint.
 */
package com.zenvalio.datamodel;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.mapbox.geojson.Point;

import java.math.BigDecimal;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data holder for Footprint coordinates
 */
public class FootprintCoordinate implements Parcelable {

    /**
     * Parcel key for footprint_id; the other Parcel keys are declared further down, next to
     * readFromParcel.
     */
    private static final String EXTRA_FOOTPRINT_ID = "com.zenvalio.datamodel.footprint_id";
    /**
     * Columns the Cursor constructor reads by name; id is aliased to _id for Android cursor
     * adapters. Every column looked up with getColumnIndexOrThrow must be listed here, or that
     * constructor throws IllegalArgumentException.
     */
    public static final String[] PROJECTION = new String[]{"id as _id",
        "user_id",
        "map_id",
        "place_id",
        "planned",
        "lat",
        "lng",
        "icon",
        "name",
        "footprint_id", "updated_on",
        "date_utc", "insert_date",
        "day", "progress",
        "country_flag",
        "date_local"};


    // Timestamp of the last update
    public long updatedOn;
    public float lat;
    public float lng;
    public String icon;
    public String name;
    public String footprint_id;
    public String userId;
    public boolean planned;
    public String mapId;
    public String placeId;
    public String dateUtc;
    public String insertDate;
    public String day;
    /**
     * Filled from the progress key or column; when the JSON lacks that key it holds NaN rather
     * than 0.
     */
    public float dayProgress;
    public String dateLocal;
    public String countryFlag;

    public FootprintCoordinate(final float lat,
                               final float lng,
                               final String icon,
                               final String name,
                               final String footprintId,
                               final String userId, boolean planned,
                               final String mapId,
                               final String PlaceId,
                               final String dateUtc,
                               final String insertDate,
                               final String day,
                               final float dayProgress,
                               final String dateLocal,
                               final String countryFlag) {
        // Values supplied by the caller count as fresh, so updatedOn is the current wall-clock
        // time in milliseconds. This constructor lists dateLocal before countryFlag while init
        // takes countryFlag first, so the call below swaps them to match.
        long currentTimestamp = Calendar.getInstance().getTimeInMillis();
        init(lat, lng, icon, name, footprintId, userId, planned, mapId, PlaceId, currentTimestamp,
            dateUtc, insertDate, day, dayProgress, countryFlag, dateLocal);
    }

    public FootprintCoordinate(Parcel in) {
        readFromParcel(in);
    }

    public FootprintCoordinate(JSONObject jsonFootprintCoordinate, final String userId,
                               final String mapId, final String mapName) throws JSONException {
        long currentTimestamp = Calendar.getInstance().getTimeInMillis();
        // The double goes through BigDecimal.valueOf, which uses its shortest decimal form, and is
        // then narrowed to float, which keeps only about seven significant digits: a latitude such
        // as 48.8566123 comes back as roughly 48.85661.
        float latFloat = BigDecimal.valueOf(jsonFootprintCoordinate.getDouble("lat")).floatValue();
        float lngFloat = BigDecimal.valueOf(jsonFootprintCoordinate.getDouble("lng")).floatValue();
        // has() decides here, so icon is null when the key is missing rather than the empty string
        // that optString alone would give.
        String iconImageUrl = jsonFootprintCoordinate.has("icon") ?
            jsonFootprintCoordinate.optString("icon") : null;
        // name and id are required: getString throws JSONException when either key is missing, and
        // construction fails.
        String coordinateName = jsonFootprintCoordinate.getString("name");
        String footprintId = jsonFootprintCoordinate.getString("id");
        boolean planned = jsonFootprintCoordinate.optBoolean("planned", false);

        // These optional keys fall back to the empty string when missing, not to null as icon
        // does.
        String dateUtc = jsonFootprintCoordinate.optString("date_utc");
        String insertDate = jsonFootprintCoordinate.optString("insert_date");
        String day = jsonFootprintCoordinate.optString("day");
        // optDouble gives NaN for a missing progress, and the cast keeps it as float NaN.
        float dayProgress = (float) jsonFootprintCoordinate.optDouble("progress");
        String countryFlag = jsonFootprintCoordinate.optString("country_flag");
        String dateLocal = jsonFootprintCoordinate.optString("date_local");

        // The JSON path has no place id, so placeId is null.
        init(latFloat, lngFloat, iconImageUrl, coordinateName, footprintId, userId, planned,
             mapId, null, currentTimestamp, dateUtc, insertDate, day, dayProgress, countryFlag,
             dateLocal);
    }

    public FootprintCoordinate(Cursor cursor) {
        // Reads the cursor's current row; every column is fetched with getColumnIndexOrThrow, so
        // the query must select all of them, as PROJECTION does.
        float lat = cursor.getFloat(cursor.getColumnIndexOrThrow("lat"));
        float lng = cursor.getFloat(cursor.getColumnIndexOrThrow("lng"));
        String icon = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
        String name =
            cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String footprintId =
            cursor.getString(cursor.getColumnIndexOrThrow("footprint_id"));
        String userId = cursor
            .getString(cursor.getColumnIndexOrThrow("user_id"));
        // planned is stored as an integer: any positive value means true, while 0 or a negative
        // value means false.
        boolean planned =
            cursor.getInt(cursor.getColumnIndexOrThrow("planned")) > 0;
        String mapId =
            cursor.getString(cursor.getColumnIndexOrThrow("map_id"));
        String placeId =
            cursor.getString(cursor.getColumnIndexOrThrow("place_id"));
        // The timestamp comes from the row, so a record read back from the database keeps its
        // stored update time instead of the current time.
        long updatedOn = cursor.getLong(cursor
                                            .getColumnIndexOrThrow("updated_on"));

        String dateUtc = cursor.getString(cursor
                                              .getColumnIndexOrThrow("date_utc"));
        String insertDate = cursor.getString(cursor
                                                 .getColumnIndexOrThrow("insert_date"));
        String day =
            cursor.getString(cursor.getColumnIndexOrThrow("day"));
        float dayProgress = cursor
            .getFloat(cursor.getColumnIndexOrThrow("progress"));
        String countryFlag =
            cursor.getString(cursor.getColumnIndexOrThrow("country_flag"));
        String dateLocal = cursor
            .getString(cursor.getColumnIndexOrThrow("date_local"));

        init(lat, lng, icon, name, footprintId, userId, planned, mapId, placeId, updatedOn, dateUtc,
             insertDate, day, dayProgress, countryFlag, dateLocal);
    }

    /**
     * The one place that assigns all sixteen fields, so each creation path that calls it sets them
     * together; the footprintId argument lands in the footprint_id field.
     */
    private void init(final float lat, final float lng, final String icon, final String name,
                      final String footprintId, final String userId, final boolean planned, final String mapId,
                      final String placeId, final long updatedOn, final String dateUtc, final String insertDate,
                      final String day, final float dayProgress, final String countryFlag,
                      final String dateLocal) {
        this.updatedOn = updatedOn;
        this.lat = lat;
        this.lng = lng;
        this.icon = icon;
        this.name = name;
        this.footprint_id = footprintId;
        this.userId = userId;
        this.planned = planned;
        this.mapId = mapId;
        this.placeId = placeId;
        this.dateUtc = dateUtc;
        this.insertDate = insertDate;
        this.day = day;
        this.dayProgress = dayProgress;
        this.countryFlag = countryFlag;
        this.dateLocal = dateLocal;
    }

    /**
     * Builds a string from the position, the icon and the planned state of this footprint
     * that can be used to compare footprint contents
     */
    public String contentHash() {
        // lat and lng enter the string separately, divided by commas. For example, 1.5 and 2.0
        // give "1.5,2.0,", then the icon (or nothing when null), then "p" if planned.
        return lat + "," + lng + "," + (icon != null ? icon : "") + (planned ? "p" : "");
    }

    /**
     * Bundle keys shared by writeToParcel and readFromParcel; a key must be identical in both
     * methods, or the read side gets the type's default (0, false or null).
     */
    private static final String EXTRA_USER_ID = "com.zenvalio.datamodel.user_id";
    private static final String EXTRA_LAT = "com.zenvalio.datamodel.lat";
    private static final String EXTRA_LNG = "com.zenvalio.datamodel.lng";
    private static final String EXTRA_ICON = "com.zenvalio.datamodel.icon";
    private static final String EXTRA_NAME = "com.zenvalio.datamodel.name";
    private static final String EXTRA_PLANNED = "com.zenvalio.datamodel.EXTRA_PLANNED";
    private static final String EXTRA_MAP_ID = "com.zenvalio.datamodel.map_id";
    private static final String EXTRA_PLACE_ID = "com.zenvalio.datamodel.place_id";
    private static final String EXTRA_UPDATED_ON = "com.zenvalio.datamodel.updated_on";
    private static final String EXTRA_DAY = "com.zenvalio.datamodel.day";
    private static final String EXTRA_PROGRESS = "com.zenvalio.datamodel.progress";
    private static final String EXTRA_DATE_LOCAL = "com.zenvalio.datamodel.date_local";
    private static final String EXTRA_COUNTRY_FLAG = "com.zenvalio.datamodel.country_flag";
    private static final String EXTRA_DATE_UTC = "com.zenvalio.datamodel.date_utc";
    private static final String EXTRA_INSERT_DATE = "com.zenvalio.datamodel.insert_date";

    private static final String JSON_LAT = "lat";
    private static final String JSON_LNG = "lng";
    private static final String JSON_ICON = "icon";
    private static final String JSON_NAME = "name";
    private static final String JSON_FOOTPRINT_ID = "id";
    private static final String JSON_PLANNED = "planned";

    private static final String JSON_DAY = "day";
    private static final String JSON_DATE_UTC = "date_utc";
    private static final String JSON_DATE_LOCAL = "date_local";
    private static final String JSON_INSERT_DATE = "insert_date";
    private static final String JSON_PROGRESS = "progress";
    private static final String JSON_COUNTRY_FLAG = "country_flag";

    private void readFromParcel(Parcel in) {
        // A null Bundle skips init and leaves every field at its Java default: 0 for the numbers,
        // false for planned and null for the strings.
        Bundle bundle = in.readBundle(getClass().getClassLoader());
        if (bundle != null) {
            init(bundle.getFloat(EXTRA_LAT), bundle.getFloat(EXTRA_LNG),
                 bundle.getString(EXTRA_ICON), bundle.getString(EXTRA_NAME),
                 bundle.getString(EXTRA_FOOTPRINT_ID), bundle.getString(EXTRA_USER_ID),
                 bundle.getBoolean(EXTRA_PLANNED), bundle.getString(EXTRA_MAP_ID),
                 bundle.getString(EXTRA_PLACE_ID), bundle.getLong(EXTRA_UPDATED_ON),
                 bundle.getString(EXTRA_DATE_UTC), bundle.getString(EXTRA_INSERT_DATE),
                 bundle.getString(EXTRA_DAY), bundle.getFloat(EXTRA_PROGRESS),
                 bundle.getString(EXTRA_COUNTRY_FLAG), bundle.getString(EXTRA_DATE_LOCAL));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        // Each field is stored by key, so the order of the puts need not match the order of the
        // gets in readFromParcel.
        bundle.putLong(EXTRA_UPDATED_ON, updatedOn);
        bundle.putString(EXTRA_USER_ID, userId);
        bundle.putFloat(EXTRA_LAT, lat);
        bundle.putFloat(EXTRA_LNG, lng);
        bundle.putString(EXTRA_ICON, icon);
        bundle.putString(EXTRA_NAME, name);
        bundle.putString(EXTRA_FOOTPRINT_ID, footprint_id);
        bundle.putString(EXTRA_USER_ID, userId);
        bundle.putBoolean(EXTRA_PLANNED, planned);
        bundle.putString(EXTRA_MAP_ID, mapId);
        bundle.putString(EXTRA_PLACE_ID, placeId);

        bundle.putString(EXTRA_DATE_UTC, dateUtc);
        bundle.putString(EXTRA_INSERT_DATE, insertDate);
        bundle.putString(EXTRA_DAY, day);
        bundle.putFloat(EXTRA_PROGRESS, dayProgress);
        bundle.putString(EXTRA_DATE_LOCAL, dateLocal);
        bundle.putString(EXTRA_COUNTRY_FLAG, countryFlag);

        dest.writeBundle(bundle);
    }

    public static final Parcelable.Creator<FootprintCoordinate> CREATOR =
        new Parcelable.Creator<FootprintCoordinate>() {
            @Override
            public FootprintCoordinate createFromParcel(Parcel source) {
                return new FootprintCoordinate(source);
            }

            @Override
            public FootprintCoordinate[] newArray(int size) {
                return new FootprintCoordinate[size];
            }
        };

    public Point getMapboxPoint() {
        // Mapbox points take longitude first, so lng comes before lat here; both floats widen to
        // double.
        return Point.fromLngLat(lng, lat);
    }

    public String getHighQualityImage() {
        if (icon == null) {
            return null;
        } else {
            // Every occurrence of t_s in the icon URL becomes m_s, for example .../t_s/a.jpg gives
            // .../m_s/a.jpg. A URL without t_s comes back unchanged, and a null icon gives null.
            return icon.replace("t_s", "m_s");
        }
    }
}
