/*
 * Logs a size as a debug message when invoked as a function.
 */
package com.veldalia.warymexternlib

import com.veldalia.utils.VeldaLiaLog

internal class VeldaLiaCoreTakePicture2 : Function1<Int, Unit> {
    override operator fun invoke(size: Int) {
        // Integer division truncates: 1500 logs as 1 Ko, anything under 1024 as 0.
        val ko = size / 1024
        VeldaLiaLog.d("size: $size - $ko Ko")
    }
}
