/*
 * Stores footprint coordinates and the helper rows that link each coordinate to an optional user,
 * trip and place, in the footprint_coordinates and footprint_coordinate_helpers tables of a Room
 * database. The init block builds one statement adapter per table and operation, and each adapter
 * pairs a SQL string with a bind function that fills its ? slots from an entity in column order.
 * Write methods run through performSuspending with the read-only flag false and the transaction
 * flag true, while the two queries pass the opposite flags. Two methods wrap LikeDao's own bodies
 * in a transaction. The tables meet in findLikeByUserAndFootprint, which joins helper
 * footprint_coordinate_id to coordinate footprint_id.
 */
package app.footprint.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.geo2.Converters
import footprint.entity.FootprintCoordinateEntity
import footprint.entity.FootprintCoordinateHelperEntity
import kotlin.reflect.KClass
import kotlinx.datetime.LocalDateTime

/**
 * Implements LikeDao over the single RoomDatabase passed in. Every adapter is built once in init
 * and reused by each later call, so the adapters hold SQL and binding logic but no per-call state.
 */
internal class FootprintCoordinateDaoImpl(
    __db: RoomDatabase,
) : LikeDao {
  /**
   * Connection source for every public method. Each method hands it to performSuspending or
   * performInTransactionSuspending, which supply the connection that the statement block runs on.
   */
  private val __db: RoomDatabase

  /**
   * Writes a full coordinate row with INSERT OR REPLACE. A row whose footprint_id already exists
   * is deleted and the new row is inserted in its place, instead of the statement failing.
   */
  private val __insertAdapterOfFootprintCoordinateEntity:
      EntityInsertAdapter<FootprintCoordinateEntity>

  /**
   * Replace-on-conflict insert for helper rows, keyed by id, with the same behaviour as the
   * coordinate version above.
   */
  private val __insertAdapterOfFootprintCoordinateHelperEntity:
      EntityInsertAdapter<FootprintCoordinateHelperEntity>

  /**
   * Deletes one coordinate row chosen only by the entity's footprintId. Every other field of the
   * passed entity is ignored.
   */
  private val __deleteAdapterOfFootprintCoordinateEntity:
      EntityDeleteOrUpdateAdapter<FootprintCoordinateEntity>

  /**
   * Deletes one helper row chosen only by the entity's id.
   */
  private val __deleteAdapterOfFootprintCoordinateHelperEntity:
      EntityDeleteOrUpdateAdapter<FootprintCoordinateHelperEntity>

  /**
   * Rewrites every column of the coordinate row whose footprint_id equals the entity's. OR ABORT
   * makes a constraint conflict fail the statement and undo its changes.
   */
  private val __updateAdapterOfFootprintCoordinateEntity:
      EntityDeleteOrUpdateAdapter<FootprintCoordinateEntity>

  /**
   * Helper-row counterpart of the coordinate update, matching the row by id and aborting on a
   * constraint conflict.
   */
  private val __updateAdapterOfFootprintCoordinateHelperEntity:
      EntityDeleteOrUpdateAdapter<FootprintCoordinateHelperEntity>

  /**
   * Used by insertFootprints. It first tries a plain INSERT. When that hits a uniqueness conflict
   * it falls back to the paired UPDATE by footprint_id, so an existing row keeps its key while its
   * other columns are overwritten.
   */
  private val __upsertAdapterOfFootprintCoordinateEntity:
      EntityUpsertAdapter<FootprintCoordinateEntity>

  /**
   * Helper-row upsert used by insertUsers. It inserts first and updates by id on a conflict.
   */
  private val __upsertAdapterOfFootprintCoordinateHelperEntity:
      EntityUpsertAdapter<FootprintCoordinateHelperEntity>

  init {
    // Stored before the adapters are built. The adapters never read it, but every public method
    // passes it on to the Room helpers.
    this.__db = __db
    this.__insertAdapterOfFootprintCoordinateEntity = object :
        EntityInsertAdapter<FootprintCoordinateEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `footprint_coordinates` (`footprint_id`,`lat`,`lng`,`name`,`icon`,`is_planned`,`updated_on`,`date_utc`,`day`,`progress`,`date_local`,`country_lag`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      // The slot numbers follow the column list in createQuery exactly, so reordering one without
      // the other stores values in the wrong columns. footprintId, lat, lng, name and updatedOn
      // are bound directly; each nullable field is bound as SQL NULL when absent.
      protected override fun bind(statement: SQLiteStatement, entity: FootprintCoordinateEntity) {
        statement.bindText(1, entity.footprintId)
        statement.bindDouble(2, entity.lat)
        statement.bindDouble(3, entity.lng)
        statement.bindText(4, entity.name)
        val _tmpIcon: String? = entity.icon
        if (_tmpIcon == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpIcon)
        }
        // SQLite has no boolean type, so isPlanned is stored as 1 or 0. findLikeByUserAndFootprint
        // reads any non-zero value back as true.
        val _tmp: Int = if (entity.isPlanned) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        statement.bindLong(7, entity.updatedOn)
        // dateUtc is turned into text by Converters.fromLocalDateTime, and a null result is bound
        // as SQL NULL. The read path reverses this with Converters.toLocalDateTime.
        val _tmp_1: String? = Converters.fromLocalDateTime(entity.dateUtc)
        if (_tmp_1 == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmp_1)
        }
        val _tmpDay: String? = entity.day
        if (_tmpDay == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpDay)
        }
        // The Float is widened to Double for binding, and the read path narrows it again with
        // toFloat. For example, 0.1f is stored as 0.10000000149011612 and comes back as 0.1f.
        val _tmpProgress: Float? = entity.progress
        if (_tmpProgress == null) {
          statement.bindNull(10)
        } else {
          statement.bindDouble(10, _tmpProgress.toDouble())
        }
        val _tmp_2: String? = Converters.fromLocalDateTime(entity.dateLocal)
        if (_tmp_2 == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmp_2)
        }
        // The entity field countryFlag is written to the country_lag column named in the query.
        // The read path reads the same column name back into countryFlag.
        val _tmpCountryFlag: String? = entity.countryFlag
        if (_tmpCountryFlag == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpCountryFlag)
        }
      }
    }
    this.__insertAdapterOfFootprintCoordinateHelperEntity = object :
        EntityInsertAdapter<FootprintCoordinateHelperEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `footprint_coordinate_helpers` (`id`,`user_id`,`trip_id`,`place_id`,`footprint_coordinate_id`) VALUES (?,?,?,?,?)"

      // id and footprintCoordinateId are always bound as text. userId, tripId and placeId may be
      // bound as NULL, and those NULLs are what the IS NULL branches in findLikeByUserAndFootprint
      // match.
      protected override fun bind(statement: SQLiteStatement, entity: FootprintCoordinateHelperEntity) {
        statement.bindText(1, entity.id)
        val _tmpUserId: String? = entity.userId
        if (_tmpUserId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpUserId)
        }
        val _tmpTripId: String? = entity.tripId
        if (_tmpTripId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpTripId)
        }
        val _tmpPlaceId: String? = entity.placeId
        if (_tmpPlaceId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpPlaceId)
        }
        // footprintCoordinateId holds a coordinate's footprint_id. It is the join key that
        // findLikeByUserAndFootprint uses to reach the coordinate row.
        statement.bindText(5, entity.footprintCoordinateId)
      }
    }
    this.__deleteAdapterOfFootprintCoordinateEntity = object :
        EntityDeleteOrUpdateAdapter<FootprintCoordinateEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `footprint_coordinates` WHERE `footprint_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: FootprintCoordinateEntity) {
        statement.bindText(1, entity.footprintId)
      }
    }
    this.__deleteAdapterOfFootprintCoordinateHelperEntity = object :
        EntityDeleteOrUpdateAdapter<FootprintCoordinateHelperEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `footprint_coordinate_helpers` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: FootprintCoordinateHelperEntity) {
        statement.bindText(1, entity.id)
      }
    }
    this.__updateAdapterOfFootprintCoordinateEntity = object :
        EntityDeleteOrUpdateAdapter<FootprintCoordinateEntity>() {
      // Thirteen slots: slots 1 to 12 set the columns and slot 13 selects the row in the WHERE
      // clause.
      protected override fun createQuery(): String = "UPDATE OR ABORT `footprint_coordinates` SET `footprint_id` = ?,`lat` = ?,`lng` = ?,`name` = ?,`icon` = ?,`is_planned` = ?,`updated_on` = ?,`date_utc` = ?,`day` = ?,`progress` = ?,`date_local` = ?,`country_lag` = ? WHERE `footprint_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: FootprintCoordinateEntity) {
        statement.bindText(1, entity.footprintId)
        statement.bindDouble(2, entity.lat)
        statement.bindDouble(3, entity.lng)
        statement.bindText(4, entity.name)
        val _tmpIcon: String? = entity.icon
        if (_tmpIcon == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpIcon)
        }
        val _tmp: Int = if (entity.isPlanned) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        statement.bindLong(7, entity.updatedOn)
        val _tmp_1: String? = Converters.fromLocalDateTime(entity.dateUtc)
        if (_tmp_1 == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmp_1)
        }
        val _tmpDay: String? = entity.day
        if (_tmpDay == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpDay)
        }
        val _tmpProgress: Float? = entity.progress
        if (_tmpProgress == null) {
          statement.bindNull(10)
        } else {
          statement.bindDouble(10, _tmpProgress.toDouble())
        }
        val _tmp_2: String? = Converters.fromLocalDateTime(entity.dateLocal)
        if (_tmp_2 == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmp_2)
        }
        val _tmpCountryFlag: String? = entity.countryFlag
        if (_tmpCountryFlag == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpCountryFlag)
        }
        // Slot 13 receives the same footprintId as slot 1, so the row keeps its key. An entity
        // with no stored row changes nothing.
        statement.bindText(13, entity.footprintId)
      }
    }
    this.__updateAdapterOfFootprintCoordinateHelperEntity = object :
        EntityDeleteOrUpdateAdapter<FootprintCoordinateHelperEntity>() {
      protected override fun createQuery(): String = "UPDATE OR ABORT `footprint_coordinate_helpers` SET `id` = ?,`user_id` = ?,`trip_id` = ?,`place_id` = ?,`footprint_coordinate_id` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: FootprintCoordinateHelperEntity) {
        statement.bindText(1, entity.id)
        val _tmpUserId: String? = entity.userId
        if (_tmpUserId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpUserId)
        }
        val _tmpTripId: String? = entity.tripId
        if (_tmpTripId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpTripId)
        }
        val _tmpPlaceId: String? = entity.placeId
        if (_tmpPlaceId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpPlaceId)
        }
        statement.bindText(5, entity.footprintCoordinateId)
        // The WHERE slot reuses the id from slot 1, so a helper id is never changed by this
        // statement.
        statement.bindText(6, entity.id)
      }
    }
    this.__upsertAdapterOfFootprintCoordinateEntity = EntityUpsertAdapter<FootprintCoordinateEntity>(object :
        EntityInsertAdapter<FootprintCoordinateEntity>() {
      // Insert half of the upsert. It is a plain INSERT with no conflict clause, so a duplicate
      // footprint_id raises the constraint error that switches the adapter to the update below.
      protected override fun createQuery(): String = "INSERT INTO `footprint_coordinates` (`footprint_id`,`lat`,`lng`,`name`,`icon`,`is_planned`,`updated_on`,`date_utc`,`day`,`progress`,`date_local`,`country_lag`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: FootprintCoordinateEntity) {
        statement.bindText(1, entity.footprintId)
        statement.bindDouble(2, entity.lat)
        statement.bindDouble(3, entity.lng)
        statement.bindText(4, entity.name)
        val _tmpIcon: String? = entity.icon
        if (_tmpIcon == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpIcon)
        }
        val _tmp: Int = if (entity.isPlanned) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        statement.bindLong(7, entity.updatedOn)
        val _tmp_1: String? = Converters.fromLocalDateTime(entity.dateUtc)
        if (_tmp_1 == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmp_1)
        }
        val _tmpDay: String? = entity.day
        if (_tmpDay == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpDay)
        }
        val _tmpProgress: Float? = entity.progress
        if (_tmpProgress == null) {
          statement.bindNull(10)
        } else {
          statement.bindDouble(10, _tmpProgress.toDouble())
        }
        val _tmp_2: String? = Converters.fromLocalDateTime(entity.dateLocal)
        if (_tmp_2 == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmp_2)
        }
        val _tmpCountryFlag: String? = entity.countryFlag
        if (_tmpCountryFlag == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpCountryFlag)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<FootprintCoordinateEntity>() {
      // Update half of the upsert, run only for an entity whose insert conflicted. It matches the
      // row by footprint_id and rewrites all twelve columns, setting footprint_id to the value it
      // already has.
      protected override fun createQuery(): String = "UPDATE `footprint_coordinates` SET `footprint_id` = ?,`lat` = ?,`lng` = ?,`name` = ?,`icon` = ?,`is_planned` = ?,`updated_on` = ?,`date_utc` = ?,`day` = ?,`progress` = ?,`date_local` = ?,`country_lag` = ? WHERE `footprint_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: FootprintCoordinateEntity) {
        statement.bindText(1, entity.footprintId)
        statement.bindDouble(2, entity.lat)
        statement.bindDouble(3, entity.lng)
        statement.bindText(4, entity.name)
        val _tmpIcon: String? = entity.icon
        if (_tmpIcon == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpIcon)
        }
        val _tmp: Int = if (entity.isPlanned) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        statement.bindLong(7, entity.updatedOn)
        val _tmp_1: String? = Converters.fromLocalDateTime(entity.dateUtc)
        if (_tmp_1 == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmp_1)
        }
        val _tmpDay: String? = entity.day
        if (_tmpDay == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpDay)
        }
        val _tmpProgress: Float? = entity.progress
        if (_tmpProgress == null) {
          statement.bindNull(10)
        } else {
          statement.bindDouble(10, _tmpProgress.toDouble())
        }
        val _tmp_2: String? = Converters.fromLocalDateTime(entity.dateLocal)
        if (_tmp_2 == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmp_2)
        }
        val _tmpCountryFlag: String? = entity.countryFlag
        if (_tmpCountryFlag == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpCountryFlag)
        }
        statement.bindText(13, entity.footprintId)
      }
    })
    this.__upsertAdapterOfFootprintCoordinateHelperEntity =
        EntityUpsertAdapter<FootprintCoordinateHelperEntity>(object :
        EntityInsertAdapter<FootprintCoordinateHelperEntity>() {
      // Insert half of the helper upsert. A duplicate id raises the conflict that leads to the
      // update below.
      protected override fun createQuery(): String = "INSERT INTO `footprint_coordinate_helpers` (`id`,`user_id`,`trip_id`,`place_id`,`footprint_coordinate_id`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: FootprintCoordinateHelperEntity) {
        statement.bindText(1, entity.id)
        val _tmpUserId: String? = entity.userId
        if (_tmpUserId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpUserId)
        }
        val _tmpTripId: String? = entity.tripId
        if (_tmpTripId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpTripId)
        }
        val _tmpPlaceId: String? = entity.placeId
        if (_tmpPlaceId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpPlaceId)
        }
        statement.bindText(5, entity.footprintCoordinateId)
      }
    }, object : EntityDeleteOrUpdateAdapter<FootprintCoordinateHelperEntity>() {
      // Update half of the helper upsert. It matches the row by id and overwrites user_id,
      // trip_id, place_id and footprint_coordinate_id.
      protected override fun createQuery(): String = "UPDATE `footprint_coordinate_helpers` SET `id` = ?,`user_id` = ?,`trip_id` = ?,`place_id` = ?,`footprint_coordinate_id` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: FootprintCoordinateHelperEntity) {
        statement.bindText(1, entity.id)
        val _tmpUserId: String? = entity.userId
        if (_tmpUserId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpUserId)
        }
        val _tmpTripId: String? = entity.tripId
        if (_tmpTripId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpTripId)
        }
        val _tmpPlaceId: String? = entity.placeId
        if (_tmpPlaceId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpPlaceId)
        }
        statement.bindText(5, entity.footprintCoordinateId)
        statement.bindText(6, entity.id)
      }
    })
  }

  /**
   * Upserts each coordinate in the list inside one write transaction. An exception partway through
   * rolls back the rows already written by this call.
   */
  public override suspend fun insertFootprints(footprints: List<FootprintCoordinateEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfFootprintCoordinateEntity.upsert(_connection, footprints)
  }

  /**
   * Upserts the given helper rows into footprint_coordinate_helpers, keyed by id, inside one write
   * transaction.
   */
  public override suspend fun insertUsers(users: List<FootprintCoordinateHelperEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfFootprintCoordinateHelperEntity.upsert(_connection, users)
  }

  /**
   * Removes every row of footprint_coordinates with a single DELETE that has no WHERE clause.
   */
  public override suspend fun deleteAllCoordinates() {
    val _sql: String = "DELETE FROM footprint_coordinates"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // step runs the DELETE. The finally block closes the prepared statement even when step
      // throws, so the statement is not left open on the connection.
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the helper rows whose trip_id equals tripId; coordinate rows are not touched. A helper
   * row with a NULL trip_id never satisfies = ?, so it is kept.
   */
  public override suspend fun deleteLikesByFootprintExcept(tripId: String) {
    val _sql: String = "\n    DELETE FROM footprint_coordinate_helpers WHERE trip_id = ?\n    "
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, tripId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties footprint_coordinate_helpers with a single DELETE that has no WHERE clause.
   */
  public override suspend fun deleteAllLikes() {
    val _sql: String = "DELETE FROM footprint_coordinate_helpers"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  // Runs the interface's default implementation inside a transaction.
  public override suspend fun getLikesForUser(footprintId: String?): Unit =
      performInTransactionSuspending(__db) {
    // The qualified super call reaches the body declared in LikeDao. An unqualified call would
    // invoke this override again and recurse without end.
    super@FootprintCoordinateDaoImpl.getLikesForUser(footprintId)
  }

  /**
   * Returns each footprint_coordinate_id linked to the trip once, because of DISTINCT. The order
   * is not fixed, since the query has no ORDER BY. The flags true and false make this a read-only
   * call outside a transaction.
   */
  public override suspend fun getLikesByFootprint(tripId: String): List<String> {
    val _sql: String =
        "\n    SELECT DISTINCT footprint_coordinate_id \n    FROM footprint_coordinate_helpers \n    WHERE trip_id = ?\n"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, tripId)
        val _result: MutableList<String> = mutableListOf<String>()
        // step returns true once per row and false after the last row. The loop therefore collects
        // every id, and a trip with no helper rows yields an empty list.
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  // Runs the interface's default implementation inside a transaction.
  public override suspend fun loadAllLikes(): Unit = performInTransactionSuspending(__db) {
    // As with getLikesForUser, the qualified super call reaches LikeDao's body instead of
    // recursing into this override.
    super@FootprintCoordinateDaoImpl.loadAllLikes()
  }

  /**
   * Deletes the coordinate rows whose footprint_id appears in coords, using one placeholder per
   * element. For ["a","b","c"] the SQL ends in IN (?,?,?), and a, b and c are bound to slots 1, 2
   * and 3. Helper rows are not touched.
   */
  public override suspend fun insertLikes(coords: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n")
    _stringBuilder.append("    DELETE FROM footprint_coordinates ")
    _stringBuilder.append("\n")
    _stringBuilder.append("    WHERE footprint_id IN (")
    val _inputSize: Int = coords.size
    // The placeholder count must equal coords.size, because the loop below binds exactly one value
    // per element.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Statement slots are 1-based, so binding starts at 1 and moves up by one per element, in
        // list order.
        var _argIndex: Int = 1
        for (_item: String in coords) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds the coordinates linked by a helper row that matches all three ids. A null argument
   * matches only a NULL column, and a non-null argument matches only an equal value.
   */
  public override suspend fun findLikeByUserAndFootprint(
    userId: String?,
    tripId: String?,
    placeId: String?,
  ): List<FootprintCoordinateEntity> {
    val _sql: String =
        "\n    SELECT fc.* FROM footprint_coordinates AS fc\n    INNER JOIN footprint_coordinate_helpers AS fch\n    ON fc.footprint_id = fch.footprint_coordinate_id\n    WHERE \n    (fch.user_id = ?\n     OR (fch.user_id IS NULL AND ? IS NULL))\n    AND\n    (fch.trip_id = ?\n     OR (fch.trip_id IS NULL AND ? IS NULL))\n    AND\n    (fch.place_id = ?\n     OR (fch.place_id IS NULL AND ? IS NULL))\n"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Each id fills two slots, one for the equality test and one for the ? IS NULL test. With
        // userId null, tripId t1 and placeId p1, the query matches helpers where user_id is NULL,
        // trip_id is t1 and place_id is p1. With userId u1, the ? IS NULL test is false, so only
        // user_id = u1 matches. = ? alone never matches NULL.
        if (userId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, userId)
        }
        _argIndex = 2
        if (userId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, userId)
        }
        _argIndex = 3
        if (tripId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, tripId)
        }
        _argIndex = 4
        if (tripId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, tripId)
        }
        _argIndex = 5
        if (placeId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, placeId)
        }
        _argIndex = 6
        if (placeId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, placeId)
        }
        // Column positions are looked up by name once, before the loop. A missing column throws
        // here instead of on each row.
        val _cursorIndexOfFootprintId: Int = getColumnIndexOrThrow(_stmt, "footprint_id")
        val _cursorIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
        val _cursorIndexOfLng: Int = getColumnIndexOrThrow(_stmt, "lng")
        val _cursorIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _cursorIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _cursorIndexOfIsPlanned: Int = getColumnIndexOrThrow(_stmt, "is_planned")
        val _cursorIndexOfUpdatedOn: Int = getColumnIndexOrThrow(_stmt, "updated_on")
        val _cursorIndexOfDateUtc: Int = getColumnIndexOrThrow(_stmt, "date_utc")
        val _cursorIndexOfDay: Int = getColumnIndexOrThrow(_stmt, "day")
        val _cursorIndexOfProgress: Int = getColumnIndexOrThrow(_stmt, "progress")
        val _cursorIndexOfDateLocal: Int = getColumnIndexOrThrow(_stmt, "date_local")
        val _cursorIndexOfCountryLag: Int = getColumnIndexOrThrow(_stmt, "country_lag")
        // The query has no DISTINCT, so a coordinate linked by two matching helper rows appears
        // twice in the list.
        val _result: MutableList<FootprintCoordinateEntity> = mutableListOf<FootprintCoordinateEntity>()
        while (_stmt.step()) {
          val _item: FootprintCoordinateEntity
          val _tmpFootprintId: String
          _tmpFootprintId = _stmt.getText(_cursorIndexOfFootprintId)
          val _tmpLat: Double
          _tmpLat = _stmt.getDouble(_cursorIndexOfLat)
          val _tmpLng: Double
          _tmpLng = _stmt.getDouble(_cursorIndexOfLng)
          val _tmpName: String
          _tmpName = _stmt.getText(_cursorIndexOfName)
          val _tmpIcon: String?
          if (_stmt.isNull(_cursorIndexOfIcon)) {
            _tmpIcon = null
          } else {
            _tmpIcon = _stmt.getText(_cursorIndexOfIcon)
          }
          val _tmpIsPlanned: Boolean
          val _tmp: Int
          // The stored integer is read back as a boolean: any non-zero value gives true and 0
          // gives false.
          _tmp = _stmt.getLong(_cursorIndexOfIsPlanned).toInt()
          _tmpIsPlanned = _tmp != 0
          val _tmpUpdatedOn: Long
          _tmpUpdatedOn = _stmt.getLong(_cursorIndexOfUpdatedOn)
          val _tmpDateUtc: LocalDateTime?
          val _tmp_1: String?
          if (_stmt.isNull(_cursorIndexOfDateUtc)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_cursorIndexOfDateUtc)
          }
          // A NULL column hands null to Converters.toLocalDateTime. Its result goes straight into
          // the nullable dateUtc.
          _tmpDateUtc = Converters.toLocalDateTime(_tmp_1)
          val _tmpDay: String?
          if (_stmt.isNull(_cursorIndexOfDay)) {
            _tmpDay = null
          } else {
            _tmpDay = _stmt.getText(_cursorIndexOfDay)
          }
          val _tmpProgress: Float?
          if (_stmt.isNull(_cursorIndexOfProgress)) {
            _tmpProgress = null
          } else {
            // The stored Double is narrowed back to Float, which reverses the widening done in
            // bind.
            _tmpProgress = _stmt.getDouble(_cursorIndexOfProgress).toFloat()
          }
          val _tmpDateLocal: LocalDateTime?
          val _tmp_2: String?
          if (_stmt.isNull(_cursorIndexOfDateLocal)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_cursorIndexOfDateLocal)
          }
          _tmpDateLocal = Converters.toLocalDateTime(_tmp_2)
          val _tmpCountryFlag: String?
          if (_stmt.isNull(_cursorIndexOfCountryLag)) {
            _tmpCountryFlag = null
          } else {
            _tmpCountryFlag = _stmt.getText(_cursorIndexOfCountryLag)
          }
          // The constructor arguments are positional, so they must keep the entity's parameter
          // order; countryFlag comes from the country_lag column.
          _item =
              FootprintCoordinateEntity(_tmpFootprintId,_tmpLat,_tmpLng,_tmpName,_tmpIcon,_tmpIsPlanned,_tmpUpdatedOn,_tmpDateUtc,_tmpDay,_tmpProgress,_tmpDateLocal,_tmpCountryFlag)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list, so this DAO reports no converter classes.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
