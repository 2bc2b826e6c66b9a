package callbacks

/**
 * Receives either a text result or an integer code.
 */
interface ValueCallback {
    fun onText(text: String)
    fun onCode(code: Int)
}
