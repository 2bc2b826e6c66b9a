package feedback

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import app.support.FeedbackSender
import fr.sytabex.appelles.R
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import java.util.Locale
import app.validation.TextPatterns as EmailPatternHolder
import app.storage.UsersRepository
import app.validation.TextPatterns as EmailValidator

/**
 * Handles feedback intents and delivery workflows on Android devices.
 *
 * Responsible for sending user feedback via email with pre-filled device information.
 */
class EmailFeedbackSender(
    private val activity: Activity,
    private val userProvider: UsersRepository,
) : FeedbackSender {

    private val appVersionRes: Int = R.string.app_version

    override fun deliverDeviceReport(
        poiId: String,
    ): Result<Unit> {
        // The POI id is appended after the formatted template, so it always appears last in the
        // body. An empty poiId still adds the label.
        var mailInfo = buildDeviceInfo(activity)
        val mailSubject = activity.getString(R.string.help_error_subject)

        mailInfo += "\nPOI id: $poiId"
        return launchEmailChooser(mailSubject, mailInfo)
    }

    override fun deliverSuggestion(): Result<Unit> {
        val mailInfo = buildDeviceInfo(activity)
        val mailSubject = activity.getString(R.string.help_subject)
        return launchEmailChooser(mailSubject, mailInfo)
    }

    /**
     * Fills R.string.help_mail_content; the argument order below must match that string's
     * placeholders.
     */
    private fun buildDeviceInfo(activity: Activity): String {
        val deviceModel: String =
            android.os.Build.BRAND + " " + android.os.Build.MODEL
        val app = activity.getString(R.string.app_name)
        val app_version = activity.getString(appVersionRes)
        val os_version = android.os.Build.VERSION.SDK_INT.toString()
        val locale: Locale =
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                android.os.LocaleList.getDefault()[0]
            } else {
                Locale.getDefault()
            }
        val region = locale.country
        val language = locale.language

        val user = userProvider.getSavedUser()

        val mailInfo = activity.getString(
            R.string.help_mail_content,
            user?.email ?: "",
            deviceModel,
            app,
            app_version,
            os_version,
            region,
            language
        )
        return mailInfo
    }

    private fun launchEmailChooser(
        mailSubject: String,
        mailInfo: String,
    ): Result<Unit> {
        // ACTION_SENDTO with a bare mailto: URI limits the chooser to mail apps. The recipient
        // goes in EXTRA_EMAIL, not in the URI.
        val contactUs = Intent(Intent.ACTION_SENDTO).apply {
            data = android.net.Uri.parse("mailto:")
            putExtra(
                Intent.EXTRA_EMAIL,
                arrayOf(activity.getString(R.string.help_email))
            )
            putExtra(Intent.EXTRA_SUBJECT, mailSubject)
            putExtra(Intent.EXTRA_TEXT, mailInfo)
        }
        return try {
            val title = activity.getString(R.string.help_mail)
            activity.startActivity(Intent.createChooser(contactUs, title))
            Result.success(Unit)
        } catch (e: ActivityNotFoundException) {
            Result.failure(AppEllesDomainErrors.NoEmailClientApp())
        }
    }

    /**
     * Opens an email client to send feedback to the specified email address.
     *
     * This method constructs a mailto: intent and launches an email application chooser.
     *
     * The email composition process:
     * 1. Creates mailto: intent with the provided email address
     * 2. Launches system email app chooser
     *
     * @param emailAddress The recipient's email address for feedback submission.
     * Expected format: contact@example.com
     *
     * @return [Unit] on success, or a failure with [AppEllesDomainErrors.InvalidEmail] if the email
     * is malformed or [AppEllesDomainErrors.NoEmailClientApp] if no email client is installed.
     */
    override fun deliver(emailAddress: String): Result<Unit> {
        // The address must pass both EmailPatternHolder's pattern and EmailValidator. Either
        // rejecting it yields InvalidEmail.
        val emailCheck: Result<Unit> =
            if (EmailPatternHolder.EMAIL_ADDRESS.matcher(emailAddress).matches() &&
                EmailValidator.isValid(emailAddress)
            ) {
                Result.success(Unit)
            } else {
                Result.failure(AppEllesDomainErrors.InvalidEmail())
            }
        if (emailCheck.isFailure) {
            return Result.failure(AppEllesDomainErrors.InvalidEmail())
        }
        // Only the recipient is prefilled; no subject or body is set here.
        val intentEmail = Intent(Intent.ACTION_SENDTO).apply {
            data = android.net.Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf(emailAddress))
        }
        try {
            val title = activity.getString(R.string.action_send_email)
            activity.startActivity(
                Intent.createChooser(intentEmail, title)
            )
            return Result.success(Unit)
        } catch (e: ActivityNotFoundException) {
            return Result.failure(AppEllesDomainErrors.NoEmailClientApp())
        }
    }
}
