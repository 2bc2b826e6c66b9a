package scope

/**
 * toString of the generated JSON adapters: the given text, built with the given capacity.
 * [checkLabel] names the value in the generated code's null check; the text is never null.
 */
object AttrTextAppender {
    fun build(capacity: Int, text: String, checkLabel: String): String =
        StringBuilder(capacity).append(text).toString()
}
