/*
 * Tracks which footprint secrets have been seen, keeping an in-memory set alongside a string set
 * persisted in the default shared preferences. markSeen runs on an IO coroutine and, like
 * clearSeen, locks on the in-memory set, so the check, the add and the write happen together.
 * getSeen reads only the persisted set and does not fill the in-memory one.
 */
package app.storage

import android.content.Context
import androidx.preference.PreferenceManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object SeenListStore {
    private const val SEEN_LIST_KEY = "com.zenvalio.app.SHARED_PREF_SEEN_LIST"

    // Keep a small in-memory set for fast checks.
    private val seenSet = mutableSetOf<String>()

    private val scope = CoroutineScope(Dispatchers.IO)

    @JvmStatic
    fun getSeenSet() = seenSet

    fun clearSeen(context: Context) {
        synchronized(seenSet) {
            seenSet.clear()
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            sharedPreferences.edit().remove(SEEN_LIST_KEY).apply()
        }
    }

    fun getSeen(context: Context): MutableSet<String>? {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Gives an empty set when nothing has been stored yet.
        return sharedPreferences.getStringSet(SEEN_LIST_KEY, setOf<String>())
    }

    fun markSeen(footprintSecret: String, context: Context) {
        scope.launch {
            synchronized(seenSet) {
                try {
                    // A secret already in memory skips the preferences write, and returning from
                    // the launch releases the lock.
                    if (getSeenSet().contains(footprintSecret)) return@launch

                    // Update in-memory
                    getSeenSet().add(footprintSecret)

                    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                    val rawSet = sharedPreferences.getStringSet(SEEN_LIST_KEY, mutableSetOf())!!
                    // Copies the stored set before adding, because Android forbids modifying the
                    // set instance that getStringSet returns.
                    val mutableSet = rawSet.toMutableSet()
                    mutableSet.add(footprintSecret)
                    sharedPreferences.edit().putStringSet(SEEN_LIST_KEY, mutableSet).apply()
                } catch (e: NullPointerException) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }
    }
}
