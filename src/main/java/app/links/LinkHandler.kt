package app.links

import Bd.n_2
import Y4.b_2
import app.alert.dialog.AlertHelper
import alert.ButtonListener
import alert.CancelListener
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertController
import callbacks.ValueCallback
import app.logging.Logging
import sdk.BundleHelper
import utils.hasBrowser
import java.net.MalformedURLException
import java.net.URL

class LinkHandler(val activity: Activity, val alertHelper: AlertHelper?) : ValueCallback {
    /**
     * With no browser available, an informational cancelable dialog is shown instead of opening
     * the link.
     */
    override fun onText(url: String) {
        if (hasBrowser(activity)) {
            // Links to trusted hosts open directly, any other link asks for confirmation first
            var trusted = false
            // An unparsable URL leaves trusted false, so it still goes through the confirmation
            // dialog.
            try {
                val host: String = URL(url).getHost()
                if (n_2.w(host, "trusted-one.example", false) || n_2.w(host, "trusted-two.example", false) || n_2.w(host, "trusted-three.example", false) || n_2.w(host, "trusted-four.example", false)) {
                    trusted = true
                }
            } catch (e: MalformedURLException) {
                trusted = false
            }
            if (!trusted) {
                val builder = b_2(activity, 0)
                builder.c(2131886934)
                builder.f(2131886935)
                // Only this e button's listener opens the link; the d button gets no listener.
                builder.e(2131886251, ExternalLinkListener(this, activity, url))
                builder.d(2131886248, null as DialogInterface.OnClickListener?)
                val alertDialog = builder.a()
                alertDialog.show()
                // Return here so the link opens only after the user confirms in the dialog.
                return
            }
            openCustomTab(activity, url)
            return
        }
        val builder2 = b_2(activity, 0)
        builder2.c(2131886385)
        val cancelableParams: AlertController.b_2 = builder2.a
        cancelableParams.k = true
        val listenerParams: AlertController.b_2 = builder2.a
        listenerParams.l = CancelListener(null)
        builder2.f(2131886386)
        builder2.e(2131886251, ButtonListener(null))
        builder2.b()
    }

    override fun onCode(code: Int) {
        // code is a string resource id; its text is handled exactly like a passed URL.
        val str = activity.getString(code)
        onText(str)
    }

    companion object {

        /**
         * Any failure while building or launching the intent is logged, never thrown to the
         * caller.
         */
        @JvmStatic
        fun openCustomTab(context: Context?, url: String?) {
            try {
                val parse: Uri = Uri.parse(url)
                val intent: Intent = Intent("android.intent.action.VIEW")
                intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1)
                // A freshly built intent has no extras, so this branch always runs; Custom Tabs
                // are recognised by the SESSION extra even with a null binder.
                if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
                    val bundle: Bundle = Bundle()
                    BundleHelper.putBinder(bundle, "android.support.customtabs.extra.SESSION", null)
                    intent.putExtras(bundle)
                }
                intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)
                val bundle2: Bundle = Bundle()
                intent.putExtras(bundle2)
                intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0)
                intent.setData(parse)
                val lock = p1.a_2.a
                p1.a_2.a_3.b(context, intent, null as Bundle?)
            } catch (e: Exception) {
                Logging.logger.e(e)
            }
        }
    }
}
