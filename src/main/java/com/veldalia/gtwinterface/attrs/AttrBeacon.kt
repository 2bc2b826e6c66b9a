/*
 * Holds a location beacon record and converts it to and from a ByteBuffer: a device id string, a
 * protocol byte, latitude and longitude as 8-byte doubles, and then five wide strings for place,
 * area, floor, room and details. The string values live in private AttrString and AttrWString
 * holders, and the public String properties read and write through them, so length, readBuffer and
 * writeBuffer work on the holders directly. length, readBuffer and writeBuffer must keep the same
 * field order and sizes for an encoded beacon to decode.
 */
package com.veldalia.gtwinterface.attrs

import stringdump.StringDumper
import com.veldalia.gtwinterface.BeaconProtocol
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class AttrBeacon : Attr() {
        /**
         * Null is written as protocol byte 0, and on read the byte is mapped through
         * BeaconProtocol.fromValue.
         */
        var protocol: BeaconProtocol? = null
        var latitude: Double = 0.0
        var longitude: Double = 0.0

        /**
         * The device id uses AttrString while the other text fields use AttrWString, so the two
         * kinds are encoded by different classes.
         */
        var deviceId: String
            get() = deviceIdAttrString.string()
            set(param) = deviceIdAttrString.string(param)

        var place: String
            get() = placeAttrWString.string()
            set(param) = placeAttrWString.string(param)

        var area: String
            get() = areaAttrWString.string()
            set(param) = areaAttrWString.string(param)

        var floor: String
            get() = floorAttrWString.string()
            set(param) = floorAttrWString.string(param)

        var room: String
            get() = roomAttrWString.string()
            set(param) = roomAttrWString.string(param)

        var details: String
            get() = detailsAttrWString.string()
            set(param) = detailsAttrWString.string(param)

        /**
         * The holders are made once and reused, so readBuffer overwrites their content and does
         * not replace them.
         */
        private val deviceIdAttrString = AttrString()
        private val placeAttrWString = AttrWString()
        private val areaAttrWString = AttrWString()
        private val floorAttrWString = AttrWString()
        private val roomAttrWString = AttrWString()
        private val detailsAttrWString = AttrWString()

        /**
         * Seventeen fixed bytes (one protocol byte and two doubles) plus the encoded size each
         * string holder reports.
         */
        override fun length(): Int {
            var res = 0

            // Id Beacon
            res += deviceIdAttrString.length()

            // Beacon Protocol : byte
            res++

            // Beacon latitude
            res += 8

            // Beacon longitude
            res += 8

            // Place
            res += placeAttrWString.length()

            // Area
            res += areaAttrWString.length()

            // Floor
            res += floorAttrWString.length()

            // Room
            res += roomAttrWString.length()

            // Details
            res += detailsAttrWString.length()

            return res
        }

        /**
         * Device id and details go through StringDumper, while the other fields are logged
         * directly as text.
         */
        override fun msgDump() {

                VeldaLiaLog.v("AttrBeacon")
                StringDumper.dumpString("-Device id: ", deviceId)
                VeldaLiaLog.v("-Protocol: $protocol")
                VeldaLiaLog.v("-Latitude: $latitude")
                VeldaLiaLog.v("-Longitude: $longitude")
                VeldaLiaLog.v("-Place: $place")
                VeldaLiaLog.v("-Area: $area")
                VeldaLiaLog.v("-Floor: $floor")
                VeldaLiaLog.v("-Room: $room")
                StringDumper.dumpString("-Details: ", details)
        }

        /**
         * Reads fields in the order writeBuffer emits them; a buffer with too few bytes makes the
         * ByteBuffer getters throw.
         */
        override fun readBuffer(bufferToRead: ByteBuffer) {
                // Beacon Id
                deviceIdAttrString.readBuffer(bufferToRead)

                // Beacon Protocol
                val rProtocol = bufferToRead.get()
                protocol = BeaconProtocol.fromValue(rProtocol)

                // latitude
                val rLatitude = bufferToRead.double
                latitude = rLatitude

                // longitude
                val rLongitude = bufferToRead.double
                longitude = rLongitude

                // place
                placeAttrWString.readBuffer(bufferToRead)

                // area
                areaAttrWString.readBuffer(bufferToRead)

                // floor
                floorAttrWString.readBuffer(bufferToRead)

                // room
                roomAttrWString.readBuffer(bufferToRead)

                // details
                detailsAttrWString.readBuffer(bufferToRead)
        }

        /**
         * The buffer needs at least length() bytes remaining, or ByteBuffer throws
         * BufferOverflowException partway through.
         */
        override fun writeBuffer(bufferToWrite: ByteBuffer) {

                // Beacon Id
                deviceIdAttrString.writeBuffer(bufferToWrite)

                // Beacon Protocol
                bufferToWrite.put(protocol?.value ?: 0.toByte())

                // latitude
                bufferToWrite.putDouble(latitude)

                // longitude
                bufferToWrite.putDouble(longitude)

                // place
                placeAttrWString.writeBuffer(bufferToWrite)

                // area
                areaAttrWString.writeBuffer(bufferToWrite)

                // floor
                floorAttrWString.writeBuffer(bufferToWrite)

                // room
                roomAttrWString.writeBuffer(bufferToWrite)

                // details
                detailsAttrWString.writeBuffer(bufferToWrite)
        }

}
