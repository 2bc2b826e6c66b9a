package app.sms

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Hands the text to the user's SMS app, addressed to the number, for the user to send.
 */
class SmsSender(private val activity: Activity) : SmsService {
    override fun send(number: String, text: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null))
            .putExtra("sms_body", text)
        activity.startActivity(intent)
    }
}
