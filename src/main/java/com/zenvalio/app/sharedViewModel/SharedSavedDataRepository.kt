/*
 * Declares storage operations for keyed saved entries: insert, lookup by key in suspending and
 * blocking forms, and deletion by entity, key or all.
 */
package com.zenvalio.app.sharedViewModel

interface SharedSavedDataRepository {
    suspend fun insertData(data: SharedSavedDataEntity)

    suspend fun getDataByKey(key: String): SharedSavedDataEntity?

    fun getDataByKeySync(key: String): SharedSavedDataEntity?

    suspend fun deleteData(data: SharedSavedDataEntity)

    /**
     * Called by tryClearSharedData to wipe every saved entry.
     */
    suspend fun deleteAllData()

    suspend fun deleteDataByKey(key: String)
}
