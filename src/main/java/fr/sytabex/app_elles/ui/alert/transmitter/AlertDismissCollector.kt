package fr.sytabex.app_elles.ui.alert.transmitter

import fr.sytabex.app_elles.R
import kotlinx.coroutines.flow.FlowCollector

class AlertDismissCollector(
    private val activity: AlertTransmitterActivity
) : FlowCollector<Boolean> {

    // Closes the screen with an exit animation once the value turns false
    override suspend fun emit(value: Boolean) {
        // True leaves the screen open, and only false closes it.
        if (value) { return }
        activity.finish()
        // This comes after finish so the exit animations replace the default transition.
        activity.overridePendingTransition(R.anim.anim_exit_fade_out, R.anim.anim_exit_scale_out)
    }

}
