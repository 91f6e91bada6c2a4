/*
 * Implements the repository interface by forwarding each call unchanged to the DAO given at
 * construction, so whatever the DAO returns or throws reaches the caller as is.
 */
package com.zenvalio.app.sharedViewModel

/**
 * Plain pass-through to the DAO with no caching or checks. getDataByKeySync stays blocking.
 */
class BaseSharedSavedRepository(private val dao: BaseSharedSavedDataDao) :
    SharedSavedDataRepository {
    override suspend fun insertData(data: SharedSavedDataEntity) {
        dao.insertData(data)
    }

    override suspend fun deleteData(data: SharedSavedDataEntity) {
        dao.deleteData(data)
    }

    override suspend fun deleteDataByKey(key: String) {
        dao.deleteDataByKey(key)
    }

    /**
     * A null from the DAO, meaning no entry for the key, is returned unchanged.
     */
    override suspend fun getDataByKey(key: String): SharedSavedDataEntity? {
        return dao.getDataByKey(key)
    }

    override fun getDataByKeySync(key: String): SharedSavedDataEntity? {
        return dao.getDataByKeySync(key)
    }

    override suspend fun deleteAllData() {
        dao.deleteAllData()
    }

}
