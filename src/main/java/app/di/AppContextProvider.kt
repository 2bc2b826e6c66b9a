/*
 * Exposes the given Application as the Context required by ContextSource.
 */
package app.di

import android.app.Application
import android.content.Context
import usecases.IntentProvider as ContextSource

public class AppContextProvider(
  application: Application,
) : ContextSource {
  override val context: Context = application
}
