/*
 * Runs Bluetooth GATT requests one at a time from a single queue shared by the whole process.
 * Callers add ReadWriteCharacteristic requests with addProcess. Once the thread starts, a Timer
 * takes the head of the queue on each tick and issues the matching read, write or descriptor
 * write. The queue lives in the companion object, so every executor and every caller share it, and
 * each access locks the list. A request leaves the queue once it has been issued, whether the call
 * returned or threw.
 */
package com.veldalia.panicbutton.executor

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import java.util.Timer
import java.util.TimerTask

class ProcessQueueExecutor: Thread() {
    private val processQueueTimer: Timer

    companion object {
        const val REQUEST_TYPE_READ_CHAR = 1
        const val REQUEST_TYPE_WRITE_CHAR = 2
        const val REQUEST_TYPE_WRITE_DESCRIPTOR = 3

        /**
         * Timer period in milliseconds; each tick issues at most one queued request.
         */
        const val EXECUTE_DELAY = 1100L
        private var processList: ArrayList<ReadWriteCharacteristic>

        init {
            processList = ArrayList<ReadWriteCharacteristic>()
        }

        @JvmStatic
        fun addProcess(readWriteCharacteristic: ReadWriteCharacteristic) {
            synchronized(processList) { processList.add(readWriteCharacteristic) }
        }

        fun removeProcess(readWriteCharacteristic: ReadWriteCharacteristic) {
            synchronized(processList) { processList.remove(readWriteCharacteristic) }
        }
    }

    init {
        processQueueTimer = Timer()
    }

    val size: Int
        get() = synchronized(processList) { processList.size }

    fun executeProcess() {
        // This only reads the head, and the lock is released before the GATT call; the same entry
        // is removed afterwards, so requests added in between wait for later ticks.
        val process = synchronized(processList) { processList.firstOrNull() }
        if (process != null) {
            val requestType: Int = process.requestType
            val bluetoothGatt: BluetoothGatt? = process.bluetoothGatt
            val characteristic: Any? = process.`object`
            var exception: Exception? = null
            when (requestType) {
                REQUEST_TYPE_READ_CHAR -> {
                    val readCharacteristic = characteristic as BluetoothGattCharacteristic?
                    try {
                        // A null connection makes !! throw a NullPointerException, which the catch
                        // takes, so the request is still removed below.
                        bluetoothGatt!!.readCharacteristic(readCharacteristic)
                    } catch (ex: Exception) {
                        exception = ex
                    }
                }
                REQUEST_TYPE_WRITE_CHAR -> {
                    val writeCharacteristic = characteristic as BluetoothGattCharacteristic?
                    try {
                        bluetoothGatt!!.writeCharacteristic(writeCharacteristic)
                    } catch (ex: Exception) {
                        exception = ex
                    }
                }
                REQUEST_TYPE_WRITE_DESCRIPTOR -> {
                    val descriptor = characteristic as BluetoothGattDescriptor?
                    try {
                        bluetoothGatt!!.writeDescriptor(descriptor)
                    } catch (ex: Exception) {
                        exception = ex
                    }
                }
            }
            removeProcess(process)
        }
    }

    override fun interrupt() {
        super.interrupt()
        // A cancelled Timer can't schedule again, so after this the executor can't be restarted.
        processQueueTimer.cancel()
    }

    override fun run() {
        // Thread.run does nothing here; the Timer keeps its own thread, so this thread ends once
        // the task is scheduled.
        super.run()

        // With a fixed rate, ticks that run late are caught up in quick succession rather than
        // skipped.
        processQueueTimer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                executeProcess()
            }
        }, 0, EXECUTE_DELAY)
    }
}
