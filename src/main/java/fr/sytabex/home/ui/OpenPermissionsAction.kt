/*
 * Opens the system app-details settings page for this app, using a package: URI built from the
 * activity's package name.
 */
package fr.sytabex.home.ui

import android.content.Intent
import android.net.Uri
import android.provider.Settings

class OpenPermissionsAction(
  private val receiver: HomeActivity
) : () -> Unit {

  override fun invoke() {
    val intent = Intent().apply {
      setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
      setData(Uri.fromParts("package", receiver.packageName, null))
    }
    receiver.startActivity(intent)
  }
}
