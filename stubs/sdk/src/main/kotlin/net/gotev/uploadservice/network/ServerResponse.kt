// Stand-in for gotev android-upload-service 4.x (net.gotev:uploadservice), not the real library.
package net.gotev.uploadservice.network

import java.net.HttpURLConnection
import java.util.LinkedHashMap

/** The server's answer to an upload. */
class ServerResponse(val code: Int, val body: ByteArray, val headers: LinkedHashMap<String, String>) {
    val bodyString: String get() = String(body, Charsets.UTF_8)
    val isSuccessful: Boolean get() = code in 200..399

    override fun toString() = "ServerResponse(code=$code, body=$bodyString, headers=$headers)"

    companion object {
        @JvmStatic fun successfulEmpty() = ServerResponse(200, ByteArray(0), LinkedHashMap())
    }
}

/** Makes the HTTP connections of uploads. */
interface HttpStack {
    fun newConnection(method: String, url: String): HttpURLConnection
}
