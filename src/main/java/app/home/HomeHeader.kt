/*
 * Builds the home header as a shadowed full-width surface with two parts. The top row holds either
 * an alerts spinner or a guardians button, next to the menu button. The guardian text sits below
 * that row. Counts and alert ids arrive as State objects and are read through value inside
 * AlertsBanner and AngelsCountText, so a change invalidates those readers rather than HomeHeader's
 * own scope. All clicks are forwarded to the caller's lambdas.
 */
package app.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.R
import app.ui.common.LoadingSpinner

@Composable
fun HomeHeader(
	modifier: Modifier = Modifier,
	angelsCount: State<Int>,
	liveReceivedAlertsIds: State<Set<Long>>,
	onSettingsClick: () -> Unit,
	onAlertsBellClick: () -> Unit,
	onGuardiansClick: () -> Unit
) {
	Surface(
		modifier = modifier.fillMaxWidth(),
		shadowElevation = 8.dp
	) {
		Column(
			modifier = Modifier.fillMaxWidth().padding(dimensionResource(R.dimen.home_header_padding)),
			verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.home_header_spacing)),
			horizontalAlignment = Alignment.CenterHorizontally,
		) {
			// SpaceBetween pushes the banner to the start and the menu button to the end, both
			// aligned to the top.
			Row(
				modifier = Modifier.fillMaxWidth(),
				horizontalArrangement = Arrangement.SpaceBetween,
				verticalAlignment = Alignment.Top
			) {
				AlertsBanner(
					angelsCount = angelsCount,
					liveReceivedAlertsIds = liveReceivedAlertsIds,
					onAlertsBellClick = onAlertsBellClick,
					onGuardiansClick = onGuardiansClick
				)
				HomeMenuButton(onClick = onSettingsClick)
			}
			AngelsCountText(angelsCount = angelsCount)
		}
	}
}

@Composable
fun AlertsBanner(
	modifier: Modifier = Modifier,
	angelsCount: State<Int>,
	liveReceivedAlertsIds: State<Set<Long>>,
	onAlertsBellClick: () -> Unit,
	onGuardiansClick: () -> Unit,
) {
	// Live alerts take priority: one or more ids shows the spinner, and only an empty set shows
	// the guardians button.
	if (liveReceivedAlertsIds.value.isNotEmpty()) {
		LoadingSpinner(
			modifier = modifier,
			label = stringResource(R.string.home_alerts_banner),
			onClick = onAlertsBellClick
		)
	} else {
		GuardiansCountButton(
			modifier = modifier,
			angelsCount = angelsCount,
			onClick = onGuardiansClick,
		)
	}
}

@Composable
fun AngelsCountText(
	modifier: Modifier = Modifier,
	angelsCount: State<Int>
) {
	Text(
		if (angelsCount.value == 0) {
			stringResource(R.string.home_no_guardian)
		} else {
			stringResource(R.string.home_guardian_you_have)
		},
		modifier = modifier
	)
}
