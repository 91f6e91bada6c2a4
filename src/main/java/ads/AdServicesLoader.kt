/*
 * Runs a caller-supplied factory on the given context and returns null instead of propagating a
 * NoClassDefFoundError.
 */
package ads

import android.content.Context

object AdServicesLoader {
    fun invokeAdServices(context: Context, tag: String, manager: (Context) -> Any?): Any? {
        return try {
            manager(context)
        } catch (e: NoClassDefFoundError) {
            "Unable to find adservices code, check manifest for uses-library tag, versionS=${Downloader.version()}"
            null
        }
    }
}
