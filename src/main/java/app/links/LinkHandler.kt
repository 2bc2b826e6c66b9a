/*
 * Sends a URL, given as text or as a string resource id, to a browser tab. onText checks for a
 * browser first, then the URL's host. URLs whose host is one of the listed names open at once. Any
 * other URL, or one that cannot be parsed, shows a dialog whose OK button goes through
 * ExternalLinkListener to the same openCustomTab call.
 */
package app.links

import app.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.alert.dialog.AlertHelper
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.content.ContextCompat
import callbacks.ValueCallback
import app.logging.Logging
import androidx.core.app.BundleCompat
import utils.hasBrowser
import java.net.MalformedURLException
import java.net.URL

class LinkHandler(val activity: Activity, val alertHelper: AlertHelper?) : ValueCallback {
    override fun onText(url: String) {
        if (hasBrowser(activity)) {
            // Links to trusted hosts open directly, any other link asks for confirmation first
            var trusted = false
            try {
                val host: String = URL(url).getHost()
                // Matching is exact and case-sensitive, so Trusted-One.example does not match and
                // gets the dialog.
                if (host.equals("trusted-one.example", ignoreCase = false) || host.equals("trusted-two.example", ignoreCase = false) || host.equals("trusted-three.example", ignoreCase = false) || host.equals("trusted-four.example", ignoreCase = false)) {
                    trusted = true
                }
            } catch (e: MalformedURLException) {
                trusted = false
            }
            if (!trusted) {
                val builder = MaterialAlertDialogBuilder(activity)
                builder.setMessage(R.string.untrusted_link_dialog_message)
                builder.setTitle(R.string.untrusted_link_dialog_title)
                // Only the positive button's listener opens the link; the negative button gets none.
                builder.setPositiveButton(R.string.ok, ExternalLinkListener(this, activity, url))
                builder.setNegativeButton(R.string.cancel, null)
                val alertDialog = builder.create()
                alertDialog.show()
                return
            }
            openCustomTab(activity, url)
            return
        }
        // Reached only when hasBrowser is false. This dialog only informs: its OK button has no
        // listener, and it can be cancelled by tapping outside.
        val builder2 = MaterialAlertDialogBuilder(activity)
        builder2.setMessage(R.string.no_browser_dialog_message)
        builder2.setCancelable(true)
        builder2.setOnCancelListener(null)
        builder2.setTitle(R.string.no_browser_dialog_title)
        builder2.setPositiveButton(R.string.ok, null)
        builder2.show()
    }

    /**
     * code is read as a string resource id, so an unknown id throws from getString before any
     * dialog appears.
     */
    override fun onCode(code: Int) {
        val str = activity.getString(code)
        onText(str)
    }

    companion object {

        /**
         * Any exception is caught and only logged, such as a null context failing at the !!, a
         * null url, or no activity to handle the intent.
         */
        @JvmStatic
        fun openCustomTab(context: Context?, url: String?) {
            try {
                val parse: Uri = Uri.parse(url)
                val intent: Intent = Intent("android.intent.action.VIEW")
                intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1)
                if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
                    val bundle: Bundle = Bundle()
                    // The session key, even with a null binder, marks the intent as a Custom Tabs
                    // request to browsers that support them.
                    BundleCompat.putBinder(bundle, "android.support.customtabs.extra.SESSION", null)
                    intent.putExtras(bundle)
                }
                intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)
                intent.putExtras(Bundle())
                intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0)
                intent.setData(parse)
                ContextCompat.startActivity(context!!, intent, null)
            } catch (e: Exception) {
                Logging.logger.e(e)
            }
        }
    }
}
