/*
 * Cache handle metadata that carries a single integer code.
 */
package app.cache

class ErrorMetadata(
  val code: Int,
) : CacheHandle.Metadata()
