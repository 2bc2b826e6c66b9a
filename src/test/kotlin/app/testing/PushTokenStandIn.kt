package app.testing

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

/**
 * A plain stand-in for the push token that Play services gives (not here under Robolectric): Robolectric's view of
 * FirebaseMessaging.getToken, answering [token]. A test naming this shadow in its @Config sets the token that
 * AuthRepositoryImpl reads at login and on a token change.
 */
@Implements(FirebaseMessaging::class)
class PushTokenStandIn {
    @Implementation
    fun getToken(): Task<String> = Tasks.forResult(token)

    companion object {
        var token = ""

        @Resetter
        @JvmStatic
        fun reset() {
            token = ""
        }
    }
}
