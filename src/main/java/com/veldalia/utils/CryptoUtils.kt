/*
 * Computes the MD5 digest of a string and returns it as lowercase hex, or an empty string if MD5
 * is unavailable.
 */
package com.veldalia.utils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object CryptoUtils {

    private const val LOGTAG = "CryptoUtils"

    /**
     * Generates a message digest using md5 algorithm
     */
    @JvmStatic
    fun md5Digest(source: String): String {
        try {
            val digestBytes = source.toByteArray()
            val algorithm = "MD5"
            val messageDigest = MessageDigest.getInstance(algorithm)
            messageDigest.update(digestBytes, 0, digestBytes.size)

            val digest = messageDigest.digest()
            val stringBuilder = StringBuilder()
            for (digestByte in digest) {
                // Masking with 0xFF turns the signed byte into 0..255, and the loop left-pads it
                // to two digits, e.g. byte 0x0A gives "a" then "0a", so each digest yields 32
                // characters.
                var hexa = Integer.toHexString(0xFF and digestByte.toInt())
                while (hexa.length < 2) {
                    hexa = "0$hexa"
                }
                stringBuilder.append(hexa)
            }
            return stringBuilder.toString()


        } catch (e : NoSuchAlgorithmException) {
            VeldaLiaLog.e(LOGTAG, "MD5 Message Digest algorithm not supported")
        }

        return ""
    }
}
