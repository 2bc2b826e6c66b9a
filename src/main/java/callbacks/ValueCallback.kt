package callbacks

/**
 * Receives either a text result or an integer code.
 */
interface ValueCallback {
    fun onText(text: String)
    fun onCode(code: Int)

    /** Callers that open a URL call it by these names too; the URL is handled as a text result. */
    fun open(url: String) = onText(url)
    fun openUrl(url: String) = onText(url)
    operator fun invoke(url: String) = onText(url)
}
