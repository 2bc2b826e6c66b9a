package app.testing

import app.network.ApiSettings
import backend.BackendServer
import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox

/**
 * Runs a test on the program's own start: before Robolectric creates the application (the test
 * names AppEllesApplication in its @Config), the backend replacement is started and the app's base
 * URL setting points at it, and the manifest's content providers (androidx.startup, Firebase) are
 * installed, as Android does; Robolectric's default leaves them out.
 */
class AppStartRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    private var backend: BackendServer? = null

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        backend = BackendServer().start().also { System.setProperty(ApiSettings.PROPERTY, it.baseUrl) }
        installContentProviders(sandbox, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
        installContentProviders(sandbox, false)
    }

    override fun finallyAfterTest(method: FrameworkMethod) {
        super.finallyAfterTest(method)
        backend?.stop()
    }

    private fun installContentProviders(sandbox: Sandbox, install: Boolean) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            .invoke(environment, install)
    }
}
