package app.testing

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.gtwinterface.GatewayClientManager.GatewayClientStatus
import com.veldalia.settings.LocManagerMode
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.state.state.SystemState
import com.veldalia.state.statemgr.SystemStateHandler
import com.veldalia.utils.DeviceModelEnum
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.warymexternlib.IVeldaLiaCore
import com.veldalia.warymexternlib.VeldaLiaCore
import fr.sytabex.app_elles.core.android.AppEllesApplication
import gateway.GatewayStandIn
import java.lang.reflect.Proxy
import kotlin.math.PI
import kotlin.math.sin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

private fun idleMainLooper() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper with [idle] (the SDK's handlers, the main dispatcher, Compose) until [done]; fails after 30 s. */
fun waitFor(idle: () -> Unit = ::idleMainLooper, done: () -> Boolean) {
    val end = System.nanoTime() + 30_000_000_000
    while (!done()) {
        assertTrue("timed out", System.nanoTime() < end)
        idle()
        Thread.sleep(10)
    }
}

/** The activity the app starts next, waited for while the main looper runs with [idle]. */
fun nextStartedActivity(idle: () -> Unit = ::idleMainLooper): Intent {
    val application = shadowOf(RuntimeEnvironment.getApplication())
    waitFor(idle) { application.peekNextStartedActivity() != null }
    return application.nextStartedActivity
}

/** Runs a suspend call while the main looper turns. */
fun <T> call(block: suspend () -> T): T {
    val result = CoroutineScope(Dispatchers.Unconfined).async { block() }
    waitFor { result.isCompleted }
    return result.getCompleted()
}

/**
 * Test rule: the SDK pointed at a fresh gateway stand-in, positions from the platform's location manager (Play services
 * is not here); the SDK's VeldaLiaCore as a host activates it ([activate]), or under the program's start (AppStartRunner)
 * the running app graph's alert service; the microphone is [ToneMicrophone]'s, paced as a real one (one that answers at
 * once floods the stand-in with an alert's audio frames). At the test's end the user is disconnected (the SDK's
 * singletons outlive a test: the next connect would be refused) and the stand-in closed. [idle] turns the main looper
 * while waiting.
 */
class SdkSession(private val idle: () -> Unit = ::idleMainLooper) : ExternalResource() {
    val application: Application = RuntimeEnvironment.getApplication()
    lateinit var gateway: GatewayStandIn
    private var core: VeldaLiaCore? = null
    private val microphone = ToneMicrophone()

    override fun before() {
        microphone.before()
        VeldaLiaAppContext.setContext(application)
        gateway = GatewayStandIn.start()
        VeldaLiaSettingsProxy.serverAddress("127.0.0.1")
        VeldaLiaSettingsProxy.serverPort(gateway.port.toString())
        application.getSharedPreferences(VeldaLiaSettingsProxy.SETTINGS_NAME, 0).edit()
            .putString("locManagerMode", LocManagerMode.LEGACY.name).commit()
    }

    fun activate(model: DeviceModelEnum, listener: IVeldaLiaCore = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IVeldaLiaCore::class.java)) { _, _, _ -> null } as IVeldaLiaCore): VeldaLiaCore {
        runCatching { WorkManager.getInstance(application) }.onFailure { WorkManager.initialize(application, Configuration.Builder().build()) }
        return VeldaLiaCore(application).also { core = it }.apply { activate(listener, "127.0.0.1", gateway.port, model, "AppElles") }
    }

    override fun after() {
        core?.deactivate()
        // A disconnected SDK refuses a logout.
        val appService = (application as? AppEllesApplication)?.let { appGraph.alertService.get() }
        if (appService != null && SystemStateHandler().getSystemState() != SystemState.Disconnected) appService.stop()
        // the socket's end reaches the gateway client through the main looper, which Robolectric empties after the
        // test: let it, or the gateway client stays disconnecting and refuses the next test's connect
        if (core != null || appService != null) waitFor(idle) {
            SystemStateHandler().getSystemState() == SystemState.Disconnected &&
                GatewayClientHandler().getStatus() == GatewayClientStatus.disconnected
        }
        gateway.close()
        microphone.after()
    }
}

/** Test rule: the microphone hears a 440 Hz tone of amplitude 8000 at 16 kHz, delivered in real time as a microphone does. */
class ToneMicrophone : ExternalResource() {
    private var sample = 0

    public override fun before() = ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
        override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
            for (i in 0 until sizeInShorts) audioData[offsetInShorts + i] = (8000 * sin(2 * PI * 440 * sample++ / 16000)).toInt().toShort()
            Thread.sleep(sizeInShorts / 16L)
            return sizeInShorts
        }
    })

    public override fun after() = ShadowAudioRecord.clearSource()
}
