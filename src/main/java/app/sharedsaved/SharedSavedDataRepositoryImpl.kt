/*
 * Passes each repository call straight to the DAO, so saving an existing key replaces its row and
 * a missing key reads as null.
 */
package app.sharedsaved

class SharedSavedDataRepositoryImpl(
    private val dao: SharedSavedDataDao,
) : SharedSavedDataRepository {
    override suspend fun save(entity: SharedSavedDataEntity) {
        dao.upsert(entity)
    }

    override suspend fun get(key: String): SharedSavedDataEntity? = dao.getByKey(key)

    override suspend fun delete(key: String) {
        dao.deleteByKey(key)
    }

    override suspend fun deleteAll() {
        dao.deleteAll()
    }
}
