/*
 * Turns BLE scan results into beacon events and keeps beacon state in step with the gateway. Each
 * scan result is sorted as Eddystone or iBeacon and parsed. Parsed beacons are matched against the
 * filters registered through startScanning and kept in a 5-second detection window, and the
 * strongest one is reported to listeners. Eddystone frames also fill per-address records of device
 * id and battery voltage, which are sent to the gateway no more often than a configured delay
 * allows. Gateway beacon responses are turned into beacons and reported, and stopScanning ends the
 * scan once no filters remain.
 */
package com.veldalia.beacon

import android.bluetooth.le.ScanResult

import com.veldalia.base.ManagerBase
import com.veldalia.bluetoothmgr.BluetoothHandler
import com.veldalia.bluetoothmgr.BluetoothManager
import com.veldalia.bluetoothmgr.IBluetoothListener
import com.veldalia.gtwinterface.BeaconProtocol
import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.gtwinterface.GatewayClientMessage
import com.veldalia.gtwinterface.IGatewayClientListener
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.messages.team.MsgGetBeaconReq
import com.veldalia.gtwinterface.messages.team.MsgGetBeaconResp
import com.veldalia.gtwinterface.messages.team.MsgUpdateBeaconReq
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.utils.VeldaLiaLog
import com.veldalia.beacon.BeaconUtil.toEddystoneBatteryVoltage
import com.veldalia.beacon.BeaconUtil.toEddystoneBeacon
import com.veldalia.beacon.BeaconUtil.toIBeacon
import com.veldalia.utils.extensions.hexToString

import java.util.Collections
import java.util.Date
import java.util.Locale

/**
 * A lazily created singleton that listens to both the Bluetooth handler and the gateway client, so
 * both kinds of callbacks arrive on this one object.
 */
class BeaconManager: ManagerBase(), IBluetoothListener, IGatewayClientListener {
    companion object {
        /**
         * Holds the single instance; it is set only by instantiate, which also runs init on it.
         */
        private var instance: BeaconManager? = null

        private fun instantiate() {
            if (instance == null) {
                VeldaLiaLog.w("Instantiate PanicButtonManager")
                instance = BeaconManager()
                instance?.init()
            } else {
                VeldaLiaLog.e("PanicButtonManager.instantiate : instance already existing")
            }
        }

        /**
         * Creates and initialises the manager on the first call and returns the same object on
         * later calls.
         */
        fun get(): BeaconManager {
            if (instance == null)
                instantiate()

            return instance!!
        }
    }

    private val bluetoothHandler = BluetoothHandler()
    private val gatewayClientHandler = GatewayClientHandler()

    /**
     * Each pair links a registered handler to one beacon filter. This list also serves as the lock
     * for filter changes, detection and scan start and stop.
     */
    private val beaconFilterList = Collections.synchronizedList(mutableListOf<Pair<BeaconHandler, Beacon>>())
    /**
     * Each matching detection is appended here, so one beacon can appear several times inside the
     * 5-second window.
     */
    private val detectedBeaconList = Collections.synchronizedList(mutableListOf<Beacon>())
    /**
     * One record per Bluetooth device address, filled in field by field as different Eddystone
     * frames arrive.
     */
    private val beaconInformationList = Collections.synchronizedList(mutableListOf<BeaconInformation>())

    /**
     * The strongest beacon last reported; it is reset to null when scanning stops.
     */
    var lastBeacon: Beacon? = null

    /**
     * Ignores beacons that match none of the filters. For a match, it stamps the detection time,
     * prunes the window, publishes the window, and then reports the strongest beacon in it.
     */
    private fun checkBeacon(beacon: Beacon) {
        synchronized(beaconFilterList) {
            if (beaconFilterList.any { beacon.correspondsToFilter(it.second) }) {
                VeldaLiaLog.i("beacon: ${beacon.deviceId} corresponds to filter !!!")

                beacon.detectionDateTime = System.currentTimeMillis()
                detectedBeaconList.add(beacon)

                // drop beacons not detected within the last 5 seconds
                detectedBeaconList.removeAll {
                    // For example, with entries stamped at 0 and 3000 ms, a check at 6000 ms drops
                    // the first (6000 > 5000) and keeps the second.
                    System.currentTimeMillis() - it.detectionDateTime > 5_000
                }

                notify(BeaconHandler.BeaconEvent.DETECTED_BEACON_LIST_CHANGED, detectedBeaconList.toList())

                // A beacon with no rssi counts as Int.MIN_VALUE, so it is picked only if no beacon
                // in the window has an rssi.
                val currentRssi = detectedBeaconList.maxByOrNull {
                    it.rssi ?: Int.MIN_VALUE
                }

                // Beacons are compared with equals. When the strongest beacon differs, it replaces
                // lastBeacon. Otherwise the existing object takes the new rssi and time, so
                // listeners keep getting the same instance.
                if (currentRssi != lastBeacon) {
                    val oldRssi = lastBeacon?.rssi
                    VeldaLiaLog.d("current rssi: ${currentRssi?.rssi}, old rssi: $oldRssi")

                    lastBeacon = currentRssi
                    notify(BeaconHandler.BeaconEvent.NEW_BEACON_DISCOVERED, currentRssi)
                } else {
                    lastBeacon?.rssi = currentRssi?.rssi
                    lastBeacon?.detectionDateTime = System.currentTimeMillis()
                    notify(BeaconHandler.BeaconEvent.NEW_BEACON_DISCOVERED, lastBeacon)
                }
            }
        }
    }

