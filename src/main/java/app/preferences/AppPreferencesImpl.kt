/*
 * Stores settings and session data in EncryptedSharedPreferences and mirrors each value in a
 * MutableStateFlow that is exposed read-only. The user, the selected sector and the data
 * collection settings are kept as JSON through Moshi adapters, and flags as booleans. Each setter
 * writes to preferences and then sets the flow, so observers receive a value already handed to the
 * editor. The mutable flows are declared lazy, but the read-only wrappers built from them at
 * construction force them, so every stored value is read and parsed when the instance is created.
 * The three API strings use cached backing fields instead of flows.
 */
package app.preferences

import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import fr.sytabex.appelles.core.model.DataCollectionSettings
import fr.sytabex.appelles.core.model.resources.Sector
import fr.sytabex.appelles.core.model.users.User
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

private const val KEY_USER = "fr.sytabex.app_elles.SHARED_PREFERENCES_KEY_USER"
private const val KEY_SELECTED_SECTOR = "fr.sytabex.app_elles.SHARED_PREFERENCES_KEY_SELECTED_SECTOR"
private const val KEY_DATA_SHARING_SETTINGS = "fr.sytabex.app_elles.SHARED_PREFERENCES_KEY_DATA_SHARING_SETTINGS"
private const val KEY_BIOMETRIC_AUTHENTICATION_ACTIVATED = "fr.sytabex.app_elles.SHARED_PREFERENCES_KEY_BIOMETRIC_AUTHENTICATION_ACTIVATED"
private const val KEY_ALERT_REMINDERS = "fr.sytabex.app_elles.SHARED_PREFERENCES_KEY_ALERT_DELETION_REMINDERS_ENABLED"
private const val KEY_TRIGGER_HEADSET_UNPLUGGED_ENABLED = "fr.sytabex.app_elles.SHARED_PREFERENCES_KEY_TRIGGER_HEADSET_UNPLUGGED"
private const val KEY_TRIGGER_ON_OFF_ENABLED = "fr.sytabex.app_elles.SHARED_PREFERENCES_KEY_TRIGGER_ON_OFF"

private const val KEY_API_DEVICE_ID = "fr.sytabex.app_elles.SHARED_PREFERENCES_KEY_API_DEVICE_ID"
private const val KEY_API_TOKEN = "fr.sytabex.app_elles.SHARED_PREFERENCES_KEY_API_TOKEN"
private const val KEY_API_REFRESH_TOKEN = "fr.sytabex.app_elles.SHARED_PREFERENCES_KEY_API_REFRESH_TOKEN"

