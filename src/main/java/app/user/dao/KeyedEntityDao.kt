package app.user.dao

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import androidx.room.Upsert
import entities.KeyedEntity

/**
 * Shared DAO methods for entities whose key comes from getPrimaryKey().
 */
interface KeyedEntityDao<T> where T: KeyedEntity{

    @Insert
    suspend fun insert(entity: T)

    @Delete
    suspend fun delete(entity: T)

    @Update
    suspend fun update(entity: T)

    @Upsert
    suspend fun save(entity: T)

    @Query("SELECT * FROM :tableName")
    suspend fun loadAll(): List<T>

    // Updates the entity if a row with its key exists, otherwise inserts it.
    @Transaction
    suspend fun upsert(entity: T) {
        // The transaction keeps the lookup and the write together, so no row with this key appears
        // in between.
        findById(entity.getPrimaryKey())
            ?.also {update(entity)}
            ?: insert(entity)
    }

    @Query ("SELECT * FROM blocked_users WHERE")
    suspend fun findById(userId: String): T?

}
