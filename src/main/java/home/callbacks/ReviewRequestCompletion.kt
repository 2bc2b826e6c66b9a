package home.callbacks

import I4.c_2
import I4.g_2
import fr.sytabex.home.ui.HomeActivity

/**
 * Logs completion for every finished task without inspecting its result.
 */
class ReviewRequestCompletion(private val activity: HomeActivity) : c_2<Void?> {
    override fun a(task: g_2<Void?>) {
        activity.analyticsService.logReviewFlowCompleted()
    }

}
