package app.navigation

import android.content.Context

/** Hands out a context that outlives the screens (ApplicationContextHolder). */
interface ContextProvider {
    val context: Context
}
