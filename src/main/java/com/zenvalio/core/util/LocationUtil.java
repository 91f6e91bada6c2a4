/*
 * Checks whether device location can be used, and converts coordinates between text and signed
 * decimal degrees. isLocationUnavailable combines the GPS-setting and permission checks.
 * parseCoordinate accepts degree-minute-second or plain decimal input with optional compass
 * letters. formatCoordinate turns a value back into degrees and decimal minutes, and formatPoint
 * applies it to a Mapbox Point's latitude and longitude.
 */
package com.zenvalio.core.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.mapbox.geojson.Point;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class LocationUtil {

    /**
     * On Android 10 (Q) and later, both background and fine location must be granted; older
     * versions check only fine location.
     */
    public static boolean isLocationPermissionMissing(final Context context) {
        String perm;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            perm = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
            if(ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED)
                return true;

            perm = Manifest.permission.ACCESS_FINE_LOCATION;
            if(ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED)
                return true;
        }
        perm = Manifest.permission.ACCESS_FINE_LOCATION;
        return ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when location is off as a whole or the GPS provider alone is off, so network-only
     * location still counts as disabled.
     */
    public static boolean isGpsDisabled(final Context context) {
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if(!LocationManagerCompat.isLocationEnabled(lm))
            return true;

        return !lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isLocationUnavailable(final Context context) {
        // The GPS state is checked first; the permission checks run only when GPS is on.
        return isGpsDisabled(context) || isLocationPermissionMissing(context);
    }

    public static double parseCoordinate(final String gpsStr, final boolean lat) {
        // Groups used below: 1 and 10 are the leading and trailing compass letters, 2 the signed
        // degrees, 5 the minutes (apostrophe optional) and 8 the seconds, which need a double
        // quote. A dot or comma may be the decimal mark. The degree sign is required, so plain
        // numbers fall through to degPattern.
        Pattern degMinSecPattern = Pattern.compile("^([NSWE]{1})?[ ]*([-+]?(\\d+[.,])?\\d+)[ ]*°[ ]*(((\\d*[.,])?\\d+)[ ]*'?)?[ ]*(((\\d+[.,])?\\d+)[ ]*\\\")?[ ]*([NSWE]{1})?$");
        Pattern degPattern = Pattern.compile("([NSWE]{1})?[ ]*([-+]?(\\d*[.,])?\\d+)[ ]*([NSWE]{1})?");
        Matcher dmsmatcher = degMinSecPattern.matcher(gpsStr.trim());
        Matcher degmatcher = degPattern.matcher(gpsStr.trim());

        String orientation;
        String orientation2;
        String deg;
        String minStr;
        String secStr;

        double d;
        double m;
        double s;

        if(dmsmatcher.matches()) {
            orientation = dmsmatcher.group(1);
            orientation2 = dmsmatcher.group(10);
            deg = dmsmatcher.group(2);
            minStr = dmsmatcher.group(5);
            secStr = dmsmatcher.group(8);
            d = Double.parseDouble(deg.replace(',', '.'));
            m = minStr != null ? Double.parseDouble(minStr.replace(',', '.')) : 0;
            s = secStr != null ? Double.parseDouble(secStr.replace(',', '.')) : 0;
            // Minutes and seconds take the sign of the degrees, so -48° 30' gives -48 - 0.5 =
            // -48.5 rather than -47.5.
            if(d < 0)
                m *= -1;
            if(d < 0)
                s *= -1;
            // Example: N 48° 12' 30" gives 48 + 12/60 + 30/3600 = 48.2083.
            d += m / 60;
            d += s / (60 * 60);
        } else if(degmatcher.matches()) {
            orientation = degmatcher.group(1);
            orientation2 = degmatcher.group(4);
            deg = degmatcher.group(2);
            d = Double.parseDouble(deg.replace(',', '.'));
        } else {
            throw new IllegalArgumentException("gps");
        }
        // A leading letter wins over a trailing one; E or W on a latitude, or N or S on a
        // longitude, throws.
        if(orientation == null)
            orientation = orientation2;
        if(orientation != null && (orientation.matches("[EW]") && lat || orientation.matches("[NS]") && !lat))
            throw new IllegalArgumentException("orientation");
        // W and S flip the sign of the parsed value.
        if(orientation != null && orientation.matches("[WS]"))
            d *= -1;
        if(lat && (d > 90 || d < -90))
            throw new IllegalArgumentException("lat");
        // Longitudes are wrapped into -180..180 by whole turns, e.g. W 200 becomes -200 and then
        // 160; latitudes outside -90..90 have already thrown.
        if(!lat) {
            while(d < -180)
                d += 360;
            while(d > +180)
                d -= 360;
        }
        return d;
    }

    public static String formatCoordinate(final double coord, final boolean lat) {
        String prefix;
        if(lat)
            prefix = coord < 0 ? "S" : "N";
        else
            prefix = coord < 0 ? "W" : "E";

        // The fractional degrees times 600 count tenths of a minute. When rounding reaches 600 it
        // carries into the degrees, e.g. 10.99995 gives 11°0.0'.
        double dobleminutes = Math.abs(coord % 1);
        long tenths = Math.round(dobleminutes * 3600.0 / 6.0);
        int degrees = (int) Math.abs(coord) + (int) (tenths / 600);
        // The value is decimal minutes with one digit after the point: 48.2083 gives 125 tenths,
        // printed as 48°12.5' N. The sign appears only in the compass letter.
        double seconds = (tenths % 600) / 10.0;

        return  degrees + "°" + seconds + "' " + prefix;
    }

    public static String formatPoint(final Point point) {
        return formatCoordinate(point.latitude(), true) + " " + formatCoordinate(point.longitude(), false);
    }
}
