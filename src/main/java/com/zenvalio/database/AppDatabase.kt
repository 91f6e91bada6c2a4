package com.zenvalio.database

import androidx.room.RoomDatabase
import com.zenvalio.app.sharedViewModel.BaseSharedSavedDataDao

/**
 * Room database holding the shared saved data table.
 */
abstract class AppDatabase : RoomDatabase() {
    /**
     * Implemented in AppDatabase_Impl, which creates the DAO lazily and reuses it.
     */
    abstract fun getSharedSavedDataDao(): BaseSharedSavedDataDao
}
