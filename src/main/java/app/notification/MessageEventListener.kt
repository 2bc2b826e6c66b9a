/*
 * Callbacks for one message event, none with a default body, so each implementer must supply all
 * ten; onConfirm comes both bare and with an alert id, and start and end times may arrive null.
 */
package app.notification

import fr.sytabex.appelles.core.model.notifications.MessageInformation

interface MessageEventListener {
    fun onCancel()
    fun onConfirm()
    fun onConfirm(alertId: Long)
    fun onMessageReceived(message: MessageInformation)
    fun onHide()
    fun onShow()
    fun onStartTimeChanged(startTime: Long?)
    fun onEndTimeChanged(endTime: Long?)
    fun onReset()
    fun onDelayChanged(delay: Long)
}
