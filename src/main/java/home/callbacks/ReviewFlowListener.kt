package home.callbacks

import I4.c_2
import I4.g_2
import I4.h_2
import I4.j_2
import android.content.Intent
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity
import fr.sytabex.home.ui.HomeActivity
import s5.a_2
import s5.d_2
import s5.e_2

/**
 * Review callback; it starts the review screen and logs when the resulting flow completes.
 */
class ReviewFlowListener(
    private val reviewManager: e_2,
    private val activity: HomeActivity
) : c_2<a_2> {
    override fun a(request: g_2<a_2>) {
        // Nothing is shown or logged unless request.m() is true.
        if (request.m()) {
            val reviewInfo = request.i()
            val flow =
                if (reviewInfo.b()) j_2.e<Void?>(null) else let {
                    val intent =
                        Intent(
                            activity,
                            PlayCoreDialogWrapperActivity::class.java
                        )
                    intent.putExtra(
                        "confirmation_intent",
                        reviewInfo.a()
                    )
                    // Hands over the current system UI visibility so the wrapper screen matches
                    // it.
                    intent.putExtra(
                        "window_flags",
                        activity.window.decorView.windowSystemUiVisibility
                    )
                    val completionSource = h_2<Void?>()
                    intent.putExtra(
                        "result_receiver",
                        d_2(
                            reviewManager.b, completionSource
                        )
                    )
                    activity.startActivity(intent)
                    // This is the source given to the result receiver, so both branches yield
                    // something the completion can attach to.
                    completionSource.a
                }

            flow.b(ReviewRequestCompletion(activity))
        }
    }
}
