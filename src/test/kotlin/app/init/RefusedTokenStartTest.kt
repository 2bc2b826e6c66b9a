package app.init

import app.testing.AppStartRunner
import app.testing.SdkSession
import app.testing.appGraph
import app.testing.call
import app.testing.loggedInUser
import app.testing.waitFor
import com.veldalia.settings.VeldaLiaSettingsProxy
import fr.sytabex.app_elles.core.android.AppEllesApplication
import gateway.GatewayStandIn
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The start's alert authentication token monitor, in a JVM of its own: an earlier test's SDK core, still listening to
 * the SDK's singletons, would log in again with its password where a process's start does not.
 */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class RefusedTokenStartTest {
    @get:Rule
    val sdk = SdkSession()

    @Test
    fun aStartWhoseGatewayTokenIsRefusedLogsTheUserOut() {
        appGraph.loggedInUser("refused@example.org")
        // The SDK's account as an earlier run left it, with a token the gateway no longer takes (a login on another phone)
        VeldaLiaSettingsProxy.login(GatewayStandIn.DEFAULT_LOGIN)
        VeldaLiaSettingsProxy.accessToken("token-of-an-earlier-login")
        call { (RuntimeEnvironment.getApplication() as AppEllesApplication).appInitializers.get().forEach { it.execute(null) } }
        waitFor { appGraph.createRequestTimeService().getSavedUser() == null }
    }
}
