/*
 * Writes TripToFootprintsEntity rows, which tie a footprint id to a trip id, into the
 * trip_to_footprints table. Each of the three adapters supplies a SQL string through createQuery
 * and a bind step that fills its placeholders from the entity by index. The insert replaces rows
 * it clashes with, the delete matches on id alone, and the update aborts on conflict. The SQL and
 * the bind step must change together.
 */
package app.footprint.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteStatement
import app.data.entities.TripToFootprintsEntity
import app.geo2.ListConverter
import app.ids.IdConverter
import app.time.DateConverter
import kotlin.reflect.KClass

public class TripFootprintDaoImpl(
    private val __db: RoomDatabase,
) : TripFootprintDao {
  private val __dateConverter: DateConverter = DateConverter()

  private val __converter: ListConverter = ListConverter()

  private val __idConverter: IdConverter = IdConverter()

  private val __insertAdapterOfTripToFootprintsEntity:
      EntityInsertAdapter<TripToFootprintsEntity> =
      object : EntityInsertAdapter<TripToFootprintsEntity>() {
        // An entity whose id is 0 is inserted with NULL through nullif, so the database assigns
        // its key. A key clash replaces the old row.
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `trip_to_footprints` (`id`,`footprint_id`,`trip_id`) VALUES (nullif(?, 0),?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: TripToFootprintsEntity) {
          statement.bindLong(1, entity.id)
          statement.bindText(2, entity.footprintId)
          statement.bindText(3, entity.tripId)
        }
      }

  private val __deleteAdapterOfTripToFootprintsEntity:
      EntityDeleteOrUpdateAdapter<TripToFootprintsEntity> = object :
      EntityDeleteOrUpdateAdapter<TripToFootprintsEntity>() {
    protected override fun createQuery(): String = "DELETE FROM `trip_to_footprints` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: TripToFootprintsEntity) {
      statement.bindLong(1, entity.id)
    }
  }

  private val __updateAdapterOfTripToFootprintsEntity:
      EntityDeleteOrUpdateAdapter<TripToFootprintsEntity> = object :
      EntityDeleteOrUpdateAdapter<TripToFootprintsEntity>() {
    // OR ABORT makes a conflict fail this statement, where the insert would replace rows instead.
    protected override fun createQuery(): String = "UPDATE OR ABORT `trip_to_footprints` SET `id` = ?,`footprint_id` = ?,`trip_id` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: TripToFootprintsEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.footprintId)
      statement.bindText(3, entity.tripId)
      // Binding the id to both the SET and the WHERE placeholder keeps the key unchanged: with id
      // 7 the statement matches row 7 and writes 7 back, so only footprint_id and trip_id can
      // change.
      statement.bindLong(4, entity.id)
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
