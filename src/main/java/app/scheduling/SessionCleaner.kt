package app.scheduling

import app.alerts.AlertDeletionReminderCanceller
import app.contacts.ContactsDataHolder
import app.localstorage.LocalStorage
import app.storage.UsersRepository
import app.user2.ClearSessionUseCase
import app.wristband2.WristbandStore
import beacon.BeaconAddressStore

internal class SessionCleaner(
    private val beaconStore: BeaconAddressStore,
    private val wristbandSource: ContactsDataHolder,
    private val termsStore: AlertDeletionReminderCanceller,
    private val sessionStore: UsersRepository,
    private val wristbandStore: WristbandStore,
) : ClearSessionUseCase {
    /**
     * Stores are cleared in this order, with the session last. If a step throws, the later stores
     * stay uncleared. The storage cast throws unless it is a LocalStorage.
     */
    override fun invoke(data: Unit) {
        termsStore.invoke()
        (wristbandSource.storage as LocalStorage).clear()
        beaconStore.clear()
        wristbandStore.clear()
        sessionStore.session.clear()
    }
}
