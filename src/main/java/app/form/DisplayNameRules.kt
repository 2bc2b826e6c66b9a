/*
 * Holds a shared regex that accepts one to thirty characters, with no line breaks.
 */
package app.form

class DisplayNameRules {
    companion object {
        val displayNamePattern = Regex(".{1,30}")
    }

}
