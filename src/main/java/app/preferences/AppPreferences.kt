/*
 * Contract for app-wide settings and session data, where each setting is read through a StateFlow
 * and changed through its own setter, while the API identifiers are plain read-write properties
 * with no flow to observe.
 */
package app.preferences

import fr.sytabex.appelles.core.model.DataCollectionSettings
import fr.sytabex.appelles.core.model.resources.Sector
import fr.sytabex.appelles.core.model.users.User
import kotlinx.coroutines.flow.StateFlow

interface AppPreferences {
    val selectedSectorFlow: StateFlow<Sector?>
    val userFlow: StateFlow<User?>
    val dataCollectionSettingsFlow: StateFlow<DataCollectionSettings?>
    val alertDeletionRemindersEnabledFlow: StateFlow<Boolean>
    /**
     * Nullable, unlike the other flags, so an unset value can be told apart from false.
     */
    val biometricAuthenticationActivatedFlow: StateFlow<Boolean?>
    val triggerHeadsetUnpluggedFlow: StateFlow<Boolean>
    val triggerOnOffFlow: StateFlow<Boolean>

    var apiDeviceId: String?
    var apiToken: String?
    var apiRefreshToken: String?

    fun setUser(user: User)

    /**
     * Null clears the selection.
     */
    fun setSelectedSector(sector: Sector?)

    fun setDataCollectionSettings(settings: DataCollectionSettings?)

    fun setAlertDeletionRemindersEnabled(enabled: Boolean)

    fun setBiometricAuthenticationActivated(enabled: Boolean?)

    /**
     * Clears the tokens, the stored settings and flags, the selected sector and the stored user.
     */
    fun clearSession()

    fun setTriggerHeadsetUnplugged(enabled: Boolean)

    fun setTriggerOnOff(enabled: Boolean)

}
