package app.cache

import okio.BufferedSource
import java.io.Closeable

/**
 * A closeable handle that provides a buffered source and optional metadata.
 */
abstract class CacheHandle : Closeable {
  /**
   * Opened on demand by subclasses; using it after close throws an IllegalStateException.
   */
  abstract val source: BufferedSource
  /**
   * Null when the handle has no metadata; CacheSnapshot always reports null.
   */
  abstract val metadata: Metadata?

  abstract class Metadata
}
