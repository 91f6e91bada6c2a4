/*
 * Implements UserPlaceQueries on a Room database over two tables: route paths, and helper rows
 * that link a path id to an optional trip, user and place id. Each query method runs a block on a
 * connection through performSuspending. The block prepares SQL, binds each placeholder, steps the
 * statement and closes it in a finally block. Inserts go through private adapters that pair an SQL
 * string with a bind method, storing Boolean fields as 1, 0 or NULL. Two methods wrap the
 * interface's default methods in one transaction, so their several statements apply together.
 */
package app.maproute.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import app.entities.MapRouteJoinWithTripAndUserHelperEntity
import app.entities.MapRoutePathEntity
import kotlin.reflect.KClass

class MapRouteDaoImpl(private val database: RoomDatabase) : UserPlaceQueries {
    /**
     * Each adapter pairs the SQL from its createQuery with a bind method that fills that SQL's
     * placeholders, in order, from one entity; every call passes its own connection.
     */
    private val pathInsertAdapter = PathInsertAdapter()
    private val helperInsertAdapter = HelperInsertAdapter()
    private val pathDeleteAdapter = PathDeleteAdapter()
    private val helperDeleteAdapter = HelperDeleteAdapter()
    private val pathUpdateAdapter = PathUpdateAdapter()

    /**
     * Runs on a writable connection inside a transaction, so the whole list is inserted together.
     * The adapter's INSERT OR REPLACE makes a row with an existing id replace the stored row. The
     * returned list holds one SQLite rowid per entity, in list order.
     */
    override suspend fun insertUserPlaces(list: List<MapRoutePathEntity>): List<Long> {
        return performSuspending(database, false, true) { p0: SQLiteConnection ->
            this.pathInsertAdapter.insertAndReturnIdsList(p0, list)
        }
    }

    // Runs the interface's default implementation inside a transaction.
    override suspend fun clearUserPlaceIds() {
        performInTransactionSuspending(database) { replaceAllUserPlaces() }
    }

