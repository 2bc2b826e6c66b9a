package com.veldalia.warymexternlib

/** This interface allows for scheduled alert events to be transmitted to the app layers
 */

interface IScheduledAlertListener {

    /** this event is sent when a scheduled alert takes longer than the delayed time set
     * by the user
     */
    fun onScheduledAlertReminderExpired(sound : Boolean, vibration : Boolean)

    /** this event is sent when a scheduled alert takes too long and the app is requesting
     * the user to authorize calling an immediate alert.
     */
    fun onScheduledAlertExpired()

    /** this event is sent when an error is detected for a scheduled alert.
     */
    fun onScheduledAlertError(error : ScheduledAlertError)

    /** This event is sent when a schedule alert stops for any reason: started alert,
     * cancelled alert.
     */
    fun onScheduledAlertStopped()

    /** This event indicates something went wrong during the alert scheduling process
     */
    fun onScheduleAlertError(error: ScheduledAlertError)

    /** This event indicates that the scheduled alert was a success */
    fun onScheduleAlertComplete()
}
