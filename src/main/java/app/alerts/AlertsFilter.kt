package app.alerts

/** Which alerts the history opens on: those the user sent or those received. */
enum class AlertsFilter {
    SENT,
    RECEIVED,
}
