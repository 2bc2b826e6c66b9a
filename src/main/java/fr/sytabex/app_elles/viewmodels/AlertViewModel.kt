/*
 * Gives the UI the alert status and count flows of an AlertDataClient, read once at construction
 * (the client itself is not kept), alongside the analytics, repository and notifier it receives.
 */
package fr.sytabex.app_elles.viewmodels

import androidx.lifecycle.ViewModel
import fr.sytabex.app_elles.alerts.AlertDataClient
import fr.sytabex.app_elles.alerts.AlertNotifier
import fr.sytabex.app_elles.alerts.AlertRepository
import fr.sytabex.app_elles.analytics.AnalyticsService

class AlertViewModel(
    alertDataClient: AlertDataClient,
    val analyticsService: AnalyticsService,
    val alertRepository: AlertRepository,
    val alertNotifier: AlertNotifier,
) : ViewModel() {

    val alertStatusFlow = alertDataClient.alertStatusFlow

    val alertCountFlow = alertDataClient.alertCountFlow

}
