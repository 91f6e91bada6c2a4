package startup

import android.app.Activity
import com.zenvalio.core.util.TempFileCleaner

/**
 * Housekeeping when the main activity is created: cached PDF files older than 14 days and GPX
 * files older than one day are deleted, as the older main activity cleaned its file cache here.
 */
class StartupChecker(private val activity: Activity) {
    fun check() {
        TempFileCleaner.cleanPdfCache(activity, 14)
        TempFileCleaner.cleanGpxCache(activity, 1)
    }
}
