/*
 * Draws the add-contact drawable at a fixed 24 dp with a localized description; IconRowLambdas
 * wraps it so IconButton content can reuse one lambda.
 */
package app.contacts.lists

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fr.sytabex.contacts.R

@Composable
fun IconRowContent() {
    Icon(
        painterResource(id = R.drawable.ic_add_contact),
        contentDescription = stringResource(R.string.add_contact_description),
        modifier = Modifier.size(24.dp),
    )
}
