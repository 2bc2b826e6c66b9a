package app.wristband

import fr.sytabex.appelles.wristband.data.StoredWristband
import java.io.Serializable

/** The paired wristband as screens and broadcasts carry it. */
data class WristbandState(val address: String, val name: String) : Serializable

fun StoredWristband.toWristbandState(): WristbandState = WristbandState(address, name)

enum class WristbandConnection { CONNECTED, DISCONNECTED, SEARCHING }

/** What the wristband service last broadcast: its connection and battery level (null: unknown). */
data class WristbandStatus(val connection: WristbandConnection, val batteryLevel: Int?)
