/*
 * Gives a cache handle whose buffered source is opened on first access by asking sourceFactory for
 * a source over fileSystem, and is then reused. Closing the handle marks it closed and quietly
 * closes that source and the optional resource.
 */
package app.cache

import okio.BufferedSource
import okio.FileSystem
import okio.Path
import okio.buffer
import util.closeQuietly
import java.io.Closeable

/**
 * A handle whose source is opened lazily from a path of a file system.
 */
internal class CacheSnapshot
internal constructor(
  private val fileSystem: Path,
  private val sourceFactory: FileSystem,
  private val path: String,
  private val resource: Closeable?,
) : CacheHandle() {
  private var cachedSource: BufferedSource? = null
  private var closed = false

  override val metadata: Metadata? = null

  @get:Synchronized
  override val source: BufferedSource
    get() {
      // Once close has run, reading source throws IllegalStateException.
      check(!closed) { "closed" }
      if (cachedSource != null) return cachedSource!!
      return sourceFactory.source(fileSystem).buffer()
        .also { cachedSource = it }
    }

  @Synchronized override fun close() {
    closed = true
    cachedSource?.closeQuietly()
    resource?.closeQuietly()
  }
}
