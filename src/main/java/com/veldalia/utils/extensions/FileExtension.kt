/*
 * File helpers for deleting a file tree and opening data streams, where stream creation failures
 * are logged and returned as null.
 */
package com.veldalia.utils.extensions

import com.veldalia.utils.VeldaLiaLog
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream

/**
 * Bottom-up walking deletes children before their directory; fold keeps deleting after a failure
 * and yields true only if every entry is gone.
 */
fun File.deleteRecursive(): Boolean = walkBottomUp().fold(true) { res, it -> (it.delete() || !it.exists()) && res }

fun File.inputStream(): DataInputStream? {
    return try {
        DataInputStream(FileInputStream(this))
    } catch (exception: FileNotFoundException) {
        VeldaLiaLog.e("inputStream - Error : Unable to create an input stream for file $absolutePath")
        null
    }
}

fun File.outputStream(): DataOutputStream? {
    return try {
        // The true flag opens in append mode, so writes go after any existing content.
        DataOutputStream(FileOutputStream(this, true))
    } catch (exception: FileNotFoundException) {
        VeldaLiaLog.e("getFileOutputStream - Error : Unable to create an output stream for file $absolutePath")
        null
    }
}
