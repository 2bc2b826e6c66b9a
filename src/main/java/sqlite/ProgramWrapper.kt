/*
 * Exposes an Android SQLiteProgram through the SqlProgram interface by forwarding bind and close
 * calls to the wrapped program. Its members are final, so subclasses such as StatementWrapper can
 * add operations but cannot change binding.
 */
package sqlite

import android.database.sqlite.SQLiteProgram
import sqliteapi.SqlProgram

internal open class ProgramWrapper(private val delegate: SQLiteProgram) : SqlProgram {
    final override fun bindString(index: Int, value: String) = delegate.bindString(index, value)

    final override fun bindLong(index: Int, value: Long) = delegate.bindLong(index, value)

    final override fun bindDouble(value: Double, index: Int) = delegate.bindDouble(index, value)

    final override fun bindBlob(index: Int, value: ByteArray) = delegate.bindBlob(index, value)

    final override fun bindNull(index: Int) = delegate.bindNull(index)

    final override fun close() = delegate.close()
}
