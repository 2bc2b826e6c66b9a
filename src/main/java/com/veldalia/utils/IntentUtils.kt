/*
 * Opens the dialer, an email app or an SMS app for a given address through implicit intents,
 * returning true when the launch succeeds. Each action runs inside tryOrDisplayError. When no
 * activity can handle the intent, it shows an alert with the matching string resource and returns
 * false.
 */
package com.veldalia.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.veldalia.core.R

object IntentUtils {

    @JvmStatic
    fun openDialerOrDisplayError(context: Context, phoneNumber: String): Boolean {
        return tryOrDisplayError(context, R.string.dial_not_found_message) {
            val intent = Intent(Intent.ACTION_DIAL)
            // The number is placed into the tel: URI as given. ACTION_DIAL only fills in the
            // dialer and does not place the call.
            intent.data = Uri.parse("tel:$phoneNumber")
            context.startActivity(intent)
        }
    }

    @JvmStatic
    fun sendEmailOrDisplayError(context: Context, emailAddress: String): Boolean {
        return tryOrDisplayError(context, R.string.send_email_not_possible_message) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("mailto:$emailAddress")
            context.startActivity(intent)
        }
    }

    @JvmStatic
    fun sendSmsOrDisplayError(context: Context, phoneNumber: String): Boolean {
        return tryOrDisplayError(context, R.string.send_sms_not_possible_message) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("smsto:$phoneNumber")
            context.startActivity(intent)
        }
    }

    private fun tryOrDisplayError(context: Context, errorMessageId: Int, action: () -> Unit): Boolean {
        try {
            action()
            return true
        } catch (e: ActivityNotFoundException) {
            val builder = AlertDialog.Builder(context)
                .setMessage(errorMessageId)
            builder.setPositiveButton(android.R.string.ok, null)
            // Only ActivityNotFoundException is caught, so any other exception from the action
            // reaches the caller.
            builder.show()
            return false
        }
    }
}
