/*
 * Holds one point of a route or track: its position, transport mode, time, speed, altitude and a
 * planned flag. A waypoint can be built from explicit values, from a database Cursor row or from a
 * Parcel. Transport is kept as both a numeric id and a name, and the static TRANSPORT_NAMES table
 * resolves one from the other in either direction. The Parcel constructor and writeToParcel share
 * one Bundle with fixed keys, so the two must change together. transportNames builds its
 * selectable list from a copy of the table without id 95; the static block creates that copy once.
 */
package com.zenvalio.core.datamodel;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.common.collect.Iterables;
import com.mapbox.geojson.Point;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Waypoint implements Parcelable {
    /**
     * Null, so an empty transport choice carries no name; NO_TRANSPORT is the same null.
     */
    public static final String NO_NAME = null;
    public static final String NO_TRANSPORT = NO_NAME;
    // Transport IDs mapped to their names.
    public static final LinkedHashMap TRANSPORT_NAMES = new LinkedHashMap() {
        {
            // LinkedHashMap keeps insertion order, and transportNames returns the names in this
            // order. The ids are not contiguous and none is 0, which transportIdForName uses as
            // its not-found result.
            put(1, "flight");
            put(11, "walking");
            put(10, "hiking");
            put(30, "bicycle");
            put(31, "motorbike");
            put(33, "tuk_tuk");
            put(20, "car");
            put(21, "train");
            put(22, "bus");
            put(23, "camper");
            put(25, "caravan");
            put(24, "4x4");
            put(46, "swimming");
            put(44, "paddling");
            put(43, "motorboat");
            put(42, "sailing");
            put(45, "houseboat");
            put(40, "ferry");
            put(41, "cruise_ship");
            put(80, "horse");
            put(81, "skiing");
            put(70, "hitchhiking");
            put(27, "cable_car");
            put(5, "helicopter");
            put(90, "barefoot");
            put(95, "heels");
        }
    };
    /**
     * Filled in the static block below. That block runs after TRANSPORT_NAMES is populated because
     * static initializers run in textual order.
     */
    public static final LinkedHashMap TRANSPORT_NAMES_NO_HEELS;

    /**
     * Same map instance as TRANSPORT_NAMES under a typed view, so a change through either shows in
     * both.
     */
    @SuppressWarnings("unchecked")
    public static final Map<Integer, String> TRANSPORT_TYPES = TRANSPORT_NAMES;
    public static final Parcelable.Creator<Waypoint> CREATOR = new Parcelable.Creator<Waypoint>() {
        @Override
        public Waypoint createFromParcel(Parcel parcel) {
            return new Waypoint(parcel);
        }

        @Override
        public Waypoint[] newArray(int size) {
            return new Waypoint[size];
        }
    };
    private int altitude;
    private long id;
    private Point location;
    private boolean planned;
    private long time;
    private int transportId;
    private String transportName;
    private int speed;

    static {
        // Copies rather than aliases, so removing 95 here leaves TRANSPORT_NAMES intact; from the
        // 26 entries above, the copy keeps 25.
        LinkedHashMap linkedHashMap = new LinkedHashMap(TRANSPORT_NAMES);
        TRANSPORT_NAMES_NO_HEELS = linkedHashMap;
        linkedHashMap.remove(95);
    }

    public Waypoint(long id, double latitude, double longitude, int transportId) {
        this.id = id;
        // fromLngLat takes longitude first, so the arguments are swapped relative to this
        // constructor's parameters. An id missing from the table leaves transportName null.
        this.location = Point.fromLngLat(longitude, latitude);
        this.transportId = transportId;
        this.transportName = (String) TRANSPORT_NAMES.get(Integer.valueOf(transportId));
    }

    public static int transportIdForName(String name) {
        // Scans in insertion order and returns the id of the first name that matches exactly. For
        // example, "car" gives 20, while an unknown or null name falls through to 0 because no
        // value in the table is null.
        for (Map.Entry entry : (Set<Map.Entry>) TRANSPORT_NAMES.entrySet()) {
            if (TextUtils.equals(name, (CharSequence) entry.getValue())) {
                return ((Integer) entry.getKey()).intValue();
            }
        }
        return 0;
    }

    // Optionally prepends an empty entry to the selectable transport names.
    public static String[] transportNames(boolean empty) {
        String[] array = (String[]) Iterables.toArray(TRANSPORT_NAMES_NO_HEELS.values(), String.class);
        if (empty) {
            // For example, 25 names give a 26-element array with null at index 0 and the names
            // shifted to indexes 1 to 25.
            String[] newData = new String[array.length + 1];
            newData[0] = NO_NAME;
            System.arraycopy(array, 0, newData, 1, array.length);
            return newData;
        }
        return array;
    }

    public int getAltitude() {
        return this.altitude;
    }

    public long getId() {
        return this.id;
    }

    public Point getLocation() {
        return this.location;
    }

    public Point getPoint() {
        return this.location;
    }

    public void setPoint(Point point) {
        this.location = point;
    }

    public static int transportCodeOf(String name) {
        return transportIdForName(name);
    }

    public int getTransportCode() {
        return this.transportId;
    }

    public String getTransport() {
        return this.transportName;
    }

    public boolean hasSameTransport(Waypoint otherWaypoint) {
        return hasSameTransportAs(otherWaypoint);
    }

    public int getSpeed() {
        return this.speed;
    }

    public long getTime() {
        return this.time;
    }

    public String getTransportName() {
        return this.transportName;
    }

    public int getTransportId() {
        return this.transportId;
    }

    public boolean isFlight() {
        return this.transportId == 1;
    }

    public boolean isPlanned() {
        return this.planned;
    }

    public void setFlightIf(boolean flight) {
        if (flight) {
            // When flight is false nothing changes and the current transport is kept.
            setTransport("flight", 1);
        }
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPlanned(boolean planned) {
        this.planned = planned;
    }

    public void setLocation(Point point) {
        this.location = point;
    }

    public void setTransport(String name, int id) {
        // Name and id are stored as given, with no check against TRANSPORT_NAMES, so callers must
        // pass a matching pair.
        this.transportName = name;
        this.transportId = id;
    }

    public boolean hasSameTransportAs(Waypoint otherWaypoint) {
        // Compares ids only, and otherWaypoint must be non-null. Two waypoints built from names
        // missing from the table both get id 0, so they compare as the same transport.
        return otherWaypoint.transportId == this.transportId;
    }

    public boolean hasTransportName(String name) {
        // TextUtils.equals treats two nulls as equal, so a waypoint with no name matches NO_NAME.
        return TextUtils.equals(this.transportName, name);
    }

    public Waypoint(long id, double latitude, double longitude, int transportId, boolean planned) {
        this.id = id;
        this.location = Point.fromLngLat(longitude, latitude);
        this.transportId = transportId;
        this.transportName = (String) TRANSPORT_NAMES.get(Integer.valueOf(transportId));
        this.planned = planned;
    }

    public Waypoint(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        this.location = Point.fromLngLat(cursor.getDouble(cursor.getColumnIndexOrThrow("lng")), cursor.getDouble(cursor.getColumnIndexOrThrow("lat")));
        // The stored time is divided by 1000 and rounded half up; for example, 1499 becomes 1 and
        // 1500 becomes 2.
        this.time = Math.round(cursor.getLong(cursor.getColumnIndexOrThrow("time")) / 1000.0d);
        this.speed = cursor.getInt(cursor.getColumnIndexOrThrow("speed"));
        this.altitude = cursor.getInt(cursor.getColumnIndexOrThrow("altitude"));
        this.transportName = cursor.getString(cursor.getColumnIndexOrThrow("transport"));
        // The id is derived from the stored name, so a name missing from the table gives 0.
        // planned is not read and stays false.
        this.transportId = transportIdForName(this.transportName);
    }

    public Waypoint(Parcel parcel) {
        Bundle readBundle = parcel.readBundle(getClass().getClassLoader());
        // A null bundle leaves every field at its default, including a null location.
        if (readBundle == null) {
            return;
        }
        // Keys and types must mirror writeToParcel exactly. Here the transport id is read back as
        // stored rather than derived again from the name.
        this.id = readBundle.getLong("id");
        this.location = Point.fromLngLat(readBundle.getDouble("lng"), readBundle.getDouble("lat"));
        this.transportName = readBundle.getString("transport");
        this.transportId = readBundle.getInt("transportID");
        this.planned = readBundle.getBoolean("planned");
        this.time = readBundle.getLong("time");
        this.speed = readBundle.getInt("speed");
        this.altitude = readBundle.getInt("altitude");
    }

    public Waypoint(Point point, String transportName) {
        this.location = point;
        this.transportName = transportName;
        // id, time, speed and altitude stay 0, and planned stays false.
        this.transportId = transportIdForName(transportName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Bundle bundle = new Bundle();
        bundle.putLong("id", this.id);
        // Requires a non-null location.
        bundle.putDouble("lat", this.location.latitude());
        bundle.putDouble("lng", this.location.longitude());
        bundle.putString("transport", this.transportName);
        bundle.putInt("transportID", this.transportId);
        bundle.putBoolean("planned", this.planned);
        bundle.putLong("time", this.time);
        bundle.putInt("speed", this.speed);
        bundle.putInt("altitude", this.altitude);
        // All fields travel in this one Bundle, which the Parcel constructor reads back with
        // readBundle.
        parcel.writeBundle(bundle);
    }
}
