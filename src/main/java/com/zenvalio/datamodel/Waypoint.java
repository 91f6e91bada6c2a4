/*
 * Holds one point of a route: a Mapbox Point, an optional id, time, speed, altitude, a planned
 * flag and a transport mode kept twice, once as a name and once as a numeric id. TRANSPORT_TYPES
 * pairs the ids with the names. Constructors given a name look up the id through
 * getTransportIdFromString, while the one given an id looks up the name; unknown values end up as
 * 0 or null. isFlight and transportEquals(Waypoint) compare ids while transportEquals(String)
 * compares names, so the two must stay consistent. The Cursor and Parcel constructors rebuild the
 * fields, and writeToParcel writes them back through a Bundle.
 */
package com.zenvalio.datamodel;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.common.collect.ImmutableList;
import com.mapbox.geojson.Point;

import java.util.LinkedHashMap;
import java.util.Map;

public class Waypoint implements Parcelable {

    private long id;
    private Point point;
    /**
     * Set only by the Cursor and Parcel constructors; the Cursor constructor divides the stored
     * value by 1000 and rounds it.
     */
    private long time;
    private int speed;
    private int altitude;
    private String transport;
    private int transportID;
    private boolean planned;

    /**
     * null marks an unknown mode; getTransportIdFromString maps it to 0, and
     * getTransportValuesAsArray can put it first.
     */
    public static final String TRANSPORT_NONE = null;
    public static final int TRANSPORT_ID_FLIGHT = 1;
    public static final String TRANSPORT_FLIGHT = "flight";
    /**
     * Insertion-ordered map from transport id to name, so iteration and getTransportValuesAsArray
     * follow the order of the puts below, not the numeric ids. It is filled by an instance
     * initializer of an anonymous subclass.
     */
    public static final LinkedHashMap<Integer, String> TRANSPORT_TYPES = new LinkedHashMap<Integer, String>() {{
        put(TRANSPORT_ID_FLIGHT, TRANSPORT_FLIGHT);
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
        put(70, "hitchhiking");
        put(27, "cable_car");
        put(5, "helicopter");
        put(90, "barefoot");
        put(95, "heels");
    }};


    /**
     * @param transport null if you do not know the transportation option
     */
    public Waypoint(final double lat, final double lng, final String transport) {
        // Mapbox takes longitude first, hence the swapped order; the id is derived from the name,
        // so a null or unknown name gives 0.
        this.point = Point.fromLngLat(lng, lat);
        this.transport = transport;
        this.transportID = Waypoint.getTransportIdFromString(transport);
    }

    /**
     * is the transportation of the given Waypoint the same as in this way point?
     */
    public boolean transportEquals(Waypoint transport) {
        // Compares ids only, so two waypoints whose transports are both unknown (id 0) count as
        // equal.
        return transport.transportID == this.transportID;
    }

    /**
     * is the transportation of this Waypoint the same as in the given string?
     */
    public boolean transportEquals(String transport) {
        // Null-safe comparison of names: two nulls are equal, while null and any name are not.
        return TextUtils.equals(this.transport, transport);
    }

    /**
     * @param transportId 0 if you do not know the transportation option
     */
    public Waypoint(final long id, final double lat, final double lng, int transportId) {
        this.id = id;
        this.point = Point.fromLngLat(lng, lat);
        // An id not in the map, such as 0, leaves transport null, while the id itself is still
        // kept as given.
        this.transport = TRANSPORT_TYPES.get(transportId);
        this.transportID = transportId;
    }

    public Waypoint(Point point, final String transport) {
        this.point = point;
        this.transport = transport;
        this.transportID = Waypoint.getTransportIdFromString(transport);
    }

    public Waypoint(final Parcel in) {
        // A null Bundle leaves every field at its default, including point as null.
        Bundle bundle = in.readBundle(getClass().getClassLoader());

        if (bundle != null) {
            id = bundle.getLong("id");
            point = Point.fromLngLat(bundle.getDouble("lng"), bundle.getDouble("lat"));
            transport = bundle.getString("transport");
            transportID = bundle.getInt("transportID");
            planned = bundle.getBoolean("planned");
            time = bundle.getLong("time");
            speed = bundle.getInt("speed");
            altitude = bundle.getInt("altitude");
        }
    }

