/*
 * A Hilt view model for the accessory battery-optimization dialog; it holds no state and only
 * exposes the injected analytics service.
 */
package fr.sytabex.settings.ui.accessories.components.dialogs

import analytics.AnalyticsEvents as AnalyticsService
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class IgnoreBatteryOptimizationForAccessoryDialogViewModel @Inject constructor(
    val analyticsService: AnalyticsService,
) : ViewModel()
