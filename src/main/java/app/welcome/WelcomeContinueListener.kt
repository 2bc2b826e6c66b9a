/*
 * On any dialog button click, closes the dialog first and then tells the activity's view model to
 * proceed.
 */
package app.welcome

import android.content.DialogInterface
import fr.sytabex.app_elles.ui.welcome.WelcomeActivity

class WelcomeContinueListener(
    private val activity: WelcomeActivity,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.viewModel.proceed()
    }
}
