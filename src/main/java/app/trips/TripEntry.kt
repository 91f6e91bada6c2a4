package app.trips

import android.net.Uri

/**
 * A file handed to the footprint editor to attach: its content uri and its media type ("photo",
 * "video", "gpx" or "pdf"; null lets the editor tell it from the file).
 */
data class TripEntry(val id: Uri?, val name: String?)
