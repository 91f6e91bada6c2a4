/*
 * Maps SelectedPlaceEntity values to and from the selected_place table for the LocalCache
 * interface. The init block builds three statement adapters once: insert-or-replace, delete by
 * key, and update. Each adapter binds an entity's five fields in column order, sending the
 * bounding box through BoundingBoxJson and the saved date through Converters. Every public method
 * runs its SQL inside performSuspending on the shared RoomDatabase. Reads pass the read-only flag,
 * and writes run in a transaction. getById and getAll repeat the same row-to-entity steps,
 * resolving column indexes by name before they step the statement.
 */
package app.maproute.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.entities.SelectedPlaceEntity
import app.geo2.BoundingBoxJson
import app.geo2.Converters
import app.data.entities.BoundingBoxEntity
import kotlin.reflect.KClass
import kotlinx.datetime.LocalDateTime

/**
 * Every method borrows its connection from this database. Converters and BoundingBoxJson are
 * called directly here and are not supplied through Room.
 */
class SelectedPlaceDao_Impl(
  __db: RoomDatabase,
) : LocalCache {
  private val __db: RoomDatabase

  private val __insertAdapterOfSelectedPlaceEntity: EntityInsertAdapter<SelectedPlaceEntity>

  private val __deleteAdapterOfSelectedPlaceEntity: EntityDeleteOrUpdateAdapter<SelectedPlaceEntity>

  private val __updateAdapterOfSelectedPlaceEntity: EntityDeleteOrUpdateAdapter<SelectedPlaceEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfSelectedPlaceEntity = object : EntityInsertAdapter<SelectedPlaceEntity>() {
      // INSERT OR REPLACE means a row that already has this place_id is replaced instead of
      // raising a conflict, so insertPlace also works as an upsert. The five placeholders follow
      // the column list, so bind must use the same order.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `selected_place` (`place_id`,`bounding_box`,`saved_date`,`place_name`,`country_code`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SelectedPlaceEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, BoundingBoxJson.toJson(entity.boundingBox))
        // A null from Converters is stored as SQL NULL. Reading that row back later makes getById
        // and getAll throw, because they require a non-null date.
        val _tmpSavedDate: String? = Converters.fromLocalDateTime(entity.savedDate)
        if (_tmpSavedDate == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpSavedDate)
        }
        statement.bindText(4, entity.placeName)
        // country_code is the only other nullable column, and a null value is bound as SQL NULL.
        val _tmpCountryCode: String? = entity.countryCode
        if (_tmpCountryCode == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpCountryCode)
        }
      }
    }
    this.__deleteAdapterOfSelectedPlaceEntity = object : EntityDeleteOrUpdateAdapter<SelectedPlaceEntity>() {
      // Deletion matches on place_id alone, so the passed entity's other fields play no part.
      protected override fun createQuery(): String = "DELETE FROM `selected_place` WHERE `place_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SelectedPlaceEntity) {
        statement.bindText(1, entity.id)
      }
    }
    this.__updateAdapterOfSelectedPlaceEntity = object : EntityDeleteOrUpdateAdapter<SelectedPlaceEntity>() {
      // The sixth placeholder is the WHERE key and gets the same id as the first, so the key
      // itself never changes. An entity whose id has no row updates nothing, and a constraint
      // violation aborts the statement.
      protected override fun createQuery(): String = "UPDATE OR ABORT `selected_place` SET `place_id` = ?,`bounding_box` = ?,`saved_date` = ?,`place_name` = ?,`country_code` = ? WHERE `place_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SelectedPlaceEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, BoundingBoxJson.toJson(entity.boundingBox))
        val _tmpSavedDate: String? = Converters.fromLocalDateTime(entity.savedDate)
        if (_tmpSavedDate == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpSavedDate)
        }
        statement.bindText(4, entity.placeName)
        val _tmpCountryCode: String? = entity.countryCode
        if (_tmpCountryCode == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpCountryCode)
        }
        statement.bindText(6, entity.id)
      }
    }
  }

  public override suspend fun deleteAll() {
    // Empties the whole table in one statement with no bound arguments.
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM selected_place"
      _connection.prepare(_sql).use { _stmt ->
        _stmt.step()
      }
    }
  }

  public override suspend fun deleteById(placeId: String) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM selected_place WHERE place_id = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        // The single placeholder gets placeId. _argIndex is never advanced because there is only
        // one argument.
        _stmt.bindText(_argIndex, placeId)
        _stmt.step()
      }
    }
  }

  public override suspend fun getById(placeId: String): SelectedPlaceEntity? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM selected_place WHERE place_id = ? LIMIT 1"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, placeId)
      // Indexes are looked up by name in the SELECT * result, so column order does not matter. A
      // renamed or missing column throws here before any row is read.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "place_id")
      val _columnIndexOfBoundingBox: Int = getColumnIndexOrThrow(_stmt, "bounding_box")
      val _columnIndexOfSavedDate: Int = getColumnIndexOrThrow(_stmt, "saved_date")
      val _columnIndexOfPlaceName: Int = getColumnIndexOrThrow(_stmt, "place_name")
      val _columnIndexOfCountryCode: Int = getColumnIndexOrThrow(_stmt, "country_code")
      val _result: SelectedPlaceEntity?
      if (_stmt.step()) {
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpBoundingBox: BoundingBoxEntity
        val _tmp: String
        _tmp = _stmt.getText(_columnIndexOfBoundingBox)
        // The column is read without a null check, which matches the non-null boundingBox field.
        // The stored text must be JSON that BoundingBoxJson can parse.
        _tmpBoundingBox = BoundingBoxJson.fromJson(_tmp)
        val _tmpSavedDate: LocalDateTime
        val _tmp_1: String?
        if (_stmt.isNull(_columnIndexOfSavedDate)) {
          _tmp_1 = null
        } else {
          _tmp_1 = _stmt.getText(_columnIndexOfSavedDate)
        }
        val _tmp_2: LocalDateTime? = Converters.toLocalDateTime(_tmp_1)
        if (_tmp_2 == null) {
          // saved_date may be NULL in the table but not in the entity. A NULL column, or text that
          // Converters turns into null, throws IllegalStateException and ends the read.
          error("Expected NON-NULL 'kotlinx.datetime.LocalDateTime', but it was NULL.")
        } else {
          _tmpSavedDate = _tmp_2
        }
        val _tmpPlaceName: String
        _tmpPlaceName = _stmt.getText(_columnIndexOfPlaceName)
        val _tmpCountryCode: String?
        if (_stmt.isNull(_columnIndexOfCountryCode)) {
          _tmpCountryCode = null
        } else {
          _tmpCountryCode = _stmt.getText(_columnIndexOfCountryCode)
        }
        _result = SelectedPlaceEntity(
          id = _tmpId,
          boundingBox = _tmpBoundingBox,
          savedDate = _tmpSavedDate,
          placeName = _tmpPlaceName,
          countryCode = _tmpCountryCode,
        )
      } else {
        _result = null
      }
      _result
    }
  }

  /**
   * The delete adapter binds only the entity's id, so this removes the row with that place_id, if
   * one exists.
   */
  public override suspend fun deletePlace(selectedPlace: SelectedPlaceEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfSelectedPlaceEntity.handle(_connection, selectedPlace)
  }

  /**
   * Goes through the insert adapter, so an existing row with the same id is overwritten.
   */
  public override suspend fun insertPlace(selectedPlace: SelectedPlaceEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSelectedPlaceEntity.insert(_connection, selectedPlace)
  }

  public override suspend fun getAll(): List<SelectedPlaceEntity> {
    return performSuspending(__db, true, false) { _connection ->
      val _sql: String = "SELECT * FROM selected_place ORDER BY place_id DESC"
      _connection.prepare(_sql).use { _stmt ->
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "place_id")
        val _columnIndexOfBoundingBox: Int = getColumnIndexOrThrow(_stmt, "bounding_box")
        val _columnIndexOfSavedDate: Int = getColumnIndexOrThrow(_stmt, "saved_date")
        val _columnIndexOfPlaceName: Int = getColumnIndexOrThrow(_stmt, "place_name")
        val _columnIndexOfCountryCode: Int = getColumnIndexOrThrow(_stmt, "country_code")
        val _result: MutableList<SelectedPlaceEntity> = mutableListOf<SelectedPlaceEntity>()
        // Each step yields one entity, and an empty table returns an empty list.
        while (_stmt.step()) {
          val _item: SelectedPlaceEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBoundingBox: BoundingBoxEntity
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfBoundingBox)
          _tmpBoundingBox = BoundingBoxJson.fromJson(_tmp_1)
          val _tmpSavedDate: LocalDateTime
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfSavedDate)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfSavedDate)
          }
          val _tmp_3: LocalDateTime? = Converters.toLocalDateTime(_tmp_2)
          if (_tmp_3 == null) {
            // One row with a bad date fails the whole call, so no partial list is returned.
            error("Expected NON-NULL 'kotlinx.datetime.LocalDateTime', but it was NULL.")
          } else {
            _tmpSavedDate = _tmp_3
          }
          val _tmpPlaceName: String
          _tmpPlaceName = _stmt.getText(_columnIndexOfPlaceName)
          val _tmpCountryCode: String?
          if (_stmt.isNull(_columnIndexOfCountryCode)) {
            _tmpCountryCode = null
          } else {
            _tmpCountryCode = _stmt.getText(_columnIndexOfCountryCode)
          }
          _item = SelectedPlaceEntity(
            id = _tmpId,
            boundingBox = _tmpBoundingBox,
            savedDate = _tmpSavedDate,
            placeName = _tmpPlaceName,
            countryCode = _tmpCountryCode,
          )
          _result.add(_item)
        }
        _result
      }
    }
  }

  /**
   * Goes through the update adapter, which matches the row by the entity's id.
   */
  public override suspend fun updatePlace(selectedPlace: SelectedPlaceEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfSelectedPlaceEntity.handle(_connection, selectedPlace)
  }

  public companion object {
    /**
     * The empty list means Room needs no converter instances supplied for this DAO.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
