/*
 * Turns BLE scan results into beacon objects by reading the advertisement payload: manufacturer
 * data under company id 0x4c for iBeacon, and Eddystone service data for UID and TLM frames. The
 * parsed bytes become hex or zero-padded decimal text joined with "##". IBeacon and
 * EddystoneBeacon later split that deviceId string again at fixed offsets. Each converter returns
 * null when the record or its data is missing, or when the data is shorter than the frame's
 * minimum size.
 */
package com.veldalia.beacon

import android.bluetooth.le.ScanResult
import com.veldalia.bluetoothmgr.BluetoothManager
import com.veldalia.utils.extensions.hexToString

object BeaconUtil {

	// private
	private const val I_BEACON_MINIMUM_DATA_SIZE = 23
	private const val EDDYSTONE_UID_MINIMUM_DATA_SIZE = 18
	private const val EDDYSTONE_TLM_MINIMUM_DATA_SIZE = 14

	// public
	const val EDDYSTONE_FRAME_TYPE_UID = "00"
	const val EDDYSTONE_FRAME_TYPE_TLM = "20"

	private fun ByteArray.toDecimal(): String {
		// Reads the bytes as one big-endian hex number and pads it to five digits, enough for a
		// 16-bit value up to 65535; for example bytes 0x00 0x2A give "002A", then 42, then
		// "00042".
		return this.hexToString.toInt(16).toString().padStart(5, '0')
	}

	// public
	fun ScanResult.toIBeacon(): IBeacon? {

		var iBeaconData = this.scanRecord?.getManufacturerSpecificData(0x4c) ?: return null

		// The check guarantees that the slice 2..22 below stays in bounds.
		if (iBeaconData.size < I_BEACON_MINIMUM_DATA_SIZE) {
			return  null
		}

		// Drops the first two bytes and keeps 21 of them: 16 UUID bytes, 2 major bytes, 2 minor
		// bytes, and a last byte that the id does not use.
		iBeaconData = iBeaconData.slice(2..22).toByteArray()

		// The result is 32 hex chars, "##", a 5-digit major, "##" and a 5-digit minor, 46 chars in
		// all; IBeacon.getMajor and getMinor depend on exactly these offsets.
		var deviceId = iBeaconData.slice(0..15).toByteArray().hexToString + "##" +
				iBeaconData.slice(16..17).toByteArray().toDecimal() + "##" +
				iBeaconData.slice(18..19).toByteArray().toDecimal()

		val iBeacon = IBeacon(deviceId, this.device?.address)
		iBeacon.rssi = this.rssi
		return iBeacon
	}

	fun ScanResult.toEddystoneBeacon(): EddystoneBeacon? {

		var eddystoneData = this.scanRecord?.getServiceData(BluetoothManager.EDDYSTONE_SERVICE_ID) ?: return null

		if (eddystoneData.size < EDDYSTONE_UID_MINIMUM_DATA_SIZE) {
			return  null
		}

		// Keeps 16 bytes, a 10-byte namespace followed by a 6-byte instance; the size check of 18
		// guarantees the range.
		eddystoneData = eddystoneData.slice(2..17).toByteArray()

		var deviceId = eddystoneData.hexToString
		// Splits the 32 hex chars into a 20-char namespace and a 12-char instance, which
		// EddystoneBeacon reads back at offsets 0..20 and 22.
		deviceId = deviceId.slice(0..19) + "##" + deviceId.slice(20..deviceId.length - 1)
		val eddystoneBeacon = EddystoneBeacon(deviceId, this.device?.address)
		eddystoneBeacon.rssi = this.rssi
		return eddystoneBeacon
	}

	fun ScanResult.toEddystoneBatteryVoltage(): Int? {

		val eddystoneData = this.scanRecord?.getServiceData(BluetoothManager.EDDYSTONE_SERVICE_ID) ?: return null

		if (eddystoneData.size < EDDYSTONE_TLM_MINIMUM_DATA_SIZE) {
			return  null
		}

		// Big-endian, so 0x0B 0xB8 becomes "0BB8", which is 3000.
		val batteryVoltage = eddystoneData.slice(2..3).toByteArray()

		return batteryVoltage.hexToString.toInt(16)
	}
}
