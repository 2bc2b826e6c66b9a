/*
 * Checks the biometric lock on the account page end to end, through the same objects the settings
 * screen wires together. The scripted Prompt answers both the offer to turn the lock on and each
 * authentication prompt. ApiCallAdapter over the session holds the lock setting that the opener
 * and both use cases read and write. Robolectric's ShadowBiometricManager decides whether
 * biometrics are available, and the recorder appends each navigator call to calls, so every page
 * opening shows up as one "openAccount()" entry.
 */
package authentication

import androidx.biometric.BiometricManager
import app.api.ApiCallAdapter
import app.navigation.ActionHandler
import app.navigation.ScreensNavigator
import app.testing.AppStartRunner
import app.testing.appGraph
import app.testing.recorder
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import kotlinx.coroutines.runBlocking
import navigation.OpenAccountPageUseCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import fr.sytabex.app_elles.core.android.AppEllesApplication
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager

@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class BiometricLockTest {
    private val application = RuntimeEnvironment.getApplication()
    private val graph = appGraph

    /** The device's biometric prompt (BiometricAuthenticator shows it): answers as the user does. */
    private class Prompt(var acceptsTheOffer: Boolean, var passes: Boolean) : ActionHandler {
        /**
         * Calls back at once on the caller's thread; passes alone picks the branch and the id is
         * ignored.
         */
        override fun fetchWithCallbacks(id: Int, onSuccess: () -> Unit, onError: () -> Unit) =
            if (passes) onSuccess() else onError()

        override fun reset() {}

        /**
         * Stands for the user's answer to the offer: activate when acceptsTheOffer is set,
         * otherwise deny.
         */
        override fun bind(onActivate: () -> Unit, onDeny: () -> Unit) = if (acceptsTheOffer) onActivate() else onDeny()
    }

    private val calls = mutableListOf<String>()
    private val prompt = Prompt(acceptsTheOffer = true, passes = true)
    /**
     * One adapter is shared by the opener, both use cases and the assertions, so isActivated shows
     * what the flows stored; null means nothing was ever decided.
     */
    private val setting = ApiCallAdapter(graph.session.get())

    /** The settings' account row, as ActivityComponentImpl builds it for SettingsActivity. */
    private val openAccount = OpenAccountPageUseCase(
        SecuredPageOpener(
            ActivateAuthenticationUseCaseImpl(graph.analyticsService.get(), setting, BiometricManager.from(application), prompt),
            setting, prompt,
        ),
        recorder<ScreensNavigator>(calls),
    )

    /**
     * Sets what the framework BiometricManager reports, which BiometricManager.from(application)
     * then reads, so call it before any openAccount whose path depends on availability.
     */
    private fun biometrics(available: Boolean) {
        val manager = application.getSystemService(android.hardware.biometrics.BiometricManager::class.java)
        Shadow.extract<ShadowBiometricManager>(manager).setCanAuthenticate(available)
    }

    @Test
    fun theAccountOpensBehindTheLockOnceTheUserTurnedItOn() = runBlocking {
        biometrics(available = true)
        // First time: the lock is offered, accepted and passed, and the page opens.
        openAccount().getOrThrow()
        assertEquals(true, setting.isActivated.value)
        assertEquals(listOf("openAccount()"), calls)

        // Lock on: a failed prompt opens nothing.
        prompt.passes = false
        // A failed prompt gives a failed Result rather than throwing, and calls stays at one
        // entry.
        assertTrue(openAccount().exceptionOrNull() is AppEllesDomainErrors.BiometricAuthenticationFailed)
        assertEquals(listOf("openAccount()"), calls)

        // Turning the lock off needs the prompt too.
        assertTrue(DeactivateAuthenticationUseCaseImpl(graph.analyticsService.get(), setting, BiometricManager.from(application), prompt)()
            .exceptionOrNull() is AppEllesDomainErrors.BiometricAuthenticationFailed)
        // With a passing prompt the deactivation succeeds and stores false.
        prompt.passes = true
        DeactivateAuthenticationUseCaseImpl(graph.analyticsService.get(), setting, BiometricManager.from(application), prompt)().getOrThrow()
        assertEquals(false, setting.isActivated.value)

        // Lock off: the page opens with no prompt, even one that would fail.
        prompt.passes = false
        // The prompt is set to fail, yet the page opens, so with the lock off no prompt is made.
        openAccount().getOrThrow()
        assertEquals(listOf("openAccount()", "openAccount()"), calls)
    }

    @Test
    fun aDeclinedOfferOrNoBiometricsOpenThePageWithoutTheLock() = runBlocking {
        biometrics(available = false)
        openAccount().getOrThrow()
        // Without biometrics nothing is offered and nothing is stored: the setting stays null.
        assertEquals(null, setting.isActivated.value)

        biometrics(available = true)
        prompt.acceptsTheOffer = false
        openAccount().getOrThrow()
        // A declined offer stores false rather than null, and the page still opens.
        assertEquals(false, setting.isActivated.value)
        assertEquals(listOf("openAccount()", "openAccount()"), calls)
    }
}