    /**
     * Registers both handlers and maps their callbacks to this object. The gateway handler
     * subscribes to SVC_TEAM_MNGT before its callback is mapped.
     */
    @Synchronized
    private fun init() {
        // Bluetooth handler
        bluetoothHandler.registerHandler()
        bluetoothHandler
                .mapCallbackInterface(this)

        // Gateway client handler
        gatewayClientHandler.registerHandler()
        gatewayClientHandler.registerMsgService(MessageIds.Service.SVC_TEAM_MNGT)
        gatewayClientHandler.mapCallbackInterface(this)
    }

    /**
     * Reads the first service-data byte. "00" frames are parsed as beacons, and "20" frames give a
     * battery voltage. Any other value, or a missing scan record or service data, is ignored.
     */
    private fun onEddystoneBeaconDetected(scanResult: ScanResult) {
        scanResult.scanRecord?.let { scanRecord ->
            scanRecord.getServiceData(BluetoothManager.EDDYSTONE_SERVICE_ID)?.also { serviceData ->

                when (serviceData.copyOfRange(0, 1).hexToString) {
                    "00" -> {
                        scanResult.toEddystoneBeacon()?.let {
                            val namespace = it.getNamespace()
                            val instanceId = it.getInstance()
                            val rssi = scanResult.rssi

                            VeldaLiaLog.d("onEddystoneBeaconDetected - EddyStone: namespace=$namespace, instance=$instanceId, rssi=$rssi")
                            checkBeacon(it)

                            // The device id is stored only after the filter check, and it is keyed
                            // by address so a later voltage frame for the same device can join it.
                            scanResult.device?.address?.also { deviceAddress ->
                                updateBeaconInformationId(deviceAddress, it.deviceId)
                            }
                        }
                    }
                    "20" -> {
                        // The voltage frame carries no device id, so it can only be linked by
                        // device address.
                        scanResult.toEddystoneBatteryVoltage()?.also { voltage ->
                            VeldaLiaLog.d("onEddystoneBeaconDetected - EddyStone: TLM: voltage= $voltage")

                            scanResult.device?.address?.also { deviceAddress ->
                                updateBeaconInformationBattery(deviceAddress, voltage)
                            }
                        }
                    }
                    else -> {
                        // nothing to do
                    }
                }
            }
        }
    }

    /**
     * iBeacon results go straight to the filter check; no per-address record is kept for them.
     */
    private fun onIBeaconDetected(scanResult: ScanResult) {
        scanResult.toIBeacon()?.let {
            val uuid = it.getUuid()
            val major = it.getMajor()
            val minor = it.getMinor()
            val rssi = scanResult.rssi

            VeldaLiaLog.d("onIBeaconDetected - iBeacon: uuid=$uuid, major=$major, minor=$minor, rssi=$rssi")
            checkBeacon(it)
        }
    }

    /**
     * Sends only after the configured delay has passed since the last send. A record that has
     * never been sent counts as sent at time 0, so it goes out at once.
     */
    private fun sendUpdateBeaconReq(beaconInformation: BeaconInformation) {
        val deviceId = beaconInformation.deviceId
        val batteryVoltage = beaconInformation.batteryVoltage
        VeldaLiaLog.d("sendUpdateBeaconReq, $beaconInformation, $deviceId, $batteryVoltage")

        val currentDateTime = Date().time
        // With a delay of 60000 ms and a last send at 100000, a frame at 130000 is skipped and one
        // at 170000 is sent.
        if (currentDateTime - (beaconInformation.informationSentDateTime ?: 0L) > VeldaLiaSettingsProxy.tlmTransmissionDelay()) {
            val deviceIdInfo = beaconInformation.deviceId
            val batteryVoltageInfo = beaconInformation.batteryVoltage

            // The request needs both the id and the voltage. The send time is recorded only when a
            // message actually goes out, so incomplete records are retried on later frames.
            if (deviceIdInfo != null && batteryVoltageInfo != null) {
                val msgUpdateBeaconReq = MsgUpdateBeaconReq()
                msgUpdateBeaconReq.deviceId = deviceIdInfo
                msgUpdateBeaconReq.batteryVoltage = batteryVoltageInfo
                msgUpdateBeaconReq.dateTime = currentDateTime

                gatewayClientHandler.sendMessage(msgUpdateBeaconReq)

                beaconInformation.informationSentDateTime = currentDateTime
            }
        }
    }

