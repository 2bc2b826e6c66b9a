/*
 * Two composable lambdas, each showing one string resource as text: a title, and a badge that runs
 * inside a BoxScope.
 */
package alerts.history

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal val alertTitle: @Composable () -> Unit = {
    Text(text = stringResource(R.string.alert_title))
}

internal val alertBadge: @Composable BoxScope.() -> Unit = {
    Text(text = stringResource(R.string.alert_badge))
}
