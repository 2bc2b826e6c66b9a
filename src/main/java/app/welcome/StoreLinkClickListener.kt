/*
 * On a click of any dialog button, passes the store URL to the activity's external content
 * service.
 */
package app.welcome

import android.content.DialogInterface
import fr.sytabex.app_elles.ui.welcome.WelcomeActivity

class StoreLinkClickListener(
    private val activity: WelcomeActivity,
    private val storeUrl: String,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.externalContentService.onText(storeUrl)
    }
}