    /**
     * The first frame for an address only creates the record, without sending. A send is attempted
     * only when a later frame updates an existing record.
     */
    private fun updateBeaconInformationBattery(deviceAddress: String, batteryVoltage: Int) {
        synchronized(beaconInformationList) {
            beaconInformationList.firstOrNull { it.deviceAddress == deviceAddress }?.also {
                it.batteryVoltage = batteryVoltage
                sendUpdateBeaconReq(it)
            } ?: run {
                val beaconInformation = BeaconInformation(deviceAddress).also {
                    it.batteryVoltage = batteryVoltage
                }

                beaconInformationList.add(beaconInformation)
            }
        }
    }


    private fun updateBeaconInformationId(deviceAddress: String, deviceId: String?) {
        synchronized(beaconInformationList) {
            beaconInformationList.firstOrNull { it.deviceAddress == deviceAddress }?.also {
                it.deviceId = deviceId
                sendUpdateBeaconReq(it)
            } ?: run {
                val beaconInformation = BeaconInformation(deviceAddress).also {
                    it.deviceId = deviceId
                }

                beaconInformationList.add(beaconInformation)
            }
        }
    }

    /**
     * The response arrives asynchronously in onGtwMessageReceived as MsgGetBeaconResp.
     */
    fun downloadBeaconInformation(deviceId: String) {
        val msgGetBeaconReq = MsgGetBeaconReq()
        msgGetBeaconReq.setDeviceId(deviceId)

        gatewayClientHandler.sendMessage(msgGetBeaconReq)
    }

    // region IBluetoothListener

    override fun onBLEScanResult(scanResult: ScanResult) {
        val isEddystoneBeacon = scanResult.scanRecord?.serviceUuids?.contains(BluetoothManager.EDDYSTONE_SERVICE_ID)?:false
        val isIBeacon = scanResult.scanRecord?.getManufacturerSpecificData(0x4C) != null

        // A result that qualifies as Eddystone is never also handled as iBeacon.
        if (isEddystoneBeacon)
            onEddystoneBeaconDetected(scanResult)
        else if (isIBeacon)
            onIBeaconDetected(scanResult)
    }

    // endregion

    // region IGatewayClientListener

    override fun onGtwMessageReceived(msg: GatewayClientMessage) {
        when (msg) {
            is MsgGetBeaconResp -> {
                // Protocols other than Eddystone and iBeacon give null, and the response is then
                // ignored.
                val beacon = when (msg.attrBeacon.protocol) {
                    BeaconProtocol.EDDYSTONE -> {
                        EddystoneBeacon(msg.attrBeacon.deviceId)
                    }
                    BeaconProtocol.I_BEACON -> {
                        IBeacon(msg.attrBeacon.deviceId)
                    }
                    else -> null
                }

                if (beacon != null) {
                    beacon.isInformationDownloaded = true
                    beacon.update(msg.attrBeacon)

                    // Device ids are compared case-insensitively. On a match, the tracked
                    // lastBeacon is updated in place and reported instead of the newly built one,
                    // so detection events and download events refer to the same object.
                    if (lastBeacon?.deviceId?.uppercase(Locale.ROOT) == msg.attrBeacon.deviceId.uppercase(Locale.ROOT)) {
                        lastBeacon?.isInformationDownloaded = true
                        lastBeacon?.update(msg.attrBeacon)
                        lastBeacon?.let {
                            notify(BeaconHandler.BeaconEvent.BEACON_INFORMATION_DOWNLOADED, it)
                        }
                    } else {
                        notify(BeaconHandler.BeaconEvent.BEACON_INFORMATION_DOWNLOADED, beacon)
                    }
                }
            }
            else -> {
                // nothing to do
            }
        }
    }

    // endregion

    fun startScanning(beaconHandler: BeaconHandler, beaconFilterListToAdd: ArrayList<Beacon>) {
        synchronized(beaconFilterList) {
            val list = beaconFilterList.filter { it.first == beaconHandler }

            // The BLE scan is started each time a handler with no filters yet registers.
            if (list.isEmpty()) { // no filter associated with beacon handler
                beaconFilterListToAdd.forEach {
                    beaconFilterList.add(Pair(beaconHandler, it))
                }

                bluetoothHandler.startBLEScan()
            } else if (beaconFilterListToAdd.size != list.size || !beaconFilterListToAdd.containsAll(list.map { it.second }) || !list.map { it.second }.containsAll(beaconFilterListToAdd)) { // if beaconFilterList.size differs or contains different filters
                beaconFilterList.removeAll { it.first == beaconHandler }

                beaconFilterListToAdd.forEach {
                    beaconFilterList.add(Pair(beaconHandler, it))
                }
            }
        }
    }

    fun stopScanning(beaconHandler: BeaconHandler) {
        synchronized(beaconFilterList) {
            beaconFilterList.removeAll { it.first == beaconHandler }

            // The scan stops, and the detection state is cleared, only when the last handler's
            // filters are gone. Other handlers keep the scan running.
            if (beaconFilterList.isEmpty()) {
                bluetoothHandler.stopBLEScan()

                detectedBeaconList.clear()
                lastBeacon = null
            }
        }
    }
}
