/*
 * ViewModel that holds analytics and user services for the data-export-not-allowed dialog and adds
 * no logic of its own.
 */
package fr.sytabex.alerts.ui.dialogs.dataexportnotallowed

import analytics.AnalyticsEvents
import androidx.lifecycle.ViewModel
import app.user.UserServiceApi

class DataExportNotAllowedDialogViewModel(
    val analyticsService: AnalyticsEvents,
    val userService: UserServiceApi,
) : ViewModel()
