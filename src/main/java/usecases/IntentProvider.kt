package usecases

import android.content.Context

/**
 * Hands out the context that services build their intents and notifications from.
 */
interface IntentProvider {
    val context: Context
}
