package fr.sytabex.contacts.ui.dialogs.garveTia

import app.angel.DaltaVoRepository
import app.angel.DaltaVoRepositoryImpl
import androidx.lifecycle.ViewModel
import analytics.AnalyticsEvents

class GarveTiaViewModel(
    val analyticsService: AnalyticsEvents,
    daltaVoRepository: DaltaVoRepositoryImpl,
) : ViewModel() {
    /**
     * Callers see only the DaltaVoRepository interface, although the constructor takes
     * the concrete implementation.
     */
    val userService: DaltaVoRepository = daltaVoRepository
}
