package app.sharedsaved

/**
 * Room DAO of the shared_saved_data table, implemented by SharedSavedDataDaoImpl.
 */
interface SharedSavedDataDao {
    suspend fun upsert(entity: SharedSavedDataEntity)

    suspend fun getByKey(key: String): SharedSavedDataEntity?

    suspend fun deleteByKey(key: String)

    suspend fun deleteAll()
}
