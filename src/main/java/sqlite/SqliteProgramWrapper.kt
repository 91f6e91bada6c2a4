/*
 * Adapts an Android SQLiteProgram to the sqliteapi SqliteProgram interface by forwarding close and
 * each bind call unchanged to the wrapped program. Bind indexes follow the Android convention and
 * start at 1.
 */
package sqlite

import android.database.sqlite.SQLiteProgram
import sqliteapi.SqliteProgram

open class SqliteProgramWrapper(delegate: SQLiteProgram) : SqliteProgram {

    private val program: SQLiteProgram = delegate

    override fun close() {
        program.close()
    }

    override fun bindDouble(index: Int, value: Double) {
        program.bindDouble(index, value)
    }

    override fun bindBlob(index: Int, value: ByteArray) {
        program.bindBlob(index, value)
    }

    override fun bindLong(index: Int, value: Long) {
        program.bindLong(index, value)
    }

    override fun bindNull(index: Int) {
        program.bindNull(index)
    }

    override fun bindString(index: Int, value: String) {
        program.bindString(index, value)
    }

}
