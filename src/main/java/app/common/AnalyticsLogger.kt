/*
 * Forwards named events to Firebase Analytics, copying each string parameter into a Bundle; a null
 * map sends an empty bundle.
 */
package app.common

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsLogger(
    private val context: Context
) : Downloader {

    /**
     * Built on the first logEvent call, not at construction.
     */
    private val analytics by lazy { createAnalytics() }

    private fun createAnalytics() = FirebaseAnalytics.getInstance(context)

    override fun logEvent(name: String, params: Map<String,String>?) {
        val bundle = Bundle()
        params?.forEach { (key, value) -> bundle.putString(key, value) }
        analytics.logEvent(name, bundle)
    }
}
