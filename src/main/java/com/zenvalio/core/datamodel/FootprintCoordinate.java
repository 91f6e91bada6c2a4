/*
 * Holds one map footprint: a lat/lng position with a name, an icon and date fields, plus the ids
 * of the user, map and place it belongs to. It is built from a cursor row read with PROJECTION,
 * from server JSON, from explicit values, or from a Parcel, and every path passes through
 * populate. The explicit-value and JSON constructors stamp updatedOn with the current time, while
 * the cursor and Parcel paths restore the stored value. buildKey and toPoint derive an identity
 * string and a map point from the stored coordinates.
 */
package com.zenvalio.core.datamodel;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.mapbox.geojson.Point;

import java.math.BigDecimal;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class FootprintCoordinate implements Parcelable {
    /**
     * Coordinates are stored as float, so values parsed from JSON doubles are rounded to float
     * precision.
     */
    public float lat;
    public float lng;
    public String name;
    public String icon;
    public String footprintId;
    public String userId;
    public long updatedOn;
    public boolean planned;
    public String mapId;
    public String placeId;
    public String dateUtc;
    public String insertDate;
    public String day;
    public float progress;
    public String dateLocal;
    public String countryFlag;

    public static final String [] PROJECTION = new String [] {
            "id as _id",
            "user_id",
            "map_id",
            "place_id",
            "planned",
            "lat",
            "lng",
            "icon",
            "name",
            "footprint_id",
            "updated_on",
            "date_utc",
            "insert_date",
            "day",
            "progress",
            "country_flag",
            "date_local"
    };

    /**
     * The lone assignment point for every field. The parameter order differs from the field order
     * (icon comes before name), so each call has to follow this signature exactly.
     */
    private void populate(float lat, float lng, String icon, String name, String footprint_id, String userId, boolean planned, String mapId, String placeId, long updatedOn,
                          String dateUtc, String insertDate, String day, float progress, String dateLocal, String countryFlag) {

        this.updatedOn = updatedOn;
        this.lat = lat;
        this.lng = lng;
        this.icon = icon;
        this.name = name;
        this.footprintId = footprint_id;
        this.userId = userId;
        this.planned = planned;
        this.mapId = mapId;
        this.placeId = placeId;
        this.dateUtc = dateUtc;
        this.insertDate = insertDate;
        this.day = day;
        this.progress = progress;
        this.dateLocal = dateLocal;
        this.countryFlag = countryFlag;
    }

    /**
     * The planned flag uses the key EXTRA_PLANNED, which writeToParcel also uses. A null Bundle
     * returns early with all defaults, and missing keys give 0, false or null.
     */
    private void readFromParcel (Parcel in) {
        Bundle data = in.readBundle (getClass ().getClassLoader ());
        if (data == null) {
            return;
        }
        populate (data.getFloat ("com.zenvalio.datamodel.lat"),
                data.getFloat ("com.zenvalio.datamodel.lng"),
                data.getString ("com.zenvalio.datamodel.icon"),
                data.getString ("com.zenvalio.datamodel.name"),
                data.getString ("com.zenvalio.datamodel.footprint_id"),
                data.getString ("com.zenvalio.datamodel.user_id"),
                data.getBoolean ("com.zenvalio.datamodel.EXTRA_PLANNED"),
                data.getString("com.zenvalio.datamodel.map_id"),
                data.getString("com.zenvalio.datamodel.place_id"),
                data.getLong ("com.zenvalio.datamodel.updated_on"),
                data.getString ("com.zenvalio.datamodel.date_utc"),
                data.getString ("com.zenvalio.datamodel.insert_date"),
                data.getString ("com.zenvalio.datamodel.day"),
                data.getFloat("com.zenvalio.datamodel.progress"),
                data.getString ("com.zenvalio.datamodel.date_local"),
                data.getString ("com.zenvalio.datamodel.country_flag")
        );
    }

    public FootprintCoordinate(float lat, float lng, String icon, String name, String footprint_id, String userId, boolean planned, String mapId, String placeId,
                               String dateUtc, String insertDate, String day, float progress, String dateLocal, String countryFlag) {
        // updatedOn is not a parameter. It always becomes the time of construction.
        long updatedOn = Calendar.getInstance ().getTimeInMillis ();
        populate(lat, lng, icon, name, footprint_id, userId, planned, mapId, placeId, updatedOn, dateUtc, insertDate, day, progress, dateLocal, countryFlag);
    }

    /**
     * Concatenates the float text of lat and lng, the icon (or nothing when null), and "p" when
     * planned. For example, lat 1.5, lng 2.25, icon "pin" and planned give "1.52.25pinp".
     */
    public String buildKey() {

        return lat + "" + lng +
                (icon == null ? "" : icon) +
                (planned ? "p" : "");
    }

    public Point toPoint () {
        // fromLngLat takes longitude first, and the floats widen to double.
        return Point.fromLngLat(lng, lat);
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException for any column the query lacks.
     * planned is stored as an int, where any value above 0 means true.
     */
    public FootprintCoordinate (Cursor c) {
        populate (
            c.getFloat (c.getColumnIndexOrThrow ("lat")),
            c.getFloat (c.getColumnIndexOrThrow ("lng")),
            c.getString (c.getColumnIndexOrThrow ("icon")),
            c.getString (c.getColumnIndexOrThrow ("name")),
            c.getString (c.getColumnIndexOrThrow ("footprint_id")),
            c.getString (c.getColumnIndexOrThrow ("user_id")),
            c.getInt (c.getColumnIndexOrThrow ("planned")) > 0 ,
            c.getString (c.getColumnIndexOrThrow ("map_id")),
            c.getString (c.getColumnIndexOrThrow ("place_id")),
            c.getLong (c.getColumnIndexOrThrow ("updated_on")),
            c.getString (c.getColumnIndexOrThrow ("date_utc")),
            c.getString (c.getColumnIndexOrThrow ("insert_date")),
            c.getString (c.getColumnIndexOrThrow ("day")),
            c.getFloat(c.getColumnIndexOrThrow("progress")),
            c.getString (c.getColumnIndexOrThrow ("date_local")),
            c.getString (c.getColumnIndexOrThrow ("country_flag"))
        );
    }

    public FootprintCoordinate(Parcel in) {
        readFromParcel(in);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * user_id is put twice under one key, and the second put replaces the first with the same
     * value.
     */
    public void writeToParcel(Parcel out, int flags) {
        Bundle data = new Bundle ();
        data.putLong("com.zenvalio.datamodel.updated_on", updatedOn);
        data.putString("com.zenvalio.datamodel.user_id", userId);
        data.putFloat ("com.zenvalio.datamodel.lat", lat);
        data.putFloat ("com.zenvalio.datamodel.lng", lng);
        data.putString("com.zenvalio.datamodel.icon", icon);
        data.putString("com.zenvalio.datamodel.name", name);
        data.putString("com.zenvalio.datamodel.footprint_id", footprintId);
        data.putString("com.zenvalio.datamodel.user_id", userId);
        data.putBoolean ("com.zenvalio.datamodel.EXTRA_PLANNED", planned);
        data.putString ("com.zenvalio.datamodel.map_id", mapId);
        data.putString("com.zenvalio.datamodel.place_id", placeId);
        data.putString("com.zenvalio.datamodel.date_utc", dateUtc);
        data.putString ("com.zenvalio.datamodel.insert_date", insertDate);
        data.putString("com.zenvalio.datamodel.day", day);
        data.putFloat("com.zenvalio.datamodel.progress", progress);
        data.putString ("com.zenvalio.datamodel.date_local", dateLocal);
        data.putString ("com.zenvalio.datamodel.country_flag", countryFlag);
        out.writeBundle (data);
    }

    public static final Parcelable.Creator<FootprintCoordinate> CREATOR
            = new Parcelable.Creator<FootprintCoordinate>() {
        public FootprintCoordinate createFromParcel(Parcel in) {
            return new FootprintCoordinate(in);
        }

        public FootprintCoordinate[] newArray(int size) {
            return new FootprintCoordinate[size];
        }
    };

    /**
     * name and id are required, so getString throws JSONException when either is missing. icon is
     * null only when the key is absent. Other optString fields give "" when absent, and placeId is
     * always null on this path. lat and lng pass through BigDecimal.valueOf before floatValue,
     * which rounds each double to the nearest float.
     */
    public FootprintCoordinate(JSONObject json, String userId, String mapId, String placeId) throws JSONException {

        populate(
            BigDecimal.valueOf (json.getDouble ("lat")).floatValue (),
            BigDecimal.valueOf (json.getDouble ("lng")).floatValue (),
            json.has("icon") ? json.optString("icon") : null,
            json.getString("name"),
            json.getString("id"),
            userId,
            json.optBoolean("planned", false),
            mapId,
            null,
            Calendar.getInstance ().getTimeInMillis(),
            json.optString("date_utc"),
            json.optString("insert_date"),
            json.optString("day"),
            (float)json.optDouble("progress"),
            json.optString("date_local"),
            json.optString("country_flag")
        );
    }
}
