/*
 * Shows the watch's home screen from two flags the view model holds, and sends the SOS from its
 * button. HomeScreen picks one of three status texts from the connected and protected flags and
 * shows the button only while connected. A click runs sendSos in the composition's coroutine scope
 * and stores the returned string resource in result, which then shows below the button. sendSos
 * turns every outcome except cancellation into a string resource id, so the button's coroutine
 * sees no other exception.
 */
package fr.sytabex.app_elles.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.viewmodels.AlertViewModel
import fr.sytabex.app_elles.viewmodels.UserViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The user's state as the phone publishes it and, once the user is signed in on the phone, the
 * SOS button.
 */
@Composable
fun HomeScreen(userViewModel: UserViewModel, alertViewModel: AlertViewModel) {
    // Read by delegation, so the screen recomposes whenever the view model's value changes.
    val connected by userViewModel.userStatus
    // Holds the phone's "is-protected" flag, which UserStatusHandler writes into this field.
    val protected by userViewModel.unreadCount
    // Tied to this composition, so leaving the screen cancels a send in progress, and sendSos
    // rethrows that cancellation.
    val scope = rememberCoroutineScope()
    // Null until the first SOS attempt ends, then the resource id of its outcome; a later attempt
    // replaces it.
    var result by remember { mutableStateOf<Int?>(null) }

    Column(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colors.background).padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(
                when {
                    // Not connected takes precedence: connected=false with protected=true still
                    // shows the not-connected text.
                    !connected -> R.string.watch_user_not_connected
                    !protected -> R.string.watch_user_not_protected
                    else -> R.string.watch_user_protected
                }
            ),
            color = MaterialTheme.colors.onBackground,
            textAlign = TextAlign.Center
        )
        if (connected) {
            Spacer(Modifier.height(12.dp))
            Button(
                onClick = { scope.launch { result = sendSos(alertViewModel) } },
                shape = CircleShape,
                modifier = Modifier.size(72.dp)
            ) {
                Text(stringResource(R.string.watch_sos))
            }
        }
        // Shown once any attempt has finished, whether or not the button is still visible.
        result?.let {
            Spacer(Modifier.height(8.dp))
            Text(stringResource(it), color = MaterialTheme.colors.onBackground, textAlign = TextAlign.Center)
        }
    }
}

/**
 * Sends the watch SOS message to the phone; returns the text that tells the user how it went.
 */
suspend fun sendSos(alertViewModel: AlertViewModel): Int = try {
    // A positive count from startAlert counts as sent; zero or less is reported as an unreachable
    // phone.
    if (alertViewModel.alertRepository.startAlert() > 0) {
        // Reached only on success, so the notifier hears only of alerts that were sent.
        alertViewModel.alertNotifier.alertSent()
        R.string.watch_sos_sent
    } else {
        R.string.watch_phone_unreachable
    }
} catch (e: CancellationException) {
    // Rethrown so that a cancelled scope ends the coroutine instead of being logged and shown as a
    // failure.
    throw e
} catch (e: Exception) {
    Timber.w(e, "Sending the SOS failed")
    // Any other failure shows the same text as a non-positive count.
    R.string.watch_phone_unreachable
}
