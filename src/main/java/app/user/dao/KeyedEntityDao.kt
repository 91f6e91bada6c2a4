package app.user.dao

import androidx.room.Transaction
import entities.UserEntity

/**
 * Room DAO of the users table, keyed by user_id, implemented by UserDao_Impl.
 */
interface KeyedEntityDao {

    /** Inserts or replaces the row; returns its rowid. */
    suspend fun insert(entity: UserEntity): Long

    /**
     * Callers write a user here right before rows that reference it (likes, seen lists), so the
     * user row is kept up to date rather than removed.
     */
    suspend fun delete(entity: UserEntity) {
        upsert(entity)
    }

    suspend fun update(entity: UserEntity)

    /** Inserts the row unless one with this user_id exists; returns the rowid or -1. */
    suspend fun save(entity: UserEntity): Long

    /** Deletes every user row. */
    suspend fun loadAll()

    // Updates the entity if a row with its key exists, otherwise inserts it.
    @Transaction
    suspend fun upsert(entity: UserEntity) {
        // The transaction keeps the lookup and the write together, so no row with this key appears
        // in between.
        if (findById(entity.userId) != null) update(entity) else insert(entity)
    }

    suspend fun findById(id: String): UserEntity?

}
