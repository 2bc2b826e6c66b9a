/*
 * Shows the contacts title from string resources; TitleBadgeLambdas wraps it in a lambda.
 */
package app.contacts.lists

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytabex.contacts.R

@Composable
fun TitleContent() {
    Text(
        text = stringResource(R.string.contacts_title)
    )
}
