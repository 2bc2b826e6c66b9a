/*
 * Builds the last onboarding screen, which shows the user's collected profile and offers a Next
 * button. FinishScreen gets FinishViewModel from Hilt and turns its idState, nameState and
 * sectorState into Compose State with asStateFlow().collectAsState(), so each StateFlow's current
 * value is shown from the first frame. ProfileSummary reads those states and hands plain nullable
 * strings to the stateless FinishContent, which lays out the header, three summary rows and the
 * button. The email row is fed from idState, not from a field named for email.
 */
package app.onboarding.finish

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.hilt.navigation.compose.hiltViewModel
import fr.sytabex.R
import fr.sytabex.onboarding.finish.FinishViewModel
import kotlinx.coroutines.flow.asStateFlow

/**
 * Shows the subtitle string first in the larger titleLarge style, with the title string below it
 * in bodyMedium. The modifier applies only to the outer column.
 */
@Composable
fun FinishHeader(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = stringResource(R.string.finish_subtitle), style = MaterialTheme.typography.titleLarge)
        Text(text = stringResource(R.string.finish_title), style = MaterialTheme.typography.bodyMedium)
    }
}

// With a test tag, the row and its value are exposed to UI automation as resource ids.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun SummaryRow(modifier: Modifier = Modifier, label: String, value: String, testTag: String? = null) {
    val rowModifier = if (testTag != null) {
        modifier.semantics { testTagsAsResourceId = true }.testTag(testTag)
    } else {
        modifier
    }
    Column(modifier = rowModifier) {
        Text(text = label, modifier = Modifier.fillMaxWidth(), style = MaterialTheme.typography.labelLarge)
        val valueModifier = if (testTag != null) {
            // The value text gets the row's tag plus "Value", so a tag of "email" yields "email"
            // on the column and "emailValue" on the value. The label is not tagged on its own.
            Modifier.fillMaxWidth()
                .semantics { testTagsAsResourceId = true }
                .testTag(testTag + "Value")
        } else {
            Modifier.fillMaxWidth()
        }
        Text(text = value, modifier = valueModifier, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * The model defaults to a Hilt view model scoped to the current owner. Tests can instead call
 * ProfileSummary or FinishContent directly.
 */
@Composable
fun FinishScreen(
    modifier: Modifier = Modifier,
    model: FinishViewModel = hiltViewModel(),
    onNext: () -> Unit,
) {
    ProfileSummary(
        modifier    = modifier,
        email       = model.idState.asStateFlow().collectAsState(),
        displayName = model.nameState.asStateFlow().collectAsState(),
        sectorName  = model.sectorState.asStateFlow().collectAsState(),
        onNext      = onNext,
    )
}

/**
 * Reading .value here makes this function recompose when any of the three states changes.
 */
@Composable
fun ProfileSummary(
    modifier: Modifier = Modifier,
    email: State<String?>,
    displayName: State<String?>,
    sectorName: State<String?>,
    onNext: () -> Unit,
) {
    FinishContent(
        modifier    = modifier,
        email       = email.value,
        displayName = displayName.value,
        sectorName  = sectorName.value,
        onNext      = onNext,
    )
}

/**
 * A null value becomes an empty string, so its row still appears with a blank value. These rows
 * are passed no test tag.
 */
@Composable
fun FinishContent(
    modifier: Modifier = Modifier,
    email: String?,
    displayName: String?,
    sectorName: String?,
    onNext: () -> Unit,
) {
    Scaffold(modifier = modifier) { innerPadding ->
        Surface(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            Column(modifier = Modifier) {
                FinishHeader()
                SummaryRow(label = "Email", value = email.orEmpty())
                SummaryRow(label = "Name", value = displayName.orEmpty())
                SummaryRow(label = "Sector", value = sectorName.orEmpty())
                Button(onClick = onNext) {
                    Text(text = "Next")
                }
            }
        }
    }
}
