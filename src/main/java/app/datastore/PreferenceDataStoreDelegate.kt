/*
 * Lazily builds one preferences DataStore per delegate instance and returns it to every Context
 * that reads the property. The first getValue call creates the store under a lock, using the
 * application context, the migration producer and the file from preferencesFile. Later calls
 * return the cached store without locking.
 */
package app.datastore

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope

// Public delegate class (DataStore API)
class PreferenceDataStoreDelegate(
    private val name: String,
    private val corruptionHandler: ReplaceFileCorruptionHandler<Preferences>?,
    private val produceMigrations: (Context) -> List<DataMigration<Preferences>>,
    private val scope: CoroutineScope
) : ReadOnlyProperty<Context, DataStore<Preferences>> {

    /**
     * Volatile so that the unlocked read in getValue sees a store that another thread published
     * inside the lock.
     */
    @Volatile
    private var cachedStore: DataStore<Preferences>? = null
    private val lock = Any()

    override fun getValue(thisRef: Context, property: KProperty<*>): DataStore<Preferences> {
        // Double-checked: the first read skips the lock once the store exists, and the second read
        // inside the lock stops two racing threads from building two stores over one file.
        return cachedStore ?: synchronized(lock) {
            cachedStore ?: thisRef.applicationContext.let { context ->
                PreferenceDataStoreFactory.create(
                    corruptionHandler = corruptionHandler,
                    migrations = produceMigrations(context),
                    scope = scope
                ) {
                    // The factory calls this lambda itself to find the file, under the application
                    // context's datastore directory.
                    context.preferencesFile(name) // call into Kotlin extension
                }.also { cachedStore = it }
            }
        }
    }
}