class AppPreferencesImpl(
    private val preferences: EncryptedSharedPreferences,
    private val moshi: Moshi,
): AppPreferences {

    /**
     * Caches a non-null stored value in the backing field; while nothing is stored, every get
     * reads preferences again. Example: after set(null) putString with null removes the key, so
     * the next get finds nothing and returns null.
     */
    override var apiDeviceId: String? = null
        @Synchronized get() {
            if (field == null) {
                val deviceId = preferences.getString(KEY_API_DEVICE_ID, null)
                if (deviceId != null) {
                    field = deviceId
                }
            }
            return field
        }
        /**
         * Holds the same instance lock as the getter, so a get blocks until both the field and the
         * editor are updated; the edit uses apply, so the value reaches disk asynchronously.
         */
        @Synchronized set(value) {
            field = value
            preferences.edit() {
                putString(KEY_API_DEVICE_ID, value)
            }
        }

    /**
     * Same cache-then-read rule as apiDeviceId.
     */
    override var apiToken: String? = null
        @Synchronized get() {
            if (field == null) {
                val apiToken = preferences.getString(KEY_API_TOKEN, null)
                if (apiToken != null) {
                    field = apiToken
                }
            }
            return field
        }
        @Synchronized set(value) {
            field = value
            preferences.edit() {
                putString(KEY_API_TOKEN, value)
            }
        }

    /**
     * Same pattern; clearSession resets it together with apiToken.
     */
    override var apiRefreshToken: String? = null
        @Synchronized get() {
            if (field == null) {
                val refreshToken = preferences.getString(KEY_API_REFRESH_TOKEN, null)
                if (refreshToken != null) {
                    field = refreshToken
                }
            }
            return field
        }
        @Synchronized set(value) {
            field = value
            preferences.edit() {
                putString(KEY_API_REFRESH_TOKEN, value)
            }
        }


    private val settingsAdapter by lazy { moshi.adapter(DataCollectionSettings::class.java) }
    private val settingsMutableFlow by lazy {
        // A stored value that raises JsonDataException on parsing becomes null instead of failing
        // construction.
        val s = preferences.getString(KEY_DATA_SHARING_SETTINGS, null)
        val settings = if (s != null) {
            try {
                settingsAdapter.fromJson(s)
            } catch (e: JsonDataException) {
                null
            }
        } else null
        MutableStateFlow(settings)
    }
    /**
     * Built at construction, this reads settingsMutableFlow and so runs its lazy initializer right
     * away.
     */
    private val settingsFlow = settingsMutableFlow.asStateFlow()

    private val alertRemindersMutableFlow by lazy {
        // Reminders default to false when the key is absent.
        MutableStateFlow(preferences.getBoolean(KEY_ALERT_REMINDERS, false))
    }
    private val alertRemindersFlow = alertRemindersMutableFlow.asStateFlow()

    private val biometricMutableFlow by lazy {
        // null when no value has been stored yet
        val biometricAuthenticationActivated =
            if (preferences.contains(KEY_BIOMETRIC_AUTHENTICATION_ACTIVATED))
        preferences.getBoolean(KEY_BIOMETRIC_AUTHENTICATION_ACTIVATED, false)
            else null
        MutableStateFlow(biometricAuthenticationActivated)
    }
    private val biometricFlow = biometricMutableFlow.asStateFlow()

    private val headsetMutableFlow by lazy {
        // Absent keys read as false for both trigger flags.
        val triggerHeadsetActivated = preferences.getBoolean(KEY_TRIGGER_HEADSET_UNPLUGGED_ENABLED, false)
        MutableStateFlow(triggerHeadsetActivated)
    }
    private val headsetFlow = headsetMutableFlow.asStateFlow()

    private val triggerMutableFlow by lazy {
        val triggerOnOffActivated = preferences.getBoolean(KEY_TRIGGER_ON_OFF_ENABLED, false)
        MutableStateFlow(triggerOnOffActivated)
    }
    private val triggerFlow = triggerMutableFlow.asStateFlow()


    private val sectorAdapter by lazy { moshi.adapter(Sector::class.java) }
    private val selectedSectorMutableFlow by lazy {
        val s = preferences.getString(KEY_SELECTED_SECTOR, null)
        val sector = if (s != null) {
            // Parsed without the catch used for the settings, so a parse exception propagates from
            // construction.
            sectorAdapter.fromJson(s)
        } else {
            null
        }
        MutableStateFlow(sector)
    }
    /**
     * Exposed directly as a property initialized at construction, unlike the getter-backed flows
     * above.
     */
    override val selectedSectorFlow = selectedSectorMutableFlow.asStateFlow()

    override val dataCollectionSettingsFlow: StateFlow<DataCollectionSettings?>
        get() = settingsFlow
    override val alertDeletionRemindersEnabledFlow: StateFlow<Boolean>
        get() = alertRemindersFlow
    override val biometricAuthenticationActivatedFlow: StateFlow<Boolean?>
        get() = biometricFlow
    override val triggerHeadsetUnpluggedFlow: StateFlow<Boolean>
        get() = headsetFlow
    override val triggerOnOffFlow: StateFlow<Boolean>
        get() = triggerFlow

    private val userAdapter by lazy { moshi.adapter(User::class.java) }
    private val userMutableFlow by lazy {
        val s = preferences.getString(KEY_USER, null)
        // Parses only when a string is stored; no key gives a null user.
        val user = s?.let {
            userAdapter.fromJson(s)
        }
        MutableStateFlow(user)
    }
    override val userFlow: StateFlow<User?> = userMutableFlow.asStateFlow()


    @Synchronized
    override fun setDataCollectionSettings(settings: DataCollectionSettings?) {
        // Writes preferences and then the flow under the instance lock, so two concurrent calls
        // cannot interleave these two steps.
        val s = settingsAdapter.toJson(settings)
        preferences.edit {
            putString(KEY_DATA_SHARING_SETTINGS, s)
        }
        settingsMutableFlow.value = settings
    }

    /**
     * Null removes the key instead of storing false, so the contains check above also yields null
     * after a restart.
     */
    override fun setBiometricAuthenticationActivated(activated: Boolean?) {
        if (activated == null) {
            preferences.edit {
                remove(KEY_BIOMETRIC_AUTHENTICATION_ACTIVATED)
            }
        }
        else {
            preferences.edit {
                putBoolean(KEY_BIOMETRIC_AUTHENTICATION_ACTIVATED, activated)
            }
        }
        biometricMutableFlow.value = activated
    }

    /**
     * Resets each setting through its own setter, so every flow emits its reset value; apiDeviceId
     * is left untouched. No lock spans the whole sequence, each synchronized setter locks on its
     * own.
     */
    override fun clearSession() {
        apiRefreshToken = null
        apiToken = null
        setDataCollectionSettings(null)
        setAlertDeletionRemindersEnabled(false)
        setBiometricAuthenticationActivated(null)
        setTriggerHeadsetUnplugged(false)
        setTriggerOnOff(false)
        setSelectedSector(null)
        // Cleared last, so userFlow reports null only after the tokens, flags and sector have been
        // reset.
        persistUser(null)
    }

    @Synchronized
    override fun setAlertDeletionRemindersEnabled(enabled: Boolean) {
        preferences.edit {
            putBoolean(KEY_ALERT_REMINDERS, enabled)
        }
        alertRemindersMutableFlow.value = enabled
    }

    override fun setUser(user: User) {
        // Delegates to persistUser, which clearSession also calls with null; this public entry
        // accepts only non-null users.
        persistUser(user)
    }

    @Synchronized
    override fun setSelectedSector(sector: Sector?) {
        val s = sectorAdapter.toJson(sector)
        preferences.edit {
            putString(KEY_SELECTED_SECTOR, s)
        }
        selectedSectorMutableFlow.value = sector
    }

    @Synchronized
    override fun setTriggerHeadsetUnplugged(enabled: Boolean) {
        preferences.edit {
            putBoolean(KEY_TRIGGER_HEADSET_UNPLUGGED_ENABLED, enabled)
        }
        headsetMutableFlow.value = enabled
    }

    @Synchronized
    override fun setTriggerOnOff(enabled: Boolean) {
        preferences.edit {
            putBoolean(KEY_TRIGGER_ON_OFF_ENABLED, enabled)
        }
        triggerMutableFlow.value = enabled
    }

    @Synchronized
    private fun persistUser(user: User?) {
        // Shared write path for setUser and clearSession: serializes, stores under KEY_USER, then
        // sets userFlow.
        val s = userAdapter.toJson(user)
        preferences.edit {
            putString(KEY_USER, s)
        }
        userMutableFlow.value = user
    }
}
