@file:OptIn(ExperimentalComposeUiApi::class)

package app.welcome
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.ExperimentalComposeUiApi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.R

/**
 * The data collection consent content: a text, then the consent and the
 * customize buttons.
 */
@Composable
fun ConsentDialog(
    onConsentToDataCollection: () -> Unit,
    onCustomizeDataCollection: () -> Unit,
) {
    // Outer container filling the available width and height, clear of the navigation bar. The
    // lambda below lays out its column.
    Surface(Modifier.navigationBarsPadding().fillMaxHeight().fillMaxWidth()) {
        // Column padded by 16 with 8 between children.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Intro text: the intro string formatted with its argument string,
            // 8 of bottom padding, and its style read from a composition local.
            Text(
                stringResource(R.string.welcome_consent_intro, stringResource(R.string.welcome_consent_intro_argument)),
                Modifier.fillMaxWidth().padding(bottom = 8.dp),
                style = MaterialTheme.typography.bodyMedium,
            )
            // Full-width consent button tagged "consentButton". Clicking it calls
            // onConsentToDataCollection, and its content is buttonIconLambda.
            Button(
                onClick = onConsentToDataCollection,
                modifier = Modifier.fillMaxWidth().semantics(false) { testTagsAsResourceId = true }.testTag("consentButton"),
                content = buttonIconLambda,
            )
            // Customize button tagged "customizeButton". Clicking it calls
            // onCustomizeDataCollection, and its content is buttonTextLambda.
            Button(
                onClick = onCustomizeDataCollection,
                modifier = Modifier.fillMaxWidth().semantics(false) { testTagsAsResourceId = true }.testTag("customizeButton"),
                content = buttonTextLambda,
            )
        }
    }
}
