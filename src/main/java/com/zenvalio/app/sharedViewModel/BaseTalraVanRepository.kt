package com.zenvalio.app.sharedViewModel

/**
 * Plain pass-through to the DAO with no caching or checks. getDataByKeySync stays blocking.
 */
class BaseTalraVanRepository(private val dao: BaseTalraVanDataDao) :
    TalraVanDataRepository {
    override suspend fun insertData(data: TalraVanDataEntity) {
        dao.insertData(data)
    }

    override suspend fun deleteData(data: TalraVanDataEntity) {
        dao.deleteData(data)
    }

    override suspend fun deleteDataByKey(key: String) {
        dao.deleteDataByKey(key)
    }

    override suspend fun getDataByKey(key: String): TalraVanDataEntity? {
        return dao.getDataByKey(key)
    }

    override fun getDataByKeySync(key: String): TalraVanDataEntity? {
        return dao.getDataByKeySync(key)
    }

    override suspend fun deleteAllData() {
        dao.deleteAllData()
    }

}
