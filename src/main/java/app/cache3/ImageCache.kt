/*
 * Builds the image cache folder by joining a fixed relative folder name onto a caller-supplied
 * directory. It first measures any root prefix the name carries, and returns the name unchanged if
 * one is found.
 */
package app.cache3

import app.common.ScreenWrapperContent
import java.io.File

open class ImageCache: ScreenWrapperContent() {
    companion object {
        /** Resolves the image cache folder against [directory], unless the folder path is rooted. */
        @JvmStatic
        fun imageCacheIn(directory: File): File {
            val growth = File("image_cache")
            val path = growth.path
            val separatorChar = File.separatorChar
            val first = path.indexOf(separatorChar)
            // The root prefix length follows the cases below: a path of two separators, a server
            // name, a separator and a share counts up to and including the separator after the
            // share; "C:\x" gives first + 1; "C:" gives its whole length. For "image_cache", first
            // is -1 and there is no trailing colon, so rootLength is 0.
            val rootLength = when {
                first == 0 -> {
                    // A leading separator, or a UNC path
                    if (path.length <= 1 || path[1] != separatorChar) return growth
                    val second = path.indexOf(separatorChar, 2)
                    if (second < 0) return growth
                    val third = path.indexOf(separatorChar, second + 1)
                    if (third >= 0) third + 1 else path.length
                }
                // Drive letter
                first > 0 && path[first - 1] == ':' -> first + 1
                first == -1 && path.endsWith(':') -> path.length
                else -> 0
            }
            if (rootLength > 0) return growth
            val directoryPath = directory.toString()
            // "/data/app" becomes "/data/app/image_cache" and "/data/app/" gets no second
            // separator. An empty directory yields just "image_cache".
            val filename =
                if (directoryPath.isEmpty() || directoryPath.endsWith(File.separatorChar)) {
                    directoryPath + growth
                } else {
                    directoryPath + File.separatorChar + growth
                }
            return File(filename)
        }
    }

}
