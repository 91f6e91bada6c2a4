/*
 * Writes FeedToFootprintsEntity rows, which tie a footprint id to a trip id and a user id, into
 * the feed_to_footprints table. Three adapters each pair a SQL string from createQuery with a bind
 * step that fills its placeholders from the entity, in order. The insert replaces rows it clashes
 * with, the delete matches on id alone, and the update aborts on conflict. A column added to the
 * SQL needs a matching bind call at the same placeholder index.
 */
package app.footprint.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteStatement
import app.data.entities.FeedToFootprintsEntity
import app.geo2.ListConverter
import app.ids.IdConverter
import app.time.DateConverter
import kotlin.reflect.KClass

public class FeedFootprintDaoImpl(
    private val __db: RoomDatabase,
) : FeedFootprintDao {
  private val __dateConverter: DateConverter = DateConverter()

  private val __converter: ListConverter = ListConverter()

  private val __idConverter: IdConverter = IdConverter()

  private val __insertAdapterOfFeedToFootprintsEntity: EntityInsertAdapter<FeedToFootprintsEntity>
  =
      object : EntityInsertAdapter<FeedToFootprintsEntity>() {
        // The nullif turns an id of 0 into NULL, so a new entity gets a key chosen by the database
        // instead of a literal 0. With OR REPLACE, an existing row that clashes on a key is
        // replaced rather than failing the insert.
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `feed_to_footprints` (`id`,`footprint_id`,`trip_id`,`user_id`) VALUES (nullif(?, 0),?,?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: FeedToFootprintsEntity) {
          statement.bindLong(1, entity.id)
          statement.bindText(2, entity.footprintId)
          statement.bindText(3, entity.tripId)
          statement.bindText(4, entity.userId)
        }
      }

  private val __deleteAdapterOfFeedToFootprintsEntity:
      EntityDeleteOrUpdateAdapter<FeedToFootprintsEntity> = object :
      EntityDeleteOrUpdateAdapter<FeedToFootprintsEntity>() {
    // Only the id is bound, so the entity's other fields play no part in which row is removed.
    protected override fun createQuery(): String = "DELETE FROM `feed_to_footprints` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: FeedToFootprintsEntity) {
      statement.bindLong(1, entity.id)
    }
  }

  private val __updateAdapterOfFeedToFootprintsEntity:
      EntityDeleteOrUpdateAdapter<FeedToFootprintsEntity> = object :
      EntityDeleteOrUpdateAdapter<FeedToFootprintsEntity>() {
    protected override fun createQuery(): String = "UPDATE OR ABORT `feed_to_footprints` SET `id` = ?,`footprint_id` = ?,`trip_id` = ?,`user_id` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: FeedToFootprintsEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.footprintId)
      statement.bindText(3, entity.tripId)
      statement.bindText(4, entity.userId)
      // The fifth placeholder is the WHERE key. Because the same id also fills the SET, an update
      // rewrites the three text columns but never moves a row to another id; for id 7 the
      // statement writes 7 back into row 7.
      statement.bindLong(5, entity.id)
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
