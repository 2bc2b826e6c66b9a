/*
 * Adapts a DataClient to CacheStore: get and edit hash the caller's key, then wrap any non-null
 * result in SnapshotWrapper or EditorWrapper. The wrappers switch between reading and writing by
 * locking the shared client, ending the current handle, and opening the next one for the same
 * hashed key. File index 0 holds metadata and index 1 holds data.
 */
package app.cache2

import app.time.Clock
import ge.u_2
import okio.ByteString.Companion.encodeUtf8
import okio.FileSystem
import okio.Path

class DiskCache(maxSize: Long, hostSquash: Path, fileSystem: u_2, clock: Clock) : CacheStore {
    private val fileSystem: FileSystem
    private val cache: DataClient
    override fun getFileSystem(): FileSystem {
        return fileSystem
    }

    // Entries are stored under the hex SHA-256 of the UTF-8 key.
    override operator fun get(key: String): CacheStore.Snapshot? {
        val entry: DataClient.Entry? = cache.get(key.encodeUtf8().sha256().hex())
        return if (entry != null) SnapshotWrapper(entry) else null
    }

    override fun edit(key: String): CacheStore.Editor? {
        // Hashing exactly as get does means both calls reach the same entry.
        val editor: DataClient.Editor? = cache.edit(key.encodeUtf8().sha256().hex())
        return if (editor != null) EditorWrapper(editor) else null
    }

    private class SnapshotWrapper(
        private val entry: DataClient.Entry,
    ) : CacheStore.Snapshot {
        override fun edit(): CacheStore.Editor? {
            val entry: DataClient.Entry = entry
            val cache: DataClient = entry.cache
            val editor: DataClient.Editor?
            synchronized(cache) {
                // Closing the entry and opening the editor under one lock on the client stops
                // other blocks synchronized on that client from running between the two steps.
                entry.close()
                // record.key is already hashed, so it is passed on without hashing it again.
                editor = entry.cache.edit(entry.record.key)
            }
            return if (editor != null) EditorWrapper(editor) else null
        }

        override val data: Path
            get() {
                val entry: DataClient.Entry = entry
                // Access is refused once the entry is closed, including after edit() has closed
                // it.
                if (entry.closed) throw IllegalStateException("snapshot is closed")
                return entry.record.files[1]
            }

        override val metadata: Path
            get() {
                val entry: DataClient.Entry = entry
                if (entry.closed) throw IllegalStateException("snapshot is closed")
                return entry.record.files[0]
            }

        override fun close() {
            entry.close()
        }
    }

    private class EditorWrapper(
        private val editor: DataClient.Editor,
    ) : CacheStore.Editor {
        override fun commit(): CacheStore.Snapshot? {
            val editor: DataClient.Editor = editor
            val cache: DataClient = editor.cache
            val snapshot: DataClient.Entry?
            synchronized(cache) {
                // Passing true commits the edit. The key is then read back under the same lock,
                // and that entry, if there is one, is returned wrapped.
                editor.complete(true)
                snapshot = editor.cache.get(editor.record.key)
            }
            return if (snapshot != null) SnapshotWrapper(snapshot) else null
        }

        override fun abort() {
            editor.complete(false)
        }

        override val data: Path
            get() = editor.file(1)

        override val metadata: Path
            get() = editor.file(0)
    }

    init {
        this.fileSystem = fileSystem
        cache = DataClient(fileSystem, hostSquash, clock, maxSize)
    }
}
