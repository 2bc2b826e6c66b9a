/*
 * Error codes passed to both onScheduledAlertError and onScheduleAlertError in
 * IScheduledAlertListener.
 */
package com.veldalia.warymexternlib

enum class ScheduledAlertError {
    UNDEFINED,
    NO_CONNECTION,
    REMINDER_TOO_LONG,
}
