/*
 * Collects the device's logcat dump, optionally preceded by a stack trace, and packs it into a
 * MsgClientLogCollectionReq. The request is then either sent through RxGateway or turned into text
 * for an email body. extractLogsFromProcess does the shell read and trimming. The public methods
 * differ only in the length cap, whether a destination email is set, and whether the request is
 * sent or stringified.
 */
package com.veldalia.utils

import io.reactivex.Single
import android.util.Log
import com.veldalia.gtwinterface.RxGateway
import com.veldalia.gtwinterface.messages.team.MsgClientLogCollectionReq
import com.veldalia.gtwinterface.messages.team.MsgClientLogCollectionResp
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit

object ClientLogCollectionUtils {

    private const val MAX_LOGS_LENGTH_FOR_MAIL: Int = 500_000
    private const val MAX_LOGS_LENGTH_FOR_LOG_SERVER: Int = 1_000_000

    private fun StringBuilder.appendSeparator(): StringBuilder =
        this.append("\n\n\n ------------------------------------------------- \n\n\n")

    /**
     * The result is ordered as the stack trace, then lines containing "WM-", a separator, then all
     * other lines. Past maxLength only the last maxLength characters are kept, so the head is cut
     * first. For example, 1,200,000 characters with a 1,000,000 cap drops the first 200,000. On
     * IOException it returns an error text in place of logs.
     */
    private fun extractLogsFromProcess(maxLength : Int, stacktrace: String? = null): String {
        try {

            // The -d flag dumps the current buffer and exits, so readLine reaches end of stream;
            // -v time adds timestamps and *:D keeps debug level and above.
            val logcat = Runtime.getRuntime().exec("logcat -v time -d *:D")

            val bufferedReader = BufferedReader(InputStreamReader(logcat.inputStream))

            val log = StringBuilder()
            val otherLogs = StringBuilder()
            var line: String?

            stacktrace?.let {
                log.append(stacktrace).appendSeparator()
            }

            // App lines go first, all other lines after the separator
            while (bufferedReader.readLine().also { line = it } != null) {
                if (line!!.contains("WM-")) {
                    log.append(line).append("\n")
                } else{
                    otherLogs.append(line).append("\n")
                }
            }
            bufferedReader.close()
            logcat.destroy()

            log.appendSeparator().append(otherLogs)

            return if (log.toString().length > maxLength) {
                log.toString().substring(log.toString().length - maxLength)
            } else {
                log.toString()
            }
        } catch (e: IOException) {
            VeldaLiaLog.e(e.message, e)
            return "Exception during logs extraction : \n " + e.localizedMessage + " \n\n " + Log.getStackTraceString(e)
        }
    }

    fun sendClientLogCollection(destinationEmail: String) {
        // The Boolean result goes to SimpleSingleObserver and is not returned to the caller.
        sendClientLogCollectionSingle(destinationEmail).subscribe(SimpleSingleObserver())
    }

    /**
     * Uses the smaller 500,000-character cap and sets no destination email.
     */
    fun sendClientLogCollectionByEmailContent(): String {
        val reqContent = MsgClientLogCollectionReq()

        reqContent.log(extractLogsFromProcess(MAX_LOGS_LENGTH_FOR_MAIL))

        return reqContent.toString()
    }

    fun sendClientLogCollectionSingle(destinationEmail: String, stacktrace: String? = null): Single<Boolean> {
        val reqContent = MsgClientLogCollectionReq()

        reqContent.destinationEmail(destinationEmail)
        reqContent.log(extractLogsFromProcess(MAX_LOGS_LENGTH_FOR_LOG_SERVER, stacktrace))

        // Emits true only for CLIENT_LOG_COLLECTION_RESULT_SUCCESS and false for any other result.
        // No response within 5 seconds ends the Single with a TimeoutException instead.
        return RxGateway.sendRequest(
            reqContent,
            MsgClientLogCollectionResp::class.java
        )
            .timeout(5, TimeUnit.SECONDS)
            .map { resp ->
                resp.result() == MsgClientLogCollectionResp.ClientLogCollectionResult.CLIENT_LOG_COLLECTION_RESULT_SUCCESS
            }
    }

    /**
     * Uses the stack trace as-is, without logcat output or any length cap.
     */
    fun stackTraceByEmailContent(stackTrace: String): String {
        val reqContent = MsgClientLogCollectionReq()

        reqContent.log(stackTrace)

        return reqContent.toString()
    }
}
