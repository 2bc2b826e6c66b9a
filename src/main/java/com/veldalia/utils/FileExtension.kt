/*
 * File helpers that open data streams and return null with a log entry instead of throwing when
 * the file cannot be opened. Callers must null-check and close the returned stream.
 */
package com.veldalia.utils

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream

fun File.deleteRecursive(): Boolean = deleteRecursively()

fun File.inputStream(): DataInputStream? {
    var iStream: DataInputStream? = null
    try {
        iStream = DataInputStream(FileInputStream(this))
    } catch (e: FileNotFoundException) {
        VeldaLiaLog.e("FileExtension", "inputStream - Error : Unable to create an input stream for file $absolutePath")
    }

    return iStream
}

fun File.outputStream(): DataOutputStream? {
    var oStream: DataOutputStream? = null
    try {
        // The true argument opens the file in append mode, so writes add to existing content
        // rather than replacing it.
        oStream = DataOutputStream(FileOutputStream(this, true))
    } catch (e: FileNotFoundException) {
        VeldaLiaLog.e("FileExtension", "getFileOutputStream - Error : Unable to create an output stream for file $absolutePath")
    }

    return oStream
}
