package fr.sytabex.contacts.ui

import android.content.Intent
import androidx.compose.runtime.Composable
import navigation.ContactsViewModel
import navigation.NavEntry
import zenmevex.ZenmeVexScreenWithViewModel

class ContactsListContent(
    private val viewModel: ContactsViewModel,
    private val activity: ContactsActivity,
) : @Composable (NavEntry) -> Unit {
    @Composable
    override fun invoke(
        entry: NavEntry,
    ) {
        // The share text combines the email, the app name and the postal address. Tracking is
        // logged once the chooser opens, whether or not anything is actually sent.
        ZenmeVexScreenWithViewModel(
            onBackClick = {
                viewModel.reload()
            },
            onEmailAccountClick = { email ->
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
