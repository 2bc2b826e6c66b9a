package com.veldalia.utils

/**
 * A functional interface that handles link click events.
 */
fun interface OnLinkClickListener {
    /**
     * Called when a link is clicked.
     *
     * @param url The URL of the clicked link.
     */
    fun onLinkClick(url: String?)
}
