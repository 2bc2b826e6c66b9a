/*
 * Composable row that pairs a terms-of-service switch with an underlined, clickable link text. It
 * holds no state: the switch shows the caller's checked value and reports toggles through
 * onCheckedChange. The switch only moves when the caller feeds the new value back. Both children
 * carry test tags that are exposed as resource ids.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package app.signup.screen

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.material3.MaterialTheme
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import app.ui.theme.switchColors
import fr.sytabex.app_elles.R

/**
 * modifier applies only to the outer Row; each child builds its own modifier.
 */
@Composable
fun TermsConsentRow(
    modifier: Modifier = Modifier,
    checked: Boolean,
    onReadTermsOfServiceClicked: () -> Unit,
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(24.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Colors come from switchColors based on the theme's surface color. The tag lets automated
        // tests find and toggle this switch.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier
                .semantics { testTagsAsResourceId = true }
                .testTag("termsAndConditionsSwitch"),
            colors = switchColors(MaterialTheme.colorScheme.surface),
        )
        // Tapping the text calls onReadTermsOfServiceClicked and leaves the switch unchanged. The
        // click label describes that action to accessibility services.
        Text(
            text = stringResource(R.string.terms_of_service_link),
            textDecoration = TextDecoration.Underline,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier
                .clickable(onClickLabel = stringResource(R.string.terms_of_service_click_label), onClick = onReadTermsOfServiceClicked)
                .semantics { testTagsAsResourceId = true }
                .testTag("termsAndConditionsTextLink"),
        )
    }
}