    public Waypoint(final Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        this.point = Point.fromLngLat(
                cursor.getDouble(cursor.getColumnIndexOrThrow("lng")),
                cursor.getDouble(cursor.getColumnIndexOrThrow("lat")));
        // The stored time is divided by 1000 and rounded half up, so 1499 becomes 1 and 1500
        // becomes 2.
        this.time = Math.round((double) cursor.getLong(cursor.getColumnIndexOrThrow("time")) / 1000d);
        this.speed = cursor.getInt(cursor.getColumnIndexOrThrow("speed"));
        this.altitude = cursor.getInt(cursor.getColumnIndexOrThrow("altitude"));
        this.transport =
                cursor.getString(cursor.getColumnIndexOrThrow("transport"));
        this.transportID = Waypoint.getTransportIdFromString(this.transport);
    }

    /**
     * Linear scan of TRANSPORT_TYPES by name; for example, car returns 20. A null or unmatched
     * name returns 0, since no entry has a null name.
     */
    public static int getTransportIdFromString(String transport) {
        for (Map.Entry<Integer, String> entry : TRANSPORT_TYPES.entrySet()) {
            if (TextUtils.equals(transport, entry.getValue())) {
                return entry.getKey();
            }
        }
        return 0;
    }

    public static String[] getTransportValuesAsArray(final boolean addTransportNone) {
        // All 25 names in map order. With addTransportNone, a null is put first, giving 26 entries
        // in which index i+1 holds the name at index i of the plain array.
        String[] arrayValues = ImmutableList.copyOf(Waypoint.TRANSPORT_TYPES.values()).toArray(new String[0]);
        if (addTransportNone) {
            String[] finalArrayValues = new String[arrayValues.length + 1];
            finalArrayValues[0] = Waypoint.TRANSPORT_NONE;
            System.arraycopy(arrayValues, 0, finalArrayValues, 1, arrayValues.length);
            return finalArrayValues;
        } else {
            return arrayValues;
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public long getTime() {
        return time;
    }

    public int getSpeed() {
        return speed;
    }

    public int getAltitude() {
        return altitude;
    }

    public boolean isFlight() {
        return transportID == TRANSPORT_ID_FLIGHT;
    }

    /**
     * Only true changes anything, setting the flight name and id together; false leaves the
     * current transport untouched.
     */
    public void setFlight(final boolean flight) {
        if (flight) {
            this.transport = TRANSPORT_FLIGHT;
            this.transportID = TRANSPORT_ID_FLIGHT;
        }
    }

    public String getTransport() {
        return transport;
    }

    public int getTransportId() {
        return transportID;
    }

    /**
     * Name and id are stored as given, without a lookup, so the caller must pass a matching pair;
     * otherwise isFlight and the two transportEquals overloads can disagree.
     */
    public void setTransport(final String transport, final int transportID) {
        this.transport = transport;
        this.transportID = transportID;
    }

    public void setPlanned(final boolean planned) {
        this.planned = planned;
    }

    public boolean isPlanned() {
        return planned;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // point must be non-null here, since its latitude and longitude are read; only these two
        // coordinates are parcelled, not the Point object.
        Bundle bundle = new Bundle();
        bundle.putLong("id", id);
        bundle.putDouble("lat", point.latitude());
        bundle.putDouble("lng", point.longitude());
        bundle.putString("transport", transport);
        bundle.putInt("transportID", transportID);
        bundle.putBoolean("planned", planned);
        bundle.putLong("time", time);
        bundle.putInt("speed", speed);
        bundle.putInt("altitude", altitude);
        dest.writeBundle(bundle);
    }

    public static final Parcelable.Creator<Waypoint> CREATOR = new Parcelable.Creator<Waypoint>() {
        @Override
        public Waypoint createFromParcel(final Parcel source) {
            return new Waypoint(source);
        }

        @Override
        public Waypoint[] newArray(final int size) {
            return new Waypoint[size];
        }
    };
}
