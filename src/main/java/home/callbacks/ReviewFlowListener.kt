/*
 * Reacts to a completed review-info request by launching the in-app review flow on the activity,
 * then hands the flow's completion to ReviewRequestCompletion for analytics.
 */
package home.callbacks

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import fr.sytabex.home.ui.HomeActivity

class ReviewFlowListener(
    private val reviewManager: ReviewManager,
    private val activity: HomeActivity
) : OnCompleteListener<ReviewInfo> {
    override fun onComplete(request: Task<ReviewInfo>) {
        // Nothing is shown or logged unless the request succeeded.
        if (request.isSuccessful) {
            val reviewInfo = request.result
            val flow = reviewManager.launchReviewFlow(activity, reviewInfo)

            // The listener fires on any completion of the flow, successful or not.
            flow.addOnCompleteListener(ReviewRequestCompletion(activity))
        }
    }
}
