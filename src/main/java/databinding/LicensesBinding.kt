package databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import fr.sytabex.app_elles.R

/**
 * The view binding of layout licenses.xml, as the Android build's view binding makes it: the root
 * view and the views that have an id.
 */
class LicensesBinding private constructor(val root: View, val toolbar: Toolbar, val webView: WebView) {
    companion object {
        fun inflate(inflater: LayoutInflater): LicensesBinding {
            val root = inflater.inflate(R.layout.licenses, null, false)
            return LicensesBinding(root, root.requireViewById<Toolbar>(R.id.toolbar), root.requireViewById<WebView>(R.id.webView))
        }
    }
}
