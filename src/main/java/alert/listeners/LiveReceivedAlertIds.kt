package alert.listeners

class LiveReceivedAlertIds(private val service: VeldaLiaService) {
    operator fun invoke(): Set<Long> {
        // With nothing in transmission, -1 is used, so only an alert whose id is -1 would be
        // excluded.
        val currentId = service.veldaLiaCore.getCurrentAlertInTransmissionId() ?: -1L
        // Ongoing alerts, except the one this device is currently transmitting
        return service.veldaLiaCore.getAlertSummaryList().filter { it.isOngoing }.filter { it.alertId != currentId }
            .map { it.alertId }.toSet()
    }
}
