/*
 * Initializes the given StorageManager at construction; reading beacons before it is assigned
 * throws.
 */
package storage

import storage.core.StorageManager

class StorageIterable(
    storage: StorageManager
) : DetectedBeaconsCollector {

    lateinit var beacons: Iterable<Any>

    init {
        storage.initialize()
    }
}
