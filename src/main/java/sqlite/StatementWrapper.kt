/*
 * Adds statement execution to the program wrapper, sending inserts and update or delete runs to
 * the same SQLiteStatement it binds.
 */
package sqlite

import android.database.sqlite.SQLiteStatement
import sqliteapi.SqlStatement

internal class StatementWrapper(private val statement: SQLiteStatement) :
    ProgramWrapper(statement),
    SqlStatement {
    final override fun executeInsert(): Long = statement.executeInsert()

    final override fun executeUpdateDelete(): Int = statement.executeUpdateDelete()
}
