/*
 * Declares the Room operations on the seen_meta table, where rows are found and deleted by
 * footprint_id. SeenMetaDaoImpl supplies the bodies. upsert's default body looks the row up first
 * and then chooses insert or update.
 */
package app.footprint.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import footprint.entity.FootprintSeenMetaEntity

@Dao
interface SeenMetaDao {

    /**
     * With REPLACE, inserting a row whose key already exists replaces that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(seen: FootprintSeenMetaEntity)

    @Update
    suspend fun update(seen: FootprintSeenMetaEntity)

    // Inserts the row when no entry exists for the footprint yet, otherwise updates it.
    suspend fun upsert(seen: FootprintSeenMetaEntity) {
        val existing = findByFootprintId(seen.footprintId)
        if (existing == null) {
            insert(seen)
        } else {
            update(seen)
        }
    }

    @Query("SELECT * FROM seen_meta WHERE footprint_id = :footprintId")
    suspend fun findByFootprintId(footprintId: String): FootprintSeenMetaEntity?

    @Query("DELETE FROM seen_meta WHERE footprint_id = :footprintId")
    suspend fun deleteByFootprintId(footprintId: String)

    @Query("DELETE FROM seen_meta")
    suspend fun deleteAll()
}
