/*
 * Checks the account view model's display-name validation: a name of 31 characters and an empty
 * name are both marked invalid.
 */
package fr.sytabex.account.ui.account

import androidx.lifecycle.SavedStateHandle
import app.di.AppComponent
import app.di.AppViewModelFactory
import app.testing.AppStartRunner
import app.testing.appGraph
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import fr.sytabex.app_elles.core.android.AppEllesApplication

@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class AccountDisplayNameTest {
    /**
     * Builds the view model through the app's factory from the app graph and casts the provider's
     * result.
     */
    private fun accountViewModel() =
        AppViewModelFactory(appGraph, AppComponent(appGraph), SavedStateHandle()).accountViewModelProvider.get() as AccountViewModel

    @Test
    fun aTooLongDisplayNameIsInvalid() {
        val account = accountViewModel()
        account.updateDisplayName("x".repeat(31))
        assertFalse(account.displayNameFlow.value.isValid)
        account.updateDisplayName("")
        assertFalse(account.displayNameFlow.value.isValid)
    }
}
