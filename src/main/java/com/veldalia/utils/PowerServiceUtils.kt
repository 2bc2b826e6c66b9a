/*
 * Reports whether the app is exempt from battery optimizations and opens the system prompt that
 * asks the user to exempt it. Android TV counts as exempt without querying PowerManager. Both
 * request methods build the same ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS intent for this
 * package, and the result returns to onActivityResult of the activity or fragment under the given
 * requestCode.
 */
package com.veldalia.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings

import androidx.fragment.app.Fragment

object PowerServiceUtils {

    @JvmStatic
    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        return if (DeviceUtils.isAndroidTv(context)) {
            true
        } else {
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            powerManager.isIgnoringBatteryOptimizations(context.packageName)
        }
    }

    /**
     * Prompt the user to disable battery restrictions for the application
     */
    @JvmStatic
    fun requestIgnoreBatteryOptimizations(activity: Activity, requestCode: Int) {
        val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
            // The package URI tells the system dialog which app the exemption is for.
            data = Uri.parse("package:${activity.packageName}")
            addCategory(Intent.CATEGORY_DEFAULT)
        }

        activity.startActivityForResult(intent, requestCode);
    }

    @JvmStatic
    fun requestIgnoreBatteryOptimizationsFromFragment(fragment: Fragment, requestCode: Int) {
        val activity = fragment.activity
        val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
            data = Uri.parse("package:${activity?.packageName}")
            addCategory(Intent.CATEGORY_DEFAULT)
        }

        fragment.startActivityForResult(intent, requestCode);
    }

}
