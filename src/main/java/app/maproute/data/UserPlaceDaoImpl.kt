/*
 * Stores and queries user places through Room, using the user_places table and the
 * user_place_helpers link rows, whose user_place_id column points into user_places. Each public
 * method passes a lambda to performSuspending, which supplies an SQLiteConnection. Writes run with
 * isReadOnly false inside a transaction, and reads run read-only without one. The lambda either
 * calls an insert adapter or calls a private run helper that prepares one statement, binds
 * arguments by 1-based position, steps it and closes it in a finally block. Apart from the
 * database, the only state is the adapter instances, which are created once per DAO and hold fixed
 * statement text.
 */
package app.maproute.data

import kotlin.reflect.KClass

import android.annotation.SuppressLint
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import app.entities.UserPlaceEntity
import app.entities.UserPlaceHelperEntity

class UserPlaceDaoImpl(
    private val database: RoomDatabase,
): SelectedPlaceQueries {
    /**
     * Each adapter returns its fixed statement text from createQuery, and its bind method writes
     * one entity's fields into that statement's placeholders in column order.
     */
    private val userPlaceInsertAdapter = UserPlaceInsertAdapter()
    private val helperInsertAdapter = UserPlaceHelperInsertAdapter()
    private val helperDeleteAdapter = UserPlaceHelperDeleteAdapter()
    private val placeDeleteAdapter = UserPlaceDeleteAdapter()
    private val placeUpdateAdapter = UserPlaceUpdateAdapter()
    private val helperUpdateAdapter = UserPlaceHelperUpdateAdapter()

    /**
     * Inserts or replaces every given user place in one transaction, so if one row fails, the rows
     * already written by this call roll back with it.
     */
    override suspend fun insertAll(userPlaces: List<UserPlaceEntity>) {
        return performSuspending(
            db = database,
            isReadOnly = false,
            inTransaction = true
        ) {
            runInsertUserPlaces(userPlaces, it)
        }
    }

    /**
     * Removes every user_place_helpers row whose trip_id equals tripId; the user_places rows those
     * links pointed to are left in place.
     */
    override suspend fun deleteById(tripId: String) {
        performSuspending(
            db = database,
            isReadOnly = false,
            inTransaction = true
        ) {
            runDeleteHelpersForTrip(DELETE_HELPERS_FOR_TRIP_SQL, tripId, it)
        }
    }

    /**
     * Returns each distinct user_place_id of the link rows for tripId; a trip with no links gives
     * an empty list.
     */
    override suspend fun findByPlaceId(tripId: String): List<String> {
        return performSuspending(
            db = database,
            isReadOnly = true,
            inTransaction = false
        ) {
            runSelectUserPlaceIdsForTrip(FIND_USER_PLACE_IDS_SQL, tripId, it)
        }
    }

    override suspend fun deleteByPlaceName(placeName: String) {
        // Runs the interface's default implementation inside one transaction
        performInTransactionSuspending(database) {
            super@UserPlaceDaoImpl.deleteByPlaceName(placeName)
        }
    }

    override suspend fun replaceAll(
        userPlaceIds: List<String>
    ) {
        // The statement is built on each call because the number of placeholders follows the list
        // size, for example three ids give "WHERE id IN (?,?,?)"; an empty list adds no
        // placeholder.
        val sql = buildString {
            append("\n")
            append("    DELETE FROM user_places")
            append("\n")
            append("    WHERE id IN (")
            appendPlaceholders(this, userPlaceIds.size)
            append(")")
            append("\n")
            append("    ")
        }
        performSuspending(
            db = database,
            isReadOnly = false,
            inTransaction = true
        ) {
            runDeleteUserPlacesByIds(sql, userPlaceIds, it)
        }
    }

    /**
     * Inserts or replaces the given link rows in user_place_helpers in one transaction, through
     * helperInsertAdapter.
     */
    override suspend fun updateAll(
        userPlaceHelpers: List<UserPlaceHelperEntity>
    ) {
        return performSuspending(
            db = database,
            isReadOnly = false,
            inTransaction = true
        ) {
            runInsertUserPlaceHelpers(userPlaceHelpers, it)
        }
    }

    /**
     * Reads user_places rows joined to link rows that match all three filter arguments, in a
     * read-only call without a transaction.
     */
    override suspend fun insertFromFields(
        userId: String?,
        tripId: String?,
        placeId: String?,
    ): List<UserPlaceEntity> {
        return performSuspending(
            db = database,
            isReadOnly = true,
            inTransaction = false
        ) {
            runSelectUserPlacesByFilter(SELECT_USER_PLACES_BY_FILTER_SQL, userId, tripId, placeId, it)
        }
    }

    /**
     * One step runs the DELETE; closing in finally releases the statement even if binding or
     * stepping throws.
     */
    private fun runDeleteHelpersForTrip(sql: String, tripId: String, connection: SQLiteConnection) {
        val sqLiteStatement = connection.prepare(sql)
        try {
            sqLiteStatement.bindText(1, tripId)
            sqLiteStatement.step()
        } finally {
            sqLiteStatement.close()
        }
    }

    private fun runDeleteUserPlacesByIds(sql: String, userPlaceIds: List<String>, connection: SQLiteConnection) {
        val sqLiteStatement = connection.prepare(sql)
        try {
            // Placeholders are numbered from 1 in list order, and their count matches because the
            // SQL was built from the same list's size.
            var _argIndex = 1
            for (_item: String in userPlaceIds) {
                sqLiteStatement.bindText(_argIndex, _item)
                _argIndex++
            }
            sqLiteStatement.step()
        } finally {
            sqLiteStatement.close()
        }
    }

    private fun runSelectUserPlaceIdsForTrip(sql: String, tripId: String, connection: SQLiteConnection): List<String> {
        val sqLiteStatement = connection.prepare(sql)
        try {
            sqLiteStatement.bindText(1, tripId)
            val _result = mutableListOf<String>()
            // step returns true once per result row; column 0 is the single user_place_id column
            // that the query selects.
            while (sqLiteStatement.step()) {
                val _item: String
                _item = sqLiteStatement.getText(0)
                _result.add(_item)
            }
            return _result
        } finally {
            sqLiteStatement.close()
        }
    }

    private fun runSelectUserPlacesByFilter(sql: String, userId: String?, tripId: String?, placeId: String?, connection: SQLiteConnection): List<UserPlaceEntity> {
        val sqLiteStatement = connection.prepare(sql)
        try {
            // Each filter value is bound twice, once for the equality test and once for its IS
            // NULL test, so the positions run userId 1 and 2, tripId 3 and 4, placeId 5 and 6.
            if (userId == null) {
                sqLiteStatement.bindNull(1)
            } else {
                sqLiteStatement.bindText(1, userId)
            }
            if (userId == null) {
                sqLiteStatement.bindNull(2)
            } else {
                sqLiteStatement.bindText(2, userId)
            }
            if (tripId == null) {
                sqLiteStatement.bindNull(3)
            } else {
                sqLiteStatement.bindText(3, tripId)
            }
            if (tripId == null) {
                sqLiteStatement.bindNull(4)
            } else {
                sqLiteStatement.bindText(4, tripId)
            }
            if (placeId == null) {
                sqLiteStatement.bindNull(5)
            } else {
                sqLiteStatement.bindText(5, placeId)
            }
            if (placeId == null) {
                sqLiteStatement.bindNull(6)
            } else {
                sqLiteStatement.bindText(6, placeId)
            }
            // Column positions are looked up once before the loop; getColumnIndexOrThrow throws if
            // up.* lacks one of these columns.
            val _columnIndexOfId: Int = getColumnIndexOrThrow(sqLiteStatement, "id")
            val _columnIndexOfName: Int = getColumnIndexOrThrow(sqLiteStatement, "name")
            val _columnIndexOfLat: Int = getColumnIndexOrThrow(sqLiteStatement, "lat")
            val _columnIndexOfLng: Int = getColumnIndexOrThrow(sqLiteStatement, "lng")
            val _result = mutableListOf<UserPlaceEntity>()
            // One entity is built per joined row, so a user place matched by two link rows appears
            // twice in the result.
            while (sqLiteStatement.step()) {
                val _item: UserPlaceEntity
                val _tmpId: String
                _tmpId = sqLiteStatement.getText(_columnIndexOfId)
                val _tmpName: String
                _tmpName = sqLiteStatement.getText(_columnIndexOfName)
                val _tmpLat: Double
                _tmpLat = sqLiteStatement.getDouble(_columnIndexOfLat)
                val _tmpLng: Double
                _tmpLng = sqLiteStatement.getDouble(_columnIndexOfLng)
                _item = UserPlaceEntity(_tmpId,_tmpName,_tmpLat,_tmpLng)
                _result.add(_item)
            }
            return _result
        } finally {
            sqLiteStatement.close()
        }
    }

    private fun runInsertUserPlaces(userPlaces: List<UserPlaceEntity>, connection: SQLiteConnection) {
        userPlaceInsertAdapter.insert(connection, userPlaces)
    }

    private fun runInsertUserPlaceHelpers(userPlaceHelpers: List<UserPlaceHelperEntity>, connection: SQLiteConnection) {
        helperInsertAdapter.insert(connection, userPlaceHelpers)
    }

    @SuppressLint("RestrictedApi")
    private class UserPlaceInsertAdapter :
        EntityInsertAdapter<UserPlaceEntity>() {
        /**
         * On a constraint conflict, OR REPLACE deletes the existing row and writes the new one
         * instead of failing.
         */
        protected override fun createQuery(): String = "INSERT OR REPLACE INTO `user_places` (`id`,`name`,`lat`,`lng`) VALUES (?,?,?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: UserPlaceEntity) {
            statement.bindText(1, entity.id)
            statement.bindText(2, entity.name)
            statement.bindDouble(3, entity.lat)
            statement.bindDouble(4, entity.lng)
        }
    }

    @SuppressLint("RestrictedApi")
    private class UserPlaceHelperInsertAdapter :
        EntityInsertAdapter<UserPlaceHelperEntity>() {
        protected override fun createQuery(): String = "INSERT OR REPLACE INTO `user_place_helpers` (`id`,`user_id`,`trip_id`,`place_id`,`user_place_id`) VALUES (?,?,?,?,?)"

        /**
         * The three nullable link columns are bound as SQL NULL when absent; id and userPlaceId
         * are always bound as text.
         */
        protected override fun bind(statement: SQLiteStatement, entity: UserPlaceHelperEntity) {
            statement.bindText(1, entity.id)
            val tmpUserId: String? = entity.userId
            if (tmpUserId == null) {
                statement.bindNull(2)
            } else {
                statement.bindText(2, tmpUserId)
            }
            val tmpTripId: String? = entity.tripId
            if (tmpTripId == null) {
                statement.bindNull(3)
            } else {
                statement.bindText(3, tmpTripId)
            }
            val tmpPlaceId: String? = entity.placeId
            if (tmpPlaceId == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, tmpPlaceId)
            }
            statement.bindText(5, entity.userPlaceId)
        }
    }

    @SuppressLint("RestrictedApi")
    private class UserPlaceHelperDeleteAdapter :
        EntityDeleteOrUpdateAdapter<UserPlaceHelperEntity>() {
        /**
         * Deletes a link row by id alone; the other fields of the entity are not bound.
         */
        protected override fun createQuery(): String = "DELETE FROM `user_place_helpers` WHERE `id` = ?"

        protected override fun bind(statement: SQLiteStatement, entity: UserPlaceHelperEntity) {
            statement.bindText(1, entity.id)
        }
    }

    @SuppressLint("RestrictedApi")
    private class UserPlaceDeleteAdapter :
        EntityDeleteOrUpdateAdapter<UserPlaceEntity>() {
        protected override fun createQuery(): String = "DELETE FROM `user_places` WHERE `id` = ?"

        protected override fun bind(statement: SQLiteStatement, entity: UserPlaceEntity) {
            statement.bindText(1, entity.id)
        }
    }

    @SuppressLint("RestrictedApi")
    private class UserPlaceUpdateAdapter :
        EntityDeleteOrUpdateAdapter<UserPlaceEntity>() {
        /**
         * The id is bound twice: once as the new value in SET, and once in WHERE to pick the row,
         * so an update cannot move a row to a different id through this adapter.
         */
        protected override fun createQuery(): String = "UPDATE OR ABORT `user_places` SET `id` = ?,`name` = ?,`lat` = ?,`lng` = ? WHERE `id` = ?"

        protected override fun bind(statement: SQLiteStatement, entity: UserPlaceEntity) {
            statement.bindText(1, entity.id)
            statement.bindText(2, entity.name)
            statement.bindDouble(3, entity.lat)
            statement.bindDouble(4, entity.lng)
            statement.bindText(5, entity.id)
        }
    }

    @SuppressLint("RestrictedApi")
    private class UserPlaceHelperUpdateAdapter :
        EntityDeleteOrUpdateAdapter<UserPlaceHelperEntity>() {
        protected override fun createQuery(): String = "UPDATE OR ABORT `user_place_helpers` SET `id` = ?,`user_id` = ?,`trip_id` = ?,`place_id` = ?,`user_place_id` = ? WHERE `id` = ?"

        /**
         * Binds the same five values as the insert adapter, then the id again at position 6 for
         * the WHERE clause.
         */
        protected override fun bind(statement: SQLiteStatement, entity: UserPlaceHelperEntity) {
            statement.bindText(1, entity.id)
            val tmpUserId: String? = entity.userId
            if (tmpUserId == null) {
                statement.bindNull(2)
            } else {
                statement.bindText(2, tmpUserId)
            }
            val tmpTripId: String? = entity.tripId
            if (tmpTripId == null) {
                statement.bindNull(3)
            } else {
                statement.bindText(3, tmpTripId)
            }
            val tmpPlaceId: String? = entity.placeId
            if (tmpPlaceId == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, tmpPlaceId)
            }
            statement.bindText(5, entity.userPlaceId)
            statement.bindText(6, entity.id)
        }
    }

    companion object {
        fun getRequiredConverters(): List<KClass<*>> = kotlin.collections.emptyList()

        private const val DELETE_HELPERS_FOR_TRIP_SQL = "\n    DELETE FROM user_place_helpers\n    WHERE trip_id = ?\n    "

        private const val FIND_USER_PLACE_IDS_SQL = "\n    SELECT DISTINCT user_place_id\n    FROM user_place_helpers\n    WHERE trip_id = ?\n    "

        /**
         * For each column, "col = ?" matches a non-null argument, and since comparing with NULL is
         * never true, a null argument matches only through "col IS NULL AND ? IS NULL". For
         * example, userId "u1" with null tripId and placeId matches links whose user_id is 'u1'
         * and whose trip_id and place_id are both NULL.
         */
        private const val SELECT_USER_PLACES_BY_FILTER_SQL = "\n    SELECT up.* FROM user_places AS up\n    INNER JOIN user_place_helpers AS uph\n    ON up.id = uph.user_place_id\n    WHERE \n    (uph.user_id = ? \n     OR (uph.user_id IS NULL AND ? IS NULL))\n    AND\n    (uph.trip_id = ? \n     OR (uph.trip_id IS NULL AND ? IS NULL))\n    AND\n    (uph.place_id = ? \n     OR (uph.place_id IS NULL AND ? IS NULL))\n    "
    }
}
