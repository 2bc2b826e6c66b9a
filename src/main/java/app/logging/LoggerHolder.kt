/*
 * Holds one shared LogTree, created on the first read of logger.value.
 */
package app.logging

import app.log.LogTree
import kotlin.Lazy

object LoggerHolder {
    val logger: Lazy<LogTree> = lazy { LogTree() }
}
