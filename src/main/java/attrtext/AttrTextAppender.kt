package attrtext

import com.veldalia.gtwinterface.attrs.AttrWString
import com.veldalia.utils.VeldaLiaLog

/**
 * Message dumps: ends the line in the builder with the text of a string attribute and logs it.
 */
object AttrTextAppender {
    @JvmStatic
    fun appendAndLog(attr: AttrWString, builder: StringBuilder) {
        builder.append(attr.string())
        VeldaLiaLog.v(builder.toString())
    }

    @JvmStatic fun appendTo(attr: AttrWString, builder: StringBuilder) = appendAndLog(attr, builder)
    @JvmStatic fun appendValue(attr: AttrWString, builder: StringBuilder) = appendAndLog(attr, builder)
}
