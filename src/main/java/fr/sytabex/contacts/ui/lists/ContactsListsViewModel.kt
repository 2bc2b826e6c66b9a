/*
 * Exposes the analytics events and the protector-invitation check to other code, and adds no
 * logic.
 */
package fr.sytabex.contacts.ui.lists

import analytics.AnalyticsEvents
import androidx.lifecycle.ViewModel
import app.contacts.CanInviteProtectorUseCaseImpl

class ContactsListsViewModel(
    val analyticsService: AnalyticsEvents,
    val contactsService: CanInviteProtectorUseCaseImpl,
) : ViewModel()
