/*
 * Logs a review request to analytics whenever the review flow task completes, without checking
 * whether it succeeded.
 */
package home.callbacks

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import fr.sytabex.home.ui.HomeActivity

class ReviewRequestCompletion(private val activity: HomeActivity) : OnCompleteListener<Void?> {
    override fun onComplete(task: Task<Void?>) {
        activity.analyticsService.trackReviewRequested()
    }

}
