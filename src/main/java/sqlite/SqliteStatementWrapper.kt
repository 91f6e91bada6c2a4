/*
 * Adds statement execution to the program wrapper. It keeps a second reference to the same
 * delegate, typed as SQLiteStatement, so that execute, executeInsert and executeUpdateDelete
 * forward straight to it.
 */
package sqlite

import android.database.sqlite.SQLiteStatement
import sqliteapi.SqliteStatement

class SqliteStatementWrapper(delegate: SQLiteStatement) : SqliteProgramWrapper(delegate), SqliteStatement {

    private val statement: SQLiteStatement = delegate

    override fun executeUpdateDelete(): Int {
        return statement.executeUpdateDelete()
    }

    override fun executeInsert(): Long {
        return statement.executeInsert()
    }

    override fun execute() {
        statement.execute()
    }
}
