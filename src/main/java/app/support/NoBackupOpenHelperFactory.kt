/*
 * Creates framework SQLite open helpers that keep the database file in the app's no-backup
 * directory and pass the configuration's callback through unchanged. create requires a named
 * configuration.
 */
package app.support

import android.content.Context
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper

/**
 * A [SupportSQLiteOpenHelper.Factory] that is configured to use the app's specific no backup directory.
 */
class NoBackupOpenHelperFactory(
    private val context: Context,
) : SupportSQLiteOpenHelper.Factory {

    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        // A null or empty name throws IllegalArgumentException, because the helper needs a file
        // name to place inside the no-backup directory.
        val name: String = configuration.name
            ?.takeIf { it.isNotEmpty() }
            ?: throw IllegalArgumentException(
                "Must set a non-null database name to a configuration that uses the no " +
                    "backup directory.",
            )

        val callback = configuration.callback

        // useNoBackupDirectory is the setting that moves the file out of the regular databases
        // directory.
        return FrameworkSQLiteOpenHelper(
            context = context,
            name = name,
            callback = callback,
            useNoBackupDirectory = true,
            allowDataLossOnRecovery = true,
        )
    }
}
