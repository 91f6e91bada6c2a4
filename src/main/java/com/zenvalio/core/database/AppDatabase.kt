/*
 * Room database base class exposing a single DAO for shared saved data.
 */
package com.zenvalio.core.database

import app.sharedsaved.SharedSavedDataDao
import androidx.room.RoomDatabase

abstract class AppDatabase: RoomDatabase(){
    abstract fun getSharedSavedDao(): SharedSavedDataDao
}
