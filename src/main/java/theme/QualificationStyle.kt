package theme

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import app.R

/** How an alert's qualification is labelled and coloured in the alert lists. */
enum class QualificationStyle(@StringRes val labelRes: Int, @ColorRes val colorRes: Int) {
    Warning(R.string.alert_qualification_urgency, R.color.alert_qualification_urgency),
    Advisory(R.string.alert_qualification_prevention, R.color.alert_qualification_prevention),
    Test(R.string.alert_qualification_test, R.color.alert_qualification_test),
    Recovery(R.string.alert_qualification_error, R.color.alert_qualification_error),
}
