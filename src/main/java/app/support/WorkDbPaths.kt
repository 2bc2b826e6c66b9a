package app.support

import androidx.work.Logger

/**
 * Each suffix is appended to a database path, e.g. "<db>-wal", to name its side files.
 */
object WorkDbPaths {
    @JvmField
    val TAG: String = Logger.tagWithPrefix("WrkDbPathHelper")

    // suffixes of the side files that belong to a DB file
    @JvmField
    val SUFFIXES: Array<String> = arrayOf(
        "-journal",
        "-shm",
        "-wal",
    )
}
