/*
 * Adapts a Kotlin function into an SQLiteDatabase.CursorFactory. Each cursor request is handed
 * unchanged to the creator lambda, and the cursor it returns is used as is.
 */
package sqlite

import android.database.Cursor
import android.database.sqlite.SQLiteCursorDriver
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQuery

class FunctionCursorFactory(
    private val creator: (SQLiteDatabase?, SQLiteCursorDriver?, String?, SQLiteQuery?) -> Cursor,
) : SQLiteDatabase.CursorFactory {
    override fun newCursor(
        db: SQLiteDatabase?,
        masterQuery: SQLiteCursorDriver?,
        editTable: String?,
        query: SQLiteQuery?,
    ): Cursor = creator(db, masterQuery, editTable, query)
}
