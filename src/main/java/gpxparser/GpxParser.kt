/*
 * Builds a Gpx from a GPX stream by walking an XmlPullParser top-down. parse hands each trk or wpt
 * start tag to its reader, and each reader consumes events up to the END_TAG that closes its own
 * element, leaving the cursor there for the caller's loop. Both kinds of point go through
 * readPoint into a mutable PointData that is then copied into the model type; unknown elements go
 * to skip, and times go to parseTime, which applies the zone offset by hand.
 */
package gpxparser

import android.util.Xml
import gpxdata.Gpx
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Reads a GPX 1.0/1.1 document into a [Gpx]: tracks with their segments and points, and
 * waypoints. Elements it does not know are skipped. Malformed XML throws XmlPullParserException.
 */
class GpxParser {

    /**
     * The caller keeps the stream; nothing here closes it.
     */
    fun parse(input: InputStream): Gpx {
        val parser = Xml.newPullParser()
        // With namespaces off, names are compared as written, so a prefixed tag such as gpx:trk is
        // skipped.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        parser.setInput(input, null)
        parser.nextTag()
        // Throws unless the first tag is gpx.
        parser.require(XmlPullParser.START_TAG, null, "gpx")
        val tracks = mutableListOf<Gpx.Track>()
        val wayPoints = mutableListOf<Gpx.WayPoint>()
        // Stops at </gpx>: every child's end tag is consumed by that child's reader.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            when (parser.name) {
                "trk" -> tracks.add(readTrack(parser))
                "wpt" -> wayPoints.add(readWayPoint(parser))
                else -> skip(parser)
            }
        }
        return Gpx(tracks, wayPoints)
    }

    private fun readTrack(parser: XmlPullParser): Gpx.Track {
        var name: String? = null
        val segments = mutableListOf<Gpx.TrackSegment>()
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            when (parser.name) {
                "name" -> name = readText(parser)
                "trkseg" -> segments.add(readSegment(parser))
                else -> skip(parser)
            }
        }
        return Gpx.Track(name, segments)
    }

    private fun readSegment(parser: XmlPullParser): Gpx.TrackSegment {
        val points = mutableListOf<Gpx.TrackPoint>()
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            if (parser.name == "trkpt") {
                val point = readPoint(parser)
                // A name inside trkpt is read but dropped here.
                points.add(Gpx.TrackPoint(point.lat, point.lon, point.elevation, point.time))
            } else {
                skip(parser)
            }
        }
        return Gpx.TrackSegment(points)
    }

    private fun readWayPoint(parser: XmlPullParser): Gpx.WayPoint {
        val point = readPoint(parser)
        return Gpx.WayPoint(point.lat, point.lon, point.elevation, point.time, point.name)
    }

    private class PointData(val lat: Double, val lon: Double) {
        var elevation: Double? = null
        var time: Date? = null
        var name: String? = null
    }

    /**
     * Reads the lat/lon attributes and the ele, time and name children of a point element.
     */
    private fun readPoint(parser: XmlPullParser): PointData {
        // Attributes are read while still on the start tag; a missing or non-numeric value such as
        // lat="abc" throws.
        val lat = parser.getAttributeValue(null, "lat")?.toDoubleOrNull()
            ?: throw XmlPullParserException("point without lat", parser, null)
        val lon = parser.getAttributeValue(null, "lon")?.toDoubleOrNull()
            ?: throw XmlPullParserException("point without lon", parser, null)
        val point = PointData(lat, lon)
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            when (parser.name) {
                "ele" -> point.elevation = readText(parser).toDoubleOrNull()
                "time" -> point.time = parseTime(readText(parser))
                "name" -> point.name = readText(parser)
                else -> skip(parser)
            }
        }
        return point
    }

    private fun readText(parser: XmlPullParser): String {
        var result = ""
        // For an empty element next() is already the end tag and "" comes back, so an empty ele
        // gives null; otherwise nextTag steps onto the end tag.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.text
            parser.nextTag()
        }
        return result.trim()
    }

    /**
     * Starts on a start tag and returns on its matching end tag: <ext><a/></ext> counts 2, 1, 0.
     */
    private fun skip(parser: XmlPullParser) {
        var depth = 1
        while (depth != 0) {
            when (parser.next()) {
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.START_TAG -> depth++
            }
        }
    }

    /**
     * ISO 8601 as GPX writes it, e.g. "2021-06-01T10:20:30Z", "2021-06-01T10:20:30.5+02:00".
     * Null when the text does not match.
     */
    private fun parseTime(text: String): Date? {
        val match = TIME.matchEntire(text) ?: return null
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        // The local fields are first read as UTC; the offset is applied below.
        format.timeZone = TimeZone.getTimeZone("UTC")
        var millis = format.parse(match.groupValues[1])?.time ?: return null
        val fraction = match.groupValues[2]
        if (fraction.isNotEmpty()) {
            // ".5" becomes "0.5", i.e. 500 ms; digits beyond milliseconds are cut off.
            millis += (("0$fraction").toDouble() * 1000).toLong()
        }
        val zone = match.groupValues[3]
        if (zone.isNotEmpty() && zone != "Z") {
            val sign = if (zone[0] == '-') -1 else 1
            val digits = zone.substring(1).replace(":", "")
            // "+02:00" or "+0200" gives "0200", i.e. 120 minutes.
            val offsetMinutes = digits.substring(0, 2).toInt() * 60 + digits.substring(2).toInt()
            // Subtracting the offset gives UTC: 10:20:30+02:00 becomes 08:20:30Z.
            millis -= sign * offsetMinutes * 60_000L
        }
        return Date(millis)
    }

    private companion object {
        val TIME = Regex("""(\d{4}-\d{2}-\d{2}T\d{2}:\d{2}:\d{2})(\.\d+)?(Z|[+-]\d{2}:?\d{2})?""")
    }
}
