/*
 * Declares key-based storage for SharedSavedDataEntity rows: suspend inserts, deletes and lookups,
 * plus one lookup that blocks instead of suspending.
 */
package com.zenvalio.app.sharedViewModel

interface BaseSharedSavedDataDao {
    suspend fun insertData(data: SharedSavedDataEntity)

    suspend fun deleteData(data: SharedSavedDataEntity)

    suspend fun deleteDataByKey(key: String)

    suspend fun getDataByKey(key: String): SharedSavedDataEntity?

    suspend fun deleteAllData()

    fun getDataByKeySync(key: String): SharedSavedDataEntity?
}
