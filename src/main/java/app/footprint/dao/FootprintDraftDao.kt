package app.footprint.dao

/**
 * Room DAO of the footprint_drafts table, implemented by FootprintDraftDao2.
 */
interface FootprintDraftDao {
    suspend fun deleteAll()
}
