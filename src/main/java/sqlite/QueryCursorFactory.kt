/*
 * Cursor factory that reports each query to a callback before building a standard SQLiteCursor
 * over it.
 */
package sqlite

import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteCursorDriver
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQuery
import sqliteapi.QueryCallback

class QueryCursorFactory(
    private val queryCallback: QueryCallback,
) : SQLiteDatabase.CursorFactory {
    override fun newCursor(
        db: SQLiteDatabase?,
        driver: SQLiteCursorDriver?,
        editTable: String?,
        query: SQLiteQuery?,
    ): Cursor {
        // Runs before the cursor is created, so binding done through the wrapper applies to the
        // query the cursor uses. A null query throws here.
        queryCallback.onQuery(ProgramWrapper(query!!))
        return SQLiteCursor(driver, editTable, query)
    }
}
