/*
 * Exposes the Application, typed as Context, to code that asks a ContextProvider for one.
 */
package app.ui

import android.app.Application
import android.content.Context
import app.navigation.ContextProvider

class ApplicationContextHolder(context: Application) : ContextProvider {
    override val context: Context = context
}
