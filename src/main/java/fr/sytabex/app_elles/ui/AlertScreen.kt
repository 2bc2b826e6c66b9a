/*
 * Shows a full-screen, centred message that an alert is ongoing. Below it appears the alert's
 * qualification once the view model's status flow emits a non-null type; the private label
 * extension maps each AlertType to its string.
 */
package fr.sytabex.app_elles.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.alert3.AlertType
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.viewmodels.AlertViewModel

/**
 * The ongoing alert, with its qualification once the phone has set one.
 */
@Composable
fun AlertScreen(alertViewModel: AlertViewModel) {
    // collectAsState recomposes the screen on each emission, so a later qualification appears with
    // no other work.
    val qualification by alertViewModel.alertStatusFlow.collectAsState()
    Column(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colors.primary).padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.watch_alert_ongoing),
            color = MaterialTheme.colors.onPrimary,
            style = MaterialTheme.typography.h6,
            textAlign = TextAlign.Center
        )
        // Null means the alert has no qualification yet, so only the title shows.
        qualification?.let {
            Text(stringResource(it.label), color = MaterialTheme.colors.onPrimary, textAlign = TextAlign.Center)
        }
    }
}

/**
 * The when has no else branch, so adding an AlertType value stops this from compiling until the
 * new value gets a label.
 */
private val AlertType.label: Int
    get() = when (this) {
        AlertType.URGENCY -> R.string.watch_alert_type_urgency
        AlertType.PREVENTION -> R.string.watch_alert_type_prevention
        AlertType.TEST -> R.string.watch_alert_type_test
        AlertType.ERROR -> R.string.watch_alert_type_error
    }
