// Stand-in for gotev android-upload-service 4.x (net.gotev:uploadservice), not the real library.
package net.gotev.uploadservice.network.hurl

import net.gotev.uploadservice.UploadServiceConfig
import net.gotev.uploadservice.network.HttpStack
import java.net.HttpURLConnection
import java.net.URL

/** Uploads over [HttpURLConnection]. */
class HurlStack @JvmOverloads constructor(
    private val userAgent: String = UploadServiceConfig.defaultUserAgent,
    private val followRedirects: Boolean = true,
    private val useCaches: Boolean = false,
    private val connectTimeoutMillis: Int = 15000,
    private val readTimeoutMillis: Int = 30000,
) : HttpStack {
    override fun newConnection(method: String, url: String): HttpURLConnection =
        (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            instanceFollowRedirects = followRedirects
            this.useCaches = this@HurlStack.useCaches
            connectTimeout = connectTimeoutMillis
            readTimeout = readTimeoutMillis
            doInput = true
            doOutput = true
            setRequestProperty("User-Agent", userAgent)
        }
}
