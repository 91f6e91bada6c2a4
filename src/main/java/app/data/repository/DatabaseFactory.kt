/*
 * Builds the app's Room database; queries Room dispatches itself run one at a time on a single
 * background thread.
 */
package app.data.repository

import android.content.Context
import androidx.room.Room
import com.zenvalio.core.database.AppDatabase
import java.util.concurrent.Executors

fun createDatabase(
    ctx: Context
): AppDatabase {
    // The application context outlives any activity passed in as ctx.
    val applicationContext = ctx.applicationContext
    return Room
        .databaseBuilder(
            applicationContext,
            AppDatabase::class.java,
            "fp-local-android-database"
        )
        .setQueryExecutor(Executors.newSingleThreadExecutor())
        .build()
}
