package app.testing

import java.security.Security
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Test environment: installs the in-memory Android Keystore ([FakeAndroidKeyStore]) before
 * Robolectric creates the application, since the application's graph opens the encrypted
 * preferences as it injects the application. The provider is the JVM's, so the one of an earlier
 * sandbox (other Android classes) is replaced.
 */
class AndroidKeyStorePlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        Security.removeProvider("AndroidKeyStore")
        FakeAndroidKeyStore.install()
    }
}
