package app.testing

import app.alert.AuthContract
import app.di.AppComponent2
import com.veldalia.state.state.SystemState
import com.veldalia.state.statemgr.SystemStateHandler
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.appelles.core.model.users.User
import gateway.GatewayStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment

/** The app graph the running AppEllesApplication built (tests run with AppStartRunner). */
val appGraph: AppComponent2
    get() = (RuntimeEnvironment.getApplication() as AppEllesApplication).generatedComponent() as AppComponent2

/** The password of the accounts the tests make on the backend replacement. */
const val PASSWORD = "secret-password"

/** An account made on the backend replacement and logged in through the app graph's user service, as a login leaves it. */
fun AppComponent2.loggedInUser(email: String, password: String = PASSWORD): User = runBlocking {
    userService.get().authenticate(email, password).getOrThrow()
    logIn(email, password)
}

/** What a log-in of the backend replacement's account leaves: the session's tokens and the saved user. */
fun AppComponent2.logIn(email: String, password: String = PASSWORD): User = runBlocking {
    val users = userService.get()
    val id = users.login(email, password, "").getOrThrow().id
    users.getUser(id).getOrThrow().also { createRequestTimeService().saveUserLocally(it) }
}

/** The app's alert service initialised (the SDK activated, the user connected) with a user of the gateway stand-in. */
fun AppComponent2.connectAlertUser(login: String = GatewayStandIn.DEFAULT_LOGIN) {
    assertTrue(call { alertStateStore.get().execute(AuthContract.Params(login, GatewayStandIn.DEFAULT_PASSWORD)) }.isSuccess)
    waitFor { SystemStateHandler().getSystemState() == SystemState.Ready }
}
