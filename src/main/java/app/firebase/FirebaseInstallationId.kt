package app.firebase

/**
 * [@param] fid The installation ID.
 * [@param] authToken The Firebase Installations Auth token for this Firebase Installation.
 */
data class FirebaseInstallationId(
		val fid: String?,
		val authToken: String?
)