    override suspend fun selectUserPlacesByFilter(
        userId: String?,
        tripId: String?,
        placeId: String?
    ): List<MapRoutePathEntity> {
        // Read-only and outside a transaction. The join keeps only path rows that have at least
        // one helper row whose three ids all match the filters.
        return performSuspending(database, true, false) { connection: SQLiteConnection ->
            // A null filter matches rows whose column is also NULL.
            val _stmt: SQLiteStatement = connection.prepare(
                "\n    SELECT mapRoute.* FROM map_route_path_table AS mapRoute\n    INNER JOIN map_route_join_with_trip_and_user_helper_table AS mRHelper\n    ON mapRoute.id = mRHelper.map_route_id\n    WHERE \n    (mRHelper.user_id = ? \n     OR (mRHelper.user_id IS NULL AND ? IS NULL))\n    AND \n    (mRHelper.trip_id = ? \n     OR (mRHelper.trip_id IS NULL AND ? IS NULL))\n    AND \n    (mRHelper.place_id = ? \n     OR (mRHelper.place_id IS NULL AND ? IS NULL))\n    "
            )
            try {
                // The SQL uses each filter twice, once in the equality test and once in the IS
                // NULL test, so each value is bound to two adjacent placeholders. For example,
                // userId "u1" with null trip and place ids matches helper rows with user_id 'u1'
                // whose trip_id and place_id are both NULL.
                var _argIndex = 1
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
                // Column positions are looked up by name once, before the loop. The lookup throws
                // if the result has no column of that name.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfPolyline: Int = getColumnIndexOrThrow(_stmt, "polyline")
                val _columnIndexOfTransport: Int = getColumnIndexOrThrow(_stmt, "transport")
                val _columnIndexOfPlanned: Int = getColumnIndexOrThrow(_stmt, "planned")
                val _result = mutableListOf<MapRoutePathEntity>()
                // There is no DISTINCT, so a path linked by two matching helper rows is added to
                // the result twice.
                while (_stmt.step()) {
                    val _item: MapRoutePathEntity
                    val _tmpId: String
                    // id and polyline are read as non-null text, while transport and planned are
                    // checked for NULL first.
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpPolyline: String
                    _tmpPolyline = _stmt.getText(_columnIndexOfPolyline)
                    val _tmpTransport: String?
                    if (_stmt.isNull(_columnIndexOfTransport)) {
                        _tmpTransport = null
                    } else {
                        _tmpTransport = _stmt.getText(_columnIndexOfTransport)
                    }
                    val _tmpPlanned: Boolean?
                    val _tmp: Int?
                    if (_stmt.isNull(_columnIndexOfPlanned)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getLong(_columnIndexOfPlanned).toInt()
                    }
                    // Reverses the mapping used by the adapters: NULL stays null, 0 gives false
                    // and any other value gives true, so a stored 2 reads as true.
                    _tmpPlanned = _tmp?.let { it != 0 }
                    _item = MapRoutePathEntity(_tmpId, _tmpPolyline, _tmpTransport, _tmpPlanned)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Builds a DELETE on the path table with one placeholder per id. For example, three ids give
     * "IN (?,?,?)". The SQL is built before the connection is taken, and helper rows that point at
     * the deleted paths are left in place.
     */
    override suspend fun insertUserPlaceHelpers(list: List<String>) {
        val _stringBuilder = StringBuilder()
        _stringBuilder.append("\n")
        _stringBuilder.append("    DELETE FROM map_route_path_table ")
        _stringBuilder.append("\n")
        _stringBuilder.append("    WHERE id IN (")
        val _inputSize: Int = list.size
        appendPlaceholders(_stringBuilder, _inputSize)
        val _stringBuilder2: StringBuilder = _stringBuilder.append(")")
        _stringBuilder2.append("\n")
        val _sql: String = _stringBuilder2.toString()
        // Writable connection inside a transaction.
        performSuspending(database, false, true) { connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = connection.prepare(_sql)
            try {
                var _argIndex = 1
                // Ids are bound in list order, starting at index 1, to match the placeholder
                // order.
                for (_item: String in list) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                // One step runs the DELETE, which returns no rows.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Inserts helper rows through the helper adapter in one transaction. A row whose id already
     * exists replaces the stored one.
     */
    override suspend fun deleteUserPlaces(list: List<MapRouteJoinWithTripAndUserHelperEntity>) {
        performSuspending(database, false, true) { p0: SQLiteConnection ->
            this.helperInsertAdapter.insert(p0, list)
        }
    }

    /**
     * Removes every row from the helper table and leaves the path table as it is.
     */
    override suspend fun deleteAllUserPlaces() {
        performSuspending(database, false, true) { connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = connection.prepare("DELETE FROM map_route_join_with_trip_and_user_helper_table")
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * DISTINCT makes each path id appear once, even when several helper rows for this trip point
     * at it.
     */
    override suspend fun selectUserPlaceIdsForTrip(tripId: String): List<String> {
        return performSuspending(database, true, false) { connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = connection.prepare(
                "\n    SELECT DISTINCT map_route_id \n    FROM map_route_join_with_trip_and_user_helper_table \n    WHERE trip_id = ?\n"
            )
            try {
                var _argIndex = 1
                _stmt.bindText(_argIndex, tripId)
                val _result = mutableListOf<String>()
                while (_stmt.step()) {
                    val _item: String
                    // Index 0 because the query selects one column.
                    _item = _stmt.getText(0)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes every row from the path table and leaves the helper table untouched.
     */
    override suspend fun deleteAllUserPlaceHelpers() {
        performSuspending(database, false, true) { connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = connection.prepare("DELETE FROM map_route_path_table")
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    // Runs the interface's default implementation inside a transaction.
    override suspend fun selectHelpersForTrip(tripId: String) {
        performInTransactionSuspending(database) { replaceTripUserPlaces(tripId) }
    }

    /**
     * Removes the helper rows for the given trip while the path rows they point at remain. Rows
     * with a NULL trip_id never match, because equality with a bound text value is never true for
     * NULL.
     */
    override suspend fun deleteHelpersForTrip(tripId: String) {
        performSuspending(this.database, false, true) { connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = connection.prepare(
                "\n    DELETE FROM map_route_join_with_trip_and_user_helper_table \n    WHERE trip_id = ?\n"
            )
            try {
                var _argIndex = 1
                _stmt.bindText(_argIndex, tripId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Binds the path fields in the column order id, polyline, transport, planned.
     */
    private class PathInsertAdapter : EntityInsertAdapter<MapRoutePathEntity>() {
        override fun bind(statement: SQLiteStatement, entity: MapRoutePathEntity) {
            val _item: MapRoutePathEntity = entity
            bindPath(statement, _item)
        }

        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `map_route_path_table` (`id`,`polyline`,`transport`,`planned`) VALUES (?,?,?,?)"

        fun bindPath(statement: SQLiteStatement, entity: MapRoutePathEntity) {
            statement.bindText(1, entity.id)
            statement.bindText(2, entity.polyline)
            val _tmpTransport: String? = entity.transport
            if (_tmpTransport == null) {
                statement.bindNull(3)
            } else {
                statement.bindText(3, _tmpTransport)
            }
            val _tmp: Int?
            val _tmpPlanned: Boolean? = entity.planned
            // Booleans are stored as integers: true becomes 1, false becomes 0 and null becomes
            // SQL NULL. This is what the filter query decodes.
            _tmp = if (_tmpPlanned != null) {
                if (_tmpPlanned) 1 else 0
            } else {
                null
            }
            if (_tmp == null) {
                statement.bindNull(4)
            } else {
                statement.bindLong(4, _tmp.toLong())
            }
        }
    }

    private class HelperInsertAdapter : EntityInsertAdapter<MapRouteJoinWithTripAndUserHelperEntity>() {
        override fun bind(statement: SQLiteStatement, entity: MapRouteJoinWithTripAndUserHelperEntity) {
            val _item: MapRouteJoinWithTripAndUserHelperEntity = entity
            bindHelper(statement, _item)
        }

        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `map_route_join_with_trip_and_user_helper_table` (`id`,`trip_id`,`user_id`,`place_id`,`map_route_id`) VALUES (?,?,?,?,?)"

        /**
         * id and mapRouteId are bound as required text. trip, user and place ids may be NULL,
         * which the filter query can match through its IS NULL branches.
         */
        fun bindHelper(statement: SQLiteStatement, entity: MapRouteJoinWithTripAndUserHelperEntity) {
            statement.bindText(1, entity.id)
            val _tmpTripId: String? = entity.tripId
            if (_tmpTripId == null) {
                statement.bindNull(2)
            } else {
                statement.bindText(2, _tmpTripId)
            }
            val _tmpUserId: String? = entity.userId
            if (_tmpUserId == null) {
                statement.bindNull(3)
            } else {
                statement.bindText(3, _tmpUserId)
            }
            val _tmpPlaceId: String? = entity.placeId
            if (_tmpPlaceId == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, _tmpPlaceId)
            }
            statement.bindText(5, entity.mapRouteId)
        }
    }

    /**
     * Deletes a path by id alone, so the entity's other fields have no effect on which row is
     * removed.
     */
    private class PathDeleteAdapter : EntityDeleteOrUpdateAdapter<MapRoutePathEntity>() {
        override fun bind(statement: SQLiteStatement, entity: MapRoutePathEntity) {
            val _item: MapRoutePathEntity = entity
            bindPathDelete(statement, _item)
        }

        override fun createQuery(): String = "DELETE FROM `map_route_path_table` WHERE `id` = ?"

        fun bindPathDelete(statement: SQLiteStatement, entity: MapRoutePathEntity) {
            statement.bindText(1, entity.id)
        }
    }

    /**
     * Deletes a helper row by id alone.
     */
    private class HelperDeleteAdapter : EntityDeleteOrUpdateAdapter<MapRouteJoinWithTripAndUserHelperEntity>() {
        override fun bind(statement: SQLiteStatement, entity: MapRouteJoinWithTripAndUserHelperEntity) {
            val _item: MapRouteJoinWithTripAndUserHelperEntity = entity
            bindHelperDelete(statement, _item)
        }

        override fun createQuery(): String = "DELETE FROM `map_route_join_with_trip_and_user_helper_table` WHERE `id` = ?"

        fun bindHelperDelete(statement: SQLiteStatement, entity: MapRouteJoinWithTripAndUserHelperEntity) {
            statement.bindText(1, entity.id)
        }
    }

    /**
     * UPDATE OR ABORT stops the statement on a constraint violation, such as setting an id that
     * another row already has.
     */
    private class PathUpdateAdapter : EntityDeleteOrUpdateAdapter<MapRoutePathEntity>() {
        override fun bind(statement: SQLiteStatement, entity: MapRoutePathEntity) {
            val _item: MapRoutePathEntity = entity
            bindPathUpdate(statement, _item)
        }

        override fun createQuery(): String =
            "UPDATE OR ABORT `map_route_path_table` SET `id` = ?,`polyline` = ?,`transport` = ?,`planned` = ? WHERE `id` = ?"

        /**
         * Binds the same columns, in the same order, as the path insert adapter, then binds the id
         * once more for the WHERE clause.
         */
        fun bindPathUpdate(statement: SQLiteStatement, entity: MapRoutePathEntity) {
            statement.bindText(1, entity.id)
            statement.bindText(2, entity.polyline)
            val _tmpTransport: String? = entity.transport
            if (_tmpTransport == null) {
                statement.bindNull(3)
            } else {
                statement.bindText(3, _tmpTransport)
            }
            val _tmp: Int?
            val _tmpPlanned: Boolean? = entity.planned
            _tmp = if (_tmpPlanned != null) {
                if (_tmpPlanned) 1 else 0
            } else {
                null
            }
            if (_tmp == null) {
                statement.bindNull(4)
            } else {
                statement.bindLong(4, _tmp.toLong())
            }
            // The id is bound again at position 5 to choose the row, while position 1 writes it
            // back, so the row keeps its id.
            statement.bindText(5, entity.id)
        }
    }

    companion object {
        // This DAO needs no type converters.
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
