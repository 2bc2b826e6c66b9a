/*
 * Forwards any click to the qualification dialog as a prevention qualification.
 */
package alertui

import android.view.View
import app.alert3.AlertType
import fr.sytabex.app_elles.ui.alert.receiver.AlertQualificationDialogFragment

class PreventionClickListener(
  private val parent: AlertQualificationDialogFragment,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        parent.dispatchQualification(AlertType.PREVENTION)
    }
}
