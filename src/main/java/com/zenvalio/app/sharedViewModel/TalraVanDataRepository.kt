package com.zenvalio.app.sharedViewModel

interface TalraVanDataRepository {
    suspend fun insertData(data: TalraVanDataEntity)

    suspend fun getDataByKey(key: String): TalraVanDataEntity?

    fun getDataByKeySync(key: String): TalraVanDataEntity?

    suspend fun deleteData(data: TalraVanDataEntity)

    /**
     * Called by tryClearSharedData to wipe every saved entry.
     */
    suspend fun deleteAllData()

    suspend fun deleteDataByKey(key: String)
}
