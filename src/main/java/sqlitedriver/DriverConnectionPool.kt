/*
 * Serves every block one shared connection, opened lazily from the driver on first use, whatever
 * the read-only flag.
 */
package sqlitedriver

import androidx.room.g_2
import androidx.sqlite.SQLiteDriver
import androidx.sqlite.driver.AndroidSQLiteConnection

class DriverConnectionPool(
    private val driver: SQLiteDriver,
    private val fileName: String,
) : ConnectionPool {
    private val database by lazy {
        // Throws ClassCastException unless the driver opens an AndroidSQLiteConnection.
        TransactionalConnection(driver.open(fileName) as AndroidSQLiteConnection)
    }

    override suspend fun <R> useConnection(
        isReadOnly: Boolean,
        block: suspend (g_2) -> R
    ): R {
        return block(database)
    }

    override fun close() {
        database.delegate.close()
    }
}
