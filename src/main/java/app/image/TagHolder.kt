/*
 * A mutable holder for a list of MultiCallbackHandler items.
 */
package app.image

import app.compat.api.MultiCallbackHandler
import java.util.ArrayList

class TagHolder {
    val items: ArrayList<MultiCallbackHandler> = ArrayList()
}
