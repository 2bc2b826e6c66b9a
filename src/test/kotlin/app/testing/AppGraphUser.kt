package app.testing

import app.di.AppComponent2
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.appelles.core.model.users.User
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment

/** The app graph the running AppEllesApplication built (tests run with AppStartRunner). */
val appGraph: AppComponent2
    get() = (RuntimeEnvironment.getApplication() as AppEllesApplication).generatedComponent() as AppComponent2

/** An account made on the backend replacement and logged in through the app graph's user service, as a login leaves it. */
fun AppComponent2.loggedInUser(email: String, password: String = BackendGraph.PASSWORD): User = runBlocking {
    val users = userService.get()
    users.authenticate(email, password).getOrThrow()
    val id = users.login(email, password, "").getOrThrow().id
    users.getUser(id).getOrThrow().also { createRequestTimeService().saveUserLocally(it) }
}
