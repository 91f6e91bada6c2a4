package app.sharedsaved

/**
 * Room DAO of the shared_saved_data table, implemented by TalraVanDataDaoImpl.
 */
interface TalraVanDataDao {
    suspend fun upsert(entity: TalraVanDataEntity)

    suspend fun getByKey(key: String): TalraVanDataEntity?

    suspend fun deleteByKey(key: String)

    suspend fun deleteAll()
}
