/*
 * Wraps an Android connection to run blocks inside nested Android database transactions and to run
 * prepared statements that are closed afterwards. Transaction blocks receive an inner scope whose
 * statement calls go back to this same connection, so work inside and outside a transaction shares
 * one database.
 */
package sqlitedriver

import androidx.room.g_2
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.driver.AndroidSQLiteConnection
import databinding.EditRouteBinding

internal class TransactionalConnection(val delegate: AndroidSQLiteConnection) :
    g_2,
    ConnectionScope {
    private var transactionType: g_2.a_2? = null

    private suspend fun <R> performTransaction(
        type: g_2.a_2,
        block: suspend EditRouteBinding.() -> R
    ): R {
        val database = delegate.db
        // Only the outermost call records transactionType; nested calls leave it as the outer
        // type.
        val outermost = !database.inTransaction()
        if (outermost) {
            transactionType = type
        }
        when (type) {
            // DEFERRED is begun the same way as IMMEDIATE here, non-exclusively.
            g_2.a_2.DEFERRED,
            g_2.a_2.IMMEDIATE -> database.beginTransactionNonExclusive()

            g_2.a_2.EXCLUSIVE -> database.beginTransaction()
        }
        try {
            // Success is marked only if the block returns; an exception skips it, so
            // endTransaction rolls that level back.
            return TransactionScope().block().also {
                database.setTransactionSuccessful()
            }
        } finally {
            database.endTransaction()
            // Cleared only once the outermost transaction has ended.
            if (!database.inTransaction()) {
                transactionType = null
            }
        }
    }

    override suspend fun <R> a(
        type: g_2.a_2,
        block: suspend EditRouteBinding.() -> R
    ): R {
        return performTransaction(type, block)
    }

    override suspend fun b(): Boolean = delegate.db.inTransaction()

    override fun getConnection(): SQLiteConnection = delegate

    override suspend fun <R> usePreparedStatement(
        sql: String,
        block: (SQLiteStatement) -> R
    ): R {
        val statement = delegate.prepare(sql)
        try {
            return block(statement)
        } finally {
            statement.close()
        }
    }

    private inner class TransactionScope : EditRouteBinding, ConnectionScope {
        override fun getConnection(): SQLiteConnection = this@TransactionalConnection.getConnection()

        override suspend fun <R> usePreparedStatement(
            sql: String,
            block: (SQLiteStatement) -> R
        ): R {
            return this@TransactionalConnection.usePreparedStatement(sql, block)
        }
    }
}
