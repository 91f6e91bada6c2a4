/*
 * Writes UserToFootprintsEntity rows, which tie a user id to a footprint id, into the
 * user_to_footprints table. Each of the three adapters pairs a SQL string from createQuery with a
 * bind step that fills the placeholders from the entity by index. The insert replaces rows it
 * clashes with, the delete matches on id alone, and the update aborts on conflict. Column order
 * differs from the sibling tables, so binds follow this table's SQL.
 */
package app.footprint.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteStatement
import app.data.entities.UserToFootprintsEntity
import app.geo2.ListConverter
import app.ids.IdConverter
import app.time.DateConverter
import kotlin.reflect.KClass

public class UserFootprintDaoImpl(
    private val __db: RoomDatabase,
) : UserFootprintDao {
  private val __dateConverter: DateConverter = DateConverter()

  private val __converter: ListConverter = ListConverter()

  private val __idConverter: IdConverter = IdConverter()

  private val __insertAdapterOfUserToFootprintsEntity:
      EntityInsertAdapter<UserToFootprintsEntity> =
      object : EntityInsertAdapter<UserToFootprintsEntity>() {
        // Placeholder 2 takes userId and 3 takes footprintId, following this column list. An id of
        // 0 becomes NULL through nullif, so the database assigns the key.
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `user_to_footprints` (`id`,`user_id`,`footprint_id`) VALUES (nullif(?, 0),?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: UserToFootprintsEntity) {
          statement.bindLong(1, entity.id)
          statement.bindText(2, entity.userId)
          statement.bindText(3, entity.footprintId)
        }
      }

  private val __deleteAdapterOfUserToFootprintsEntity:
      EntityDeleteOrUpdateAdapter<UserToFootprintsEntity> = object :
      EntityDeleteOrUpdateAdapter<UserToFootprintsEntity>() {
    // Matching on id alone means the entity's other fields are ignored when removing a row.
    protected override fun createQuery(): String = "DELETE FROM `user_to_footprints` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: UserToFootprintsEntity) {
      statement.bindLong(1, entity.id)
    }
  }

  private val __updateAdapterOfUserToFootprintsEntity:
      EntityDeleteOrUpdateAdapter<UserToFootprintsEntity> = object :
      EntityDeleteOrUpdateAdapter<UserToFootprintsEntity>() {
    protected override fun createQuery(): String = "UPDATE OR ABORT `user_to_footprints` SET `id` = ?,`user_id` = ?,`footprint_id` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: UserToFootprintsEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.userId)
      statement.bindText(3, entity.footprintId)
      // The fourth placeholder is the WHERE key, filled with the same id as the SET, so an update
      // cannot change a row's key.
      statement.bindLong(4, entity.id)
    }
  }

  public companion object {
    /**
     * Returns an empty list, declaring no type converter classes as needed by this DAO.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
