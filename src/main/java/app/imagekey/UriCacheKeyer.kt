package app.imagekey

import coil.key.Keyer
import coil.request.Options
import android.content.ContentResolver
import android.content.res.Configuration
import android.net.Uri

class UriCacheKeyer : Keyer<Uri> {

    override fun key(data: Uri, options: Options): String {
        if (data.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
            // Android resource URIs can resolve differently in dark mode, which can change at runtime.
            val configuration = options.context.resources.configuration
            // The night-mode bits keep light and dark variants apart. A dark key ends in "-32" and
            // a light one in "-16".
            return "$data-${configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK}"
        } else {
            // Any other scheme is keyed only by the full URI string.
            return data.toString()
        }
    }
}
