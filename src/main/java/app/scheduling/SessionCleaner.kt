package app.scheduling

import app.alerts.AlertDeletionReminderCanceller
import app.cleanup.BookmarksCleaner
import app.storage.UsersRepository
import app.user2.SessionCleaner as ClearSessionUseCase
import app.wristband2.WristbandStore
import beacon.BeaconAddressStore

class SessionCleaner(
    private val beaconStore: BeaconAddressStore,
    private val wristbandSource: BookmarksCleaner,
    private val termsStore: AlertDeletionReminderCanceller,
    private val sessionStore: UsersRepository,
    private val wristbandStore: WristbandStore,
) : ClearSessionUseCase {
    /**
     * Stores are cleared in this order, with the session last. If a step throws, the later stores
     * stay uncleared.
     */
    override fun invoke(data: Unit?) {
        termsStore.invoke()
        wristbandSource.bookmarksStore.clear()
        beaconStore.clear()
        wristbandStore.clear()
        sessionStore.session.clearSession()
    }
}
