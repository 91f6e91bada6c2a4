package app.sharedsaved

/**
 * Saved screen arguments, kept across a process restart; implemented by SharedSavedDataRepositoryImpl.
 */
interface SharedSavedDataRepository {
    suspend fun save(entity: SharedSavedDataEntity)

    suspend fun get(key: String): SharedSavedDataEntity?

    suspend fun delete(key: String)

    suspend fun deleteAll()
}
