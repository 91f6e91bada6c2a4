package app.database.migrations

import android.content.Context
import androidx.room.Room
import com.zenvalio.shared.data.local.LocalDatabase

/**
 * Opens the app's Room database; its migrations come with LocalDatabase_Impl. No chain of them
 * reaches version 18, so a file of an older version is made anew rather than failing every open.
 */
object LocalDatabaseBuilder {
    fun build(context: Context): LocalDatabase =
        Room.databaseBuilder(context.applicationContext, LocalDatabase::class.java, "zenvalio-local-database")
            .fallbackToDestructiveMigration(dropAllTables = true)
            .build()
}
