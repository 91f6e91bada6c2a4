package app.sharedsaved

/**
 * Pass-through to the DAO; save replaces any row with the same key.
 */
class TalraVanDataRepositoryImpl(
    private val dao: TalraVanDataDao,
) : TalraVanDataRepository {
    override suspend fun save(entity: TalraVanDataEntity) {
        dao.upsert(entity)
    }

    override suspend fun get(key: String): TalraVanDataEntity? = dao.getByKey(key)

    override suspend fun delete(key: String) {
        dao.deleteByKey(key)
    }

    override suspend fun deleteAll() {
        dao.deleteAll()
    }
}
