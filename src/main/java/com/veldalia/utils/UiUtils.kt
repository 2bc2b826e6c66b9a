/*
 * Extension helpers for views: clearing an EditText, converting between dp and pixels with the
 * system display density, tinting a TextView's compound drawables, and rewriting the HTML links in
 * a TextView so that a tap goes to a callback with the link's URL instead of opening it.
 */
package com.veldalia.utils

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.EditText
import android.content.res.Resources
import android.widget.TextView

// Clear Edit Text
fun EditText.clearText() {
    setText("")
}

// Convert dp to pixels
inline val Int.dpToPx: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

// Convert pixels to dp
inline val Int.pxToDp: Int
    get() = (this / Resources.getSystem().displayMetrics.density).toInt()

fun TextView.setDrawableColor(@ColorRes color: Int) {
    val drawables = compoundDrawablesRelative
    for (drawable in drawables) {
        // mutate() gives each drawable its own state so the tint does not reach other drawables
        // from the same resource; SRC_IN keeps each drawable's shape and replaces its color, and
        // empty start, top, end or bottom slots are skipped.
        drawable?.mutate()?.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_IN)
    }
}

/**
 * Same as setDrawableColor, but takes an already resolved ARGB color instead of a resource id.
 */
fun TextView.setDrawableColorInt(@ColorInt color: Int) {
    val drawables = compoundDrawablesRelative
    for (drawable in drawables) {
        drawable?.mutate()?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
}

fun TextView.setLinkClickable(listener: OnLinkClickListener?) {
    // The text is re-parsed from a plain string, so existing spans are dropped and any HTML markup
    // in it becomes formatting.
    val stringBody = text.toString()
    val text = Html.fromHtml(stringBody)
    val sslBuilder = SpannableStringBuilder(text)
    // For "<a href='x'>here</a>" one URLSpan covers "here"; the loop swaps it for a ClickableSpan
    // on the same range with the same flags that passes "x" to the listener, and with a null
    // listener the tap does nothing.
    val urls = sslBuilder.getSpans(0, text.length, URLSpan::class.java)

    for (span in urls) {
        val start = sslBuilder.getSpanStart(span)
        val end = sslBuilder.getSpanEnd(span)
        val flags = sslBuilder.getSpanFlags(span)
        val clickable = object : ClickableSpan() {
            override fun onClick(view: View) {
                listener?.onLinkClick(span.url)
            }
        }
        sslBuilder.setSpan(clickable, start, end, flags)
        sslBuilder.removeSpan(span)
    }
    this.text = sslBuilder
    // ClickableSpan only receives taps when the view uses LinkMovementMethod.
    movementMethod = LinkMovementMethod.getInstance()
}
