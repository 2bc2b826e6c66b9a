/*
 * Applies one alert summary to the receiver screen: the ended-alert dialog, the ongoing indicator,
 * the status text and the qualification views. pendingFlag keeps the previous ongoing state
 * between calls.
 */
package alertui

import android.view.View
import androidx.core.content.ContextCompat
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverActivity
import app.resources.bookmarks.AlertItemSummary
import alertdata.Qualification
import qualification.QualificationStyle

internal fun updateSummaryView(activity: AlertReceiverActivity, item: AlertItemSummary) {
    // The alert was ongoing before and has now ended
    if (activity.pendingFlag == true && !item.isOngoing) {
        // A null pendingFlag fails the == true check, so it opens no dialog.
        val dialog = ConfirmDialogFragment()
        dialog.show(activity.supportFragmentManager, "AlertEndedDialogFragment")
    }
    // This is updated after the check, which needs the old value: true then false opens the dialog
    // once, and a repeated false does not.
    activity.pendingFlag = item.isOngoing
    if (item.isOngoing) {
        activity.binding.ongoingAlert.indicator.visibility = View.VISIBLE
        // When the alert is ongoing and unqualified, the instructions fill the qualification text.
        if (item.qualification == null) {
            activity.binding.summary.qualificationText
                .text = activity.getString(R.string.alert_receiver_mqtt_instructions)
            activity.binding.summary.qualificationText.visibility = View.VISIBLE
            activity.binding.summary.qualificationPrompt.visibility = View.VISIBLE
        }
    } else {
        // The qualification block below still runs and may show the text or the prompt again.
        activity.binding.ongoingAlert.indicator.visibility = View.GONE
        activity.binding.summary.qualificationText.visibility = View.GONE
        activity.binding.summary.qualificationPrompt.visibility = View.GONE
    }

    activity.binding.summary.statusText.text =
        if (item.isOngoing) {
            activity.getString(R.string.alert_receiver_alert_ongoing)
        } else {
            activity.dateFormat.format(item.date)
        }

    item.qualification?.let {
        val qualificationStyle =
            when (it) {
                Qualification.FIRST -> QualificationStyle.FIRST
                Qualification.SECOND -> QualificationStyle.SECOND
                Qualification.THIRD -> QualificationStyle.THIRD
                Qualification.FOURTH -> QualificationStyle.FOURTH
            }

        activity.binding.summary.qualificationText
            .text = activity.getString(qualificationStyle.textRes)
        activity.binding.summary.qualificationText.visibility = View.VISIBLE
        activity.binding.summary.qualificationIcon.setImageDrawable(
            ContextCompat.getDrawable(activity, qualificationStyle.iconRes),
        )
        activity.binding.summary.qualificationIcon.visibility = View.VISIBLE
        activity.binding.summary.qualificationPrompt.visibility = View.GONE
    } ?: run {
        // With no qualification, the prompt shows even for ended alerts.
        activity.binding.summary.qualificationIcon.visibility = View.GONE
        activity.binding.summary.qualificationPrompt.visibility = View.VISIBLE
    }
}
