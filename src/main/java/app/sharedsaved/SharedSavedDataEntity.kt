/*
 * Row of shared_saved_data: one text payload per key, stamped with the date it was saved.
 */
package app.sharedsaved

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.todayIn

/**
 * When no savedDate is passed, it defaults to today's date in the device's current time zone.
 */
@Entity(tableName = "shared_saved_data")
data class SharedSavedDataEntity(
    @PrimaryKey
    val key: String,
    @ColumnInfo(name = "savedDate")
    val savedDate: LocalDate = Clock.System.todayIn(TimeZone.currentSystemDefault()),
    @ColumnInfo(name = "data")
    val data: String,
)
