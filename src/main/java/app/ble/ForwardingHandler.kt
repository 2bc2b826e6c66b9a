/*
 * Implements three unrelated callbacks on one object, casting the untyped delegate to the type
 * each callback needs. A subscription failure logs an error on the alert BLE manager and builds a
 * DISCONNECT request from it. A report result is logged, deletes the report file on success and is
 * turned into a Boolean. The remaining callback reads a value from the delegate.
 */
package app.ble

import I4.g_2
import Od.d_2
import Z5.f_2
import android.bluetooth.BluetoothDevice
import android.util.Log
import app.alert.AlertBleManager
import c6.H_2
import no.nordicsemi.android.ble.E_2
import no.nordicsemi.android.ble.O_2

/**
 * Forwards the report enqueue result, the alert subscription failure and the value load to [delegate].
 */
class ForwardingHandler(val delegate: Any) : X3.a_2.a_3<Any?>, I4.a_2<Any?, Any?>, d_2 {

  override fun c(device: BluetoothDevice, reason: Int) {
    // Throws ClassCastException if the delegate is not an AlertBleManager.
    val delegate = delegate as AlertBleManager

    delegate.a(Log.ERROR, "Could not subscribe to alert characteristic: $reason")
    val request = E_2(O_2.a_2.DISCONNECT)
    request.h(delegate.b)
    request.f()
  }

  override fun a(report: g_2<Any?>): Any {
    return if (report.m()) {
      val promise = report.i() as H_2

      f_2.a.b("Crashlytics report successfully enqueued to DataTransport: " + promise.c())

      val reportFile = promise.b()

      when {
        // A file that cannot be deleted is only logged, so this branch still returns true.
        reportFile.delete() -> {
          f_2.a.b("Deleted report file: " + reportFile.path)
        }

        else -> {
          f_2.a.d("Crashlytics could not delete report file: " + reportFile.path, null)
        }
      }

      true
    } else {
      Log.w(
        "FirebaseCrashlytics",
        "Crashlytics report could not be enqueued to DataTransport",
        report.h(),
      )

      false
    }
  }

  override fun f(): Any? {
    return (this.delegate as W3.d_2).n()
  }
}
