package fr.sytabex.app_elles.ui

import java.util.Properties
import org.robolectric.RobolectricTestRunner

/**
 * Runs a test in the watch app: its manifest (src/wear/AndroidManifest.xml) and the resource apk
 * that aapt made from it, named by wear/test_config.properties (written by the build).
 */
class WatchTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun getBuildSystemApiProperties(): Properties = Properties().apply {
        WatchTestRunner::class.java.classLoader!!.getResourceAsStream("wear/test_config.properties")!!.use(::load)
    }
}
