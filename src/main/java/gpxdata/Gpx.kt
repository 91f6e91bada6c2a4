package gpxdata

import java.util.Date

/**
 * A parsed GPX file: its tracks (each a list of segments of points) and its waypoints.
 */
class Gpx(
    val tracks: List<Track>,
    val wayPoints: List<WayPoint>
) {
    /**
     * One `trk` element: its segments in file order.
     */
    class Track(val name: String?, val trackSegments: List<TrackSegment>)

    /**
     * One `trkseg` element: its points in file order.
     */
    class TrackSegment(val trackPoints: List<TrackPoint>)

    /**
     * One `trkpt` element. Elevation and time are null when the file has none.
     */
    class TrackPoint(
        val latitude: Double,
        val longitude: Double,
        val elevation: Double?,
        val time: Date?
    )

    /**
     * One `wpt` element with its optional name.
     */
    class WayPoint(
        val latitude: Double,
        val longitude: Double,
        val elevation: Double?,
        val time: Date?,
        val name: String?
    )
}
