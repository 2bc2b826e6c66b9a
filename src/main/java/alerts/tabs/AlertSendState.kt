package alerts.tabs

/** The tabs of the alert history, in pager order: alerts the user sent, then alerts received. */
enum class AlertSendState(val page: Int) {
    SENT(0),
    RECEIVED(1),
}
