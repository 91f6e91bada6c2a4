package app.sharedsaved

/**
 * Saved screen arguments, kept across a process restart; implemented by TalraVanDataRepositoryImpl.
 */
interface TalraVanDataRepository {
    suspend fun save(entity: TalraVanDataEntity)

    suspend fun get(key: String): TalraVanDataEntity?

    suspend fun delete(key: String)

    suspend fun deleteAll()
}
