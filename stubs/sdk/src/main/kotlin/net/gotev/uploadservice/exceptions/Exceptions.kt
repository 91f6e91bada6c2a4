// Stand-in for gotev android-upload-service 4.x (net.gotev:uploadservice), not the real library.
package net.gotev.uploadservice.exceptions

import net.gotev.uploadservice.network.ServerResponse

/** The server answered with an error code. */
class UploadError(val serverResponse: ServerResponse) : Throwable("Upload error")

/** The upload was cancelled. */
class UserCancelledUploadException : Throwable("User cancelled upload")
