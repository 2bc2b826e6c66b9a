package app.security

import android.app.Application
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import timber.log.Timber

/**
 * Opens the app's encrypted preferences, the file named [fileName] whose keys are sealed by an
 * AES-256-GCM master key held in the Android Keystore.
 */
class EncryptedPreferencesFactory(
    private val application: Application,
    private val fileName: String,
) {
    fun create(): EncryptedSharedPreferences =
        EncryptedSharedPreferences.create(
            application,
            fileName,
            MasterKey.Builder(application)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        ) as EncryptedSharedPreferences

    /**
     * For a file that can no longer be opened (e.g. its keys were lost with a backup restore): the
     * file is deleted and made again, empty, so the user logs in anew.
     */
    fun recreate(cause: Exception): EncryptedSharedPreferences {
        Timber.e(cause, "Encrypted preferences unreadable, recreated")
        application.deleteSharedPreferences(fileName)
        return create()
    }
}
