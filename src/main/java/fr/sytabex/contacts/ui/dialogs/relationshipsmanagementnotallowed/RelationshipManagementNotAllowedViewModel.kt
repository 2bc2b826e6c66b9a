/*
 * Exposes the analytics events and the user service to other code, and adds no logic of its own.
 */
package fr.sytabex.contacts.ui.dialogs.relationshipsmanagementnotallowed

import analytics.AnalyticsEvents
import androidx.lifecycle.ViewModel
import app.user.UserServiceApi

class RelationshipManagementNotAllowedViewModel(
    val analyticsService: AnalyticsEvents,
    val userService: UserServiceApi,
) : ViewModel()
