/*
 * Supplies the alert receiver's options menu and handles its items. Download and delete each open
 * a confirmation dialog whose positive button hands off to a listener built with the activity. The
 * home item finishes the activity. onPrepareMenu gives the activity the menu reference and applies
 * the view model's current actions, so item visibility matches state even before the collector
 * delivers later updates.
 */
package fr.sytabex.app_elles.ui.alert.receiver

import alertui.ConfirmClickListener
import alertui.DismissClickListener
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import fr.sytabex.app_elles.R

class AlertReceiverMenuProvider(
    private val activity: AlertReceiverActivity
) :
    MenuProvider {

    /**
     * Returns true for handled items; returning false leaves any other item to the remaining menu
     * handlers.
     */
    override fun onMenuItemSelected(menuItem: MenuItem) =
        when (menuItem.itemId) {
            R.id.action_download -> {
                MaterialAlertDialogBuilder(activity)
                    .setTitle(R.string.information_title_download_alert)
                    .setMessage(R.string.information_content_download_alert)
                    .setPositiveButton(
                        R.string.dialog_positive_button_label,
                        ConfirmClickListener(activity)
                    )
                    .setNegativeButton(
                        R.string.dialog_negative_button_label,
                        null
                    )
                    .show()
                true
            }
            R.id.action_delete -> {
                // Unlike the download dialog, this one uses the alertDialogTheme style.
                MaterialAlertDialogBuilder(activity, R.style.alertDialogTheme)
                    .setTitle(R.string.information_title_delete_alert)
                    .setMessage(R.string.information_content_delete_alert)
                    .setPositiveButton(
                        R.string.dialog_positive_button_label,
                        DismissClickListener(activity)
                    )
                    .setNegativeButton(
                        R.string.dialog_negative_button_label,
                        null
                    )
                    .show()
                true
            }
            android.R.id.home -> {
                // Handles the up arrow that the activity enables on its action bar.
                activity.finish()
                true
            }
            else -> {
                false
            }
        }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.action_menu_alert_receiver, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        activity.currentMenu = menu
        // Applies the current actions value immediately instead of waiting for the collector.
        AlertReceiverActivity.updateMenuItems(activity, activity.viewModel.actions.value)
    }

    override fun onMenuClosed(menu: Menu) {}
}
