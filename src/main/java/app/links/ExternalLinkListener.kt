/*
 * Dialog click listener that opens the stored URL through LinkHandler.openCustomTab from the
 * activity, whatever button index it gets.
 */
package app.links

import android.app.Activity
import android.content.Context
import android.content.DialogInterface

class ExternalLinkListener(val owner: LinkHandler?, activity: Activity?, val url: String?) : DialogInterface.OnClickListener {
    val context: Context? = activity

    override fun onClick(di: DialogInterface?, i: Int) {
        LinkHandler.openCustomTab(context, url)
    }
}
