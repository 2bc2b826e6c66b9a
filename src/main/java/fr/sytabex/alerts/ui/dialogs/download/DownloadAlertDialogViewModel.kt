/*
 * ViewModel that holds analytics and an optional email-export use case for the download dialog;
 * downloadService may be null.
 */
package fr.sytabex.alerts.ui.dialogs.download

import analytics.AnalyticsEvents
import androidx.lifecycle.ViewModel
import app.alerts.RequestAlertDataByEmailUseCase

class DownloadAlertDialogViewModel(
    val analyticsService: AnalyticsEvents,
    val downloadService: RequestAlertDataByEmailUseCase?,
) : ViewModel()
