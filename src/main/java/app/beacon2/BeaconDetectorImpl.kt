/*
 * Decides whether a scanned AltBeacon frame is one of the app's own beacons. Only Eddystone-UID
 * frames are examined. Their namespace bytes are compared with BeaconConstants.NAMESPACE_ID, and a
 * match is wrapped as an AppEllesBeacon success. Any other frame or namespace gives an
 * UnrecognizedBeacon failure. Along the way, the beacon, its ids and any telemetry fields are
 * logged.
 */
package app.beacon2

import app.beaconconfig.BeaconConstants
import app.elles.beacon.AppEllesBeacon
import app.serialization.AppendHelper
import fr.sytabex.appelles.beacon.domain.UnrecognizedBeacon
import app.logging.Logging

class BeaconDetectorImpl : BeaconDetector {

    override fun execute(params: BeaconDetector.Params?): Result<AppEllesBeacon> {
        // Null params return the Result built by AppendHelper.missingParams instead of throwing.
        if (params == null) return AppendHelper.missingParams()

        Logging.info(params.beacon.toString() + " about " + params.beacon.distance + " meters away")
        Logging.info(
            params.beacon.toString() + " about " + params.beacon.distance + " meters away - " +
                "address : " + params.beacon.bluetoothAddress + " " +
                "- name : " + params.beacon.bluetoothName
        )

        // Eddystone service UUID with the UID frame type
        if (params.beacon.serviceUuid == 0xFEAA && params.beacon.beaconTypeCode == 0x00) {
            // This is a Eddystone-UID frame
            val namespaceId = params.beacon.id1
            val instanceId = params.beacon.id2
            Logging.info(
                "I see a beacon transmitting namespace id: " +
                    namespaceId +
                    " and instance id: " +
                    instanceId +
                    " approximately " +
                    params.beacon.distance +
                    " meters away."
            )

            // Do we have telemetry data?
            if (params.beacon.extraDataFields.size > 0) {
                // Telemetry is read by fixed position: 0 is the version, 1 the battery in
                // millivolts, 3 the advertisement count and 4 the uptime; index 2 is not read.
                val version = params.beacon.extraDataFields[0]
                val battery = params.beacon.extraDataFields[1]
                val pduCount = params.beacon.extraDataFields[3]
                val uptime = params.beacon.extraDataFields[4]
                Logging.info(
                    "The above beacon is sending telemetry version " +
                        version +
                        ", has been up for : " +
                        uptime +
                        " seconds, has a battery level of " +
                        battery +
                        " mV, and has transmitted " +
                        pduCount +
                        " advertisements."
                )
            }

            // Compares the arrays by content, byte by byte and in order; the same bytes in a
            // different order do not match.
            return if (namespaceId.toByteArray().contentEquals(BeaconConstants.NAMESPACE_ID)) {
                Result.success(AppEllesBeacon(params.beacon))
            } else {
                Result.failure(UnrecognizedBeacon())
            }
        }
        // Frames with a different service UUID or type code end here as unrecognised.
        return Result.failure(UnrecognizedBeacon())
    }
}
