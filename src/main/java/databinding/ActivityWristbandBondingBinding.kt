package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.Toolbar
import fr.sytabex.app_elles.R

/**
 * The view binding of layout activity_wristband_bonding.xml, as the Android build's view binding
 * makes it: the root view and the toolbar (the scanner goes into @id/container).
 */
class ActivityWristbandBondingBinding private constructor(val root: View, val toolbar: Toolbar) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityWristbandBondingBinding {
            val root = inflater.inflate(R.layout.activity_wristband_bonding, null, false)
            return ActivityWristbandBondingBinding(root, root.requireViewById(R.id.toolbar))
        }
    }
}
