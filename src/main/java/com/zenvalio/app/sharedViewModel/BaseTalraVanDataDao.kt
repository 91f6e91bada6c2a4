package com.zenvalio.app.sharedViewModel

interface BaseTalraVanDataDao {
    suspend fun insertData(data: TalraVanDataEntity)

    suspend fun deleteData(data: TalraVanDataEntity)

    suspend fun deleteDataByKey(key: String)

    suspend fun getDataByKey(key: String): TalraVanDataEntity?

    suspend fun deleteAllData()

    /**
     * Blocking variant of getDataByKey; the calling thread waits for the query.
     */
    fun getDataByKeySync(key: String): TalraVanDataEntity?
}
