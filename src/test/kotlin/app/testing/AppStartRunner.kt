package app.testing

import app.network.ApiSettings
import backend.BackendServer
import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.internal.bytecode.Sandbox

/** The backend replacement the application of a test run by [AppStartRunner] talks to. */
lateinit var backend: BackendServer

/**
 * Runs a test on the program's own start: before Robolectric creates the application (the test
 * names AppEllesApplication in its @Config), the backend replacement is started and the app's base
 * URL setting points at it, and the manifest's content providers (androidx.startup, Firebase) are
 * installed, as Android does; Robolectric's default leaves them out. The test reaches the same
 * backend as [backend] (its classes are shared with the test's class loader).
 */
class AppStartRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    private var server: BackendServer? = null

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val server = BackendServer().start().also { System.setProperty(ApiSettings.PROPERTY, it.baseUrl) }
        this.server = server
        sandbox.bootstrappedClass<Any>(Class.forName("app.testing.AppStartRunnerKt"))
            .getMethod("setBackend", BackendServer::class.java).invoke(null, server)
        installContentProviders(sandbox, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
        installContentProviders(sandbox, false)
    }

    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("backend.").build()

    override fun finallyAfterTest(method: FrameworkMethod) {
        super.finallyAfterTest(method)
        server?.stop()
    }

    private fun installContentProviders(sandbox: Sandbox, install: Boolean) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            .invoke(environment, install)
    }
}
