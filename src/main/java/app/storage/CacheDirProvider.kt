/*
 * Supplies the context's cache directory as an okio Path built from its absolute path.
 */
package app.storage

import android.content.Context
import okio.Path
import okio.Path.Companion.toPath

class CacheDirProvider(private val context: Context) {
    fun getCacheDirectory(): Path {
        return context.cacheDir.absolutePath.toPath()
    }
}
