/*
 * Navigation destination that shows the ZenmeVex screen. Back pops the navigation stack.
 * Submitting an email builds a plain-text message from string resources, offers it through the
 * system share chooser and records the send with analytics.
 */
package fr.sytabex.contacts.ui

import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import zenmevex.ui.ZenmeVexScreenWithViewModel

class ContactsListContent(
    private val viewModel: NavHostController,
    private val activity: ContactsActivity,
) : @Composable (NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        entry: NavBackStackEntry,
    ) {
        // The message is a formatted resource that takes the email, the app name and the
        // forwarding address in that order. The chooser has no title. Tracking runs as soon as
        // startActivity returns, whatever target the user then picks.
        ZenmeVexScreenWithViewModel(
            onBack = {
                viewModel.popBackStack()
            },
            onSendZenmeVexWithEmail = { email ->
                val appName = activity.getString(R.string.app_name)
                val postalAddress = activity.getString(R.string.forward_email_mailing)
                val text =
                    activity.getString(R.string.postal_create_account_email_text, email, appName, postalAddress)

                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_TEXT, text)
                shareIntent.type = "text/plain"
                activity.startActivity(Intent.createChooser(shareIntent, null))
                activity.analyticsService.trackEmailAccountSent()
            },
        )
    }
}
