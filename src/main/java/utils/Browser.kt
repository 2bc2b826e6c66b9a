package utils

import android.content.Context
import android.content.Intent
import android.net.Uri

/** True when an app on the device can open a web page. */
fun hasBrowser(context: Context): Boolean =
    Intent(Intent.ACTION_VIEW, Uri.parse("https://")).resolveActivity(context.packageManager) != null
