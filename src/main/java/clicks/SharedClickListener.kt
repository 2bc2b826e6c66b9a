package clicks

import android.view.View
import app.alert2.AlertTransmitterFragment

/**
 * Click listener shared by several screens, keyed by [tag]: 2 is the transmitter's end button, which
 * asks the user to confirm the end of the alert.
 */
class SharedClickListener(
    private val tag: Int,
    private val parent: Any?,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (tag) {
            2 -> (parent as AlertTransmitterFragment).showExitDialog()
        }
    }
}
