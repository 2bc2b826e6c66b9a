/*
 * Exposes the analytics and user services to a confirm-account dialog; it holds no state.
 */
package fr.sytabex.account.ui.dialogs.confirmaccount

import analytics.AnalyticsEvents
import androidx.lifecycle.ViewModel
import app.user.UserServiceApi

class ConfirmAccountDialogViewModel(
    val analyticsService: AnalyticsEvents,
    val userService: UserServiceApi
) : ViewModel() {
}
