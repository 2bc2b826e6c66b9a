/*
 * Turns each byte into two uppercase hex digits, giving a string twice the array length.
 */
package com.veldalia.utils.extensions

val ByteArray.hexToString: String
    get() {
        if (isEmpty()) return ""
        val HEX_ARRAY = "0123456789ABCDEF".toCharArray()
        val hexChars = CharArray(size * 2)
        for (j in indices) {
            // Masking with 0xFF drops the sign, so byte -1 becomes 255 and maps to "FF".
            val v = this[j].toInt() and 0xFF
            hexChars[j * 2] = HEX_ARRAY[v ushr 4]
            hexChars[j * 2 + 1] = HEX_ARRAY[v and 0x0F]
        }
        return String(hexChars)
    }
