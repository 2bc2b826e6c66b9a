package app.cache

import okio.BufferedSource
import okio.FileSystem
import okio.Path
import okio.buffer
import util.closeQuietly
import java.io.File

/**
 * A handle backed by an already opened source and a cache directory.
 */
internal class CacheEditor
(
  cachedSource: BufferedSource?,

  /** Must be a directory.  */
  cacheDirectory: File,

  override val metadata: Metadata,
) : CacheHandle() {

  private var cachedSource = cachedSource
  private var closed = false

  init {
    // A non-directory throws IllegalArgumentException at construction.
    require(cacheDirectory.isDirectory) { "cacheDirectory must be a directory." }
  }

  @get:Synchronized override val source: BufferedSource
    get() {
      check(!closed) { "closed" }
      // A source passed in is returned as is and closed by close, so this handle takes ownership
      // of it.
      if (cachedSource != null) {
        return cachedSource!!
      }
      val sourceFactory = FileSystem.SYSTEM
      // no path is available here, so this fails with a NullPointerException
      val source: Path? = null
      return sourceFactory.source(source!!).buffer().also { cachedSource = it }
    }

  // After this, reading source throws IllegalStateException even when a source was cached.
  @Synchronized override fun close() {
    closed = true
    cachedSource?.closeQuietly()
  }
}
