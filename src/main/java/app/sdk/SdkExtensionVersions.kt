/*
 * Holds a base version constant. On the object's first initialisation, it queries SdkExtensions
 * for several extension levels through ExtensionVersionQuery.
 */
package app.sdk

import android.os.Build
import android.os.ext.SdkExtensions

object SdkExtensionVersions {
    /**
     * const values are inlined where they are read, so reading this one alone does not run the
     * init block.
     */
    const val BASE_VERSION: Int = 0

    // Queries each extension version once when the object is loaded
    init {
        // Each query is guarded by API 30 (R) because SdkExtensions does not exist on older
        // releases.
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= Build.VERSION_CODES.R) ExtensionVersionQuery.getExtensionVersion(Build.VERSION_CODES.R)
        if (sdkInt >= Build.VERSION_CODES.R) ExtensionVersionQuery.getExtensionVersion(Build.VERSION_CODES.S)
        if (sdkInt >= Build.VERSION_CODES.R) ExtensionVersionQuery.getExtensionVersion(Build.VERSION_CODES.TIRAMISU)
        if (sdkInt >= Build.VERSION_CODES.R) ExtensionVersionQuery.getExtensionVersion(1000000)
    }

    object ExtensionVersionQuery {
        /**
         * Precondition: the device must run API 30 or later. Returns the platform's extension
         * level for the given SDK.
         */
        fun getExtensionVersion(version: Int): Int {
            return SdkExtensions.getExtensionVersion(version)
        }
    }
}
