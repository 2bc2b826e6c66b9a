/*
 * Opens a classpath resource as a stream, or returns null when the resource is not found.
 */
package app.resource

import java.io.InputStream
import java.net.URLConnection

object ResourceLoader {
    fun openResource(path: String): InputStream? {
        val classLoader = ResourceLoader::class.java.classLoader
            ?: return ClassLoader.getSystemResourceAsStream(path)
        val location = classLoader.getResource(path) ?: return null
        val connection: URLConnection = location.openConnection()
        // Turns off caching, so each call reads through a fresh connection rather than a cached
        // one.
        connection.useCaches = false
        return connection.getInputStream()
    }
}
