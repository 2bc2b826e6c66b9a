/*
 * ViewModel that holds a PlaybackController for the delete-alert dialog and adds no logic.
 */
package fr.sytabex.alerts.ui.dialogs.delete

import androidx.lifecycle.ViewModel
import app.alert.PlaybackController

class DeleteAlertDialogViewModel(
    val alertService: PlaybackController,
) : ViewModel()
